/*
 * Binds MainBean posts to rows that show an optional tag, the post text and, for media posts, a
 * preview picture with an overlay icon. getView chooses the layout from the bean's type. Type 1
 * shows the cover URL with a play overlay, type 2 the gif URL with a gif overlay, and type 3 the
 * first image with no overlay. Type 4 is text only, with the picture area hidden and the text
 * margins shifted. Previews go through loadImage, which passes each loaded bitmap to
 * ImageUtils.getScaleBitmap with 103 and 80 and shows the result.
 */
package com.fentelor.apdater;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.fentelor.R;
import com.fentelor.bean.MainBean;
import com.fentelor.listener.CommentListener;
import com.fentelor.util.ImageUtils;

import java.util.ArrayList;

public class PublishAdapter extends BaseAdapter {
    /**
     * Backing list, kept as passed in and read directly by getCount, getItem and getView.
     */
    private ArrayList<MainBean> mainBeans;
    private LayoutInflater inflater;
    private Context cxt;
    private CommentListener listener;

    public PublishAdapter(ArrayList<MainBean> mainBeans, Context cxt) {
        this.mainBeans = mainBeans;
        this.cxt = cxt;
        inflater = LayoutInflater.from(cxt);
    }

    @Override
    public int getCount() {
        return mainBeans.size();
    }

    @Override
    public Object getItem(int i) {
        return mainBeans.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the item id.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        // A new row is inflated only when there is no recycled view; its child views are then
        // looked up once and cached in the holder.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_publish, null);
            holder.tv_article_user_name = (TextView) convertView.findViewById(R.id.tv_article_name);
            holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
            holder.rl_article = (RelativeLayout) convertView.findViewById(R.id.rl_article);
            holder.rl_iv = (RelativeLayout) convertView.findViewById(R.id.rl_iv);
            holder.iv_pic = (ImageView) convertView.findViewById(R.id.iv);
            holder.iv_cover = (ImageView) convertView.findViewById(R.id.iv_cover);
            holder.iv_tag= (ImageView) convertView.findViewById(R.id.iv_tag);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        MainBean bean = mainBeans.get(position);

        // Posts whose isTop is true show the tag icon; the else branch hides it again on a
        // recycled row that showed it before.
        if(bean.isTop())
            holder.iv_tag.setVisibility(View.VISIBLE);
        else
            holder.iv_tag.setVisibility(View.GONE);

        // Each case sets margins, visibility and text because a recycled row keeps those of the
        // post it last showed. A type outside 1 to 4 leaves the row's previous layout and text in
        // place.
        switch (bean.getType()) {
            case 1:
                // LayoutParams margins are in pixels, so 12 and 11 are raw pixel values;
                // setLayoutParams is what makes the changed margins take effect.
                RelativeLayout.LayoutParams textParams= (RelativeLayout.LayoutParams) holder.tv_article_user_name.getLayoutParams();
                textParams.topMargin=12;
                holder.tv_article_user_name.setLayoutParams(textParams);
                RelativeLayout.LayoutParams textParams1= (RelativeLayout.LayoutParams) holder.tv_content.getLayoutParams();
                textParams1.topMargin=11;
                holder.tv_content.setLayoutParams(textParams1);
                holder.rl_iv.setVisibility(View.VISIBLE);
                holder.iv_cover.setVisibility(View.VISIBLE);
                holder.iv_cover.setImageResource(R.mipmap.bg_video_play_normal);
                holder.tv_content.setText(bean.getContent());
                // Video posts preview their cover URL under the play overlay.
                loadImage(holder.iv_pic,bean.getCoverUrl());
                break;
            case 2:
                RelativeLayout.LayoutParams textParams6= (RelativeLayout.LayoutParams) holder.tv_article_user_name.getLayoutParams();
                textParams6.topMargin=12;
                holder.tv_article_user_name.setLayoutParams(textParams6);
                RelativeLayout.LayoutParams textParams7= (RelativeLayout.LayoutParams) holder.tv_content.getLayoutParams();
                textParams7.topMargin=11;
                holder.tv_content.setLayoutParams(textParams7);
                holder.rl_iv.setVisibility(View.VISIBLE);
                holder.iv_cover.setVisibility(View.VISIBLE);
                holder.iv_cover.setImageResource(R.mipmap.gif);
                holder.tv_content.setText(bean.getContent());
                // Gif posts preview getGifUrl under the gif overlay.
                loadImage(holder.iv_pic,bean.getGifUrl());
                break;
            case 3:
                RelativeLayout.LayoutParams textParams2= (RelativeLayout.LayoutParams) holder.tv_article_user_name.getLayoutParams();
                textParams2.topMargin=12;
                holder.tv_article_user_name.setLayoutParams(textParams2);
                RelativeLayout.LayoutParams textParams3= (RelativeLayout.LayoutParams) holder.tv_content.getLayoutParams();
                textParams3.topMargin=11;
                holder.tv_content.setLayoutParams(textParams3);

                holder.rl_iv.setVisibility(View.VISIBLE);
                // No overlay for images. Only the first of imageUrls is shown, and a null or empty
                // array loads nothing and clears the picture.
                holder.iv_cover.setVisibility(View.GONE);
                holder.tv_content.setText(bean.getContent());
                // Example: with imageUrls of length 3, only index 0 is loaded.
                if (bean.getImageUrls() != null && bean.getImageUrls().length > 0)
                    loadImage(holder.iv_pic,bean.getImageUrls()[0]);
                else
                    holder.iv_pic.setImageDrawable(null);
                break;
            // Text-only posts move both text views 10 pixels right and nearer the top, hide the
            // picture area, and show getText rather than getContent.
            case 4:
                RelativeLayout.LayoutParams textParams4= (RelativeLayout.LayoutParams) holder.tv_article_user_name.getLayoutParams();
                textParams4.topMargin=4;
                textParams4.leftMargin=10;
                holder.tv_article_user_name.setLayoutParams(textParams4);
                RelativeLayout.LayoutParams textParams5= (RelativeLayout.LayoutParams) holder.tv_content.getLayoutParams();
                textParams5.topMargin=5;
                textParams5.leftMargin=10;
                holder.tv_content.setLayoutParams(textParams5);
                holder.rl_iv.setVisibility(View.GONE);
                holder.tv_content.setText(bean.getText());
                break;
        }

        return convertView;
    }

    /**
     * Loads path into iv through ImageLoader; of the four listener callbacks, only completion does
     * anything.
     */
    public void loadImage(ImageView iv, String path) {
        ImageLoader.getInstance().displayImage(path, iv, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {
            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                // The scaled bitmap replaces the one ImageLoader showed. Failures and
                // cancellations do nothing, leaving the view as ImageLoader left it.
                Bitmap scaleBmp = ImageUtils.getScaleBitmap(bitmap, 103, 80);
                ((ImageView) view).setImageBitmap(scaleBmp);

            }

            @Override
            public void onLoadingCancelled(String s, View view) {

            }
        });
    }

    /**
     * Caches one row's child views; stored in the row's tag.
     */
    class ViewHolder {
        ImageView iv_tag;
        RelativeLayout rl_article;
        TextView tv_article_user_name;
        TextView tv_content;
        ImageView iv_cover;
        ImageView iv_pic;
        RelativeLayout rl_iv;
    }
}
