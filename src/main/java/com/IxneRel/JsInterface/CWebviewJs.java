/*
 * Defines the operations page JavaScript can reach, each with a placeholder default: a no-op, an
 * empty string or "0". Constructing it registers a CWebviewJsBrige on the given WebView, and the
 * bridge forwards script calls to these methods. Because the methods are public and not final, an
 * overriding class changes what the page receives.
 */
package com.IxneRel.JsInterface;

import android.webkit.WebView;

//CWebviewJsBrige类专用,处理为空函数即可
public class CWebviewJs {
    /**
     * Holds the bridge registered on the WebView during construction.
     */
    private CWebviewJsBrige Bridge=null;
    public String Getuid(){ return "";  }
    public void DoSystemFunc(String Func,String Url){};
    public void PInjectJS(String JS){};
    public void PLoadURL(String URL){};
    public void PRegCallBackJS(String JS){};
    public String StartupAPP(String AppName){ return "0";};//描述：拉起App ,返回0成功,其它为失败原因
    public String IsAPPExist(String AppName){ return "0";};//描述：判断是否安装： 返回：0未安装, 1安装,其它为失败原因
    public void shareURL(String Platform, String Url, String title){};//参数1qq微信pyq 参数2 连接 参数3 标题
    public void openbrower(String  url){};
    public void webdisp(String url,String title){};
    public String nativeFn(){   return "" ;};//判断是否是APP运行,不为null即相信为APP运行环境,
    public void joinqqgroup(String Number,String Key){};
    public void ShowRedPointTip(String Url,int Pos){};
    //拉起微信小程序
    //URL为找到该小程序的路径
    //Version 0为正式版本 1为测试版本，2为体验版
    public void OpenWXMP(String AppId,String URL,String Version){};
    public String GetTodayString(int DateOffset){ return  "";};
    /**
     * Both height getters return their value as a string, defaulting to "0".
     */
    public String GetHeight(){   return "0" ;};
    public String GetHolderHeight(){   return "0" ;};

    public void ClosePreview(){

    };



    /**
     * Registration happens inside the constructor, so the page can call these methods as soon as
     * this object exists.
     */
    public CWebviewJs(WebView webView){
        Bridge=new CWebviewJsBrige(this,webView);
    }
}
