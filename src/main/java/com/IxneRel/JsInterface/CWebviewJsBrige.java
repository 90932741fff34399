/*
 * Exposes CWebviewJs to page JavaScript under the name "uqche" and forwards each annotated call to
 * Parent. Methods that return a value call Parent directly on the thread that delivers the
 * JavaScript call. Most void methods instead post the call to hdl and return immediately.
 * ClosePreview, ShowRedPointTip and joinqqgroup are void but are still called directly.
 */
package com.IxneRel.JsInterface;

import android.os.Handler;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

//仅执行桥接功能
class CWebviewJsBrige {
    private CWebviewJs Parent = null;

    /**
     * Parent is assigned before addJavascriptInterface, so it is already set when the first script
     * call arrives.
     */
    public CWebviewJsBrige(CWebviewJs Parent, WebView webView) {
        this.Parent = Parent;
        // Only methods marked with @JavascriptInterface are visible to the page.
        webView.addJavascriptInterface(this, "uqche");
    }

    /**
     * A no-argument Handler binds to the Looper of the constructing thread, so the bridge must be
     * built on a thread that has a Looper. Posted calls run on that thread.
     */
    Handler hdl = new Handler();

    /**
     * Runs synchronously on the calling thread, because the returned string has to go back to the
     * script.
     */
    @JavascriptInterface
    public String GetTodayString(int DateOffset){
        return Parent.GetTodayString(DateOffset);
    }

    @JavascriptInterface
    public String nativeFn() {
        return Parent.nativeFn();
    }

    @JavascriptInterface
    public void ShowRedPointTip(String Url, int Pos) {
        Parent.ShowRedPointTip(Url, Pos);
    }

    @JavascriptInterface
    public void ClosePreview(){
        // Unlike the posted methods, this call runs on the JavaScript bridge thread.
        Parent.ClosePreview();
    }

    @JavascriptInterface
    public void joinqqgroup(String Number, String Key) {
        Parent.joinqqgroup(Number, Key);
    }

    @JavascriptInterface
    public void openbrower(final String url) {
        // Posted, so the call returns to the script before Parent.openbrower runs on the handler's
        // thread.
        hdl.post(new Runnable() {
            @Override
            public void run() {
                Parent.openbrower(url);
            }
        });
    }

    @JavascriptInterface
    public void shareURL(final String Platform, final String Url, final String title) {
        hdl.post(new Runnable() {
            @Override
            public void run() {
                Parent.shareURL(Platform, Url, title);
            }
        });
    }

    @JavascriptInterface
    public String Getuid() {
        return Parent.Getuid();
    }

    @JavascriptInterface
    public void DoSystemFunc(final String Func, final String Url) {
        hdl.post(new Runnable() {
            @Override
            public void run() {
                Parent.DoSystemFunc(Func, Url);
            }
        });
    }

    @JavascriptInterface
    public void PInjectJS(final String JS) {
        hdl.post(new Runnable() {
            @Override
            public void run() {
                Parent.PInjectJS(JS);
            }
        });
    }

    @JavascriptInterface
    public void PLoadURL(final String URL) {
        hdl.post(new Runnable() {
            @Override
            public void run() {
                Parent.PLoadURL(URL);
            }
        });
    }

    @JavascriptInterface
    public void PRegCallBackJS(final String JS) {
        hdl.post(new Runnable() {
            @Override
            public void run() {
                Parent.PRegCallBackJS(JS);
            }
        });
    }

    @JavascriptInterface
    public String IsAPPExist(final String AppName) {
        // Passes Parent's string back to the script unchanged.
        return Parent.IsAPPExist(AppName);
    }

    @JavascriptInterface
    public String StartupAPP(final String AppName) {
        return Parent.StartupAPP(AppName);
    }


    @JavascriptInterface
    public void webdisp(final String url, final String title) {
        hdl.post(new Runnable() {
            @Override
            public void run() {
                Parent.webdisp(url, title);
            }
        });
    }

    @JavascriptInterface
    public void OpenWXMP(final String AppId, final String URL, final String Version) {
        hdl.post(new Runnable() {
            @Override
            public void run() {
                Parent.OpenWXMP(AppId, URL, Version);
            }
        });
    }

}
