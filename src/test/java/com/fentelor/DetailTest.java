/*
 * Drives the detail screen through Robolectric against the backend that AppTest holds. open builds
 * the screen from string extras for id and type, and returns only once the author name is filled
 * in and the comment list has an adapter, so later assertions do not race the load. text and
 * waitForText read, or wait on, a TextView by resource id, and MediaTest reuses open. The tests
 * cover showing a post and handing it back on back press, liking twice, commenting and replying
 * behind a login, and toggling collect.
 */
package com.fentelor;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fentelor.activity.DetialActivity;
import com.fentelor.activity.LoginActivity;
import com.fentelor.bean.Comment;
import com.fentelor.bean.MainBean;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * On the detail screen: the post, like, comments and replies, collect.
 */
public class DetailTest extends AppTest {

    static DetialActivity open(int id, int type) throws Exception {
        // Both values go in as strings built by concatenation, so open(5, 1) puts "5" and "1".
        Intent intent = new Intent().putExtra("id", "" + id).putExtra("type", "" + type);
        final DetialActivity activity = Robolectric.buildActivity(DetialActivity.class, intent).setup().get();
        // Both conditions are needed: a filled name shows the post arrived, and a non-null adapter
        // shows the comment list was bound.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((TextView) activity.findViewById(R.id.tv_user_name)).length() > 0
                        && ((ListView) activity.findViewById(R.id.lv_comment)).getAdapter() != null;
            }
        });
        return activity;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void waitForText(final Activity activity, final int id, final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The expected text is the receiver of equals, so callers always pass a built
                // string such as "2".
                return text.equals(text(activity, id));
            }
        });
    }

    @Test
    public void showsThePostAndItsCommentsAndReturnsIt() throws Exception {
        // Post 5 of type 1 has two comments, which both the counter label and the adapter count
        // must show.
        DetialActivity activity = open(5, 1);
        assertEquals("笑点低", text(activity, R.id.tv_user_name));
        assertEquals("看完这个视频我笑了一整天", text(activity, R.id.tv_content));
        assertEquals("2", text(activity, R.id.tv_comment));
        assertEquals(2, ((ListView) activity.findViewById(R.id.lv_comment)).getAdapter().getCount());
        assertTrue(visible(activity.findViewById(R.id.rl)));
        endsRefreshOnRefusalAndFailure((PullToRefreshBase<?>) activity.findViewById(R.id.sv), false);
        // Back press sets the result, and the returned MainBean carries the id and the current
        // comment count back to the caller.
        activity.onBackPressed();
        MainBean returned = (MainBean) shadowOf(activity).getResultIntent().getSerializableExtra("mainBean");
        assertEquals(5, returned.getId());
        assertEquals(2, returned.getCommentCount());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());

        // Type 4 shows its text in tv_text rather than in a media view.
        DetialActivity text = open(4, 4);
        assertEquals("老师问：你为什么迟到？我说：因为闹钟比我还懒。", text(text, R.id.tv_text));
    }

    @Test
    public void gifIsDownloadedAndShown() throws Exception {
        DetialActivity activity = open(2, 2);
        final GifImageView gif = (GifImageView) activity.findViewById(R.id.iv_gif);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return gif.getDrawable() instanceof GifDrawable;
            }
        });
    }

    @Test
    public void aSecondLikeSaysAlreadyLiked() throws Exception {
        DetialActivity activity = open(7, 3);
        // The starting count is read from the label instead of being assumed, so the check works
        // for any fixture value, e.g. "7" then waits for "8".
        String before = text(activity, R.id.tv_like_number);
        click(activity, R.id.rl_like);
        waitForText(activity, R.id.tv_like_number, "" + (Integer.parseInt(before) + 1));
        // A second like on the same post must not count again; only the toast is waited for.
        click(activity, R.id.rl_like);
        waitForToast("已爱过");
    }

    @Test
    public void commentingNeedsLoginAndText() throws Exception {
        DetialActivity activity = open(3, 3);
        // As a guest, publishing starts LoginActivity first; only after login does the empty-text
        // check give its toast.
        click(activity, R.id.bt_publish);
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        login("c1");
        click(activity, R.id.bt_publish);
        waitForToast("内容不能为空哦!");
    }

    @Test
    public void commentReplyAndCommentLike() throws Exception {
        // Logging in before the screen is built lets it see the user at once.
        login("c2");
        final DetialActivity activity = open(3, 3);
        ((EditText) activity.findViewById(R.id.ed_comment)).setText("第一条评论");
        click(activity, R.id.bt_publish);
        waitForToast("评论成功");
        // Post 3 starts with no comments, so the counter reaching "1" shows the new comment was
        // added, and it is read back at index 0.
        waitForText(activity, R.id.tv_comment, "1");
        final ListView lv = (ListView) activity.findViewById(R.id.lv_comment);
        ListAdapter comments = lv.getAdapter();
        assertEquals("第一条评论", ((Comment) comments.getItem(0)).getContent());

        // getView with a null convertView builds a fresh row from the adapter, and clicking its
        // reply icon targets that comment.
        View row = comments.getView(0, null, lv);
        row.findViewById(R.id.iv_reply).performClick();
        // The hint names the user being replied to, and the next publish goes out as a reply to
        // that comment.
        assertEquals("回复用户c2", ((EditText) activity.findViewById(R.id.ed_comment)).getHint().toString());
        ((EditText) activity.findViewById(R.id.ed_comment)).setText("回复一下");
        click(activity, R.id.bt_publish);
        waitForToast("回复成功");
        waitForText(activity, R.id.tv_comment, "2");
        // The same adapter object is read again, so the reply at index 0 with type 2 and reply
        // user c2 shows the list was updated in place.
        Comment reply = (Comment) comments.getItem(0);
        assertEquals(2, reply.getType());
        assertEquals("用户c2", reply.getReplyUser().getNickName());

        // A new row is built so its like views reflect the item as it is now; the like count then
        // goes from nothing to "1".
        row = comments.getView(0, null, lv);
        final TextView likes = (TextView) row.findViewById(R.id.tv_like_number);
        row.findViewById(R.id.iv_like).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "1".equals(likes.getText().toString());
            }
        });
    }

    @Test
    public void collectNeedsLoginThenToggles() throws Exception {
        DetialActivity activity = open(6, 2);
        // Collect also starts LoginActivity for guests; after login the first tap collects and
        // relabels the button, the second restores its label.
        click(activity, R.id.rl_collection);
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        login("k1");
        click(activity, R.id.rl_collection);
        waitForToast("收藏成功");
        assertEquals("取消", text(activity, R.id.tv_collection));
        click(activity, R.id.rl_collection);
        waitForText(activity, R.id.tv_collection, "收藏");
    }
}
