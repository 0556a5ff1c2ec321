/*
 * Checks two helpers against a plain AboutActivity. NetUtils.isConnect follows the active network
 * of the shadowed ConnectivityManager, and ShareUtils.showSharePopWindow dims the window to alpha
 * 0.4 while its popup shows, then restores alpha 1 once a share target or cancel closes it.
 */
package com.fentelor;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.PopupWindow;

import com.fentelor.activity.AboutActivity;
import com.fentelor.util.NetUtils;
import com.fentelor.util.ShareUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The helpers for callers (network state, the share popup) and the rules the screens rest on.
 */
public class HelpersTest extends AppTest {

    @Test
    public void networkStateFollowsTheActiveNetwork() {
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertTrue(NetUtils.isConnect(activity));
        // Clearing the active network info is enough to turn isConnect false.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(NetUtils.isConnect(activity));
    }

    @Test
    public void sharePopupSharesToEitherTargetOrCancels() throws Exception {
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // tv_version only serves as the anchor view for the popup.
        ShareUtils.showSharePopWindow(activity, activity.findViewById(R.id.tv_version), "http://example.org", "标题", "描述");
        PopupWindow pop = popup();
        assertEquals(0.4f, activity.getWindow().getAttributes().alpha, 0.01f);
        pop.getContentView().findViewById(R.id.iv_wx).performClick();
        waitForToast("分享成功");
        assertFalse(pop.isShowing());
        assertEquals(1f, activity.getWindow().getAttributes().alpha, 0.01f);

        // A second popup is opened because the share closed the first; popup() then gives the new
        // one.
        ShareUtils.showSharePopWindow(activity, activity.findViewById(R.id.tv_version), "http://example.org", "标题", "描述");
        popup().getContentView().findViewById(R.id.btn_canel).performClick();
        assertFalse(popup().isShowing());
    }
}
