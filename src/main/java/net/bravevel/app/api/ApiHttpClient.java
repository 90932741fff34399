/*
 * Wraps one AsyncHttpClient so app code can send GET, POST, PUT and DELETE requests by endpoint
 * name. Each name is formatted into API_URL, the request is handed to the client with the caller's
 * handler, and the method and name are logged. Rank and today-list requests use their own base
 * templates. getDirect, postDirect and postQRURL send to a caller-given absolute URL. The cookie
 * store is static and is attached in the constructor, so InitializeCookie has to run before any
 * instance is built.
 */
package net.bravevel.app.api;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

import java.util.Locale;

import net.bravevel.app.AppContext;
import net.bravevel.app.util.TLog;

/**
 * API客户端接口：用于访问网络数据
 */
public class ApiHttpClient
{
	public static final String HOST = "q.carclub.example";
	private static final String API_BASE_URL = "http://" + HOST;
	/**
	 * API_URL is static but not final, and setApiUrl replaces it for every instance. A replacement
	 * must keep one %s for the endpoint name; for example, "Login" becomes API_BASE_URL +
	 * "/CarGroup3/Login".
	 */
	private static String API_URL = API_BASE_URL + "/CarGroup3/%s";
	private static String RANK_API_URL = API_BASE_URL + "/Rank5/%s";
	private static String TODAYLIST_URL = API_BASE_URL + "/TodayList4/%s";

	public static final String GET = "GET";
	public static final String POST = "POST";
	public static final String PUT = "PUT";
	public static final String DELETE = "DELETE";

	public AsyncHttpClient client = null;
	/**
	 * Shared by all instances; it stays null until InitializeCookie runs, and an instance built
	 * earlier keeps that null.
	 */
	static PersistentCookieStore myCookieStore;
	private static String appCookie;

	public static void InitializeCookie(Application application){
		myCookieStore = new PersistentCookieStore(application);

	}
	public ApiHttpClient()
	{
		client = new AsyncHttpClient();
		client.setCookieStore(myCookieStore);
		// The timeout is in milliseconds, so a response can take up to two minutes.
		client.setResponseTimeout(120000);
	}

	/**
	 * 取消该Context的所有请求
	 * 
	 * @param context
	 */
	public void cancelAll(Context context)
	{
		// Cancels the requests tied to that Context; true lets requests already running be
		// interrupted.
		client.cancelRequests(context, true);
	}

	/**
	 * 删除指定地址RUL的请求
	 * 
	 * @param relativeUrl
	 * @param responseHandler
	 */
	public void delete(String relativeUrl, AsyncHttpResponseHandler responseHandler)
	{
		String url = getAbsoluteApiUrl(relativeUrl);
		client.delete(url, responseHandler);
		log(DELETE + " " + relativeUrl);
	}

	/**
	 * 请求指定地址RUL
	 * 
	 * @param relativeUrl
	 * @param responseHandler
	 */
	public void get(String relativeUrl, AsyncHttpResponseHandler responseHandler)
	{
		String url = getAbsoluteApiUrl(relativeUrl);
		client.get(url, responseHandler);
		log(GET + " " + relativeUrl);
	}

	/**
	 * 请求指定地址RUL
	 * 
	 * @param relativeUrl
	 * @param params
	 * @param responseHandler
	 */
	public void get(String relativeUrl, RequestParams params,
			AsyncHttpResponseHandler responseHandler)
	{
		String url = getAbsoluteApiUrl(relativeUrl);
		client.get(url, params, responseHandler);
		// The logged line joins the name and the params with "&" for reading only; it is not the
		// URL that is sent.
		log(GET + " " + relativeUrl + "&" + params);
	}

	/**
	 * 组合API请求地址
	 * 
	 * @param relativeUrl
	 * @return
	 */
	public String getAbsoluteApiUrl(String relativeUrl)
	{
		// The name is a format argument, not the format, so a % inside it is copied as plain text.
		String url = String.format(API_URL, relativeUrl);
		Log.d("BASE_CLIENT", "request:"+url);
		return url;
	}

	public String getApiUrl()
	{
		return API_URL;
	}

	/**
	 * 实际请求一个绝对地址的请求URL
	 * 
	 * @param absoluteUrl
	 * @param responseHandler
	 */
	public void getDirect(String absoluteUrl, AsyncHttpResponseHandler responseHandler)
	{
		// The URL is sent as given, with no base template applied.
		client.get(absoluteUrl, responseHandler);
		log(GET + " " + absoluteUrl);
	}

	public void clearUserCookies(Context context)
	{
	}

	public void log(String msgString)
	{
		Log.d("BaseApi", msgString);
		TLog.log("Test", msgString);
	}
	
