/*
 * Base FragmentActivity giving subclasses a shared header and a WeChat share flow. showMore checks
 * login state through UserHolder, then either shares at once or asks first. share shows a
 * full-screen popup with friend and moments buttons and dims the window with setShadow; the
 * popup's dismiss listener restores it with cancelShadow. Each share button sends the content
 * through ShareSDK, then sendServer bumps the visible share counter and, for logged-in users,
 * reports the share before the popup closes.
 */
package com.fentelor.activity.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.Platform.ShareParams;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.fentelor.R;
import com.fentelor.UserHolder;
import com.fentelor.activity.LoginActivity;
import com.fentelor.bean.MainBean;
import com.fentelor.util.HttpUtil;
import com.fentelor.util.UrlUtil;

import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONObject;

public abstract class BaseFragmentActivity extends FragmentActivity {

	/**
	 * Header views filled by initHead; they stay null until it runs.
	 */
	protected ImageView iv_head_back;
	protected TextView tv_head_title;
	protected Button bt_head_right;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Must run after setContentView with a layout holding the three header ids, since findViewById
	 * returns null for any id the layout lacks.
	 */
	public void initHead() {
		iv_head_back = (ImageView) findViewById(R.id.iv_header_back);
		tv_head_title = (TextView) findViewById(R.id.tv_header_title);
		bt_head_right = (Button) findViewById(R.id.btn_header_right);
	}

