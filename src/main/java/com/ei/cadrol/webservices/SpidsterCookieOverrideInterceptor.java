/*
 * OkHttp interceptor that rebuilds each request's Cookie header from the cookies Android's
 * CookieManager holds for the request URL. It appends the SPID cookie kept in CadrolPreferences
 * when both are non-empty. When CookieManager has nothing for the URL, the request goes on
 * unchanged.
 */
package com.ei.cadrol.webservices;

import android.text.TextUtils;
import android.webkit.CookieManager;

import com.ei.cadrol.configuration.CadrolPreferences;
import com.ei.preferences.NullPreferencesException;
import com.ei.utils.Log;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class SpidsterCookieOverrideInterceptor implements Interceptor
{

	/*
	 * (non-Javadoc)
	 * @see okhttp3.Interceptor#intercept(okhttp3.Interceptor.Chain)
	 */
	@Override
    public Response intercept(final Chain chain) throws IOException
	{
		Request request = chain.request();
		final CookieManager cookieManager = CookieManager.getInstance();
		String strCookies = cookieManager.getCookie(request.url().toString());

		if (strCookies != null)
		{
			String SPIDCookie;
			try
			{
			    SPIDCookie = CadrolPreferences.getInstance().retrieveObject(
			            CadrolPreferences.SPID_COOKIE, null);
			    // Example: stored "a=1" plus preference "b=2" gives the header "a=1; b=2".
			    if(!TextUtils.isEmpty(SPIDCookie) && !TextUtils.isEmpty(strCookies))
			    {
			        strCookies += "; " + SPIDCookie;
			    }
			}
			catch (final NullPreferencesException e)
			{
				// Without preferences only the extra cookie is lost; the CookieManager cookies are
				// still set below.
				Log.w("No preferences while trying to set custom cookie");
			}
			Log.v("Setting cookie :" + strCookies);
			// header() replaces any Cookie header already on the request rather than adding a
			// second one.
			request = request.newBuilder().header("Cookie", strCookies).build();
		}
		else
		{
			Log.v("no cookie to update");
		}

		return chain.proceed(request);
	}

}
