/*
 * Shares a web page link to WeChat with a given thumbnail. The constructor captures the link, text
 * and target. Share wraps the link in a webpage object and a media message carrying the title,
 * description and thumbnail, then sends it through the outer object's WeChat API.
 */
package com.IxneRel.Common;

import android.graphics.Bitmap;

import com.IxneRel.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

// 以给定缩略图把网页链接分享到微信
class WebpageShareTask {
    /**
     * Source of the activity and the WeChat API object that share uses.
     */
    private final CShareBase outer;

    private final String url;
    private final String title;
    private final String description;
    private final boolean isTimeline;
    public WebpageShareTask(CShareBase outer, String url, String title, String description,
                            boolean isTimeline) {
        this.outer = outer;
        this.url = url;
        this.title = title;
        this.description = description;
        this.isTimeline = isTimeline;
    }

    void share(final Bitmap bitmap) {
        outer.CheckWechatApi(outer.MyActivity);
        // Registers this class with WXEntryActivity before the request is sent.
        WXEntryActivity.SetWaitReq(outer.mWechat, getClass());
        WXWebpageObject imgObj = new WXWebpageObject();
        imgObj.webpageUrl = url;
        // The title is also carried as extInfo on the page object.
        imgObj.extInfo = title;

        WXMediaMessage msg = new WXMediaMessage(imgObj);
        msg.title = title;
        msg.description = description;
        msg.setThumbImage(bitmap);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = CShareBase.buildTransaction("webpage");
        req.message = msg;

        // True posts to the Moments timeline; false sends to a chat session.
        if (isTimeline) {
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        } else {
            req.scene = SendMessageToWX.Req.WXSceneSession;
        }

        // The transaction actually sent is built from the current time in milliseconds.
        req.transaction = CShareBase.buildTransaction(String.valueOf(System.currentTimeMillis()));
        req.openId = "";
        outer.mWechat.sendReq(req);
    }
}
