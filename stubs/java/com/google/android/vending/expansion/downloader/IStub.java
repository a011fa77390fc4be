package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Messenger;

/** STAND-IN for the APK-expansion downloader library's client stub: the client's end of the link to the service. */
public interface IStub {
	Messenger getMessenger();

	void connect(Context c);

	void disconnect(Context c);
}
