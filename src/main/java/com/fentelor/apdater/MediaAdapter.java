/*
 * Binds MediaItem entries to tiles, with the item's type choosing which overlays show and how the
 * picture is loaded. Type 1 shows a crop badge, type 2 a play icon and crop badge, type 4 a gif
 * badge, and type 3 a fixed add picture with no badges. Pictures come from the cropped URI when
 * present, else from the original one. Tapping the crop badge passes the tile's position to the
 * hosting PublishActivity, so the Context given to the constructor must be that activity.
 */
package com.fentelor.apdater;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.fentelor.R;
import com.fentelor.activity.PublishActivity;
import com.fentelor.listener.CommentListener;

import java.util.ArrayList;

import vn.tungdx.mediapicker.MediaItem;

public class MediaAdapter extends BaseAdapter {
    /**
     * Backing list, kept as passed in and read directly by getCount, getItem and getView.
     */
    private ArrayList<MediaItem> medias;
    private LayoutInflater inflater;
    private Context cxt;
    private CommentListener listener;

    public MediaAdapter(ArrayList<MediaItem> medias, Context cxt) {
        this.medias = medias;
        this.cxt = cxt;
        inflater = LayoutInflater.from(cxt);
    }

    @Override
    public int getCount() {
        return medias.size();
    }

    @Override
    public Object getItem(int i) {
        return medias.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the item id.
        return i;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup viewGroup) {
        ViewHolder holder;
        // A new tile is inflated only when there is no recycled view to reuse; the holder then
        // caches its four child views.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_media, null);
            holder.iv = (ImageView) convertView.findViewById(R.id.iv);
            holder.iv_play = (ImageView) convertView.findViewById(R.id.iv_play);
            holder.iv_jianqu = (ImageView) convertView.findViewById(R.id.iv_jianqu);
            holder.iv_gif= (ImageView) convertView.findViewById(R.id.iv_gif);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Each branch sets all three overlays because a recycled tile keeps the visibilities of
        // the item it last showed. A type outside 1 to 4 changes nothing, so the tile keeps its
        // old contents.
        final MediaItem media = medias.get(position);
        if(media.getType()==1) {
            //图片加剪切
            holder.iv_play.setVisibility(View.GONE);
            holder.iv_jianqu.setVisibility(View.VISIBLE);
            holder.iv_gif.setVisibility(View.GONE);
            // A load still running for the tile's earlier video or gif would draw over this one.
            ImageLoader.getInstance().cancelDisplayTask(holder.iv);
            // Type 1 sets the URI on the view directly, decoding it on the calling thread rather
            // than through ImageLoader.
            if(media.getUriCropped()!=null)
                holder.iv.setImageURI(media.getUriCropped());
            else if(media.getUriOrigin()!=null)
                holder.iv.setImageURI(media.getUriOrigin());
        }
        else if(media.getType()==2){
            holder.iv_play.setVisibility(View.VISIBLE);
            holder.iv_jianqu.setVisibility(View.VISIBLE);
            holder.iv_gif.setVisibility(View.GONE);
            if(media.getUriCropped()!=null){
                // Videos and gifs go through ImageLoader with the URI as a string, which loads in
                // the background.
                ImageLoader.getInstance().displayImage(media.getUriCropped().toString(),holder.iv);
            }
            else if(media.getUriOrigin()!=null){
                ImageLoader.getInstance().displayImage(media.getUriOrigin().toString(),holder.iv);
            }
        }
        else if(media.getType()==3){
            holder.iv_play.setVisibility(View.GONE);
            holder.iv_jianqu.setVisibility(View.GONE);
            holder.iv_gif.setVisibility(View.GONE);
            // Cancelled first so that a pending load for the tile's earlier item cannot replace
            // the add picture.
            ImageLoader.getInstance().cancelDisplayTask(holder.iv);
            holder.iv.setImageResource(R.mipmap.toutiao_add);
        }
        else if(media.getType()==4){
            holder.iv_play.setVisibility(View.GONE);
            holder.iv_jianqu.setVisibility(View.GONE);
            holder.iv_gif.setVisibility(View.VISIBLE);

            if (media.getUriCropped() != null) {
                ImageLoader.getInstance().displayImage(media.getUriCropped().toString(), holder.iv);
            } else if (media.getUriOrigin() != null) {
                ImageLoader.getInstance().displayImage(media.getUriOrigin().toString(), holder.iv);
            }
        }


        // Set on every bind so the captured position matches the current item; it is attached even
        // when the badge is hidden.
        holder.iv_jianqu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((PublishActivity)cxt).onCommentListener(position);
            }
        });


        return convertView;
    }

    /**
     * Holds the picture and its three overlay icons, stored in the tile's tag.
     */
    class ViewHolder {
        ImageView iv;
        ImageView iv_play;
        ImageView iv_gif;
        ImageView iv_jianqu;
    }
}
