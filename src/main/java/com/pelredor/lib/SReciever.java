/*
 * Starts SService on every broadcast it receives; on a connectivity change it also refreshes
 * SUtility.gNetState and, once bNativeEntered is set, forwards an OnCoreEvent.NetChange script to
 * the UI thread.
 */
package com.pelredor.lib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.util.Log;

public class SReciever extends BroadcastReceiver{
	@Override
	public void onReceive(Context context, Intent intent) {
		try{
			intent.getAction();
			
			//启动sog的服务
			Intent intent1 = new Intent();
			intent1.setClass(context.getApplicationContext(), SService.class); 
	
			context.getApplicationContext().startService(intent1); 
 
			
			String act = intent.getAction();
			// A null action throws here and lands in the catch below.
			if (act.equals(ConnectivityManager.CONNECTIVITY_ACTION)){
				SUtility.gNetState=SUtility.impGetNetState();
				Log.d("DBM", String.format("NetStateChange: %d\n", SUtility.gNetState));

				if (SUtility.bNativeEntered){
					String szScripts=String.format("OnCoreEvent.NetChange(%d)", SUtility.gNetState);
					SUtility.excFromUIThread(szScripts);
					Log.d("SOG Service", szScripts);
				}
		
			}
		}catch (Exception e){
    		e.printStackTrace();
    	}catch (Error e){
    		e.printStackTrace();
    	}
		
	}
	
}
