/*
 * Turns each app action into one request on a single shared ApiHttpClient. A method fills
 * RequestParams, often adding the logged-in user's id from AppContext, and posts to a named
 * endpoint; the caller's handler receives the response. Most calls use the main API template.
 * Ranking calls go through postRankReq, GetRankCheComp through postTodayListReq, and QR logins to
 * the scanned URL itself. The shared client is created when this class first loads, so
 * ApiHttpClient.InitializeCookie has to run before that for requests to carry the cookie store.
 * Paged lists send a page size of 20.
 */
package net.bravevel.app.api.remote;

import com.RaldaTo.CAutoApp;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.URI;
import java.net.URISyntaxException;

import net.bravevel.app.AppContext;
import net.bravevel.app.api.ApiHttpClient;
import net.bravevel.app.bean.User;

public class OSChinaApi
{
	/**
	 * Created once at class load and used by every method here, so a header set through setCookie
	 * applies to all later requests from this class.
	 */
	static ApiHttpClient simpleApiHttpClient = new ApiHttpClient();

	public static void login(long UID, AsyncHttpResponseHandler handler)
	{
		RequestParams params = new RequestParams();
		params.put("uid", UID);

		simpleApiHttpClient.post("Login", params, handler);
	}

	public static AsyncHttpClient getHttpClient()
	{
		// Returns the shared client itself, so changes made to it affect every request sent from
		// this class.
		return simpleApiHttpClient.client;
	}

	public static void getListCarBrand(long uid, int pageNo, AsyncHttpResponseHandler handler)
	{
		RequestParams params = new RequestParams();
		params.put("uid", uid);
		params.put("pageno", pageNo);
		params.put("pageSize", 20);
		// pageno picks the page and pageSize fixes it at 20 entries; the server does the slicing.
		simpleApiHttpClient.post("ListCarBrand", params, handler);
	}

	public static void getListFriend(String cartype, int pageNo, AsyncHttpResponseHandler handler)
	{
		RequestParams params = new RequestParams();
		params.put("cartype", cartype);
		params.put("pageno", pageNo);
		params.put("pageSize", 20);
		simpleApiHttpClient.post("FriendsList", params, handler);
	}

	public static void getListCarType(long brandId, int pageNo, AsyncHttpResponseHandler handler)
	{
		RequestParams params = new RequestParams();
		params.put("brandID", brandId);
		params.put("pageno", pageNo);
		params.put("pageSize", 20);
		simpleApiHttpClient.post("ListCar", params, handler);
	}

	public static void getNewNum(AsyncHttpResponseHandler handler)
	{
		AppContext.getInstance().getLoginUser();

		RequestParams params = new RequestParams();
		// Sends the two last-check times kept by AppContext together with the user id.
		params.put("LastTime", AppContext.getInstance().getLastTimeNewNum());
		params.put("LastTimeAll", AppContext.getInstance().getLastTimeAllNewNum());
		params.put("uid", AppContext.getInstance().getLoginUid());
		
		simpleApiHttpClient.post("GetNewNum", params, handler);
	}
	
	public static void PubLike(long mSeq,long beUid,AsyncHttpResponseHandler handler)
	{
		RequestParams params = new RequestParams();
		
		params.put("mseq", mSeq);
		params.put("uid", AppContext.getInstance().getLoginUid());
		
		simpleApiHttpClient.post("PubLike", params, handler);
	}
	
	public static void pubUnLikeTweet(long mSeq,long beUid,AsyncHttpResponseHandler handler)
	{
		RequestParams params = new RequestParams();
		
		params.put("mseq", mSeq);
		params.put("uid", AppContext.getInstance().getLoginUid());
		
		simpleApiHttpClient.post("PubUnlike", params, handler);
	}
	
