/*
 * Shows an image from a URL in an ImageView, using a local file as a cache. The URL is mapped to a
 * file name, and the file is decoded if it is there; if not, it is downloaded with FileDownloader
 * to that same path and decoded again when the download completes. get() hands out one shared
 * instance, whose constructor sets up FileDownloader before any task is created.
 */
package com.IxneRel.Common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.ImageView;

import com.RaldaTo.CAutoApp;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;

import java.util.TreeMap;

/**
 * 自动下载+缓存文件
 */
public class CDispURLImg {
    /**
     * Shared instance, made on the first call to get().
     */
    static CDispURLImg s_this;

    boolean Inited=false;

    TreeMap<String,Bitmap> BitmapPool= new TreeMap<>();  //加载到内存的图片
    TreeMap<String, Integer> BitmapUsedTime= new TreeMap<>();  //图片最新使用的时间

    int LastIndex=0;

    CDispURLImg()
    {
        // FileDownloader must be set up before getImpl().create in Download, and building the
        // instance through get() does this first.
        FileDownloader.setup(CAutoApp.Application);
    }

    public static CDispURLImg get()
    {
        if(s_this==null)s_this=new CDispURLImg();
        return s_this;
    }

    //就是一个ImageView 调用 setImageBitmap 加载一帧图片
    void DispFile(ImageView iv, final String FileName, String URL)
    {
        // decodeFile gives null when the file is missing or cannot be decoded, and that null is
        // what starts the download.
        Bitmap bm = BitmapFactory.decodeFile(FileName);
        if(bm==null)
        {
            //下载文件
            Download(iv,FileName,URL);
            return;
        }
        iv.setImageBitmap(bm);
    }

    //先从本地文件存储中搜索是否有文件，文件搜不到就下载到本地文件
    void DispURLImg(ImageView iv, String URL)
    {
        final String FileName= URL2FileName.URL2FileName(URL);
        // An empty file name from URL2FileName ends the call here, so nothing is shown or
        // downloaded.
        if(FileName.isEmpty())return;

        DispFile(iv,FileName,URL);
    }

    void Download(final ImageView iv,final String FileName,String URL)
    {
        BaseDownloadTask task = FileDownloader.getImpl().create(URL);
        // The task writes to the same path that DispFile reads. Only completed acts, so any other
        // outcome leaves the view as it was.
        task.setPath(FileName).setListener(new FileDownloadListener() {
            @Override
            protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            }

            @Override
            protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            }
            @Override
            protected void completed(BaseDownloadTask task) {
                Log.d("Download","下载完成");
                // Decodes the file just written at FileName and sets it on the view.
                DispFile(iv,FileName,null);
            }
            @Override
            protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            }
            @Override protected void error(BaseDownloadTask task, Throwable e) {
            }
            @Override protected void warn(BaseDownloadTask task) {
            }
        }).start();
    }


}
