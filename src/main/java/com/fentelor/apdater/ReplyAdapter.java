/*
 * Binds Reply entries to rows that show who replied, when and what, plus a preview of the MainBean
 * post the reply belongs to. Reply type 1 hides the quoted block. Reply type 2 shows the quoted
 * reply content under an "@name:" label and adds an "@name" label for the user replied to. The
 * post preview uses the bean's type: 1 shows the cover under a small play overlay, 2 the gif cover
 * under a gif overlay, 3 the first image, and 4 text only. Pictures are loaded through loadImage,
 * which passes each loaded bitmap to ImageUtils.getScaleBitmap with 103 and 80 before showing it.
 */
package com.fentelor.apdater;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.fentelor.R;
import com.fentelor.bean.MainBean;
import com.fentelor.bean.Reply;
import com.fentelor.bean.User;
import com.fentelor.custom.CircleImageView;
import com.fentelor.listener.CommentListener;
import com.fentelor.util.ImageUtils;

import java.util.ArrayList;

public class ReplyAdapter extends BaseAdapter {
    /**
     * Backing list, kept as passed in and read directly by getCount, getItem and getView.
     */
    private ArrayList<Reply> replies;
    private LayoutInflater inflater;
    private Context cxt;
    private CommentListener listener;

    public ReplyAdapter(ArrayList<Reply> replies, Context cxt) {
        this.replies = replies;
        this.cxt = cxt;
        inflater = LayoutInflater.from(cxt);
    }

    @Override
    public int getCount() {
        return replies.size();
    }

