package com.fenlaro.extend;

import android.app.Activity;
import android.content.Intent;

/**
 * @interface callback for activity results dispatched by RCActivityResultManager
 */
public interface RCActivityResultHandler {
	/**
	 * Receives the activity stored by the manager at onCreate.
	 */
	public void onHandlerResult (Activity activity, int requestCode, int resultCode, Intent data);
}
