package com.fentelor.util;

import java.io.File;
import java.math.BigDecimal;

/**
 * 缓存大小和清除缓存
 */
public class DataCleanManager {

    /**
     * The folder's total size for the label: under 1024 bytes as "N.0bit", then KB, MB and GB with
     * two decimals.
     */
    public static String getCacheSize(File dir) {
        double size = getFolderSize(dir);
        String[] units = {"KB", "MB", "GB"};
        if (size < 1024) {
            return size + "bit";
        }
        int unit = -1;
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        return new BigDecimal(size).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + units[unit];
    }

    private static long getFolderSize(File dir) {
        long size = 0;
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                size += file.isDirectory() ? getFolderSize(file) : file.length();
            }
        }
        return size;
    }

    /**
     * Deletes the files in the folder and in its subfolders; the folders stay.
     */
    public static void cleanCustomCache(String path) {
        File[] files = new File(path).listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    cleanCustomCache(file.getAbsolutePath());
                } else {
                    file.delete();
                }
            }
        }
    }
}
