/*
 * Binds a list of MainBean posts to list rows, drawing each as a video (type 1), animated picture
 * (2), still picture (3) or text (4) under a shared header of user name, avatar, optional content
 * and gift status. Rows are inflated once and reused through ViewHolder, so getView first hides
 * every content area and then shows only what the current post needs. Video playback is driven by
 * adapter state rather than by the row: a play tap stores the row in currentPosition and calls
 * notifyDataSetChanged, and each video row's cover-load callback then starts, keeps or stops its
 * player. Taps on pictures and the full-screen switch hand the bean or video details to other
 * activities, and getPicPosition tells the host which row opened the picture viewer.
 */
package com.fentelor.apdater;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.android.video.widget.MediaHelp;
import com.android.video.widget.VideoSuperPlayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.fentelor.R;
import com.fentelor.activity.FullVideoActivity;
import com.fentelor.activity.MyShareActivity;
import com.fentelor.activity.SeePictureActivity;
import com.fentelor.bean.MainBean;
import com.fentelor.bean.User;
import com.fentelor.custom.CircleImageView;
import com.fentelor.util.ImageCache;
import com.fentelor.util.ScreenUtils;

import java.util.ArrayList;

import pl.droidsonroids.gif.GifImageView;

/**
 * The Context must be an Activity, and a MyShareActivity wherever the gift button is shown,
 * because click handlers cast it to those types.
 */
