/*
 * Binds a list of Comment objects to ListView rows, reusing row views through a ViewHolder kept in
 * each view's tag. getView fills the avatar, name, time and like count from the comment at the
 * given position. It also switches between a plain comment and a reply that names the user replied
 * to. Tapping the like icon sends a GET request through HttpUtil; on a success code it writes the
 * new like state and count back to both the row and the Comment, so later rebinds show the same
 * state. Tapping the reply icon hands the position to the hosting Context, which must implement
 * CommentListener.
 */
package com.fentelor.apdater;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.fentelor.R;
import com.fentelor.UserHolder;
import com.fentelor.bean.Comment;
import com.fentelor.custom.CircleImageView;
import com.fentelor.listener.CommentListener;
import com.fentelor.util.HttpUtil;
import com.fentelor.util.JsonHandler;
import com.fentelor.util.UrlUtil;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONObject;

public class CommenAdapter extends BaseAdapter {
    /**
     * Backing list, kept as passed in and read on every getCount, getItem and getView call, so
     * changes to it appear once the caller notifies the adapter.
     */
    private ArrayList<Comment> comments;
    private LayoutInflater inflater;
    /**
     * Used for inflation and toasts, and cast to CommentListener when the reply icon is tapped.
     */
    private Context cxt;
    private CommentListener listener;

    public CommenAdapter(ArrayList<Comment> comments, Context cxt) {
        this.comments = comments;
        this.cxt = cxt;
        inflater = LayoutInflater.from(cxt);
    }

    @Override
    public int getCount() {
        return comments.size();
    }

    @Override
    public Object getItem(int i) {
        return comments.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the row id, so ids move when items are inserted or removed.
        return i;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup viewGroup) {
        ViewHolder holder;
        // A null convertView means there is no recycled row to reuse, so a new row is inflated and
        // its child views are looked up once and cached in the holder.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_comment, null);
            holder.iv_user_head = (CircleImageView) convertView.findViewById(R.id.cv_user_adavtor);
            holder.tv_user_name = (TextView) convertView.findViewById(R.id.tv_user_name);
            holder.tv_comment_time = (TextView) convertView.findViewById(R.id.tv_comment_time);
            holder.tv_like_num = (TextView) convertView.findViewById(R.id.tv_like_number);
            holder.iv_like = (ImageView) convertView.findViewById(R.id.iv_like);
            holder.iv_comment = (ImageView) convertView.findViewById(R.id.iv_reply);
            holder.tv_user_reply_name = (TextView) convertView.findViewById(R.id.tv_reply_user_name);
            holder.tv_reply_comment = (TextView) convertView.findViewById(R.id.tv_reply_content);
            holder.ll_reply = (LinearLayout) convertView.findViewById(R.id.ll_reply);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Every field below is set on each call because a recycled row still shows the values of
        // the comment it last displayed.
        final Comment comment = comments.get(position);
        ImageLoader.getInstance().displayImage(comment.getUser().getAdav(), holder.iv_user_head);
        holder.tv_user_name.setText(comment.getUser().getNickName());
        holder.tv_comment_time.setText(comment.getPublicTime());
        if (comment.isZan())
            holder.iv_like.setImageResource(R.mipmap.favorite);
        else
            holder.iv_like.setImageResource(R.mipmap.detail_nofavi);
        holder.tv_like_num.setText(comment.getNum_praise()+"");
        // The holder is stored on the like icon so the click handler can reach this row's icon and
        // count text through the clicked view.
        holder.iv_like.setTag(holder);
        holder.iv_like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ViewHolder viewHolder= (ViewHolder) v.getTag();
                // A request is sent only while the cached Comment is not yet liked; otherwise a
                // fixed toast is shown and nothing changes.
                if(!comment.isZan()) {
                    RequestParams params=new RequestParams();
                    // The request carries the comment id and the device IMEI held by UserHolder.
                    params.add("id",comment.getId()+"");
                    params.add("device_id", UserHolder.getInstance().getIMEI());
                    HttpUtil.get(UrlUtil.COMMENTDIANZAN, params, new JsonHandler() {
                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                            Toast.makeText(cxt, "请求服务器失败", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            int code=response.optInt("code");
                            String msg=response.optString("msg");
                            // A code of 0 counts as success; any other code shows the server's msg
                            // text instead.
                            if(code==0){
                                JSONObject obj=response.optJSONObject("data");
                                String num=obj.optString("num_praise");
                                boolean zan=obj.optBoolean("zan");
                                // The server's zan flag decides the outcome: true shows the filled
                                // icon and the new count, while false shows a different icon and a
                                // toast and leaves the count text as it was.
                                if(zan){
                                    viewHolder.iv_like.setImageResource(R.mipmap.favorite);
                                    viewHolder.tv_like_num.setText(num);
                                }
                                else{
                                    viewHolder.iv_like.setImageResource(R.mipmap.like_ling);
                                    Toast.makeText(cxt, "已爱过", Toast.LENGTH_SHORT).show();
                                }
                                // The Comment is updated in both branches so the next getView for
                                // this position shows the server's state, even after the row is
                                // recycled.
                                comment.setIsZan(zan);
                                comment.setNum_praise(num);
                            }
                            else {
                                Toast.makeText(cxt, msg, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
                else
                 Toast.makeText(cxt, "已爱过", Toast.LENGTH_SHORT).show();

            }
        });
        // The cast throws ClassCastException if the Context given to the constructor does not
        // implement CommentListener.
        holder.iv_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((CommentListener) cxt).onCommentListener(position);
            }
        });
        // Type 1 is shown as a plain comment with no reply name; every other type is shown as a
        // reply, and for those getReplyUser must be non-null. Example: a reply to "Ann" with text
        // "hi" shows "@Ann:" and "  hi".
        if (comment.getType() == 1) {
            holder.tv_user_reply_name.setVisibility(View.GONE);
            holder.tv_reply_comment.setText(comment.getContent());
        } else {
            holder.tv_user_reply_name.setVisibility(View.VISIBLE);
            // The two leading spaces separate the content from the "@name:" label set just below.
            holder.tv_reply_comment.setText("  " + comment.getContent());
            holder.tv_user_reply_name.setText("@" + comment.getReplyUser().getNickName() + ":");
        }


        return convertView;
    }

    /**
     * Caches one row's child views so findViewById runs only when the row is first inflated.
     */
    class ViewHolder {
        CircleImageView iv_user_head;
        TextView tv_user_name;
        TextView tv_comment_time;
        ImageView iv_like;
        ImageView iv_comment;

        LinearLayout ll_reply;
        TextView tv_user_reply_name;
        TextView tv_reply_comment;
        TextView tv_like_num;

    }
}
