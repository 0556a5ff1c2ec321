/*
 * Shows a paged, pull-to-refresh list of items for one past date, given as the "time" argument,
 * fetched from a remote endpoint and decoded with Gson into MainBean rows. onCreate reads the
 * date, onViewCreated binds views and listeners, and loadData starts the first request through
 * httpThrought. Pull-down resets to page 1 and pull-up moves to the next page while the server
 * reports more; both stop any inline video first. page, hasMore, mainList and adapter are shared
 * by the list callbacks and the HTTP callbacks. Tapping a row opens a detail screen for a result,
 * and the bean it returns replaces that row.
 */
package com.fentelor.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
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
import com.fentelor.activity.base.BaseInitFragment;
import com.fentelor.apdater.MainBeanAdapter;
import com.fentelor.bean.MainBean;
import com.fentelor.util.HttpUtil;
import com.fentelor.util.JsonHandler;
import com.fentelor.util.UrlUtil;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 往期信息
 * @类名 BeforeFragment
 *
 */
public class BeforeFragment extends BaseInitFragment implements View.OnClickListener{
	/**
	 * Date string from the "time" argument; it is sent as show_date and shown in the tip text.
	 */
	private String time;
	/**
	 * 1-based page number sent with each request; the failure paths step it back so a failed page
	 * is not skipped.
	 */
	private int page = 1;
	/**
	 * Page size sent as "limit" on every request.
	 */
	private int limit = 20;
	private PullToRefreshListView lv;
	private ArrayList<MainBean> mainList;
	private MainBeanAdapter adapter;
	/**
	 * Taken from data.hasMore on each successful response; it is false until the first success, so
	 * an early pull-up only shows the last-page toast.
	 */
	private boolean hasMore;
	private ProgressBar pb_loading;
	private TextView tv_tip;
	private Animation dismissAnimation;
	private ImageView iv_empty;

	public String getTime() {
		return time;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		if(bundle != null){
			time = bundle.getString("time");
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_before, container, false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		initView(view);
		initListener();
	}

	@Override
	protected void showTip() {
		tv_tip.setVisibility(View.VISIBLE);
		// The tip stays for 2 seconds, then the dismiss animation starts; its listener hides the
		// view when the animation ends. Needs initView and initListener to have run first.
		tv_tip.postDelayed(new Runnable() {
			@Override
			public void run() {
				tv_tip.startAnimation(dismissAnimation);
			}
		}, 2000);
	}

	@Override
	public void initView(View view) {
		dismissAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.tip_dismiss);
		lv = (PullToRefreshListView)view.findViewById(R.id.lv_throught);
		// BOTH turns on pull-down and pull-up, which reach the two OnRefreshListener2 callbacks
		// below.
		lv.setMode(PullToRefreshBase.Mode.BOTH);
		pb_loading= (ProgressBar)view.findViewById(R.id.pb);
		tv_tip = (TextView)view.findViewById(R.id.tv_tip);
		tv_tip.setText("已更新为" + time + "头条,左右滑动可切换日期");
		iv_empty = (ImageView) view.findViewById(R.id.iv_empty);
	}

	@Override
	public void loadData() {
		httpThrought();
	}

