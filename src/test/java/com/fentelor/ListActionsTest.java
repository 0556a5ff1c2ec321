/*
 * Tests actions on home feed rows: like, collect, share, the picture viewer, inline and
 * full-screen video, and the gift. row builds MainActivity on first use and caches it with its
 * inner ListView and unwrapped adapter in fields; rows come from getView rather than laid-out
 * children. Screens a row starts are built by hand from the intent the shadow captured, and
 * results go back through receiveResult. parcelled copies an intent the way a real start would, so
 * no object is shared between the two sides.
 */
package com.fentelor;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fentelor.activity.FullVideoActivity;
import com.fentelor.activity.MainActivity;
import com.fentelor.activity.MyCollectionActivity;
import com.fentelor.activity.SeeGiftActivity;
import com.fentelor.activity.SeePictureActivity;
import com.fentelor.bean.MainBean;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * From the rows of a list: like, collect, share, the picture viewer, video, gift.
 */
public class ListActionsTest extends AppTest {

    /**
     * Null until the first row call; JUnit makes a new instance for each test, so each test builds
     * its own screen.
     */
    private MainActivity activity;
    private ListView list;
    private ListAdapter rows;

    private View row(int index) throws Exception {
        if (activity == null) {
            activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            PullToRefreshListView plv = (PullToRefreshListView) activity.findViewById(R.id.plv);
            rows = HomeFeedTest.rows(plv);
            list = plv.getRefreshableView();
        }
        // A null convertView makes a new row each time, so a row taken earlier keeps its own
        // views, e.g. the likes label held in the first test.
        return rows.getView(index, null, list);
    }

    /**
     * Robolectric hands an intent over as it is; a real start parcels it, so the other side gets copies.
     */
    private static Intent parcelled(Intent intent) {
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        // The parcel must be rewound to position 0 after writing, or the read would start past the
        // data.
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }

