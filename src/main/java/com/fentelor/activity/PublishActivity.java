/*
 * Lets the user write a post and attach photos, a gif or one video picked through
 * MediaPickerActivity, then uploads it as a POST to UrlUtil.PUBLISH. The medias list is shared by
 * the grid adapter, the picker result handler and the delete callback. After a photo pick of fewer
 * than nine non-gif items, the list ends with a type-3 placeholder whose tap reopens the photo
 * picker. The type field remembers which picker was opened last, so switching between photos and
 * video asks first and clears the list. On publish, the list's contents decide the numeric upload
 * type and which file fields are sent.
 */
package com.fentelor.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.fentelor.R;
import com.fentelor.activity.base.BaseActivity;
import com.fentelor.apdater.MediaAdapter;
import com.fentelor.listener.CommentListener;
import com.fentelor.util.HttpUtil;
import com.fentelor.util.JsonHandler;
import com.fentelor.util.ScreenUtils;
import com.fentelor.util.UrlUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import vn.tungdx.mediapicker.MediaItem;
import vn.tungdx.mediapicker.MediaOptions;
import vn.tungdx.mediapicker.activities.MediaPickerActivity;

/**
 * 我要发布
 *
 */
public class PublishActivity extends BaseActivity implements CommentListener{
    private  Button bt_publish; //发布按钮

    private EditText ed_public; //编辑
    private GridView gv;        //显示媒体文件
    private RelativeLayout rl_caozuo; //操作区域
    private ImageView iv_pic;   //发布图片
    private ImageView iv_video;  //发布视频
    /**
     * Items shown in the grid; it may end with a type-3 placeholder that has no file path and
     * still counts toward size().
     */
    private ArrayList<MediaItem> medias;
    private MediaAdapter adapter;

