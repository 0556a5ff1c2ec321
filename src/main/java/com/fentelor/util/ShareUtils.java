/*
 * Shows a share popup at the bottom of the screen with two WeChat targets and dims the host
 * activity while it is open. showSharePopWindow inflates the layout, wires one click listener per
 * button, dims the window through setShadow, and then shows the popup. Every button path ends in
 * closePopupWindow. Its dismiss triggers the listener that calls BaseActivity.cancelShadow. Both
 * share buttons build the same webpage ShareParams and report through one result listener.
 */
package com.fentelor.util;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.fentelor.R;
import com.fentelor.activity.base.BaseActivity;

import java.util.HashMap;

public class ShareUtils {


    /**
     * Shows a bottom share popup and dims the window behind it. cxt must be an Activity, because
     * setShadow and the dismiss listener cast it to one.
     */
    public static void showSharePopWindow(final Context cxt, View popView, String webpageUrl, String title, String description) {
        // A local class so it can read cxt for its toasts. A cancelled share shows nothing.
        class MyPlatformActionListener implements PlatformActionListener {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                //分享成功回调
                Toast.makeText(cxt, "分享成功", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel(Platform platform, int i) {
                //分享取消回调
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                //失败回调
                Toast.makeText(cxt, "分享失败", Toast.LENGTH_SHORT).show();
            }
        }
        // One instance serves both share buttons.
        PlatformActionListener paListener = new MyPlatformActionListener();
        View popupWindow = LayoutInflater.from(cxt).inflate(R.layout.pop_share, null);
        Button btn_canel = (Button) popupWindow.findViewById(R.id.btn_canel);
        ImageView iv_pyq = (ImageView) popupWindow.findViewById(R.id.iv_pyq);
        ImageView iv_wx = (ImageView) popupWindow.findViewById(R.id.iv_wx);
        //1.绑定popwindow视图
        final PopupWindow pop = new PopupWindow(popupWindow, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
        //2.设置外部可以触摸
        pop.setOutsideTouchable(true);
        pop.setFocusable(true);
        // However the popup closes, the window gets its full opacity back.
        pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                BaseActivity.cancelShadow(cxt);
            }
        });
        //4.弹出pop 透明度
        setShadow(cxt);

        // By the constants used, tapping iv_wx shares to WechatMoments and tapping iv_pyq shares
        // to Wechat.
        iv_wx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Platform.ShareParams sp = new Platform.ShareParams();
                sp.setTitle(title);
                sp.setText(description);
                // The thumbnail is always the app's launcher icon, turned into a bitmap.
                sp.setImageData(ImageUtils.toBitmap(cxt.getResources().getDrawable(R.mipmap.ic_launcher)));
                sp.setUrl(webpageUrl);
                sp.setShareType(Platform.SHARE_WEBPAGE);

                //微信朋友圈
                Platform wxcicle = ShareSDK.getPlatform(cxt, WechatMoments.NAME);
                wxcicle.setPlatformActionListener(paListener); // 设置分享事件回调
                // 执行图文分享
                wxcicle.share(sp);
                // Closes the popup as soon as the share request is made. The outcome arrives later
                // through paListener.
                closePopupWindow(pop, cxt);
            }
        });
        iv_pyq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Platform.ShareParams sp = new Platform.ShareParams();
                sp.setTitle(title);
                sp.setText(description);
                sp.setUrl(webpageUrl);
                sp.setImageData(ImageUtils.toBitmap(cxt.getResources().getDrawable(R.mipmap.ic_launcher)));
                sp.setShareType(Platform.SHARE_WEBPAGE);
                //微信好友
                Platform wx = ShareSDK.getPlatform(cxt, Wechat.NAME);
                //设置分享监听
                wx.setPlatformActionListener(paListener);
                //执行分享
                wx.share(sp);

                closePopupWindow(pop, cxt);
            }
        });


        btn_canel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closePopupWindow(pop, cxt);
            }
        });

        // setShadow has already dimmed the window before the popup is shown. popView only supplies
        // the window token, and the popup sits flush at the bottom.
        pop.showAtLocation(popView, Gravity.BOTTOM, 0, 0);
    }


    /**
     * Sets the whole activity window to 40% opacity while the popup is up; the popup's dismiss
     * listener puts it back to 1.0.
     */
    public static void setShadow(Context context) {
        // Changes the shared window attributes in place and writes them back. Only the alpha
        // changes.
        WindowManager.LayoutParams lp = ((Activity) context).getWindow().getAttributes();
        lp.alpha = 0.4f;
        ((Activity) context).getWindow().setAttributes(lp);
    }

    public static void closePopupWindow(PopupWindow popupWindow, Context cxt) {
        // Dismissing fires the dismiss listener, which gives the window its opacity back.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }
}
