/*
 * Lists the items published from this device in a pull-to-refresh list, fetched ten per page from
 * UrlUtil.THROUGHT with the device IMEI from UserHolder. The first load and each pull down fetch
 * page 1 and replace the list. A pull up fetches the next page only while the last reply set
 * hasMore, and that page is appended. Tapping a row opens DetialActivity with that item's id and
 * type, and no result is expected back.
 */
package com.fentelor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.fentelor.R;
import com.fentelor.UserHolder;
import com.fentelor.activity.base.BaseActivity;
import com.fentelor.apdater.PublishAdapter;
import com.fentelor.bean.MainBean;
import com.fentelor.util.HttpUtil;
import com.fentelor.util.JsonHandler;
import com.fentelor.util.UrlUtil;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class MyPublishActivity extends BaseActivity {

	private ArrayList<MainBean> mainBeans = new ArrayList<MainBean>();
	private PullToRefreshListView lv;
	private PublishAdapter adapter;
	private boolean hasMore;
	/**
	 * page counts from 1 and names the last page requested. A refused or failed next page is
	 * subtracted back, so the next pull asks for it again.
	 */
	private int page = 1;// 页码
	private int limit = 10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_publish);
		initHead();
		initView();
		initListener();
		loadData();
	}

	@Override
	public void initView() {
		bt_head_right.setVisibility(View.GONE);
		tv_head_title.setText("我发布的");
		lv = (PullToRefreshListView) findViewById(R.id.lv);
		lv.setMode(PullToRefreshBase.Mode.BOTH);
	}

	@Override
	public void initListener() {
		iv_head_back.setOnClickListener(this);
		lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				page = 1;
				httpMyPublish();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// When the last reply said there are no more pages, no request is made, and the
				// pull is ended one second later with a toast.
				if (hasMore) {
					page++;
					httpMyPublish();
				} else {
					lv.postDelayed(new Runnable() {

						@Override
						public void run() {
							lv.onRefreshComplete();
							Toast.makeText(MyPublishActivity.this, "已经是最后一页了",
									Toast.LENGTH_SHORT).show();
						}
					}, 1000);
				}
			}
		});
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(MyPublishActivity.this, DetialActivity.class);
				// position-1 is used because list row 0 is not an item. The id and type are passed
				// as strings by concatenating them onto an empty string.
				intent.putExtra("id", "" + mainBeans.get(position-1).getId());
				intent.putExtra("type", "" + mainBeans.get(position-1).getType());
				startActivity(intent);
			}
		});
	}

	@Override
	public void loadData() {
		httpMyPublish();
	}
	
	private void httpMyPublish(){
		RequestParams params = new RequestParams();
		params.put("limit", limit);
		params.put("page", page);
		params.put("device_id", UserHolder.getInstance().getIMEI());
		HttpUtil.get(UrlUtil.THROUGHT, params, new JsonHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
				int code = response.optInt("code");
				String msg = response.optString("msg");
				if(code==0){
					JSONObject obj = response.optJSONObject("data");
					JSONArray data = obj.optJSONArray("results");
					hasMore = obj.optBoolean("hasMore");
					Gson gson = new Gson();
					if(mainBeans==null){
						mainBeans = new ArrayList<MainBean>();
					}
					// Page 1 clears the old rows before appending, so a pull down replaces the
					// list instead of growing it.
					if(page==1&&mainBeans.size()>0){
						mainBeans.clear();
					}
					ArrayList<MainBean> tempList = gson.fromJson(data.toString(), new TypeToken<ArrayList<MainBean>>() {
					}.getType());
					mainBeans.addAll(tempList);
					// The adapter is built once over mainBeans. mainBeans is only cleared and
					// appended, never replaced, so later pages need only notifyDataSetChanged.
					if(adapter==null){
						adapter = new PublishAdapter(mainBeans, MyPublishActivity.this);
						lv.setAdapter(adapter);
					}else{
						adapter.notifyDataSetChanged();
					}
					// onRefreshComplete is called on every outcome, success, refused or failed, so
					// the pull indicator always stops.
					lv.onRefreshComplete();
				}else{
					// A refused page is asked for again on the next pull.
					if(page>1){
						page--;
					}
					lv.onRefreshComplete();
					Toast.makeText(MyPublishActivity.this, msg, Toast.LENGTH_SHORT).show();
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,String responseString, Throwable throwable) {
				// A failed page is asked for again on the next pull.
				if(page>1){
					page--;
				}
				Toast.makeText(MyPublishActivity.this, "请求服务器失败", Toast.LENGTH_SHORT).show();
				lv.onRefreshComplete();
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

}
