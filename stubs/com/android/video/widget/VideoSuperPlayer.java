/*
 * Replacement for the video widget library's player view, built in code on android.media.MediaPlayer:
 * a video surface with a close control and a full-screen control.
 */
package com.android.video.widget;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.IOException;

public class VideoSuperPlayer extends RelativeLayout {

    public interface VideoPlayCallbackImpl {
        void onCloseVideo();

        void onSwitchPageType();

        void onPlayFinish();

        void onStartPlay();
    }

    private final SurfaceView surface;
    private MediaPlayer player;
    private VideoPlayCallbackImpl callback;
    private boolean surfaceReady;

    public VideoSuperPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        surface = new SurfaceView(context);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.addRule(CENTER_IN_PARENT);
        addView(surface, params);
        surface.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                surfaceReady = true;
                if (player != null) {
                    player.setDisplay(holder);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                surfaceReady = false;
            }
        });
        addControl("关闭", ALIGN_PARENT_LEFT).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onCloseVideo();
            }
        });
        addControl("全屏", ALIGN_PARENT_RIGHT).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onSwitchPageType();
            }
        });
    }

    private TextView addControl(String text, int side) {
        TextView control = new TextView(getContext());
        control.setText(text);
        control.setTextColor(Color.WHITE);
        control.setBackgroundColor(0x88000000);
        control.setPadding(16, 8, 16, 8);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(side);
        params.addRule(ALIGN_PARENT_BOTTOM);
        addView(control, params);
        return control;
    }

    public View getSuperVideoView() {
        return surface;
    }

    public void setVideoPlayCallback(VideoPlayCallbackImpl callback) {
        this.callback = callback;
    }

    /**
     * Plays url on mediaPlayer from position (ms); onStartPlay once it plays, onPlayFinish at the end.
     */
    public void loadAndPlay(MediaPlayer mediaPlayer, String url, final int position, boolean isFull) {
        player = mediaPlayer;
        try {
            player.reset();
            player.setDataSource(url);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        if (surfaceReady) {
            player.setDisplay(surface.getHolder());
        }
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (mp != player) {
                    return;
                }
                mp.seekTo(position);
                mp.start();
                callback.onStartPlay();
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (mp == player) {
                    callback.onPlayFinish();
                }
            }
        });
        player.prepareAsync();
    }

    public int getCurrentPosition() {
        return player == null ? 0 : player.getCurrentPosition();
    }

    /**
     * Stops playing; a player that was already released elsewhere is only let go.
     */
    public void close() {
        if (player != null) {
            try {
                player.stop();
            } catch (IllegalStateException e) {
                // released by MediaHelp.release() before
            }
            player = null;
        }
    }
}
