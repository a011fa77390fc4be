package com.pelredor.lib;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;

//下载重试的闹钟：再次启动下载服务
public class ObbAlarmReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		try
		{
			Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
			PendingIntent pending = PendingIntent.getActivity(context, 0, launch, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			DownloaderClientMarshaller.startDownloadServiceIfRequired(context, pending, ObbDownloaderService.class);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
}
