/*
 * Shows one gift image, whose URL comes from the "giftUrl" intent extra, through the shared
 * ImageLoader; the close button leaves through onBackPressed.
 */
package com.fentelor.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.fentelor.R;
import com.fentelor.activity.base.BaseActivity;

/**
 * 查看礼物
 *
 */
public class SeeGiftActivity extends BaseActivity{
    private ImageView iv_gift;
    private Button bt_close;
    private String url;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Touching outside the window does not finish it; only the close button or back does.
        setFinishOnTouchOutside(false);
        setContentView(R.layout.activity_see_gift);
        // loadData must run first, because initView displays url right away.
        loadData();
        initView();
        initListener();
    }

    @Override
    public void initView() {
        iv_gift=(ImageView) findViewById(R.id.iv_gift);
        bt_close=(Button) findViewById(R.id.bt_close);
        ImageLoader.getInstance().displayImage(url, iv_gift);
    }

    @Override
    public void initListener() {
        bt_close.setOnClickListener(this);
    }

    @Override
    public void loadData() {
        url = getIntent().getStringExtra("giftUrl");
    }

    @Override
    public void onClick(View v) {
        onBackPressed();
    }
}
