/*
 * File helpers for MIME lookup, opening an app-internal file in another app, mapping URIs back to
 * file paths and formatting byte counts. openFile builds a FileProvider URI whose authority is the
 * package name and grants read permission. It starts a VIEW intent from the current activity only
 * if some activity resolves it. getPath reverses that mapping for the same authority.
 */
package com.ei.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.ei.EIApplication;

import java.io.File;
import java.util.List;
import java.util.Locale;

public class FileUtils {

	public static String getMimeType(String url) {
		String type = null;
		String extension = MimeTypeMap.getFileExtensionFromUrl(url);
		if (extension != null) {
			type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
		}
		return type;
	}

	public static boolean openFile(String filePathName){
		return openFile(new File(EIApplication.getResourcesContext().getFilesDir(), filePathName));
	}

	public static boolean openFile(File file) {
		Uri uri = FileProvider.getUriForFile(EIApplication.getResourcesContext(), EIApplication.getApplication().getPackageName(), file);

		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		intent.setDataAndType(uri, FileUtils.getMimeType(file.getPath()));
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		List<ResolveInfo> list = EIApplication.getResourcesContext().getPackageManager().queryIntentActivities(
				intent, 0);
		// With no matching activity nothing is started and false is returned.
		if (list.size() == 0) {
			return false;
		} else {
			Context context = EIApplication.getApplication().getCurrentActivity();
			context.startActivity(intent);
			return true;
		}
	}

	/**
	 * @return the file path behind a file: URI, a URI of this app's FileProvider (files-path "files")
	 * or a content: URI with a _data column; the URI's path otherwise, never null
	 */
	public static String getPath(Context context, Uri uri) {
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		if (context.getPackageName().equals(uri.getAuthority())) {
			// The first path segment is the provider's path name and is dropped, so a URI path
			// files/a/b.pdf resolves to getFilesDir()/a/b.pdf.
			List<String> segments = uri.getPathSegments();
			return new File(context.getFilesDir(), TextUtils.join(File.separator, segments.subList(1, segments.size()))).getPath();
		}
		String path = null;
		// Falls back to the MediaStore _data column, reading the first row only; the cursor is
		// closed whenever one was returned.
		Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(0);
			}
			cursor.close();
		}
		return path != null ? path : uri.getPath();
	}

	public static String humanReadableByteCount(long bytes, boolean si) {
		int unit = si ? 1000 : 1024;
		if (bytes < unit) return bytes + " o";
		// Example with si false and 1536 bytes: exp is 1, the prefix is Ki and the result is 1.5
		// Kio.
		int exp = (int) (Math.log(bytes) / Math.log(unit));
		String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp-1) + (si ? "" : "i");
		return String.format(Locale.US, "%.1f %so", bytes / Math.pow(unit, exp), pre);
	}
}
