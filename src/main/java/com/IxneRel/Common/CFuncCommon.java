/*
 * Static UI and device helpers shared by the app's screens, built on CProjectConfig so they can
 * read its fields such as ProjectName and AppId. The long-screenshot flow runs in a fixed order.
 * CreateShareDialog leads to PreScreenShot, which asks for storage permission, shows the static
 * waitDialog and starts DoIt. DoIt polls until the list's cells are loaded, then calls
 * ShareListView, which captures the view, dismisses that dialog, saves a JPEG and then either
 * shows a toast or opens a share chooser. The other helpers build QR bitmaps, configure WebViews,
 * launch system intents, run alpha and bounce animations, and parse Message payloads with
 * fastjson. Short sounds play through the static SimMP field or a small cache of players keyed by
 * asset path.
 */
package com.IxneRel.Common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.LinearInterpolator;
import android.webkit.DownloadListener;
import android.webkit.MimeTypeMap;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;

import com.NorteTix.CFuncBeepPlayer;
import com.RaldaTo.CAutoApp;
import com.IxneRel.DataListBase.CTestDataListBase;
import com.IxneRel.R;
import com.UQNewCarFileProvider7.FileProvider7;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zf.iosdialog.widget.ActionSheetDialog;
import com.zf.iosdialog.widget.iosAlertDialog;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.IOException;
import java.util.TreeMap;

import net.bravevel.app.ui.dialog.WaitDialog;

@SuppressWarnings("WeakerAccess")
public class CFuncCommon extends CProjectConfig {
    public static long Uid = 0;

