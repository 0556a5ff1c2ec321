package com.fentelor.activity;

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
        setContentView(R.layout.activity_main);
        initView();
    }

    @Override
    public void initView() {
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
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
