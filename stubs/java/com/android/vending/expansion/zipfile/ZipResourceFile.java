package com.android.vending.expansion.zipfile;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/** STAND-IN for the APK-expansion zip library's ZipResourceFile: reads a real zip (names, sizes, CRC, streams). */
public class ZipResourceFile {
	private final ZipFile zip;
	private final String zipFileName;

	public static final class ZipEntryRO {
		public final String mFileName;
		public final long mCompressedLength;
		public final long mUncompressedLength;
		public final long mCRC32;
		private final String mZipFileName;

		ZipEntryRO(String zipFileName, ZipEntry entry) {
			mZipFileName = zipFileName;
			mFileName = entry.getName();
			mCompressedLength = entry.getCompressedSize();
			mUncompressedLength = entry.getSize();
			mCRC32 = entry.getCrc();
		}

		public String getZipFileName() {
			return mZipFileName;
		}
	}

	public ZipResourceFile(String zipFileName) throws IOException {
		this.zipFileName = zipFileName;
		zip = new ZipFile(zipFileName);
	}

	public ZipEntryRO[] getAllEntries() {
		ArrayList<ZipEntryRO> entries = new ArrayList<ZipEntryRO>();
		Enumeration<? extends ZipEntry> all = zip.entries();
		while (all.hasMoreElements()) {
			ZipEntry entry = all.nextElement();
			if (!entry.isDirectory()) {
				entries.add(new ZipEntryRO(zipFileName, entry));
			}
		}
		return entries.toArray(new ZipEntryRO[0]);
	}

	public InputStream getInputStream(String assetPath) throws IOException {
		ZipEntry entry = zip.getEntry(assetPath);
		return entry == null ? null : zip.getInputStream(entry);
	}
}
