/*
 * Follows a share from the home feed to a claimed gift. Sharing through the popup's WeChat icon
 * must raise the post's share count on the server; MyShareActivity then shows how many reads
 * remain, and once they are in, the gift is claimed through the address form. Platform results
 * arrive later on another thread, so the tests poll with waitFor instead of asserting at once.
 * Other tests check paging of the share list, that a playing video keeps going when the list is
 * bound again, and that the share popup restores the window's alpha when it closes.
 */
package com.fentelor;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.video.widget.VideoSuperPlayer;
import com.fentelor.activity.MainActivity;
import com.fentelor.activity.MyShareActivity;
import com.fentelor.activity.fillAddressActivity;
import com.fentelor.bean.MainBean;
import com.fentelor.util.ShareUtils;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A logged-in share reaches the server, my shares list it, and its gift is claimed.
 */
public class ShareGiftTest extends AppTest {

    /**
     * Waits for at least one row and builds a fresh view of row 0, so each call reflects the
     * adapter's current data.
     */
    private static View giftRow(final MyShareActivity activity) throws Exception {
        PullToRefreshListView lv = (PullToRefreshListView) activity.findViewById(R.id.lv);
        ListAdapter rows = HomeFeedTest.rows(lv);
        HomeFeedTest.waitForCount(rows, 1);
        return rows.getView(0, null, lv.getRefreshableView());
    }

    private static void fill(Activity activity, String name, String phone, String address) {
        ((EditText) activity.findViewById(R.id.et_name)).setText(name);
        ((EditText) activity.findViewById(R.id.et_phone)).setText(phone);
        ((EditText) activity.findViewById(R.id.et_address)).setText(address);
        click(activity, R.id.bt_submit);
    }

    @Test
    public void sharedGiftIsClaimedOnceItsReadsAreIn() throws Exception {
        login("g1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        PullToRefreshListView plv = (PullToRefreshListView) main.findViewById(R.id.plv);
        ListAdapter feed = HomeFeedTest.rows(plv);
        MainBean post = (MainBean) feed.getItem(0);
        // The first feed row's share button opens the popup, and its WeChat icon shares the post.
        feed.getView(0, null, plv.getRefreshableView()).findViewById(R.id.rl_share).performClick();
        popup().getContentView().findViewById(R.id.iv_wx).performClick();
        waitForToast("分享成功");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return get("/Notice?id=12").contains("\"shareCount\":1");
            }
        });

        final MyShareActivity shares = Robolectric.buildActivity(MyShareActivity.class).setup().get();
        View row = giftRow(shares);
        // A fresh share still needs two reads before its gift can be claimed.
        assertEquals("还差2阅读", ((TextView) row.findViewById(R.id.tv_gift_num)).getText().toString());
        // The share URL is made relative to the server base, and two GETs of it count as two
        // reads.
        String read = post.getShare_url().substring(backend.getBase().length());
        get(read);
        get(read);
        pull((PullToRefreshListView) shares.findViewById(R.id.lv), false);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // After a refresh, the row's claim button becomes visible once the reads have been
                // counted.
                return visible(giftRow(shares).findViewById(R.id.tv_get_gift));
            }
        });
        giftRow(shares).findViewById(R.id.tv_get_gift).performClick();
        // The claim is started for a result and carries the post's id as the string extra
        // articleId.
        Intent intent = shadowOf(shares).getNextStartedActivityForResult().intent;
        assertEquals("" + post.getId(), intent.getStringExtra("articleId"));

        fillAddressActivity address = Robolectric.buildActivity(fillAddressActivity.class, intent).setup().get();
        // An empty field is refused first, then the 5-digit phone "12345" fails the format check,
        // and an 11-digit number is accepted.
        fill(address, "张三", "", "北京");
        waitForToast("不能有空内容哦");
        fill(address, "张三", "12345", "北京");
        waitForToast("手机号的格式不正确");
        fill(address, "张三", "13812345678", "北京");
        waitForToast("领取成功，礼物将尽快寄出");
        assertTrue(address.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(address).getResultCode());

        // Passing OK back to the share list makes the row read as already claimed.
        shadowOf(shares).receiveResult(intent, Activity.RESULT_OK, null);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return "已经领过礼物".equals(((TextView) giftRow(shares).findViewById(R.id.tv_gift_num)).getText().toString());
            }
        });
    }

    @Test
    public void mySharesEndEveryRefreshAndLoadAFailedPageAgain() throws Exception {
        // Eleven shares with ids 1 to 11, one more than the page size of 10 checked below.
        String[] shares = new String[11];
        for (int i = 0; i < 11; i++) {
            shares[i] = "/AppHome/share?id=" + (i + 1);
        }
        asUser("g2", shares);
        login("g2");
        endsEveryRefreshAndLoadsAFailedPageAgain(MyShareActivity.class, R.id.lv, 10);
    }

    @Test
    public void sharedVideoGoesOnWhenTheListIsBoundAgain() throws Exception {
        asUser("g3", "/AppHome/share?id=1");
        login("g3");
        MyShareActivity shares = Robolectric.buildActivity(MyShareActivity.class).setup().get();
        PullToRefreshListView lv = (PullToRefreshListView) shares.findViewById(R.id.lv);
        ListAdapter rows = HomeFeedTest.rows(lv);
        HomeFeedTest.waitForCount(rows, 1);
        // Registers a 5000 ms duration with no prepare delay for the row's video URL, so the
        // shadow player can prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(((MainBean) rows.getItem(0)).getVedioUrl()), new ShadowMediaPlayer.MediaInfo(5000, 0));
        final ListView list = lv.getRefreshableView();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Child 1 is used as the first data row, behind one header child.
                return list.getChildCount() > 1 && visible(list.getChildAt(1).findViewById(R.id.ib_play));
            }
        });
        list.getChildAt(1).findViewById(R.id.ib_play).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return visible(list.getChildAt(1).findViewById(R.id.svp)) && !visible(list.getChildAt(1).findViewById(R.id.iv_cover));
            }
        });
        // Advances the clock by one second of playback, then rebinds the list; the player must
        // stay visible and keep a position of at least 1000 ms instead of starting over.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ((BaseAdapter) rows).notifyDataSetChanged();
        shadowOf(Looper.getMainLooper()).idle();
        VideoSuperPlayer svp = (VideoSuperPlayer) list.getChildAt(1).findViewById(R.id.svp);
        assertTrue(visible(svp));
        assertTrue(svp.getCurrentPosition() >= 1000);
    }

    @Test
    public void sharePopupGivesTheWindowBackHoweverItCloses() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShareUtils.showSharePopWindow(main, main.findViewById(R.id.plv), backend.getBase() + "/media/event.html", "标题", "描述");
        // Showing the popup dims the window to 0.4, and dismissing it must restore 1.
        assertEquals(0.4f, main.getWindow().getAttributes().alpha, 0);
        popup().dismiss();
        assertEquals(1f, main.getWindow().getAttributes().alpha, 0);
    }
}
