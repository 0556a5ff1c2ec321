/*
 * Reports whether the device has an active network that Android marks as available. It returns
 * false when there is no active network at all.
 */
package com.fentelor.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetUtils {

    public static boolean isConnect(Context cxt) {
        boolean flag = false;
        //获取系统的连接服务
        ConnectivityManager manager = (ConnectivityManager) cxt
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        //获取当前的网络连接信息
        NetworkInfo activeNetworkInfo = manager.getActiveNetworkInfo();
        if (activeNetworkInfo != null) {
            //判断当前网络是否可用
            if (activeNetworkInfo.isAvailable()) {
                flag = true;
            }
        }
        return flag;
    }

}
