/*
 * Logs a user in through QQ or WeChat. A tap asks ShareSDK for that platform's user info,
 * onComplete copies the returned nickname, avatar and user id into a User, and httpLogin posts
 * these to the server's login URL. When the server replies with code 0, its copy of the user
 * replaces that User and is stored on UserHolder as logged in. The activity then broadcasts
 * "action_login" and closes. Any other code shows the server's message. A failed request shows a
 * toast and removes the platform account. ShareSDK is initialized in onCreate before any platform
 * is fetched.
 */
package com.fentelor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.fentelor.R;
import com.fentelor.UserHolder;
import com.fentelor.activity.base.BaseActivity;
import com.fentelor.bean.User;
import com.fentelor.util.HttpUtil;
import com.fentelor.util.JsonHandler;
import com.fentelor.util.UrlUtil;

import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements PlatformActionListener {

	private LinearLayout ll_qq;
	private LinearLayout ll_weixin;
	private TextView tv_cancel;
	private TextView tv_ok;
	private User user;
	private Platform platform;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		ShareSDK.initSDK(this);
		initView();
		initListener();
	}
	@Override
	public void initView() {
		ll_qq = (LinearLayout) findViewById(R.id.ll_qq);
		ll_weixin = (LinearLayout) findViewById(R.id.ll_weixin);
		tv_cancel = (TextView) findViewById(R.id.tv_cancel);
		tv_ok = (TextView) findViewById(R.id.tv_ok);
	}

	@Override
	public void initListener() {
		ll_qq.setOnClickListener(this);
		ll_weixin.setOnClickListener(this);
		tv_cancel.setOnClickListener(this);
		tv_ok.setOnClickListener(this);
	}

	@Override
	public void loadData() {
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_cancel:
			onBackPressed();
			break;
		// The OK button and the WeChat row take the same path, and both log in through WeChat.
		case R.id.tv_ok:
			platform = ShareSDK.getPlatform(LoginActivity.this, Wechat.NAME);
			platform.showUser(null);
			// With this activity as the listener, the platform's result comes back through
			// onComplete, onError or onCancel below.
			platform.setPlatformActionListener(this);
			break;
		case R.id.ll_weixin:
			platform = ShareSDK.getPlatform(LoginActivity.this, Wechat.NAME);
			platform.showUser(null);
			platform.setPlatformActionListener(this);
			break;
		case R.id.ll_qq:
			platform = ShareSDK.getPlatform(LoginActivity.this, QQ.NAME);
			platform.showUser(null);
			platform.setPlatformActionListener(this);
			break;
		default:
			break;
		}
	}
	

	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> hashMap) {
		// Only the user-info action leads to a server login, and results of any other action are
		// ignored.
		if(action==Platform.ACTION_USER_INFOR){
			setFinishOnTouchOutside(true);
			user = new User();
			// The two platforms return user data in different places: QQ's nickname and avatar
			// come from the result map, while WeChat's come from the platform's stored account
			// data.
			if(platform.getName()==QQ.NAME){
				user.setNickName(hashMap.get("nickname").toString());
				user.setAdav(hashMap.get("figureurl_qq_2").toString());
				user.setId(platform.getDb().getUserId());
				// The request is posted to the UI thread, so its response handler and toasts run
				// there whatever thread delivered this callback.
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						httpLogin(user);
					}
				});
			}else if(platform.getName()==Wechat.NAME){
				PlatformDb db = platform.getDb();
				user.setId(db.getUserId());
				user.setAdav(db.getUserIcon());
				user.setNickName(db.getUserName());
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						httpLogin(user);
					}
				});
			}
		}
	}
	
	
	@Override
	public void onError(Platform platform, int action, Throwable throwable) {
		Log.e("===", "登录 失败"+throwable.getMessage());
	}
	@Override
	public void onCancel(Platform platform, int action) {
	}

	private void httpLogin(User loginUser) {
		RequestParams params = new RequestParams();
		params.add("userName", loginUser.getNickName());
		params.add("userIcon", loginUser.getAdav());
		params.add("userId", loginUser.getId());
		HttpUtil.post(UrlUtil.LOGIN, params, new JsonHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
				int code = response.optInt("code");
				String msg = response.optString("msg");
				if(code==0){
					// The user object under data is parsed with Gson into a new User. That User
					// replaces the one built from the platform, and it is the one UserHolder
					// stores.
					JSONObject userObj = response.optJSONObject("data").optJSONObject("user");
					Gson gson = new Gson();
					LoginActivity.this.user = gson.fromJson(userObj.toString(), User.class);
					UserHolder.getInstance().setLoginState(true);
					UserHolder.getInstance().setLoginUser(user);
					Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
					// The broadcast notifies any receiver registered for "action_login" before
					// this screen closes.
					LoginActivity.this.sendBroadcast(new Intent("action_login"));
					LoginActivity.this.finish();
				}else{
					Toast.makeText(LoginActivity.this, msg, Toast.LENGTH_SHORT).show();
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,Throwable throwable, JSONArray errorResponse) {
				Toast.makeText(LoginActivity.this, "请求服务器失败", Toast.LENGTH_SHORT).show();
				// platform is the one last chosen in onClick, so it is null only if no login was
				// started. When it is set, its account is removed after the server request fails.
				if(platform!=null){
					platform.removeAccount();
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,String responseString, Throwable throwable) {
				Toast.makeText(LoginActivity.this, "请求服务器失败", Toast.LENGTH_SHORT).show();
				if(platform!=null){
					platform.removeAccount();
				}
			}
			
		});
	}
}
