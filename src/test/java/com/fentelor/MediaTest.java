/*
 * Covers the picture viewer, ImageCache's three GIF cache levels, and video in the detail and
 * full-screen players. post fetches a post from the backend's Notice endpoint and decodes its data
 * member into MainBean, so screens get the bean the app would. The caches are reached by
 * reflection on private static fields, and players through a private field or MediaHelp's
 * instance, so their end state can be checked after the screen's lifecycle ends.
 */
package com.fentelor;

import android.content.Intent;
import android.media.MediaPlayer;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.video.widget.MediaHelp;
import com.fentelor.activity.DetialActivity;
import com.fentelor.activity.FullVideoActivity;
import com.fentelor.activity.SeePictureActivity;
import com.fentelor.bean.MainBean;
import com.fentelor.util.FileUtils;
import com.fentelor.util.ImageCache;
import com.fentelor.util.ScreenUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.Callable;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;
import server.Backend;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The picture viewer, the GIF cache and video.
 */
public class MediaTest extends AppTest {

    private MainBean post(int id) throws Exception {
        // The answer wraps the bean under data, which is decoded separately.
        JsonObject answer = new Gson().fromJson(get("/Notice?id=" + id), JsonObject.class);
        return new Gson().fromJson(answer.get("data"), MainBean.class);
    }

