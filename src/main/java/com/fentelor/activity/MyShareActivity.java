/*
 * Lists the items this device has shared, page by page with pull-to-refresh, and controls inline
 * video playback whose state lives in ShareAdapter. Paging follows the same request flow as the
 * reply list: page and hasMore drive pull-up, httpMyShare replaces on page 1 and appends
 * otherwise, and failures roll page back. closeVideo runs before each pull, on back, on pause and
 * when the playing row scrolls far enough away. As the CommentListener it opens an address form
 * for a row's gift, and a RESULT_OK return from that form reloads page 1.
 */
package com.fentelor.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.video.widget.MediaHelp;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.fentelor.R;
import com.fentelor.UserHolder;
import com.fentelor.activity.base.BaseActivity;
import com.fentelor.apdater.ShareAdapter;
import com.fentelor.bean.MainBean;
import com.fentelor.listener.CommentListener;
import com.fentelor.util.HttpUtil;
import com.fentelor.util.JsonHandler;
import com.fentelor.util.UrlUtil;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class MyShareActivity extends BaseActivity implements CommentListener
{

    private PullToRefreshListView lv;
    /**
     * Handed to the adapter when the adapter is created, so later clear and addAll calls on it are
     * what the list redraws.
     */
    private ArrayList<MainBean>   mainBeans = new ArrayList<MainBean>();
    private int                   page      = 1;
    private int                   limit     = 10;
    private ShareAdapter          adapter;
    /**
     * Stays false until a successful response sets it, so a pull-up before the first load only
     * closes the indicator after the delay.
     */
    private boolean               hasMore;
    private ImageView             iv_empty;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The screen is locked to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_my_share);
        initHead();
        initView();
        initListener();
        loadData();
    }

    @Override
    public void initView()
    {
        this.bt_head_right.setVisibility(View.GONE);
        this.tv_head_title.setText("分享的");
        this.tv_head_title.setBackgroundDrawable(null);
        this.lv = (PullToRefreshListView) findViewById(R.id.lv);
        // BOTH turns on pull-down for reloading and pull-up for the next page.
        this.lv.setMode(Mode.BOTH);
        this.iv_empty = (ImageView) findViewById(R.id.iv_empty);
    }

    @Override
    public void initListener()
    {
        this.iv_head_back.setOnClickListener(this);
        this.lv.setOnRefreshListener(new OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
            {
                // Playback is reset before a reload, which sets the adapter's current position to
                // -1 and releases the media player.
                closeVideo();
                page = 1;
                httpMyShare();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
            {
                closeVideo();
                if (hasMore)
                {
                    page++;
                    httpMyShare();
                } else
                {
                    // With no further page, no request is sent and page stays unchanged; the
                    // indicator closes and the toast shows 1000 ms later.
                    lv.postDelayed(new Runnable() {
                        public void run()
                        {
                            lv.onRefreshComplete();
                            Toast.makeText(MyShareActivity.this, "已经是最后一页了", Toast.LENGTH_SHORT).show();
                        }
                    }, 1000);
                }

            }
        });

        this.lv.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                Intent intent = new Intent(MyShareActivity.this, DetialActivity.class);
                // Click positions are one ahead of the mainBeans indices, so position 1 opens
                // mainBeans.get(0).
                intent.putExtra("id", mainBeans.get(position - 1).getId() + "");
                intent.putExtra("type", mainBeans.get(position - 1).getType() + "");
                startActivity(intent);

            }
        });
        lv.setOnScrollListener(new OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
                // stop playback once the playing item scrolls out of view
                if (adapter != null && (adapter.getCurrentPosition() < view.getFirstVisiblePosition() - 3 || adapter.getCurrentPosition() > view.getLastVisiblePosition() - 2))
                {
                    // The check runs only when the scroll state changes. The window has offsets:
                    // with the playing row at 5, playback stops once the first visible position
                    // passes 8 (5 < first - 3) or the last visible position drops below 7 (5 >
                    // last - 2).
                    if (adapter.isPlaying())
                    {
                        closeVideo();
                    }
                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {

            }
        });
    }

    @Override
    public void loadData()
    {
        httpMyShare();

    }

    private void httpMyShare()
    {
        RequestParams params = new RequestParams();
        // Unlike the reply screen, the values are put as ints and converted to strings by the
        // parameter object.
        params.put("limit", limit);
        params.put("page", page);
        params.put("device_id", UserHolder.getInstance().getIMEI());

        HttpUtil.get(UrlUtil.SHARE_LIST, params, new JsonHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response)
            {
                int code = response.optInt("code");
                String msg = response.optString("msg");
                if (code == 0)
                {
                    JSONObject obj = response.optJSONObject("data");
                    JSONArray data = obj.optJSONArray("results");
                    hasMore = obj.optBoolean("hasMore");
                    Gson gson = new Gson();
                    if (mainBeans == null)
                    {
                        mainBeans = new ArrayList<MainBean>();
                    }
                    // Page 1 clears what is already loaded before the new rows are appended, so a
                    // pull-down shows only the server's first page. Later pages are only appended.
                    if (page == 1 && mainBeans.size() > 0)
                    {
                        mainBeans.clear();
                    }
                    // Gson maps each element of results onto a MainBean through the TypeToken's
                    // generic list type.
                    ArrayList<MainBean> tempList = gson.fromJson(data.toString(), new TypeToken<ArrayList<MainBean>>() {
                    }.getType());
                    mainBeans.addAll(tempList);
                    // The adapter is built once, on the first success. Later loads show or
                    // hide the empty image by the rows they leave.
                    if (adapter == null)
                    {
                        if (mainBeans.size() == 0)
                            iv_empty.setVisibility(View.VISIBLE);
                        // The adapter receives this activity, which it can call back as the
                        // CommentListener, and the shared mainBeans list.
                        adapter = new ShareAdapter(MyShareActivity.this, mainBeans);
                        lv.setAdapter(adapter);
                    } else
                    {
                        iv_empty.setVisibility(mainBeans.size() == 0 ? View.VISIBLE : View.GONE);
                        adapter.notifyDataSetChanged();
                    }
                    lv.onRefreshComplete();
                } else
                {
                    // A refused page is asked for again on the next pull.
                    if (page > 1)
                        page--;
                    lv.onRefreshComplete();
                    Toast.makeText(MyShareActivity.this, msg, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable)
            {
                // Logs the status and error message, then closes the refresh indicator so pulling
                // works again. The failed page is asked for again on the next pull.
                Log.e("===", statusCode + "  " + throwable.getMessage());
                if (page > 1)
                    page--;
                Toast.makeText(MyShareActivity.this, "请求服务器失败", Toast.LENGTH_SHORT).show();
                lv.onRefreshComplete();
            }
        });

    }

    /**
     * Playback is stopped before the screen closes, so the media player is released first.
     */
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.iv_header_back:
                closeVideo();
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onPause()
    {
        // Playback stops whenever the screen leaves the foreground, including when the address
        // form or the detail screen opens.
        closeVideo();
        super.onPause();
    }

    /**
     * The position is used as an index into mainBeans exactly as the adapter passes it. The gift
     * picture, gift id and article id go to the form, and request code 10 links its result back to
     * onActivityResult.
     */
    @Override
    public void onCommentListener(int position)
    {
        Intent intent = new Intent(this, fillAddressActivity.class);
        intent.putExtra("giftPic", mainBeans.get(position).getGetGiftPic());
        intent.putExtra("giftId", mainBeans.get(position).getGiftId() + "");
        intent.putExtra("articleId", mainBeans.get(position).getId() + "");
        startActivityForResult(intent, 10);
    }

    /**
     * Clears the adapter's playing flag, sets its current position to -1, redraws the rows and
     * releases MediaHelp. It does nothing until the adapter exists, which is after the first
     * successful load.
     */
    public void closeVideo()
    {
        if (adapter != null)
        {
            adapter.setIsPlaying(false);
            adapter.setCurrentPosition(-1);
            adapter.notifyDataSetChanged();
            MediaHelp.release();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK return from the form started with request code 10 reloads, starting
        // again at page 1 and replacing the list.
        if (requestCode == 10 && resultCode == RESULT_OK)
        {
            page = 1;
            httpMyShare();
        }
    }

}
