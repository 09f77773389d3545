/*
 * Plain holder grouping three public view references, named left, middle and right.
 */
package com.dalvidex.gongzibao.widget.timeline;

import android.view.View;

public class TimeViewInfo {

	public View leftView;
	public View middleView;
	public View rightView;

}