	/**
	 * 提交数据
	 * 
	 * @param relativeUrl
	 * @param responseHandler
	 */
	public void post(String relativeUrl, AsyncHttpResponseHandler responseHandler)
	{
		String url = getAbsoluteApiUrl(relativeUrl);
		client.post(url, responseHandler);
		log(POST + " " + relativeUrl);
	}

	/**
	 * 提交数据
	 * 
	 * @param relativeUrl
	 * @param params
	 * @param responseHandler
	 */
	public void post(String relativeUrl, RequestParams params,
			AsyncHttpResponseHandler responseHandler)
	{
		String url = getAbsoluteApiUrl(relativeUrl);
		client.post(url, params, responseHandler);
		log(POST + " " + relativeUrl + "&" + params);
	}

	/**
	 * 提交数据
	 * 
	 * @param absoluteUrl
	 * @param params
	 * @param responseHandler
	 */
	public void postDirect(String absoluteUrl, RequestParams params,
			AsyncHttpResponseHandler responseHandler)
	{
		client.post(absoluteUrl, params, responseHandler);
		log(POST + " " + absoluteUrl + "&" + params);
	}

	/**
	 * 提交数据
	 * 
	 * @param relativeUrl
	 * @param responseHandler
	 */
	public void put(String relativeUrl, AsyncHttpResponseHandler responseHandler)
	{
		String url = getAbsoluteApiUrl(relativeUrl);
		client.put(url, responseHandler);
		log(PUT + " " + relativeUrl);
	}

	/**
	 * 提交数据
	 * 
	 * @param relativeUrl
	 * @param params
	 * @param responseHandler
	 */
	public void put(String relativeUrl, RequestParams params,
			AsyncHttpResponseHandler responseHandler)
	{
		String url = getAbsoluteApiUrl(relativeUrl);
		client.put(url, params, responseHandler);
		log(PUT + " " + relativeUrl + "&" + params);
	}

	public void setApiUrl(String apiUrl)
	{
		API_URL = apiUrl;
	}

	/**
	 * 设置HTTP客户端
	 * 
	 * @param client
	 */
	public void setHttpClient(AsyncHttpClient client)
	{
		// The given client replaces the one built in the constructor, and the cookie store set
		// there is not applied to it. The headers and User-Agent are set on the new client.
		// Building the agent reads AppContext.getInstance(), so the application object must
		// already exist.
		this.client = client;
		this.client.addHeader("Accept-Language", Locale.getDefault().toString());
		this.client.addHeader("Host", HOST);
		this.client.addHeader("Connection", "Keep-Alive");
		this.client.getHttpClient().getParams()
				.setParameter("http.protocol.allow-circular-redirects", true);
		setUserAgent(ApiClientHelper.getUserAgent(AppContext.getInstance()));
	}

	public void setUserAgent(String userAgent)
	{
		this.client.setUserAgent(userAgent);
	}

	public void setCookie(String cookie)
	{
		// The header is set on the client, so it goes with every later request this instance
		// sends, not only the next one.
		client.addHeader("Cookie", cookie);
	}

	public static void cleanCookie()
	{
		// Emptying the cache makes the next getCookie read the stored "cookie" property again.
		appCookie = "";
	}

	public static String getCookie(AppContext ac)
	{
		// appCookie works as a cache. It is loaded from the app's "cookie" property only while
		// null or empty, and later calls return the cached value.
		if (appCookie == null || appCookie == "")
		{
			appCookie = ac.getProperty("cookie");
		}
		return appCookie;
	}

    /**
     * 组合API请求地址
     *
     * @param relativeUrl
     * @return
     */
    public String getAbsoluteRankApiUrl(String relativeUrl)
    {
        String url = String.format(RANK_API_URL, relativeUrl);
        Log.d("BASE_CLIENT", "request:"+url);
        return url;
    }
	public void postRankReq(String relativeUrl, RequestParams params,
							AsyncHttpResponseHandler responseHandler)
	{
		String url = getAbsoluteRankApiUrl(relativeUrl);
		client.post(url, params, responseHandler);
		log(POST + " " + relativeUrl + "&" + params);
	}

	public void postQRURL(String url, RequestParams params,
							AsyncHttpResponseHandler responseHandler)
	{
		client.post(url, params, responseHandler);
		log(POST + " " + url + "&" + params);
	}

	public void postTodayListReq(String relativeUrl, RequestParams params,
								 AsyncHttpResponseHandler responseHandler)
	{
		// The name is formatted straight into TODAYLIST_URL without going through a helper, so no
		// "request:" debug line is written for it.
		String url = String.format(TODAYLIST_URL, relativeUrl);
		client.post(url, params, responseHandler);
		log(POST + " " + relativeUrl + "&" + params);
	}
}
