/*
 * Turns app commands into actions on the main activity. A command arrives either as a numeric code
 * with a name and content, or as a fastjson object. The object carries either a positive
 * "FuncCode", which goes to SystemFunc, or a "FuncCmd" verb for mini-program, WeChat share, update
 * or dialog actions. Every action works on the single MainActivity instance. Only the mini-program
 * open can use a caller-supplied context.
 */
package com.IxneRel.Common;

import android.content.Context;

import com.RaldaTo.CAutoApp;
import com.IxneRel.Main.CFuncBase;
import com.IxneRel.Main.MainActivity;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.maps2d.MapView;
import com.zf.iosdialog.widget.iosAlertDialog;

public class
CSystemFunc
{

    /**
     * Codes 0 and 2 both open the content in a browser, and 1 shows the content in an in-app web
     * page titled with the name. 103 shows the bundled help page, 117 passes content and name to
     * OpenMP with "RELEASE" and no context, and 400 shows a short tip. Any other code does
     * nothing.
     */
    public static void
    SystemFunc( int _FuncCode,  String _content,  String _Name) {
        MainActivity Me=MainActivity.Instance();

        switch( _FuncCode ) {
            case 0:
            case 2:
            {
                // An empty content string opens nothing, because it is not passed to the browser.
                if( _content.isEmpty() ) break;
                CFuncCommon.OpenBrower( Me,_content );
                break;
            }
            case 1:
            {
                CWebDialog.Show( Me,_content,_Name );
                break;
            }
            case 103:
                CWebDialog.Show( Me, "file:///android_asset/webDrvHelp/drvHelp.html","帮助" );
                break;
            case 117:
                CFuncBase.OpenMP( null,_content,_Name,"RELEASE" );
                break;
            case 400:
                CAutoApp.ShortTips("功能开发中,敬请期待");
                break;
        }
    }

    public static void
    NewSystemFunc( JSONObject UserCmd) {
        // Same as the two-argument form with a null context, so OpenMP is never given a context
        // along this path.
        NewSystemFunc( UserCmd, null );
    }

    public static void
    NewSystemFunc( JSONObject UserCmd,Context  con ) {
        if( UserCmd==null ) return;
        // fastjson's getIntValue returns 0 when "FuncCode" is absent. Such commands, and any with
        // a negative code, fall through to the "FuncCmd" branch.
        Integer FuncCode=UserCmd.getIntValue("FuncCode");
        FuncCode=Util.CheckNull(FuncCode);
        if( FuncCode>0 ) {
            String FuncName=UserCmd.getString("Name");
            String Content = UserCmd.getString("Content");
            FuncName=Util.CheckNull(FuncName);
            Content=Util.CheckNull(Content);
            SystemFunc( FuncCode,Content,FuncName );
        }
        else  {
            // Each FuncCmd name below is checked with its own if, case-insensitively. A given
            // command matches at most one of them because the names differ.
            String FuncCmd=UserCmd.getString("FuncCmd");
            FuncCmd=Util.CheckNull(FuncCmd);
            if( FuncCmd==null || FuncCmd.isEmpty() ) return;
            if( FuncCmd.equalsIgnoreCase("OpenWXMP")) {
                String appId=UserCmd.getString("AppId");
                String url =UserCmd.getString("URL");
                String ver=UserCmd.getString("Version");
                appId=Util.CheckNull(appId);
                url =Util.CheckNull(url);
                ver =Util.CheckNull(ver);
                boolean NoTips=Util.getBoolean(UserCmd,"NoTips");
                // NoTips only picks which context reaches OpenMP: true passes null, false passes
                // con. For example, a command with NoTips false sent through the one-argument
                // overload still passes null.
                if( appId==null || url==null || ver ==null ) return;
                if( NoTips ) CFuncBase.OpenMP( null,appId,url,ver );
                else CFuncBase.OpenMP( con,appId,url,ver );
            }
            if( FuncCmd.equalsIgnoreCase("WXShareImgURL")) {
                String title =UserCmd.getString("Title");
                String cont  =UserCmd.getString("Content");
                String URL   =UserCmd.getString("URL");
                String Logo =UserCmd.getString("Logo");
                Boolean bTL  =UserCmd.getBoolean("IsTimeline");
                title=Util.CheckNull(title);
                cont=Util.CheckNull(cont);
                URL=Util.CheckNull(URL);
                Logo=Util.CheckNull(Logo);
                bTL=Util.CheckNull(bTL);
                // The anonymous CShareBase returns null for the screenshot name and map view. It
                // exists only to reach the share method and is tied to MainActivity, not to con.
                new CShareBase( MainActivity.Instance() ) {
                    @Override
                    public String GetScreenShotName() { return null; }
                    @Override
                    protected MapView GetVisibleMapView() { return null; }
                }.ShareWechatImgURL( null,URL,title,cont,Logo,bTL );
            }
            if( FuncCmd.equalsIgnoreCase("WXShareURL")) {
                String title =UserCmd.getString("Title");
                String cont  =UserCmd.getString("Content");
                String URL   =UserCmd.getString("URL");
                String Logo =UserCmd.getString("Logo");
                Boolean bTL  =UserCmd.getBoolean("IsTimeline");
                title=Util.CheckNull(title);
                cont=Util.CheckNull(cont);
                URL=Util.CheckNull(URL);
                Logo=Util.CheckNull(Logo);
                bTL=Util.CheckNull(bTL);
                new CShareBase( MainActivity.Instance() ) {
                    @Override
                    public String GetScreenShotName() { return null; }
                    @Override
                    protected MapView GetVisibleMapView() { return null; }
                }.ShareWechatURL( URL,title,cont,Logo,bTL );
            }
            // The mini-program share reads "Description" and "ThumbURL" where the other share
            // commands read "Content" and "Logo". Each value is copied into a final local before
            // the call.
            if( FuncCmd.equalsIgnoreCase("WXShareMP")) {
                String appId=UserCmd.getString("AppId");
                String url =UserCmd.getString("URL");
                String ver=UserCmd.getString("Version");
                String title=UserCmd.getString("Title");
                String cont=UserCmd.getString("Description");
                String Logo =UserCmd.getString("ThumbURL");
                appId=Util.CheckNull(appId);
                url =Util.CheckNull(url);
                ver =Util.CheckNull(ver);
                title=Util.CheckNull(title);
                cont=Util.CheckNull(cont);
                Logo=Util.CheckNull(Logo);

                final String AppId=appId;
                final String WebPagePath=url;
                final String Version=ver;
                final String Title=title;
                final String Desc=cont;

                final String ImgPath=Logo;
                new CShareBase( MainActivity.Instance() ) {
                    @Override
                    public String GetScreenShotName() { return null; }
                    @Override
                    protected MapView GetVisibleMapView() { return null; }
                }.ShareWechatMP( AppId,WebPagePath,Version,Title,Desc,ImgPath );
            }
            if( FuncCmd.equalsIgnoreCase("ReqUpdateSoft")) {
                CFuncCommon.ReqUpdateSoft( MainActivity.Instance() );
            }
            if( FuncCmd.equalsIgnoreCase("ShowDiag")) {
                String Msg = Util.getString(UserCmd, "Msg");
                int FuncChoose=Util.getInt(UserCmd,"FuncChoose");
                // The main function choice is notified before the dialog is shown, so the
                // notification does not wait on the dialog.
                CFuncCommon.NotifyMainFuncChoose(FuncChoose);
                iosAlertDialog.Builder(MainActivity.Instance()).setMsg(Msg).show();
            }
        }
    }
}
