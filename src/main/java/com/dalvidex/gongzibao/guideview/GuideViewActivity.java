/*
 * The launch screen for the guide, or a quick pass-through when the guide has already been seen.
 * When the "showGuide" flag is false and no canBack extra is set, a cached ad image may be shown
 * briefly before LoginActivity starts, and the guide is skipped. Otherwise four pages are inflated
 * into a ViewPager. Six of their images are collected in a fixed order for
 * GuidePageChangeListener, and the first page's animation is started by hand. gotoMainActivity
 * sets the flag so later launches skip the guide.
 */
package com.dalvidex.gongzibao.guideview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.dalvidex.gongzibao.R;
import com.dalvidex.gongzibao.application.Netroid;
import com.dalvidex.gongzibao.login.LoginActivity;
import com.dalvidex.gongzibao.public_message.PublicMsg;
import com.dalvidex.gongzibao.tools.SharePre;

import java.util.ArrayList;

public class GuideViewActivity extends Activity {

    private ViewPager viewPager;
    private ViewGroup main;

    private ArrayList<View> pageViews;
    private ArrayList<ImageView> imageViews;

    private Animation animationTop;
    private boolean canBack;

    private SharePre shp_Guide;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Called after super.onCreate but before any setContentView, as requestWindowFeature
        // requires.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LayoutInflater inflater = getLayoutInflater();

        // "showGuide" defaults to true, so a first install always reaches the guide pages.
        shp_Guide = new SharePre(GuideViewActivity.this, "GUIDE", PublicMsg.MODE);
        // 已看过引导页（且不是从“关于”里打开）时：有缓存的首页广告就全屏显示片刻，再进入登录页
        if (!getIntent().getBooleanExtra("canBack", false) && !shp_Guide.getBoolean("showGuide", true)) {
            String adUrl = new SharePre(GuideViewActivity.this, "INDEXAD", PublicMsg.MODE).getString("adpic_url", "");
            // With no cached URL, no content view is set and the delay below is zero.
            if (adUrl.length() > 0) {
                ImageView adView = new ImageView(GuideViewActivity.this);
                adView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                setContentView(adView);
                Netroid.displayImage(adUrl, adView);
            }
            // The delay is 2500 ms when an ad is shown and 0 ms otherwise; either way
            // LoginActivity starts and this activity finishes.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    startActivity(new Intent(GuideViewActivity.this, LoginActivity.class));
                    finish();
                }
            }, adUrl.length() > 0 ? 2500 : 0);
            // Returning here skips all guide setup, so pageViews, imageViews and viewPager stay
            // null on this path.
            return;
        }


        // 装入指引页
        pageViews = new ArrayList<View>();

        View view01 = inflater.inflate(R.layout.guideview_item01, null);
        ImageView t1_icon1 = (ImageView) view01
                .findViewById(R.id.guideview_text_01);

        // List order is the contract with GuidePageChangeListener: 0 page-one text, 1 page-two
        // text, 2 and 3 page-three text and icon, 4 page-four icon, 5 start button.
        imageViews = new ArrayList<ImageView>();
        imageViews.add(t1_icon1);


        View view02 = inflater.inflate(R.layout.guideview_item02, null);
        ImageView t2_text = (ImageView) view02
                .findViewById(R.id.guideview_text_02);
        imageViews.add(t2_text);

        View view03 = inflater.inflate(R.layout.guideview_item03, null);
        ImageView t3_text = (ImageView) view03
                .findViewById(R.id.guideview_text_03);
        imageViews.add(t3_text);
        ImageView t3_icon = (ImageView) view03
                .findViewById(R.id.guideview_icon_03);
        imageViews.add(t3_icon);

        View view04 = inflater.inflate(R.layout.guideview_item04, null);
        ImageView t4_icon = (ImageView) view04
                .findViewById(R.id.guideview_icon_04);
        imageViews.add(t4_icon);
        // The start button is looked up in view03, not view04.
        ImageView guideview_start_button = (ImageView) view03
                .findViewById(R.id.guideview_start_button);
        imageViews.add(guideview_start_button);


        // Pages are added as 01, 02, 04, 03, so the third swipe position shows view04 and the last
        // one shows view03 with the start button.
        pageViews.add(view01);
        pageViews.add(view02);
        pageViews.add(view04);
        pageViews.add(view03);

        // Set when the guide is opened from elsewhere in the app; it lets the back key work
        // normally.
        canBack = getIntent().getBooleanExtra(
                "canBack", false);
        main = (ViewGroup) inflater.inflate(R.layout.guideview_main, null);
        /* 得到ViewPager对象 */
        viewPager = (ViewPager) main.findViewById(R.id.guidePages);

        setContentView(main);
        viewPager.setAdapter(new GuidePageAdapter(pageViews));

        // 页面切换监听（用于播放各页动画）
        viewPager.setOnPageChangeListener(new GuidePageChangeListener(getApplicationContext(), imageViews));


        // The page listener does not fire for the initial page, so page one's animation is started
        // here directly.
        animationTop = AnimationUtils.loadAnimation(GuideViewActivity.this, R.anim.tutorail_scalate_top);
        imageViews.get(0).startAnimation(animationTop);
    }


    /**
     * Its View parameter lets it serve as a click handler. If the guide was already seen, it only
     * closes this screen and returns to the caller. On first completion it stores the flag and
     * then opens login.
     */
    public void gotoMainActivity(View v) {
        boolean showGuide = shp_Guide.getBoolean("showGuide", true);
        if (!showGuide) {
            this.finish();
        } else {
            // The flag is committed before navigation, so the next cold start takes the skip path
            // in onCreate.
            shp_Guide.put("showGuide", false);
            shp_Guide.commit();
            Intent intent = new Intent();
            intent.setClass(GuideViewActivity.this, LoginActivity.class);
            startActivity(intent);
            // The transition override follows startActivity, so it applies to the switch to
            // LoginActivity.
            GuideViewActivity.this
                    .overridePendingTransition(R.anim.enter_righttoleft,
                            R.anim.exit_lefttoright);
            finish();
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Without canBack, the back key is consumed (returning true) so it cannot leave the guide.
        // Other keys return false and also skip the default handling.
        if (canBack) {
            return super.onKeyDown(keyCode, event);
        }
        if (keyCode == KeyEvent.KEYCODE_BACK)
            return true;
        return false;
    }

}
