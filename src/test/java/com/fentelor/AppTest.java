package com.fentelor;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;

import com.fentelor.activity.LoginActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ConcurrentModificationException;
import java.util.concurrent.Callable;

import server.Backend;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts a fresh backend replacement for each test on one port, which BASE points at.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    private static final int PORT = freePort();

    static {
        System.setProperty("fentelor.base", "http://127.0.0.1:" + PORT);
    }

    protected Backend backend;

    private static int freePort() {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Before
    public void startBackend() throws IOException {
        backend = Backend.start(PORT);
    }

    @After
    public void stopBackend() {
        backend.stop();
        System.clearProperty("sharesdk.QQ");
        System.clearProperty("sharesdk.Wechat");
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().destroy();
        }
    }

    /**
     * Runs the main looper until the condition holds, as the app's answers arrive from other threads.
     * A condition that reads a list another thread is adding to (the ShareSDK stand-in's worker shows
     * its toasts there) is asked again.
     */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                if (condition.call()) {
                    return;
                }
            } catch (ConcurrentModificationException notYet) {
                // asked again below
            }
            Thread.sleep(10);
        }
        fail("timed out");
    }

    protected static void waitForToast(final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.showedToast(text);
            }
        });
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Signs in as the QQ account id through LoginActivity, as a user would.
     */
    protected static void login(String id) throws Exception {
        System.setProperty("sharesdk.QQ", id + "|用户" + id + "|http://127.0.0.1:" + PORT + "/media/avatar1.png");
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(activity, R.id.ll_qq);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return UserHolder.getInstance().isLogined();
            }
        });
    }

    /**
     * Pulls the list down (reload) or up (next page), as the user's gesture does.
     */
    protected static void pull(PullToRefreshBase<?> view, boolean up) throws Exception {
        Field field = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
        field.setAccessible(true);
        PullToRefreshBase.OnRefreshListener2 listener = (PullToRefreshBase.OnRefreshListener2) field.get(view);
        if (up) {
            listener.onPullUpToRefresh(view);
        } else {
            listener.onPullDownToRefresh(view);
        }
    }

    /**
     * What the backend answers now, asked directly as any HTTP client would.
     */
    protected String get(String pathAndQuery) throws IOException {
        try (InputStream in = new URL(backend.getBase() + pathAndQuery).openStream()) {
            return new String(Backend.readAll(in), StandardCharsets.UTF_8);
        }
    }

    protected static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    protected static boolean visible(View view) {
        return view.getVisibility() == View.VISIBLE;
    }
}
