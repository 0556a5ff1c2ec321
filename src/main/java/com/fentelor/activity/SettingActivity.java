/*
 * Settings screen that keeps three stored on/off preferences (notice, ring, shake) in check boxes,
 * shows and clears the cache size, opens the feedback and about screens, and logs the user out.
 * onCreate binds the views, then loads the stored values into the check boxes, and only then
 * attaches the listeners. Because of that order, the first setChecked calls raise no toasts and
 * change no push state. Each toggle writes its new value back through UserHolder under the same
 * key it was read from, and turning notices off also clears the ring and shake boxes. Logging out
 * returns RESULT_OK to the caller before finishing.
 */
package com.fentelor.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.fentelor.R;
import com.fentelor.UserHolder;
import com.fentelor.activity.base.BaseActivity;
import com.fentelor.bean.User;
import com.fentelor.util.DataCleanManager;
import com.fentelor.util.FileUtils;

import java.io.File;

/**
 * 设置界面
 */
public class SettingActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener{

    private CheckBox cb_start;
    private CheckBox cb_ling_start;
    private CheckBox cb_vit_start;
    private RelativeLayout rl_about;
    private RelativeLayout rl_cache;
    private ImageView iv_head_back;
    private TextView tv_head_title;
    private Button bt_head_right;
    private TextView tv_cache_size;
    private RelativeLayout rl_idea;
    /**
     * Built once in initView and reused for every cache clear, so the clear confirmation relies on
     * initView having run first.
     */
    private ProgressDialog progressDialog;
    private Button bt_loginout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        initView();
        loadData();
        initListener();
    }

    @Override
    public void initView() {
        cb_ling_start = (CheckBox) findViewById(R.id.cb_ling_start);
        cb_start = (CheckBox) findViewById(R.id.cb_start);
        cb_vit_start = (CheckBox) findViewById(R.id.cb_vi_start);
        rl_about = (RelativeLayout) findViewById(R.id.rl_about);
        rl_cache = (RelativeLayout) findViewById(R.id.rl_cache);
        rl_idea = (RelativeLayout) findViewById(R.id.rl_idea);
        tv_cache_size = (TextView) findViewById(R.id.tv_cache_size);
        iv_head_back = (ImageView) findViewById(R.id.iv_header_back);
        tv_head_title = (TextView) findViewById(R.id.tv_header_title);
        bt_head_right = (Button) findViewById(R.id.btn_header_right);
        bt_loginout = (Button) findViewById(R.id.bt_loginout);

        tv_head_title.setText("设置");
        bt_head_right.setVisibility(View.GONE);
        // 未登录时隐藏退出登录按钮
        if (UserHolder.getInstance().isLogined()){
            bt_loginout.setVisibility(View.VISIBLE);
        }else{
            bt_loginout.setVisibility(View.GONE);
        }

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("正在清除...");

    }

    @Override
    public void initListener() {
        cb_ling_start.setOnCheckedChangeListener(this);
        cb_start.setOnCheckedChangeListener(this);
        cb_vit_start.setOnCheckedChangeListener(this);
        rl_about.setOnClickListener(this);
        rl_cache.setOnClickListener(this);
        rl_idea.setOnClickListener(this);
        iv_head_back.setOnClickListener(this);
        bt_loginout.setOnClickListener(this);
    }

    @Override
    public void loadData() {
        // Keys must match those written in onCheckedChanged: "ring" for cb_ling_start, "shake" for
        // cb_vit_start and "notice" for cb_start.
        cb_ling_start.setChecked( UserHolder.getInstance().getSetting("ring") );
        cb_start.setChecked( UserHolder.getInstance().getSetting("notice") );
        cb_vit_start.setChecked( UserHolder.getInstance().getSetting("shake") );
        try {
            // Measures the directory at FileUtils.getCachePath(). If reading it throws, the
            // exception is only printed and the label keeps the text from the layout.
            String cacheSize = DataCleanManager.getCacheSize(new File(FileUtils.getCachePath()));
            tv_cache_size.setText( cacheSize );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles taps from the views registered in initListener; the three check boxes report to
     * onCheckedChanged instead.
     */
    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.iv_header_back:
                finish();
                break;
            case R.id.rl_idea:
                startActivity(new Intent(SettingActivity.this, FadeBackActivity.class));
                break;
            case R.id.rl_about:
                Intent intent = new Intent(SettingActivity.this, AboutActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_cache:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("系统提示").setMessage("是否清除缓存？").setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog stays up for about a second. cleanCustomCache runs here on
                        // the UI thread, and a Runnable posted on the tapped view hides the dialog
                        // 1000 ms later.
                        progressDialog.show();
                        DataCleanManager.cleanCustomCache(FileUtils.getCachePath());
                        v.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.dismiss();
                                // The label is set to a fixed zero text rather than measured again
                                // with getCacheSize.
                                tv_cache_size.setText("0.0bit");
                            }
                        }, 1000);
                    }
                }).show();
                break;

            case R.id.bt_loginout:
                // Both third-party logins are removed from ShareSDK, so neither QQ nor WeChat
                // keeps a stored account after logout, whichever one was used to sign in.
                Platform qq = ShareSDK.getPlatform(this, QQ.NAME);
                qq.removeAccount();
                Platform weixin = ShareSDK.getPlatform(this, Wechat.NAME);
                weixin.removeAccount();
                UserHolder.getInstance().setLoginState(false);//取消登录信息，其他的保留
                // An empty User replaces the previous one instead of leaving the old user's fields
                // in place.
                UserHolder.getInstance().setLoginUser(new User());
                // Only this path sets a result; the header back button finishes without one.
                setResult(RESULT_OK, null);
                finish();
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        String text = "";
        switch (buttonView.getId()){
            case R.id.cb_start:
                if (isChecked){
                    text = "接收通知";
                    // resumePush and stopPush switch JPush delivery on and off; the "notice" flag
                    // is saved below in both branches.
                    JPushInterface.resumePush(this);//极光推送resume
                }else{
                    text = "关闭通知";
                    // If these boxes were checked, each setChecked call re-enters this method for
                    // that box, which shows its own toast and saves false. Turning notices back on
                    // does not restore them.
                    cb_ling_start.setChecked(false);
                    cb_vit_start.setChecked(false);
                    JPushInterface.stopPush(this);
                }
                Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
                UserHolder.getInstance().setSetting("notice",isChecked);
                break;
            case R.id.cb_ling_start:
                if (isChecked){
                    text = "已经开启铃声";
                }else{
                    text = "已经关闭铃声";
                }
                Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
                UserHolder.getInstance().setSetting("ring", isChecked);
                break;
            case R.id.cb_vi_start:
                if (isChecked){
                    text = "已经开启震动";
                }else{
                    text = "已经关闭震动";
                }
                Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
                UserHolder.getInstance().setSetting("shake", isChecked);
                break;
        }
    }

}
