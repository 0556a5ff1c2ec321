/*
 * Shows this device's replies as a paged, pull-to-refresh list and opens the detail screen for a
 * tapped reply. onCreate sets up the header, views and listeners, then loadData sends the first
 * request for page 1. Pulling down resets page to 1 and reloads. Pulling up moves to the next page
 * only when the last successful response set hasMore. httpReply is the only request path: success
 * replaces or extends the replies list that the adapter reads, and any failure rolls page back.
 */
package com.fentelor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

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
import com.fentelor.apdater.ReplyAdapter;
import com.fentelor.bean.Reply;
import com.fentelor.util.HttpUtil;
import com.fentelor.util.JsonHandler;
import com.fentelor.util.UrlUtil;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class MyReplyActivity extends BaseActivity
{

    private PullToRefreshListView lv;
    /**
     * Page size, sent as limit with every request.
     */
    private int                   limit   = 10;
    /**
     * One-based page number sent with each request. A pull-up raises it before the request, a
     * pull-down resets it to 1, and a refused or failed request lowers it again.
     */
    private int                   page    = 1;
    /**
     * Stays false until a successful response sets it, so a pull-up before the first load only
     * closes the indicator.
     */
    private boolean               hasMore;
    private ReplyAdapter          adapter;
    /**
     * This one list instance is handed to the adapter and is only cleared and refilled, never
     * replaced, so notifyDataSetChanged shows its current contents.
     */
    private ArrayList<Reply>      replies = new ArrayList<Reply>();
    private ImageView             iv_empty;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reply);
        initHead();
        initView();
        initListener();
        loadData();
    }

    @Override
    public void initView()
    {
        this.bt_head_right.setVisibility(View.GONE);
        this.tv_head_title.setBackgroundDrawable(null);
        this.tv_head_title.setText("神回复");
        this.lv = (PullToRefreshListView) findViewById(R.id.lv_reply);
        this.iv_empty = (ImageView) findViewById(R.id.iv_empty);
        // BOTH turns on pull-down for reloading and pull-up for the next page.
        this.lv.setMode(Mode.BOTH);
    }

    @Override
    public void initListener()
    {
        this.iv_head_back.setOnClickListener(this);
        this.lv.setOnRefreshListener(new OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
            {
                page = 1;
                httpReply();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
            {

                if (hasMore)
                {
                    page++;
                    httpReply();
                } else
                {
                    // No request is sent and page stays unchanged; the indicator is closed and the
                    // toast shown 1000 ms later on the list's own thread.
                    lv.postDelayed(new Runnable() {
                        public void run()
                        {
                            lv.onRefreshComplete();
                            Toast.makeText(MyReplyActivity.this, "已经是最后一页了", Toast.LENGTH_SHORT).show();
                        }
                    }, 1000);
                }
            }
        });
        this.lv.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                Intent intent = new Intent(MyReplyActivity.this, DetialActivity.class);
                // The list's click positions are one ahead of the replies indices, so tapping
                // position 1 opens replies.get(0). The id and type are sent as strings.
                intent.putExtra("id", replies.get(position - 1).getMainBean().getId() + "");
                intent.putExtra("type", replies.get(position - 1).getMainBean().getType() + "");
                startActivity(intent);
            }
        });
    }

    private void httpReply()
    {
        // Parameters are added as strings: limit, current page and the device id.
        RequestParams params = new RequestParams();
        params.add("limit", limit + "");
        params.add("page", page + "");
        params.add("device_id", UserHolder.getInstance().getIMEI());
        HttpUtil.get(UrlUtil.REPLY_LIST, params, new JsonHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response)
            {
                int code = response.optInt("code");
                String msg = response.optString("msg");
                if (code == 0)
                {
                    JSONObject obj = response.optJSONObject("data");
                    hasMore = obj.optBoolean("hasMore");
                    JSONArray array = obj.optJSONArray("replys");
                    Gson gson = new Gson();
                    ArrayList<Reply> tempReplies = gson.fromJson(array.toString(), new TypeToken<ArrayList<Reply>>() {
                    }.getType());
                    // Page 1 replaces the list and later pages append. For example, with pages 1
                    // and 2 loaded (20 rows), a pull-down that returns 10 rows leaves 10 rows,
                    // while a page 3 result adds to the 20.
                    if (page == 1)
                    {
                        replies.clear();
                        replies.addAll(tempReplies);
                    } else
                    {
                        replies.addAll(tempReplies);
                    }
                    // The adapter is built once, on the first success. Later loads show or hide
                    // the empty image by the rows they leave.
                    if (adapter == null)
                    {
                        if (replies.size() == 0)
                            iv_empty.setVisibility(View.VISIBLE);
                        adapter = new ReplyAdapter(replies, MyReplyActivity.this);
                        lv.setAdapter(adapter);
                    } else
                    {
                        iv_empty.setVisibility(replies.size() == 0 ? View.VISIBLE : View.GONE);
                        adapter.notifyDataSetChanged();
                    }
                    lv.onRefreshComplete();
                } else
                {
                    // A nonzero code shows the server's msg text, and the refused page is asked
                    // for again on the next pull.
                    if (page > 1)
                        page--;
                    lv.onRefreshComplete();
                    Toast.makeText(MyReplyActivity.this, msg, Toast.LENGTH_SHORT).show();
                }
            }

            // Every failure form closes the refresh indicator so pull gestures work again, and the
            // failed page is asked for again on the next pull.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse)
            {
                if (page > 1)
                    page--;
                Toast.makeText(MyReplyActivity.this, "请求服务器失败", Toast.LENGTH_SHORT).show();
                lv.onRefreshComplete();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable)
            {
                if (page > 1)
                    page--;
                Toast.makeText(MyReplyActivity.this, "请求服务器失败", Toast.LENGTH_SHORT).show();
                lv.onRefreshComplete();
            }

        });

    }

    @Override
    public void loadData()
    {
        httpReply();

    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            // Only the header back arrow is handled, and it closes the screen; other clicks fall
            // through to the empty default.
            case R.id.iv_header_back:
                Log.e("===","结束activity");
                finish();
                break;
            default:
                break;
        }

    }

}