	public static void getTweetLikeList(long mseq, int pageNo,AsyncHttpResponseHandler handler)
	{
		RequestParams params = new RequestParams();
		
		params.put("mseq", mseq);
		// uid is sent as 0 here, not the logged-in id.
		params.put("uid", 0);
		params.put("pageno", pageNo);
		params.put("pageSize", 20);
		
		simpleApiHttpClient.post("GetLikeList", params, handler);
	}
	public static void getCommentList(long mseq,long catalog, int pageNo,AsyncHttpResponseHandler handler)
	{
		RequestParams params = new RequestParams();
		
		params.put("catalog", catalog);
		params.put("mseq", mseq);
		params.put("uid", 0);
		params.put("pageno", pageNo);
		params.put("pageSize", 20);
		
		simpleApiHttpClient.post("GetCommentList", params, handler);
	}
	
	public static void PubComment(long mseq,long beUid,String content,int catalog, AsyncHttpResponseHandler handler)
	{
		RequestParams params = new RequestParams();

		params.put("mseq", mseq);
		params.put("uid", AppContext.getInstance().getLoginUid());
		params.put("content", content);
		
		simpleApiHttpClient.post("PubComment", params, handler);
	}
	
	public static void setCookie(String cookie)
	{
		simpleApiHttpClient.setCookie(cookie);
	}

	/**
	 * 检查更新
	 * 
	 * @param handler
	 *
	 */
	public static void checkUpdate(AsyncHttpResponseHandler handler)
	{
		// Sends no parameters; the endpoint name is formatted into the main API template like any
		// other.
		simpleApiHttpClient.post("MobileAppVersion.xml", handler);
	}

	/**
	 * 提交评论或回复
	 * 
	 * @param handler
	 */
	public static void replyComment(long id, long catalog, long replyid, long authorId, long uid,
			String content, AsyncHttpResponseHandler handler)
	{
		RequestParams params = new RequestParams();
		params.put("catalog", catalog);
		params.put("id", id);
		params.put("uid", uid);
		params.put("content", content);
		params.put("replyid", replyid);
		params.put("authorid", authorId);
		simpleApiHttpClient.post("getMsgList", params, handler);
	}

	
	public static void getTweetLikeList(long tweetId, AsyncHttpResponseHandler handler)
    {
        RequestParams params = new RequestParams();
        
        params.put("mseq", tweetId);
        
        simpleApiHttpClient.post("GetLikeList", params, handler);
    }
	
	/**
	 * 获取动弹详情
	 * 
	 * @param msgId
	 * @param userId
	 * @param handler
	 */
	public static void getTweetDetail(long msgId, long userId, AsyncHttpResponseHandler handler)
	{
		RequestParams params = new RequestParams();
		params.put("mseq", msgId);
		params.put("uid", userId);
		simpleApiHttpClient.post("GetMsgDetail", params, handler);
	}
	
	 /**
     * 删除用户信息
     * @param handler
     */
    public static void DelUser(User user,AsyncHttpResponseHandler handler)
    {
        RequestParams params = new RequestParams();

        // A user whose id is 0 first gets CAutoApp.PhoneId as its id. This changes the caller's
        // User object, not only the request.
        if(user.getId() == 0) {
            user.setId(CAutoApp.PhoneId);
        }
        params.put("uid", user.getId());
        params.put("nickname", "");
       
        simpleApiHttpClient.post("DelUser", params, handler);
    }
    /**
     * 修改用户头像
     * @param user
     * @param handler
     */
    public static void UpdatePortrait(User user,AsyncHttpResponseHandler handler)
    {
        RequestParams params = new RequestParams();
        // Forcing multipart makes the portrait go as a form part named "upload" beside the uid
        // field.
        params.setForceMultipartEntityContentType(true);
        params.put("uid", AppContext.getInstance().getLoginUser().getId());
        // The path comes from getPortraitURL. If the file cannot be opened, the handler gets a
        // failure with status 0 and nothing is posted.
        File file=new File(user.getPortraitURL());
        try {
            params.put("upload", file, "png/images");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            handler.sendFailureMessage(0, null, null, e);
            return;
        }

        simpleApiHttpClient.post("UpdatePortrait", params, handler);
    }

