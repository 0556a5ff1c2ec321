package com.fentelor.util;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 缓存和下载的文件夹
 */
public class FileUtils {

    /**
     * The folder of the GIF cache and cached strings, made when missing, without a trailing slash.
     */
    public static String getCachePath() {
        return mkdirs(new File(Environment.getExternalStorageDirectory(), "fentelor/cache"));
    }

    /**
     * The folder that saved files of this kind go to, inside the download folder.
     */
    public static String getDownloadPath(String type) {
        return mkdirs(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "fentelor/" + type));
    }

    private static String mkdirs(File dir) {
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    public static void cacheString(String name, String text) {
        write(new File(getCachePath(), name), text.getBytes());
    }

    public static void downLoadPic(String filename, byte[] bytes) {
        write(new File(getDownloadPath("pic"), filename), bytes);
    }

    static void write(File file, byte[] bytes) {
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            fos.write(bytes);
        } catch (IOException e) {
            Log.e("===", "写文件失败" + e.getMessage());
        } finally {
            if (fos != null)
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
    }
}
