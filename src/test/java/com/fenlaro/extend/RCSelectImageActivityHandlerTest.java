/*
 * Picks an image through the engine's image picker and checks the file it saves and the path it
 * reports. Before each test a blank 400 by 300 PNG is written, a target JPEG path is set beside
 * it, and a file URI to the PNG is the default pick. The helper plays both sides of the pick and
 * waits for the engine event. The last test calls the sample-size rule directly.
 */
package com.fenlaro.extend;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.mirolia.moai.AppHarness;

import org.junit.Before;
import org.junit.Test;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

public class RCSelectImageActivityHandlerTest extends AppHarness {
	private File picture;
	private File saved;
	private Uri picked;

	@Before
	public void aPictureOf400By300() throws Exception {
		File folder = Files.createTempDirectory("pictures").toFile();
		picture = new File(folder, "photo.png");
		ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "png", picture);
		saved = new File(folder, "saved.jpg");
		picked = Uri.fromFile(picture);
	}

	/** The pick as the user makes it: the engine asks, the picker answers. */
	private String pick(int limitWidth, int limitHeight, int resultCode) throws Exception {
		RCNativeFactory.showSelectImage(saved.getPath(), limitWidth, limitHeight);
		// The picker is launched as a chooser, and the actual request is in its EXTRA_INTENT.
		Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
		Intent request = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
		assertEquals("image/*", request.getType());
		// The result is returned to the chooser intent, as Android returns it to the caller.
		shadowOf(activity).receiveResult(chooser, resultCode, new Intent().setData(picked));
		// Saving finishes off the calling thread, so the engine log is polled for up to 250 rounds
		// of 20 ms, five seconds, and null comes back if no event arrives.
		for (int wait = 0; wait < 250; wait++) {
			for (String call : engine()) {
				if (call.startsWith("RCNotifySelectImageEvent")) {
					return call;
				}
			}
			Thread.sleep(20);
		}
		return null;
	}

	@Test
	public void aPickedImageIsDownsampledIntoTheGivenFileAndItsPathReachesTheEngine() throws Exception {
		assertEquals("RCNotifySelectImageEvent(" + saved.getPath() + ")", pick(100, 100, Activity.RESULT_OK));
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(saved.getPath(), bounds);
		assertEquals(100, bounds.outWidth);
		// A 400 by 300 image limited to 100 by 100 scales by 1/4 to 100 by 75, keeping its aspect.
		assertEquals(75, bounds.outHeight);
	}

	@Test
	public void portraitLimitsTakeALandscapeImagesLongSideOnTheirLongSide() throws Exception {
		pick(150, 200, Activity.RESULT_OK);
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(saved.getPath(), bounds);
		// With limits of 150 by 200, the image's long side, 400, is fitted to the limits' long
		// side, 200.
		assertEquals(200, bounds.outWidth);
	}

	@Test
	public void aPickThatCannotBeSavedReportsNullOnce() throws Exception {
		// The parent folder does not exist, so the save fails.
		saved = new File(saved.getParentFile(), "missing/saved.jpg");
		assertEquals("RCNotifySelectImageEvent(null)", pick(100, 100, Activity.RESULT_OK));
		// The wait gives a late second report time to arrive before reports are counted.
		Thread.sleep(200);
		assertEquals(1, engine().stream().filter(call -> call.startsWith("RCNotifySelectImageEvent")).count());
	}

	@Test
	public void aContentPickWithoutAMediaStoreRowIsReadAsAStream() throws Exception {
		picked = Uri.parse("content://pictures/photo");
		byte[] bytes = Files.readAllBytes(picture.toPath());
		// The content URI has no MediaStore row, so the bytes come only from this registered
		// stream.
		shadowOf(activity.getContentResolver()).registerInputStreamSupplier(picked, () -> new ByteArrayInputStream(bytes));
		assertEquals("RCNotifySelectImageEvent(" + saved.getPath() + ")", pick(0, 0, Activity.RESULT_OK));
		// With limits of 0, 0 the stream is saved byte for byte.
		assertArrayEquals(bytes, Files.readAllBytes(saved.toPath()));
	}

	@Test
	public void anImageWithinTheLimitsIsCopiedAsItIs() throws Exception {
		assertEquals("RCNotifySelectImageEvent(" + saved.getPath() + ")", pick(0, 0, Activity.RESULT_OK));
		assertArrayEquals(Files.readAllBytes(picture.toPath()), Files.readAllBytes(saved.toPath()));
	}

	@Test
	public void aCancelledPickReportsNull() throws Exception {
		assertEquals("RCNotifySelectImageEvent(null)", pick(100, 100, Activity.RESULT_CANCELED));
	}

	@Test
	public void theSampleSizeDoublesUntilBothSidesFit() {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.outWidth = 4000;
		options.outHeight = 3000;
		// 4000 by 3000 against 1000 by 1000: size 2 leaves 2000 by 1500, too big, and size 4
		// leaves 1000 by 750, which fits.
		assertEquals(4, RCSelectImageActivityHandler.calculateInSampleSize(options, 1000, 1000));
		assertEquals(1, RCSelectImageActivityHandler.calculateInSampleSize(options, 4000, 3000));
		// Both sides must fit: at size 4 the height of 750 still exceeds 500, and at size 8 it is
		// 375.
		assertEquals(8, RCSelectImageActivityHandler.calculateInSampleSize(options, 2000, 500));
	}
}