	public void showMore(final MainBean bean, final TextView tv_share) {

		// Logged-in users go straight to the popup. Others see a dialog where the positive button
		// opens LoginActivity without sharing and the negative button shares anyway.
		if (UserHolder.getInstance().isLogined())
			share(bean, tv_share);
		else
			new AlertDialog.Builder(BaseFragmentActivity.this).setTitle("提示").setMessage("登录之后分享可以积分换礼物哦！").setPositiveButton("去登陆", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent(BaseFragmentActivity.this, LoginActivity.class);
					startActivity(intent);
					dialog.dismiss();
				}
			}).setNegativeButton("不了", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					share(bean, tv_share);
					dialog.dismiss();
				}
			}).show();

	}

	private void share(final MainBean bean, final TextView tv_share) {
		// One local listener serves both buttons; toasts are posted through runOnUiThread so they
		// show on the UI thread whichever thread the SDK calls back on. A cancelled share shows
		// nothing.
		class MyPlatformActionListener implements PlatformActionListener {
			@Override
			public void onComplete(Platform platform, int i, HashMap<String, Object> stringObjectHashMap) {
				BaseFragmentActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(BaseFragmentActivity.this, "分享成功", Toast.LENGTH_SHORT).show();
					}
				});
			}

			@Override
			public void onError(Platform platform, int i, Throwable throwable) {
				BaseFragmentActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(BaseFragmentActivity.this, "分享失败", Toast.LENGTH_SHORT).show();
					}
				});
			}

			@Override
			public void onCancel(Platform platform, int i) {

			}
		}
		final MyPlatformActionListener actionListener = new MyPlatformActionListener();
		final ImageView iv_wx;
		final ImageView iv_pyq;
		final PopupWindow pop;
		LinearLayout ll_container;
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.pop_more, null);
		iv_pyq = (ImageView) view.findViewById(R.id.iv_pyq);
		iv_wx = (ImageView) view.findViewById(R.id.iv_wx);

		ll_container = (LinearLayout) view.findViewById(R.id.ll_container);
		// Unlike the header height in the plain activity base, this popup fills the window in both
		// directions; the last argument makes it focusable so it receives key events such as back.
		pop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		pop.setOutsideTouchable(true);
		// Outside touch is paired with a background drawable so that taps outside the popup can
		// dismiss it.
		pop.setBackgroundDrawable(getResources().getDrawable(R.drawable.pop_bg));
		pop.setFocusable(true);
		// Every way of closing the popup ends here, restoring the alpha that setShadow lowers at
		// the end of this method.
		pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
			public void onDismiss() {
				cancelShadow(BaseFragmentActivity.this);
			}
		});

		iv_wx.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Builds a webpage share from the bean's title, description, link and image URL
				// for WeChat friends.
				ShareParams wechat = new ShareParams();
				wechat.setShareType(Platform.SHARE_WEBPAGE);
				wechat.setTitle(bean.getShare_title());
				wechat.setText(bean.getDes());
				wechat.setUrl(bean.getShare_url());
				wechat.setImageUrl(bean.getShare_img());
				Platform weixin = ShareSDK.getPlatform(BaseFragmentActivity.this, Wechat.NAME);
				weixin.setPlatformActionListener(actionListener);
				// share only starts the SDK call, so sendServer below counts the share at click
				// time, before the listener reports success, failure or cancel.
				weixin.share(wechat);
				// 发送服务器统计
				sendServer(tv_share, bean);
				closePopupWindow(pop, BaseFragmentActivity.this);
			}
		});
		iv_pyq.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Same content as the friends button, sent to WeChat Moments.
				ShareParams wechatMoments = new ShareParams();
				wechatMoments.setShareType(Platform.SHARE_WEBPAGE);
				wechatMoments.setTitle(bean.getShare_title());
				wechatMoments.setText(bean.getDes());
				wechatMoments.setImageUrl(bean.getShare_img());
				wechatMoments.setUrl(bean.getShare_url());
				Platform weixin = ShareSDK.getPlatform(BaseFragmentActivity.this, WechatMoments.NAME);
				weixin.setPlatformActionListener(actionListener);
				weixin.share(wechatMoments);

				// 发送服务器统计
				sendServer(tv_share, bean);
				closePopupWindow(pop, BaseFragmentActivity.this);
			}
		});
		// Since the popup covers the whole window, a tap on this container area is the way to
		// close it without sharing.
		ll_container.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closePopupWindow(pop, BaseFragmentActivity.this);
			}
		});

		pop.showAtLocation(view, Gravity.CENTER, 0, 0);

		// One Animation instance drives both icons, so they animate in step.
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.share_anim);
		iv_wx.startAnimation(animation);
		iv_pyq.startAnimation(animation);

		// Dims the window once the popup is up; the dismiss listener undoes it.
		setShadow(BaseFragmentActivity.this);

	}

	/**
	 * With a non-null tv_share it adds one to the bean's count and shows it, e.g. 5 becomes 6 in
	 * both; null skips that. Only logged-in users trigger the server call, keyed by the bean id,
	 * and its response is ignored.
	 */
	public void sendServer(final TextView tv_share, MainBean bean) {
		// 更新分享数量
		if (tv_share != null) {
			tv_share.setText("" + (bean.getShareCount() + 1));
			bean.setShareCount(bean.getShareCount() + 1);
		}

		// 服务器统计
		if (UserHolder.getInstance().isLogined()) {
			HttpUtil.get(UrlUtil.SHARE + "?id=" + bean.getId(), new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

				}
			});
		}
	}

	/**
	 * 设置阴影背景
	 * 
	 * @param context
	 */
	public static void setShadow(Context context) {
		// Casts the context, so it must be an Activity; 0.4 alpha makes the whole window
		// translucent behind the popup.
		WindowManager.LayoutParams params = ((Activity) context).getWindow().getAttributes();
		params.alpha = 0.4f;
		((Activity) context).getWindow().setAttributes(params);
	}

	/**
	 * 取消阴影背景
	 * 
	 * @param context
	 */
	public static void cancelShadow(Context context) {
		WindowManager.LayoutParams params = ((Activity) context).getWindow().getAttributes();
		params.alpha = 1f;
		((Activity) context).getWindow().setAttributes(params);
	}

	/**
	 * 取消popupWindow对话框
	 * 
	 * @param popupWindow
	 * @param cxt
	 */
	public static void closePopupWindow(PopupWindow popupWindow, Context cxt) {
		// Does nothing when the popup is null or already hidden, so repeated calls are allowed.
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}

	/**
	 * Nothing in this class calls these hooks; each subclass chooses when to run them.
	 */
	public abstract void initView();

	public abstract void initListener();

	public abstract void loadData();
}
