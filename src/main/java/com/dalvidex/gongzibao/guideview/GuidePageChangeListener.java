/*
 * Plays the guide pages' entrance animations as the user swipes. Four Animation objects are loaded
 * once and reused. Each page selection starts animations on fixed entries of the image list
 * supplied by GuideViewActivity and clears them on entries that belong to other pages. The
 * position-to-index mapping depends on that activity's list order and page order: position 2 shows
 * the fourth layout, and position 3 shows the third.
 */
package com.dalvidex.gongzibao.guideview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.dalvidex.gongzibao.R;

import java.util.ArrayList;

/**
 * Expects a list of at least six ImageViews; playAnimation indexes 0 to 5 directly.
 */
class GuidePageChangeListener implements ViewPager.OnPageChangeListener {
    /**
     * Each Animation is a single instance shared by every view that starts it, so one started on a
     * new view also runs for any view still holding it.
     */
    private Animation animationTop;
    private Animation animationFloat;
    private Animation animationRotate;
    private Animation animationLeftToRight;
    ArrayList<ImageView> imageViews;

    /**
     * The context is used only to load the animation resources.
     */
    public GuidePageChangeListener(Context context, ArrayList<ImageView> imageViews) {
        this.imageViews = imageViews;
        animationTop = AnimationUtils.loadAnimation(context, R.anim.tutorail_scalate_top);
        animationFloat = AnimationUtils.loadAnimation(context, R.anim.tutorail_bottom);
        animationRotate = AnimationUtils.loadAnimation(context, R.anim.tutorail_rotate);
        animationLeftToRight = AnimationUtils.loadAnimation(context, R.anim.enter_lefttoright);
    }

    /**
     * Scroll progress and state are ignored; animations react only to a completed page selection.
     */
    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int position) {

        // Fires on a change of selection, not for the page showing when the pager first opens.
        playAnimation(position);
    }

    // 别的页只清掉自己的动画，不 cancel：浮动动画是同一个对象，可能刚在本页的图上开始
    private void playAnimation(int position) {
        switch (position) {
            case 0:
                // Page 0 animates its text image and clears any animation left on the page-1 and
                // page-3 images.
                imageViews.get(0).startAnimation(animationTop);
                if (imageViews.get(1).getAnimation() != null) {
                    Log.e("Animation0", "" + imageViews.get(1).getAnimation());
                    imageViews.get(1).clearAnimation();
                }
                // Entries 2 and 3 both belong to the same page and start together, so only entry 2
                // is checked and both are cleared.
                if (imageViews.get(2).getAnimation() != null) {
                    Log.e("Animation2", "" + imageViews.get(2).getAnimation());
                    imageViews.get(2).clearAnimation();
                    imageViews.get(3).clearAnimation();
                }

                break;
            case 1:
                // Page 1 reuses the float animation that pages 2 and 3 also use.
                imageViews.get(1).startAnimation(animationFloat);
                if (imageViews.get(0).getAnimation() != null) {
                    Log.e("Animation1", "" + imageViews.get(0).getAnimation());
                    imageViews.get(0).clearAnimation();
                }
                if (imageViews.get(2).getAnimation() != null) {
                    Log.e("Animation2", "" + imageViews.get(2).getAnimation());
                    imageViews.get(2).clearAnimation();
                    imageViews.get(3).clearAnimation();
                }
                break;
            case 2:
                // Position 2 holds the fourth layout, whose icon is entry 4 in the list.
                imageViews.get(4).startAnimation(animationFloat);
                if (imageViews.get(0).getAnimation() != null) {
                    imageViews.get(0).clearAnimation();
                }
                if (imageViews.get(2).getAnimation() != null) {
                    Log.e("Animation2", "" + imageViews.get(2).getAnimation());
                    imageViews.get(2).clearAnimation();
                    imageViews.get(3).clearAnimation();
                }
                break;
            case 3:
                // Position 3 holds the third layout: text rotates, icon floats, and the start
                // button (entry 5) slides in from the left.
                imageViews.get(2).startAnimation(animationRotate);
                imageViews.get(3).startAnimation(animationFloat);
                imageViews.get(5).startAnimation(animationLeftToRight);
                if (imageViews.get(0).getAnimation() != null) {
                    Log.e("Animation1", "" + imageViews.get(0).getAnimation());
                    imageViews.get(0).clearAnimation();
                }
                if (imageViews.get(1).getAnimation() != null) {
                    Log.e("Animation1", "" + imageViews.get(1).getAnimation());
                    imageViews.get(1).clearAnimation();
                }
                break;
        }
    }
}
