package com.fentelor;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.PopupWindow;

import com.fentelor.activity.LoginActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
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
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ConcurrentModificationException;
import java.util.concurrent.Callable;

import server.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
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
     * Pulls the list down (reload) or up (next page), as the user's gesture does: the list shows it
     * is refreshing until the screen ends that, and takes no other pull before.
     */
    protected static void pull(PullToRefreshBase<?> view, boolean up) throws Exception {
        if (view.isRefreshing()) {
            return;
        }
        Field mode = PullToRefreshBase.class.getDeclaredField("mCurrentMode");
        mode.setAccessible(true);
        mode.set(view, up ? PullToRefreshBase.Mode.PULL_FROM_END : PullToRefreshBase.Mode.PULL_FROM_START);
        view.setRefreshing(false);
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
     * A pull that the backend refuses (code 1), then one that fails with a JSON body, each end the
     * list's refresh.
     */
    protected void endsRefreshOnRefusalAndFailure(final PullToRefreshBase<?> view, boolean up) throws Exception {
        Callable<Boolean> ended = new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !view.isRefreshing();
            }
        };
        backend.setFailing(200, "{\"code\":1,\"msg\":\"服务器忙\"}");
        pull(view, up);
        waitForToast("服务器忙");
        waitFor(ended);
        backend.setFailing(500, "{\"code\":500}");
        pull(view, up);
        waitForToast("请求服务器失败");
        waitFor(ended);
        backend.setFailing(0, null);
    }

    /**
     * Opens a screen whose list holds one page and one row more: refusals and failures end its
     * refresh, and the next pull from the list's end loads the page that failed and stays there.
     */
    protected void endsEveryRefreshAndLoadsAFailedPageAgain(Class<? extends Activity> screen, int list, int pageSize) throws Exception {
        Activity activity = Robolectric.buildActivity(screen).setup().get();
        PullToRefreshListView view = (PullToRefreshListView) activity.findViewById(list);
        ListAdapter rows = HomeFeedTest.rows(view);
        assertEquals(pageSize, rows.getCount());
        endsRefreshOnRefusalAndFailure(view, true);
        view.getRefreshableView().setSelection(pageSize);
        shadowOf(Looper.getMainLooper()).idle();
        pull(view, true);
        HomeFeedTest.waitForCount(rows, pageSize + 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(view.getRefreshableView().getFirstVisiblePosition() > 0);
    }

    /**
     * Signs in over HTTP as another client of the account id and asks the backend for each path,
     * to lay down that account's data.
     */
    protected void asUser(String id, String... paths) throws IOException {
        URL login = new URL(backend.getBase() + "/User/save?userId=" + id + "&userName=" + URLEncoder.encode("用户" + id, "UTF-8"));
        String cookie = login.openConnection().getHeaderField("Set-Cookie").split(";")[0];
        for (String path : paths) {
            URLConnection connection = new URL(backend.getBase() + path).openConnection();
            connection.setRequestProperty("Cookie", cookie);
            connection.getInputStream().close();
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
