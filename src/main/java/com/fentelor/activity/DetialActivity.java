/*
 * Shows the detail screen for one post of one of four kinds (video, GIF, picture or text), chosen
 * by the "type" intent extra, which picks both the layout and the views that get bound. Two
 * requests start from onCreate: httpBean loads the post into mainBean and setData fills the
 * header, counters and media from it, while httpDetail loads pages of comments into the shared
 * comments list behind CommenAdapter. Their callbacks can arrive in either order. Like,
 * collection, comment and reply requests update mainBean and the counter labels. On back, mainBean
 * with refreshed counts is returned as the activity result.
 */
package com.fentelor.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.video.widget.MediaHelp;
import com.android.video.widget.VideoSuperPlayer;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.fentelor.R;
import com.fentelor.UserHolder;
import com.fentelor.activity.base.BaseActivity;
import com.fentelor.apdater.CommenAdapter;
import com.fentelor.bean.Comment;
import com.fentelor.bean.MainBean;
import com.fentelor.bean.User;
import com.fentelor.custom.CircleImageView;
import com.fentelor.custom.CustomListView;
import com.fentelor.listener.CommentListener;
import com.fentelor.util.HttpUtil;
import com.fentelor.util.JsonHandler;
import com.fentelor.util.ImageCache;
import com.fentelor.util.ScreenUtils;
import com.fentelor.util.UrlUtil;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

