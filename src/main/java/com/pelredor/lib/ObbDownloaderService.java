package com.pelredor.lib;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

//下载 Google Play 扩展包 (obb) 的服务
public class ObbDownloaderService extends DownloaderService
{
	//Google Play 后台的公钥 (Base64)，由发布者填写
	public static final String BASE64_PUBLIC_KEY = "";
	public static final byte[] SALT = new byte[] { 7, 42, -12, -1, 54, 98, -100, -12, 43, 2, -8, -4, 9, 5, -106, -107, -33, 45, -1, 84 };

	@Override
	public String getPublicKey()
	{
		return BASE64_PUBLIC_KEY;
	}

	@Override
	public byte[] getSALT()
	{
		return SALT;
	}

	@Override
	public String getAlarmReceiverClassName()
	{
		return ObbAlarmReceiver.class.getName();
	}
}
