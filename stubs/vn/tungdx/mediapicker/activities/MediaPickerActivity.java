/*
 * Replacement for the media picker library's screen: it asks the system's content picker for
 * photos (several when allowed) or one video, and hands the picks back to the caller's
 * onActivityResult under the caller's request code: the photos chosen before come first, then the
 * new ones, at most 9 in all. A picked GIF is type 4.
 */
package vn.tungdx.mediapicker.activities;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import vn.tungdx.mediapicker.MediaItem;
import vn.tungdx.mediapicker.MediaOptions;

/**
 * Hands the choice to the system's content picker through ACTION_GET_CONTENT, unlike the library,
 * which shows its own in-app grid of media; the onCreate request code 1 is never checked on
 * return, and a cancel or empty result reports RESULT_CANCELED.
 */
public class MediaPickerActivity extends Activity {

    private static final String EXTRA_OPTIONS = "options";
    private static final String EXTRA_SELECTED = "selected";
    private static final int MAX_PHOTOS = 9;

    public static void open(Activity activity, int requestCode, MediaOptions options) {
        Intent intent = new Intent(activity, MediaPickerActivity.class);
        intent.putExtra(EXTRA_OPTIONS, options);
        activity.startActivityForResult(intent, requestCode);
    }

    @SuppressWarnings("unchecked")
    public static List<MediaItem> getMediaItemSelected(Intent data) {
        return (List<MediaItem>) data.getSerializableExtra(EXTRA_SELECTED);
    }

    private MediaOptions options;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        options = (MediaOptions) getIntent().getSerializableExtra(EXTRA_OPTIONS);
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
        pick.setType(options.isVideo() ? "video/*" : "image/*");
        pick.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, options.isMultiple());
        startActivityForResult(pick, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != RESULT_OK || data == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        ArrayList<Uri> uris = new ArrayList<>();
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                uris.add(clip.getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        ArrayList<MediaItem> items = new ArrayList<>(options.getMediaListSelected());
        for (Uri uri : uris) {
            if (options.isVideo() || items.size() < MAX_PHOTOS) {
                items.add(new MediaItem(typeOf(uri), uri));
            }
        }
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_SELECTED, items));
        finish();
    }

    private int typeOf(Uri uri) {
        if (options.isVideo()) {
            return 2;
        }
        String mime = getContentResolver().getType(uri);
        boolean gif = "image/gif".equals(mime) || uri.toString().toLowerCase().endsWith(".gif");
        return gif ? 4 : 1;
    }
}
