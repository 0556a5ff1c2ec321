/*
 * Lets the user claim a gift by entering a name, phone and address. The gift image URL, article id
 * and gift id arrive as intent extras, the form is checked locally, and the values are sent to
 * UrlUtil.FILL_MESSAGE with a GET request. loadData must run before a submit, because httpAddress
 * reads articleId and giftId from the fields it fills. On a success code the server's data text is
 * toasted and RESULT_OK is returned as the screen closes; otherwise the server message or a
 * generic failure toast is shown and the form stays open.
 */
package com.fentelor.activity;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.fentelor.R;
import com.fentelor.activity.base.BaseActivity;
import com.fentelor.util.HttpUtil;
import com.fentelor.util.JsonHandler;
import com.fentelor.util.REUtil;
import com.fentelor.util.UrlUtil;

import org.apache.http.Header;
import org.json.JSONObject;

public class fillAddressActivity extends BaseActivity{

    private EditText et_address;
    private EditText et_phone;
    private EditText et_name;
    private Button bt_submit;
    private ImageView iv_gift;
    /**
     * Gift image URL from the "giftPic" extra, used only for display.
     */
    private String giftPic;
    private String articleId;
    private String giftId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fill_address);
        initView();
        loadData();
        initListener();
    }

    @Override
    public void initView() {
        iv_gift = (ImageView) findViewById(R.id.iv_gif);
        et_address = (EditText) findViewById(R.id.et_address);
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_name = (EditText) findViewById(R.id.et_name);
        bt_submit = (Button) findViewById(R.id.bt_submit);

    }

    @Override
    public void initListener() {
        bt_submit.setOnClickListener(this);

        et_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // The annotation only silences the lint check; the relative drawable call below still
            // needs API 17 at run time.
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Both branches set the same leftMargin from R.dimen.fill_gift_name and differ
                // only in the start icon, so the field keeps its position as the icon appears and
                // disappears.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) et_name.getLayoutParams();
                // 有内容时隐藏左侧图标，为空时显示
                if (s.length() > 0){
                    et_name.setCompoundDrawables(null,null,null,null);
                    params.leftMargin = (int) getResources().getDimension(R.dimen.fill_gift_name);
                    et_name.setLayoutParams(params);
                }else{
                    // The relative variant puts the icon on the start side, which is the left in
                    // left-to-right layouts, at its intrinsic size.
                    et_name.setCompoundDrawablesRelativeWithIntrinsicBounds(getResources().getDrawable(R.mipmap.fill_ed),null,null,null);
                    params.leftMargin = (int) getResources().getDimension(R.dimen.fill_gift_name);
                    et_name.setLayoutParams(params);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void loadData() {
        giftPic = getIntent().getStringExtra("giftPic");
        // The "giftId" extra is sent to the server as "shareId".
        giftId = getIntent().getStringExtra("giftId");
        articleId = getIntent().getStringExtra("articleId");
        ImageLoader.getInstance().displayImage(giftPic, iv_gift);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_submit:
                // Emptiness is checked before the phone format, so an empty form gets the
                // empty-field toast rather than the format one. Input made only of spaces counts
                // as non-empty here.
                if (TextUtils.isEmpty(et_address.getText()) || TextUtils.isEmpty(et_phone.getText()) || TextUtils.isEmpty(et_name.getText())){
                    Toast.makeText(this, "不能有空内容哦", Toast.LENGTH_SHORT).show();
                    return;
                }
                // REUtil.isMobileNum decides which phone formats are accepted; a failed check
                // stops here without sending a request.
                if (!REUtil.isMobileNum(et_phone.getText().toString())){
                    Toast.makeText(this, "手机号的格式不正确", Toast.LENGTH_SHORT).show();
                    return;
                }
                httpAddress();
                break;
        }
    }

    private void httpAddress() {
        RequestParams params = new RequestParams();
        params.add("name",et_name.getText().toString());
        params.add("phone",et_phone.getText().toString());
        params.add("address",et_address.getText().toString());
        params.add("articleId",articleId);
        params.add("shareId",giftId);
        HttpUtil.get(UrlUtil.FILL_MESSAGE, params, new JsonHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // optInt yields 0 when "code" is absent or not a number, so such a response takes
                // the success branch.
                int code = response.optInt("code");
                String msg = response.optString("msg");
                if (code == 0){
                    // On success the text to show comes from "data", while errors use "msg".
                    Toast.makeText(fillAddressActivity.this, response.optString("data"), Toast.LENGTH_SHORT).show();

                    setResult(RESULT_OK);
                    // onBackPressed closes the screen after setResult, so the caller receives
                    // RESULT_OK.
                    onBackPressed();
                }else{
                    Toast.makeText( fillAddressActivity.this,msg,Toast.LENGTH_SHORT ).show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Only the status code and the exception message are logged; responseString is
                // neither logged nor shown.
                Log.e( "===",statusCode + "  " + throwable.getMessage() );
                Toast.makeText( fillAddressActivity.this,"请求服务器失败",Toast.LENGTH_SHORT ).show();
            }
        });
    }

}
