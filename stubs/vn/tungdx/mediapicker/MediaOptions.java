/*
 * Replacement for the media picker library's options: photos or a video, one or several, and the
 * photos already chosen.
 */
package vn.tungdx.mediapicker;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MediaOptions implements Serializable {

    final boolean video;
    final boolean multiple;
    final ArrayList<MediaItem> selected;

    private MediaOptions(Builder builder) {
        video = builder.video;
        multiple = video ? builder.multiVideo : builder.multiPhoto;
        selected = video ? new ArrayList<MediaItem>() : builder.selected;
    }

    public boolean isVideo() {
        return video;
    }

    public boolean isMultiple() {
        return multiple;
    }

    public List<MediaItem> getMediaListSelected() {
        return selected;
    }

    public static class Builder {
        private boolean video, multiPhoto, multiVideo;
        private ArrayList<MediaItem> selected = new ArrayList<>();

        public Builder selectPhoto() {
            video = false;
            return this;
        }

        public Builder selectVideo() {
            video = true;
            return this;
        }

        public Builder canSelectMultiPhoto(boolean multi) {
            multiPhoto = multi;
            return this;
        }

        public Builder canSelectMultiVideo(boolean multi) {
            multiVideo = multi;
            return this;
        }

        /**
         * The photos already chosen: the picker hands them back first, before the new picks.
         */
        public Builder setMediaListSelected(List<MediaItem> items) {
            selected = new ArrayList<>(items);
            return this;
        }

        public MediaOptions build() {
            return new MediaOptions(this);
        }
    }
}
