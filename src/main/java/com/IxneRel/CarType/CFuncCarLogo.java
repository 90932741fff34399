/*
 * Shows a car-type logo in an ImageView from a URL cached in Preferences under "CarLogo." plus the
 * car type, or fetches that URL from a server when none is cached. On a cache miss DispCarLogo
 * calls Query, which posts the user id and car type. On success Query loads the returned Logo URL
 * with Glide and caches it under the CarType the server sends back.
 */
package com.IxneRel.CarType;

import android.view.View;
import android.widget.ImageView;

import com.IxneRel.Common.Preferences;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import net.bravevel.app.AppContext;
import net.bravevel.app.GlideApp;
import net.bravevel.app.bean.User;

public class CFuncCarLogo {
    public static void DispCarLogo(String CarType, ImageView ImageView) {
        String CarTypeLogo = "CarLogo." + CarType;
        String LogoStr = Preferences.getString(CarTypeLogo, "");
        // An empty string is the default, so a missing key and a stored empty URL both lead to a
        // network query.
        if (!LogoStr.isEmpty()) {
            View view = ImageView;
            GlideApp.with(view).load(LogoStr).into(ImageView);
        }
        else{
            Query(CarType, ImageView);
        }
    }
    static void Query(final String CarType, final ImageView CarLogo){
        AsyncHttpResponseHandler AsyncHttpResponseHandler = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                JSONObject qrt = null;
                try {
                    // A body that fails to parse leaves qrt null, and the handler returns without
                    // touching the view.
                    qrt = JSON.parseObject(new String(responseBody));
                } catch (JSONException e) {
                }
                if (null == qrt)
                    return;
                String Logo = qrt.getString("Logo");
                if(null == Logo)
                    return;
                View view = CarLogo;
                GlideApp.with(view).load(Logo).into(CarLogo);

                // The cache key uses the server's CarType rather than the requested one. If that
                // field is absent, the logo still shows but is not cached.
                String CarTypeStr = qrt.getString("CarType");
                if(null == CarTypeStr)
                    return;
                String CarTypeLogo = "CarLogo." + CarTypeStr;
                Preferences.saveString(CarTypeLogo, Logo);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            }
        };

        String Host = "http://q.carsvc.example/CarModelList/";
        String PostPath = Host + "GetCarTypeLogo/phone/Android";
        User US = AppContext.getInstance().getLoginUser();
        RequestParams params = new RequestParams();
        // Sends the parameters as a JSON body instead of form fields.
        params.setUseJsonStreamer(true);
        params.put("uid", US.getId());
        params.put("cartype", CarType);

        AsyncHttpClient client = new AsyncHttpClient();
        // The timeout is in milliseconds, so 60*1000 gives 60 seconds.
        client.setTimeout(60*1000);
        client.post(PostPath, params, AsyncHttpResponseHandler);
    }
}
