/*
 * Fills in the logged-in user's name, portrait, QQ and gender from the server once. It calls
 * OSChinaApi.login with the user's id and parses the XML reply into a LoginUserBean. The request
 * is asynchronous, so Do returns at once and the handler updates the AppContext login user later.
 */
package com.IxneRel.Common;

import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.ByteArrayInputStream;

import net.bravevel.app.AppContext;
import net.bravevel.app.api.remote.OSChinaApi;
import net.bravevel.app.bean.LoginUserBean;
import net.bravevel.app.bean.User;
import net.bravevel.app.bean.UserResult;
import net.bravevel.app.util.XmlUtils;

public class QueryLoginUserInfo {
    public static void Do() {
        final User user= AppContext.getInstance().getLoginUser();

        if (!user.getPortraitURL().isEmpty()) {
            //已经获取过了
            return;
        }
        AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                LoginUserBean usr = null;
                // A parse exception, a null bean or a non-zero errorCode all drop the reply, and
                // onFailure ignores network errors. The portrait URL then stays empty, so the next
                // Do call sends the request again.
                try {
                    usr = XmlUtils.toBean(LoginUserBean.class, new ByteArrayInputStream(bytes));
                    if (usr == null) return;
                } catch (Exception e) {
                    return;
                }
                UserResult res = usr.getResult();
                if (res.errorCode != 0) {
                    return;
                }
                // The updates go to whichever user AppContext holds when the reply arrives, not
                // the user read before the request.
                AppContext.getInstance().getLoginUser().setName(res.getName());
                AppContext.getInstance().getLoginUser().setPortrait(res.getPortraitURL());
                AppContext.getInstance().getLoginUser().setPortraitURL(res.getPortraitURL());
                AppContext.getInstance().getLoginUser().setQQ(res.getQQ());
                AppContext.getInstance().getLoginUser().setGender(res.GetGender());
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
            }

        };
        OSChinaApi.login(user.getId(), handler);
    }
}