    private static void waitForText(final TextView view, final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(view.getText().toString());
            }
        });
    }

    @Test
    public void rowLikeCountsOnceAndThenSaysAlreadyLiked() throws Exception {
        View row = row(0);
        TextView likes = (TextView) row.findViewById(R.id.tv_like_number);
        // The starting count comes from the row itself, so the check works for any fixture value.
        int before = Integer.parseInt(likes.getText().toString());
        row.findViewById(R.id.rl_like).performClick();
        waitForText(likes, "" + (before + 1));
        row.findViewById(R.id.rl_like).performClick();
        waitForToast("已爱过");
    }

    @Test
    public void viewerLikeFromARowShowsInTheRowAfterBack() throws Exception {
        final int position = 1;
        // Row 1 is a picture post of type 3; tapping its picture starts the viewer for a result.
        row(position).findViewById(R.id.iv_pic).performClick();
        MainBean picture = (MainBean) rows.getItem(position);
        assertEquals(3, picture.getType());
        ShadowActivity.IntentForResult toViewer = shadowOf(activity).getNextStartedActivityForResult();
        // The viewer gets a parcelled copy, so its like can reach the row only through the result
        // intent, not through a shared MainBean.
        SeePictureActivity viewer = Robolectric.buildActivity(SeePictureActivity.class, parcelled(toViewer.intent)).setup().get();
        String liked = "" + (Integer.parseInt(picture.getNum_praise()) + 1);
        click(viewer, R.id.cb_like);
        waitForText((TextView) viewer.findViewById(R.id.tv_like_number), liked);
        viewer.onBackPressed();
        // The result is parcelled too and delivered against the original request; the row rebuilt
        // afterwards must show the raised count.
        shadowOf(activity).receiveResult(toViewer.intent, shadowOf(viewer).getResultCode(), parcelled(shadowOf(viewer).getResultIntent()));
        assertEquals(liked, ((TextView) row(position).findViewById(R.id.tv_like_number)).getText().toString());
    }

    @Test
    public void collectedRowsAreListedAndUncollectingRemovesThem() throws Exception {
        View row = row(1);
        row.findViewById(R.id.rl_collection).performClick();
        // A guest collect starts LoginActivity; after login, a tap on the same row view collects
        // and relabels it.
        assertEquals("com.fentelor.activity.LoginActivity", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        login("k2");
        row.findViewById(R.id.rl_collection).performClick();
        waitForText((TextView) row.findViewById(R.id.tv_collection), "取消");

        // The collection screen loads from the backend and must list just the post collected
        // above.
        MyCollectionActivity collection = Robolectric.buildActivity(MyCollectionActivity.class).setup().get();
        PullToRefreshListView lv = (PullToRefreshListView) collection.findViewById(R.id.lv_throught);
        ListAdapter collected = HomeFeedTest.rows(lv);
        assertEquals(1, collected.getCount());
        assertEquals(((MainBean) rows.getItem(1)).getId(), ((MainBean) collected.getItem(0)).getId());
        // Uncollecting from the collection list removes the row, so the count reaches 0.
        collected.getView(0, null, lv.getRefreshableView()).findViewById(R.id.rl_collection).performClick();
        HomeFeedTest.waitForCount(collected, 0);
    }

    @Test
    public void collectionsEndEveryRefreshAndLoadAFailedPageAgain() throws Exception {
        String[] collects = new String[21];
        for (int i = 0; i < 21; i++) {
            // Builds 21 collect requests for article ids 1 to 21, e.g. i = 0 gives articleId=1;
            // that is one more than the 20 passed below.
            collects[i] = "/collection/save?articleId=" + (i + 1);
        }
        asUser("k3", collects);
        login("k3");
        endsEveryRefreshAndLoadsAFailedPageAgain(MyCollectionActivity.class, R.id.lv_throught, 20);
    }

    @Test
    public void guestShareIsOfferedLoginThenCountsOne() throws Exception {
        View row = row(2);
        TextView shares = (TextView) row.findViewById(R.id.tv_share);
        row.findViewById(R.id.rl_share).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // After the negative button, the main looper is idled so posted work runs and the share
        // popup appears without a login.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        popup().getContentView().findViewById(R.id.iv_wx).performClick();
        // The count is checked right after the click, before the toast, so it must already read
        // "1".
        assertEquals("1", shares.getText().toString());
        waitForToast("分享成功");
    }

    @Test
    public void rowVideoPlaysInlineThenFullScreenFromItsPosition() throws Exception {
        // Called only to build the screen and fill the fields.
        row(0);
        final int position = 3;
        MainBean video = (MainBean) rows.getItem(position);
        assertEquals(1, video.getType());
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getVedioUrl()), new ShadowMediaPlayer.MediaInfo(5000, 0));
        // In this list, position 5 shows adapter item 3, an offset of 2 from the header views, so
        // the waited position is position + 2.
        list.setSelection(position + 2);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getFirstVisiblePosition() == position + 2 && list.getChildCount() > 0;
            }
        });
        list.getChildAt(0).findViewById(R.id.ib_play).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The layout may settle one row off, so the video row is child 0 when item 3 is at
                // the top and child 1 otherwise.
                View row = list.getChildAt(list.getFirstVisiblePosition() == position + 2 ? 0 : 1);
                return visible(row.findViewById(R.id.svp)) && !visible(row.findViewById(R.id.iv_cover));
            }
        });
        // One second of main-looper time lets playback advance, so the full-screen intent carries
        // a position above 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ((BaseAdapter) rows).notifyDataSetChanged();
        shadowOf(Looper.getMainLooper()).idle();
        View row = list.getChildAt(list.getFirstVisiblePosition() == position + 2 ? 0 : 1);
        ((ViewGroup) row.findViewById(R.id.svp)).getChildAt(2).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(FullVideoActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getIntExtra("position", -1) > 0);
    }

    @Test
    public void giftTapShowsTheGift() throws Exception {
        View row = row(0);
        // Row 0 carries a gift, so its gift area is visible and starts SeeGiftActivity with the
        // gift url.
        assertEquals(View.VISIBLE, row.findViewById(R.id.rl_gift).getVisibility());
        row.findViewById(R.id.rl_gift).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SeeGiftActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(backend.getBase() + "/media/gift.png", intent.getStringExtra("giftUrl"));
        SeeGiftActivity gift = Robolectric.buildActivity(SeeGiftActivity.class, intent).setup().get();
        click(gift, R.id.bt_close);
        assertEquals(true, gift.isFinishing());
    }
}
