/*
 * Captures the current screen and shares it, either through the system share chooser or as a
 * WeChat image, and also sends WeChat web-page and mini-program messages with a thumbnail bitmap.
 * ScreenShot and Share capture the root view synchronously unless a visible AMap view needs its
 * own snapshot. In that case DoDelayScreenShot asks the map for one, and a Handler merges it into
 * a fresh capture when it arrives. The fields bmp, FileURL, IsShare and AMapY carry state from
 * those calls into the Handler. Every WeChat send first creates the API lazily through
 * CheckWechatApi and passes it to WXEntryActivity.SetWaitReq.
 */
package com.IxneRel.Common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;

import com.RaldaTo.CAutoApp;
import com.IxneRel.Main.MainActivity;
import com.IxneRel.wxapi.WXEntryActivity;
import com.UQNewCarFileProvider7.FileProvider7;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;

import net.bravevel.app.GlideApp;

public abstract class CShareBase {
    /**
     * Created on first use by CheckWechatApi; stays null if creation throws, so the next call
     * tries again.
     */
    IWXAPI mWechat = null;
    /**
     * Last captured screen; ShareWechat scales and then recycles it, so it must be captured again
     * before it is reused.
     */
    public Bitmap bmp=null;
    String FileURL=null;
    Activity MyActivity;
    /**
     * Vertical offset in pixels of the map's top below the root view's top, set by
     * DoDelayScreenShot and read by the Handler when merging.
     */
    float AMapY=0.0f;
    /**
     * Tells the Handler whether an async capture ends in the share chooser (true) or only in a
     * saved-image tip (false).
     */
    boolean  IsShare=true;

    /**
     * Built once with the no-argument Handler constructor, so it delivers to the looper of the
     * thread that first calls DoDelayScreenShot.
     */
    Handler ScreenShotHdl = null;
    MapView map=null;

    public abstract String GetScreenShotName();
    // No map to capture unless a subclass shows one (Main.CSystemFunc's shares override only the name).
    protected MapView GetVisibleMapView() { return null; }

    public CShareBase(Activity activity)
    {
        MyActivity=activity;
    }
    /**
     * Does nothing once an API object exists; ShareWechat and WXShareImage stop when it is still
     * null afterwards.
     */
    public void CheckWechatApi(Context context)
    {
        if(mWechat!=null)
            return;
        try
        {
            mWechat = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");
            mWechat.registerApp("YOUR_WECHAT_APP_ID");
        }
        catch (Exception ex)
        {
            mWechat=null;
        }
    }
    /**
     * Appends the current time in milliseconds to the type, e.g. "webpage" at 1700 ms gives
     * "webpage1700"; a null type yields only the time.
     */
    static String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
    /**
     * Sends the field bmp as a WeChat image, so a capture must have filled it first. Heights above
     * 1280 are scaled to 1280, keeping the aspect ratio with integer division: e.g. 2000x4000
     * becomes 640x1280, and the 150-high thumbnail is then 75x150. bmp is recycled before the send
     * and cannot be shared again.
     */
    public void ShareWechat(boolean IsTimeline)
    {
        if(MyActivity==null) return;

        CheckWechatApi(MyActivity);
        if(mWechat==null) return;


        WXEntryActivity.SetWaitReq(mWechat,this.getClass());

        int THUMB_SIZE = 150;

        if(bmp.getHeight()>1280)
        {
            bmp=Bitmap.createScaledBitmap(bmp,bmp.getWidth()*1280/bmp.getHeight(),1280,true);
        }
        WXImageObject imgObj = new WXImageObject(bmp);
        com.tencent.mm.opensdk.modelmsg.WXMediaMessage msg = new com.tencent.mm.opensdk.modelmsg.WXMediaMessage();
        msg.mediaObject=imgObj;
        msg.title = "新车神器";
        msg.description  = "新车神器";
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, bmp.getWidth() * THUMB_SIZE/bmp.getHeight(), THUMB_SIZE, true);
        bmp.recycle();
        if(IsTimeline)
        {
            msg.thumbData = Util.bmpToByteArray(thumbBmp, true);
        }
        else
        {
            msg.thumbData = Util.bmpToByteArray(thumbBmp, true);
        }

        // 构造一个Req
        com.tencent.mm.opensdk.modelmsg.SendMessageToWX.Req req = new com.tencent.mm.opensdk.modelmsg.SendMessageToWX.Req();
        req.message = msg;

        if(IsTimeline)
            req.scene = com.tencent.mm.opensdk.modelmsg.SendMessageToWX.Req.WXSceneTimeline;
        else
            req.scene = com.tencent.mm.opensdk.modelmsg.SendMessageToWX.Req.WXSceneSession;

