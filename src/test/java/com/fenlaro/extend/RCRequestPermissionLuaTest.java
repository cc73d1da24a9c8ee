/*
 * Checks the Lua permission functions against Robolectric's activity and package manager shadows.
 * A request from Lua starts a platform permission request. The test answers it through
 * onRequestPermissionsResult, and the Lua callback runs on the next frame with the event name and
 * one entry per permission, in request order. Queries made with anything but a permission string
 * answer false.
 */
package com.fenlaro.extend;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;

import com.mirolia.moai.AppHarness;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

public class RCRequestPermissionLuaTest extends AppHarness {

	@Test
	public void luaRequestsAPermissionAndItsCallbackGetsTheResultOnAFrame() {
		// tostring turns the boolean into a string, because the lua helper answers its result as a
		// string.
		assertEquals("false", lua("return tostring(RCRequestPermissionUtils.isPermissionGranted('android.permission.CAMERA'))"));
		lua("RCRequestPermissionUtils.requestPermission({'android.permission.CAMERA', 'android.permission.RECORD_AUDIO'},"
				+ " function(e) result = e.name .. ':' .. e.permissions[1].name .. '=' .. tostring(e.permissions[1].granted)"
				+ " .. ':' .. e.permissions[2].name .. '=' .. tostring(e.permissions[2].granted) end)");
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		// The Lua table order becomes the order of the requested permissions.
		assertArrayEquals(new String[] { Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO }, request.requestedPermissions);

		activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
				new int[] { PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED });
		// The answer reaches Lua only on a frame, not inside onRequestPermissionsResult.
		frames(1);
		// Each permission is paired with its own grant result: CAMERA granted and RECORD_AUDIO
		// denied.
		assertEquals("requestPermission:android.permission.CAMERA=true:android.permission.RECORD_AUDIO=false", lua("return result"));

		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		assertEquals("true", lua("return tostring(RCRequestPermissionUtils.isPermissionGranted('android.permission.CAMERA'))"));
		assertEquals("false", lua("return tostring(RCRequestPermissionUtils.shouldShowRequestPermissionRationale('android.permission.CAMERA'))"));
	}

	@Test
	public void aRequestAfterTheAppWasStoppedAndStartedAgainStillReachesItsCallback() {
		// The request and its callback must survive a stop and restart of the activity.
		controller.pause().stop().restart().resume();
		// A single string is accepted in place of a table of names.
		lua("RCRequestPermissionUtils.requestPermission('android.permission.CAMERA', function(e) result = e.permissions[1].name end)");
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] { PackageManager.PERMISSION_GRANTED });
		frames(1);
		assertEquals(Manifest.permission.CAMERA, lua("return result"));
	}

	@Test
	public void otherRequestCodesAndNonStringPermissionsGetNoAnswer() {
		lua("RCRequestPermissionUtils.requestPermission('android.permission.CAMERA', function(e) result = 'called' end)");
		// Only the request code the helper used is answered, so code 7 leaves result nil even
		// after a frame.
		activity.onRequestPermissionsResult(7, new String[] { Manifest.permission.CAMERA }, new int[] { PackageManager.PERMISSION_GRANTED });
		frames(1);
		assertEquals(null, lua("return result"));

		// A table and a missing argument both answer false instead of raising an error.
		assertEquals("falsefalse", lua("return tostring(RCRequestPermissionUtils.isPermissionGranted({}))"
				+ " .. tostring(RCRequestPermissionUtils.shouldShowRequestPermissionRationale())"));
	}

	@Test
	public void thePackagesPermissionsThatTheDeviceKnowsAreListedForLua() {
		for (String name : new String[] { Manifest.permission.BLUETOOTH, Manifest.permission.VIBRATE }) {
			PermissionInfo info = new PermissionInfo();
			info.name = name;
			info.packageName = "android";
			// BLUETOOTH gets no group, and it is expected in Lua as nil.
			info.group = name.equals(Manifest.permission.VIBRATE) ? "android.permission-group.HARDWARE" : null;
			shadowOf(activity.getPackageManager()).addPermissionInfo(info);
		}
		// The permissions are listed in the order they were added, each with its name, its group
		// and whether it is granted.
		assertEquals("android.permission.BLUETOOTH:nil:true,android.permission.VIBRATE:android.permission-group.HARDWARE:true",
				lua("local all = {} for i, p in ipairs(RCRequestPermissionUtils.getPermissionsForPackage()) do"
						+ " all[i] = p.name .. ':' .. tostring(p.group) .. ':' .. tostring(p.granted) end return table.concat(all, ',')"));
	}
}