/**
 * CommentListener lets a comment row put the input into reply mode through onCommentListener.
 * TargetApi matches setCompoundDrawablesRelativeWithIntrinsicBounds, which needs API 17.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
public class DetialActivity extends BaseActivity implements CommentListener {
	/**
	 * Only the views of the current type's layout get bound; the kind-specific ones below stay
	 * null for the other types, which is why closeVideo checks vsp before touching the player
	 * views.
	 */
	private ImageView iv_gift, iv_cover,iv_pic;
	private GifImageView iv_gif;
	private CircleImageView iv_user_head;
	private TextView tv_user_name, tv_content,tv_comment_total, tv_like_num, 
	     tv_share, tv_collection, tv_comment, tv_iv;
	private RelativeLayout rl_dianzan, rl_collection, rl_share,rl,rl_iv;
	private VideoSuperPlayer vsp;// 播放器
	private Button bt_publish;
	private EditText input_text;
	/**
	 * Paging state for httpDetail, sent as the limit and page query values. Page is 1-based: it
	 * goes back to 1 for a full reload and goes up on each pull-up, so the third pull-up batch
	 * sends page=3 with limit=10.
	 */
	private int limit = 10;
	private int page = 1;
	private PullToRefreshScrollView scrollView;// 刷新控件
	/**
	 * Post id from the intent. It is sent as id to the open and detail requests and as articleId
	 * in the collection URL.
	 */
	private String id;
	/**
	 * Null until httpBean succeeds. The iv_pic, iv_gif and ib_play click listeners are attached
	 * only inside setData, so their handlers run only once it is set.
	 */
	private MainBean mainBean;
	private ImageView ib_play;
	/**
	 * One list object, owned here and handed to the adapter. httpDetail clears it for page 1 and
	 * appends later pages, then notifies the adapter.
	 */
	private ArrayList<Comment> comments = new ArrayList<Comment>();
	private CustomListView lv;
	private CommenAdapter adapter;
	/**
	 * Set by onCommentListener together with commentId. The publish button reads it to choose
	 * between httpReply and httpComment, and a successful reply sets it back to false.
	 */
	private boolean isReply;
	private ProgressBar pb_loading;
	private MediaPlayer player;
	/**
	 * Latest comment total from httpDetail; onBackPressed copies it into mainBean.
	 */
	private int commentCount;
	private TextView tv_text;
	/**
	 * Starts false, so a pull-up before any comment page has arrived only shows the last-page
	 * toast.
	 */
	private boolean hasMore;
	private int type;//1视频，2gif，3图片，4文字
	private String commentId;
	/**
	 * Set in setData when a picture's scaled height had to be capped; it selects crop mode and the
	 * see-all label.
	 */
	private boolean isSeeAll;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		type = Integer.parseInt(getIntent().getStringExtra("type"));
		id = getIntent().getStringExtra("id");
		switch(type){
		case 1:
			setContentView(R.layout.activity_detial_video);
			break;
		case 2:
			setContentView(R.layout.activity_detial_gif);
			break;
		case 3:
			setContentView(R.layout.activity_detial_pic);
			break;
		case 4:
			setContentView(R.layout.activity_detial_text);
			break;
		}
		initHead();
		initView();
		loadData();
		initListener();
	}

	/**
	 * Binds the views common to all four layouts, then the ones for the current type. It ends by
	 * calling httpBean, so setData only ever runs after the views it writes to exist.
	 */
	@Override
	public void initView() {
		bt_head_right.setVisibility(View.GONE);
		tv_head_title.setText("逗比内容");
		iv_user_head = (CircleImageView) findViewById(R.id.cv_user_adavtor);
		tv_user_name = (TextView) findViewById(R.id.tv_user_name);
		tv_comment = (TextView) findViewById(R.id.tv_comment);
		tv_comment_total = (TextView) findViewById(R.id.tv_coment_total);
		tv_like_num = (TextView) findViewById(R.id.tv_like_number);
		rl_dianzan = (RelativeLayout) findViewById(R.id.rl_like);
		rl_share = (RelativeLayout) findViewById(R.id.rl_share);
		tv_share = (TextView) findViewById(R.id.tv_share);
		rl_collection = (RelativeLayout) findViewById(R.id.rl_collection);
		tv_collection = (TextView) findViewById(R.id.tv_collection);
		iv_gift = (ImageView) findViewById(R.id.iv_gift);
		bt_publish = (Button) findViewById(R.id.bt_publish);
		input_text = (EditText) findViewById(R.id.ed_comment);
		lv = (CustomListView) findViewById(R.id.lv_comment);
		scrollView = (PullToRefreshScrollView) findViewById(R.id.sv);
		// BOTH turns on pull-down, which reloads page 1, and pull-up, which loads the next page.
		scrollView.setMode(PullToRefreshBase.Mode.BOTH);
		switch(type){
		case 1:
			tv_content = (TextView) findViewById(R.id.tv_content);
			vsp = (VideoSuperPlayer) findViewById(R.id.svp);
			pb_loading = (ProgressBar) findViewById(R.id.pb_loading);
			ib_play = (ImageView) findViewById(R.id.ib_play);
			rl = (RelativeLayout) findViewById(R.id.rl);
			iv_cover = (ImageView) findViewById(R.id.iv_cover);
			break;
		case 2:
			tv_content = (TextView) findViewById(R.id.tv_content);
			iv_gif = (GifImageView) findViewById(R.id.iv_gif);
			break;
		case 3:
			tv_content = (TextView) findViewById(R.id.tv_content);
			iv_pic = (ImageView) findViewById(R.id.iv_pic);
			rl_iv = (RelativeLayout) findViewById(R.id.rl_iv);
			tv_iv = (TextView) findViewById(R.id.tv_see_all);
			break;
		case 4:
			tv_content = (TextView) findViewById(R.id.tv_content);
			tv_text = (TextView) findViewById(R.id.tv_text);
			break;
		}
		httpBean();
	}
	
	/**
	 * Fetches the post itself from OPEN_NOTICE with the post id and device id. A code of 0 parses
	 * "data" into MainBean and calls setData; any other code shows the server's msg.
	 */
	private void httpBean() {
			RequestParams params = new RequestParams();
			params.add("id", id);
			params.add("device_id", UserHolder.getInstance().getIMEI());
			HttpUtil.get(UrlUtil.OPEN_NOTICE,params, new JsonHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							int code = response.optInt("code");
							String msg = response.optString("msg");
							if (code == 0) {
								Gson gson = new Gson();
								// Replaces mainBean as a whole, so any local changes made before
								// this response are overwritten.
								mainBean = gson.fromJson(response.optJSONObject("data").toString(), MainBean.class);
								if(mainBean!=null){
									setData();
								}
							} else {
								Toast.makeText(DetialActivity.this,
										msg, Toast.LENGTH_SHORT).show();
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
							Toast.makeText(DetialActivity.this, "请求服务器失败",
									Toast.LENGTH_SHORT).show();
						}
					});
	}

	@Override
	public void initListener() {
		iv_head_back.setOnClickListener(this);
		rl_dianzan.setOnClickListener(this);
		rl_share.setOnClickListener(this);
		rl_collection.setOnClickListener(this);
		bt_publish.setOnClickListener(this);
		scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				// Both pull directions stop any playing video first. For non-video kinds vsp is
				// null, so this does nothing.
				closeVideo();
				// Going back to page 1 makes httpDetail clear the list before adding, so a reload
				// replaces the comments instead of duplicating them.
				page = 1;
				httpDetail();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				closeVideo();
				// Without more pages no request is sent. The refresh indicator is closed after a
				// one-second delay, followed by a last-page toast.
				if (hasMore) {
					page++;
					httpDetail();
				} else {
					scrollView.postDelayed(new Runnable() {
						@Override
						public void run() {
							scrollView.onRefreshComplete();
							Toast.makeText(DetialActivity.this, "已经是最后一页了", Toast.LENGTH_SHORT).show();
						}
					}, 1000);
				}
			}
		});

	}

	@Override
	public void loadData() {
		httpDetail();
	}

	/**
	 * Loads one page of comments, plus the hasMore flag and the comment total, for the current
	 * page and limit.
	 */
	private void httpDetail() {
		RequestParams params = new RequestParams();
			params.add("id", id);
			params.add("device_id", UserHolder.getInstance().getIMEI());
			params.add("limit", "" + limit);
			params.add("page", "" + page);
			HttpUtil.get(UrlUtil.DETIAL, params, new JsonHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							int code = response.optInt("code");
							String msg = response.optString("msg");
							if (code == 0) {
								JSONObject obj = response.optJSONObject("data");
								hasMore = obj.optBoolean("hasMore");
								commentCount = obj.optInt("commentCount");
								// A total of 0 shows fixed labels in both views; otherwise
								// tv_comment shows the number, for example 12 becomes "12".
								if(commentCount==0){
								    tv_comment.setText("评论");
								    tv_comment_total.setText("-暂 无 评 论- ");
								}else{
								     tv_comment.setText(""+commentCount);
								     tv_comment_total.setText("-全 部 评 论- ");
								}
								JSONArray array = obj.optJSONArray("comments");
								Gson gson = new Gson();
								// The TypeToken carries the generic ArrayList<Comment> type that
								// erasure would otherwise lose, so Gson builds Comment objects.
								ArrayList<Comment> temArrayList = gson.fromJson(array.toString(), new TypeToken<ArrayList<Comment>>() {
										}.getType());
								// For example, after two pages of 10, a pull-down leaves 10
								// comments rather than 30.
								if (page == 1) {
									comments.clear();
								}
								comments.addAll(temArrayList);
								// The adapter is created and bound once, on the first success.
								// Later pages only need notifyDataSetChanged, because the adapter
								// holds the same list.
								if (adapter == null) {
									adapter = new CommenAdapter(comments,DetialActivity.this);
									lv.setAdapter(adapter);
								} else {
									adapter.notifyDataSetChanged();

								}
								// Closes the pull indicator on every outcome, here and in both
								// failure paths.
								scrollView.onRefreshComplete();
							} else {
								// A refused page is asked for again on the next pull.
								if (page > 1) {
									page--;
								}
								scrollView.onRefreshComplete();
								Toast.makeText(DetialActivity.this,
										msg, Toast.LENGTH_SHORT).show();
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
							// A failed page is asked for again on the next pull.
							if (page > 1) {
								page--;
							}
							Toast.makeText(DetialActivity.this, "请求服务器失败",
									Toast.LENGTH_SHORT).show();
							scrollView.onRefreshComplete();
						}
					});
	}

	@SuppressWarnings("deprecation")
	private void setData() {
		if (mainBean != null) {
			User user = mainBean.getUser();
			tv_user_name.setText(user.getNickName());
			ImageLoader.getInstance().displayImage(user.getAdav(), iv_user_head);
			if (mainBean.isZan()) {
				tv_like_num.setCompoundDrawablesRelativeWithIntrinsicBounds(getResources().getDrawable(
						R.mipmap.favorite), null, null, null);
			} else {
				tv_like_num.setCompoundDrawablesRelativeWithIntrinsicBounds(getResources().getDrawable(
						R.mipmap.like_ling), null, null, null);
			}
			// The praise count arrives as a string: "0" shows a fixed label, and any other value
			// is shown as it is.
			if(Integer.parseInt(mainBean.getNum_praise())==0){
				tv_like_num.setText("点赞");
			}else{
			      tv_like_num.setText(mainBean.getNum_praise());
			}
			if(mainBean.getCommentCount()==0){
				tv_comment.setText("评论");
			}else{
				tv_comment.setText(""+mainBean.getCommentCount());
			}
			if(mainBean.getShareCount()==0){
				tv_share.setText("分享");
			}else{
				tv_share.setText(""+mainBean.getShareCount());
			}
			// Only the zero case is set here; a non-zero heading comes from httpDetail.
			if(mainBean.getCommentCount()==0){
				tv_comment_total.setText("暂 无 评 论 ");
			}
			if (mainBean.getContent() != null && !mainBean.getContent().equals("")) {
				tv_content.setVisibility(View.VISIBLE);
				tv_content.setText(mainBean.getContent());
			} else {
				tv_content.setVisibility(View.GONE);
			}
			// The gift image is shown only when the flag is set and a URL is present; otherwise it
			// keeps the visibility from the layout.
			if (mainBean.isHasGift() && mainBean.getBigGiftPic() != null&& !mainBean.getBigGiftPic().equals("")) {
				iv_gift.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(mainBean.getBigGiftPic(), iv_gift);
			}
			if (mainBean.isCollection()) {
				tv_collection.setText("取消");
				tv_collection.setCompoundDrawablesRelativeWithIntrinsicBounds(getResources().getDrawable(
						R.mipmap.collection), null, null, null);
			} else {
				tv_collection.setText("收藏");
				tv_collection.setCompoundDrawablesRelativeWithIntrinsicBounds(getResources().getDrawable(
						R.mipmap.nocollection), null, null, null);
			}
			// Scales the media to the screen width while keeping its aspect ratio. For example, a
			// 720x1280 source on a 1080-wide screen gives 1080/720*1280 = 1920. A zero or negative
			// dimension leaves newHeight at 0.
			int width = mainBean.getWidth();
			int height = mainBean.getHeight();
			int newHeight = 0;   
			if (width > 0 && height > 0) {
				newHeight = (int) (ScreenUtils.getScreenWidth(this) / (double) width * height);
			} 
			switch(type){
			case 1:
				rl.setVisibility(View.VISIBLE);
				RelativeLayout.LayoutParams video_params = (RelativeLayout.LayoutParams) vsp.getSuperVideoView().getLayoutParams();
				// Landscape (width > height) fills the width at newHeight. Any other shape, square
				// included, uses the fixed video_height and scales the width from it: a height of
				// 300 px for a 720x1280 source gives 300/1280*720 = 168.
				if(width>height){//横图
					video_params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
					video_params.height = newHeight;
				}else{//竖图
					video_params.width =  (int) (getResources().getDimension(R.dimen.video_height) / (double)mainBean.getHeight() * width);
					video_params.height = (int) getResources().getDimension(R.dimen.video_height);
				}
				vsp.getSuperVideoView().requestFocus();
				vsp.getSuperVideoView().invalidate();
				video_params.addRule(RelativeLayout.CENTER_IN_PARENT);
				// The video view's own params object is also given to the cover, so the cover has
				// the same size and stays centered. The next statement then switches to the player
				// container's params.
				iv_cover.setLayoutParams(video_params);
				 video_params = (RelativeLayout.LayoutParams) vsp.getLayoutParams();
				if(width>height){//横图
					   video_params.height = newHeight;
				}else{//竖图
					video_params.height = (int) getResources().getDimension(R.dimen.video_height);
				}
				video_params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
				vsp.setLayoutParams(video_params);
				// Once the cover loads, the container gets the video background color.
				ImageLoader.getInstance().displayImage(mainBean.getCoverUrl(), iv_cover,new ImageLoadingListener() {
					
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						
					}
					
					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						
					}
					
					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						rl.setBackgroundColor(getResources().getColor(R.color.video_bg));
						
					}
					
					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						
					}
				});
				// The play button is only wired up here, once mainBean is known.
				ib_play.setOnClickListener(this);
				break;
			case 2:
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) iv_gif.getLayoutParams();
				params.width = LinearLayout.LayoutParams.MATCH_PARENT;
				 // Caps GIF height at two thirds of the screen height with integer math, for
				 // example 1920*2/3 = 1280.
				 if(newHeight>ScreenUtils.getScreenHeight(this)*2/3){
					 newHeight = ScreenUtils.getScreenHeight(this)*2/3;
				 }
				params.height = newHeight;
				iv_gif.setLayoutParams(params);
				// A gray placeholder shows while ImageCache fetches the GIF.
				iv_gif.setImageResource(R.color.gray);
				ImageCache.loadFromNet(mainBean.getGifUrl(), iv_gif);
				// An effectively final copy, because newHeight is reassigned above and an
				// anonymous class can't capture it.
				final int finalNewHeight = newHeight;
				iv_gif.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(DetialActivity.this,SeePictureActivity.class);
						   intent.putExtra("mainbean", mainBean);
						   intent.putExtra("height", finalNewHeight);
						   // Request code 1 is the one onActivityResult checks to take back the
						   // updated mainBean.
						   startActivityForResult(intent,1);
						
					}
				});
				break;
			case 3:
				LinearLayout.LayoutParams iv_pic_params = (LinearLayout.LayoutParams) rl_iv.getLayoutParams();
				iv_pic_params.width = LinearLayout.LayoutParams.MATCH_PARENT;
				 // Unlike the GIF branch, a capped picture also sets isSeeAll.
				 if(newHeight>ScreenUtils.getScreenHeight(this)*2/3){
					 newHeight = ScreenUtils.getScreenHeight(this)*2/3;
					 isSeeAll = true;
				 }
				 iv_pic_params.height = newHeight;
				rl_iv.setLayoutParams(iv_pic_params);
				   if(isSeeAll){
				     	// A capped picture is cropped to fill the box and the see-all label
				     	// appears. An uncapped one uses FIT_XY, since its box already has the
				     	// image's aspect ratio.
				     	iv_pic.setScaleType(ImageView.ScaleType.CENTER_CROP);
				     	tv_iv.setVisibility(View.VISIBLE);
				     }else{
				     	iv_pic.setScaleType(ImageView.ScaleType.FIT_XY);
				     	tv_iv.setVisibility(View.GONE);
				     }
				// Only the first image URL is shown here.
				ImageLoader.getInstance().displayImage(mainBean.getImageUrls()[0], iv_pic);
				iv_pic.setOnClickListener(this);
				break;
			case 4:
				String text = mainBean.getText();
			    if (text != null && !text.equals("")) {
			        tv_text.setText(text);
			    }
				break;
			}
			
			
		}
	}

	/**
	 * 点赞
	 */
	private void httpZan() {
		// A like is sent only when mainBean is not already liked. The server's zan flag then picks
		// the icon, and both the flag and the count are written back into mainBean, so
		// SeePictureActivity and the back result see them.
		if (mainBean != null) {
			if (!mainBean.isZan()) {
				RequestParams params = new RequestParams();
				params.add("id", "" + mainBean.getId());
				params.add("device_id", UserHolder.getInstance().getIMEI());
				HttpUtil.get(UrlUtil.DIANZAN,params, new JsonHandler() {
							@Override
							public void onFailure(int statusCode,
									Header[] headers, String responseString,
									Throwable throwable) {
								Toast.makeText(DetialActivity.this, "请求服务器失败",
										Toast.LENGTH_SHORT).show();
							}

							@Override
							public void onSuccess(int statusCode,
									Header[] headers, JSONObject response) {
								int code = response.optInt("code");
								String msg = response.optString("msg");
								if (code == 0) {
									JSONObject obj = response.optJSONObject("data");
									String num = obj.optString("num_praise");
									boolean zan = obj.optBoolean("zan");

									if (zan) {
										tv_like_num.setCompoundDrawablesRelativeWithIntrinsicBounds(getResources().getDrawable(
												R.mipmap.favorite), null, null, null);
										tv_like_num.setText(num);
									} else {
										tv_like_num.setCompoundDrawablesRelativeWithIntrinsicBounds(getResources().getDrawable(
												R.mipmap.like_ling), null, null, null);
										Toast.makeText(DetialActivity.this, "已爱过", Toast.LENGTH_SHORT).show();
									}
									mainBean.setIsZan(zan);
									mainBean.setNum_praise(num);

								} else {
									Toast.makeText(DetialActivity.this,
											msg, Toast.LENGTH_SHORT).show();
								}

							}
						});
			} else {
				Toast.makeText(DetialActivity.this, "已爱过",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		// Routes clicks from the controls registered in initListener and setData.
		switch (v.getId()) {
		case R.id.rl_like:// 点赞
			httpZan();
			break;
		case R.id.rl_collection:
			// Collection needs a login; without one the login screen opens instead.
			if(!UserHolder.getInstance().isLogined()){
			    intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
                break;
             }else{
			     httpCollection();
		    }
			break;
		case R.id.rl_share:
			if (mainBean != null)
				showMore(mainBean,tv_share);
			break;
		case R.id.bt_publish://评论
			// Publishing needs a login and non-empty text. isReply then picks a reply to commentId
			// or a new top-level comment.
			if(!UserHolder.getInstance().isLogined()){
			    intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
                break;
             }else{
            	String content = input_text.getText().toString();
    			if (TextUtils.isEmpty(content)) {
    				Toast.makeText(DetialActivity.this, "内容不能为空哦!",
    						Toast.LENGTH_SHORT).show();
    				break;
    			}
    			if (isReply) {
    				httpReply(content);
    			} else {
    				httpComment(content);
    			}
		    }
			break;
		case R.id.iv_pic:
			intent = new Intent(this,SeePictureActivity.class);
			intent.putExtra("mainbean", mainBean);
			// The picture screen gets the source height, while the GIF path passes its capped
			// display height.
			intent.putExtra("height", mainBean.getHeight());
			startActivityForResult(intent,1);
			break;
		case R.id.ib_play:
			// The button hides and the progress bar shows until onStartPlay swaps the cover for
			// the player.
			ib_play.setVisibility(View.GONE);
			pb_loading.setVisibility(View.VISIBLE);
			// Each tap takes a new MediaHelp player. closeVideo's MediaHelp.release is the matching
			// release step.
			player = MediaHelp.getInstance();
			// Playback starts from position 0.
			vsp.loadAndPlay(player, mainBean.getVedioUrl(), 0, false);
			vsp.setVideoPlayCallback(new VideoSuperPlayer.VideoPlayCallbackImpl() {
				@Override
				public void onCloseVideo() {
					closeVideo();
				}

				@Override
				public void onSwitchPageType() {
					// The current position is read before closeVideo runs, so the full-screen
					// activity receives where playback had reached.
					Intent intent = new Intent(DetialActivity.this,FullVideoActivity.class);
					intent.putExtra("videoUrl", mainBean.getVedioUrl());
					intent.putExtra("position", vsp.getCurrentPosition());
					intent.putExtra("width", mainBean.getWidth());
					intent.putExtra("height", mainBean.getHeight());
					intent.putExtra("coverUrl", mainBean.getCoverUrl());
					closeVideo();
					startActivity(intent);
				}

				@Override
				public void onPlayFinish() {
					closeVideo();
				}

				// Called when playback begins; it reveals the player and hides the cover and the
				// progress bar.
				@Override
				public void onStartPlay() {
					vsp.setVisibility(View.VISIBLE);
					iv_cover.setVisibility(View.GONE);
					pb_loading.setVisibility(View.GONE);
				}
			});
			break;
		case R.id.iv_header_back:
			onBackPressed();
			break;
		}
	}
	/**
	 * Toggles the collection for the post id. The server's collection flag, not the old local
	 * state, decides the label, the icon and mainBean's value, and the server's result text is
	 * shown in a toast.
	 */
	private void httpCollection() {
			HttpUtil.get(UrlUtil.COLLECTION + "?articleId=" + id,
					new JsonHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							int code = response.optInt("code");
							String msg = response.optString("msg");
							if (code == 0) {
								JSONObject obj = response.optJSONObject("data");

								boolean collection = obj.optBoolean("collection");
								if (collection) {
									mainBean.setIsCollection(true);
									tv_collection.setText("取消");
									tv_collection.setCompoundDrawablesRelativeWithIntrinsicBounds(
											getResources().getDrawable(R.mipmap.collection), null,
											null, null);
								} else {
									mainBean.setIsCollection(false);
									tv_collection.setText("收藏");
									tv_collection.setCompoundDrawablesRelativeWithIntrinsicBounds(
											getResources().getDrawable(R.mipmap.nocollection),
											null, null, null);
								}
								Toast.makeText(DetialActivity.this, obj.optString("result"),
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(DetialActivity.this,
										msg, Toast.LENGTH_SHORT).show();
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
							Toast.makeText(DetialActivity.this, "请求服务器失败",
									Toast.LENGTH_SHORT).show();
						}
					});
	}

	/**
	 * 回复评论
	 */
	private void httpReply(String content) {
		// Posts a reply tied to commentId. On success it clears the input, toggles the keyboard,
		// reloads comments from page 1, leaves reply mode and restores the default hint.
		RequestParams params = new RequestParams();
		params.add("articleId", "" + mainBean.getId());
		params.add("commentId", commentId);
		params.add("content", content);
		HttpUtil.post(UrlUtil.PUBLIC_COMMENT, params,new JsonHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						int code = response.optInt("code");
						String msg = response.optString("msg");
						if (code == 0) {
							input_text.setHint("");
							input_text.setText("");
							ScreenUtils.toggleInput(DetialActivity.this);
							Toast.makeText(DetialActivity.this, response.optJSONObject("data").optString("result"),
									Toast.LENGTH_SHORT).show();
							page = 1;
							httpDetail();
							isReply = false;
							input_text.setHint("说点什么吧...");
						} else {
							Toast.makeText(DetialActivity.this,
									msg, Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						Toast.makeText(DetialActivity.this, "请求服务器失败",
								Toast.LENGTH_SHORT).show();

					}
				});

	}

	/**
	 * 快评
	 */
	private void httpComment(String content) {
			// Posts a top-level comment without a commentId, then on success clears the input,
			// toggles the keyboard and reloads comments from page 1.
			RequestParams params = new RequestParams();
			params.add("articleId", "" + mainBean.getId());
			params.add("content", content);
			HttpUtil.post(UrlUtil.PUBLIC_COMMENT, params,new JsonHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							int code = response.optInt("code");
							String msg = response.optString("msg");
							if (code == 0) {
								input_text.setText("");
								ScreenUtils.toggleInput(DetialActivity.this);
								Toast.makeText(DetialActivity.this, response.optJSONObject("data").optString("result"),
										Toast.LENGTH_SHORT).show();
								page = 1;
								httpDetail();
							} else {
								Toast.makeText(DetialActivity.this,
										msg, Toast.LENGTH_SHORT).show();
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
							Toast.makeText(DetialActivity.this, "请求服务器失败",
									Toast.LENGTH_SHORT).show();

						}
					});

	}

	/**
	 * Only has an effect for the video type, where vsp is bound. It can run several times, for
	 * example on back and then again in onDestroy. It stops playback, releases MediaHelp, and puts
	 * back the cover and the play button.
	 */
	public void closeVideo() {
		if (vsp != null) {
			vsp.close();
			MediaHelp.release();
			pb_loading.setVisibility(View.GONE);
			vsp.setVisibility(View.GONE);
			iv_cover.setVisibility(View.VISIBLE);
			ib_play.setVisibility(View.VISIBLE);
		}
	}


	@Override
	public void onCommentListener(int position) {
		ScreenUtils.toggleInput(DetialActivity.this);
		input_text.setHint("回复" + comments.get(position).getUser().getNickName());
		input_text.requestFocus();
		isReply = true;
		commentId = comments.get(position).getId();
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		  if(requestCode==1&&resultCode==RESULT_OK){
			      mainBean = (MainBean) data.getSerializableExtra("mainBean");
			      if (mainBean.isZan()) {
						tv_like_num.setCompoundDrawablesRelativeWithIntrinsicBounds(getResources().getDrawable(
								R.mipmap.favorite), null, null, null);
					} else {
						tv_like_num.setCompoundDrawablesRelativeWithIntrinsicBounds(getResources().getDrawable(
								R.mipmap.like_ling), null, null, null);
					}
					if(Integer.parseInt(mainBean.getNum_praise())==0){
						tv_like_num.setText("点赞");
					}else{
					      tv_like_num.setText(mainBean.getNum_praise());
					}
					if(mainBean.getCommentCount()==0){
						tv_comment.setText("评论");
					}else{
						tv_comment.setText(""+mainBean.getCommentCount());
					}
					if(mainBean.getShareCount()==0){
						tv_share.setText("分享");
					}else{
						tv_share.setText(""+mainBean.getShareCount());
					}
		   }
	}
	
	@Override
	public void onBackPressed() {
		if(mainBean!=null){
				Intent intent = new Intent();
				mainBean.setCommentCount(commentCount);
				if(tv_share.getText().equals("分享")){
					mainBean.setShareCount(0);
				}else{
				     mainBean.setShareCount(Integer.parseInt(tv_share.getText().toString()));
				}
				intent.putExtra("mainBean", mainBean);
				setResult(RESULT_OK,intent);
		}
		if(type==1){
		    closeVideo();
		}
		finish();
	}

	/**
	 * A screen that goes away without back (home, then the system ends it) releases its video too.
	 */
	@Override
	protected void onDestroy() {
		closeVideo();
		super.onDestroy();
	}

}