    @Test
    public void viewerPagesLikesAndSavesThePicture() throws Exception {
        Intent intent = new Intent().putExtra("mainbean", post(3));
        final SeePictureActivity activity = Robolectric.buildActivity(SeePictureActivity.class, intent).setup().get();
        final ViewPager vp = (ViewPager) activity.findViewById(R.id.vp);
        // Post 3 holds three pictures, one per page.
        assertEquals(3, vp.getAdapter().getCount());
        // num_praise is a string, so the expected label is it parsed plus one, e.g. "4" gives "5".
        final String liked = "" + (Integer.parseInt(post(3).getNum_praise()) + 1);
        click(activity, R.id.cb_like);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return liked.equals(((TextView) activity.findViewById(R.id.tv_like_number)).getText().toString());
            }
        });
        click(activity, R.id.cb_like);
        waitForToast("已爱过！");

        vp.setCurrentItem(1);
        click(activity, R.id.bn_save);
        // Page 1 is saved; the folder then holds exactly one file, byte for byte the fixture
        // pic2.png.
        waitForToast("图片已保存至" + FileUtils.getDownloadPath("pic"));
        File[] saved = new File(FileUtils.getDownloadPath("pic")).listFiles();
        assertEquals(1, saved.length);
        assertArrayEquals(java.nio.file.Files.readAllBytes(new File("stubs/server/media/pic2.png").toPath()),
                java.nio.file.Files.readAllBytes(saved[0].toPath()));

        activity.onBackPressed();
        MainBean back = (MainBean) shadowOf(activity).getResultIntent().getSerializableExtra("mainBean");
        // The bean returned on back press carries the like made above.
        assertTrue(back.isZan());
    }

    @Test
    public void gifIsCachedInMemorySoftlyAndOnFile() throws Exception {
        // lruCache holds the memory level as an ImageCache instance, while maps holds the soft
        // references.
        Field field = ImageCache.class.getDeclaredField("lruCache");
        field.setAccessible(true);
        ImageCache memory = (ImageCache) field.get(null);
        Field soft = ImageCache.class.getDeclaredField("maps");
        soft.setAccessible(true);
        // Both levels are emptied so the load below has to go to the network and the file.
        memory.evictAll();
        ((Map<?, ?>) soft.get(null)).clear();
        final String url = post(2).getGifUrl();
        Intent intent = new Intent().putExtra("mainbean", post(2));
        SeePictureActivity activity = Robolectric.buildActivity(SeePictureActivity.class, intent).setup().get();
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.vp)).getAdapter().getCount());
        final GifImageView gif = (GifImageView) activity.findViewById(R.id.iv_see_gif);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return gif.getDrawable() instanceof GifDrawable;
            }
        });
        // The file name is the url's last segment with its slash, e.g. a url ending in /a.gif is
        // stored as the cache path plus /a.gif.
        File file = new File(FileUtils.getCachePath() + url.substring(url.lastIndexOf("/")));
        assertTrue(file.exists());

        assertTrue(gif.getDrawable() instanceof GifDrawable);
        byte[] bytes = java.nio.file.Files.readAllBytes(new File("stubs/server/media/funny.gif").toPath());
        assertArrayEquals(bytes, java.nio.file.Files.readAllBytes(file.toPath()));

        assertNotNull(memory.get(url));
        // trimToSize(0) empties memory; getBitmapFromCache still returns the bytes from the soft
        // map or the file, and puts them back in memory.
        memory.trimToSize(0);
        assertNull(memory.get(url));
        assertArrayEquals(bytes, ImageCache.getBitmapFromCache(url));
        assertNotNull(memory.get(url));
        // Only the memory entry is dropped, so this read must be served by a lower level.
        memory.remove(url);
        assertArrayEquals(bytes, ImageCache.getBitmapFromCache(url));

        // With the backend stopped, loadFromNet must still show the GIF from the caches; the
        // backend is then restarted on the port taken after the last colon of its base.
        backend.stop();
        GifImageView other = new GifImageView(activity, null);
        ImageCache.loadFromNet(url, other);
        assertTrue(other.getDrawable() instanceof GifDrawable);
        backend = Backend.start(Integer.parseInt(backend.getBase().substring(backend.getBase().lastIndexOf(':') + 1)));
    }

    @Test
    public void videoPlaysInlineThenFullScreenFromItsPosition() throws Exception {
        MainBean post = post(5);
        // The shadow player needs this media info for the source before it can prepare.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(post.getVedioUrl()), new ShadowMediaPlayer.MediaInfo(5000, 0));
        final DetialActivity activity = DetailTest.open(5, 1);
        click(activity, R.id.ib_play);
        final View svp = activity.findViewById(R.id.svp);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return visible(svp) && !visible(activity.findViewById(R.id.iv_cover));
            }
        });
        ((ViewGroup) svp).getChildAt(2).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(FullVideoActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getIntExtra("position", -1) > 0);
        assertTrue(visible(activity.findViewById(R.id.iv_cover)));
        assertTrue(visible(activity.findViewById(R.id.ib_play)));

        ActivityController<FullVideoActivity> controller = Robolectric.buildActivity(FullVideoActivity.class, intent).setup();
        final FullVideoActivity full = controller.get();
        // Waits until the full-screen screen finishes itself.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return full.isFinishing();
            }
        });
        Field player = FullVideoActivity.class.getDeclaredField("player");
        player.setAccessible(true);
        // After pause, stop and destroy, the player read from the private field must be in END,
        // i.e. released.
        controller.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf((MediaPlayer) player.get(full)).getState());
    }

    @Test
    public void detailVideoIsReleasedWhenTheScreenGoesWithoutBack() throws Exception {
        MainBean post = post(5);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(post.getVedioUrl()), new ShadowMediaPlayer.MediaInfo(5000, 0));
        Intent intent = new Intent().putExtra("id", "5").putExtra("type", "1");
        // The controller is kept so the lifecycle can be driven; only the author name is waited
        // for.
        ActivityController<DetialActivity> controller = Robolectric.buildActivity(DetialActivity.class, intent).setup();
        final DetialActivity activity = controller.get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((TextView) activity.findViewById(R.id.tv_user_name)).length() > 0;
            }
        });
        click(activity, R.id.ib_play);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return visible(activity.findViewById(R.id.svp));
            }
        });
        // MediaHelp's shared player is the one the detail screen plays inline; destroying the
        // screen without back press must still release it.
        MediaPlayer player = MediaHelp.getInstance();
        controller.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    @Test
    public void gifTallerThanTheScreenIsCutToIt() throws Exception {
        JsonObject answer = new Gson().fromJson(get("/Notice?id=2"), JsonObject.class);
        // Height is raised before decoding so the GIF is taller than the screen, and the view's
        // height must be cut to the screen height.
        answer.getAsJsonObject("data").addProperty("height", 100000);
        Intent intent = new Intent().putExtra("mainbean", new Gson().fromJson(answer.get("data"), MainBean.class));
        SeePictureActivity activity = Robolectric.buildActivity(SeePictureActivity.class, intent).setup().get();
        assertEquals(ScreenUtils.getScreenHeight(activity), activity.findViewById(R.id.iv_see_gif).getLayoutParams().height);
    }
}
