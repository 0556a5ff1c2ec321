/*
 * Exercises the signed-in user's own pages under Robolectric: the reply list, the post list and
 * the publish screen with its text, photo, GIF and video paths. Each test first calls login with a
 * different user name, then drives real activities by setting text and clicking, and waits for a
 * toast or polls the server's notice endpoint before it reads adapters. opensDetailOf checks that
 * tapping a list row starts the detail screen with the right id and type. pick and media answer
 * the media picker that PublishActivity starts, passing the picker's result back to the publisher.
 */
package com.fentelor;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fentelor.activity.DetialActivity;
import com.fentelor.activity.MyPublishActivity;
import com.fentelor.activity.MyReplyActivity;
import com.fentelor.activity.PublishActivity;
import com.fentelor.bean.Comment;
import com.fentelor.bean.MainBean;
import com.fentelor.bean.Reply;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import vn.tungdx.mediapicker.activities.MediaPickerActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * My replies, my posts and publishing.
 */
public class MyPagesTest extends AppTest {

    /**
     * Taps the first data row of a pull-to-refresh list and asserts that the next started activity
     * is DetialActivity, with id and type carried as string extras.
     */
    private static void opensDetailOf(Activity activity, PullToRefreshListView lv, int id, int type) {
        ListView list = lv.getRefreshableView();
        // Position 1, not 0, is treated as the first data row, which presumes one header view
        // ahead of it in the list.
        list.performItemClick(null, 1, 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetialActivity.class.getName(), intent.getComponent().getClassName());
        // The extras are compared as strings, so an id of 5 must arrive as "5", not as an int
        // extra.
        assertEquals("" + id, intent.getStringExtra("id"));
        assertEquals("" + type, intent.getStringExtra("type"));
    }

    @Test
    public void myRepliesListMyCommentsWithTheirPosts() throws Exception {
        // Two entries are made first: a plain comment on detail 3 (type 3), then a reply to the
        // first comment on detail 5 (type 1).
        login("r1");
        DetialActivity detail = DetailTest.open(3, 3);
        ((EditText) detail.findViewById(R.id.ed_comment)).setText("好笑");
        click(detail, R.id.bt_publish);
        waitForToast("评论成功");
        detail = DetailTest.open(5, 1);
        ListView comments = (ListView) detail.findViewById(R.id.lv_comment);
        // Keeps the first comment's author nickname, so the reply row can later be checked for "@"
        // plus that name.
        String other = ((Comment) comments.getAdapter().getItem(0)).getUser().getNickName();
        // Builds a detached row view for comment 0 and clicks its reply button, which turns the
        // next publish into a reply; the toast then differs from the comment toast above.
        comments.getAdapter().getView(0, null, comments).findViewById(R.id.iv_reply).performClick();
        ((EditText) detail.findViewById(R.id.ed_comment)).setText("同意");
        click(detail, R.id.bt_publish);
        waitForToast("回复成功");

        MyReplyActivity activity = Robolectric.buildActivity(MyReplyActivity.class).setup().get();
        PullToRefreshListView lv = (PullToRefreshListView) activity.findViewById(R.id.lv_reply);
        ListAdapter rows = HomeFeedTest.rows(lv);
        // Two rows, newest first: row 0 is the reply on detail 5 and row 1 the comment on detail
        // 3.
        assertEquals(2, rows.getCount());
        assertEquals("好笑", ((Reply) rows.getItem(1)).getComment());
        View reply = rows.getView(0, null, lv.getRefreshableView());
        assertEquals("@" + other, ((TextView) reply.findViewById(R.id.tv_comment_user_name)).getText().toString());
        // The first data row is the reply, so the detail screen must open with id 5 and type 1.
        opensDetailOf(activity, lv, 5, 1);
    }

    @Test
    public void myListsEndEveryRefreshAndLoadAFailedPageAgain() throws Exception {
        // Eleven posts and eleven comments, one more than the page size of 10 passed below, so
        // each list has a second page to load.
        String[] posts = new String[11];
        String[] comments = new String[11];
        for (int i = 0; i < 11; i++) {
            posts[i] = "/Article/save?type=4&text=t" + i;
            comments[i] = "/Reply/save?articleId=1&content=c" + i;
        }
        asUser("m1", posts);
        asUser("m1", comments);
        login("m1");
        // The same refresh and paging check runs on both of the user's list screens.
        endsEveryRefreshAndLoadsAFailedPageAgain(MyPublishActivity.class, R.id.lv, 10);
        endsEveryRefreshAndLoadsAFailedPageAgain(MyReplyActivity.class, R.id.lv_reply, 10);
    }

