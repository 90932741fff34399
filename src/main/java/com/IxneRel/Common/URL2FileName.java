/*
 * Maps an image URL to an absolute local path under the app's base storage directory, laid out as
 * DownloadImg, then the host, then Img, then the server path, then the file name. The directories
 * are created on the way. The host and path segments come from Uri parsing, and the characters \ /
 * : * ? " < > | in segments and in the file name become underscores.
 */
package com.IxneRel.Common;

import android.content.Context;
import android.net.Uri;

import com.RaldaTo.CAutoApp;

import java.io.File;
import java.util.List;

public class URL2FileName {

    public static String URL2FileName(String url) {
        Context c= CAutoApp.MyContext;

        String serverPath = extractServerPath(url);
        String hostName = getHostName(url);

        if (hostName == null || hostName.isEmpty()) {
            return "";
        }

        String destFileName = url.substring(url.lastIndexOf('/') + 1);
        destFileName = sanitizeFileName(destFileName);

        File baseDir = CAutoApp.GetBaseStorageDir();
        File downloadDir = new File(baseDir, "DownloadImg");
        File hostDir = new File(downloadDir, hostName);
        File imgDir = new File(hostDir, "Img");

        // 在下载目录中添加服务器路径
        if (!serverPath.isEmpty()) {
            imgDir = new File(imgDir, serverPath);
        }

        // Creates the whole directory chain so the returned path can be written to directly; the
        // file itself is not created.
        imgDir.mkdirs();

        File f = new File(imgDir, destFileName);
        return f.getAbsolutePath();
    }

    static String getHostName(String url) {
        Uri uri = Uri.parse(url);
        return uri.getHost();
    }

    /**
     * Works only with two or more path segments, treating the last as the file name and dropping
     * it. With one segment, or if parsing throws, the result is empty.
     */
    private static String extractServerPath(String url) {
        try {
            Uri uri = Uri.parse(url);
            List<String> pathSegments = uri.getPathSegments();

            if (pathSegments != null && pathSegments.size() > 1) {
                StringBuilder pathBuilder = new StringBuilder();

                // 跳过域名，构建服务器路径（不包括文件名）
                for (int i = 0; i < pathSegments.size() - 1; i++) {
                    pathBuilder.append(sanitizePathSegment(pathSegments.get(i)));
                    if (i < pathSegments.size() - 2) {
                        pathBuilder.append(File.separator);
                    }
                }

                return pathBuilder.toString();
            }
        } catch (Exception e) {
            // 如果解析失败，返回空字符串
        }

        return "";
    }

    private static String sanitizePathSegment(String segment) {
        // 移除路径分隔符和其他可能导致问题的字符
        String s = segment.replaceAll("[\\\\/:*?\"<>|]", "_");
        // Turning . and .. into _ and __ keeps a segment from pointing to the current or parent
        // directory.
        if (s.equals(".") || s.equals("..")) {
            s = s.replace('.', '_');
        }
        return s;
    }

    /**
     * The query and fragment are removed before characters are replaced, so a.png#top becomes
     * a.png.
     */
    private static String sanitizeFileName(String name) {
        // 去掉查询参数和锚点，并移除文件名中的特殊字符
        return name.split("[?#]")[0].replaceAll("[\\\\/:*?\"<>|]", "_");
    }

}
