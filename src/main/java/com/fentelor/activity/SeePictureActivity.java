/*
 * Opens a pager of images for a post passed in as a MainBean, with actions to save the current
 * image, open the share menu and like the post. loadData builds one ImageFragment per image, or a
 * single gif fragment, before initView creates the pager adapter over that list. A like goes to
 * UrlUtil.DIANZAN and the result is written back into the bean, which is returned to the caller
 * with the displayed share count when the user goes back.
 */
package com.fentelor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.fentelor.R;
import com.fentelor.UserHolder;
import com.fentelor.activity.base.BaseFragmentActivity;
import com.fentelor.bean.MainBean;
import com.fentelor.fragment.ImageFragment;
import com.fentelor.util.FileUtils;
import com.fentelor.util.HttpUtil;
import com.fentelor.util.JsonHandler;
import com.fentelor.util.UrlUtil;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONObject;

public class SeePictureActivity extends BaseFragmentActivity implements View.OnClickListener {
    private RelativeLayout rl_buttom;
    private Button bn_save;
    private ImageView iv_more;
    private ViewPager vp;
    /**
     * Built in loadData and served unchanged by ImagePagerAdapter; its order is the page order.
     */
    private ArrayList<ImageFragment> fragments;
    private ImagePagerAdapter adapter;
    private TextView tv_share_num;
    private TextView tv_like_num;
    private ImageView iv_like;
    /**
     * Read from the "mainbean" extra and returned as "mainBean", carrying the like state and share
     * count.
     */
    private MainBean mainBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_see_picture);
        // loadData runs before initView, which reads mainBean and wraps fragments in the adapter.
        loadData();
        initView();
        initListener();
    }

    @Override
    public void initView() {
        rl_buttom=(RelativeLayout) findViewById(R.id.rl_buttom);
        bn_save=(Button) findViewById(R.id.bn_save);
        iv_more=(ImageView) findViewById(R.id.iv_more);
        tv_share_num=(TextView) findViewById(R.id.tv_share_num);
        tv_like_num=(TextView) findViewById(R.id.tv_like_number);
        iv_like=(ImageView) findViewById(R.id.cb_like);
        // The like icon and count start from the bean's own values; httpZan later updates them.
        if (mainBean.isZan()){
            iv_like.setImageResource(R.mipmap.favorite);
        }else {
            iv_like.setImageResource(R.mipmap.like_ling);
        }
        // getNum_praise is passed to setText as is, while getShareCount is turned into a string
        // first.
        tv_like_num.setText(mainBean.getNum_praise());
        tv_share_num.setText(""+mainBean.getShareCount());
        vp=(ViewPager) findViewById(R.id.vp);
        adapter=new ImagePagerAdapter(getSupportFragmentManager());
        vp.setAdapter(adapter);
    }

    @Override
    public void initListener() {
        bn_save.setOnClickListener(this);
        iv_more.setOnClickListener(this);
        iv_like.setOnClickListener(this);
    }

    /**
     * Sends the post id with the device IMEI to the like endpoint.
     */
    private void httpZan() {
        RequestParams params=new RequestParams();
        params.add("id",""+mainBean.getId());
        params.add("device_id", UserHolder.getInstance().getIMEI());
        HttpUtil.get(UrlUtil.DIANZAN,params,new JsonHandler(){
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(SeePictureActivity.this, "请求服务器失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                int code=response.optInt("code");
                String msg =response.optString("msg");
                if (code==0){
                    JSONObject obj=response.optJSONObject("data");
                    String num=obj.optString("num_praise");
                    boolean zan=obj.optBoolean("zan");
                    // When the server reports zan false, the icon reverts, the count is left as
                    // shown and an already-loved toast appears.
                    if (zan){
                        iv_like.setImageResource(R.mipmap.favorite);
                        tv_like_num.setText(num);
                    }else {
                        iv_like.setImageResource(R.mipmap.like_ling);
                        Toast.makeText(SeePictureActivity.this, "已爱过", Toast.LENGTH_SHORT).show();
                    }
                    // Both values are stored in the bean so onBackPressed returns them.
                    mainBean.setIsZan(zan);
                    mainBean.setNum_praise(num);
                }else {
                    Toast.makeText(SeePictureActivity.this, msg, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void loadData() {
        mainBean = (MainBean) getIntent().getSerializableExtra("mainbean");
        String[] urls = mainBean.getImageUrls();
        fragments =new ArrayList<>();
        // Type 2 is a gif post: a single fragment is built from getGifUrl and the image URLs are
        // not used.
        if (mainBean.getType() ==2){
            ImageFragment imageFragment=new ImageFragment();
            Bundle bundle =new Bundle();
            bundle.putString("url",mainBean.getGifUrl());
            bundle.putBoolean("isGif",true);
            // Every fragment gets the bean's single height and width, not per-image sizes.
            bundle.putInt("height",mainBean.getHeight());
            bundle.putInt("width",mainBean.getWidth());
            imageFragment.setArguments(bundle);
            fragments.add(imageFragment);
        }else {
            for (int i=0;i<urls.length;i++){
                ImageFragment imageFragment=new ImageFragment();
                Bundle bundle =new Bundle();
                bundle.putString("url",urls[i]);
                bundle.putBoolean("isGif",false);
                bundle.putInt("height",mainBean.getHeight());
                bundle.putInt("width",mainBean.getWidth());
                imageFragment.setArguments(bundle);
                fragments.add(imageFragment);
            }
        }
    }

    @Override
    public void onBackPressed() {
        Intent intent=new Intent();
        // The displayed share count is parsed back into the bean, so that text must hold a plain
        // integer or parseInt throws NumberFormatException.
        mainBean.setShareCount(Integer.parseInt(tv_share_num.getText().toString()));
        intent.putExtra("mainBean",mainBean);
        setResult(RESULT_OK,intent);
        finish();
        // Passing 0, 0 turns off the closing animation.
        overridePendingTransition(0,0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.bn_save:
                //保存图片
                if (vp != null&&fragments!=null){
                    // Saves the image of the page currently shown, using that fragment's URL.
                    saveFile(fragments.get(vp.getCurrentItem()).getUrl());
                }
            break;
            case R.id.iv_more:
                showMore(mainBean, tv_share_num);
                break;
            case R.id.cb_like:
                // An already-liked post is not sent again; only a toast is shown.
                if (mainBean.isZan()){
                    Toast.makeText(this, "已爱过！", Toast.LENGTH_SHORT).show();
                }else {
                    httpZan();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 从服务器取图片
     */
    public void saveFile(final String url) {
        // A null or empty URL does nothing, with no toast.
        if(url != null&&!url.equals("")) {
            Toast.makeText(this,"图片正在后台下载",Toast.LENGTH_SHORT).show();
            HttpUtil.get(url, new BinaryHttpResponseHandler() {
                @Override
                public void onSuccess(int i, Header[] headers, byte[] bytes) {
                    // The name is the current time in milliseconds plus the URL's extension from
                    // its last dot; a URL ending in "cat.png" gives the millisecond count followed
                    // by ".png".
                    String filename = System.currentTimeMillis()+url.substring(url.lastIndexOf("."));
                    FileUtils.downLoadPic(filename,bytes);
                    Toast.makeText(SeePictureActivity.this,"图片已保存至"+ FileUtils.getDownloadPath("pic"),Toast.LENGTH_SHORT).show();

                }

                @Override
                public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                    Toast.makeText(SeePictureActivity.this,"图片下载失败", Toast.LENGTH_SHORT).show();
                }
            });

        }
    }


    /**
     * Hands out the prebuilt fragments from the list instead of creating new ones per position.
     */
    class ImagePagerAdapter extends FragmentPagerAdapter {

        public ImagePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }
    }
}