	@Override
	public void initListener() {
		lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				closeVideo();
				// Reset before the request so the success handler replaces the rows instead of
				// appending them.
				page = 1;
				httpThrought();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				closeVideo();
				if(hasMore){
					page++;
					httpThrought();
				}else{
					// With no further pages, the pull indicator stays for 2 seconds before the
					// toast, and onRefreshComplete ends the gesture.
					lv.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							Toast.makeText(getActivity(), "已经最后一页了",Toast.LENGTH_SHORT).show();
							lv.onRefreshComplete();
						}
					}, 2000);
				}
			}
		});
		lv.getRefreshableView().setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if(adapter != null){
					// List positions count the pull-to-refresh header, so adapter row p sits at
					// list position p+1. With first visible 5 and last visible 10, rows 4 to 9 are
					// on screen; a video playing in row 3 or row 10 is stopped once scrolling
					// changes state.
					if((adapter.getCurrentPosition() < (view.getFirstVisiblePosition() - 1) || adapter.getCurrentPosition() > (view.getLastVisiblePosition() -1)) && adapter.isPlaying()){
						closeVideo();
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				// position - 1 removes the header row; picPosition is remembered so
				// onActivityResult knows which row to replace.
				adapter.setPicPosition(position - 1);
				Intent intent = new Intent(getActivity(),DetialActivity.class);
				intent.putExtra("id", ""+mainList.get(position - 1).getId());
				intent.putExtra("type", ""+mainList.get(position - 1).getType());
				// Request code 1 is the one onActivityResult checks.
				startActivityForResult(intent, 1);
			}
		});
		dismissAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				tv_tip.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
	}
	/**
	 * Sends limit, page, device id and show_date. Code 0 decodes data.results and stores hasMore;
	 * page 1 replaces the rows and later pages append. Any other code or a failed request shows a
	 * toast.
	 */
	private void httpThrought() {
		RequestParams params = new RequestParams();
		params.put("limit", limit);
		params.put("page", page);
		params.put("device_id", UserHolder.getInstance().getIMEI());
		params.put("show_date",time);
		HttpUtil.get(UrlUtil.BEFORETOUTIAO, params, new JsonHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
				// The progress bar only covers the first load, so any response hides it.
				pb_loading.setVisibility(View.GONE);
				int code = response.optInt("code");
				String msg = response.optString("msg");
				if(code == 0){
					JSONObject obj = response.optJSONObject("data");
					JSONArray data = obj.optJSONArray("results");
					hasMore = obj.optBoolean("hasMore");
					Gson gson = new Gson();
					ArrayList<MainBean>tempList = gson.fromJson(data.toString(), new TypeToken<ArrayList<MainBean>>() {}.getType());
					// mainList is null only before the first successful response, so the tip
					// appears once per fragment instance.
					if(mainList == null){
						mainList = new ArrayList<MainBean>();
						tv_tip.setVisibility(View.VISIBLE);
						tv_tip.postDelayed(new Runnable() {
							@Override
							public void run() {
								tv_tip.startAnimation(dismissAnimation);
							}
						}, 2000);
					}
					// Replacing on page 1 stops a pull-down refresh from duplicating rows.
					if(page == 1){
						if(mainList.size() > 0)
						mainList.clear();
					}
					mainList.addAll(tempList);
					// The adapter is built once around this same mainList instance; later loads
					// only mutate the list, notify, and show or hide the empty image by the rows
					// they leave.
					if(adapter == null){
						if(mainList.size()==0){
							iv_empty.setVisibility(View.VISIBLE);
						}
						adapter = new MainBeanAdapter(getActivity(), mainList);
						lv.setAdapter(adapter);
					}else{
						iv_empty.setVisibility(mainList.size()==0?View.VISIBLE:View.GONE);
						adapter.notifyDataSetChanged();
					}
					// Ends the pull indicator whether the page added rows or not.
					lv.onRefreshComplete();
				}else{
					// A refused page is asked for again on the next pull.
					if(page > 1){
						page--;
					}
					lv.onRefreshComplete();
					Toast.makeText(getActivity(), msg,Toast.LENGTH_SHORT).show();
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,String responseString, Throwable throwable) {
				// A failed page is asked for again on the next pull.
				if(page > 1){
					page--;
				}
				// Hidden here too, so a failed first load does not leave the spinner running.
				pb_loading.setVisibility(View.GONE);
				lv.onRefreshComplete();
				Toast.makeText(getActivity(), "请求服务器失败",Toast.LENGTH_SHORT).show();
			}
		});
		
	}

	@Override
	public void onClick(View view) {

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The row index comes from picPosition, set on click; the result must carry a Serializable
		// "mainBean" extra.
		if(requestCode == 1 && resultCode == Activity.RESULT_OK){
			int position = adapter.getPicPosition();
			mainList.set(position,(MainBean)data.getSerializableExtra("mainBean"));
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * 关闭播放器
	 */
	public void closeVideo(){
		// Before the first successful load adapter is null and nothing happens. Otherwise the
		// playing flag clears, the current position becomes -1 so no row counts as playing, the
		// rows redraw, and the player is released.
		if(adapter != null){
			adapter.setIsPlaying(false);
			adapter.setCurrentPosition(-1);
			adapter.notifyDataSetChanged();
			MediaHelp.release();
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Leaving the screen stops any playing video.
		closeVideo();
	}
}