    @Override
    public Object getItem(int i) {
        return replies.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the item id.
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        // A new row is inflated only when there is no recycled view; all its child views are then
        // looked up once and cached in the holder.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_reply, null);
            holder.iv_user_head = (CircleImageView) convertView.findViewById(R.id.cv_user_adavtor);
            holder.tv_user_name = (TextView) convertView.findViewById(R.id.tv_user_name);
            holder.tv_comment_time = (TextView) convertView.findViewById(R.id.tv_comment_time);
            holder.ll_comment = (LinearLayout) convertView.findViewById(R.id.ll_comment);
            holder.tv_user_comment_name = (TextView) convertView.findViewById(R.id.tv_comment_user_name);
            holder.tv_comment_comment = (TextView) convertView.findViewById(R.id.tv_comment_content);
            holder.tv_huifu = (TextView) convertView.findViewById(R.id.tv_huifu);
            holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
            holder.rl_article = (RelativeLayout) convertView.findViewById(R.id.rl_article);
            holder.rl_iv = (RelativeLayout) convertView.findViewById(R.id.rl_iv);
            holder.iv_pic = (ImageView) convertView.findViewById(R.id.iv);
            holder.iv_cover = (ImageView) convertView.findViewById(R.id.iv_cover);
            holder.tv_user_reply_name = (TextView) convertView.findViewById(R.id.tv_reply_user_name);
            holder.tv_reply_comment = (TextView) convertView.findViewById(R.id.tv_reply_content);
            holder.ll_reply = (LinearLayout) convertView.findViewById(R.id.ll_reply);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Reply reply = replies.get(i);
        // Only reply types 1 and 2 are handled. For any other value, the quote and label
        // visibilities stay as the recycled row left them, though the fields below are still
        // reset.
        if (reply.getReplyType() == 1) {
            // Type 1 hides both the quoted block and the replied-to label.
            holder.ll_reply.setVisibility(View.GONE);
            holder.tv_user_comment_name.setVisibility(View.GONE);
            holder.tv_huifu.setVisibility(View.VISIBLE);
        }
        else if (reply.getReplyType() == 2){
            holder.ll_reply.setVisibility(View.VISIBLE);
            holder.tv_reply_comment.setText(reply.getReplyContent());
            // getReplyUser must be non-null for type 2, or this line throws. For a user named
            // "Ann", the quoted line reads "@Ann:" next to the reply content.
            holder.tv_user_reply_name.setText("@"+reply.getReplyUser().getNickName()+":");

            holder.tv_user_comment_name.setVisibility(View.VISIBLE);
            // The user replied to, prefixed with "@" but without the colon used in the quoted line.
            holder.tv_user_comment_name.setText("@"+reply.getReplyUser().getNickName());
            // The same view is shown in both handled types.
            holder.tv_huifu.setVisibility(View.VISIBLE);
        }
        // The fields below are set for every reply whatever its type, so getUser and getMainBean
        // must be non-null.
        User user=reply.getUser();
        ImageLoader.getInstance().displayImage(user.getAdav(), holder.iv_user_head);
        holder.tv_user_name.setText(user.getNickName());
        holder.tv_comment_time.setText(reply.getPublicTime());
        // The reply's own text goes in the comment content view, separate from the quoted content
        // set above.
        holder.tv_comment_comment.setText(reply.getComment());

        MainBean bean = reply.getMainBean();

        // Each case sets the text top margin to 24 pixels and the picture visibility, since a
        // recycled row keeps those of its previous post. A type outside 1 to 4 leaves the previous
        // preview in place.
        switch (bean.getType()) {
            case 1:
                RelativeLayout.LayoutParams textParams7= (RelativeLayout.LayoutParams) holder.tv_content.getLayoutParams();
                textParams7.topMargin=24;
                holder.tv_content.setLayoutParams(textParams7);
                holder.rl_iv.setVisibility(View.VISIBLE);
                holder.iv_cover.setVisibility(View.VISIBLE);
                // Video posts use the small play overlay and preview getCoverUrl.
                holder.iv_cover.setImageResource(R.mipmap.small_play);
                holder.tv_content.setText(bean.getContent());
                loadImage(holder.iv_pic,bean.getCoverUrl());
                break;
            case 2:
                RelativeLayout.LayoutParams textParams4= (RelativeLayout.LayoutParams) holder.tv_content.getLayoutParams();
                textParams4.topMargin=24;
                holder.tv_content.setLayoutParams(textParams4);
                holder.rl_iv.setVisibility(View.VISIBLE);
                holder.iv_cover.setVisibility(View.VISIBLE);
                holder.iv_cover.setImageResource(R.mipmap.gif);
                holder.tv_content.setText(bean.getContent());
                // Gif posts preview getGifCover, where PublishAdapter uses getGifUrl.
                loadImage(holder.iv_pic,bean.getGifCover());
                break;
            case 3:
                RelativeLayout.LayoutParams textParams2= (RelativeLayout.LayoutParams) holder.tv_content.getLayoutParams();
                textParams2.topMargin=24;
                holder.tv_content.setLayoutParams(textParams2);
                holder.rl_iv.setVisibility(View.VISIBLE);
                holder.iv_cover.setVisibility(View.GONE);
                holder.tv_content.setText(bean.getContent());
                // Only the first image is previewed; a null or empty array loads nothing and
                // clears the picture.
                if (bean.getImageUrls() != null && bean.getImageUrls().length > 0)
                    loadImage(holder.iv_pic,bean.getImageUrls()[0]);
                else
                    holder.iv_pic.setImageDrawable(null);
                break;
            case 4:
                RelativeLayout.LayoutParams textParams= (RelativeLayout.LayoutParams) holder.tv_content.getLayoutParams();
                // Text-only previews shift the text 32 pixels right, hide the picture area, and
                // show getText rather than getContent.
                textParams.leftMargin=32;
                textParams.topMargin=24;
                holder.tv_content.setLayoutParams(textParams);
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
                // cancellations leave the view as ImageLoader left it.
                Bitmap scaleBmp = ImageUtils.getScaleBitmap(bitmap, 103, 80);
                ((ImageView) view).setImageBitmap(scaleBmp);

            }

            @Override
            public void onLoadingCancelled(String s, View view) {

            }
        });
    }


    /**
     * Caches one row's child views, including the quoted-reply block, and is stored in the row's
     * tag.
     */
    class ViewHolder {
        RelativeLayout rl_article;
        CircleImageView iv_user_head;
        TextView tv_user_name;
        TextView tv_comment_time;
        LinearLayout ll_comment;
        TextView tv_user_comment_name;
        TextView tv_comment_comment;
        TextView tv_huifu;
        TextView tv_content;
        ImageView iv_cover;
        ImageView iv_pic;
        RelativeLayout rl_iv;

        LinearLayout ll_reply;
        TextView tv_user_reply_name;
        TextView tv_reply_comment;
    }
}
