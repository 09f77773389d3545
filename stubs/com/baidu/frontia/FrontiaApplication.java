package com.baidu.frontia;

import android.app.Application;

// Stand-in for the Baidu Frontia SDK's FrontiaApplication: a plain Application
public class FrontiaApplication extends Application {
}
