/*
 * Wraps one WebView: loads a URL, tracks whether the last page loaded, and swaps in a bundled
 * error page when loading fails. The WebViewClient runs one pending script once a page finishes
 * loading. HomeUrl is overwritten by every LoadURL, so Refresh and the home check follow the most
 * recently loaded URL. CreateBaseP can pair this instance with a secondary, non-master instance on
 * the second WebView, each linked to the other.
 */
package com.IxneRel.Common;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.amap.api.maps2d.MapView;

public class
CWebBase
{
   CWebBase webBaseP=null;
   CShareBase ShareBase=null;
    WebView webView=null;
    WebView webView2=null;
    public String HomeUrl="http://www.carapp.example";
    public boolean IsLoadOK=false;
    public int HolderHeight=0;
    String OrigUrl="";
    String CallBackJS=null;
    boolean IsMaster=true;
    boolean IsHomePage=false;

    WebViewClient webViewClient = new WebViewClient()
    {
        @Override
        public void onReceivedError(WebView view,int errorCode,String description,String failingUrl)
        {
            super.onReceivedError( view,errorCode,description,failingUrl );
            // The error page is loaded into this instance's own webView. IsLoadOK is then
            // recomputed when that page finishes.
            webView.loadUrl( "file:///android_asset/web/error-network.html" );
            IsLoadOK=false;
        }

        @Override
        public void onPageFinished( WebView view,String url )
        {
            // Any finished page except the error page counts as loaded. A URL starting with
            // HomeUrl counts as loaded in every case.
            IsLoadOK=!url.startsWith( "file:///android_asset/web/error-network.html" );
            if( IsHomeUrl( url ) ) {
                IsLoadOK=true;
            }

            // The script runs at most once and is cleared afterwards; its result is discarded.
            if( CallBackJS != null ) {
                webView.evaluateJavascript(CallBackJS, new ValueCallback<String>(){
                    @Override
                    public void onReceiveValue(String result)
                    {
                    }
                });
                CallBackJS=null;
            }

            return;
        }

        boolean IsHomeUrl(String Url)
        {
                if( HomeUrl==null ) return false;
                int SiubLen=Math.min( HomeUrl.length(),Url.length() );
                String CurDrv=Url.substring( 0,SiubLen );
                if( HomeUrl.compareToIgnoreCase(CurDrv) != 0 ) return false;
                return  true;
        }
    };
    Activity MyActivity;

    public CWebBase( Activity Act,CShareBase CB) {
        MyActivity=Act;
        // With no share helper given, a default one is created that returns an empty screenshot
        // name and no map view.
        if( CB==null ) ShareBase=new CShareBase( MyActivity ) {
            @Override
            public  String  GetScreenShotName() { return "";};
            @Override
            protected MapView GetVisibleMapView() { return null; };
        };
        else this.ShareBase=CB;
    }

    /**
     * Runs once per instance. The secondary shares the activity and share helper and uses
     * webView2, or a new WebView when there is none. Its own second view is this instance's
     * primary view. Its HomeUrl is null, so it loads nothing at first.
     */
    void CreateBaseP() {
        if( webBaseP != null) return;
        webBaseP=new CWebBase( MyActivity,ShareBase );
        webBaseP.IsMaster=false;
        webBaseP.webBaseP = this;
        WebView web2=(this.webView2==null)?(new WebView(MyActivity)):(this.webView2);
        webBaseP.Init( web2,null,webView );
        webBaseP.InitJS( MyActivity );
    }

    public  void InitJS( Activity Act ) {
        MyActivity=Act;

    }
    public WebView GetWebView() { return this.webView; }

    public void  Refresh() {
        IsLoadOK=false;
        this.LoadURL( this.HomeUrl );
    }

    public void Init( int WebId,String HmUrl,int WebId2 ) {
        WebView webView=(WebView)MyActivity.findViewById( WebId );
        WebView webView2=(WebView)MyActivity.findViewById( WebId2 );
        Init( webView,HmUrl,webView2 );
    }

    public void Init( WebView webView,String HmUrl,WebView webViwe2 ) {

        this.HomeUrl=HmUrl;
        this.webView = webView;
        this.webView2 = webViwe2;

        CFuncCommon.InitWebView( webView );
        webView.setWebViewClient( webViewClient );

        // Remote WebView debugging is a process-wide setting. It is turned on only for debuggable
        // builds on API 19 or later.
        if (Build.VERSION.SDK_INT >= 19
                && ( webView.getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE ) != 0) {
            WebView.setWebContentsDebuggingEnabled( true );
        }

        // A null home URL loads nothing and leaves HomeUrl null.
        if( HmUrl !=null ) this.LoadURL( HmUrl );
    }

    public void LoadURL( String Url ) {
        // Overwrites HomeUrl, so Refresh reloads the last URL passed here.
        this.HomeUrl=Url;
        Uri uri = Uri.parse( Url );
        if( uri != null ) {
            String host = uri.getHost();
            // IsHomePage is only ever set to true here.
            if( host != null && host.toLowerCase().contains("carapp.example") )
                IsHomePage=true;
        }
        OrigUrl=Url;
        webView.loadUrl( Url );
        webView.invalidate();
    }

    public void  setCacheMode( int Mode) {
            WebSettings settings = webView.getSettings();
            settings.setCacheMode( Mode );
    }
}
