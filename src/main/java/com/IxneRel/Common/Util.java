package com.IxneRel.Common;

import com.RaldaTo.CAutoApp;
import com.alibaba.fastjson.JSONObject;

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
