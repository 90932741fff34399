/*
 * Keeps app-wide state behind a static singleton: Initialize builds the instance and must run
 * before getInstance, which otherwise returns null. Settings are read and written through
 * AppConfig using the inherited _context, while drafts and the first-start flag use the inherited
 * preference helpers. The logged-in user is loaded once from stored properties into a static
 * cache, and saveUserInfo, the draft keys and the uid hash all read from that cache. The attention
 * setting is stored as three properties and is also posted to a Handler when one is registered.
 */
package net.bravevel.app;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.RaldaTo.CAutoApp;

import java.util.Properties;
import java.util.UUID;

import net.bravevel.app.api.ApiHttpClient;
import net.bravevel.app.base.BaseApplication;
import net.bravevel.app.bean.User;
import net.bravevel.app.cache.DataCleanManager;
import net.bravevel.app.util.MethodsCompat;
import net.bravevel.app.util.StringUtils;
import net.bravevel.app.util.TLog;

/**
 * 全局应用程序类：用于保存和调用全局应用配置
 */
public class AppContext extends BaseApplication {

	public final static int PAGE_SIZE = 20;// 默认分页大小
	/**
	 * Application passed to Initialize; clearAppCache hands it to the cache cleaners.
	 */
	Application _app=null;
	private static AppContext instance;
	public static void Initialize(Application app) {
		// A separate AppContext object is built and wraps the given Application; calling
		// Initialize again replaces the instance that getInstance returns.
		instance =new AppContext();
		instance .init(app);
	}
	public static AppContext getInstance(){
		return instance;
	}
	private void init(Application app){
		// Runs before the cookie setup; every property accessor below reads the inherited
		// _context.
		super.Init(app.getApplicationContext());
		_app=app;
		ApiHttpClient.InitializeCookie(app);
		// Debug logging through TLog is switched off on every run.
		TLog.DEBUG =false;
	}

	/**
	 * 配置文件
	 */
	public boolean containsProperty(String key) {
		// Loads the whole property set on each call just to test one key.
		Properties props = getProperties();
		return props.containsKey(key);
	}

	public void setProperties(Properties ps) {
		AppConfig.getAppConfig(_context).set(ps);
	}

	public Properties getProperties() {
		return AppConfig.getAppConfig(_context).get();
	}

	public void setProperty(String key, String value) {
		AppConfig.getAppConfig(_context).set(key, value);
	}

	public String getProperty(String key) {
		return AppConfig.getAppConfig(_context).get(key);
	}

	public void removeProperty(String... key) {
		AppConfig.getAppConfig(_context).remove(key);
	}

	public String getAppId() {
		// Returns a stored random UUID, creating and saving one when the stored value is empty, so
		// the same id is returned across launches.
		String uniqueID = getProperty("APP_UNIQUEID");
		if (StringUtils.isEmpty(uniqueID)) {
			uniqueID = UUID.randomUUID().toString();
			setProperty("APP_UNIQUEID", uniqueID);
		}
		return uniqueID;
	}

	public PackageInfo getPackageInfo() {
		PackageInfo _PackageInfo = new PackageInfo();

		return _PackageInfo;
	}

	/**
	 * 保存登录信息
	 */
	@SuppressWarnings("serial")
	public void saveUserInfo() {
		 // Writes the cached login user back to properties; the anonymous Properties subclass
		 // fills itself in its instance initializer from the local user.
		 User user=getLoginUser(); 
		setProperties(new Properties() {
			{
				setProperty("user.uid", String.valueOf(user.getId()));
				setProperty("user.name", user.getName());
				setProperty("user.face", user.getPortrait());// 用户头像-文件名
				setProperty("user.PortraitURL", user.getPortraitURL());
				setProperty("user.account", user.getAccount());
				setProperty("user.gender", String.valueOf(user.GetGender()));
				setProperty("user.QQ", user.getQQ());
				setProperty("user.Wechat", user.getWechat());
				
			}
		});
	}

	/**
	 * Static cache of the login user, filled by the first getLoginUser call and not cleared by
	 * Logout.
	 */
	static User MyUser;

	/**
	 * 获得登录用户的信息，未登录时使用设备 Id
	 */
	public User getLoginUser() {
		if (MyUser != null) {
			// A cached user whose id is 0 gets CAutoApp.PhoneId as its id and an empty phone.
			if (0 == MyUser.getId()) {
				MyUser.setId(CAutoApp.PhoneId);
				MyUser.setPhone("");
			}
			return MyUser;
		} else {
			MyUser = new User();

			// First call: every user field is read from properties, and a stored uid that converts
			// to 0 is replaced by CAutoApp.PhoneId.
			long uid = StringUtils.toLong(getProperty("user.uid"));
			if (0 == uid) {
				uid = CAutoApp.PhoneId;
				MyUser.setPhone("");
			}
			MyUser.setId(uid);
			MyUser.setName(getProperty("user.name"));
			MyUser.setPortrait(getProperty("user.face"));
			MyUser.setAccount(getProperty("user.account"));
			MyUser.setRememberMe(StringUtils.toBool(getProperty("user.isRememberMe")));
			MyUser.setGender(getProperty("user.gender"));
			MyUser.setQQ(getProperty("user.QQ"));
			MyUser.setWechat(getProperty("user.Wechat"));
			MyUser.setPortraitURL(getProperty("user.PortraitURL"));
			return MyUser;
		}
	}


	/**
	 * 获得登录用户的Id
	 */
	public long getLoginUid() {
		return getLoginUser().getId();
	}
	public String getLoginUid2() {
		// Hashes the decimal uid followed by a fixed suffix with CAutoApp.EncMD5; for uid 42 the
		// hashed text starts with "42".
		return CAutoApp.EncMD5(String.valueOf(getInstance().getLoginUid()) + "UID_SALT_PLACEHOLDER");
	}

