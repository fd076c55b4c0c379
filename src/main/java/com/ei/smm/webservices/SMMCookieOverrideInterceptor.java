/*
 * Adds cookies to every outgoing OkHttp request: it reads the WebView cookie store for the request
 * URL, appends an extra cookie value kept in the current activity's preferences, and sends the
 * result as the Cookie header. If no preferences can be reached, only the WebView cookies are
 * used.
 */
package com.ei.smm.webservices;

import android.text.TextUtils;
import android.webkit.CookieManager;

import com.ei.EIApplication;
import com.ei.preferences.NullPreferencesException;
import com.ei.utils.Log;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class SMMCookieOverrideInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();

        CookieManager cookieManager = CookieManager.getInstance();
        // Gives null when the store holds no cookie for this URL.
        String cookies = cookieManager.getCookie(request.url().toString());
        try {
            // A missing current activity throws NullPointerException along this chain, which the
            // catch below absorbs.
            String additionalCookie = EIApplication.getApplication().getCurrentActivity().getPreferences()
                    .retrieveObject("com.ei.smm.utils.DevIdentUtils.ADDITIONAL_COOKIE", null);
            // Cookie pairs are joined with "; ". For example, "a=1" plus "b=2" gives "a=1; b=2".
            if(!TextUtils.isEmpty(additionalCookie) && !TextUtils.isEmpty(cookies)) {
                cookies = cookies +"; " + additionalCookie;
            } else if (!TextUtils.isEmpty(additionalCookie)) {
                cookies = additionalCookie;
            }
        } catch (NullPreferencesException | NullPointerException npe) {
            Log.w("No preferences while trying to set custom cookie");
        }

        // header() replaces any Cookie header already on the request. When cookies is null, the
        // request goes on unchanged.
        if (cookies != null) {
            Log.v("Setting cookie");
            request = request.newBuilder()
                    .header("Cookie", cookies).build();
        } else {
            Log.v("no cookie to update");
        }

        return chain.proceed(request);
    }
}
