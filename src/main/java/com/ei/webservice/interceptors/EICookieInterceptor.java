package com.ei.webservice.interceptors;

import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.ei.utils.Log;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Shares the cookies of the web services with the WebViews through android's CookieManager:
 * sends the stored cookies of the URL and stores the Set-Cookie headers of the answer.
 */
public class EICookieInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String url = request.url().toString();
        CookieManager cookieManager = null;
        try {
            cookieManager = CookieManager.getInstance();
            String cookie = cookieManager.getCookie(url);
            // A Cookie header already set on the request wins over the stored cookies.
            if (cookie != null && request.header("Cookie") == null) {
                request = request.newBuilder().header("Cookie", cookie).build();
            }
        } catch (Exception e) {
            // No WebView on this device: the call goes on without cookies
            Log.w(e);
            // null also means the answer's cookies are not stored.
            cookieManager = null;
        }

        Response response = chain.proceed(request);

        if (cookieManager != null) {
            try {
                for (String setCookie : response.headers("Set-Cookie")) {
                    // Stored under the request URL, so later WebViews and calls to that URL send
                    // them.
                    cookieManager.setCookie(url, setCookie);
                }
                // From Lollipop, flush persists the cookies; older versions go through
                // CookieSyncManager.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    cookieManager.flush();
                } else {
                    CookieSyncManager.getInstance().sync();
                }
            } catch (Exception e) {
                // A storage failure does not fail the call; the response is still returned.
                Log.w(e);
            }
        }
        return response;
    }
}
