/*
 * Binds a list of MainBean items into feed rows and keeps one ViewHolder per inflated row as the
 * view's tag, so recycled views skip findViewById. A row shows the author, optional text, like,
 * comment, share and collection controls, an optional gift badge, and one media area picked by the
 * item's type: video, gif, picture or text. Like and collection clicks send HTTP requests, then
 * update the row and the bean from the JSON reply. Inline video is coordinated through the fields
 * currentPosition, playingView, playTime and isPlaying: a play click records the row and calls
 * notifyDataSetChanged, and the cover-load callback of each rebound video row then starts, keeps
 * or stops its player.
 */
package com.fentelor.apdater;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.video.widget.MediaHelp;
import com.android.video.widget.VideoSuperPlayer;
import com.android.video.widget.VideoSuperPlayer.VideoPlayCallbackImpl;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.fentelor.R;
import com.fentelor.UserHolder;
import com.fentelor.activity.FullVideoActivity;
import com.fentelor.activity.LoginActivity;
import com.fentelor.activity.MyCollectionActivity;
import com.fentelor.activity.SeeGiftActivity;
import com.fentelor.activity.SeePictureActivity;
import com.fentelor.activity.base.BaseFragmentActivity;
import com.fentelor.bean.MainBean;
import com.fentelor.bean.User;
import com.fentelor.custom.CircleImageView;
import com.fentelor.util.HttpUtil;
import com.fentelor.util.JsonHandler;
import com.fentelor.util.ImageCache;
import com.fentelor.util.ScreenUtils;
import com.fentelor.util.UrlUtil;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

