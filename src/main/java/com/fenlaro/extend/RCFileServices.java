/*
 * Maps Lua script paths onto the app's assets and copies streams into files. Paths under the
 * virtual /bundle/assets/lua prefix are cut down to asset-relative names, and other names are
 * looked up under the assets lua folder. doesAssetFileExist uses this mapping to test for a file
 * by opening and closing a stream. The copy helpers read in 1024-byte chunks and report failures
 * by logging rather than throwing.
 */
package com.fenlaro.extend;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;

import com.mirolia.moai.MoaiLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class RCFileServices
{
	public static final String	VIRTUAL_PATH_NAME	= "bundle";
	public static final String	ROOT_ASSETS_PATH	= VIRTUAL_PATH_NAME + "/assets/lua";
	private static final String	VIRTUAL_ASSETS_PATH	= "/" + VIRTUAL_PATH_NAME + "/assets/";

	public static boolean isAssetsFile(String path)
	{
		return path != null && path.startsWith(VIRTUAL_ASSETS_PATH + "lua");
	}

	public static String normalizeAssetsPath(String path )
	{
		String normalPath;
		if ( isAssetsFile(path))
		{
			// Strips "/bundle/assets/", so "/bundle/assets/lua/main.lua" becomes "lua/main.lua";
			// any other path, such as "main.lua", also becomes "lua/main.lua".
			normalPath = path.substring(VIRTUAL_ASSETS_PATH.length());
		}
		else
		{
			normalPath = "lua/" + path;
		}
		return normalPath;
	}
	@SuppressWarnings("resource")
	public static AssetFileDescriptor openAssetFileDescriptorFor(Context context, String filename) {
		AssetManager assets = context.getAssets();
		AssetFileDescriptor fd = null;
		try {
			// Any failure to open yields null, so callers must check the result.
			fd = assets.openFd(filename);
		} catch (Exception ex) {

		}
		return fd;
	}

	public static boolean doesAssetFileExist(Context context, String filename) {
		boolean exists;
		if (isAssetsFile(filename)) {

			exists = false;
			try {
				// The stream is opened only to prove the asset exists and is closed at once.
				InputStream is = context.getAssets().open(normalizeAssetsPath(filename));
				is.close();
				exists = true;
			} catch (IOException e) {
			}
		} else {
			InputStream is;
			try {
				is = context.getAssets().open("lua/" + filename);
				is.close();
				exists = true;
			} catch (IOException e) {
				exists = false;
			}
		}

		return exists;
	}

	public static void copyFile(File sourceFile, File desFile) {

		try {
			File parents = desFile.getParentFile();
			// Missing parent directories are created before the output stream opens.
			if (!parents.exists()) {
				parents.mkdirs();
			}
			InputStream in = new FileInputStream(sourceFile);
			OutputStream out = new FileOutputStream(desFile);

			byte[] buf = new byte[1024];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			in.close();
			out.flush();
			out.close();
		} catch (FileNotFoundException e) {
			MoaiLog.d(e.getMessage());
		} catch (Exception e) {
			MoaiLog.d(e.getMessage());
		}

	}

	public static void writeToFile(InputStream inputStream, File desFile) {

		try {
			OutputStream out = new FileOutputStream(desFile);

			byte[] buf = new byte[1024];
			int len;
			// Reading stops at a zero or negative count; the input stream is closed here, so the
			// caller hands over ownership of it.
			while ((len = inputStream.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
			out.close();
			inputStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
