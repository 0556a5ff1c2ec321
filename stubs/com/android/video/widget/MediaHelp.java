/*
 * Replacement for the video widget library's shared player: one MediaPlayer, made when needed.
 */
package com.android.video.widget;

import android.media.MediaPlayer;

public class MediaHelp {

    private static MediaPlayer player;

    public static MediaPlayer getInstance() {
        if (player == null) {
            player = new MediaPlayer();
        }
        return player;
    }

    public static void release() {
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
