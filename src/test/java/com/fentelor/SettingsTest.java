/*
 * Drives SettingActivity and the screens it opens: the push notice switches, cache size display
 * and clearing, feedback, about and logout. cacheFile writes files into the directory from
 * FileUtils.getCachePath, so the size text from DataCleanManager can be checked against known byte
 * counts. Push state is read back through JPushInterface.isPushStopped. Whether a setting is kept
 * is checked by initialising UserHolder again and building a second SettingActivity.
 */
package com.fentelor;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.fentelor.activity.AboutActivity;
import com.fentelor.activity.FadeBackActivity;
import com.fentelor.activity.MainActivity;
import com.fentelor.activity.SettingActivity;
import com.fentelor.util.DataCleanManager;
import com.fentelor.util.FileUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Settings, cache, feedback, about and logout.
 */
public class SettingsTest extends AppTest {

    /**
     * Writes size zero bytes into a file named "cached" plus the size, for example cached2048, so
     * files of different sizes do not overwrite each other.
     */
    private static File cacheFile(int size) throws Exception {
        File file = new File(FileUtils.getCachePath(), "cached" + size);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        return file;
    }

    @Test
    public void noticeOffUnchecksTheOthersStopsPushAndIsKept() throws Exception {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The ringtone box starts checked.
        assertTrue(((CheckBox) activity.findViewById(R.id.cb_ling_start)).isChecked());
        // Turning the main notice switch off must also uncheck the ringtone and vibration boxes
        // and stop push.
        click(activity, R.id.cb_start);
        assertFalse(((CheckBox) activity.findViewById(R.id.cb_ling_start)).isChecked());
        assertFalse(((CheckBox) activity.findViewById(R.id.cb_vi_start)).isChecked());
        assertTrue(JPushInterface.isPushStopped(activity));

        // UserHolder is initialised again before a second screen is built, so the unchecked state
        // must come from what was stored, not from the first activity.
        UserHolder.init(RuntimeEnvironment.getApplication());
        SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertFalse(((CheckBox) again.findViewById(R.id.cb_start)).isChecked());
        assertFalse(((CheckBox) again.findViewById(R.id.cb_vi_start)).isChecked());
        // Turning the switch back on resumes push.
        click(again, R.id.cb_start);
        assertFalse(JPushInterface.isPushStopped(again));
    }

    @Test
    public void cacheSizeIsShownAndCleared() throws Exception {
        File file = cacheFile(2048);
        final SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // 2048 bytes are shown as "2.00KB", with two decimals.
        assertEquals("2.00KB", ((TextView) activity.findViewById(R.id.tv_cache_size)).getText().toString());
        click(activity, R.id.rl_cache);
        // Clearing follows the dialog's positive button and finishes later, so the text is polled
        // until it reads "0.0bit".
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "0.0bit".equals(((TextView) activity.findViewById(R.id.tv_cache_size)).getText().toString());
            }
        });
        assertFalse(file.exists());
    }

    @Test
    public void cacheSizeText() throws Exception {
        File dir = new File(FileUtils.getCachePath());
        // An empty directory reads "0.0bit"; 512 bytes stay below 1024 and read "512.0bit".
        assertEquals("0.0bit", DataCleanManager.getCacheSize(dir));
        cacheFile(512);
        assertEquals("512.0bit", DataCleanManager.getCacheSize(dir));
        // Adding 3 MiB makes 3146240 bytes; 3146240 / 1048576 is about 3.0005, shown as "3.00MB".
        cacheFile(3 * 1024 * 1024);
        assertEquals("3.00MB", DataCleanManager.getCacheSize(dir));
    }

    @Test
    public void feedbackIsRefusedEmptyAndSentWithText() throws Exception {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        click(settings, R.id.rl_idea);
        // The feedback row starts FadeBackActivity, which is built from that same intent.
        Intent intent = shadowOf(settings).getNextStartedActivity();
        FadeBackActivity activity = Robolectric.buildActivity(FadeBackActivity.class, intent).setup().get();
        click(activity, R.id.bt_send);
        waitForToast("内容不能为空哦!");
        ((EditText) activity.findViewById(R.id.et_content)).setText("很好玩");
        click(activity, R.id.bt_send);
        waitForToast("感谢您的反馈");
        // The text must reach the server's feedback list, and the screen must finish.
        assertEquals("很好玩", backend.feedback.get(0));
        assertTrue(activity.isFinishing());

        click(settings, R.id.rl_about);
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        // The about screen shows the version text.
        assertEquals("版本 1.0", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());
    }

    @Test
    public void logoutReturnsTheDrawerToTheGuest() throws Exception {
        login("o1");
        // UserHolder is initialised again after login so that it reports the logged-in state.
        UserHolder.init(RuntimeEnvironment.getApplication());
        assertTrue(UserHolder.getInstance().isLogined());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("用户o1", ((TextView) main.findViewById(R.id.tv_name)).getText().toString());
        click(main, R.id.rb_setting);
        // Settings is opened for a result, so its result can be passed back to the main screen.
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
        click(settings, R.id.bt_loginout);
        assertFalse(UserHolder.getInstance().isLogined());
        // Forwarding the logout result code makes the drawer show the guest name again.
        shadowOf(main).receiveResult(intent, shadowOf(settings).getResultCode(), null);
        assertEquals("游客", ((TextView) main.findViewById(R.id.tv_name)).getText().toString());
    }
}
