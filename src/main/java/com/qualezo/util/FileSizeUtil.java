/*
 * Measures a file or a whole directory tree in bytes and converts the total to B, KB, MB or GB,
 * rounded to two decimals. getFileSize picks directory or file measurement, catches any failure,
 * logs it and counts 0 bytes instead, then formats the count through formatSize. Measuring also
 * creates any missing file it is asked to measure, as an empty one.
 */
package com.qualezo.util;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * 描述：文件工具类
 */
public class FileSizeUtil {

    /***
     * 按 sizeType 指定的单位换算文件大小
     *
     * sizeType 1 : B
     *2 : KB
     *3 : MB
     *4 : GB
     *其他值返回0
     */
    private static double formatSize(long size, int sizeType) {
        // US symbols keep the decimal point as '.', which Double.valueOf needs to parse the text
        // back. With "#.00", 1536 bytes as KB is 1.5, formatted as "1.50", and returned as 1.5.
        DecimalFormat df = new DecimalFormat("#.00", DecimalFormatSymbols.getInstance(Locale.US));
        double fileSize = 0;
        switch (sizeType) {
            case 1:
                fileSize = Double.valueOf(df.format((double) size));
                break;
            case 2:
                fileSize = Double.valueOf(df.format((double) size / 1024.00));
                break;
            case 3:
                fileSize = Double.valueOf(df.format((double) size / 1048576.00));
                break;
            case 4:
                fileSize = Double.valueOf(df.format((double) size / 1073741824.00));
        }

        return fileSize;
    }

    /***
     * 获取文件指定文件的指定单位的大小
     *
     * @param filePath
     *            :文件路径
     * @param sizeType
     *            :单位 1 : B //2 : KB //3 : MB //4 : GB
     *
     * @return double 类型大小 若无法获取文件大小 则返回0
     */
    public static double getFileSize(String filePath, int sizeType) {
        File file = new File(filePath);
        long byteCount = 0;

        try {
            // A directory whose listFiles returns null throws inside getDirectorySize, and the
            // catch turns that into 0.
            if (file.isDirectory()) {
                byteCount = getDirectorySize(file);
            } else {
                byteCount = getFileLength(file);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("获取文件大小", "获取失败!");
        }

        return formatSize(byteCount, sizeType);
    }

    /**
     * 获取文件大小，文件不存在时创建空文件并返回0
     * @param file
     * @return file的长度
     * @throws IOException
     */
    private static long getFileLength(File file) throws IOException {
        long size = 0;
        if (file.exists()) {
            size = file.length();
        } else {
            file.createNewFile();
            Log.e("获取文件大小", "文件不存在!");
        }
        return size;
    }

    /***
     * 递归获取文件夹大小
     *
     * @param file
     *            文件夹
     * @return 文件夹内所有文件的大小之和
     * @throws IOException
     */
    private static long getDirectorySize(File file) throws IOException {
        long size = 0;
        File[] flist = file.listFiles();
        // Each entry adds its subtree total or, for a file, its length; an empty directory totals
        // 0.
        for (int i = 0; i < flist.length; i++) {
            if (flist[i].isDirectory()) {
                size = size + getDirectorySize(flist[i]);
            } else {
                size = size + getFileLength(flist[i]);
            }
        }
        return size;

    }
}
