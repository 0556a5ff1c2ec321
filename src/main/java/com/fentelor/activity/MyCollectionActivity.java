/*
 * Shows the device's collected items in a pull-to-refresh list, fetched 20 per page with the
 * device IMEI from UserHolder. The first load, a pull down and the "action_collection" broadcast
 * all request page 1, which replaces the list. A pull up requests the next page only while the
 * last reply set hasMore, and that page is appended. Tapping an item opens DetialActivity for a
 * result, and the bean it returns updates or removes that row. Inline playback in the adapter is
 * stopped, and MediaHelp released, on refresh, on pause and when the playing row scrolls out of
 * view.
 */
package com.fentelor.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.video.widget.MediaHelp;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.fentelor.R;
import com.fentelor.UserHolder;
import com.fentelor.activity.base.BaseFragmentActivity;
import com.fentelor.apdater.MainBeanAdapter;
import com.fentelor.bean.MainBean;
import com.fentelor.util.HttpUtil;
import com.fentelor.util.JsonHandler;
import com.fentelor.util.UrlUtil;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class MyCollectionActivity extends BaseFragmentActivity implements
		View.OnClickListener {

	private PullToRefreshListView lv;
	private MainBeanAdapter adapter;
	private ArrayList<MainBean> mainList;
	/**
	 * hasMore holds the flag from the last successful reply and decides whether a pull up asks for
	 * another page.
	 */
	private boolean hasMore;
	/**
	 * page counts from 1 and names the last page requested. It goes up on each next-page pull and
	 * back down when that page fails.
	 */
	private int page = 1;// 页码
	private int limit = 20;
	private ImageView iv_empty;
	private CollectionReceiver collectionReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collection);
		// The receiver stays registered for the activity's whole life and is unregistered in
		// onDestroy.
		collectionReceiver = new CollectionReceiver();
		IntentFilter filter = new IntentFilter("action_collection");
		registerReceiver(collectionReceiver, filter);
		initHead();
		initView();
		initListener();
		loadData();
	}

	@Override
	public void initView() {
		tv_head_title.setText("收藏的");
		bt_head_right.setVisibility(View.GONE);
		lv = (PullToRefreshListView) findViewById(R.id.lv_throught);
		lv.setMode(PullToRefreshBase.Mode.BOTH);
		iv_empty = (ImageView) findViewById(R.id.iv_empty);
	}

	@Override
	public void initListener() {
		iv_head_back.setOnClickListener(this);
		lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				closeVideo();
				page = 1;
				httpCollectionList();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				closeVideo();
				if (hasMore) {
					page++;
					httpCollectionList();
				} else {
					// With no more pages no request is made, and the pull is ended one second
					// later with a toast.
					lv.postDelayed(new Runnable() {

						@Override
						public void run() {
							Toast.makeText(MyCollectionActivity.this, "已经最后一页了", Toast.LENGTH_SHORT).show();
							lv.onRefreshComplete();
						}
					}, 1000);
				}
			}
		});
		
		lv.getRefreshableView().setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 正在播放的条目滑出可见区域时停止播放
				if (adapter != null
						&& (adapter.getCurrentPosition() < view
								.getFirstVisiblePosition() - 1 || adapter
								.getCurrentPosition() > view
								.getLastVisiblePosition() - 1)) {
					if (adapter.isPlaying()) {
						closeVideo();
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The tapped index is kept in the adapter so that onActivityResult knows which row
				// the returned bean belongs to. position-1 is used because list row 0 is not an
				// item.
				adapter.setPicPosition(position-1);
				Intent intent = new Intent(MyCollectionActivity.this,
						DetialActivity.class);
				intent.putExtra("id", ""+mainList.get(position-1).getId());
				intent.putExtra("type", ""+mainList.get(position-1).getType());
				startActivityForResult(intent, 1);
			}
		});
	}

	@Override
	public void loadData() {
		httpCollectionList();
	}
	
	private void httpCollectionList(){
		RequestParams params = new RequestParams();
		params.put("limit", limit);
		params.put("page", page);
		params.put("device_id", UserHolder.getInstance().getIMEI());
		HttpUtil.get(UrlUtil.COLLECTION_LIST, params, new JsonHandler(){
			@Override
		public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
			int code = response.optInt("code");
			String msg = response.optString("msg");
			if(code==0){
				JSONObject obj = response.optJSONObject("data");
				JSONArray data = obj.optJSONArray("results");
				hasMore = obj.optBoolean("hasMore");
				Gson gson = new Gson();
				ArrayList<MainBean> tempList = gson.fromJson(data.toString(), new TypeToken<ArrayList<MainBean>>(){}.getType());
				if(mainList==null){
					mainList = new ArrayList<MainBean>();
				}
				// Page 1 clears the old rows before appending, so a refresh replaces the list
				// while later pages extend it.
				if(page==1&&mainList.size()>0){
					mainList.clear();
				}
				mainList.addAll(tempList);
				if(adapter==null){
					// On the first load the empty image can only be turned on. Later loads set it
					// either way as the list fills or empties.
					if(mainList.size()==0){
						iv_empty.setVisibility(View.VISIBLE);
					}
					adapter = new MainBeanAdapter(MyCollectionActivity.this, mainList);
					lv.setAdapter(adapter);
				}else{
					iv_empty.setVisibility(mainList.size()==0?View.VISIBLE:View.GONE);
					adapter.notifyDataSetChanged();
				}
				lv.onRefreshComplete();
				// Only a first page goes back to the top; a next page stays where the user pulled.
				if(page==1){
					lv.getRefreshableView().setSelection(0);
				}
			}else{
				// A refused page is asked for again on the next pull.
				if(page>1){
					page--;
				}
				lv.onRefreshComplete();
				Toast.makeText(MyCollectionActivity.this, msg, Toast.LENGTH_SHORT).show();
			}
		}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				// A failed page is asked for again on the next pull.
				if(page>1){
					page--;
				}
				lv.onRefreshComplete();
				Toast.makeText(MyCollectionActivity.this, "请求服务器失败", Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_header_back:
			finish();
			break;

		default:
			break;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode==1&&resultCode==RESULT_OK){
			// The returned bean replaces the row opened with request 1. If that bean is no longer
			// collected, the row is dropped, and the empty image shows once no rows are left.
			int position = adapter.getPicPosition();
			mainList.set(position, (MainBean) data.getSerializableExtra("mainBean"));
			if(!((MainBean) data.getSerializableExtra("mainBean")).isCollection()){
				mainList.remove(position);
				if(mainList.size()==0){
					iv_empty.setVisibility(View.VISIBLE);
				}
			}
			adapter.notifyDataSetChanged();
		}else if(requestCode==2&&resultCode==RESULT_OK){
			// A request 2 result does nothing more than send the "action_login" broadcast.
			sendBroadcast(new Intent("action_login"));
		}
	}
	
	@Override
	public void onPause() {
		// Playback stops whenever the screen leaves the foreground, which includes opening
		// DetialActivity from a row.
		closeVideo();
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		unregisterReceiver(collectionReceiver);
		super.onDestroy();
	}
	
	private void closeVideo(){
		if(adapter!=null){
			adapter.setIsPlaying(false);
			// -1 matches no row, so after the redraw no row is current and the scroll check finds
			// nothing to close.
			adapter.setCurrentPosition (-1);
			adapter.notifyDataSetChanged(); 
			MediaHelp.release();
		}
	}
	
	class CollectionReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// The list is loaded again from its first page, as a pull down does.
			page = 1;
			httpCollectionList();
		}
		
	}
}