public class ShareAdapter extends BaseAdapter{
	private Context cxt;
	private ArrayList<MainBean> mainList;
	private LayoutInflater inflater;
	/**
	 * Row chosen to play, or -1 for none; a play tap sets it, and closing, finishing or going full
	 * screen puts it back to -1.
	 */
	private int currentPosition=-1;
	/**
	 * Size of the post being bound, copied from its bean on every getView call; zero or less
	 * counts as unknown.
	 */
	private int width,height;
	/**
	 * Display height of the row being bound, recomputed on every getView call, with 177 as the
	 * fallback when the bean has no usable size.
	 */
	private int newHeight=177;
	/**
	 * Row whose picture was last tapped to open SeePictureActivity, kept so the host can match the
	 * returned result to a row.
	 */
	private int picPosition;
	private DisplayImageOptions options;
	private boolean isPlaying;
	/**
	 * The player view the playing row started in, and where its video was when that view went to
	 * another row.
	 */
	private VideoSuperPlayer playingView;
	/**
	 * Start point handed to loadAndPlay: 0 after a fresh tap, or the position saved when the
	 * playing row's player view was rebound to another row.
	 */
	private int playTime;
	/**
	 * The list is held by reference, so changes the caller makes to it show after
	 * notifyDataSetChanged.
	 */
	public ShareAdapter(Context cxt, ArrayList<MainBean> groupList) {
		super();
		this.cxt = cxt;
		this.mainList = groupList;
		inflater = LayoutInflater.from(cxt);
		init();
	}
	/**
	 * RGB_565 uses two bytes per pixel instead of four, and resetViewBeforeLoading blanks a
	 * recycled ImageView before its new image arrives, so the previous post's picture does not
	 * show meanwhile.
	 */
	private void init() {
		options=new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.considerExifParams(true)
		.bitmapConfig(Config.RGB_565)
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)	
		.resetViewBeforeLoading(true)
		.showImageOnLoading(R.drawable.load)
		.showImageOnFail(R.mipmap.error)
		.showImageForEmptyUri(R.drawable.load)
		.delayBeforeLoading(0)
		.build();
	}
	public int getPicPosition() {
		return picPosition;
	}
	public void setPicPosition(int picPosition) {
		this.picPosition = picPosition;
	}
	/**
	 * Only takes effect when the row is bound again, since playback is started from the cover-load
	 * callback inside getView.
	 */
	public void setCurrentPosition(int currentPosition) {
		this.currentPosition = currentPosition;
	}
	public boolean isPlaying() {
		return isPlaying;
	}
	public void setIsPlaying(boolean isPlaying) {
		this.isPlaying = isPlaying;
	}
	@Override
	public int getCount() {
		return mainList.size();
	}
	@Override
	public Object getItem(int position) {
		return mainList.get(position);
	}
	@Override
	public long getItemId(int position) {
		// The row index doubles as the id.
		return position;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_share, null);
			viewHolder = new ViewHolder();
			viewHolder.cv_user_adavtor=(CircleImageView) convertView.findViewById(R.id.cv_user_adavtor);
			viewHolder.tv_user_name=(TextView) convertView.findViewById(R.id.tv_user_name);
			viewHolder.tv_content=(TextView) convertView.findViewById(R.id.tv_content);
			viewHolder.rl=(RelativeLayout) convertView.findViewById(R.id.rl);
			//播放控制
			viewHolder.svp=(VideoSuperPlayer) convertView.findViewById(R.id.svp);
			viewHolder.pb_loading=(ProgressBar) convertView.findViewById(R.id.pb_loading);
			viewHolder.ib_play=(ImageButton) convertView.findViewById(R.id.ib_play);
			viewHolder.iv_cover=(ImageView) convertView.findViewById(R.id.iv_cover);
			viewHolder.iv_image=(ImageView) convertView.findViewById(R.id.iv_pic);
			viewHolder.tv_see_all=(TextView) convertView.findViewById(R.id.tv_see_all);
			viewHolder.rl_iv=(RelativeLayout) convertView.findViewById(R.id.rl_iv);
			viewHolder.iv_gif=(GifImageView) convertView.findViewById(R.id.iv_gif);
			viewHolder.tv_text=(TextView) convertView.findViewById(R.id.tv_text);
			viewHolder.tv_get_gift=(TextView) convertView.findViewById(R.id.tv_get_gift);
			viewHolder.tv_gift_num=(TextView) convertView.findViewById(R.id.tv_gift_num);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// A reused row still carries the previous post's visibility and scale settings, so every
		// optional area is reset here before the type switch turns on only what this post uses.
		viewHolder.iv_cover.setVisibility(View.VISIBLE);
		viewHolder.pb_loading.setVisibility(View.GONE);
		viewHolder.ib_play.setVisibility(View.GONE);
		viewHolder.svp.setVisibility(View.GONE);
		viewHolder.iv_gif.setVisibility(View.GONE);
		viewHolder.tv_content.setVisibility(View.GONE);
		viewHolder.rl.setVisibility(View.GONE);
		viewHolder.iv_cover.setScaleType(ScaleType.CENTER_INSIDE);
		viewHolder.rl_iv.setVisibility(View.GONE);
		viewHolder.iv_image.setScaleType(ScaleType.CENTER_INSIDE);
		viewHolder.tv_text.setVisibility(View.GONE);
		final MainBean mb=mainList.get(position);
		width=mb.getWidth();
		height=mb.getHeight();
		// Scales the post to the screen width, e.g. a 640x360 post on a 1080-pixel-wide screen
		// gives 1080/640*360 = 607.5, truncated to 607.
		if(width>0&&height>0){
			newHeight=(int) (ScreenUtils.getScreenWidth(cxt)/(double)width*height);
		}else{
			newHeight=177;
		}
		User user=mb.getUser();
		// A missing user clears the name, since the recycled row would otherwise keep the previous
		// user's.
		if(user!=null){
			viewHolder.tv_user_name.setText(user.getNickName());
			ImageLoader.getInstance().displayImage(user.getAdav(), viewHolder.cv_user_adavtor);
		}else{
			viewHolder.tv_user_name.setText("");
			ImageLoader.getInstance().displayImage(null, viewHolder.cv_user_adavtor);
		}
		if((mb.getContent()!=null)&&!mb.getContent().equals("")){
			viewHolder.tv_content.setVisibility(View.VISIBLE);
			viewHolder.tv_content.setText(mb.getContent());
		}else{
			viewHolder.tv_content.setVisibility(View.GONE);
			viewHolder.tv_content.setText("");
		}
		//领取礼品
		if(mb.isHasGift()){
			// Gift area: isover 0 keeps the offer open, then is_get 1 shows the already-received
			// text and is_get 0 shows either the claim button or the remaining read count.
			if(mb.getIsover()==0){//活动还没过期
				if(mb.getIs_get()==1){//已经领过了
					viewHolder.tv_get_gift.setVisibility(View.GONE);
					viewHolder.tv_gift_num.setVisibility(View.VISIBLE);
					viewHolder.tv_gift_num.setText("已经领过礼物");
				}else if(mb.getIs_get()==0){
					// With reads still missing, e.g. a count of 3, the text reads "还差3阅读"; only a
					// count of 0 or less shows the claim button.
					if(mb.getArrivateCount()<=0){
						viewHolder.tv_get_gift.setVisibility(View.VISIBLE);
						viewHolder.tv_gift_num.setVisibility(View.GONE);
						// The click forwards this row's position to the hosting MyShareActivity,
						// which handles the claim.
						viewHolder.tv_get_gift.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								((MyShareActivity)cxt).onCommentListener(position);
							}
						});
					}else{
						viewHolder.tv_get_gift.setVisibility(View.GONE);
						viewHolder.tv_gift_num.setVisibility(View.VISIBLE);
						viewHolder.tv_gift_num.setText("还差"+mb.getArrivateCount()+"阅读");
					}
				}	
			}else{
				// An ended offer hides both gift views.
				viewHolder.tv_get_gift.setVisibility(View.GONE);
				viewHolder.tv_gift_num.setVisibility(View.GONE);
			}
		}else{
			viewHolder.tv_get_gift.setVisibility(View.GONE);
			viewHolder.tv_gift_num.setVisibility(View.GONE);
		}
		//礼品结束
		switch (mb.getType()) {
		// The cover image and the player share the box in rl; the cover stays shown until the
		// player reports that playback has started.
		case 1://视频区(视频文件和图片文件对应2个imageView)	
			viewHolder.rl_iv.setVisibility(View.GONE);
			viewHolder.iv_gif.setVisibility(View.GONE);
			viewHolder.tv_text.setVisibility(View.GONE);
			viewHolder.ib_play.setVisibility(View.GONE);
			viewHolder.svp.setVisibility(View.GONE);
			viewHolder.rl.setVisibility(View.VISIBLE);
			// For a portrait video the surface and the cover keep the video's aspect ratio at the
			// video_height dimension, e.g. 360x640 with video_height at 200 px gives a width of
			// 200/640*360 = 112.
			LayoutParams params;
			params=(LayoutParams) viewHolder.svp.getSuperVideoView().getLayoutParams();
			// A video without its size is laid out as a landscape one at the fallback height.
			if(width>height||height==0){
				params.width=LayoutParams.MATCH_PARENT;				
				params.height=newHeight;
			}else{
				params.width=(int)((cxt.getResources().getDimension(R.dimen.video_height)/(double)mb.getHeight()*width));
				params.height=((int) cxt.getResources().getDimension(R.dimen.video_height));
			}
			viewHolder.svp.getSuperVideoView().requestFocus();
			viewHolder.svp.getSuperVideoView().invalidate();
			viewHolder.iv_cover.setLayoutParams(params);
			// The player container always spans the full width; only its height follows the
			// landscape or portrait rule used for the surface.
			params=(LayoutParams) viewHolder.svp.getLayoutParams();
			if (width>height||height==0) {
				params.width=LayoutParams.MATCH_PARENT;				
				params.height=newHeight;
			} else {
				params.width=LayoutParams.MATCH_PARENT;
				params.height=((int) cxt.getResources().getDimension(R.dimen.video_height));
			}
			// The holder is stored on the cover view so the asynchronous load callbacks, which
			// only receive that view, can reach the row's other views.
			viewHolder.iv_cover.setTag(viewHolder);
			viewHolder.iv_cover.setScaleType(ScaleType.CENTER_INSIDE);
			ImageLoader.getInstance().displayImage(mb.getCoverUrl(), viewHolder.iv_cover,options, new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
				}
				@Override
				public void onLoadingFailed(String imageUri, View view,
						FailReason failReason) {
					// A cover that fails to load leaves the play button hidden, and since playback
					// decisions are made only in onLoadingComplete, such a row never starts its
					// video.
					ViewHolder holder =(ViewHolder) view.getTag();
					holder.ib_play.setVisibility(View.GONE);
				}
				@Override
				public void onLoadingComplete(String imageUri, View view,
						final Bitmap loadedImage) {
					// 重新调整大小
					((ImageView)view).setScaleType(ScaleType.FIT_XY);
					((ImageView)view).setImageBitmap(loadedImage);
					// All the playback branches below run only once the cover has loaded, so a
					// rebind after a tap plays nothing until the cover is in place.
					final ViewHolder holder =(ViewHolder) view.getTag();
					holder.ib_play.setVisibility(View.VISIBLE);
					holder.rl.setBackgroundColor(cxt.getResources().getColor(R.color.video_bg));
					// Only the row marked by currentPosition starts playing. Any earlier player is
					// released first, so at most one video plays at a time. Bound again in the
					// view it plays in, the row goes on showing it; in another view, it goes on
					// from where it was.
					if(currentPosition==position&&holder.svp==playingView){
						holder.iv_cover.setVisibility(View.GONE);
						holder.ib_play.setVisibility(View.GONE);
						holder.svp.setVisibility(View.VISIBLE);
					}else if(currentPosition==position){
						holder.pb_loading.setVisibility(View.VISIBLE);
						holder.iv_cover.setVisibility(View.VISIBLE);
						holder.rl.setVisibility(View.VISIBLE);
						holder.ib_play.setVisibility(View.GONE);
						//调起播放器工具类，开始播放
						MediaHelp.release();
						// Recording the player view right after the start lets a later bind tell
						// whether the playing row is still in the same view.
						holder.svp.loadAndPlay(MediaHelp.getInstance(),mb.getVedioUrl(), playTime, false);
						playingView=holder.svp;
						holder.svp.setVideoPlayCallback(new VideoSuperPlayer.VideoPlayCallbackImpl() {
							// Closing and finishing reset currentPosition to -1 so later rebinds
							// of this row show the cover instead of restarting the video.
							@Override
							public void onCloseVideo() {
								holder.svp.close();
								MediaHelp.release();
								currentPosition=-1;
								isPlaying=false;
								holder.pb_loading.setVisibility(View.GONE);
								holder.iv_cover.setVisibility(View.VISIBLE);
								holder.ib_play.setVisibility(View.VISIBLE);
								holder.svp.setVisibility(View.GONE);
							}
							@Override
							public void onSwitchPageType() {
								// Full screen is only opened from portrait; the intent carries the
								// current playback position so FullVideoActivity can go on from
								// there.
								if (((Activity) cxt).getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
									Intent intent = new Intent(cxt, FullVideoActivity.class);
									intent.putExtra("videoUrl", mb.getVedioUrl());
									intent.putExtra("position",holder.svp.getCurrentPosition());
									intent.putExtra("width", mb.getWidth());
									intent.putExtra("height", mb.getHeight());
									intent.putExtra("coverUrl", mb.getCoverUrl());
									// Clearing the row and rebinding before the activity starts
									// returns the list row to its cover, and the shared player is
									// released so only the full-screen one plays.
									currentPosition=-1;
									notifyDataSetChanged();
									MediaHelp.release();
									cxt.startActivity(intent);
								}
							}
							@Override
							public void onPlayFinish() {
								holder.svp.close();
								MediaHelp.release();
								currentPosition=-1;
								isPlaying=false;
								holder.svp.setVisibility(View.GONE);
								holder.pb_loading.setVisibility(View.GONE);
								holder.iv_cover.setVisibility(View.VISIBLE);
								holder.ib_play.setVisibility(View.VISIBLE);
							}
							// The player replaces the cover only when playback has really begun,
							// which is what hides the loading bar.
							@Override
							public void onStartPlay() {
								holder.svp.setVisibility(View.VISIBLE);
								holder.iv_cover.setVisibility(View.GONE);
								holder.pb_loading.setVisibility(View.GONE);
							}
						});
					}else{
						// The position is read from the view before close() is called on it, so
						// the current row can resume from it in whichever view it is bound to
						// next.
						if(holder.svp==playingView){
							playTime=holder.svp.getCurrentPosition();
							playingView=null;
						}
						holder.svp.close();
						holder.svp.setVisibility(View.GONE);
					}
				}
				@Override
				public void onLoadingCancelled(String imageUri, View view) {
				}
			});
			viewHolder.ib_play.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// An empty or missing video URL only shows the "播放出错" toast and leaves the
					// state untouched.
					if ((mb.getVedioUrl()!=null)&&(!mb.getVedioUrl().equals(""))) {
						v.setVisibility(View.GONE);
						currentPosition=position;
						isPlaying=true;
						playingView=null;
						// Clearing playingView and playTime makes the next bind take the start
						// branch from the beginning, and notifyDataSetChanged triggers that bind
						// for all visible rows so other players get closed too.
						playTime=0;
						notifyDataSetChanged();
					} else
						Toast.makeText(cxt, "播放出错", Toast.LENGTH_SHORT).show();
				}
			});
			break;
		// The load animation runs as a placeholder until ImageCache fills the view; with no gif
		// URL the placeholder stays.
		case 2://动图区(一般对应1个图片文件)
			viewHolder.rl_iv.setVisibility(View.GONE);
			viewHolder.tv_text.setVisibility(View.GONE);
			viewHolder.rl.setVisibility(View.GONE);
			viewHolder.iv_gif.setVisibility(View.VISIBLE);
			viewHolder.iv_gif.setScaleType(ScaleType.CENTER_INSIDE);
			viewHolder.iv_gif.setImageDrawable(cxt.getResources().getDrawable(R.drawable.load));
			// The cast relies on R.drawable.load being an animation drawable.
			final AnimationDrawable drawable = (AnimationDrawable) viewHolder.iv_gif.getDrawable();
			drawable.start();
			LinearLayout.LayoutParams gifParams=(LinearLayout.LayoutParams) viewHolder.iv_gif.getLayoutParams();
			gifParams.width=LayoutParams.MATCH_PARENT;
			// Animated pictures are capped at two thirds of the screen height, e.g. on a
			// 1920-pixel-high screen a computed 1500 becomes 1280.
			if(newHeight>((ScreenUtils.getScreenHeight(cxt))*2/3)){
				newHeight=(ScreenUtils.getScreenHeight(cxt))*2/3;
			}
			gifParams.height=newHeight;
			viewHolder.iv_gif.setLayoutParams(gifParams);
			viewHolder.iv_gif.setTag(mb.getGifUrl());
			if(mb.getGifUrl()!=null){
				ImageCache.loadFromNet(mb.getGifUrl(),viewHolder.iv_gif);
			}
			viewHolder.iv_gif.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The tapped row is recorded before the viewer starts, so it is in place when
					// the host receives the result of request 1.
					picPosition=position;
					Intent intent = new Intent(cxt,SeePictureActivity.class);
					intent.putExtra("mainbean", mb);
					((Activity)cxt).startActivityForResult(intent,1);
				}
			});
			break;
		// Still pictures show only the first URL in the row; a tap passes the whole bean to the
		// viewer.
		case 3://图片区(一般对应1个图片文件区)
			viewHolder.rl.setVisibility(View.GONE);
			viewHolder.tv_text.setVisibility(View.GONE);
			viewHolder.iv_gif.setVisibility(View.GONE);
			viewHolder.rl_iv.setVisibility(View.VISIBLE);
			LinearLayout.LayoutParams picParams=(LinearLayout.LayoutParams) viewHolder.rl_iv.getLayoutParams();
			picParams.width=LayoutParams.MATCH_PARENT;
			//图片过高时限制高度，并显示"查看全部"
			final boolean isLarge;//标记图片是否超过屏幕
			// Tall pictures are capped at the screen height minus 200, e.g. 1920 gives 1720, and
			// then "see all" is shown and isLarge marks the cap for the load callback.
			if(newHeight>ScreenUtils.getScreenHeight(cxt)-200){
				newHeight=ScreenUtils.getScreenHeight(cxt)-200;
				viewHolder.tv_see_all.setVisibility(View.VISIBLE);
				isLarge=true;
			}else{
				isLarge=false;
				viewHolder.tv_see_all.setVisibility(View.GONE);
			}
			picParams.height=newHeight;
			viewHolder.rl_iv.setLayoutParams(picParams);
			// With no URLs the picture box keeps its size but gets no load or tap handler.
			final String[] urls = mb.getImageUrls();
			if(urls!=null&&urls.length>0){
				viewHolder.iv_image.setScaleType(ScaleType.CENTER_INSIDE);
				viewHolder.iv_image.setTag(viewHolder);
				// The scale type is set in the callback, after the bitmap, so the placeholder
				// keeps CENTER_INSIDE while loading.
				ImageLoader.getInstance().displayImage(urls[0], viewHolder.iv_image,options,new ImageLoadingListener() {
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
						((ImageView)view).setImageBitmap(loadedImage);
						// Capped pictures are centre-cropped, the rest are stretched to fill
						// the box.
						if(isLarge){
							//上下居中
							((ImageView)view).setScaleType(ScaleType.CENTER_CROP);
						}else{
							((ImageView)view).setScaleType(ScaleType.FIT_XY);
						}
					}
					@Override
					public void onLoadingCancelled(String imageUri, View view) {
					}
				});
				//查看大图
				viewHolder.iv_image.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Same request code 1 as the animated pictures, so picPosition is what
						// tells the two cases' rows apart.
						picPosition=position;
						Intent intent = new Intent(cxt,SeePictureActivity.class);
						intent.putExtra("mainbean", mb);
						((Activity)cxt).startActivityForResult(intent,1);
					}
				});
			}
			break;
		// Text posts show their body in tv_text; an empty or missing text leaves it blank but
		// visible.
		case 4://文字
			viewHolder.rl_iv.setVisibility(View.GONE);
			viewHolder.iv_gif.setVisibility(View.GONE);
			// The content line is hidden even when the header step above showed it.
			viewHolder.tv_content.setVisibility(View.GONE);
			viewHolder.rl.setVisibility(View.GONE);
			viewHolder.tv_text.setVisibility(View.VISIBLE);
			String text = mb.getText();
			if(text!=null&&!text.equals("")){
				viewHolder.tv_text.setText(text);
			}else{
				viewHolder.tv_text.setText("");
			}
			break;
		// Other types show only the header and gift parts, since all media areas were hidden in
		// the reset.
		default:
			break;
		}
		return convertView;
	}
	public int getCurrentPosition(){
		return currentPosition;
	}
	/**
	 * Keeps the row's child views found once at inflation, so reused rows skip the findViewById
	 * lookups.
	 */
	public class ViewHolder{
		TextView tv_see_all;
		RelativeLayout rl_iv;
		ImageView iv_image;
		GifImageView iv_gif;
		TextView tv_text;
		CircleImageView cv_user_adavtor;
		TextView tv_user_name;
		TextView tv_content;
		TextView tv_get_gift;
		TextView tv_gift_num;
		RelativeLayout rl;
		//视频播放
		VideoSuperPlayer svp;
		ProgressBar pb_loading;
		ImageButton ib_play;
		ImageView iv_cover;
	}
}
