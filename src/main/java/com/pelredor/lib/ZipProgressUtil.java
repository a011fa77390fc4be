/*
 * Starts unzipping in the background: it passes the archive path, output path and listener to a
 * new UnZipMainThread, then returns without waiting.
 */
package com.pelredor.lib;

public class ZipProgressUtil {


	public static void UnZipFile(String zip, String outPath, ZipListener zipListener) {
		Thread thread = new UnZipMainThread(zip, outPath, zipListener);
		thread.start();
	}

	/**
	 * Callbacks for the zip job's start, progress value, success and failure.
	 */
	public interface ZipListener {

		public void zipStart();

		public void zipProgress(int progress);

		public void zipSuccess();

		public void zipFail();
	}
	
}
