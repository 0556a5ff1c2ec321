/*
 * Lets the user send feedback text. A non-empty entry is posted to FADEBACK together with the
 * stored device id, and the JSON answer decides what happens next. Code 0 shows data.result as a
 * toast and closes the screen. Any other code shows msg and keeps the text, so the user can send
 * it again. A transport failure shows a fixed toast.
 */
package com.fentelor.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.fentelor.R;
import com.fentelor.UserHolder;
import com.fentelor.activity.base.BaseActivity;
import com.fentelor.util.HttpUtil;
import com.fentelor.util.JsonHandler;
import com.fentelor.util.UrlUtil;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 意见反馈
 */
public class FadeBackActivity extends BaseActivity {

    private EditText et_content;
    private Button bt_send;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fadeback);
        initHead();
        initView();
        initListener();
    }

    @Override
    public void initView() {
        bt_head_right.setVisibility(View.GONE);
        tv_head_title.setText("意见反馈");
        et_content = (EditText) findViewById(R.id.et_content);
        bt_send = (Button) findViewById(R.id.bt_send);
    }

    @Override
    public void initListener() {
        iv_head_back.setOnClickListener(this);
        bt_send.setOnClickListener(this);
    }

    @Override
    public void loadData() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_header_back:
                finish();
                break;
            case R.id.bt_send:
                // isEmpty checks the raw editable, so only zero characters are refused; text made
                // only of spaces is still sent.
                if (TextUtils.isEmpty(et_content.getText())) {
                    Toast.makeText(this, "内容不能为空哦!", Toast.LENGTH_SHORT).show();
                    return;
                }
                httpFadeBack();
                break;
        }
    }

    private void httpFadeBack() {
        RequestParams params = new RequestParams();
        params.add("content", et_content.getText().toString());
        // getIMEI creates the id on first use and stores it, so every feedback from this install
        // carries the same device_id.
        params.add("device_id", UserHolder.getInstance().getIMEI());
        HttpUtil.post(UrlUtil.FADEBACK, params, new JsonHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // optInt returns 0 when code is missing, so an answer without a code field is
                // treated as success.
                if (response.optInt("code") == 0) {
                    Toast.makeText(FadeBackActivity.this, response.optJSONObject("data").optString("result"), Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    Toast.makeText(FadeBackActivity.this, response.optString("msg"), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(FadeBackActivity.this, "请求服务器失败", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
