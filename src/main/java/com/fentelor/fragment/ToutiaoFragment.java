/*
 * Shows a pull-to-refresh list of headline items, with a banner carousel added as a list header.
 * loadData fetches the banners and the first page. Pulling down resets to page 1 and fetches both
 * again, while pulling up asks for the next page only when the server's last reply set hasMore.
 * Each page is merged into mainList, and the adapter is created on the first successful reply.
 * Video playback state lives in the adapter and is stopped on any pull, when the playing row
 * scrolls out of view, and on pause. Tapping an item opens the detail screen with request 1, and
 * the updated item it returns replaces the tapped entry.
 */
package com.fentelor.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.video.widget.MediaHelp;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.fentelor.R;
import com.fentelor.UserHolder;
import com.fentelor.activity.DetialActivity;
import com.fentelor.activity.WebActivity;
import com.fentelor.activity.base.BaseInitFragment;
import com.fentelor.apdater.MainBeanAdapter;
import com.fentelor.bean.Banner;
import com.fentelor.bean.MainBean;
import com.fentelor.custom.FlashView;
import com.fentelor.util.FileUtils;
import com.fentelor.util.HttpUtil;
import com.fentelor.util.JsonHandler;
import com.fentelor.util.UrlUtil;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class ToutiaoFragment extends BaseInitFragment {

    private PullToRefreshListView plv;
    /**
     * Created on the first successful page, cleared when page 1 arrives, appended to for later
     * pages, and indexed by list position minus 2 on item taps.
     */
    private ArrayList<MainBean> mainList;
    /**
     * imgUrls holds the banner images in the same order as banners, so one carousel position
     * indexes both.
     */
    private ArrayList<Banner> banners;
    private ArrayList<String> imgUrls;
    private FlashView fv;
    private MainBeanAdapter adapter;
    private ProgressBar pb_loading;
    private ImageView iv_empty;
    /**
     * page is 1-based and is advanced before each pull-up request; limit asks for 10 items per
     * page.
     */
    private int page = 1, limit = 10;
    /**
     * Copied from the last successful page reply and false until then, so a pull-up before any
     * load only shows the last-page toast.
     */
    private boolean hasMore;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_toutiao, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        initListener();
    }

    /**
     * Overrides the base hook with no behaviour.
     */
    @Override
    protected void showTip() {
    }

    @Override
    public void initView(View view) {
        plv = (PullToRefreshListView) view.findViewById(R.id.plv);
        // BOTH enables pull-down to refresh and pull-up for the next page.
        plv.setMode(PullToRefreshBase.Mode.BOTH);
        // The carousel is inflated without a parent and added as a list header, so it scrolls with
        // the items and takes a list position ahead of them.
        View v = getActivity().getLayoutInflater().inflate(R.layout.view_lv_head, null);
        fv = (FlashView) v.findViewById(R.id.fv);
        plv.getRefreshableView().addHeaderView(v);
        plv.getRefreshableView().setHeaderDividersEnabled(false);
        pb_loading = (ProgressBar) view.findViewById(R.id.pb);
        iv_empty = (ImageView) view.findViewById(R.id.iv_empty);
    }

    @Override
    public void loadData() {
        getBannerData();
        httpEssence();
    }

    @Override
    public void initListener() {
        // Both pull directions stop any playing video first, because the list rows are about to
        // change.
        plv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                closeVideo();
                // Restarting at page 1 makes httpEssence replace the list instead of appending to
                // it, and the banners are fetched again too.
                page = 1;
                getBannerData();
                httpEssence();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                closeVideo();
                // page is advanced before the request, and httpEssence steps it back when a later
                // page is refused or fails.
                if (hasMore) {
                    page++;
                    httpEssence();
                } else {
                    // With no more pages, the pull-up is held for 1000 ms before the toast and
                    // onRefreshComplete; onRefreshComplete must run, or the footer keeps spinning.
                    plv.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getActivity(), "已经最后一页了", Toast.LENGTH_SHORT).show();
                            plv.onRefreshComplete();
                        }
                    }, 1000);
                }

            }
        });
        plv.getRefreshableView().setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // stop the video once its item has scrolled out of view
                if (adapter != null) {
                    // This is checked only when the scroll state changes. For example, with item 5
                    // playing: if the first visible row is 10, then 5 < 7 and the item is out of
                    // view; if the last visible row is 6, then 5 > 4 and it is out of view; if
                    // rows 4 to 8 are visible, it stays playing.
                    boolean outOfView = adapter.getCurrentPosition() < view.getFirstVisiblePosition() - 3 || adapter.getCurrentPosition() > view.getLastVisiblePosition() - 2;
                    if (outOfView && adapter.isPlaying()) {
                        closeVideo();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        fv.setOnPageClickListener(new FlashView.FlashViewListener() {
            @Override
            public void onClick(int position) {
                // position indexes banners directly because imgUrls was built in the same order; a
                // banner whose url is null or empty opens nothing.
                if (banners != null && banners.size() > 0) {
                    if (banners.get(position).getUrl() != null && !banners.get(position).getUrl().equals("")) {
                        Intent intent = new Intent(getActivity(), WebActivity.class);
                        intent.putExtra("url", banners.get(position).getUrl());
                        intent.putExtra("title", banners.get(position).getTitle());
                        startActivity(intent);
                    }
                }
            }
        });
        plv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Two rows come before the data in the list's positions, so position 2 maps to
                // mainList index 0, and tapping position 7 opens item 5. The index is kept in the
                // adapter so that onActivityResult knows which item to replace.
                adapter.setPicPosition(position - 2);
                Intent intent = new Intent(getActivity(), DetialActivity.class);
                intent.putExtra("id", mainList.get(position - 2).getId() + "");
                intent.putExtra("type", mainList.get(position - 2).getType() + "");
                startActivityForResult(intent, 1);
            }
        });
    }

    private void getBannerData() {
        HttpUtil.get(UrlUtil.BANNER, new JsonHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // A code of 0 means success; any other code only shows the server's msg.
                int code = response.optInt("code");
                String msg = response.optString("msg");
                if (code == 0) {
                    JSONArray array = response.optJSONArray("data");
                    // The raw response is cached under "bannder.txt" before parsing.
                    FileUtils.cacheString("bannder.txt", response.toString());
                    Gson gson = new Gson();
                    banners = gson.fromJson(array.toString(), new TypeToken<ArrayList<Banner>>() {
                    }.getType());
                    // A fresh list is built on each success, empty when no banners came back, and
                    // handed to the carousel.
                    imgUrls = new ArrayList<>();
                    if (banners != null && banners.size() > 0) {
                        for (Banner banner : banners) {
                            imgUrls.add(banner.getImage());
                        }
                    }
                    fv.setImageUris(imgUrls);
                } else {
                    Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Both failure overloads do the same thing, hiding the spinner and showing a
                // toast; the pull state is left for httpEssence to end.
                super.onFailure(statusCode, headers, responseString, throwable);
                pb_loading.setVisibility(View.INVISIBLE);
                Toast.makeText(getActivity(), "请求服务器失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                pb_loading.setVisibility(View.INVISIBLE);
                Toast.makeText(getActivity(), "请求服务器失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void httpEssence() {
        // Sends the current page and limit plus the device id from UserHolder.
        RequestParams params = new RequestParams();
        params.put("limit", limit);
        params.put("page", page);
        params.put("device_id", UserHolder.getInstance().getIMEI());
        HttpUtil.get(UrlUtil.TOUTIAO, params, new JsonHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                pb_loading.setVisibility(View.GONE);
                int code = response.optInt("code");
                String msg = response.optString("msg");
                if (code == 0) {
                    JSONObject obj = response.optJSONObject("data");
                    JSONArray data = obj.optJSONArray("results");
                    // Stored to decide whether the next pull-up requests another page.
                    hasMore = obj.optBoolean("hasMore");
                    Gson gson = new Gson();
                    ArrayList<MainBean> tempList = gson.fromJson(data.toString(), new TypeToken<ArrayList<MainBean>>() {
                    }.getType());
                    // The list is created lazily, and page 1 clears it, so a refresh replaces the
                    // items while any later page appends.
                    if (mainList == null) {
                        mainList = new ArrayList<>();
                    }
                    if (page == 1 && mainList.size() > 0) {
                        mainList.clear();
                    }
                    mainList.addAll(tempList);
                    // The adapter is built only on the first successful reply, and the empty image
                    // is shown only when that first load has no items.
                    if (adapter == null) {//初始化
                        if (mainList.size() == 0) {
                            iv_empty.setVisibility(View.VISIBLE);
                        }
                        adapter = new MainBeanAdapter(getActivity(), mainList);
                        plv.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                    // Ends the pull indicator on every successful reply.
                    plv.onRefreshComplete();
                } else {
                    // A refused page is asked for again on the next pull.
                    if (page > 1) {
                        page--;
                    }
                    plv.onRefreshComplete();
                    Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Logs the status code and the throwable's message and cause before resetting the
                // UI.
                Log.e("===", statusCode + "请求码 " + throwable.getMessage() + " " + throwable.getCause());
                pb_loading.setVisibility(View.GONE);
                // The refresh is ended on failure too, so the pull header does not stay spinning,
                // and the failed page is asked for again on the next pull.
                if (page > 1) {
                    page--;
                }
                plv.onRefreshComplete();
                Toast.makeText(getActivity(), "请求服务器失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The detail screen returns an updated item as the serializable "mainBean", which replaces
        // the entry at the index stored on tap; other results and a null intent are ignored.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null) {
            int position = adapter.getPicPosition();
            mainList.set(position, (MainBean) data.getSerializableExtra("mainBean"));
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Video is stopped after the base pause runs, so playback does not continue while the fragment
     * is paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        closeVideo();
    }

    /**
     * Does nothing before the adapter exists. Otherwise it marks nothing as playing, using -1 for
     * no item, redraws the rows and releases the player through MediaHelp.
     */
    public void closeVideo() {
        if (adapter != null) {
            adapter.setIsPlaying(false);
            adapter.setCurrentPosition(-1);//将正在播放的item置空
            adapter.notifyDataSetChanged();
            MediaHelp.release();
        }
    }
}
