package com.pelredor.lib;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

//后台解压 zip 到目录，按已解压字节报告进度
public class UnZipMainThread extends Thread
{
	String zipPath;
	String outPath;
	ZipProgressUtil.ZipListener listener;

	public UnZipMainThread(String zip, String outPath, ZipProgressUtil.ZipListener zipListener)
	{
		this.zipPath = zip;
		this.outPath = outPath;
		this.listener = zipListener;
	}

	@Override
	public void run()
	{
		listener.zipStart();
		try
		{
			ZipFile zip = new ZipFile(zipPath);
			try
			{
				long total = 0;
				Enumeration<? extends ZipEntry> entries = zip.entries();
				while(entries.hasMoreElements())
					total += Math.max(0, entries.nextElement().getSize());
				String root = new File(outPath).getCanonicalPath() + File.separator;
				long done = 0;
				int lastProgress = -1;
				byte[] buf = new byte[64 * 1024];
				entries = zip.entries();
				while(entries.hasMoreElements())
				{
					ZipEntry entry = entries.nextElement();
					File out = new File(outPath, entry.getName());
					if(!out.getCanonicalPath().startsWith(root))
						throw new IOException("bad entry " + entry.getName());
					if(entry.isDirectory())
					{
						out.mkdirs();
						continue;
					}
					out.getParentFile().mkdirs();
					InputStream in = zip.getInputStream(entry);
					OutputStream os = new FileOutputStream(out);
					int n;
					while((n = in.read(buf)) != -1)
					{
						os.write(buf, 0, n);
						done += n;
						int progress = total == 0 ? 100 : (int)(done * 100 / total);
						if(progress != lastProgress)
						{
							lastProgress = progress;
							listener.zipProgress(progress);
						}
					}
					os.close();
					in.close();
				}
			}
			finally
			{
				zip.close();
			}
			listener.zipProgress(100);
			listener.zipSuccess();
		}
		catch(IOException e)
		{
			e.printStackTrace();
			SUtility.appendLog("unzip " + zipPath + " failed: " + e);
			listener.zipFail();
		}
	}
}
