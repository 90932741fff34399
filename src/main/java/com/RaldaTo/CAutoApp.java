/*
 * Static helpers for an Android app that need a global Context, so SetContext must run before most
 * other calls; it stores the Context, reads version and device data, opens the location and audio
 * services, loads the icon font and tracks headset microphone state. The device ID flow runs
 * GetUin → GetBaseStorageDir → CalcUin: an override hex value wins, otherwise a stored eight-byte
 * seed is read or freshly generated and persisted. Other groups render views or text to bitmaps
 * and save them, build spans with colored text, icon-font glyphs and images, and query network,
 * battery, display and installed packages. Shared state is held only in static fields.
 */
package com.RaldaTo;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Html;
import android.text.ParcelableSpan;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.NorteTix.R;
import com.PrisaTro.CDes;
import com.RaldaTo.Common.MathFunc;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class CAutoApp extends CAutoAppBase
{
	public static int AppNotifyLogo = 0;
	// The app's label, shown in notifications; set by SetContext
	public static String AppName = "";
	public static Application Application;
	public static boolean Initialized;
	public static Context MyContext;
	/**
	 * Created in SetContext from MyContext; null until then.
	 */
	static CSIMCardInfo SIMCardInfo;
	public static LocationManager locationManager;

	//IconTag
	public static final int Icon_Inc_Good = 1;//绿色上升箭头
	public static final int Icon_Inc_Bad = 2;//红色上升箭头
	public static final int Icon_Add = 3;//加号

	/**
	 * Writes only the first 8 bytes of bs, so bs must hold at least 8; a shorter array throws
	 * IndexOutOfBoundsException, which the IOException handler does not catch. The file lands in
	 * whichever root GetBaseStorageDir picks at the time of the call.
	 */
	public static void WriteUin(byte[] bs)
	{
		File file = new File(GetBaseStorageDir(), "uqche.cc");
		try
		{
			OutputStream os = new FileOutputStream(file);
			os.write(bs, 0, 8);
			os.close();
		}catch (IOException e)
		{
			Log.v("IxneRel", "WriteUin Could not open GetBaseStorageDir:" + e.getMessage());
		}
	}

	/**
	 * Probes writability by creating a file inside the 1Che8 folder under ExtStorage;
	 * FileOutputStream does not create that folder, so when it is absent the open fails and false
	 * is returned, which makes GetBaseStorageDir fall back to internal storage.
	 */
	public static boolean WriteTestFile(File ExtStorage)
	{
		File file = new File(ExtStorage,"1Che8/testfile");
		try
		{
			OutputStream os = new FileOutputStream(file);
			os.write("testtest".getBytes(),0,4);
			os.close();
			return true;
		}catch (IOException e)
		{
			Log.v("IxneRel", "WriteUin Could not open GetBaseStorageDir:" + e.getMessage());
			return false;
		}
	}
	/**
	 * Normalises the input to exactly 8 bytes: hex-encode, append 16 zero digits, keep the first
	 * 16 digits, so a 4-byte input 0A0B0C0D becomes 0A0B0C0D00000000 and longer input is cut. The
	 * bytes are passed through CDes.Encode with a fixed key, and the first 14 hex digits (56 bits)
	 * of the result are parsed, so the ID is never negative and stays below 2^56.
	 */
	public static long CalcUin(byte[] bs)
	{
		String s = Base16Encoder.encode(bs) + "0000000000000000";
		byte[] key = Base16Encoder.decode(s.substring(0, 16));
		byte[] encodekey = CDes.Encode(key, "861uqche".getBytes());
		s = Base16Encoder.encode(encodekey);

		return Long.parseLong(s.substring(0, 14), 16);
	}

	/**
	 * Marks the app initialized, then caches the ID as both a number (PhoneId) and its decimal
	 * string (uid); every call re-runs GetUin.
	 */
	public static void GenUin()
	{
		Initialized = true;
		PhoneId = GetUin();
		uid = String.valueOf(PhoneId);
	}
	/**
	 * GetUin reads this hex text before anything else, so the given value replaces the derived ID;
	 * a value of 0 is ignored there and the derived ID is used again.
	 */
	public static void ForceChangeUin(long uin)
	{
		File file = new File(GetBaseStorageDir(), "uqche.ccc");
		Str2File(Long.toHexString(uin), file);
	}
	public static long GetUin()
	{
		// A forced ID stored as hex text takes precedence
		File file = new File(GetBaseStorageDir(), "uqche.ccc");
		// A file that cannot be parsed as hex, or that parses to 0, is skipped and the lookup
		// falls through to the stored seed.
		if (file.exists())
		{
			String s = File2Str(file);
			try {
				long l = Long.parseLong(s, 16);
				if( l != 0 )
				{
					return l;
				}
			}catch (Exception e)
			{
			}
		}

		// rc stays 0 when the seed file is missing or cannot be read, which triggers generation
		// below.
		long rc = 0;
		file = new File(GetBaseStorageDir(), "uqche.cc");
		if (file.exists())
		{
			try
			{
				InputStream is = new FileInputStream(file);
				byte[] bs = new byte[8];
				// A short read leaves the remaining bytes zero, and CalcUin then works on that
				// partly zero seed.
				is.read(bs, 0, 8);
				rc = CalcUin(bs);

				is.close();
			} catch (IOException e)
			{
				Log.v("IxneRel", "GetUin Could not open GetBaseStorageDir:" + e.getMessage());
			}

		}
		// 0 is treated as "no ID", so a seed that happens to map to 0 is replaced with a new one.
		if (rc != 0)
		{
			return rc;
		}

		// No stored ID yet: derive a new one from a random value and the current time
		long random = new Random().nextLong();
		byte[] bs = ByteBuffer.allocate(8).putLong(random).array();
		byte[] key = "861uqche".getBytes();
		CDes.Encode(bs, key);
		long t = System.currentTimeMillis();
		byte[] bTickTime = ByteBuffer.allocate(8).putLong(t).array();
		// The time bytes act as the key here, so two devices with equal random values still get
		// different seeds.
		bs = CDes.Encode(bs, bTickTime);

		rc = CalcUin(bs);
		// The seed, not the ID, is persisted; later calls re-run CalcUin on the same 8 bytes and
		// get the same ID without generating again.
		WriteUin(bs);

		return rc;
	}
	/**
	 * Goes through GetUin, so the first call on a device may create the seed file as a side
	 * effect.
	 */
	public static String GenUinStr()
	{
		return String.valueOf(GetUin());
	}

	/**
	 * Must run before any helper that reads MyContext, Lm or iconfont. VersionName and md5 keep
	 * their earlier values when their lookups fail. Each call registers another headset receiver
	 * on MyContext.
	 */
	public static void SetContext(Context ctx)
	{
		MyContext = ctx;
		AppName = ctx.getApplicationInfo().loadLabel(ctx.getPackageManager()).toString();
		try
		{
			PackageInfo pi = MyContext.getPackageManager().getPackageInfo(MyContext.getPackageName(), 0);
			VersionName = pi.versionName;
		}catch (PackageManager.NameNotFoundException e)
		{
		}
		try
		{
			md5 = MessageDigest.getInstance("MD5");
		} catch (Exception e)
		{
			e.printStackTrace();
		}

		SIMCardInfo = new CSIMCardInfo(MyContext);
		PhoneModel = android.os.Build.MODEL; // 手机型号
		// A device from this manufacturer reports a fixed model string instead of Build.MODEL.
		if( Build.MANUFACTURER.equalsIgnoreCase("longcos") )
		{
			PhoneModel = "UQBox";
		}
		Lm = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);

		AudioManager audioManager = (AudioManager) MyContext.getSystemService(Context.AUDIO_SERVICE);
		// Seeds the flag from the current wired-headset state, since the receiver only updates it
		// when a plug event arrives.
		IsExtMic = audioManager.isWiredHeadsetOn();
		BroadcastReceiver headsetreceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent)
			{
				// Broadcasts missing either extra are ignored and leave IsExtMic unchanged.
				if (!intent.hasExtra("state")) {
					return;
				}
				if (!intent.hasExtra("microphone"))
				{
					return;
				}
				int mic = intent.getIntExtra("microphone", 0);
				// A headset without a microphone clears the flag whatever its plug state; with
				// microphone=1, state=1 sets it and state=0 clears it.
				if( mic != 1 )
				{
					IsExtMic = false;
					return;
				}

				IsExtMic = (intent.getIntExtra("state", 0) == 1 );
			}
		};//定义获取广播接受者
		IntentFilter stateFilter = new IntentFilter();
		stateFilter.addAction(Intent.ACTION_HEADSET_PLUG);//定义和注册广播过滤器
		MyContext.registerReceiver(headsetreceiver, stateFilter);

		// The font is used by String2BitMap and by the icon-text helpers to draw glyphs from
		// string resources.
		iconfont = Typeface.createFromAsset(MyContext.getAssets(),"iconfont.ttf");
	}

	/**
	 * Silently does nothing until SetContext has stored a Context; the same holds for the Tips
	 * overloads.
	 */
	public static void Alart(String s)
	{
		if( MyContext == null )
		{
			return;
		}
		Toast.makeText(MyContext, s, Toast.LENGTH_LONG).show();
	}
	public static void Tips(String s)
	{
		if( MyContext == null )
		{
			return;
		}
		Toast.makeText(MyContext, s, Toast.LENGTH_LONG).show();
	}
	/**
	 * iWidth is passed straight to Toast as its duration argument.
	 */
	public static void Tips(String s,  int iWidth)
	{
		if( MyContext == null )
		{
			return;
		}
		Toast.makeText(MyContext, s, iWidth).show();
	}
	public static void ShortTips(String s)
	{
		if( MyContext == null )
		{
			return;
		}
		Toast.makeText(MyContext, s, Toast.LENGTH_SHORT).show();
	}


	/**
	 * Resolves str against the external storage root directly, without the permission and
	 * writability checks of GetBaseStorageDir.
	 */
	public static boolean ExistsExtStorageDir(String str)
	{
		File ExtStorage = Environment.getExternalStorageDirectory();
		File file = new File(ExtStorage, str);
		if (file.exists())
		{
			return true;
		} else
		{
			return false;
		}

	}

	/**
	 * Returns the File even when both mkdirs attempts fail, so callers must not assume it exists.
	 */
	public static File ForceGetExtStorageDir()
	{
		File ExtStorage = Environment.getExternalStorageDirectory();
		File file = new File(ExtStorage, "1Che8");
		file.mkdirs();
		if (!file.exists())
		{
			ExtStorage = Environment.getExternalStorageDirectory();
			file = new File(ExtStorage, "1Che8");
			file.mkdirs();
		}
		return file;
	}

	/**
	 * Picks a root and returns DirName beneath it, creating it if needed. The root starts as
	 * internal storage and switches to the external root only when every check passes: write
	 * permission granted, media mounted, a probe file can be written, the test folder and the
	 * stored ID file are not locked, and the test folder can be created and then deleted. Because
	 * the ID file lives under this root, a change in these conditions moves GetUin to a different
	 * file.
	 */
	public static File GetBaseStorageDir(String DirName)
	{
		File ExtStorage = MyContext.getFilesDir();
		PackageManager pm = MyContext.getPackageManager();
		boolean permission = (PackageManager.PERMISSION_GRANTED == pm.checkPermission("android.permission.WRITE_EXTERNAL_STORAGE", MyContext.getPackageName()));
		if (permission)
		{
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
			{
				ExtStorage = Environment.getExternalStorageDirectory();
				if( ExtStorage == null )
				{
					ExtStorage = MyContext.getFilesDir();
				} else
				{
					if (!WriteTestFile(ExtStorage))
					{
						ExtStorage = MyContext.getFilesDir();
					} else
					{
						File test_dir = new File(ExtStorage, "1Che8/test");
						File fg_file = new File(ExtStorage, "1Che8/uqche.cc");
						// An existing test folder that cannot be written means the root is not
						// usable for writes.
						if (test_dir.exists() && !test_dir.canWrite())
						{
							ExtStorage = MyContext.getFilesDir();
						} else if (fg_file.exists() && (!fg_file.canWrite() || !fg_file.canRead()))
						{
							ExtStorage = MyContext.getFilesDir();
						} else
						{
							test_dir.deleteOnExit();
							// Creating and then deleting the folder proves both operations succeed
							// on this root; failure of either falls back to internal storage.
							test_dir.mkdirs();
							if (!test_dir.exists())
							{
								ExtStorage = MyContext.getFilesDir();
							} else
							{
								if (!test_dir.delete())
								{
									ExtStorage = MyContext.getFilesDir();
								}
							}
						}

					}
				}
			}
		}

		File file = new File(ExtStorage, DirName);
		if( !file.exists())
		{
			file.mkdirs();
		}

		return file;
	}

	public static File GetBaseStorageDir()
	{
		return GetBaseStorageDir("1Che8");
	}

	/**
	 * Always under internal storage, whatever root GetBaseStorageDir chose.
	 */
	public static File GetShareStorageDir()
	{
		File ExtStorage = MyContext.getFilesDir();
		File file = new File(ExtStorage, "share");
		file.mkdirs();
		return file;
	}

	public static Typeface iconfont = null;
	/**
	 * Package-name fragments checked with contains, not exact names.
	 */
	static String[] DefaultBrowserList = {"UCMobile", "sogou.mobile.explorer", "com.qihoo.browser", "com.baidu.browser.apps", "com.tencent.mtt" };
	public static String DefaultBrowserClass = "com.android.browser.BrowserActivity";
	public static String DefaultBrowser = "com.android.browser";
	/**
	 * Queries activities that handle an http view intent; when there are none the two defaults
	 * stay as they are. Otherwise both fields are reset to null and overwritten by each match,
	 * walking the list outer and the activities inner, so the last matching list entry wins and
	 * with no match both end up null.
	 */
	public static void GetDefaultBrowser()
	{
		int i, j;
		final PackageManager pm = MyContext.getPackageManager();
		List<ResolveInfo> list;

		Intent look = new Intent(Intent.ACTION_VIEW);
		look.addCategory(Intent.CATEGORY_DEFAULT);
		look.addCategory(Intent.CATEGORY_BROWSABLE);
		look.setDataAndType(Uri.parse("http://"), null);
		list = pm.queryIntentActivities(look, PackageManager.GET_INTENT_FILTERS);

		int size = list.size();
		if (0 == size)
		{
			return;
		}

		ComponentName[] set = new ComponentName[size];

		for (i = 0; i < size; i++)
		{
			ResolveInfo btn = list.get(i);
			ActivityInfo info = btn.activityInfo;
			String packageName = info.packageName;
			String clsName = info.name;
			ComponentName component = new ComponentName(packageName, clsName);
			set[i] = component;
		}

		if (0 == set.length)
		{
			return;
		}

		DefaultBrowserClass = null;
		DefaultBrowser = null;
		for (i = 0; i < DefaultBrowserList.length; i++)
		{
			for (j = 0; j < size; j++)
			{
				final ComponentName curr = set[j];
				if( ! curr.getPackageName().contains(DefaultBrowserList[i]) )
				{
					continue;
				}
				DefaultBrowserClass = curr.getClassName();
				DefaultBrowser = curr.getPackageName();
			}
		}

	}

	/**
	 * Set by SetContext; IsGpsEnabled reads it.
	 */
	static LocationManager Lm = null;


	/**
	 * Any exception, including a null Lm before SetContext, is reported as GPS off.
	 */
	public static boolean IsGpsEnabled()
	{
		try
		{
			return Lm.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);
		} catch (Exception e)
		{
			return false;
		}
	}

	/**
	 * The name is the share folder plus a 14-digit timestamp, so two saves within the same second
	 * write the same file. Save errors are swallowed and the path is returned even if no file was
	 * written.
	 */
	public static String SaveToURL(Bitmap b, String title, boolean bCreate)
	{
		String url = String.format("%s/%s.png", GetShareStorageDir(), MathFunc.LongTime2Str(System .currentTimeMillis(), "yyyyMMddHHmmss"));

		try
		{
			saveFile(b, url, bCreate);

		} catch (Exception e)
		{
		}

		return url;
	}
	/**
	 * title prefixes the timestamp, e.g. title "map" gives share/map followed by the 14 digits and
	 * .jpeg; errors are swallowed as in SaveToURL.
	 */
	public static String SaveToJPEG(Bitmap b, String title, boolean bCreate)
	{
		String url = String.format("%s/%s%s.jpeg", GetShareStorageDir(), title, MathFunc.LongTime2Str(System.currentTimeMillis(), "yyyyMMddHHmmss"));

		try
		{
			saveFileJPEG(b, url, bCreate);

		} catch (Exception e)
		{
		}

		return url;
	}

	/**
	 * BaseBitMap is drawn on in place, so it must be a mutable bitmap for the Canvas constructor
	 * to accept it.
	 */
	public static void MergeBitmap(Bitmap BaseBitMap, float intoX, float intoY, Bitmap IntoBitMap)
	{
		Canvas canvas = new Canvas(BaseBitMap);
		canvas.drawBitmap(IntoBitMap, intoX, intoY, null);
	}
	/**
	 * Stacks two below one with a gap of middle pixels, at the width of one: one 100x50, two 80x30
	 * and middle 10 give 100x90 with two drawn at y=60. Any part of two wider than one is clipped.
	 * On an exception the first bitmap is returned unchanged.
	 */
	public static Bitmap Merge2Bitmap(Bitmap one, Bitmap two, int middle)
	{
		Bitmap retVal;
		try {
			retVal = Bitmap.createBitmap(one.getWidth(), one.getHeight() + two.getHeight() + middle, Bitmap.Config.ARGB_8888);

			Canvas canvas = new Canvas(retVal);
			canvas.drawBitmap(one, 0f, 0f, null);
			canvas.drawBitmap(two, 0f, one.getHeight() + middle, null);
		}catch (Exception e)
		{
			return one;
		}
		return retVal;
	}

	/**
	 * Changes the view's cache settings only for the capture and restores them afterwards. A
	 * background color of 0 keeps the capture free of a fill, and an old cache built with another
	 * color is destroyed first so it is not reused. The cache bitmap is copied because the cache
	 * is destroyed before returning.
	 */
	public static Bitmap getViewBitmap(View v)
	{
		v.clearFocus();
		v.setPressed(false);

		boolean willNotCache = v.willNotCacheDrawing();
		v.setWillNotCacheDrawing(false);

		int color = v.getDrawingCacheBackgroundColor();
		v.setDrawingCacheBackgroundColor(0);

		if (color != 0)
		{
			v.destroyDrawingCache();
		}

		v.buildDrawingCache();
		Bitmap cacheBitmap = v.getDrawingCache();
		if (cacheBitmap == null)
		{
			return null;
		}

		Bitmap bitmap = Bitmap.createBitmap(cacheBitmap);

		v.destroyDrawingCache();
		v.setWillNotCacheDrawing(willNotCache);
		v.setDrawingCacheBackgroundColor(color);

		return bitmap;
	}
	/**
	 * Asks the adapter for a fresh view for every item (no recycled view), measures it at the
	 * list's exact width with unbounded height, lays it out and stacks its drawing cache under the
	 * previous result. Items with no cache are skipped, and an empty adapter gives null. Each
	 * merge allocates a new, taller bitmap.
	 */
	public static Bitmap shotListView(ListView listView)
	{
		ListAdapter adapter = listView.getAdapter();
		int itemscount = adapter.getCount();

		//每一个view的缓存
		Bitmap bmp = null;

		for (int i = 0; i < itemscount; i++) {

			View itemlayoutview = adapter.getView(i, null, listView);

			int MeasureSpecW = View.MeasureSpec.makeMeasureSpec(
					listView.getWidth(),
					View.MeasureSpec.EXACTLY
			);
			int MeasureSpecH = View.MeasureSpec.makeMeasureSpec(
					0,
					View.MeasureSpec.UNSPECIFIED
			);

			itemlayoutview.measure(MeasureSpecW, MeasureSpecH);
			itemlayoutview.layout(0, 0, itemlayoutview.getMeasuredWidth(), itemlayoutview.getMeasuredHeight());

			itemlayoutview.setDrawingCacheEnabled(true);
			itemlayoutview.buildDrawingCache();

			Bitmap drawingCache = itemlayoutview.getDrawingCache();
			if (drawingCache != null)
			{
				if (bmp == null)
				{
					bmp = drawingCache;
				} else
				{
					bmp = Merge2Bitmap(bmp, drawingCache, 0);
				}
			}
		}

		return bmp;
	}

	public static Bitmap shotScrollView(ScrollView scrollView)
	{
		int h = 0;
		Bitmap bitmap;
		// The height is the sum of all children, and every child's background is set to white
		// permanently so the RGB_565 bitmap, which has no alpha, gets a white fill.
		for (int i = 0; i < scrollView.getChildCount(); i++) {
			h += scrollView.getChildAt(i).getHeight();
			scrollView.getChildAt(i).setBackgroundColor(
					Color.parseColor("#ffffff"));
		}

		bitmap = Bitmap.createBitmap(scrollView.getWidth(), h,
				Bitmap.Config.RGB_565);
		final Canvas canvas = new Canvas(bitmap);
		scrollView.draw(canvas);

		return bitmap;

	}



	/**
	 * PNG ignores the quality value. When bCreate is true the method stops after inserting into
	 * MediaStore; when false it also asks the media scanner to scan the file. A write failure
	 * skips both steps.
	 */
	public static void saveFileCompress(Bitmap bmp, String filename, boolean bCreate)
	{
		int iQuality = 90;
		File file = new File(filename);
		if (!file.getParentFile().exists())
		{
			file.getParentFile().mkdirs();
		}
		try
		{
			FileOutputStream fout = new FileOutputStream(filename);
			bmp.compress(Bitmap.CompressFormat.PNG, iQuality, fout);
			fout.flush();
			fout.close();
		} catch (IOException e)
		{
			return;
		}

		try
		{
			MediaStore.Images.Media.insertImage(MyContext.getContentResolver(), file.getAbsolutePath(), filename, null);

			if (bCreate)
			{
				return;
			}
		} catch (FileNotFoundException e)
		{
			return;
		}

		try
		{
			String[] paths = new String[]{filename};
			MediaScannerConnection.scanFile(MyContext, paths, null, null);
		}catch (SecurityException e)
		{
		}

	}
	/**
	 * Same write as saveFileCompress with the bCreate test reversed: true inserts into MediaStore
	 * and scans, false only inserts.
	 */
	public static void saveFile(Bitmap bmp, String filename, boolean bCreate)
	{
		int iQuality = 90;
		File file = new File(filename);
		if (!file.getParentFile().exists())
		{
			file.getParentFile().mkdirs();
		}
		try
		{
			FileOutputStream fout = new FileOutputStream(filename);
			bmp.compress(Bitmap.CompressFormat.PNG, iQuality, fout);
			fout.flush();
			fout.close();
		} catch (IOException e)
		{
			return;
		}

		try
		{
			MediaStore.Images.Media.insertImage(MyContext.getContentResolver(),
					file.getAbsolutePath(), filename, null);

			// Reached only after insertImage succeeded; a FileNotFoundException from it skips the
			// scan as well.
			if (!bCreate)
			{
				return;
			}
		} catch (FileNotFoundException e)
		{
			return;
		}

		try
		{
			String[] paths = new String[]{filename};
			MediaScannerConnection.scanFile(MyContext, paths, null, null);
		}catch (SecurityException e)
		{
		}

	}

	/**
	 * JPEG at quality 95. When bCreate is false only the file is written; when true the file is
	 * scanned and then inserted into MediaStore.
	 */
	public static void saveFileJPEG(Bitmap bmp, String filename, boolean bCreate)
	{
		int iQuality = 95;
		File file = new File(filename);
		if (!file.getParentFile().exists())
		{
			file.getParentFile().mkdirs();
		}
		try
		{
			FileOutputStream fout = new FileOutputStream(filename);
			bmp.compress(Bitmap.CompressFormat.JPEG, iQuality, fout);
			fout.flush();
			fout.close();
		} catch (IOException e)
		{
			return;
		}

		if (!bCreate)
		{
			return;
		}

		try
		{
			String[] paths = new String[]{filename};
			MediaScannerConnection.scanFile(MyContext, paths, null, null);
		}catch (SecurityException e)
		{
		}

		try
		{
			MediaStore.Images.Media.insertImage(MyContext.getContentResolver(),
					file.getAbsolutePath(), filename, null);
		} catch (FileNotFoundException e)
		{
			return;
		}

	}

	public static boolean GetIsExtMic()
	{
		return IsExtMic;
	}

	/**
	 * Uses isAvailable rather than isConnected, so a network that can be used but is still
	 * connecting counts as true; no active network gives false.
	 */
	public static boolean isNetworkConnected()
	{
		ConnectivityManager connectivity = (ConnectivityManager) MyContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivity.getActiveNetworkInfo();
		if (info != null)
		{
			if (info.isAvailable())
			{
				return true;
			} else
			{
				return false;
			}
		} else
		{
			return false;
		}
	}


	public static boolean isWifiConnected()
	{
		ConnectivityManager connectivity = (ConnectivityManager)MyContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if(wifi.isConnected())
		{
			return true;
		}
		return false;
	}


	/**
	 * The least significant byte becomes the first dotted number, matching the byte order of
	 * WifiManager's int address; each shift is masked to one byte so the sign bit does not leak
	 * into the last part.
	 */
	public static String Int2Ip(int ip)
	{
		return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + (ip >> 24 & 0xFF);
	}

	public static String GetWiFiSSID()
	{
		WifiManager wm = (WifiManager) MyContext.getSystemService(Context.WIFI_SERVICE);
		return wm.getConnectionInfo().getSSID();
	}
	public static String GetWiFiIp()
	{
		WifiManager wm = (WifiManager) MyContext.getSystemService(Context.WIFI_SERVICE);
		if (wm == null)
		{
			return "";
		}
		return Int2Ip(wm.getConnectionInfo().getIpAddress());
	}
	/**
	 * 0 means no WifiManager; otherwise it is the raw int that Int2Ip formats.
	 */
	public static int GetWiFiIpInt()
	{
		WifiManager wm = (WifiManager) MyContext.getSystemService(Context.WIFI_SERVICE);
		if (wm == null)
		{
			return 0;
		}
		return wm.getConnectionInfo().getIpAddress();
	}

	/**
	 * Registering a null receiver for the sticky battery broadcast returns the last battery Intent
	 * without keeping a registration. A full battery counts as charging.
	 */
	public static boolean IsCharging()
	{
		IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		Intent batteryStatus = MyContext.registerReceiver(null, ifilter);

		int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
		boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING ||
				status == BatteryManager.BATTERY_STATUS_FULL;
		return isCharging;
	}

	/**
	 * With drawableId <= 0 images are not resolved; otherwise every img tag shows the same
	 * drawable, whatever its source, at its intrinsic size.
	 */
	public static void SetTextViewHtml(TextView tv, String s, final int drawableId)
	{
		//设置HTML图片
		final Html.ImageGetter imgGetter = new Html.ImageGetter()
		{
			@Override
			public Drawable getDrawable(String source)
			{
				Drawable drawable = MyContext.getResources().getDrawable(drawableId);
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
				return drawable;
			}
		};
		tv.setText(drawableId <= 0 ? Html.fromHtml(s) : Html.fromHtml(s, imgGetter, null));
		// 加了这行才能点链接
		tv.setMovementMethod(LinkMovementMethod.getInstance());

	}

	/**
	 * Appends s to ssb (changing the passed builder) or to a new one, and colors only the appended
	 * range: appending "cd" to "ab" colors 2..4. index is the old length and so is never negative.
	 */
	public static SpannableStringBuilder PackColorText(SpannableStringBuilder ssb, String s, int iColor)
	{
		SpannableStringBuilder builder = ssb != null ? ssb: new SpannableStringBuilder("");
		ForegroundColorSpan span = new ForegroundColorSpan(iColor);

		int index = builder.length();
		builder.append(s);
		if( index >= 0 )
		{
			builder.setSpan(span, index, index + s.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		}
		return builder;
	}

	public static SpannableStringBuilder PackColorText(String s, int iColor)
	{
		return PackColorText(null, s, iColor);
	}
	/**
	 * Colors only the first occurrence of s; when s is absent the text is returned without any
	 * span.
	 */
	public static SpannableStringBuilder SpannableStringBuilderPackColor(String ssb, String s, int color) // s为需要单独设置的部分
	{
		SpannableStringBuilder builder = new SpannableStringBuilder(ssb);
		ForegroundColorSpan span = new ForegroundColorSpan(color);
		int i_start = ssb.indexOf(s);
		if( i_start >= 0 )
		{
			builder.setSpan(span, i_start, i_start + s.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		}
		return builder;
	}

	public static SpannableStringBuilder SpannableStringBuilderPackColor(String ssb, String[] subStr, int color)
	{
		SpannableStringBuilder builder = new SpannableStringBuilder(ssb); // 这里须为ssb新建一个副本，不能基于ssb操作
		int i_start = 0;
		// Each substring is looked up in the original text and only its first occurrence is
		// colored; missing ones are skipped.
		for(int i = 0; i < subStr.length; i ++ )
		{
			String s = subStr[i];
			i_start = ssb.indexOf(s);
			if( i_start < 0 )
			{
				continue;
			}
			ForegroundColorSpan span = new ForegroundColorSpan(color);
			builder.setSpan(span, i_start, i_start + s.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		}
		return builder;
	}

	public static SpannableStringBuilder SpannableStringBuilderUnderLine(String ssb)
	{
		SpannableStringBuilder newSSB = new SpannableStringBuilder(ssb);
		UnderlineSpan span = new UnderlineSpan(); // 设置下划线文字
		newSSB.setSpan(span, 0, ssb.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		return newSSB;
	}

	/**
	 * Splits content at each imgTag occurrence and puts an ImageSpan over the tag, keeping the tag
	 * text underneath. With tag "[x]", "a[x]b[x]" becomes "a[x]" and "b[x]" each spanned over
	 * 1..4, then the empty remainder. Text after the last tag is appended plain.
	 */
	public static SpannableStringBuilder SpannableStringBuilderPackImg(String content, String imgTag, int ImgRes)
	{
		SpannableStringBuilder builder = new SpannableStringBuilder("");
		int index = 0;
		while(true)
		{
			int i_find = content.indexOf(imgTag, index);
			if( i_find < 0 )
			{
				break;
			}

			int index_end = i_find + imgTag.length();
			SpannableString spannableString = new SpannableString(content.substring(index, index_end));

			ImageSpan imageSpan = new ImageSpan(MyContext, ImgRes);
			spannableString.setSpan(imageSpan, i_find - index, index_end - index, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			builder.append(spannableString);

			index = index_end;
		}
		builder.append(content.substring(index));
		return builder;
	}

	/**
	 * The span covers the whole appended string and is attached to a new SpannableString before it
	 * goes into content.
	 */
	public static void SpanStringAppendCCF(SpannableStringBuilder content, String string1, DynamicDrawableSpan span)
	{
		SpannableString spannableString = new SpannableString(string1);
		spannableString.setSpan(span
				, 0, string1.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		content.append(spannableString);
	}

	public static void SpanStringAppend(SpannableStringBuilder content, String string1, ParcelableSpan span)
	{
		SpannableString spannableString = new SpannableString(string1);
		spannableString.setSpan(span
				, 0, string1.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		content.append(spannableString);
	}
	public static SpannableStringBuilder PackImage(SpannableStringBuilder SStringBuilder, int ImgRes)
	{
		return PackImage(SStringBuilder, ImgRes, 0);
	}
	/**
	 * Appends one space and places the image on it, on the given builder or on a new one that
	 * already starts with a space. sizedip > 0 scales to a square of dip2px(sizedip): 24 at
	 * density 2 gives 48x48 pixels; otherwise the drawable's own size is used.
	 */
	public static SpannableStringBuilder PackImage(SpannableStringBuilder SStringBuilder, int ImgRes, int sizedip)
	{
		SpannableStringBuilder builder = SStringBuilder != null ? SStringBuilder : new SpannableStringBuilder(" ");
		ImageSpan imageSpan;

		if( sizedip > 0 )
		{
			Bitmap b = BitmapFactory.decodeResource(MyContext.getResources(), ImgRes);
			Bitmap scaleb = Bitmap.createScaledBitmap(b, dip2px(sizedip), dip2px(sizedip), true);
			imageSpan = new ImageSpan(MyContext, scaleb);
		}else
		{
			imageSpan = new ImageSpan(MyContext, ImgRes);
		}

		int i_start = builder.length();
		builder.append(" ");

		if( i_start >= 0 )
		{
			builder.setSpan(imageSpan, i_start, i_start + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		}
		return builder;

	}
	/**
	 * Returns a new one-space builder carrying the image, sized as in the overload above.
	 */
	public static SpannableStringBuilder PackImage(int ImgRes, int sizedip)
	{
		ImageSpan imageSpan;

		if( sizedip > 0 )
		{
			Bitmap b = BitmapFactory.decodeResource(MyContext.getResources(), ImgRes);
			Bitmap scaleb = Bitmap.createScaledBitmap(b, dip2px(sizedip), dip2px(sizedip), true);
			imageSpan = new ImageSpan(MyContext, scaleb);
		}else
		{
			imageSpan = new ImageSpan(MyContext, ImgRes);
		}

		SpannableStringBuilder builder = new SpannableStringBuilder(" ");

		builder.setSpan(imageSpan, 0, builder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		return builder;

	}

	/**
	 * The string resource is drawn as a glyph in black with the icon font.
	 */
	public static Bitmap Icon2BitMap(int resId, int height)
	{
		String Str = MyContext.getResources().getString(resId);
		return String2BitMap(Str, Color.BLACK, height);
	}

	/**
	 * Square bitmap of side height with text size height, drawn from x 0 with its baseline on the
	 * bottom edge, so parts below the baseline are clipped. Before SetContext iconfont is null and
	 * Paint uses the default typeface.
	 */
	public static Bitmap String2BitMap(String string, int color, int height)
	{
		Bitmap bitmap = Bitmap.createBitmap(height, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.TRANSPARENT);
		Paint paint = new Paint();
		paint.setColor(color);//icon颜色
		paint.setTypeface(iconfont);
		paint.setTextSize(height);
		canvas.drawText(string, 0, height, paint);
		canvas.save();
		canvas.restore();
		return bitmap;
	}

	/**
	 * hurtState 0 shows just the number. Otherwise it shows iValue, a glyph chosen by fear and
	 * hurtState, e.g. 5 and 3 give "5", the glyph, "3", with only the glyph colored; iconfont is
	 * set only in that branch.
	 */
	public static void SetHurtText(TextView iconView, int iValue, int hurtState, boolean fear)
	{

		String string = fear ? MyContext.getResources().getString(R.string.icon_jiaohao) :MyContext.getResources().getString(R.string.icon_jianghao);
		int color = fear ? R.color.icon_good : R.color.icon_bad;

		if (hurtState == 0)
		{
			iconView.setText(String.format("%d", iValue));
		} else
		{
			SpannableStringBuilder style = SpannableStringBuilderPackColor(String.format("%d%s%d", iValue, string, hurtState), string, MyContext.getResources().getColor(color));
			iconView.setTypeface(iconfont);
			iconView.setText(style);
		}
	}

	static DateFormat fmtyyyymmdd = new java.text.SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

	/**
	 * Uses the corrected clock, so the date follows FixcurrentTimeMillis.
	 */
	public static String Now2Str()
	{
		long time = currentTimeMillis();
		java.util.Date now = new java.util.Date(time);
		String timeStr = fmtyyyymmdd.format(now);

		return timeStr;
	}

	public static String TimeStampStr(long timeStamp)
	{
		return fmtyyyymmdd.format(timeStamp);
	}

	/**
	 * System time plus the offset stored by FixcurrentTimeMillis; with no fix the offset is 0.
	 */
	public static long currentTimeMillis()
	{
		return System.currentTimeMillis() + s_fixcurrentTimeMillis;
	}
	static long s_fixcurrentTimeMillis = 0;
	/**
	 * Stores the gap to a reference time: a reference of 1,000,000 while the device reads 990,000
	 * stores 10,000, which currentTimeMillis then adds.
	 */
	public static void FixcurrentTimeMillis(long templeTimeMillis)
	{
		s_fixcurrentTimeMillis = templeTimeMillis - System.currentTimeMillis();
	}

	/**
	 * 1 and -1 append a colored glyph; any other value shows the text alone and leaves the view's
	 * typeface unchanged.
	 */
	public static void SetIconText(TextView iconView, String ori_string, int hurtState)
	{
		int color = 0;
		int resId = 0;
		switch (hurtState)
		{
			case 1:
				resId = R.string.icon_good;
				color = R.color.icon_good;
				break;
			case -1:
				resId = R.string.icon_bad;
				color = R.color.icon_bad;
				break;
			default:
				SpannableStringBuilder style = new SpannableStringBuilder(ori_string);
				iconView.setText(style);
				return;
		}

		AddIconText(iconView, ori_string, resId, color);
	}

	public static void SetIconText2(TextView iconView, String ori_string, int hurtState)
	{
		int color = 0;
		int resId;
		switch (hurtState)
		{
			case 1:
				resId = R.string.icon_good;
				color = R.color.icon_good;
				break;
			case -1:
				resId = R.string.icon_bad;
				color = R.color.icon_good;
				break;
			default:
				SpannableStringBuilder style = new SpannableStringBuilder(ori_string);
				iconView.setText(style);
				return;
		}

		AddIconText(iconView, ori_string, resId, color);
	}

	/**
	 * The glyph goes after the text and the first occurrence of it in the combined string is
	 * colored, so a text that already contains the glyph character gets that earlier match
	 * colored. With resId 0 the glyph is empty and only a zero-length span is set.
	 */
	public static void AddIconText(TextView iconView, String ori_string, int resId, int color)
	{
		String string = "";
		if( resId != 0 )
		{
			string = MyContext.getResources().getString(resId);
		}
		SpannableStringBuilder style = SpannableStringBuilderPackColor(ori_string + string, string, MyContext.getResources().getColor(color));
		iconView.setTypeface(iconfont);
		iconView.setText(style);
	}

	/**
	 * Shows the absolute value with a glyph in front, so the sign is given only by glyph and
	 * color: -7 with type 1 shows the decrease glyph in red followed by "7". Type 2 swaps the
	 * colors of type 1, Icon_Add uses plus/minus glyphs, and any other type shows the bare number.
	 */
	public static void SetDiffText(TextView textView, int iVal, int utype)
	{
		int resId = 0;
		int color = 0;

		String strval = String.valueOf(Math.abs(iVal));

		switch (utype)
		{
			case 1://上升箭头
				 if (iVal >= 0)
				 {
					 resId = R.string.icon_inc;
					 color = R.color.gblue2;
				 }else
				 {
					 resId = R.string.icon_dec;
					 color = R.color.red;
				 }
				break;
			case 2://上升箭头
			if (iVal >= 0)
			{
				resId = R.string.icon_inc;
				color = R.color.red;
			}else
			{
				resId = R.string.icon_dec;
				color = R.color.gblue2;
			}
			break;
			case Icon_Add:
				if (iVal >= 0)
				{
					resId = R.string.icon_jiaohao;
					color = R.color.orange;
				}else
				{
					resId = R.string.icon_jianghao;
					color = R.color.HoloBlue;
				}
				break;
			default:
				SpannableStringBuilder style = new SpannableStringBuilder(strval);
				textView.setText(style);
				return;
		}
		AddIconText2(textView, strval, resId, color);
	}

	/**
	 * Places the glyph before the text; resId must name an existing string since it is not checked
	 * for 0.
	 */
	public static void AddIconText2(TextView iconView, String ori_string, int resId, int color)
	{
		String string = MyContext.getResources().getString(resId);
		SpannableStringBuilder style = SpannableStringBuilderPackColor(string + ori_string, string, MyContext.getResources().getColor(color));
		iconView.setTypeface(iconfont);
		iconView.setText(style);
	}

	/**
	 * Last iWidth characters: "abcdef" and 3 give "def"; when iWidth is larger than the length the
	 * whole string is returned.
	 */
	public static String StrRight(String src, int iWidth)
	{
		int index = src.length() - iWidth;
		if( index < 0 )
		{
			index = 0;
		}
		return src.substring(index);
	}

	/**
	 * The first child of the content frame, i.e. the root of the layout set with setContentView.
	 */
	public static View getRootView(Activity context) {
		return ((ViewGroup) context.findViewById(android.R.id.content)).getChildAt(0);
	}

	/**
	 * A square display counts as landscape, since only width < height returns false.
	 */
	public static boolean IsLandScape()
	{
		WindowManager windowManager = (WindowManager) MyContext.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(dm);

		if( dm.widthPixels < dm.heightPixels )
		{
			return false;
		}
		return true;
	}
	public static float GetDensity()
	{
		WindowManager windowManager = (WindowManager) MyContext.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(dm);

		return dm.density;
	}

	/**
	 * Exact match against the names of all installed packages; an empty name returns false without
	 * querying.
	 */
	public static boolean IsAPPExist(String appPackageName) {
		if (appPackageName.isEmpty())
			return false;
		List<PackageInfo> pInfo = MyContext.getPackageManager().getInstalledPackages(0);  //获取所有已安装程序的包信息
		//实现一个List集合，保存所有已安装程序的包名
		List<String> pName = new ArrayList<String>();
		if (pInfo != null) { //pInfo不为空
			for (int i = 0; i < pInfo.size(); i++) {
				String packageName = pInfo.get(i).packageName;
				pName.add(packageName);
			}
		}
		return pName.contains(appPackageName);
	}
	/**
	 * Lines are joined without separators, so "ab" and "cd" on two lines give "abcd"; this also
	 * drops the trailing newline before GetUin parses the hex. A missing file or any read error
	 * gives "".
	 */
	public static String File2Str(File file)
	{
		if (!file.exists())
		{
			return "";
		}
		FileInputStream fileInputStream = null;
		try
		{
			fileInputStream = new FileInputStream(file);
		}catch(Exception e)
		{
			return "";
		}
		try
		{
			InputStreamReader inputStreamReader = new InputStreamReader(fileInputStream, StandardCharsets.UTF_8);
			BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
			String line;
			String content = "";
			while( (line = bufferedReader.readLine()) != null )
			{
				content += line;
			}
			inputStreamReader.close();
			bufferedReader.close();
			return content;
		}catch(Exception e){}
		try
		{
			fileInputStream.close();
		} catch (IOException e)
		{
			e.printStackTrace();
		}

		return "";
	}

	/**
	 * Overwrites the file with the text in the platform default charset; any failure is swallowed
	 * and leaves no trace.
	 */
	public static void Str2File(String strContent, File file)
	{
		try
		{
			FileOutputStream fileOutputStream = new FileOutputStream(file);
			fileOutputStream.write(strContent.getBytes());
			fileOutputStream.flush();
			fileOutputStream.close();
		}catch (Exception e)
		{
		}
	}

	/**
	 * Adds 0.5 before truncating to round to the nearest pixel: 3 dip at density 1.5 is 4.5, plus
	 * 0.5 gives 5.
	 */
	public static int dip2px(int dipValue)
	{
		float scale = MyContext.getResources().getDisplayMetrics().density;
		return (int) (dipValue * scale + 0.5f);
	}
	/**
	 * A density of 0 or less is treated as 1 to avoid dividing by zero; rounding is the same as in
	 * dip2px.
	 */
	public static int px2dip(int pxValue)
	{
		float scale = MyContext.getResources().getDisplayMetrics().density;
		if( scale <= 0 )
		{
			scale = 1;
		}
		return (int) (pxValue / scale + 0.5f);
	}

	/**
	 * Checks v itself first, then walks up the parents; returns null when no ListView is found
	 * before the root.
	 */
	public static ListView GetParentListView(View v)
	{
		View p = v;
		while (p != null )
		{
			if (p instanceof ListView )
			{
				return (ListView) p;
			}

			// Above the root view the parent is no View.
			p = p.getParent() instanceof View ? (View)p.getParent() : null;
		}

		return null;
	}
	/**
	 * Unwraps the chain of ContextWrapper base contexts until an Activity is found; null view, or
	 * a chain that ends without one, gives null.
	 */
	public static Activity getActivityFromView(View view) {
		if (null != view) {
			Context context = view.getContext();
			while (context instanceof ContextWrapper) {
				if (context instanceof Activity) {
					return (Activity)context;
				}
				context = ((ContextWrapper)context).getBaseContext();
			}
		}
		return null;
	}

}