    public static void UploadRankDrv(RequestParams params, AsyncHttpResponseHandler handler)
    {
        // The uid is added to the caller's params object, so that object is changed in place
        // before being posted.
        params.put("uid", AppContext.getInstance().getLoginUser().getId());
        simpleApiHttpClient.postRankReq("UploadRankDrv", params, handler);
    }

    public static void GetRankDrv(long latestDateLong, int pageNo, AsyncHttpResponseHandler handler)
    {

        AppContext.getInstance().getLoginUser();

        RequestParams params = new RequestParams();
        // datenum and pageno select the slice of ranking data. GetRankDrv, GetRankPersonal and
        // GetRankChe send the same fields and differ only in the endpoint name.
        params.put("datenum", latestDateLong);
        params.put("uid", AppContext.getInstance().getLoginUser().getId());
        params.put("pageno", pageNo);
        simpleApiHttpClient.postRankReq("GetRankDrv", params, handler);
    }

    public static void UploadRankPersonal(RequestParams params, AsyncHttpResponseHandler handler)
    {
        AppContext.getInstance().getLoginUser();

        params.put("uid", AppContext.getInstance().getLoginUser().getId());
        simpleApiHttpClient.postRankReq("UploadRankPersonal", params, handler);
    }

    public static void GetRankPersonal(long latestDateLong, int pageNo, AsyncHttpResponseHandler handler)
    {

        AppContext.getInstance().getLoginUser();

        RequestParams params = new RequestParams();
        params.put("datenum", latestDateLong);
        params.put("uid", AppContext.getInstance().getLoginUser().getId());
        params.put("pageno", pageNo);
        simpleApiHttpClient.postRankReq("GetRankPersonal", params, handler);
    }

    public static void GetRankChe(long latestDateLong, int pageNo, AsyncHttpResponseHandler handler)
    {

        AppContext.getInstance().getLoginUser();

        RequestParams params = new RequestParams();
        params.put("datenum", latestDateLong);
        params.put("uid", AppContext.getInstance().getLoginUser().getId());
        params.put("pageno", pageNo);
        simpleApiHttpClient.postRankReq("GetRankChe", params, handler);
    }

    public static void scanQrCodeLogin(String qrCode, AsyncHttpResponseHandler handler)
    {
        RequestParams params = new RequestParams();
        // Only URLs whose scheme and host match one of these entries get the uid; port and path
        // are not compared.
        final String[] hostPartArray = new String[]{"http://www.carclub.example", "http://www.carclub-cn.example", "http://q.carclub.example", "http://q.carclub-cn.example"};
        for (int i = 0; i < hostPartArray.length; i++)
        {
            // 只对本站地址附带用户id
            if (isSiteUrl(qrCode, hostPartArray[i]))
            {
                AppContext.getInstance().getLoginUser();
                params.put("uid", AppContext.getInstance().getLoginUser().getId());
                break;
            }
        }
        // The request always goes to the scanned text as an absolute URL, with or without the uid.
        simpleApiHttpClient.postQRURL(qrCode, params, handler);
    }

    private static boolean isSiteUrl(String url, String siteUrl)
    {
        try
        {
            // Scheme and host are compared without regard to case, so "HTTP" matches "http". A
            // string that fails URI parsing gives false. A relative URL has a null scheme, so
            // equalsIgnoreCase also gives false.
            URI target = new URI(url);
            URI site = new URI(siteUrl);
            return site.getScheme().equalsIgnoreCase(target.getScheme())
                    && site.getHost().equalsIgnoreCase(target.getHost());
        }
        catch (URISyntaxException e)
        {
            return false;
        }
    }

    public static void GetRankCheComp(String cartype2, AsyncHttpResponseHandler handler)
    {
        // The logged-in user is read once, and its id goes with cartype2 to the today-list
        // template.
        User user = AppContext.getInstance().getLoginUser();
        RequestParams params = new RequestParams();
        params.put("cartype2", cartype2);
        params.put("uid", user.getId());
        simpleApiHttpClient.postTodayListReq("GetRankCheComp", params, handler);

    }
}
