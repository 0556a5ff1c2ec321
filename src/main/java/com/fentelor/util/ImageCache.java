/*
 * Keeps downloaded GIF bytes in three tiers keyed by URL: a size-limited in-memory LRU, a map of
 * soft references to entries the LRU evicted, and files in the cache directory. getBitmapFromCache
 * checks the tiers in that order and moves a soft-reference hit back into the LRU. loadFromNet
 * shows a hit at once. On a miss it downloads the bytes, shows them, and stores them in the LRU
 * and on disk. The single instance and the soft map are static, so every caller shares one cache.
 */
package com.fentelor.util;

import android.content.Context;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

import com.loopj.android.http.BinaryHttpResponseHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.LinkedHashMap;

import org.apache.http.Header;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class ImageCache extends LruCache<String, byte[]> {

    private static ImageCache lruCache;
    private Context context;

    static {
        // Heap limit in bytes. Because sizeOf counts bytes, one eighth of it is the LRU's byte
        // budget, so a 256 MB heap gives a 32 MB cache.
        int maxMemory = (int) Runtime.getRuntime().maxMemory();
        //总的maxMemory的 1/8 为LruCache的最大值
        int size = maxMemory / 8;
        lruCache = new ImageCache(size);
    }

    public ImageCache(int maxSize) {
        super(maxSize);
    }

    @Override
    protected int sizeOf(String key, byte[] value) {
        // Weights each entry by its byte count, so maxSize limits total bytes, not the number of
        // entries.
        return value.length;
    }


    /**
     * Grows with each LRU eviction and shrinks only when getBitmapFromCache promotes a key back.
     */
    private static LinkedHashMap<String, SoftReference<byte[]>> maps = new LinkedHashMap<>();

    @Override
    protected void entryRemoved(boolean evicted, String key, byte[] oldValue, byte[] newValue) {
        super.entryRemoved(evicted, key, oldValue, newValue);
        // Only size-driven evictions are kept here. Replacing a key with put or removing it passes
        // evicted false, so those old values are dropped.
        if (evicted) {
            SoftReference<byte[]> reference = new SoftReference<>(oldValue);
            maps.put(key, reference);
        }
    }


    public static void loadFromNet(final String key, final GifImageView iv) {
        // A hit in any tier, the disk file included, skips the network request.
        byte[] bytes = getBitmapFromCache(key);
        if (bytes == null) {
            HttpUtil.get(key, new BinaryHttpResponseHandler() {
                @Override
                public void onSuccess(int i, Header[] headers, byte[] bytes) {
                    // An empty body is neither shown nor cached.
                    if (bytes.length > 0) {
                        iv.setScaleType(ImageView.ScaleType.FIT_XY);
                        try {
                            final GifDrawable gifDrawable = new GifDrawable(bytes);
                            iv.setImageDrawable(gifDrawable);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // Runs whether or not decoding above succeeded.
                        lruCache.put(key, bytes);


                        //写入sdcard缓存
                        // The file name is the URL's last path segment with its leading slash, so
                        // URLs ending in the same name share one file.
                        String path = FileUtils.getCachePath() + key.substring(key.lastIndexOf("/"));
                        FileUtils.write(new File(path), bytes);
                    }
                }

                @Override
                public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                }
            });
        } else {
            if (bytes.length > 0) {
                iv.setScaleType(ImageView.ScaleType.FIT_XY);
                try {
                    final GifDrawable gifDrawable = new GifDrawable(bytes);
                    iv.setImageDrawable(gifDrawable);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static byte[] getBitmapFromCache(String key) {
        byte[] bytes = lruCache.get(key);
        if (bytes != null)
            System.out.println("----------------从强引用中拿到");
        else {
            SoftReference<byte[]> softReference = maps.get(key);
            // A reference the collector has cleared counts as a miss, so the file is read.
            if (softReference != null && softReference.get() != null) {
                bytes = softReference.get();
                System.out.println("-----------------从弱引用中拿到");
                if (bytes != null) {
                    // Putting it back may evict other entries, which entryRemoved moves into the
                    // soft map. This key is then dropped from that map so it sits in only one
                    // tier.
                    lruCache.put(key, bytes);
                    maps.remove(key);
                }
            } else {

                // Built the same way as the write path in loadFromNet, so a file saved there is
                // found here.
                String path = FileUtils.getCachePath() + key.substring(key.lastIndexOf("/"));
                if (isFile(path)) {
                    Log.e("===", "从sdcard中取数据");
                    FileInputStream fis = null;
                    try {
                        fis = new FileInputStream(path);
                        // On a freshly opened file, available() gives the bytes left to read, so
                        // the buffer is sized to the file.
                        bytes = new byte[fis.available()];
                        fis.read(bytes);
                        Log.e("===", "bytes:" + bytes.length);
                    } catch (FileNotFoundException e) {
                        // If the file cannot be opened, bytes stays null and loadFromNet treats it
                        // as a miss and downloads.
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        if (fis != null)
                            try {
                                fis.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                    }
                }
            }
        }
        return bytes;
    }

    public static boolean isFile(String path) {
        File file = new File(path);
        // exists() is also true when a directory has this name.
        return file.exists();
    }
}
