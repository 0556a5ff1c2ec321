/*
 * Replacement for the media picker library's options: photos or a video, one or several.
 */
package vn.tungdx.mediapicker;

import java.io.Serializable;
import java.util.List;

public class MediaOptions implements Serializable {

    final boolean video;
    final boolean multiple;

    private MediaOptions(Builder builder) {
        video = builder.video;
        multiple = video ? builder.multiVideo : builder.multiPhoto;
    }

    public boolean isVideo() {
        return video;
    }

    public boolean isMultiple() {
        return multiple;
    }

    public static class Builder {
        private boolean video, multiPhoto, multiVideo;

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
         * The system's content picker cannot preselect, so the items already chosen are not kept.
         */
        public Builder setMediaListSelected(List<MediaItem> items) {
            return this;
        }

        public MediaOptions build() {
            return new MediaOptions(this);
        }
    }
}
