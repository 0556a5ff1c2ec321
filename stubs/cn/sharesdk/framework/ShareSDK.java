/*
 * Stand-in for the ShareSDK sign-in and share service, which cannot be had here. It keeps one
 * Platform per name; see Platform for what a sign-in or share reports.
 */
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import java.util.HashMap;

public class ShareSDK {

    private static final HashMap<String, Platform> platforms = new HashMap<>();

    public static void initSDK(Context context) {
    }

    public static synchronized Platform getPlatform(Context context, String name) {
        Platform platform = platforms.get(name);
        if (platform == null) {
            if (name.equals(QQ.NAME)) {
                platform = new QQ();
            } else if (name.equals(Wechat.NAME)) {
                platform = new Wechat();
            } else {
                platform = new WechatMoments();
            }
            platforms.put(name, platform);
        }
        return platform;
    }
}
