/*
 * Sets up the image loader, the stored login and settings, and the HTTP client's persistent cookie
 * store once per process, before any activity is created.
 */
package com.fentelor;

import android.app.Application;

import com.fentelor.util.HttpUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 在任何界面之前初始化图片加载、用户信息和网络请求的cookie
 */
public class BaseApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        UserHolder.init(this);
        HttpUtil.init(this);
    }
}