    /**
     * Set by pickPhoto and pickVideo before the picker opens, not by the picker's result.
     */
    private int type; //1代表添加了视频  2代表添加了图片
    /**
     * One builder is reused for every picker launch; each launch sets the media kind and selection
     * options before build().
     */
    private MediaOptions.Builder builder;
    private MediaOptions options;
    /**
     * Sent as "type": 1 one video, 2 one gif, 3 images, 4 text only; computed in onClick just
     * before httpPublish.
     */
    private int publishType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish);
        initHead();
        // initView must run before initListener, because the listeners are attached to the views
        // it looks up.
        initView();
        initListener();
    }

    @Override
    public void initView() {
        tv_head_title.setSingleLine(false);
        tv_head_title.setText("我要发布");
        bt_head_right.setText("发表");
        // The header's right button is hidden; publishing goes through bt_publish instead.
        bt_head_right.setVisibility(View.GONE);
        rl_caozuo=(RelativeLayout) findViewById(R.id.rl_caozuo);
        ed_public=(EditText) findViewById(R.id.et_public);
        gv=(GridView) findViewById(R.id.gv_media);
        iv_pic=(ImageView) findViewById(R.id.iv_add_pic);
        iv_video=(ImageView) findViewById(R.id.iv_add_video);
        bt_publish=(Button) findViewById(R.id.bt_publish);


        // The adapter holds this same list instance, so later add, remove and clear calls followed
        // by notifyDataSetChanged refresh the grid.
        medias=new ArrayList<>();
        adapter=new MediaAdapter(medias,this);
        gv.setAdapter(adapter);

        builder=new MediaOptions.Builder();
    }

    @Override
    public void initListener() {
        iv_head_back.setOnClickListener(this);
        bt_head_right.setOnClickListener(this);
        iv_pic.setOnClickListener(this);
        iv_video.setOnClickListener(this);
        bt_publish.setOnClickListener(this);
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 3 = "add" placeholder item
                if (medias.get(position).getType()==3){
                    pickPhoto();
                }
            }
        });
    }

    @Override
    public void loadData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_header_back:
                finish();
                break;
            case R.id.iv_add_pic:
                // Media from the other kind is never mixed in: with a video already chosen the
                // user must confirm clearing it, while an empty list goes straight to the picker.
                if (type==1&&medias.size()!=0){
                    showPicDialog("切换为发表图片，已选择的视频将从编辑器清除",2);
                }else {
                    pickPhoto();
                }
                break;
            case R.id.iv_add_video:
                if (type==2&&medias.size()!=0){
                    showPicDialog("切换为发表视频，已选择的图片将从编辑器清除",1);
                }else {
                    pickVideo();
                }
                break;
            case R.id.bt_publish:
                // "".endsWith(s) is true only when s is empty, so the toast appears only when both
                // the text and the media list are empty; whitespace-only text still counts as
                // content.
                if ("".endsWith(ed_public.getText().toString())&&medias.size()==0){
                    Toast.makeText(this,"亲，你还没有留下足迹呢",Toast.LENGTH_SHORT).show();
                    return;
                }

                // Example: a single type-4 item gives 2 (gif); two photos plus the placeholder
                // give size 3, hence 3.
                if (medias.size()==0){
                    publishType=4;
                }else if (medias.size()==1){
                    if (medias.get(0).getType() == 2){
                        publishType=1;
                    }else if (medias.get(0).getType() == 4){
                        publishType=2;
                    }else {
                        publishType=3;
                    }
                }else {
                    publishType=3;
                }

                httpPublish();
                break;

        }
    }

    /**
     * 发布
     */
    private void httpPublish() {
        Log.e("===",publishType+"发布的类型");
        RequestParams params=new RequestParams();
        params.add("type",""+publishType);
        params.add("content",ed_public.getText().toString());
        switch (publishType){
            case 1: //视频
                try {
                    // A FileNotFoundException is only printed, so the request is still sent
                    // without that file.
                    params.put("videoFile",new File(medias.get(0).getPathOrigin(this)));
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                break;
            case 2: //gif
                try {
                    params.put("gifFile",new File(medias.get(0).getPathOrigin(this)));
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                break;
            case 3: //图片
                // "length" counts every item including the placeholder, but only items with a
                // non-null path are attached; two photos plus the placeholder send length 3 with
                // url0 and url1.
                params.add("length",""+medias.size());
                for (int i=0;i<medias.size();i++){
                    try {
                        if (medias.get(i).getPathOrigin(this)!=null){
                            params.put("url"+i,new File(medias.get(i).getPathOrigin(this)));
                        }
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    Log.e("===",""+medias.get(i).getPathOrigin(this));
                }
                break;
            case 4:
                // Text-only posts send their text under "text" rather than "content".
                params.remove("content");
                params.add("text",ed_public.getText().toString());
                //传入文字
                break;
        }


        HttpUtil.post(UrlUtil.PUBLISH,params,new JsonHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                int code=response.optInt("code");
                String msg = response.optString("msg");
                // Code 0 means success; any other code shows the server's msg and leaves the
                // editor untouched.
                if (code==0){
                    // After success the editor is reset, so the same content cannot be sent again
                    // by a second tap.
                    medias.clear();
                    adapter.notifyDataSetChanged();
                    ed_public.setText("");
                    ScreenUtils.toggleInput(PublishActivity.this);
                    // Expects a "data" object carrying a "result" string to show.
                    Toast.makeText(PublishActivity.this, response.optJSONObject("data").optString("result"), Toast.LENGTH_SHORT).show();
                }else {
                    Toast.makeText(PublishActivity.this, msg, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(PublishActivity.this, "请求服务器失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                Toast.makeText(PublishActivity.this, "请求服务器失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 选择图片
     */
    private void pickPhoto() {
        type=2;
        // The trailing placeholder is removed so the picker gets only real items as its
        // preselection; onActivityResult adds it back, including when the picker is left without a
        // choice.
        if (medias.size()>0){
            if (medias.get(medias.size()-1).getType() == 3){
                medias.remove(medias.size() - 1);
            }
        }
        options=builder.selectPhoto().setMediaListSelected(medias).canSelectMultiPhoto(true).build();
        // Request code 4 is what onActivityResult matches for photo results.
        MediaPickerActivity.open(this, 4, options);
    }

    /**
     * 选择视频
     */
    private void pickVideo() {
        type=1;
        // A single video with no preselection; request code 5 routes the result.
        options=builder.selectVideo().canSelectMultiVideo(false).build();
        MediaPickerActivity.open(this,5,options);
    }

    /**
     * The parameter type shadows the field: 1 opens the video picker, any other value the photo
     * picker; the local AlertDialog builder likewise shadows the field.
     */
    private void showPicDialog(String msg,final int type) {
        final AlertDialog.Builder builder=new AlertDialog.Builder(this);
        builder.setTitle("提示").setMessage(msg).setCancelable(true)
                .setPositiveButton("是", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The list is emptied before the other picker opens, so old items of the
                        // previous kind are gone even if that picker is then cancelled.
                        medias.clear();
                        adapter.notifyDataSetChanged();
                        if (type==1){
                            pickVideo();
                        }else {
                            pickPhoto();
                        }
                    }
                }).setNegativeButton("否", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode==4&&resultCode==RESULT_OK){
            // A photo result replaces the whole list with the picker's selection, which included
            // the earlier items as preselection.
            medias.clear();
            // Exactly nine items fill the grid, so no placeholder is added.
            if (MediaPickerActivity.getMediaItemSelected(data).size()==9){
                medias.addAll(MediaPickerActivity.getMediaItemSelected(data));
            }else if (MediaPickerActivity.getMediaItemSelected(data).size()<9){
                Log.e("===",MediaPickerActivity.getMediaItemSelected(data).get(0).getType()+"第一个type");
                // A gif as first item gets no placeholder; otherwise one is appended so more
                // photos can be added.
                if (MediaPickerActivity.getMediaItemSelected(data).get(0).getType()==4){
                    medias.addAll(MediaPickerActivity.getMediaItemSelected(data));
                }else {
                    medias.addAll(MediaPickerActivity.getMediaItemSelected(data));
                    medias.add(new MediaItem(3,null));
                }
            }
            adapter.notifyDataSetChanged();
        }else if (requestCode==5&&resultCode==RESULT_OK){
            // A video result replaces the list and never gets a placeholder.
            medias.clear();
            medias.addAll(MediaPickerActivity.getMediaItemSelected(data));
            adapter.notifyDataSetChanged();

        }else if (requestCode==4&&medias.size()>0&&medias.size()<9&&medias.get(medias.size()-1).getType()==1){
            // The picker was left without a choice: pickPhoto's add placeholder comes back.
            medias.add(new MediaItem(3,null));
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCommentListener(int position) {
        // Example: nine photos, delete index 3, so a placeholder is appended (size 10) and removal
        // leaves eight photos plus the placeholder. With two or fewer items (one item plus the
        // placeholder) the whole list is cleared instead.
        if (medias.size()>2){
            if (medias.size()==9&&medias.get(8).getType()!=3){
                medias.add(new MediaItem(3,null));
            }
            medias.remove(position);
        }else {
            medias.clear();
        }
        adapter.notifyDataSetChanged();
    }
}
