/*
 * Finds a file name in a directory that neither exists on disk nor is reported in use by
 * SxtDownloadListener, by adding or increasing a "(n)" counter before the extension. Both public
 * methods run the same check and share the class lock, so concurrent callers search one at a time;
 * a free original name is returned unchanged.
 */
package com.example.sxtdownloader;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.download.SxtDownloadListener;

import java.io.File;

/**
 * 文件名字处理
 */
public class FileNameUtil {


    /**
     * 获取一个可用文件名（如果原名已存在则自动追加序号）
     *
     * @param parent       父目录
     * @param originalName 原始文件名
     * @return 可用文件名
     */
    public synchronized static String resolveAvailableName(File parent, String originalName) {
        boolean exists = new File(parent, originalName).exists();
        // A free name is returned as is; otherwise the search starts from any counter the name
        // already has.
        if (!exists && !SxtDownloadListener.getInstance().isFileNameUsed(originalName)) {
            return originalName;
        }
        return new UniqueFileName(new File(parent, originalName)).nextAvailableName();
    }

    /**
     * 获取一个可用的下载文件名字
     *
     * @param parent       父目录
     * @param originalName 原始文件名
     * @return 可用文件名
     */
    public synchronized static String resolveUniqueName(File parent, String originalName) {
        // Same logic as resolveAvailableName.
        boolean exists = new File(parent, originalName).exists();
        if (!exists && !SxtDownloadListener.getInstance().isFileNameUsed(originalName)) {
            return originalName;
        }
        return new UniqueFileName(new File(parent, originalName)).nextAvailableName();
    }

    /**
     * Splits a name into base, counter and extension, e.g. "report(2).pdf" into "report", 2 and
     * "pdf".
     */
    private static class UniqueFileName {
        File directory;
        String baseName;
        String extension;
        int suffixIndex; // 可选的序号

        /**
         * Constructor
         *
         * @param originalFile 指定文件
         */
        public UniqueFileName(@NonNull File originalFile) {
            directory = originalFile.getParentFile();
            extension = getExtension(originalFile.getName());
            baseName = stripExtension(originalFile.getName());
            // Runs after the extension is removed, so the counter is read from the base name only.
            parseSuffix();
        }

        /**
         * 解析文件主名字中已有的序号，如 name(2)
         */
        private void parseSuffix() {
            if (TextUtils.isEmpty(baseName)) {
                return;
            }
            int leftBraceIndex = baseName.lastIndexOf("(");
            int rightBraceIndex = baseName.lastIndexOf(")");
            // Only the last "(" and ")" count; a non-number between them, such as "draft(v)",
            // throws and leaves the base name whole with counter 0.
            if (leftBraceIndex != -1 && rightBraceIndex != -1
                && leftBraceIndex < rightBraceIndex) {
                String s = baseName.substring(leftBraceIndex + 1, rightBraceIndex);
                try {
                    suffixIndex = Integer.valueOf(s);
                    baseName = baseName.substring(0, leftBraceIndex);
                } catch (Exception e) {
                    suffixIndex = 0;
                }
            }
        }

        /**
         * 获取一个可用文件名字
         *
         * @return 可用的文件名
         */
        public String nextAvailableName() {
            String dotExtension = TextUtils.isEmpty(extension) ? "" : "." + extension;
            File uniqueName;
            // Counter 0 first retries the plain name, so a taken "report.pdf" yields
            // "report(1).pdf"; an existing counter is tried as is and then increased, e.g.
            // "report(2).pdf" to "report(3).pdf".
            if (suffixIndex == 0) {  // default name
                uniqueName = new File(directory, baseName + dotExtension);
            } else {
                uniqueName = new File(directory, baseName + "(" + suffixIndex + ")" + dotExtension);
            }
            while (uniqueName.exists() ||
                   SxtDownloadListener.getInstance().isFileNameUsed(uniqueName.getName())) {
                suffixIndex++;
                uniqueName = new File(directory, baseName + "(" + suffixIndex + ")" + dotExtension);
            }
            return uniqueName.getName();
        }
    }

    /**
     * 根据指定的文件名字，获取拓展名字(不带.)
     *
     * @param filename 文件名字
     * @return 返回拓展名字
     */
    private static String getExtension(String filename) {
        if (TextUtils.isEmpty(filename)) {
            return "";
        }
        // The last dot wins: "a.tar.gz" gives "gz" here, and stripExtension gives "a.tar".
        int suffixIndex = filename.lastIndexOf(".");
        if (suffixIndex == -1) {
            return "";
        }
        return filename.substring(suffixIndex + 1);
    }

    /**
     * 获取指定文件的文件主名字
     *
     * @param filename 文件名字
     * @return 文件主名字
     */
    private static String stripExtension(String filename) {
        if (TextUtils.isEmpty(filename)) {
            return "";
        }
        int suffixIndex = filename.lastIndexOf(".");
        // remove extension
        return (suffixIndex != -1) ? filename.substring(0, suffixIndex) : filename;
    }
}
