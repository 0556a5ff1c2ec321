/*
 * Shows the app's version name, read from the package manager, under a title bar with the right
 * button hidden. The back arrow is the only view given a click listener, so onClick closes the
 * screen without checking which view was clicked.
 */
package com.fentelor.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fentelor.R;
import com.fentelor.activity.base.BaseActivity;

/**
 * 关于：应用名称和版本
 */
public class AboutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        initHead();
        initView();
        initListener();
    }

    @Override
    public void initView() {
        bt_head_right.setVisibility(View.GONE);
        tv_head_title.setText("关于");
        // If the package lookup fails, the version text keeps whatever the layout sets, and the
        // error is only printed.
        try {
            String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            ((TextView) findViewById(R.id.tv_version)).setText("版本 " + version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initListener() {
        iv_head_back.setOnClickListener(this);
    }

    @Override
    public void loadData() {
    }

    @Override
    public void onClick(View v) {
        finish();
    }
}
