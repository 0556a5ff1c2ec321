/*
 * Exercises the main screen: the paged home feed, the banner, the pager of past days and the
 * drawer. rows waits for a list's adapter and unwraps the HeaderViewListAdapter that the
 * pull-to-refresh list puts around it, returning the app's own adapter. waitForCount waits on that
 * adapter's count. ListActionsTest reuses both helpers. The feed fixture holds twelve posts with
 * id 12 first, so paging shows 10 rows, then 12, then a last-page toast.
 */
package com.fentelor;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.fentelor.activity.LoginActivity;
import com.fentelor.activity.MainActivity;
import com.fentelor.activity.MyCollectionActivity;
import com.fentelor.activity.SettingActivity;
import com.fentelor.activity.WebActivity;
import com.fentelor.apdater.MainBeanAdapter;
import com.fentelor.bean.MainBean;
import com.fentelor.custom.FlashView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home feed, the past days and the drawer.
 */
public class HomeFeedTest extends AppTest {

    /**
     * The inner ListView holds a HeaderViewListAdapter because of the pull-to-refresh header
     * views; the cast below needs a non-null adapter, hence the wait first.
     */
    static ListAdapter rows(final PullToRefreshListView plv) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return plv.getRefreshableView().getAdapter() != null;
            }
        });
        return ((HeaderViewListAdapter) plv.getRefreshableView().getAdapter()).getWrappedAdapter();
    }

    static void waitForCount(final ListAdapter rows, final int count) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The same adapter object is kept across loads, so its count changes in place and
                // can be polled.
                return rows.getCount() == count;
            }
        });
    }

    @Test
    public void feedPagesTenAtATimeAndSaysWhenItIsTheLast() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        PullToRefreshListView plv = (PullToRefreshListView) activity.findViewById(R.id.plv);
        ListAdapter rows = rows(plv);
        assertEquals(10, rows.getCount());
        assertEquals(12, ((MainBean) rows.getItem(0)).getId());
        endsRefreshOnRefusalAndFailure(plv, true);
        // The true pull loads the next page: 10 rows plus the remaining 2 make 12, ending with id
        // 1.
        pull(plv, true);
        waitForCount(rows, 12);
        assertEquals(1, ((MainBean) rows.getItem(11)).getId());
        // A further true pull finds no more posts and only gives the last-page toast.
        pull(plv, true);
        waitForToast("已经最后一页了");
        // The false pull reloads from the first page, so the 12 rows drop back to 10 starting at
        // id 12.
        pull(plv, false);
        waitForCount(rows, 10);
        assertEquals(12, ((MainBean) rows.getItem(0)).getId());
    }

    @Test
    public void serverFailureSaysSo() throws Exception {
        // Failing is set before the screen is built, so the very first feed request gets the 500.
        backend.setFailing(500, "server error");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitForToast("请求服务器失败");
        // After the failure the progress bar must be hidden.
        assertFalse(visible(activity.findViewById(R.id.pb)));
    }

    @Test
    public void bannerTapOpensItsPage() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final FlashView fv = (FlashView) activity.findViewById(R.id.fv);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits for both banner items and at least one child view, so getChildAt(0)
                // exists.
                return fv.getAdapter().getCount() == 2 && fv.getChildCount() > 0;
            }
        });
        fv.getChildAt(0).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The url extra points at the test backend, so WebActivity can be built from the same
        // intent and its loaded url checked.
        assertEquals(backend.getBase() + "/media/event.html", intent.getStringExtra("url"));
        WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        assertEquals("逗比头条活动", ((TextView) web.findViewById(R.id.tv_header_title)).getText().toString());
        assertEquals(intent.getStringExtra("url"), shadowOf((WebView) web.findViewById(R.id.web)).getLastLoadedUrl());
    }

    @Test
    public void pastDaysShowOneEarlierDateEach() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager vp = (ViewPager) activity.findViewById(R.id.vp);
        TextView tv_yesterday = (TextView) activity.findViewById(R.id.tv_yesterday);
        // The tab moves the pager to page 1 and relabels itself; a second tap returns to page 0
        // and clears the label.
        tv_yesterday.performClick();
        assertEquals(1, vp.getCurrentItem());
        assertEquals("今日", tv_yesterday.getText().toString());
        // The tip names the page's date as the device's today minus one day, written in
        // yyyy/MM/dd.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -1);
        String yesterday = new SimpleDateFormat("yyyy/MM/dd").format(day.getTime());
        // Page 1's own list and tip are looked up inside that page's view.
        PullToRefreshListView lv = (PullToRefreshListView) vp.getChildAt(1).findViewById(R.id.lv_throught);
        ListAdapter rows = rows(lv);
        assertEquals(2, rows.getCount());
        // The past-day fixture for page 1 holds two posts with id 14 first.
        assertEquals(14, ((MainBean) rows.getItem(0)).getId());
        TextView tip = (TextView) vp.getChildAt(1).findViewById(R.id.tv_tip);
        assertEquals("已更新为" + yesterday + "头条,左右滑动可切换日期", tip.getText().toString());
        endsRefreshOnRefusalAndFailure(lv, false);
        tv_yesterday.performClick();
        assertEquals(0, vp.getCurrentItem());
        assertEquals("", tv_yesterday.getText().toString());
    }

    @Test
    public void swipingAwayFromADayStopsItsVideo() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager vp = (ViewPager) activity.findViewById(R.id.vp);
        // Moving to page 8 creates its view; getItem(8) must give back that shown fragment, since
        // its view is read.
        vp.setCurrentItem(8);
        Fragment page = ((FragmentStatePagerAdapter) vp.getAdapter()).getItem(8);
        PullToRefreshListView lv = (PullToRefreshListView) page.getView().findViewById(R.id.lv_throught);
        MainBeanAdapter day = (MainBeanAdapter) rows(lv);
        MainBean video = (MainBean) day.getItem(1);
        assertEquals(27, video.getId());
        // The shadow player needs media info registered for the source before it can prepare; here
        // 5000 ms long with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getVedioUrl()), new ShadowMediaPlayer.MediaInfo(5000, 0));
        day.getView(1, null, lv.getRefreshableView()).findViewById(R.id.ib_play).performClick();
        assertTrue(day.isPlaying());
        // Leaving page 8 must stop playback held by that day's adapter.
        vp.setCurrentItem(9);
        assertFalse(day.isPlaying());
    }

    @Test
    public void drawerShowsTheUserAndAsksGuestsToLogIn() throws Exception {
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final DrawerLayout drawer = activity.getDrawerLayout();
        assertEquals("游客", ((TextView) activity.findViewById(R.id.tv_name)).getText().toString());
        click(activity, R.id.iv_menu);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Nothing draws frames here, so computeScroll advances the drawer's slide by hand;
                // without it isDrawerOpen would not turn true.
                drawer.computeScroll();
                return drawer.isDrawerOpen(Gravity.LEFT);
            }
        });
        // As a guest, the love item starts LoginActivity; after login the same item starts
        // MyCollectionActivity.
        click(activity, R.id.rb_love);
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        click(activity, R.id.rb_setting);
        assertEquals(SettingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        login("d1");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // contentEquals compares against the CharSequence directly, without converting it.
                return "用户d1".contentEquals(((TextView) activity.findViewById(R.id.tv_name)).getText());
            }
        });
        assertFalse(visible(activity.findViewById(R.id.tv_unLogin)));
        click(activity, R.id.rb_love);
        assertEquals(MyCollectionActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
