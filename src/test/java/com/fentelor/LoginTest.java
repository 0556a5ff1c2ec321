/*
 * Logs in through LoginActivity with the ShareSDK WeChat platform, whose user is supplied by the
 * sharesdk.Wechat system property as id, nickname and icon separated by bars. On success
 * UserHolder holds the user and the screen finishes. When the server fails, the user stays logged
 * out and the platform's stored user id is cleared.
 */
package com.fentelor;

import com.fentelor.activity.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Login through QQ or WeChat, then LOGIN.
 */
public class LoginTest extends AppTest {

    @Test
    public void weChatLoginKeepsTheUserAndFinishes() throws Exception {
        // The icon points at the test backend, so the avatar can be fetched.
        System.setProperty("sharesdk.Wechat", "wx1|微信用户|" + backend.getBase() + "/media/avatar2.png");
        final LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(activity, R.id.ll_weixin);
        waitForToast("登录成功");
        assertTrue(UserHolder.getInstance().isLogined());
        assertEquals("微信用户", UserHolder.getInstance().getLoginUser().getNickName());
        assertEquals("wx1", UserHolder.getInstance().getLoginUser().getId());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void serverFailureSaysSoAndRemovesTheAccount() throws Exception {
        backend.setFailing(500, "server error");
        System.setProperty("sharesdk.Wechat", "wx2|微信用户|icon");
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // tv_ok goes through the same WeChat platform here, since that platform's store is what is
        // checked afterwards.
        click(activity, R.id.tv_ok);
        waitForToast("请求服务器失败");
        assertFalse(UserHolder.getInstance().isLogined());
        // A null user id shows the platform's account was removed after the failed request.
        assertNull(ShareSDK.getPlatform(activity, Wechat.NAME).getDb().getUserId());
    }
}
