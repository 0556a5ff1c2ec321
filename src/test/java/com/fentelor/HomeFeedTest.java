package com.fentelor;

import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;

import com.fentelor.activity.MainActivity;
import com.fentelor.bean.MainBean;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;

public class HomeFeedTest extends AppTest {

    static ListAdapter rows(final PullToRefreshListView plv) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return plv.getRefreshableView().getAdapter() != null;
            }
        });
        return ((HeaderViewListAdapter) plv.getRefreshableView().getAdapter()).getWrappedAdapter();
    }

    @Test
    public void showsTodaysPostsNewestFirst() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListAdapter rows = rows((PullToRefreshListView) activity.findViewById(R.id.plv));
        assertEquals(10, rows.getCount());
        assertEquals(12, ((MainBean) rows.getItem(0)).getId());
    }
}