    /**
     * Picks files through the media picker replacement as the system's content picker would answer.
     */
    private static void pick(PublishActivity publish, File... files) {
        // Order matters: take the request PublishActivity started, build the picker from it, then
        // take the picker's own outgoing request and answer that one.
        ShadowActivity.IntentForResult toPicker = shadowOf(publish).getNextStartedActivityForResult();
        MediaPickerActivity picker = Robolectric.buildActivity(MediaPickerActivity.class, toPicker.intent).setup().get();
        ShadowActivity.IntentForResult toSystem = shadowOf(picker).getNextStartedActivityForResult();
        Intent answer = new Intent();
        // files[0] starts the ClipData and the rest are added as items, so at least one file is
        // required; an empty call throws.
        ClipData clip = ClipData.newRawUri("", Uri.fromFile(files[0]));
        for (int i = 1; i < files.length; i++) {
            clip.addItem(new ClipData.Item(Uri.fromFile(files[i])));
        }
        answer.setClipData(clip);
        // The picker receives the files as a successful result, then its own result code and
        // intent are forwarded to the publisher as if the picker had finished.
        shadowOf(picker).receiveResult(toSystem.intent, Activity.RESULT_OK, answer);
        shadowOf(publish).receiveResult(toPicker.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /**
     * Copies a named file from stubs/server/media into a fresh temp file; the name is the suffix,
     * so "pic1.png" keeps its extension and each call yields a distinct file.
     */
    private static File media(String name) throws Exception {
        File file = File.createTempFile("pick", name);
        // REPLACE_EXISTING is needed because createTempFile has already created the target as an
        // empty file.
        Files.copy(new File("stubs/server/media/" + name).toPath(), file.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        return file;
    }

    @Test
    public void publishTextAndSeeItInMyPosts() throws Exception {
        login("p1");
        PublishActivity publish = Robolectric.buildActivity(PublishActivity.class).setup().get();
        // Publishing with empty text must be refused with a toast before any post is made.
        click(publish, R.id.bt_publish);
        waitForToast("亲，你还没有留下足迹呢");
        ((EditText) publish.findViewById(R.id.et_public)).setText("我的第一条");
        click(publish, R.id.bt_publish);
        waitForToast("发布成功");
        // A successful publish clears the text box.
        assertEquals("", ((EditText) publish.findViewById(R.id.et_public)).getText().toString());

        MyPublishActivity mine = Robolectric.buildActivity(MyPublishActivity.class).setup().get();
        PullToRefreshListView lv = (PullToRefreshListView) mine.findViewById(R.id.lv);
        ListAdapter rows = HomeFeedTest.rows(lv);
        assertEquals(1, rows.getCount());
        MainBean post = (MainBean) rows.getItem(0);
        assertEquals("我的第一条", post.getText());
        // The text post is expected with type 4, the same type the posts built for m1 are saved
        // with.
        opensDetailOf(mine, lv, post.getId(), 4);
    }

    @Test
    public void publishPhotosWithTheAddTileAndRemove() throws Exception {
        login("p2");
        PublishActivity publish = Robolectric.buildActivity(PublishActivity.class).setup().get();
        click(publish, R.id.iv_add_pic);
        pick(publish, media("pic1.png"), media("pic2.png"));
        GridView grid = (GridView) publish.findViewById(R.id.gv_media);
        // Two pictures give three tiles: the two pictures plus the trailing add tile.
        assertEquals(3, grid.getAdapter().getCount());
        // Position 2 is the add tile, so tapping it opens the picker again; two more pictures give
        // 4 + 1 = 5 tiles.
        grid.performItemClick(null, 2, 0);
        pick(publish, media("pic3.png"), media("pic1.png"));
        assertEquals(5, grid.getAdapter().getCount());
        // The remove button on tile 1 drops that picture: 5 tiles become 4.
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.iv_jianqu).performClick();
        assertEquals(4, grid.getAdapter().getCount());
        ((EditText) publish.findViewById(R.id.et_public)).setText("一张图");
        click(publish, R.id.bt_publish);
        waitForToast("发布成功");
        // After publishing, the grid is emptied entirely, including the add tile.
        assertEquals(0, grid.getAdapter().getCount());
        String mine = get("/Notice?id=31");
        // The stored post must be type 3 and hold an uploaded file path and the text.
        assertEquals(true, mine.contains("\"type\":3") && mine.contains("/uploads/") && mine.contains("一张图"));

        click(publish, R.id.iv_add_pic);
        pick(publish, media("pic2.png"));
        // In the second round one picture gives two tiles, so position 1 is the add tile;
        // cancelling that pick must leave the count at 2.
        grid.performItemClick(null, 1, 0);
        shadowOf(publish).receiveResult(shadowOf(publish).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(2, grid.getAdapter().getCount());
        // This publish has no text, only a picture, and is confirmed by polling the server rather
        // than by a toast.
        click(publish, R.id.bt_publish);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return get("/Notice?id=32").contains("\"type\":3");
            }
        });
    }

    @Test
    public void publishOneGifOrOneVideo() throws Exception {
        login("p3");
        PublishActivity publish = Robolectric.buildActivity(PublishActivity.class).setup().get();
        click(publish, R.id.iv_add_pic);
        pick(publish, media("funny.gif"));
        // A GIF gives a single tile, with no add tile beside it.
        assertEquals(1, ((GridView) publish.findViewById(R.id.gv_media)).getAdapter().getCount());
        click(publish, R.id.bt_publish);
        waitForToast("发布成功");
        // The GIF's URL must point under the server's uploads path.
        assertEquals(true, get("/Notice?id=31").contains("\"gifUrl\":\"" + backend.getBase() + "/uploads/"));

        click(publish, R.id.iv_add_video);
        pick(publish, media("clip.mp4"));
        click(publish, R.id.bt_publish);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return get("/Notice?id=32").contains("\"vedioUrl\":\"" + backend.getBase() + "/uploads/");
            }
        });

        MyPublishActivity mine = Robolectric.buildActivity(MyPublishActivity.class).setup().get();
        PullToRefreshListView lv = (PullToRefreshListView) mine.findViewById(R.id.lv);
        ListAdapter rows = HomeFeedTest.rows(lv);
        // Waits until both posts are listed; newest first, so row 0 is the video.
        HomeFeedTest.waitForCount(rows, 2);
        MainBean video = (MainBean) rows.getItem(0);
        assertEquals(1, video.getType());
        // The video row takes its cover URL from the server's media path.
        assertEquals(backend.getBase() + "/media/cover.png", video.getCoverUrl());
        // Binding the video row must complete without throwing.
        rows.getView(0, null, lv.getRefreshableView());
    }
}
