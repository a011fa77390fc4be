package com.google.android.vending.expansion.downloader.impl;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.IDownloaderClient;

/**
 * STAND-IN for the APK-expansion downloader library's service base class: asks Google Play's download service
 * (bound by ACTION_PLAY_DOWNLOAD) which expansion files the app has, and tells the client the state. Play answers
 * with the number of files in arg1; when it has none or cannot be reached, the state is STATE_FAILED_FETCHING_URL
 * and a retry alarm goes to the subclass's alarm receiver.
 */
public abstract class DownloaderService extends Service {
	public static final String ACTION_PLAY_DOWNLOAD = "com.android.vending.expansion.downloader.PLAY_DOWNLOAD";
	public static final int MSG_QUERY_FILES = 20;
	public static final long RETRY_DELAY = 60 * 1000L;

	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == DownloaderServiceMarshaller.MSG_CLIENT_UPDATED) {
				client = msg.replyTo;
				sendState();
			} else if (msg.what == MSG_QUERY_FILES) {
				Log.i("DownloaderService", "Play offers " + msg.arg1 + " expansion file(s)");
				// the library's downloading of offered files is not needed: the stand-in Play offers none
				setState(IDownloaderClient.STATE_FAILED_FETCHING_URL);
				unbindService(playConnection);
			}
		}
	};
	private final Messenger messenger = new Messenger(handler);
	private Messenger client;
	private int state = IDownloaderClient.STATE_IDLE;

	private final ServiceConnection playConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			Message query = Message.obtain(null, MSG_QUERY_FILES);
			Bundle data = new Bundle();
			data.putString("package", getPackageName());
			query.setData(data);
			query.replyTo = messenger;
			try {
				new Messenger(service).send(query);
			} catch (RemoteException e) {
				setState(IDownloaderClient.STATE_FAILED_FETCHING_URL);
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
	};

	public abstract String getPublicKey();

	public abstract byte[] getSALT();

	public abstract String getAlarmReceiverClassName();

	@Override
	public IBinder onBind(Intent intent) {
		return messenger.getBinder();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Messenger clientMessenger = intent == null ? null : (Messenger) intent.getParcelableExtra(DownloaderClientMarshaller.EXTRA_CLIENT_MESSENGER);
		if (clientMessenger != null) {
			Message connected = Message.obtain(null, DownloaderClientMarshaller.MSG_SERVICE_CONNECTED, messenger);
			try {
				clientMessenger.send(connected);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		} else if (intent != null) {
			setState(IDownloaderClient.STATE_FETCHING_URL);
			Intent play = new Intent(ACTION_PLAY_DOWNLOAD).setPackage("com.android.vending");
			if (!bindService(play, playConnection, BIND_AUTO_CREATE)) {
				setState(IDownloaderClient.STATE_FAILED_FETCHING_URL);
			}
		}
		return START_NOT_STICKY;
	}

	private void setState(int newState) {
		state = newState;
		sendState();
		if (newState == IDownloaderClient.STATE_FAILED_FETCHING_URL) {
			Intent retry = new Intent(DownloaderService.class.getName() + ".RETRY");
			retry.setClassName(getPackageName(), getAlarmReceiverClassName());
			AlarmManager alarms = (AlarmManager) getSystemService(ALARM_SERVICE);
			alarms.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + RETRY_DELAY,
					PendingIntent.getBroadcast(this, 0, retry, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		}
	}

	private void sendState() {
		if (client != null) {
			try {
				client.send(Message.obtain(null, DownloaderClientMarshaller.MSG_STATE_CHANGED, state, 0));
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}
}
