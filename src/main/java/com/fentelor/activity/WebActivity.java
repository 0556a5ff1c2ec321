/*
 * Shows the page named by the intent's url extra under the title extra. onCreate calls loadData
 * last, after initView has created the WebView and set its client.
 */
package com.fentelor.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fentelor.R;
import com.fentelor.activity.base.BaseActivity;

/**
 * 网页：显示extra "url"，标题为extra "title"
 */
public class WebActivity extends BaseActivity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        initHead();
        initView();
        initListener();
        loadData();
    }

    @Override
    public void initView() {
        bt_head_right.setVisibility(View.GONE);
        tv_head_title.setText(getIntent().getStringExtra("title"));
        webView = (WebView) findViewById(R.id.web);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser app.
        webView.setWebViewClient(new WebViewClient());
    }

    @Override
    public void initListener() {
        iv_head_back.setOnClickListener(this);
    }

    @Override
    public void loadData() {
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    public void onClick(View v) {
        finish();
    }
}
