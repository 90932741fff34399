/*
 * Shows a URL in a full-screen web page with a title bar, a back button and a share button. Show
 * stores the URL and title in a new instance and passes it to ActivityFullScreenCommon.CreateNew.
 * Init, run with the host activity, builds a CWebBase over two WebViews and loads the stored URL.
 * Both the back button and the back key close the page.
 */
package com.IxneRel.Common;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.IxneRel.R;
import com.amap.api.maps2d.MapView;

public class
CWebDialog
implements ActivityFullScreenCommonFunc
{
    ActivityFullScreenCommon Me;
    CWebBase webBase=null;
    String URL="";
    String  Title="";

    @Override
    public int GetLayoutId() { return R.layout.web_diag_view; }


    @Override
    public void Init(final ActivityFullScreenCommon activity) {
        Me=activity;
        CFuncCommon.InitTransStatusBar( Me,"#F5f5f5",true );
        WebView Web1=(WebView)activity.findViewById( R.id.web_diag_1 );
        WebView Web2=(WebView)activity.findViewById( R.id.web_diag_2 );
        webBase=new CWebBase( activity,null );
        // A null home URL here loads nothing. The explicit LoadURL below loads the page and also
        // makes it the home URL.
        webBase.Init(Web1,null,Web2  );
        webBase.InitJS( activity );
        webBase.LoadURL(URL);


        View BtnBack=activity.findViewById( R.id.btn_back );
        BtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { activity.finish();}
        });



        ImageView BtnMenu=(ImageView)activity.findViewById( R.id.btn_menu );
        BtnMenu.setImageResource( R.drawable.i_to_share );
        BtnMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareURL();
            }
        });

        TextView TvTitle=( TextView )activity.findViewById(R.id.tv_actionbar_title);
        TvTitle.setText( Title );

        activity.setOnKeyDownListener(new OnKeyDownListener(){
            @Override
            public boolean onKeyDown(final int keyCode,final KeyEvent evt){
                // Back closes the page instead of going back in web history.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    activity.finish();
                    return true;
                }
                return false;
            }
        });

        return;
    }

    public static void
    Show( Context con,String URL,String Title) {
        CWebDialog WD=new CWebDialog();
        // Init reads URL and Title, so they are set before the instance is handed over.
        WD.URL=URL;
        WD.Title=Title;


        ActivityFullScreenCommon.CreateNew( con,WD );
    }

    @Override
    public void onResume() {}
    @Override
    public void onPause() {}
    @Override
    public void onDestroy() {}
    @Override
    public void onWindowFocusChanged( boolean hasFocus ) {}


    /**
     * Shares the page URL to a WeChat chat, not the timeline. The fixed string is the share title,
     * the page title is the description, and the logo is empty.
     */
    public void ShareURL() {
        new CShareBase( Me ) {
            @Override
            public  String  GetScreenShotName() { return null; }
            @Override
            protected MapView GetVisibleMapView() { return null; }
        }.ShareWechatURL( URL,"新车神器",this.Title,"",false );
    }
}