    /**
     * The context is read from the ListView when the click happens, and every click builds a new
     * share sheet for the same list and data source.
     */
    public static View.OnClickListener CreateListener(final ListView ShareView, CTestDataListBase TestDataListBase) {
        View.OnClickListener lik = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CreateShareDialog(ShareView.getContext(), ShareView, TestDataListBase);
            }
        };
        return lik;
    }

    /**
     * Each attempt is posted 100 ms later on a Handler bound to the calling thread's looper, so
     * this must be called from a looper thread such as the UI thread. While CheckCellLoad() is
     * false it reschedules itself, so the capture runs on the first tick after the cells report
     * loaded.
     */
    static void DoIt(final ListView ShareView, final CTestDataListBase TestDataListBase, final boolean onlysave) {
        Handler hdl = new Handler();
        hdl.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (TestDataListBase.CheckCellLoad()) {
                    // The save-only toast is requested here, so the sheet's save item ends with a
                    // toast and its share item ends with the chooser.
                    ShareListView(ShareView, onlysave, true);
                } else {
                    DoIt(ShareView, TestDataListBase, onlysave);
                }
            }
        }, 100);
    }

    /**
     * The two capture items differ only in onlysave: the first passes false and ends in a share
     * chooser, the third passes true and only saves. The middle item opens a web dialog titled
     * with ProjectName.
     */
    public static void CreateShareDialog(final Context c, final ListView ShareView, final CTestDataListBase TestDataListBase) {
        ActionSheetDialog dialog = new ActionSheetDialog(c);
        dialog.builder();
        dialog.setTitle("").setCancelable(true)
                .setCanceledOnTouchOutside(false);
        dialog.addSheetItem("截长图到微信群", ActionSheetDialog.SheetItemColor.Blue,
                new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        PreScreenShot(ShareView, TestDataListBase, false);
                    }
                });
        dialog.addSheetItem("+官方微信群", ActionSheetDialog.SheetItemColor.Blue,
                new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        final String JoinURL = "https://www.carapp.example/joinwechat4/joinwechat.html?uid2=" +"888";
                        CWebDialog.Show(c, JoinURL, ProjectName);
                    }
                });
        dialog.addSheetItem("截长图", ActionSheetDialog.SheetItemColor.Blue,
                new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        PreScreenShot(ShareView, TestDataListBase, true);
                    }
                });

        dialog.show();
    }

    /**
     * The wait dialog is stored in the static field before polling starts, because ShareListView
     * is the code that dismisses it. The extra 100 ms post starts DoIt only after the dialog's
     * show() call has returned.
     */
    public static void PreScreenShot(final ListView ShareView, final CTestDataListBase TestDataListBase, final boolean onlysave) {
        PermissionReqDialog.DoReqPermissionSTORAGE(ShareView.getContext(), "应用将申请【存储/相册】权限，以用于保存分享截图文件", new Runnable() {
            @Override
            public void run() {
                waitDialog = new WaitDialog(ShareView.getContext());
                waitDialog.setMessage("截长图较慢，请稍候...");
                waitDialog.show();
                Handler h1a = new Handler();
                h1a.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        DoIt(ShareView, TestDataListBase, onlysave);
                    }
                }, 100);
            }
        });
    }

    /**
     * Written by PreScreenShot and dismissed by ShareListView. It holds only the latest dialog and
     * keeps that reference after dismissal.
     */
    public static WaitDialog waitDialog =null;

    /**
     * A ListView goes through shotListView and any other view through CAutoApp.getViewBitmap.
     * Returns the saved JPEG path, or null when no bitmap could be taken.
     */
    public static String ShareListView(View ShareView, boolean onlysave, boolean bNeedToastOnSaveOK) {
        Bitmap bmap = null;
        if (ShareView instanceof ListView) {
            bmap = CAutoApp.shotListView((ListView) ShareView);
        } else {
            bmap = CAutoApp.getViewBitmap(ShareView);
        }

        // Dismissed before the null check, so the wait dialog also closes when the capture fails.
        if (waitDialog!=null){
            waitDialog.dismiss();
        }

        if (bmap == null) {
            CAutoApp.Tips("截屏失败");
            return null;
        }
        String keyName = "IxneRelShare";
        // Every save uses the same key name; the returned path is what gets shared and returned.
        String f = CAutoApp.SaveToJPEG(bmap, keyName, true);

        CFuncBeepPlayer.Instance().PlayCamera();

        if (onlysave) {
            if (bNeedToastOnSaveOK){
                CAutoApp.Tips("清晰版长图已保存到相册");
            }
        } else {
            // With onlysave false, no toast is shown whatever bNeedToastOnSaveOK says; the user
            // sees the share chooser instead.
            ShareImage(ShareView.getContext(), new File(f));
        }

        return f;
    }

    // 只获取到一张图像，没有申请读写权限
    public static Bitmap ShareListView(View ShareView) {
        // Uses this class's getViewBitmap, not CAutoApp's. The camera sound plays only when a
        // bitmap was obtained, and nothing is written to storage.
        Bitmap bmap = CFuncCommon.getViewBitmap(ShareView);
        if (bmap == null) {
            return null;
        }

        CFuncBeepPlayer.Instance().PlayCamera();
        return bmap;
    }

    /**
     * Returns an empty string, not null, when the capture fails, which is what the isEmpty()
     * checks in both ShareView overloads rely on.
     */
    static String SaveView2File(View ShareView) {
        Bitmap bmap = CFuncCommon.getViewBitmap(ShareView);
        if (bmap == null) {
            return "";
        }

        CFuncBeepPlayer.Instance().PlayCamera();
        if (bmap == null) {
            CAutoApp.Tips("截屏失败");
            return "";
        }
        String keyName = "IxneRelShare";
        return CAutoApp.SaveToJPEG(bmap,keyName,true);
    }

    /**
     * The failure toast here follows an empty path from SaveView2File, so a failed capture still
     * gives the user feedback.
     */
    public static void ShareView(View ShareView, boolean onlysave) {
        String sfile = SaveView2File(ShareView);
        if (sfile.isEmpty()) {
            CAutoApp.Tips("截屏失败");
            return;
        }
        if (onlysave) {
            CAutoApp.Tips("请到相册查看、分享刚截的长图");
        } else {
            ShareImage(ShareView.getContext(), new File(sfile));
        }
    }

    /**
     * Same as the two-argument form, except the chooser is started for a result with SHARETO_XXX
     * as the request code, so the activity's onActivityResult sees it.
     */
    public static void ShareView(Activity atv, View ShareView, boolean onlysave, int SHARETO_XXX) {
        String sfile = SaveView2File(ShareView);
        if (sfile.isEmpty()) {
            CAutoApp.Tips("截屏失败");
            return;
        }
        if (onlysave) {
            CAutoApp.Tips("请到相册查看、分享刚截的长图");
        } else {
            ShareImage(atv,new File(sfile),SHARETO_XXX);
        }
    }

    /**
     * Clearing focus and the pressed state first keeps highlight states out of the captured image.
     */
    public static Bitmap getViewBitmap(View v) {
        v.clearFocus();
        v.setPressed(false);

        // A ScrollView is handed to shotScrollView; the drawing-cache path below only captures
        // what the view itself draws.
        if (v instanceof ScrollView) {
            return CAutoApp.shotScrollView((ScrollView) v);
        }

        // Caching is forced on and the cache background set to 0 just for this capture; both
        // original values are restored on every exit below.
        boolean willNotCache = v.willNotCacheDrawing();
        v.setWillNotCacheDrawing(false);

        int color = v.getDrawingCacheBackgroundColor();
        v.setDrawingCacheBackgroundColor(0);

        // A cache built with a non-zero background colour is dropped so the rebuild uses the
        // background just set.
        if (color != 0) {
            v.destroyDrawingCache();
        }
        v.buildDrawingCache();
        Bitmap cacheBitmap = v.getDrawingCache();
        if (cacheBitmap == null) {
            v.setWillNotCacheDrawing(willNotCache);
            v.setDrawingCacheBackgroundColor(color);
            return null;
        }

        // The cache bitmap is copied because destroyDrawingCache on the next line releases the
        // cache, and the caller needs a bitmap that outlives it.
        Bitmap bitmap = Bitmap.createBitmap(cacheBitmap);

        v.destroyDrawingCache();
        v.setWillNotCacheDrawing(willNotCache);
        v.setDrawingCacheBackgroundColor(color);

        return bitmap;
    }

    /**
     * Returns null when ZXing cannot encode the content. The bitmap is padded by shadow on the
     * left and right and by vshadow on the top and bottom. The padding pixels are never written,
     * so they stay at the new bitmap's transparent zero value.
     */
    public static Bitmap QR2Bitmap(String content, int width, int height, int shadow, int vshadow) {
        QRCodeWriter writer = new QRCodeWriter();
        BitMatrix bitMatrix = null;
        try {
            bitMatrix = writer.encode(content, BarcodeFormat.QR_CODE, width, height);
        } catch (WriterException e) {
            return null;
        }

        int color_black = 0xff000000;
        int color_white = 0xffffffff;

        // Example: width 200, height 200, shadow 10, vshadow 5 gives a 220×210 bitmap, and matrix
        // cell (j, i) lands at pixel (j+10, i+5).
        Bitmap bitmap = Bitmap.createBitmap(width + shadow * 2, height + vshadow * 2
                , Bitmap.Config.ARGB_8888);

        for (int i = 0; i < height; i++) {
            for (int j = 0; j < width; j++) {
                // BitMatrix.get takes x first, so j is the column and i is the row; only the
                // requested width × height area of the matrix is copied.
                if (bitMatrix.get(j, i)) {
                    bitmap.setPixel(j + shadow, i + vshadow, color_black);
                } else {
                    bitmap.setPixel(j + shadow, i + vshadow, color_white);
                }
            }
        }

        return bitmap;
    }

    /**
     * Hidden by default and shown only when levelname matches one of the two level names, ignoring
     * case. levelname must not be null.
     */
    public static void DrawVipImg(ImageView theimg, String levelname) {
        theimg.setVisibility(View.GONE);
        if (levelname.equalsIgnoreCase("会员")) {
            theimg.setVisibility(View.VISIBLE);
        } else if (levelname.equalsIgnoreCase("Vip")) {
            theimg.setVisibility(View.VISIBLE);
        }
    }

    public static void AlartDialog(Context c, String title, String msg) {
        iosAlertDialog theDlg = new iosAlertDialog(c).builder();
        theDlg.setTitle(title).setMsg(msg).show();
    }

    /**
     * Returns silently for a null or empty URL, or when no Activity can be found from the image
     * view.
     */
    public static void DispURLImg(ImageView img, final String imgURL) {
        if (imgURL==null)return;
        Activity activity = CAutoApp.getActivityFromView(img);
        if (activity==null){return;}
        if (imgURL.isEmpty()) {
            return;
        }
        if (img == null) {
            return;
        }
        // A non-zero id means the string names a bundled drawable, which is set directly. Only
        // other strings go to the CDispURLImg loader.
        int imgId = Util.NameToDrawableId(imgURL);
        if (imgId != 0) {
            img.setImageResource(imgId);
            return;
        }

        CDispURLImg.get().DispURLImg(img, imgURL);
    }

    /**
     * True only when the installed app carries FLAG_DEBUGGABLE; any exception while reading the
     * flag gives false.
     */
    public static boolean isApkInDebug(Context context) {
        boolean bResult = false;
        try {
            if (0 != (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE)) {
                bResult = true;
            }
        } catch (Exception e) {
        }
        return bResult;
    }

    /**
     * Takes no context and always returns false, whatever the build.
     */
    public static boolean isApkInDebug() {
        return false;
    }

    @SuppressWarnings("WeakerAccess")
    public static String DownLoadFile(final String url, File fNew, final ICallBackResult callback) {
        Log.v("IxneRel",String.format("Begin to download[%s][%s]", url, fNew.getAbsoluteFile()));

        AsyncHttpClient client = new AsyncHttpClient();
        client.get(url, new FileAsyncHttpResponseHandler(fNew) {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                if (callback==null)return;
                callback.onCallback(-1);

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, File file) {
                if (callback==null)return;
                callback.onCallback(0);
            }
        });
        return null;
    }

    @SuppressWarnings("WeakerAccess")
    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
    public static void InitWebView(final WebView webView) {
        webView.requestFocus();

        webView.setDownloadListener(null);
        webView.setWebChromeClient(null);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Remote debugging of page contents follows isApkInDebug(context), so it is on only in
            // debuggable builds, and only from KitKat up.
            WebView.setWebContentsDebuggingEnabled(isApkInDebug(webView.getContext()));
        }
        WebSettings webSettings = webView.getSettings();
        webSettings.setBuiltInZoomControls(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSavePassword(false);
        webSettings.setSaveFormData(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webView.requestFocus();
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setBlockNetworkImage(false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webSettings.setAppCachePath(webView.getContext().getCacheDir().getAbsolutePath());

        webSettings.setDisplayZoomControls(false);
        webSettings.setAllowFileAccess(true);
        // File access stays allowed, but pages loaded from file URLs may not read other file or
        // cross-origin content, from Jelly Bean up.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webSettings.setAllowFileAccessFromFileURLs(false);
            webSettings.setAllowUniversalAccessFromFileURLs(false);
        }
        webSettings.setBuiltInZoomControls(false);
        webSettings.setSupportZoom(false);

        // This Handler is bound to the thread that called InitWebView, so downloads are handed to
        // OpenBrower on that thread.
        final Handler hdl = new Handler();
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(final String url, String s, String s1, String s2, long l) {
                hdl.post(new Runnable() {
                    @Override
                    public void run() {
                        CFuncCommon.OpenBrower(webView.getContext(), url);
                    }
                });
            }
        });
    }

    /**
     * The scheme test takes the first 7 characters. A url shorter than 7 characters or null
     * throws, is caught, and the method returns without opening anything.
     */
    public static void OpenBrower(Context c, String url) {
        String scheme = null;
        try {
            scheme = url.substring(0, 7);
            if (scheme.contentEquals("file://")) {
                Uri rui7 = FileProvider7.getUriForFile(c, new File(url.substring(7)));
                url = rui7.toString();
            }
        } catch (Exception e) {
            return;
        }

        if (url == null) {
            return;
        }

        // Any failure to start the chooser, for example when no activity can handle the data, is
        // only logged.
        try {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            Uri content_url = Uri.parse(url);
            intent.setData(content_url);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            String title = "请选择浏览器";

            c.startActivity(Intent.createChooser(intent, title));
        } catch (Exception e) {
            Log.v("IxneRel", e.toString());
        }
    }

    /**
     * From Lollipop up the layout extends under the status bar, and the light-status-bar flag is
     * set or cleared from bBlackFont without touching the other visibility flags. statusColor must
     * be a string Color.parseColor accepts, or it throws IllegalArgumentException. On API 19 and
     * 20 only the translucent-status flag is set on the window's LayoutParams object.
     */
    public static void InitTransStatusBar(Activity ac, String statusColor, boolean bBlackFont) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ac.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);//拓展布局铺满，并且稳定，浮在前面。
            int uiOptions = ac.getWindow().getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            if (bBlackFont) {
                uiOptions |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                uiOptions &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            ac.getWindow().getDecorView().setSystemUiVisibility(uiOptions);

            // Sets the status bar color
            ac.getWindow().setStatusBarColor(Color.parseColor(statusColor));
        } else if (Build.VERSION.SDK_INT >= 19) {
            WindowManager.LayoutParams wlp = ac.getWindow().getAttributes();
            wlp.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        }
    }

    /**
     * The three values are inserted verbatim by String.format, with no URL encoding.
     */
    public static JSONObject MPDispPlugid(String myuid, String title, String plugId) {
        String path = String.format("pages/WXGIndex/WXGJoin?plugid=%s&uid2=%s&Title=%s", plugId, myuid, title);
        return MPFunc(path);
    }


    /**
     * Builds the command object with fixed FuncCmd, AppId and Version values; only URL varies with
     * the caller.
     */
    public static JSONObject MPFunc(String path) {
        JSONObject f = new JSONObject();
        f.put("FuncCmd", "OpenWXMP");
        f.put("AppId", "YOUR_WXMP_APP_ID");
        f.put("URL", path);
        f.put("Version", "RELEASE");
        return f;
    }

    /**
     * Does nothing when the device has no Bluetooth adapter or it is already on. Otherwise it asks
     * the system to show its enable prompt, with NEW_TASK so a non-Activity context can start it.
     */
    public static void StartBlueTooth(Context m) {
        final BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter == null) {
            return;
        }
        if (mBluetoothAdapter.isEnabled()) {
            return;
        }

        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        enableBtIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        m.startActivity(enableBtIntent);
    }

    @SuppressWarnings("WeakerAccess")
    public static void BlueToothDiscover(Context m) {
        Intent discoverableIntent =
                new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
        discoverableIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        m.startActivity(discoverableIntent);
    }

    /**
     * Dims the view from 1.0 to 0.8 alpha over 800 ms. A positive count restarts that many extra
     * times, so count 2 gives three runs lasting 2400 ms in total. A count of zero or less repeats
     * forever, reversing direction each time.
     */
    public static void DoFlashAlphaAnimation(View textView, int count) {
        AlphaAnimation anim = new AlphaAnimation(1.0f, 0.8f);
        anim.setDuration(800);

        anim.setInterpolator(new LinearInterpolator());
        if (count > 0) {
            anim.setRepeatCount(count);
            anim.setRepeatMode(Animation.RESTART);
        } else {
            anim.setRepeatCount(-1);
            anim.setRepeatMode(Animation.REVERSE);
        }
        textView.startAnimation(anim);
    }

    /**
     * Passes count 0, so the fade runs once and then calls the callback.
     */
    public static void DoFadeAlphaAnimation(View textView, int msDuration, float fromAlpha, float toAlpha, final Runnable myCallBack) {
        DoFadeAlphaAnimation(textView, msDuration, fromAlpha, toAlpha, 0, myCallBack);
    }

    /**
     * count is the number of extra runs, and the callback fires once after all of them. Example:
     * count 1 with 500 ms plays twice, then runs myCallBack about 1000 ms later. A null callback
     * is skipped.
     */
    public static void DoFadeAlphaAnimation(View textView, int msDuration, float fromAlpha, float toAlpha, int count, final Runnable myCallBack) {
        AlphaAnimation anim = new AlphaAnimation(fromAlpha, toAlpha);
        anim.setDuration(msDuration);
        anim.setRepeatCount(count);
        anim.setRepeatMode(Animation.RESTART);
        anim.setAnimationListener(new Animation.AnimationListener(){
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (myCallBack!=null){
                    myCallBack.run();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        textView.startAnimation(anim);
    }

    /**
     * Repeat count 2 with the default restart mode gives three 4 s passes from 0.4 to 0.2 alpha,
     * so the view is set GONE after about 12 s.
     */
    public static void DoDisappearAlphaAnimation(final View textView) {
        AlphaAnimation anim = new AlphaAnimation(0.4f, 0.2f);
        anim.setDuration(4000);
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(2);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                textView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        textView.startAnimation(anim);
    }

    /**
     * Fire-and-forget report of the chosen function. The body is streamed as JSON, StorageCount,
     * Version and IsWifi are fixed values, and both response handlers ignore their results.
     */
    public static void NotifyMainFuncChoose(int iFuncType) {
        RequestParams params = new RequestParams();
        params.setUseJsonStreamer(true);

        params.put("uid", CAutoApp.GenUinStr());
        // The "phone" field carries AppId from the inherited config.
        params.put("phone", AppId);

        params.put("StorageCount", 0);
        int AppVerInt = 13;
        params.put("Version", AppVerInt);
        int IsWifi = 0;
        params.put("IsWifi", IsWifi);

        params.put("FuncChoose", iFuncType);

        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("Content-type", "application/x-www-form-urlencoded; charset=UTF-8");

        client.post("http://p.carapp.example/tsvr/MainFuncChoose", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {

            }
        });
    }

    /**
     * Walks the view tree depth first and starts every AnimationDrawable set as an ImageView's
     * drawable. Backgrounds and other view types are not touched.
     */
    public static void StartAnimationDrawable(View v) {
        if (v instanceof ImageView) {
            Drawable img = ((ImageView) v).getDrawable();
            if (img instanceof AnimationDrawable) {
                AnimationDrawable ad = (AnimationDrawable) img;
                ad.start();
            }
        } else if (v instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) v;
            int c = vg.getChildCount();
            for (int i = 0; i < c; i++) {
                View subv = vg.getChildAt(i);
                StartAnimationDrawable(subv);
            }
        }


    }

    @SuppressWarnings("WeakerAccess")
    public static JSONObject Message2JSONObject(Message msg){
        JSONObject rtn = new JSONObject();

        String reqtxt = null;
        if (msg.obj instanceof Bundle){
            Bundle b = (Bundle)msg.obj;
            reqtxt = b.getString("Msg");
        }else if (msg.obj instanceof String){
            reqtxt = (String ) msg.obj;
        }else{
            return rtn;
        }

        try {
            rtn = JSON.parseObject(reqtxt);
        } catch (Exception e) {

        }
        return rtn;
    }

    @SuppressWarnings("WeakerAccess")
    public static JSONArray Message2JSONArray(Message msg){
        JSONArray rtn = new JSONArray();
        String reqtxt = null;
        if (msg.obj instanceof Bundle){
            Bundle b = (Bundle)msg.obj;
            reqtxt = b.getString("Msg");
        }else if (msg.obj instanceof String){
            reqtxt = (String ) msg.obj;
        }else{
            return rtn;
        }
        try {
            rtn = JSON.parseArray(reqtxt);
        } catch (Exception e) {

        }
        return rtn;
    }

    /**
     * The pixel height comes from the default display's metrics, read through the window service.
     */
    public static int GetScreenHeight(Context c) {
        WindowManager wm = (WindowManager) c.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }

    /**
     * ypos is a screen coordinate, compared with the view's on-screen top over a half-open range.
     * Example: top 300 and measured height 100 accept 300 and 399.5 but not 400. The measured
     * height is only meaningful after the view has been measured.
     */
    public static boolean IsYPosAtScreen(View theView, float ypos) {
        int[] localXY = new int[2];
        // 获取全局位置坐标保存到localXY数组
        theView.getLocationOnScreen(localXY);
        int localY = localXY[1];
        int localHeight = theView.getMeasuredHeight();

        return (ypos >= localY && ypos < localY + localHeight);
    }

    /**
     * The dialog cannot be cancelled by back or an outside touch. The negative button runs no
     * code, and the positive button goes on to open the market page.
     */
    public static void ReqUpdateSoft(final Context c) {
        iosAlertDialog dlg = new iosAlertDialog(c).builder();
        dlg.setTitle("更新版本");
        dlg.getTextView().setGravity(Gravity.LEFT);
        dlg.setMsg("《" + c.getResources().getString(R.string.app_name) + "》" + "有新的版本了！\n" +
                "新版本已经上架应用市场，请点击打开应用市场并更新App\n如果觉得我们对您有帮助，请顺道给一个好评，谢谢！");
        dlg.setCancelable(false);
        dlg.setNegativeButton("稍侯", new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        dlg.setPositiveButton("马上更新", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CFuncCommon.ReqUpdateSoftForce(c);
            }
        });
        dlg.show();
    }

    public static void ReqUpdateSoftForce(Context c) {
        try {
            // Builds a market: Uri for this package. When no installed app handles that scheme,
            // startActivity throws, and the error is only logged.
            Uri uri = Uri.parse("market://details?id=" + c.getPackageName());
            Intent it = new Intent(Intent.ACTION_VIEW, uri);
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            c.startActivity(it);
        } catch (Exception e) {
            Log.v("IxneRel", e.toString());
        }
    }

    /**
     * The file is shared as a content Uri from FileProvider7 rather than a raw file path. The MIME
     * type comes from the file extension and may be null when the extension is unknown.
     */
    public static void ShareImage(Context c, File f) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(Intent.EXTRA_SUBJECT, "carapp.example");
        intent.putExtra(Intent.EXTRA_TEXT, "carapp.example");

        intent.setType(CFuncCommon.getMimeType(f.getPath()));
        intent.putParcelableArrayListExtra(null, null);
        intent.putExtra(Intent.EXTRA_STREAM, FileProvider7.getUriForFile(c, f));

        c.startActivity(Intent.createChooser(intent, "分享"));
    }


    @SuppressWarnings("WeakerAccess")
    public static void ShareImage(Activity atv, File f, int SHARETO_XXX) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(Intent.EXTRA_SUBJECT, "carapp.example");
        intent.putExtra(Intent.EXTRA_TEXT, "carapp.example");

        intent.setType(CFuncCommon.getMimeType(f.getPath()));
        intent.putParcelableArrayListExtra(null, null);
        intent.putExtra(Intent.EXTRA_STREAM, FileProvider7.getUriForFile(atv, f));

        atv.startActivityForResult(Intent.createChooser(intent, "分享"),SHARETO_XXX);
    }



    /**
     * Example: "dir/pic.jpg" yields "jpg" and then "image/jpeg". A url with no extension yields an
     * empty extension, and the lookup then returns null.
     */
    public static String getMimeType(String url) {
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return type;
    }

    /**
     * Any exception while asking the location service, including a null service, results in false.
     */
    public static boolean IsGpsEnabled(Context c){
        LocationManager lm = (LocationManager) c.getSystemService(Context.LOCATION_SERVICE);
        try {
            return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        }catch (Exception e){

        }
        return false;
    }

    /**
     * Returns at once when GPS is already on. Otherwise the dialog cannot be cancelled, and its
     * positive button opens the system location settings.
     */
    public static void CheckShowGPSSetting(final Context c) {
        if (CFuncCommon.IsGpsEnabled(c)) {
            return;
        }
        iosAlertDialog dlg = new iosAlertDialog(c).builder();
        dlg.setTitle("GPS速度信息");
        dlg.getTextView().setGravity(Gravity.START);
        dlg.setNegativeButton("不用了", null);

        dlg.setMsg(CAutoApp.AppName + "需要获得速度信息，请到【设置】启用定位功能!");
        dlg.setPositiveButton("好的", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                c.startActivity(intent);
            }
        });
        dlg.setCancelable(false);
        dlg.show();
    }

    /**
     * The player most recently started by SimPlayMedia(int), or null once that player's delayed
     * release has run.
     */
    static MediaPlayer SimMP;

    /**
     * Uses the single static SimMP. The delayed task releases the player it started 4 s later, so a
     * longer clip is cut off at 4 s.
     */
    public static void SimPlayMedia(int awav) {
        final MediaPlayer thePlayer = MediaPlayer.create(CAutoApp.MyContext, awav);
        SimMP = thePlayer;
        SimMP.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
            }
        });
        SimMP.start();

        // The Handler is bound to the caller's looper, so the release runs on the thread that
        // started the sound.
        Handler hdl = new Handler();
        hdl.postDelayed(new Runnable() {
            @Override
            public void run() {
                // SimMP is cleared only when no later call has replaced it, yet every player is
                // still released by its own task.
                if (SimMP==thePlayer){
                    SimMP = null;
                }
                thePlayer.release();
            }
        },4000);
    }

    /**
     * Cache of prepared players keyed by asset path. A TreeMap orders its keys alphabetically, so
     * firstEntry is the smallest path, not the least recently used.
     */
    static TreeMap<String,MediaPlayer> SimPlayerList = new TreeMap<String,MediaPlayer>();

    public static void SimPlayMedia(String mediafile) {
        SimPlayMedia(mediafile,1f);
    }

    /**
     * The name maps to the asset "vdm4a/<name>.m4a". lowvolume is applied to both channels on
     * MediaPlayer's 0 to 1 scale. A cached player is simply rewound and restarted at that volume.
     */
    public static void SimPlayMedia(String mediafile, float lowvolume) {
        String fn = "vdm4a/"+mediafile+".m4a";

        if (SimPlayerList.containsKey(fn)){
            MediaPlayer thePlayer = SimPlayerList.get(fn);
            thePlayer.setVolume(lowvolume, lowvolume);
            thePlayer.seekTo(0);
            thePlayer.start();
            return;
        }

        AssetFileDescriptor afd = null;
        try {
            afd = CAutoApp.MyContext.getAssets().openFd(fn);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // A missing asset has already been logged by the catch above, so the call quietly plays
        // nothing.
        if (afd==null){
            return;
        }
        MediaPlayer mp = new MediaPlayer();
        try {
            mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
        } catch (IOException e) {
            e.printStackTrace();
            return;
        } finally {
            try {
                afd.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {
            mp.prepare();
        } catch (IOException e) {
            e.printStackTrace();
        }
        mp.setVolume(lowvolume, lowvolume);
        mp.start();

        // keep at most a few cached players; release the oldest key
        if (SimPlayerList.size()>3){
            MediaPlayer rls = SimPlayerList.firstEntry().getValue();
            SimPlayerList.remove(SimPlayerList.firstEntry().getKey());
            rls.release();
        }
        SimPlayerList.put(fn,mp);
    }

    public static void BounceAnimate(View target) {
        // Defaults to a scale factor of 2, which doubles the view's size at the peak.
        BounceAnimate(target ,2);
    }

    /**
     * dpScales is a scale factor, not a dp size. The view bounces to it over 1000 ms, then shrinks
     * back to 1 in 100 ms. A null target is ignored.
     */
    public static void BounceAnimate(View target, float dpScales) {
        if (target==null){return;}
        target.animate().scaleX(dpScales).scaleY(dpScales).setDuration(1000).setInterpolator(new BounceInterpolator()).withEndAction(new Runnable() {
            @Override
            public void run() {
                target.animate().scaleX(1f).scaleY(1f).setDuration(100).start();
            }
        }).start();
    }
}
