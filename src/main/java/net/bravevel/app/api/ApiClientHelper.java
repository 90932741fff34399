/*
 * Builds the User-Agent by joining a fixed prefix, versionName and versionCode (as name_code),
 * "Android", the OS release, the device model and the app id with slashes.
 */
package net.bravevel.app.api;

import android.os.Build;

import net.bravevel.app.AppContext;

public class ApiClientHelper
{

    public static String getUserAgent(AppContext appContext)
    {

        StringBuilder ua = new StringBuilder("OSChina.NET");
        ua.append('/' + appContext.getPackageInfo().versionName + '_'
                + appContext.getPackageInfo().versionCode);
        ua.append("/Android");
        ua.append("/" + Build.VERSION.RELEASE);
        ua.append("/" + Build.MODEL);
        ua.append("/" + appContext.getAppId());
        return ua.toString();
    }

}
