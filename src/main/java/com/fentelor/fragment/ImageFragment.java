/*
 * Shows one full-screen image from the "url" argument, using a GifTouchImageView for GIFs and a
 * TouchImageView for other images; tapping either view goes back. loadData reads the arguments and
 * works out the height the image would have when scaled to screen width, and initView then uses
 * that height to choose the view's height or scale type.
 */
package com.fentelor.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.fentelor.R;
import com.fentelor.activity.base.BaseFragment;
import com.fentelor.custom.GifTouchImageView;
import com.fentelor.custom.TouchImageView;
import com.fentelor.util.ImageCache;
import com.fentelor.util.ScreenUtils;

/**
 * 存放图片的fragment
 * @类名 ImageFragment
 *
 */
public class ImageFragment extends BaseFragment {

	private String url;
	private TouchImageView iv;
	/**
	 * Image pixel dimensions from the arguments; together they give the aspect ratio for
	 * nowHeight.
	 */
	private int height;
	private int width;
	private boolean isGif;
	private GifTouchImageView iv_gif;

	public String getUrl() {
		return url;
	}

	/**
	 * Image height when scaled to screen width, e.g. screen width 1080 and a 540 x 800 image give
	 * 1080 / 540 * 800 = 1600.
	 */
	private int nowHeight;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_image, container, false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Must precede initView, which reads url, isGif and nowHeight from the arguments.
		loadData();
		initView(view);
		initListener();
	}

	@Override
	public void initView(View view) {
		iv = (TouchImageView) view.findViewById(R.id.iv_see);
		iv_gif = (GifTouchImageView) view.findViewById(R.id.iv_see_gif);
		if(isGif){
			// The cast requires the GIF view's parent to be a FrameLayout.
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) iv_gif.getLayoutParams();
			// Uses the scaled height unless it exceeds the screen; in that case it is clamped to
			// the screen height.
			if(nowHeight > ScreenUtils.getScreenHeight(getActivity())){
				params.height = ScreenUtils.getScreenHeight(getActivity());
			}else{
				params.height = nowHeight;
			}
			iv_gif.setLayoutParams(params);
			iv_gif.setVisibility(View.VISIBLE);
			iv_gif.setImageResource(R.drawable.gif_placeholder);
			ImageCache.loadFromNet(url, iv_gif);
		}else{
			// An image taller than the screen is cropped to fill it; a shorter one is shown whole
			// and centred.
			if(nowHeight > ScreenUtils.getScreenHeight(getActivity())){
				iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			} else{
				iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
			}
			iv.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(url, iv);
		}
		
	}

	@Override
	public void loadData() {
		Bundle bundle = getArguments();
		if(bundle != null){
			url = bundle.getString("url");
			isGif = bundle.getBoolean("isGif");
			height = bundle.getInt("height");
			width = bundle.getInt("width");
			// Division is done in double to keep the ratio exact. A width of 0 makes the quotient
			// infinite and the cast gives Integer.MAX_VALUE, so the image counts as taller than
			// the screen.
			nowHeight = (int) ((double)ScreenUtils.getScreenWidth(getActivity()) /width *height);
		}
	}

	@Override
	public void initListener() {
		// Both views get listeners, though only the one made visible in initView can be tapped.
		iv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getActivity().onBackPressed();
			}
		});
		iv_gif.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getActivity().onBackPressed();
			}
		});
	}
	
}
