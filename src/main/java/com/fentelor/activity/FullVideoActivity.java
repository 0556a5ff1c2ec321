/*
 * Plays one video full screen in landscape. loadData reads the video URL, its pixel width and
 * height, and a cover image URL from the launching intent. initView then sizes the cover to the
 * screen height, starts playback and sets the player callbacks. The cover and loading spinner stay
 * up until the player reports that play has started. When play finishes, or when the page type is
 * switched in landscape, the player is closed and the activity finishes, and onDestroy releases
 * the MediaPlayer created in initView.
 */
package com.fentelor.activity;

import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.android.video.widget.VideoSuperPlayer;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.fentelor.R;
import com.fentelor.activity.base.BaseActivity;
import com.fentelor.util.ScreenUtils;

public class FullVideoActivity extends BaseActivity {

	private String url;
	private MediaPlayer player;
	private VideoSuperPlayer mVideo;
	private int width;
	private int height;
	private String coverUrl;
	private ImageView iv_cover;
	private ProgressBar pb_loading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title and fullscreen requests come before setContentView, because window features
		// must be requested before any content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);  
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		getWindow().addFlags(WindowManager.LayoutParams. FLAG_FULLSCREEN);
		setContentView(R.layout.activity_full);
		// loadData has to run first: it finds mVideo and fills width and height, and initView uses
		// all three.
		loadData();
		initView();
	}
	
	@Override
	public void initView() {
			iv_cover = (ImageView) findViewById(R.id.iv_cover);
			pb_loading = (ProgressBar) findViewById(R.id.pb_loading);
		FrameLayout.LayoutParams iv_params = (FrameLayout.LayoutParams) iv_cover.getLayoutParams();
		iv_params.height = FrameLayout.LayoutParams.MATCH_PARENT;
		// The width keeps the video's aspect ratio at full screen height, and the double cast
		// stops integer division. For example, a 1080 screen height and a 1280x720 video give
		// 1080/720*1280 = 1920, where int math would give 1/1*1280 = 1280.
		iv_params.width = (int) ((double)ScreenUtils.getScreenHeight(this)/height * width);
		iv_cover.setLayoutParams(iv_params);
		ImageLoader.getInstance().displayImage(coverUrl, iv_cover);
		
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mVideo.getSuperVideoView().getLayoutParams();
		params.height = RelativeLayout.LayoutParams.MATCH_PARENT;
		params.width = (int) ((double)ScreenUtils.getScreenHeight(this)/height * width);
		mVideo.getSuperVideoView().requestFocus();
		mVideo.getSuperVideoView().invalidate();
		// Play starts at the "position" extra, or at 0 when that extra is absent. The new
		// MediaPlayer is kept in player so that onDestroy can release it.
		mVideo.loadAndPlay(player = new MediaPlayer(), url, getIntent().getIntExtra("position", 0), true);
		mVideo.setVideoPlayCallback(new VideoSuperPlayer.VideoPlayCallbackImpl() {
			
			@Override
			public void onSwitchPageType() {
				if(getRequestedOrientation()==ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
					mVideo.close();
					finish();
				}
			}
			
			@Override
			public void onPlayFinish() {
				 mVideo.close();
				 finish();
			}
			
			@Override
			public void onCloseVideo() {
			}

			@Override
			public void onStartPlay() {
				// The cover and spinner fill the view only while the video loads, and GONE also
				// removes them from the layout.
				pb_loading.setVisibility(View.GONE);
				iv_cover.setVisibility(View.GONE);
			}
		});
	}
	
	@Override
	public void initListener() {
		
	}

	/**
	 * However the screen goes, its player stops and is released.
	 */
	@Override
	protected void onDestroy() {
		mVideo.close();
		player.release();
		super.onDestroy();
	}
	
	@Override
	public void loadData() {
		mVideo = (VideoSuperPlayer) findViewById(R.id.video);
		url = getIntent().getExtras().getString("videoUrl");
		width = getIntent().getIntExtra("width", 0);
		height = getIntent().getIntExtra("height", 0);
		coverUrl = getIntent().getStringExtra("coverUrl");
	}
	
	@Override
	public void onClick(View v) {
		
	}
}
