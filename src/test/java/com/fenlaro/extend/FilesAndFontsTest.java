/*
 * Tests the file helpers in RCFileServices: how bundle paths map to the assets lua folder, copying
 * a file, and writing a stream out. It also tests RCTypefacesMgr's fallback when a font name is
 * not found.
 */
package com.fenlaro.extend;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Typeface;

import com.mirolia.moai.AppHarness;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

public class FilesAndFontsTest extends AppHarness {

	@Test
	public void bundlePathsMapToTheAssetsLuaFolder() {
		// Only paths under /bundle/assets/lua/ count as asset files; another bundle folder and
		// null do not.
		assertTrue(RCFileServices.isAssetsFile("/bundle/assets/lua/sounds/a.ogg"));
		assertFalse(RCFileServices.isAssetsFile("/bundle/assets/images/a.png"));
		assertFalse(RCFileServices.isAssetsFile(null));
		assertEquals("lua/sounds/a.ogg", RCFileServices.normalizeAssetsPath("/bundle/assets/lua/sounds/a.ogg"));
		// A bare relative name is put under lua/, so "main.lua" becomes "lua/main.lua".
		assertEquals("lua/main.lua", RCFileServices.normalizeAssetsPath("main.lua"));
		// Both spellings lead to the same asset path, and both are expected to be absent here.
		assertFalse(RCFileServices.doesAssetFileExist(activity, "main.lua"));
		assertFalse(RCFileServices.doesAssetFileExist(activity, "/bundle/assets/lua/main.lua"));
	}

	@Test
	public void filesAreCopiedIntoNewFoldersAndStreamsWrittenOut() throws Exception {
		File folder = Files.createTempDirectory("files").toFile();
		File source = new File(folder, "score.txt");
		Files.write(source.toPath(), "42".getBytes());
		// The copy's parent folders, backup/deep, do not exist yet, so copyFile is expected to
		// create them.
		File copy = new File(folder, "backup/deep/score.txt");
		RCFileServices.copyFile(source, copy);
		assertArrayEquals("42".getBytes(), Files.readAllBytes(copy.toPath()));

		File written = new File(folder, "written.txt");
		RCFileServices.writeToFile(new ByteArrayInputStream("7".getBytes()), written);
		assertArrayEquals("7".getBytes(), Files.readAllBytes(written.toPath()));
	}

	@Test
	public void anUnknownFontFallsBackToTheDefaultOfItsStyleAndIsCached() {
		assertSame(Typeface.DEFAULT_BOLD, RCTypefacesMgr.getTypeface("NoSuchFont", true));
		assertSame(Typeface.DEFAULT, RCTypefacesMgr.getTypeface("NoSuchFont", false));
		// A second lookup with the same name and style returns the same object, which shows that
		// the result is cached.
		assertSame(RCTypefacesMgr.getTypeface("NoSuchFont", true), RCTypefacesMgr.getTypeface("NoSuchFont", true));
	}
}