/**
 * Lint annotation for the relative compound-drawable calls below, which exist from API 17; it adds
 * no runtime version check.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
public class MainBeanAdapter extends BaseAdapter {
    /**
     * Used for inflation, resources, toasts and starting activities; click handlers also cast it
     * to Activity and BaseFragmentActivity, so it must be such an activity for those clicks to
     * work.
     */
    private Context cxt;
    /**
     * The caller's list itself, not a copy; changes to it appear once the adapter is notified.
     */
    private ArrayList<MainBean> mainList;
    // display options
    private DisplayImageOptions options;
    /**
     * -1 means no row is selected for playback; set by a play click or setCurrentPosition, and put
     * back to -1 on close, finish or the full-screen switch.
     */
    private int currentPosition = -1; // 当前正在播放的 view 的位置
    /**
     * Set true by a play click and false on close or finish; the adapter does not read it itself,
     * callers read it through isPlaying().
     */
    private boolean isPlaying;
    /**
     * The player view the playing row started in, and where its video was when that view went to
     * another row.
     */
    private VideoSuperPlayer playingView;
    /**
     * Start offset handed to loadAndPlay: 0 after a play click, or the position a player view
     * reached when it was rebound to a different row.
     */
    private int playTime;
    /**
     * Scratch value rewritten near the start of every getView call from the bound item's size; 177
     * is the fallback when the size is missing.
     */
    private int newHeight = 177;
    /**
     * Copied from the bean on each bind and read later in the same getView call, not by the
     * asynchronous callbacks.
     */
    private int width;
    private int height;
    private LayoutInflater inflater;

    /**
     * The list must be non-null, since getCount calls size on it directly.
     */
    public MainBeanAdapter(Context cxt,
                           ArrayList<MainBean> groupList) {
        super();
        this.cxt = cxt;
        this.mainList = groupList;
        inflater = LayoutInflater.from(cxt);
        init();
    }

    /**
     * init universalImageLoader
     */
    private void init() {
        // Shared by the video-cover and picture loads; avatars and the gift badge load with the
        // library defaults. RGB_565 stores two bytes per pixel instead of four, and
        // resetViewBeforeLoading clears a recycled view's old image before the placeholder
        // appears.
        options = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisc(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .resetViewBeforeLoading(true).showImageOnLoading(R.drawable.load)
                .showImageOnFail(R.mipmap.error)
                .showImageForEmptyUri(R.drawable.load).delayBeforeLoading(0)
                .build();
    }

    // 图片的来自第几个item的position
    private int picPosition;

    /**
     * Row position recorded by the last gif or picture click before SeePictureActivity was started
     * for a result; 0 until a click or setPicPosition sets it.
     */
    public int getPicPosition() {
        return picPosition;
    }

    public void setPicPosition(int position) {
        picPosition = position;
    }

    /**
     * Only stores the value; nothing visible changes until rows are rebound and their cover-load
     * callbacks compare it with their position.
     */
    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    /**
     * Changes the flag alone; it neither starts nor stops a player.
     */
    public void setIsPlaying(boolean isPlaying) {
        this.isPlaying = isPlaying;
    }

    @Override
    public int getCount() {
        return mainList.size();
    }

    @Override
    public Object getItem(int position) {
        return mainList.get(position);
    }

    /**
     * Uses the position as the id, so ids shift when items are inserted or removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Reuses or inflates a row, resets its media views, derives newHeight from the item's size,
     * binds the parts common to all types, then fills the media area in the type switch.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        if (convertView == null) {
            // With a null parent the inflated root's layout_* attributes are not applied.
            convertView = inflater.inflate(R.layout.item_essence, null);
            viewHolder = new ViewHolder();
            viewHolder.cv_user_adavtor = (CircleImageView) convertView.findViewById(R.id.cv_user_adavtor);
            viewHolder.tv_user_name = (TextView) convertView.findViewById(R.id.tv_user_name);
            viewHolder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
            viewHolder.rl_like = (RelativeLayout) convertView.findViewById(R.id.rl_like);
            viewHolder.tv_like_num = (TextView) convertView.findViewById(R.id.tv_like_number);
            viewHolder.rl_share = (RelativeLayout) convertView.findViewById(R.id.rl_share);
            viewHolder.tv_share = (TextView) convertView.findViewById(R.id.tv_share);
            viewHolder.rl_comment = (RelativeLayout) convertView.findViewById(R.id.rl_comment);
            viewHolder.tv_comment = (TextView) convertView.findViewById(R.id.tv_comment);
            viewHolder.rl_collection = (RelativeLayout) convertView.findViewById(R.id.rl_collection);
            viewHolder.tv_collection = (TextView) convertView.findViewById(R.id.tv_collection);
            viewHolder.rl_gift = (RelativeLayout) convertView.findViewById(R.id.rl_gift);
            viewHolder.iv_small_gift = (ImageView) convertView.findViewById(R.id.iv_small_gift);
            viewHolder.iv_gift_close = (ImageView) convertView.findViewById(R.id.iv_gift_close);
            viewHolder.rl = (RelativeLayout) convertView.findViewById(R.id.rl);
            viewHolder.svp = (VideoSuperPlayer) convertView.findViewById(R.id.svp);
            viewHolder.pb_loading = (ProgressBar) convertView.findViewById(R.id.pb_loading);
            viewHolder.ib_play = (ImageButton) convertView.findViewById(R.id.ib_play);
            viewHolder.iv_cover = (ImageView) convertView.findViewById(R.id.iv_cover);
            viewHolder.iv_image = (ImageView) convertView.findViewById(R.id.iv_pic);
            viewHolder.tv_see_all = (TextView) convertView.findViewById(R.id.tv_see_all);
            viewHolder.rl_iv = (RelativeLayout) convertView.findViewById(R.id.rl_iv);
            viewHolder.iv_gif = (GifImageView) convertView.findViewById(R.id.iv_gif);
            viewHolder.tv_text = (TextView) convertView.findViewById(R.id.tv_text);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // A recycled view may still show another type's media, so the media views are hidden and
        // the cover made visible here; the type switch then shows what its type needs.
        viewHolder.iv_cover.setVisibility(View.VISIBLE);
        viewHolder.pb_loading.setVisibility(View.GONE);
        viewHolder.ib_play.setVisibility(View.GONE);
        viewHolder.svp.setVisibility(View.GONE);
        viewHolder.iv_gif.setVisibility(View.GONE);
        viewHolder.tv_content.setVisibility(View.GONE);
        viewHolder.rl.setVisibility(View.GONE);
        viewHolder.iv_cover.setScaleType(ScaleType.CENTER_INSIDE);

        viewHolder.rl_iv.setVisibility(View.GONE);
        viewHolder.iv_image.setScaleType(ScaleType.CENTER_INSIDE);
        viewHolder.tv_text.setVisibility(View.GONE);

        final MainBean mainBean = mainList.get(position);
        width = mainBean.getWidth();
        height = mainBean.getHeight();
        // Scales the item to the screen width; the double division keeps the fraction. With a 1080
        // px screen and a 700x400 item: 1080.0 / 700 * 400 = 617.1, giving 617, where int division
        // would give 1 * 400 = 400.
        if (width > 0 && height > 0) {
            newHeight = (int) ((double) ScreenUtils.getScreenWidth(cxt) / width * height);
        } else {
            // Either dimension zero or negative falls back to a fixed height.
            newHeight = 177;
        }


        final User user = mainBean.getUser();
        // With no user, the name and avatar views are left as this view last had them.
        if (user != null) {
            viewHolder.tv_user_name.setText(user.getNickName());
            ImageLoader.getInstance().displayImage(user.getAdav(),
                    viewHolder.cv_user_adavtor);
        }

        if (mainBean.getContent() != null && !mainBean.getContent().equals("")) {
            viewHolder.tv_content.setVisibility(View.VISIBLE);
            viewHolder.tv_content.setText(mainBean.getContent());
        } else {
            viewHolder.tv_content.setVisibility(View.GONE);
        }

        // The icon follows the bean's liked flag, so a rebound row reflects a like made earlier
        // through this adapter.
        if (mainBean.isZan()) {
            viewHolder.tv_like_num.setCompoundDrawablesRelativeWithIntrinsicBounds(cxt.getResources().getDrawable(R.mipmap.favorite), null, null, null);
        } else {
            viewHolder.tv_like_num.setCompoundDrawablesRelativeWithIntrinsicBounds(cxt.getResources().getDrawable(R.mipmap.like_ling), null, null, null);
        }

        // A count of zero shows a label instead of the digit; the count arrives as a string.
        if (Integer.parseInt(mainBean.getNum_praise()) == 0) {
            viewHolder.tv_like_num.setText("点赞");
        } else {
            viewHolder.tv_like_num.setText(mainBean.getNum_praise());
        }

        // The click handler takes the holder from the clicked view's tag to update this row's like
        // text.
        viewHolder.rl_like.setTag(viewHolder);
        viewHolder.rl_like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An item already liked sends no request and only shows a toast.
                if (!mainBean.isZan()) {
                    final ViewHolder holder = (ViewHolder) v.getTag();
                    RequestParams params = new RequestParams();
                    // The request carries the item id and the device id held by UserHolder.
                    params.add("id", "" + mainBean.getId());
                    params.add("device_id", UserHolder.getInstance().getIMEI());
                    HttpUtil.get(UrlUtil.DIANZAN, params, new JsonHandler(){
                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                            Toast.makeText(cxt, "请求服务器失败", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            int code = response.optInt("code");
                            String msg = response.optString("msg");
                            // A code of 0 means the server accepted the call; any other code shows
                            // the server's msg.
                            if (code == 0) {
                                JSONObject obj = response.optJSONObject("data");
                                String num = obj.optString("num_praise");
                                boolean zan = obj.optBoolean("zan");
                                // When the reply says liked, the icon fills and the new count
                                // shows; otherwise the icon resets, the count text is left, and a
                                // toast appears.
                                if (zan) {
                                    holder.tv_like_num.setCompoundDrawablesRelativeWithIntrinsicBounds(cxt.getResources().getDrawable(R.mipmap.favorite), null, null, null);
                                    holder.tv_like_num.setText(num);
                                } else {
                                    holder.tv_like_num.setCompoundDrawablesRelativeWithIntrinsicBounds(cxt.getResources().getDrawable(R.mipmap.like_ling), null, null, null);
                                    Toast.makeText(cxt, "已爱过", Toast.LENGTH_SHORT).show();
                                }

                                // Stored on the bean so the next bind of this item shows the
                                // server's state, even in another recycled view.
                                mainBean.setIsZan(zan);
                                mainBean.setNum_praise(num);
                            } else {
                                Toast.makeText(cxt, msg, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                } else {
                    Toast.makeText(cxt, "已爱过", Toast.LENGTH_SHORT).show();
                }
            }
        });
        if (mainBean.getCommentCount() == 0) {
            viewHolder.tv_comment.setText("评论");
        } else {
            viewHolder.tv_comment.setText(mainBean.getCommentCount() + "");
        }
        if (cxt instanceof MyCollectionActivity) {
            viewHolder.tv_collection.setText("取消");
            viewHolder.tv_collection.setCompoundDrawablesRelativeWithIntrinsicBounds(cxt.getResources().getDrawable(R.mipmap.collection),null,null,null);
        }
        // The bean's collection flag picks the label and icon, with a cancel label and filled icon
        // for collected items.
        if(mainBean.isCollection()){
            viewHolder.tv_collection.setText("取消");
            viewHolder.tv_collection.setCompoundDrawablesRelativeWithIntrinsicBounds(cxt.getResources().getDrawable(R.mipmap.collection),null,null,null);
        } else {
            viewHolder.tv_collection.setText("收藏");
            viewHolder.tv_collection.setCompoundDrawablesRelativeWithIntrinsicBounds(cxt.getResources().getDrawable(R.mipmap.nocollection),null,null,null);
        }

        // The holder goes in the tag so httpCollection can update this row's collection label.
        viewHolder.rl_collection.setTag(viewHolder);
        viewHolder.rl_collection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logged-out users are sent to LoginActivity and no request is made.
                if (!UserHolder.getInstance().isLogined()) {
                    cxt.startActivity(new Intent(cxt, LoginActivity.class));
                } else {
                    httpCollection((ViewHolder) v.getTag(), mainBean.getId(),mainBean);
                }
            }
        });
        // Zero shows a label in place of the share count.
        if (mainBean.getShareCount() == 0) {
            viewHolder.tv_share.setText("分享");
        } else {
            viewHolder.tv_share.setText(mainBean.getShareCount() + "");
        }

        // The badge needs both the gift flag and a non-empty small picture URL; otherwise it is
        // hidden.
        if (!mainBean.isHasGift() || mainBean.getSmallGiftPic() == null || mainBean.getSmallGiftPic().equals("")) {
            viewHolder.rl_gift.setVisibility(View.GONE);
        } else {
            viewHolder.rl_gift.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(mainBean.getSmallGiftPic(),viewHolder.iv_small_gift);
            // The close icon carries the badge view in its tag and hides it in this view alone;
            // the bean is not changed, so the next bind shows the badge again.
            viewHolder.iv_gift_close.setTag(viewHolder.rl_gift);
            viewHolder.iv_gift_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((View) v.getTag()).setVisibility(View.GONE);
                }
            });

            // The full gift picture uses the bean's getGetGiftPic URL, not the small badge URL.
            viewHolder.rl_gift.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(cxt, SeeGiftActivity.class);
                    intent.putExtra("giftUrl", mainBean.getGetGiftPic());
                    cxt.startActivity(intent);
                }
            });
        }

        // Hands showMore the bean and the share-count TextView through the tag.
        viewHolder.rl_share.setTag(viewHolder.tv_share);
        viewHolder.rl_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BaseFragmentActivity) cxt).showMore(mainBean, (TextView) v.getTag());
            }
        });

        // Types 1 to 4 select video, gif, picture and text; any other value leaves the media area
        // hidden by the reset above.
        switch (mainBean.getType()) {
            // 视频
            case 1:
                viewHolder.rl_iv.setVisibility(View.GONE);
                viewHolder.iv_gif.setVisibility(View.GONE);
                viewHolder.tv_text.setVisibility(View.GONE);
                viewHolder.ib_play.setVisibility(View.GONE);
                viewHolder.svp.setVisibility(View.GONE);
                viewHolder.rl.setBackgroundColor(cxt.getResources().getColor(R.color.white));
                viewHolder.rl.setVisibility(View.VISIBLE);
                // Edits the inner video view's own LayoutParams object, which is then also set on
                // iv_cover, so the cover and inner video share one object and one size.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewHolder.svp.getSuperVideoView()
                        .getLayoutParams();
                // Wider than tall fills the width at newHeight; otherwise height is the
                // video_height dimension and width keeps the aspect. With that dimension at 600 px
                // and a 400x800 item: 600.0 / 800 * 400 = 300 px wide.
                if (width > height) {
                    params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    params.height = newHeight;
                } else {
                    params.width = (int) ((double) cxt.getResources().getDimension(R.dimen.video_height) / mainBean.getHeight() * width);
                    params.height = (int) (cxt.getResources().getDimension(R.dimen.video_height));
                }
                viewHolder.svp.getSuperVideoView().requestFocus();
                viewHolder.svp.getSuperVideoView().invalidate();
                viewHolder.iv_cover.setLayoutParams(params);
                // The outer player box fills the width, at newHeight for wide videos or the
                // video_height dimension for others.
                params = (RelativeLayout.LayoutParams) viewHolder.svp.getLayoutParams();
                if (width > height) {
                    params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    params.height = newHeight;
                } else {
                    params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    params.height = (int) (cxt.getResources().getDimension(R.dimen.video_height));
                }
                // The listener gets only the view, so the holder is put in its tag to reach the
                // other row views.
                viewHolder.iv_cover.setTag(viewHolder);
                viewHolder.iv_cover.setScaleType(ScaleType.CENTER_INSIDE);
                // 加载视频的封面
                ImageLoader.getInstance().displayImage(
                        mainBean.getCoverUrl(), viewHolder.iv_cover, options,
                        new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                                // Keeps the player hidden while the cover is still loading.
                                ViewHolder holder = (ViewHolder) view.getTag();
                                holder.svp.setVisibility(View.GONE);
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view,
                                                        FailReason failReason) {
                                // Without a cover the play button stays hidden, so this row cannot
                                // start a video until a cover loads.
                                ViewHolder holder = (ViewHolder) view.getTag();
                                holder.ib_play.setVisibility(View.GONE);
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view,
                                                          Bitmap bitmap) {
                                ((ImageView) view).setScaleType(ScaleType.FIT_XY);
                                ((ImageView) view).setImageBitmap(bitmap);
                                // The play button appears once the cover is shown; the branches
                                // below may hide it again.
                                final ViewHolder holder = (ViewHolder) view.getTag();
                                holder.ib_play.setVisibility(View.VISIBLE);
                                holder.rl.setBackgroundColor(cxt.getResources().getColor(R.color.video_bg));
                                // Playback only ever starts here, when the cover finishes loading
                                // for the row whose position equals currentPosition. A play click
                                // sets currentPosition and calls notifyDataSetChanged. That
                                // rebinds the row and reloads the cover, and this callback then
                                // starts the video. Bound again in the view it plays in, the row
                                // goes on showing it; in another view, it goes on from where it was.
                                if (currentPosition == position && holder.svp == playingView) {
                                    holder.iv_cover.setVisibility(View.GONE);
                                    holder.ib_play.setVisibility(View.GONE);
                                    holder.svp.setVisibility(View.VISIBLE);
                                } else if (currentPosition == position) {
                                    // 显示
                                    holder.pb_loading.setVisibility(View.VISIBLE);
                                    holder.iv_cover.setVisibility(View.VISIBLE);
                                    holder.rl.setVisibility(View.VISIBLE);
                                    holder.ib_play.setVisibility(View.GONE);
                                    // Releases MediaHelp before its instance is handed to this
                                    // player, so no other row keeps using it.
                                    MediaHelp.release();
                                    holder.svp
                                            .loadAndPlay(MediaHelp.getInstance(),
                                                    mainBean.getVedioUrl(), playTime, false);
                                    // Remembering the view lets a later rebind tell whether the
                                    // video is still in the same view.
                                    playingView = holder.svp;
                                    holder.svp
                                            .setVideoPlayCallback(new VideoPlayCallbackImpl() {
                                                @Override
                                                public void onCloseVideo() {
                                                    holder.svp.close();
                                                    MediaHelp.release();
                                                    currentPosition = -1;
                                                    isPlaying = false;
                                                    holder.pb_loading
                                                            .setVisibility(View.GONE);
                                                    holder.iv_cover
                                                            .setVisibility(View.VISIBLE);
                                                    holder.ib_play
                                                            .setVisibility(View.VISIBLE);
                                                    holder.svp
                                                            .setVisibility(View.GONE);
                                                }

                                                @Override
                                                public void onSwitchPageType() {
                                                    if (((Activity) cxt)
                                                            .getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                                                        // 竖屏
                                                        Intent intent = new Intent(
                                                                cxt,
                                                                FullVideoActivity.class);
                                                        intent.putExtra("videoUrl",
                                                                mainBean.getVedioUrl());
                                                        // The playback offset is read into the intent before
                                                        // MediaHelp is released, while the player still
                                                        // holds it.
                                                        intent.putExtra("position",
                                                                holder.svp
                                                                        .getCurrentPosition());
                                                        intent.putExtra("width", mainBean.getWidth());
                                                        intent.putExtra("height", mainBean.getHeight());
                                                        intent.putExtra("coverUrl", mainBean.getCoverUrl());
                                                        // Clearing the selection and rebinding sends this
                                                        // row through the else branch below, which closes
                                                        // its inline player before the full-screen activity
                                                        // starts.
                                                        currentPosition = -1;
                                                        // 转屏前释放当前的视频资源
                                                        notifyDataSetChanged();
                                                        MediaHelp.release();
                                                        cxt.startActivity(intent);
                                                    }
                                                }

                                                @Override
                                                public void onPlayFinish() {
                                                    holder.svp.close();
                                                    MediaHelp.release();
                                                    currentPosition = -1;
                                                    isPlaying = false;
                                                    holder.svp.setVisibility(View.GONE);
                                                    holder.pb_loading
                                                            .setVisibility(View.GONE);
                                                    holder.iv_cover
                                                            .setVisibility(View.VISIBLE);
                                                    holder.ib_play
                                                            .setVisibility(View.VISIBLE);
                                                }

                                                @Override
                                                public void onStartPlay() {
                                                    holder.svp.setVisibility(View.VISIBLE);
                                                    holder.iv_cover.setVisibility(View.GONE);
                                                    holder.pb_loading.setVisibility(View.GONE);
                                                }
                                            });
                                } else {
                                    // A view that was playing but is now bound to another row
                                    // saves its offset and gives up its claim. Example: row 3
                                    // plays in view A; scrolling rebinds A to row 9, so playTime
                                    // takes A's position, and when row 3 is bound in view B it
                                    // resumes from there.
                                    if (holder.svp == playingView) {
                                        playTime = holder.svp.getCurrentPosition();
                                        playingView = null;
                                    }
                                    holder.svp.close();
                                    holder.svp.setVisibility(View.GONE);
                                }
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {
                            }
                        });
                // A missing or empty video URL shows an error toast and changes no state.
                viewHolder.ib_play.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mainBean.getVedioUrl() == null
                                || mainBean.getVedioUrl().equals("")) {
                            Toast.makeText(cxt, "播放出错", Toast.LENGTH_SHORT).show();
                        } else {
                            v.setVisibility(View.GONE);
                            currentPosition = position;
                            isPlaying = true;
                            // Clearing playingView and playTime starts playback from 0, and the
                            // previously playing view closes without copying its offset into
                            // playTime.
                            playingView = null;
                            playTime = 0;

                            // The rebind reloads covers, and the cover callback above starts
                            // playback.
                            notifyDataSetChanged();
                        }
                    }
                });
                break;
            case 2:
                viewHolder.rl_iv.setVisibility(View.GONE);
                viewHolder.rl.setVisibility(View.GONE);
                viewHolder.tv_text.setVisibility(View.GONE);
                viewHolder.iv_gif.setVisibility(View.VISIBLE);
                viewHolder.iv_gif.setScaleType(ScaleType.CENTER_INSIDE);
                // Starts the placeholder animation, shown until the gif from ImageCache replaces
                // it.
                viewHolder.iv_gif.setImageDrawable(cxt.getResources().getDrawable(R.drawable.load));
                AnimationDrawable drawable = (AnimationDrawable) viewHolder.iv_gif.getDrawable();
                drawable.start();

                LinearLayout.LayoutParams gifParams = (LinearLayout.LayoutParams) viewHolder.iv_gif.getLayoutParams();
                gifParams.width = ViewGroup.LayoutParams.MATCH_PARENT;


                // Caps tall gifs at two thirds of the screen height; multiplying first keeps
                // precision. On a 1920 px screen: 1920 * 2 / 3 = 1280, so a newHeight of 1500
                // becomes 1280.
                if (newHeight > ScreenUtils.getScreenHeight(cxt) * 2 / 3) {
                    newHeight = ScreenUtils.getScreenHeight(cxt) * 2 / 3;
                }
                gifParams.height = newHeight;
                viewHolder.iv_gif.setLayoutParams(gifParams);

                viewHolder.iv_gif.setTag(mainBean.getGifUrl());
                // With no gif URL the view keeps the placeholder animation.
                if (mainBean.getGifUrl() != null) {
                    ImageCache.loadFromNet(mainBean.getGifUrl(), viewHolder.iv_gif);
                }

                //点击图片查看图片的详情
                viewHolder.iv_gif.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Records the clicked row before opening the picture viewer with request
                        // code 1 and no transition animation.
                        picPosition = position;
                        Intent intent = new Intent(cxt, SeePictureActivity.class);
                        intent.putExtra("mainbean", mainBean);
                        ((Activity) cxt).startActivityForResult(intent, 1);
                        ((Activity) cxt).overridePendingTransition(0, 0);
                    }
                });

                break;
            // 图片
            case 3:
                viewHolder.rl.setVisibility(View.GONE);
                viewHolder.tv_text.setVisibility(View.GONE);
                viewHolder.iv_gif.setVisibility(View.GONE);
                viewHolder.rl_iv.setVisibility(View.VISIBLE);
                LinearLayout.LayoutParams picParams = (LinearLayout.LayoutParams) viewHolder.rl_iv.getLayoutParams();
                picParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                // Tall pictures are capped at screen height minus 200 and get a see-all label;
                // equality counts as capped. On a 1920 px screen a newHeight of 2400 becomes 1720.
                if (newHeight >= ScreenUtils.getScreenHeight(cxt) - 200) {
                    newHeight = ScreenUtils.getScreenHeight(cxt) - 200;
                    viewHolder.tv_see_all.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.tv_see_all.setVisibility(View.GONE);
                }

                picParams.height = newHeight;
                viewHolder.rl_iv.setLayoutParams(picParams);

                String[] urls = mainBean.getImageUrls();
                // Without image URLs, nothing is loaded and the row keeps no picture or click
                // handler from an item it showed before.
                if (urls != null && urls.length > 0) {
                    viewHolder.iv_image.setScaleType(ScaleType.CENTER_INSIDE);
                    // The holder goes in the tag so the load callback can read this row's see-all
                    // state.
                    viewHolder.iv_image.setTag(viewHolder);
                    ImageLoader.getInstance().displayImage(urls[0], viewHolder.iv_image, options, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            // A capped picture is center-cropped to fill the shortened box; an
                            // uncapped one is stretched to fit.
                            if (((ViewHolder) view.getTag()).tv_see_all.getVisibility() == View.VISIBLE) {
                                ((ImageView) view).setScaleType(ScaleType.CENTER_CROP);
                            } else {
                                ((ImageView) view).setScaleType(ScaleType.FIT_XY);
                            }
                            ((ImageView) view).setImageBitmap(loadedImage);
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {

                        }
                    });

                    viewHolder.iv_image.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Same as the gif click: store the row, then open the viewer for a
                            // result without animation.
                            picPosition = position;
                            Intent intent = new Intent(cxt, SeePictureActivity.class);
                            intent.putExtra("mainbean", mainBean);
                            ((Activity) cxt).startActivityForResult(intent, 1);
                            ((Activity) cxt).overridePendingTransition(0, 0);
                        }
                    });
                } else {
                    viewHolder.iv_image.setImageDrawable(null);
                    viewHolder.iv_image.setOnClickListener(null);
                }


                break;
            // 文本
            case 4:
                viewHolder.rl_iv.setVisibility(View.GONE);
                viewHolder.iv_gif.setVisibility(View.GONE);
                // Text items hide tv_content and show their text in tv_text.
                viewHolder.tv_content.setVisibility(View.GONE);
                viewHolder.rl.setVisibility(View.GONE);
                viewHolder.tv_text.setVisibility(View.VISIBLE);
                String text = mainBean.getText();
                // A null or empty text leaves the view empty, not showing a recycled row's text.
                if (text != null && !text.equals("")) {
                    viewHolder.tv_text.setText(text);
                } else {
                    viewHolder.tv_text.setText("");
                }
                break;
        }
        return convertView;
    }

    /**
     * Toggles the item's collection state on the server with the id as articleId, then sets the
     * label, icon and bean flag from the reply's collection value and shows the reply's result
     * text.
     */
    private void httpCollection(final ViewHolder holder, int id,final MainBean bean) {
        HttpUtil.get(UrlUtil.COLLECTION + "?articleId=" + id,
                new JsonHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        int code = response.optInt("code");
                        String msg = response.optString("msg");
                        if (code == 0) {
                            JSONObject obj = response.optJSONObject("data");
                            boolean collection = obj.optBoolean("collection");
                            if (collection) {
                                holder.tv_collection.setText("取消");
                                bean.setIsCollection(true);
                                holder.tv_collection.setCompoundDrawablesRelativeWithIntrinsicBounds( cxt.getResources()
        .getDrawable(R.mipmap.collection),null,null,null);
                            } else {
                                // Removing an item while the context is MyCollectionActivity also
                                // sends the action_collection broadcast.
                                if (cxt instanceof MyCollectionActivity) {
                                    cxt.sendBroadcast(new Intent("action_collection"));
                                }
                                bean.setIsCollection(false);
                                holder.tv_collection.setText("收藏");
                                holder.tv_collection.setCompoundDrawablesRelativeWithIntrinsicBounds( cxt.getResources()
        .getDrawable(R.mipmap.nocollection),null,null,null);
                            }
                            Toast.makeText(cxt, obj.optString("result"),Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(cxt, msg, Toast.LENGTH_SHORT).show();
                        }

                    }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                            // Logs the failure's message and the raw response before the toast.
                            Log.e("===",throwable.getMessage()+"  "+responseString);
                            Toast.makeText(cxt, "请求服务器失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                );

    }

    /**
     * One per inflated row, kept as that row's tag; the like, collection, gift, cover and picture
     * views also hold it or its views as their own tags for the click and load callbacks.
     */
    public class ViewHolder {
        public CircleImageView cv_user_adavtor;
        public RelativeLayout rl;
        public VideoSuperPlayer svp;
        public ProgressBar pb_loading;
        public ImageButton ib_play;
        public ImageView iv_cover;
        public ImageView iv_image;
        public TextView tv_see_all;
        public GifImageView iv_gif;
        public RelativeLayout rl_iv;

        public TextView tv_text;

        public TextView tv_user_name;
        public TextView tv_content;
        public RelativeLayout rl_like;
        public RelativeLayout rl_share;
        public RelativeLayout rl_comment;
        public RelativeLayout rl_collection;
        public TextView tv_like_num;
        public TextView tv_share;
        public TextView tv_comment;
        public TextView tv_collection;

        RelativeLayout rl_gift;
        ImageView iv_gift_close;
        ImageView iv_small_gift;
    }

    /**
     * Returns -1 when no row is selected for playback.
     */
    public int getCurrentPosition() {
        return currentPosition;
    }

}
