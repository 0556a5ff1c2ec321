package com.fentelor.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;

import com.fentelor.R;
import com.fentelor.activity.base.BaseFragmentActivity;

/**
 * 首页：内容为MainFragment，左侧抽屉为MeFragment
 */
public class MainActivity extends BaseFragmentActivity {

    private DrawerLayout drawerLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_main);
        initView();
    }

    @Override
    public void initView() {
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
    }

    /**
     * The feed's rows start their pages from this activity; their results go on to MainFragment. A
     * fragment's own requests carry its index above the low 16 bits and reach it through super.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode >> 16 == 0) {
            getSupportFragmentManager().findFragmentById(R.id.fragment_main).onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void initListener() {
    }

    @Override
    public void loadData() {
    }

    public DrawerLayout getDrawerLayout() {
        return drawerLayout;
    }
}
