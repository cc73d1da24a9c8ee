/*
 * Static helpers that build an AlertDialog.Builder with an explicit theme, using the dark Holo
 * theme when no theme id is given.
 */
package com.fenlaro.extend;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;

public class AndroidGingerbread {
	@SuppressLint("NewApi")
	public static AlertDialog.Builder createAlertDialogBuilder(Context context)
	{
		return new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_DARK);
	}
	
	@SuppressLint("NewApi")
	public static AlertDialog.Builder createAlertDialogBuilder(Context context, int themeId)
	{
		return new AlertDialog.Builder(context, themeId);
	}
}
