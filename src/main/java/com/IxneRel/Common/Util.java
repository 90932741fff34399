package com.IxneRel.Common;

import android.graphics.Bitmap;

import com.RaldaTo.CAutoApp;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;

/**
 * Null-safe helpers. The get* methods never return null: a missing key gives "", 0 or false.
 */
public class Util {
    static final String AssetPrefix = "file:///android_asset/";

    public static String CheckNull(String s) {
        return s == null ? "" : s;
    }

    public static int CheckNull(Integer i) {
        return i == null ? 0 : i;
    }

    public static long CheckNull(Long l) {
        return l == null ? 0 : l;
    }

    public static boolean CheckNull(Boolean b) {
        return b != null && b;
    }

    public static JSONObject CheckNull(JSONObject obj) {
        return obj == null ? new JSONObject() : obj;
    }

    public static String getString(JSONObject obj, String key) {
        if (obj == null) return "";
        return CheckNull(obj.getString(key));
    }

    public static int getInt(JSONObject obj, String key) {
        if (obj == null || obj.get(key) == null) return 0;
        return obj.getIntValue(key);
    }

    public static long getLong(JSONObject obj, String key) {
        if (obj == null || obj.get(key) == null) return 0;
        return obj.getLongValue(key);
    }

    public static boolean getBoolean(JSONObject obj, String key) {
        if (obj == null || obj.get(key) == null) return false;
        return obj.getBooleanValue(key);
    }

    public static double getDouble(JSONObject obj, String key) {
        if (obj == null || obj.get(key) == null) return 0;
        return obj.getDoubleValue(key);
    }

    public static float getFloat(JSONObject obj, String key) {
        if (obj == null || obj.get(key) == null) return 0;
        return obj.getFloatValue(key);
    }

    public static JSONObject getJSONObject(JSONObject obj, String key) {
        return CheckNull(getJSONObjectNull(obj, key));
    }

    public static JSONArray getJSONArray(JSONObject obj, String key) {
        JSONArray arr = getJSONArrayNull(obj, key);
        return arr == null ? new JSONArray() : arr;
    }

    /**
     * null when the key is missing or holds no object.
     */
    public static JSONObject getJSONObjectNull(JSONObject obj, String key) {
        if (obj == null || !(obj.get(key) instanceof JSONObject)) return null;
        return obj.getJSONObject(key);
    }

    /**
     * null when the key is missing or holds no array.
     */
    public static JSONArray getJSONArrayNull(JSONObject obj, String key) {
        if (obj == null || !(obj.get(key) instanceof JSONArray)) return null;
        return obj.getJSONArray(key);
    }

    /**
     * def when s is no number.
     */
    public static int String2Int(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return def;
        }
    }

    /**
     * The id of the drawable with this name, 0 when there is none.
     */
    public static int NameToDrawableId(String name) {
        if (name == null || name.isEmpty()) return 0;
        return CAutoApp.MyContext.getResources().getIdentifier(name, "drawable", CAutoApp.MyContext.getPackageName());
    }

    /**
     * The bitmap as PNG bytes; recycles it when needRecycle.
     */
    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        if (needRecycle) bmp.recycle();
        return out.toByteArray();
    }

    /**
     * 0 when s is no number.
     */
    public static int valueOfInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * An empty URI when s is no valid URI.
     */
    public static URI toURI(String s) {
        try {
            return new URI(s);
        } catch (Exception e) {
            return URI.create("");
        }
    }

    public static boolean IsAssetFile(String url) {
        return url.startsWith(AssetPrefix);
    }

    /**
     * Copies the asset that url names (file:///android_asset/NAME) into Dir and returns the
     * copy's path, or "" when it cannot be read.
     */
    public static String CopyAssetName(String url, String Dir) {
        String name = url.substring(AssetPrefix.length());
        File out = new File(Dir, name);
        out.getParentFile().mkdirs();
        try (InputStream is = CAutoApp.MyContext.getAssets().open(name);
             OutputStream os = new FileOutputStream(out)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = is.read(buf)) > 0)
                os.write(buf, 0, n);
            return out.getAbsolutePath();
        } catch (Exception e) {
            return "";
        }
    }
}