	/**
	 * 用户是否登录
	 */
	public boolean isLogin() {
		// Login is decided by a non-empty user name alone, because getLoginUser replaces a 0 id
		// with CAutoApp.PhoneId.
		return !getLoginUser().getName().isEmpty();
	}

	/**
	 * 用户注销
	 */
	public void Logout() {
		// Clears the HTTP client's cookies, then the stored "cookie" property, then broadcasts
		// net.bravevel.action.LOGOUT so receivers can react.
		ApiHttpClient.cleanCookie();
		cleanCookie();
		Intent intent = new Intent("net.bravevel.action.LOGOUT");
		_context.sendBroadcast(intent);
	}

	/**
	 * 清除登录信息
	 */
	public void cleanCookie() {
		removeProperty("cookie");
	}


	/**
	 * 清除缓存目录
	 */
	public void clearAppCache() {
		// Clears databases and internal cache, then the external cache on API level 8 and above,
		// then every property whose key starts with "temp".
		DataCleanManager.cleanDatabases(_app);
		// 清除内部缓存目录下的内容
		DataCleanManager.cleanInternalCache(_app);
		// 2.2版本才有将应用缓存转移到sd卡的功能
		if (isMethodsCompat(Build.VERSION_CODES.FROYO)) {
			DataCleanManager.cleanCustomCache(MethodsCompat.getExternalCacheDir(_app));
		}
		Properties allProps = getProperties();
		for (Object key : allProps.keySet()) {
			String skey = key.toString();
			if (skey.startsWith("temp"))
				removeProperty(skey);
		}
	}

	/**
	 * 设置是否加载图片
	 */
	public static void setLoadImage(boolean flag) {
		set("KEY_LOAD_IMAGE", flag);
	}

	/**
	 * 比较SDK版本号并返回比较结果
	 */
	public static boolean isMethodsCompat(int VersionCode) {
		// For example, passing Build.VERSION_CODES.FROYO gives true on any device at API level 8
		// or higher.
		return Build.VERSION.SDK_INT >= VersionCode;
	}

	/**
	 * 评论草稿
	 */
	public static String getTweetDraft() {
		// Drafts are kept per user by appending the uid to the key, so uid 42 reads
		// "KEY_TWEET_DRAFT42"; a missing draft gives an empty string.
		return getPreferences().getString("KEY_TWEET_DRAFT" + getInstance().getLoginUid(), "");
	}

	/**
	 * 保存评论草稿
	 */
	public static void setTweetDraft(String content) {
		set("KEY_TWEET_DRAFT" + getInstance().getLoginUid(), content);
	}

	/**
	 * 笔记草稿
	 */
	public static String getNoteDraft() {
		return getPreferences().getString("KEY_NOTE_DRAFT" + getInstance().getLoginUid(), "");
	}

	/**
	 * 保存笔记草稿
	 */
	public static void setNoteDraft(String content) {
		set("KEY_NOTE_DRAFT" + getInstance().getLoginUid(), content);
	}

	/**
	 * 是否第一次启动应用程序
	 */
	public static boolean isFristStart() {

		// Reads true until setFristStart stores a value.
		return getPreferences().getBoolean("KEY_FRIST_START", true);
	}

	/**
	 * 设置第一次启动应用程序
	 * 
	 * @param first
	 */
	public static void setFristStart(boolean first) {
		set("KEY_FRIST_START", first);
	}

	/**
	 * The stored text is parsed as an Integer; a missing, non-numeric or out-of-int-range value
	 * leaves num at 0.
	 */
	public long getLastTimeAllNewNum() {
		long num = 0;
		try {
			num = Integer.valueOf(getProperty("user.LastTimeAllGetMsg"));
		} catch (Exception ex) {
		}
		return num;
	}

	public long getLastTimeNewNum() {
		long num = 0;
		try {
			num = Integer.valueOf(getProperty("user.LastTimeGetMsg"));
		} catch (Exception ex) {
		}
		return num;
	}

	/**
	 * Stored as decimal text, which getLastTimeNewNum parses back.
	 */
	public void setLastTimeNewNum(long num) {
		setProperty("user.LastTimeGetMsg", String.valueOf(num));
	}

	public void setLastTimeAllNewNum(long num) {
		setProperty("user.LastTimeAllGetMsg", String.valueOf(num));
	}

	public void setattention(String Mode, String attention, String Name) {
		// Only an empty Name falls back to attention; a null Name is kept as it is.
		if ("".equals(Name))
			Name = attention;
		setProperty("user.attentionMode", Mode);
		setProperty("user.attention", attention);
		setProperty("user.attentionName", Name);
		// When a Handler is registered, the chosen name is also posted to it with arg1 set to 1.
		if (attentionHdl != null) {
			Message msg = new Message();
			msg.arg1 = 1;
			msg.obj = Name;
			attentionHdl.sendMessage(msg);

		}
	}

	public String getattentionMode() {
		String tmp = getProperty("user.attentionMode");
		// A mode that was never set reads as "0", while the attention and name getters default to
		// empty strings.
		if (tmp == null)
			tmp = "0";
		return tmp;
	}

	public String getAttention() {
		String tmp = getProperty("user.attention");
		if (tmp == null)
			tmp = "";
		return tmp;
	}

	public String getattentionName() {
		String tmp = getProperty("user.attentionName");
		if (tmp == null)
			tmp = "";
		return tmp;
	}

	Handler attentionHdl = null;

	/**
	 * Holds one Handler at a time for setattention to notify; passing null stops the
	 * notifications.
	 */
	public void setattentionHdl(Handler hdl) {
		attentionHdl = hdl;

	}
}
