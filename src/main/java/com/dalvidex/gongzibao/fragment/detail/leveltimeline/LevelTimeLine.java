/*
 * A static "asset level" screen drawn as a six-row vertical timeline. Each row pairs an empty left
 * view, a middle node whose icon depends on the row's index, and a right view holding a
 * score-range label. initTimeLine first sets column weights and positioning rules on the
 * TimeLineView, then builds the rows through the create* helpers and hands the list over in one
 * call. Every helper passes its inflated view back through timeLineView, so that field must be
 * assigned before any row is built.
 */
package com.dalvidex.gongzibao.fragment.detail.leveltimeline;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvidex.gongzibao.R;
import com.dalvidex.gongzibao.widget.timeline.TimeLineView;
import com.dalvidex.gongzibao.widget.timeline.TimeViewInfo;

import java.util.ArrayList;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

//投资资产等级页面
public class LevelTimeLine extends SwipeBackActivity {

    //Actionbar上面的文字
    private TextView ActionBarText;
    /**
     * Assigned in initTimeLine. The create*View helpers dereference it, so they only work after
     * that point.
     */
    TimeLineView timeLineView;
    ArrayList<TimeViewInfo> infos;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        //隐藏系统自带的TitleBar
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.level_timeline_layout);


        this.ActionBarText = ((TextView) findViewById(R.id.actionbarText).findViewById(R.id.content_text));
        ActionBarText.setText("资产等级");
        initTimeLine();
    }

    /**
     * Order matters: the view lookup and the weight and rule calls come before createTimeInfo,
     * which uses the configured timeLineView.
     */
    private void initTimeLine() {
        infos = new ArrayList<TimeViewInfo>();
        timeLineView = (TimeLineView) findViewById(R.id.timeLineView);

        //设置左中右 view的宽度
        timeLineView.setWeight(0, 2, 12);

        //设置左侧的 view的位置规则
        timeLineView.addLeftRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // Together with ALIGN_PARENT_RIGHT above, this right-aligns the left column's view and
        // centers it vertically.
        timeLineView.addLeftRule(RelativeLayout.CENTER_VERTICAL);
        //设置中间的 view的位置规则
        timeLineView.addMiddleRule(RelativeLayout.CENTER_IN_PARENT);
        //设置右边 view的位置规则
        timeLineView.addRightRule(RelativeLayout.ALIGN_PARENT_LEFT);
        // Together with ALIGN_PARENT_LEFT, this left-aligns the right column's view and centers it
        // vertically.
        timeLineView.addRightRule(RelativeLayout.CENTER_VERTICAL);

        // Rows run from the highest score band down to 0-99. Only the first row sets "first" and
        // only the last sets "last", so the connector line is cut off at both ends of the
        // timeline. The summary text is empty for every row.
        infos.add(createTimeInfo(true, false, "分数区间:145-159", "",1));
        infos.add(createTimeInfo(false, false, "分数区间:130-144", "",2));
        infos.add(createTimeInfo(false, false, "分数区间:120-129", "",3));
        infos.add(createTimeInfo(false, false, "分数区间:110-119", "",4));
        infos.add(createTimeInfo(false, false, "分数区间:100-109", "",5));
        infos.add(createTimeInfo(false, true, "分数区间:0-99", "",6));
        timeLineView.setTimeInfos(infos);
    }



    /**
     * The parameter named date actually carries the score-range label shown in the right view;
     * index selects the node icon.
     */
    private TimeViewInfo createTimeInfo(boolean first, boolean last, final String date, final String summaryStr,int index) {
        TimeViewInfo info = new TimeViewInfo();
        info.leftView = createLeftView();

        info.middleView = createMiddleView(first, last,index);

        info.rightView = createRightView(date, summaryStr);
        return info;

    }

    private View createRightView(final String date, final String summaryStr) {
        View rightView = LayoutInflater.from(this).inflate(R.layout.time_line_right, null);
        TextView datetext = (TextView) rightView.findViewById(R.id.date);
        // setTextSize(float) uses scaled pixels, so both labels are 14sp.
        datetext.setTextSize(14);
        datetext.setTextColor(getResources().getColor(R.color.gray));
        datetext.setText(date);
        TextView summary = (TextView) rightView.findViewById(R.id.summary);
        summary.setTextSize(14);
        summary.setTextColor(getResources().getColor(R.color.gray));
        summary.setText(summaryStr);
        // The timeline wraps the inflated view in its own container for the right column.
        return timeLineView.createRightView(this, rightView);
    }

    private View createMiddleView(boolean first, boolean last,int index) {
        View middleView = LayoutInflater.from(this).inflate(R.layout.time_line_middle, null);
        // Index 1 to 5 maps to risk1 to risk5, and index 6 maps to risk0. Any other index keeps
        // whatever image the middle layout defines.
        if(index==1){
            ImageView node = (ImageView) middleView.findViewById(R.id.node);
            node.setImageDrawable(getResources().getDrawable(R.drawable.investlist_risk1));
        }
        else if(index==2){
            ImageView node = (ImageView) middleView.findViewById(R.id.node);
            node.setImageDrawable(getResources().getDrawable(R.drawable.investlist_risk2));
        }
        else if(index==3){
            ImageView node = (ImageView) middleView.findViewById(R.id.node);
            node.setImageDrawable(getResources().getDrawable(R.drawable.investlist_risk3));
        }else if(index==4){
            ImageView node = (ImageView) middleView.findViewById(R.id.node);
            node.setImageDrawable(getResources().getDrawable(R.drawable.investlist_risk4));
        }
        else if(index==5){
            ImageView node = (ImageView) middleView.findViewById(R.id.node);
            node.setImageDrawable(getResources().getDrawable(R.drawable.investlist_risk5));
        }
        else if(index==6){
            ImageView node = (ImageView) middleView.findViewById(R.id.node);
            node.setImageDrawable(getResources().getDrawable(R.drawable.investlist_risk0));
        }
        // Hiding the top segment on the first node and the bottom segment on the last leaves the
        // line starting and ending at a node. INVISIBLE keeps the space, so node positions stay
        // aligned.
        if (first) {
            View top = middleView.findViewById(R.id.top);
            top.setVisibility(View.INVISIBLE);
        }
        if (last) {
            View bottom = middleView.findViewById(R.id.bottom);
            bottom.setVisibility(View.INVISIBLE);
        }
        return timeLineView.createMiddleView(this, middleView);
    }

    /**
     * The left column carries only the inflated layout, with no text or data set on it.
     */
    private View createLeftView() {
        View leftView = LayoutInflater.from(this).inflate(R.layout.time_line_left,null);
        return timeLineView.createLeftView(this, leftView);
    }

}
