package com.dalvidex.gongzibao.fragment;

import android.support.v4.app.Fragment;

/**
 * 主界面各Tab页Fragment的基类
 */
public class CommonFragment extends Fragment {

}
