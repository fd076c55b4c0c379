package com.ei.spidengine.utils;

import com.ei.spidengine.SpidApplication;
import com.ei.spidengine.webservice.SpidWebservice;
import com.ei.webservice.exceptions.WebServiceException;

import org.xml.sax.InputSource;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Answers FILE links from a local file (app assets first, then the file system), without network.
 */
public class SpidMocker {
	
	public static void mockServiceCall(SpidWebservice ws, String url) {
		ws.mockStart();
		InputStream stream = null;
		try {
			try {
				// Asset paths are relative, so a leading slash is dropped: "/mocks/a.xml" opens
				// asset "mocks/a.xml".
				stream = SpidApplication.getResourcesContext().getAssets().open(url.startsWith("/") ? url.substring(1) : url);
			} catch (IOException e) {
				// If the asset cannot be opened, the raw path is tried on disk; a failure there
				// reaches the outer catch.
				stream = new FileInputStream(url);
			}
			InputSource is = new InputSource(stream);
			is.setEncoding("UTF-8");
			// parseResponse reports its own errors to the listener
			ws.parseResponse(is);
		} catch (IOException e) {
			ws.notifyErrorToListener(new WebServiceException("Cannot read SPID file " + url, e), ws);
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException ignored) {
				}
			}
		}
	}
}
