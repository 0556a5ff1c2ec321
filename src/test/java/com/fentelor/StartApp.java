/*
 * Launches MainActivity the way the system does and prints its first screen as text. It prints a
 * header line with the app name, the text of tv_yesterday and the server base. Then it prints one
 * line per feed row with the user name, content or text, and four counters.
 */
package com.fentelor;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.fentelor.activity.MainActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The start: the backend replacement on this machine, MainActivity launched as Android launches it,
 * and what its first screen shows. Run it with the README's start command.
 */
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        PullToRefreshListView plv = (PullToRefreshListView) activity.findViewById(R.id.plv);
        ListAdapter rows = HomeFeedTest.rows(plv);
        System.out.println("== " + activity.getString(R.string.app_name) + "  [菜单]  ["
                + ((TextView) activity.findViewById(R.id.tv_yesterday)).getText() + "]  (backend " + backend.getBase() + ")");
        for (int i = 0; i < rows.getCount(); i++) {
            View row = rows.getView(i, null, plv.getRefreshableView());
            // The content and text fields are joined, and text() blanks the hidden one, so only
            // whichever is visible shows.
            System.out.println(text(row, R.id.tv_user_name) + ": " + text(row, R.id.tv_content) + text(row, R.id.tv_text)
                    + "  [" + text(row, R.id.tv_like_number) + "] [" + text(row, R.id.tv_comment) + "] ["
                    + text(row, R.id.tv_share) + "] [" + text(row, R.id.tv_collection) + "]");
        }
    }

    /**
     * Returns the view's text only when it is visible, so hidden fields print as empty.
     */
    private static String text(View row, int id) {
        TextView view = (TextView) row.findViewById(id);
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "";
    }
}
