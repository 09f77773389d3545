/*
 * Builds a vertical list of three-column rows. The create*View methods wrap a view in a
 * RelativeLayout placed by the rules collected so far, and setTimeInfos lays out each info's three
 * views side by side by weight. setWeight and the add*Rule calls must come before the cells and
 * rows they are meant to shape.
 */
package com.dalvidex.gongzibao.widget.timeline;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;

/**
 * 时间轴：每个 TimeViewInfo 一行（左、中、右三格，按 setWeight 分宽度），从上往下排。
 * 每格是一个 RelativeLayout，里面的控件按 add*Rule 的规则摆放；中间一格的控件撑满行高，上下的线才连得起来。
 */
public class TimeLineView extends LinearLayout {
	private int mLeftWeight;
	private int mMiddleWeight;
	private int mRightWeight;
	private ArrayList<Integer> mLeftRules = new ArrayList<Integer>();
	private ArrayList<Integer> mMiddleRules = new ArrayList<Integer>();
	private ArrayList<Integer> mRightRules = new ArrayList<Integer>();

	public TimeLineView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setWeight(int left, int middle, int right) {
		mLeftWeight = left;
		mMiddleWeight = middle;
		mRightWeight = right;
	}

	public void addLeftRule(int verb) {
		mLeftRules.add(verb);
	}

	public void addMiddleRule(int verb) {
		mMiddleRules.add(verb);
	}

	public void addRightRule(int verb) {
		mRightRules.add(verb);
	}

	public View createLeftView(Context context, View view) {
		return createCell(context, view, mLeftRules, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	public View createMiddleView(Context context, View view) {
		return createCell(context, view, mMiddleRules, ViewGroup.LayoutParams.MATCH_PARENT);
	}

	public View createRightView(Context context, View view) {
		return createCell(context, view, mRightRules, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	/**
	 * Height is the only size that differs between the columns; the width always wraps.
	 */
	private View createCell(Context context, View view, ArrayList<Integer> rules, int height) {
		RelativeLayout cell = new RelativeLayout(context);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height);
		for (int verb : rules) {
			// Rules are read when the cell is made, so a rule added later does not change cells
			// already created.
			lp.addRule(verb);
		}
		cell.addView(view, lp);
		return cell;
	}

	public void setTimeInfos(ArrayList<TimeViewInfo> infos) {
		// Old rows are removed first, so each call replaces the whole timeline.
		removeAllViews();
		for (TimeViewInfo info : infos) {
			LinearLayout row = new LinearLayout(getContext());
			// Width 0 with a weight shares the row by the weights: 2,1,3 over 600 px gives 200,
			// 100 and 300.
			row.addView(info.leftView, new LayoutParams(0, LayoutParams.MATCH_PARENT, mLeftWeight));
			row.addView(info.middleView, new LayoutParams(0, LayoutParams.MATCH_PARENT, mMiddleWeight));
			row.addView(info.rightView, new LayoutParams(0, LayoutParams.MATCH_PARENT, mRightWeight));
			addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
	}
}