        // The type passed here is itself a millisecond string, so the transaction is two time
        // values joined, e.g. "1700" at 1700 ms gives "17001700".
        req.transaction = buildTransaction(String.valueOf(System.currentTimeMillis()));
        req.openId = null;

        // 调用api接口发送数据到微信
        mWechat.sendReq(req);
    }

    /**
     * First child of the window's decor view; both the synchronous capture and the Handler's
     * capture take this view.
     */
    View getRootView()
    {
        return ((ViewGroup)MyActivity.getWindow().getDecorView()).getChildAt(0);
    }

    /**
     * Clearing IsShare first lets a pending async capture know to save without sharing; without a
     * map to wait for, the capture is saved at once.
     */
    public void ScreenShot(){
        IsShare=false;
        if(!DoDelayScreenShot()) {
            bmp= CFuncCommon.ShareListView(getRootView());
            CAutoApp.SaveToURL(bmp, GetScreenShotName(), true);
            CAutoApp.Tips("截屏已经保存到相册");
        }
    }
    public void Share(){
        IsShare=true;
        if(!DoDelayScreenShot()) {
            bmp=CFuncCommon.ShareListView(getRootView());
            FileURL=CAutoApp.SaveToURL(bmp, GetScreenShotName(), true);
            CShareBase.ShareImage(MyActivity,new File(FileURL));
        }
    }
    /**
     * Returns true only when it has started an async map snapshot, which the caller must then
     * leave to the Handler; false sends the caller down the synchronous path. The map counts only
     * if it is not INVISIBLE and its left edge on screen lies between 0 and 100 pixels inclusive,
     * e.g. x = -720 returns false.
     */
    boolean DoDelayScreenShot(){
        map=GetVisibleMapView();
        if(map==null)       return false;
        if(map.getVisibility()== View.INVISIBLE) return false;

        boolean rt=false;
        int[] location = new int[2];
        map.getLocationOnScreen(location);
        if(location[0]<0||location[0]>100) return rt;


        rt=true;
        // Map top minus root top on screen, e.g. a map at 400 and a root at 75 give AMapY = 325.
        AMapY=location[1];
        getRootView().getLocationOnScreen(location);
        AMapY-=location[1];

        if(ScreenShotHdl==null)
        {
            // 地图截图异步返回后，与界面截图合并
            ScreenShotHdl = new Handler() {
                public void handleMessage(Message msg)
                {
                    final Bitmap bmp = (Bitmap)msg.obj;
                    CShareBase.this.bmp =CFuncCommon.ShareListView( getRootView() );
                    CAutoApp.MergeBitmap(CShareBase.this.bmp,0,AMapY,bmp);
                    FileURL=CAutoApp.SaveToURL(CShareBase.this.bmp, GetScreenShotName(), true);
                    if(!IsShare) {
                        CAutoApp.Tips("截屏已经保存到相册");
                        return;
                    }
                    CShareBase.ShareImage(MyActivity,new File(FileURL));
                }
            };
        }

        map.getMap().getMapScreenShot(new AMap.OnMapScreenShotListener() {
            @Override
            public void onMapScreenShot(Bitmap bitmap) {
                SendBmp(bitmap,-1);
            }
            void SendBmp(Bitmap bitmap,int Rt) {
                Message msg = new Message();
                msg.arg1=Rt;
                msg.obj = Bitmap.createBitmap(bitmap);
                ScreenShotHdl.sendMessage(msg);
            }
        });

        map.invalidate();

        return rt;
    }

    /**
     * Sends a mini-program card to a chat session once Glide has loaded imageUrl as its cover; if
     * the load never succeeds, onResourceReady is not called and nothing is sent.
     */
    public void ShareWechatMP(final String AppId,final String URL, final String Extra, final String Title, final String Description, final String imageUrl)
    {
        if(MyActivity==null) return;

        CheckWechatApi(MyActivity);

        WXEntryActivity.SetWaitReq(mWechat,this.getClass());



        GlideApp.with(MyActivity)
                .asBitmap()
                .load(imageUrl)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
                        miniProgramObj.webpageUrl = "http://www.qq.com"; // 兼容低版本的网页链接
                        miniProgramObj.miniprogramType = 0;// 正式版:0，测试版:1，体验版:2
                        miniProgramObj.userName = AppId;     // 小程序原始id
                        miniProgramObj.path = URL;            //小程序页面路径
                        WXMediaMessage msg = new WXMediaMessage(miniProgramObj);
                        msg.title = Title;                    // 小程序消息title
                        msg.description = Description;               // 小程序消息desc
                        msg.setThumbImage(resource);      // 小程序消息封面图片

                        SendMessageToWX.Req req = new SendMessageToWX.Req();
                        req.transaction = buildTransaction("miniProgram");
                        req.message = msg;
                        req.scene = SendMessageToWX.Req.WXSceneSession;
                        mWechat.sendReq(req);
                    }
                });

    }

    /**
     * Passes a null description, which the next overload replaces with Title.
     */
    public void ShareWechatURL(String URL,String Title,String ImageName,boolean IsTimeline)
    {
        ShareWechatURL(URL,Title,null,ImageName,IsTimeline) ;

    }
    /**
     * ImageName is first tried as a drawable name through Util.NameToDrawableId. A nonzero id is
     * decoded and shared at once; otherwise the same string is loaded by Glide and the share waits
     * for it. An empty name falls back to "logo180" and an empty description to Title.
     */
    public void ShareWechatURL(String URL,String Title,String Description,String ImageName,boolean IsTimeline)
    {
        if(MyActivity==null) return;

        if(ImageName==null|| ImageName.isEmpty())
           ImageName="logo180";
        if(Description== null|| Description.isEmpty()) Description=Title;

        int DrawerId= Util.NameToDrawableId(ImageName);
        if(DrawerId!=0)
        {
            Bitmap bmp = BitmapFactory.decodeResource(MyActivity.getResources(), DrawerId);
            // The local class only carries the arguments into ShareWechatImgURL, with MyActivity
            // as the activity.
            class tmp
            {
                public String URL_,Title_,Description_;
                public boolean IsTimeline_;
                public tmp(String URL,String Title,String Description,boolean IsTimeline)
                {
                    URL_=URL;
                    Title_=Title;
                    Description_=Description;
                    IsTimeline_=IsTimeline;
                }
                public void share(Bitmap bmp)
                {
                    ShareWechatImgURL(MyActivity,URL_, Title_, Description_, bmp ,IsTimeline_);
                }

            }
            tmp aa = new tmp(URL,Title,Description,IsTimeline);
            aa.share(bmp);

            return;
        }


        // Description is reassigned above, so it is not effectively final and the anonymous target
        // below needs these copies.
        final String URL_=URL,Title_=Title,Description_=Description;
        final boolean IsTimeline_=IsTimeline;
        GlideApp.with(MyActivity)
                .asBitmap()
                .load(ImageName)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        class tmp
                        {
                            public String URL_,Title_,Description_;
                            public boolean IsTimeline_;
                            public tmp(String URL,String Title,String Description,boolean IsTimeline)
                            {
                                URL_=URL;
                                Title_=Title;
                                Description_=Description;
                                IsTimeline_=IsTimeline;
                            }
                            public void share(Bitmap bmp)
                            {
                                ShareWechatImgURL(MyActivity,URL_, Title_, Description_, bmp ,IsTimeline_);
                            }

                        }
                        tmp aa = new tmp(URL_,Title_,Description_,IsTimeline_);
                        // A copy: the share recycles its bitmap, and Glide keeps this one cached.
                        aa.share(resource.copy(resource.getConfig(), false));
                    }
                });
    }

    /**
     * Makes the same drawable-or-Glide choice as ShareWechatURL, but the resolved bitmap goes
     * straight to the Bitmap overload; a null activity falls back to MainActivity.Instance().
     */
    public void ShareWechatImgURL(final Activity activity,final String URL, final String Title, final String Desc, String ImageName,final boolean IsTimeline)
    {
        final Activity finalC=activity==null?MainActivity.Instance():activity;

        if(ImageName==null|| ImageName.isEmpty())
            ImageName="R.drawable.logo180";
        int DrawerId= Util.NameToDrawableId(ImageName);
        if(DrawerId!=0)
        {
            Bitmap bmp = BitmapFactory.decodeResource(finalC.getResources(), DrawerId);
            ShareWechatImgURL(finalC,URL, Title, Desc, bmp ,IsTimeline);
            return;
        }
        GlideApp.with(finalC)
                .asBitmap()
                .load(ImageName)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        // A copy: the share recycles its bitmap, and Glide keeps this one cached.
                        ShareWechatImgURL(finalC,URL, Title, Desc, resource.copy(resource.getConfig(), false) ,IsTimeline);
                    }
        });
    }

    /**
     * Sends a WeChat web-page message whose thumbnail is bmp; the caller gives up bmp, which is
     * recycled here or handed on to Util.bmpToByteArray. SetWaitReq receives the activity's class
     * rather than this object's class.
     */
    public void ShareWechatImgURL(Activity activity,String URL,String Title,String Desc,Bitmap bmp,boolean IsTimeline)
    {
        CheckWechatApi(activity);
        WXEntryActivity.SetWaitReq(mWechat,activity.getClass());

        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = URL;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = Title;
        msg.description  = Desc;
        // Scaling to the same size may return the source itself, so the source is recycled only
        // when a distinct bitmap came back.
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, bmp.getWidth(),bmp.getHeight(), true);
        if(thumbBmp!=bmp)
        {
            bmp.recycle();
        }

        msg.thumbData = Util.bmpToByteArray(thumbBmp, true);

        // 构造一个Req
        com.tencent.mm.opensdk.modelmsg.SendMessageToWX.Req req = new com.tencent.mm.opensdk.modelmsg.SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;

        if(IsTimeline)
            req.scene = com.tencent.mm.opensdk.modelmsg.SendMessageToWX.Req.WXSceneTimeline;
        else
            req.scene = com.tencent.mm.opensdk.modelmsg.SendMessageToWX.Req.WXSceneSession;

        mWechat.sendReq(req);
    }
    /**
     * Opens the system chooser to send the saved file through ACTION_SEND, with its content URI
     * from FileProvider7 and a MIME type from its extension. FLAG_ACTIVITY_NEW_TASK lets a
     * non-activity Context start it.
     */
    public static void ShareImage(Context context, File SaveURL)
    {
        String path =SaveURL.getPath();

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        intent.putExtra(Intent.EXTRA_SUBJECT, "carshare.example");
        intent.putExtra(Intent.EXTRA_TEXT, "carshare.example");

        intent.setType(getMimeType(path));
        intent.putParcelableArrayListExtra(null, null);
        intent.putExtra(Intent.EXTRA_STREAM,FileProvider7.getUriForFile(context,SaveURL));
        context.startActivity(Intent.createChooser(intent, "分享"));
    }
    /**
     * Builds the same intent, but starts it for a result, so the activity gets RequestCode back in
     * onActivityResult.
     */
    public static void ShareImage(Activity activity, File SaveURL,int RequestCode)
    {
        String path =SaveURL.getPath();

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        intent.putExtra(Intent.EXTRA_SUBJECT, "carshare.example");
        intent.putExtra(Intent.EXTRA_TEXT, "carshare.example");

        intent.setType(getMimeType(path));
        intent.putParcelableArrayListExtra(null, null);
        intent.putExtra(Intent.EXTRA_STREAM,FileProvider7.getUriForFile(activity,SaveURL));
        activity.startActivityForResult(Intent.createChooser(intent, "分享"),RequestCode);
    }


    /**
     * Looks up the type from the path's extension, e.g. "/x/shot.png" gives "png" and then
     * "image/png"; a missing or unknown extension gives null.
     */
    public static String getMimeType(String url) {
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            type = mime.getMimeTypeFromExtension(extension);
        }
        return type;
    }

    /**
     * Works like ShareWechat but for a given bitmap, registering the context's class with
     * SetWaitReq. When bmpT is at most 1280 high it is itself recycled, so the caller must not use
     * it afterwards; a taller one is scaled into a copy and only that copy is recycled.
     */
    public void WXShareImage(Context context, Bitmap bmpT, boolean IsTimeline)
    {
        Bitmap bmp=bmpT;
        if(context==null) return;

        CheckWechatApi(context);
        if(mWechat==null) return;


        WXEntryActivity.SetWaitReq(mWechat,context.getClass());

        int THUMB_SIZE = 150;

        if(bmp.getHeight()>1280)
        {
            bmp=Bitmap.createScaledBitmap(bmp,bmp.getWidth()*1280/bmp.getHeight(),1280,true);
        }
        WXImageObject imgObj = new WXImageObject(bmp);
        com.tencent.mm.opensdk.modelmsg.WXMediaMessage msg = new com.tencent.mm.opensdk.modelmsg.WXMediaMessage();
        msg.mediaObject=imgObj;
        msg.title = "新车神器";
        msg.description  = "新车神器";
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, bmp.getWidth() * THUMB_SIZE/bmp.getHeight(), THUMB_SIZE, true);
        bmp.recycle();
        if(IsTimeline)
        {
            msg.thumbData = Util.bmpToByteArray(thumbBmp, true);
        }
        else
        {
            msg.thumbData = Util.bmpToByteArray(thumbBmp, true);
        }

        // 构造一个Req
        com.tencent.mm.opensdk.modelmsg.SendMessageToWX.Req req = new com.tencent.mm.opensdk.modelmsg.SendMessageToWX.Req();
        req.message = msg;

        if(IsTimeline)
            req.scene = com.tencent.mm.opensdk.modelmsg.SendMessageToWX.Req.WXSceneTimeline;
        else
            req.scene = com.tencent.mm.opensdk.modelmsg.SendMessageToWX.Req.WXSceneSession;

        req.transaction = buildTransaction(String.valueOf(System.currentTimeMillis()));
        req.openId = null;

        // 调用api接口发送数据到微信
        mWechat.sendReq(req);
    }
}
