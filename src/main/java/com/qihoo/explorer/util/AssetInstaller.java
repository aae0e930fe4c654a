/*
 * Copies bundled assets and the app icon out to the file system, and builds random eight-digit
 * strings. installFiles is the entry point: it copies the asset tree under "afs" into
 * AppConstants.afsDirPath through the recursive copyAssets, then writes the R.drawable.icon raw
 * resource to AppConstants.faviconPath. An IOException from the asset copy makes it return false
 * and skips the icon. Failures while writing the icon are printed and do not change the result.
 * All resource access goes through QihooApplication.getAppContext(), so the application context
 * must exist before any call.
 */
package com.qihoo.explorer.util;

import com.qihoo.explorer.QihooApplication;
import com.qihoo.explorer.R;
import com.qihoo.explorer.constants.AppConstants;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class AssetInstaller {

	// An asset path without children is a file; otherwise it is a directory to copy recursively.
	private static void copyAssets(final String assetPath, final String targetPath) throws IOException {

		// list gives the child names one level down, and an empty array marks a plain file. Child
		// paths are built below by joining with "/".
		final String[] list = QihooApplication.getAppContext().getAssets().list(assetPath);
		if (list.length == 0) {
			final InputStream ins = QihooApplication.getAppContext().getAssets().open(assetPath);
			try {
				final File file = new File(targetPath);
				// Creates any missing parent directories so that FileOutputStream can open the
				// target.
				file.getParentFile().mkdirs();
				file.createNewFile();
				final FileOutputStream fos = new FileOutputStream(file);
				try {
					// Copies in 1024-byte chunks until read returns -1 at end of stream, and
					// flushes after each chunk.
					final byte[] buff = new byte[1024];
					int length;
					while ((length = ins.read(buff)) != -1) {
						fos.write(buff, 0, length);
						fos.flush();
					}
					// These closes run only when the copy finishes. The finally blocks close both
					// streams again through FileUtils.closeQuietly, so they are also released when
					// read or write throws.
					ins.close();
					fos.close();
				} finally {
					FileUtils.closeQuietly(fos);
				}
			} finally {
				FileUtils.closeQuietly(ins);
			}
		} else {
			// For a directory, each child keeps its relative name under targetPath. For example,
			// afs/x/y.txt is written to afsDirPath + "/x/y.txt".
			for (final String sub : list) {
				copyAssets(assetPath + "/" + sub, targetPath + "/" + sub);
			}
		}
	}

	/**
	 * Returns false only when copyAssets throws IOException, and true otherwise.
	 */
	public static boolean installFiles() {
		boolean retVal = true;
		try {
			copyAssets("afs", AppConstants.afsDirPath);
			final InputStream iconIn = QihooApplication.getAppContext().getResources()
					.openRawResource(R.drawable.icon);
			FileOutputStream iconOut = null;
			try {
				// If the favicon file can't be opened, iconIn is closed here and iconOut stays
				// null, so the copy below is skipped.
				iconOut = new FileOutputStream(new File(AppConstants.faviconPath));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				FileUtils.closeQuietly(iconIn);
			}
			if (iconIn != null && iconOut != null) {
				try {
					FileUtils.copyStream(iconIn, iconOut);
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					FileUtils.closeQuietly(iconIn);
					FileUtils.closeQuietly(iconOut);
				}
			}
		} catch (IOException e) {
			retVal = false;
			e.printStackTrace();
		}
		return retVal;
	}

	/**
	 * Each digit is (int)(Math.random()*10), which falls in 0..9, so the result is always eight
	 * characters long and may start with 0, as in "04719283".
	 */
	public static String randomDigits() {
		String randomString = "";
		for (int i = 0; i < 8; i++) {
			randomString += (int) (Math.random() * 10);
		}
		return randomString;
	}

	/**
	 * Writes the R.drawable.icon raw resource to AppConstants.faviconPath. Errors are printed, not
	 * returned.
	 */
	private static void copyIcon() {
		InputStream is = QihooApplication.getAppContext().getResources()
				.openRawResource(R.drawable.icon);
		FileOutputStream os = null;
		try {
			os = new FileOutputStream(new File(AppConstants.faviconPath));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		if (is != null && os != null) {
			try {
				FileUtils.copyStream(is, os);
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				FileUtils.closeQuietly(is);
				FileUtils.closeQuietly(os);
			}
		}
	}

	/**
	 * Uses the same eight-digit generation as randomDigits.
	 */
	private static String randomDigitString() {
		String randomString = "";
		for (int i = 0; i < 8; i++) {
			randomString += (int) (Math.random() * 10);
		}
		return randomString;
	}

}
