/*
 * Hosts the native game as a NativeActivity. On first creation it shows a layout, an optional logo
 * screen and a wait dialog, and loads the bundled native libraries before NativeActivity starts
 * the native code. Lifecycle callbacks are forwarded to SSDK. onPause and onResume toggle the
 * accelerometer listener and a broadcast about download protection. Events reach the script side
 * as strings passed to SUtility.excFromUIThread, and the show methods create, reuse or dismiss the
 * dialogs held in vWeb, vWait, vKeyboard and logo.
 */
package com.pelredor.lib;

import android.app.NativeActivity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.telvinex.tencold.google.R;
import com.tool.voice.VoiceManager;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Locale;

public class SNativeActivity extends NativeActivity{
	
	public SWebCenter vWeb=null;
	/**
	 * Shared by showWait and showBlank, so hiding either one dismisses the same dialog.
	 */
	public SWait vWait=null;

	/**
	 * Filled only by setupScreen; stays 0 until that method runs after layout.
	 */
	public int screenW;
	public int screenH;
	

	protected SVKeyboard vKeyboard=null;
	
	public SensorManager sensorManager=null;
	/**
	 * Records whether the script asked for accelerometer data. onPause unregisters the listener
	 * without clearing this flag, so onResume can register it again.
	 */
	public boolean sensorEnable=false;
	
	
	private SensorEventListener  sensorEventListener =  new SensorEventListener(){  
          
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
                
        }  
              
        // Sends values 0 to 2 (x, y, z) as a script call; Locale.US keeps a dot as decimal
        // separator, so x=0.1, y=-9.8, z=0 gives
        // "OnCoreEvent.AccelerateChanged(0.100000,-9.800000,0.000000)".
        public void onSensorChanged(SensorEvent event) {
        	float x = event.values[0];
        	float y = event.values[1];
        	float z = event.values[2];
        	
        	String s=String.format(Locale.US,"OnCoreEvent.AccelerateChanged(%f,%f,%f)",x,y,z);
        	SUtility.excFromUIThread(s);
        }
        
        };
	
	@Override 
    protected void onSaveInstanceState(Bundle outState) { 
		super.onSaveInstanceState(outState);
    	// Saves the activity state first, then lets SSDK add its own entries to the same bundle.
    	SSDK.onSaveInstanceState(outState);
	}
	
	protected boolean nativecallbacking = false;

	/**
	 * Acts only when the requested state differs from isDestroyProtecting, so repeated calls with
	 * the same value send no broadcast. Each change sends one broadcast carrying the package name
	 * and the new enabled value.
	 */
	public void enableNoDestroy(boolean bEnable){
		if (isDestroyProtecting!=bEnable){
			isDestroyProtecting=bEnable;
			try{
				if (isDestroyProtecting) {
					Intent it = new Intent();
					it.setAction("android.intent.action.BOOST_DOWNLOADING");
					it.putExtra("package_name", SUtility.getPackageName());
					it.putExtra("enabled", true);
					sendBroadcast(it);
					
					Log.d("MQSDK", "Service forground protected!");
				}else{
					Intent it = new Intent();
					it.setAction("android.intent.action.BOOST_DOWNLOADING");
					it.putExtra("package_name", SUtility.getPackageName());
					it.putExtra("enabled", false);
					sendBroadcast(it);
					
					Log.d("MQSDK", "Service forground unprotected!");
				}
			}catch (Exception e){
				e.printStackTrace();
			}catch (Error e){
				e.printStackTrace();
			}
			
		}
		
	}

	protected boolean isDestroyProtecting = false;
	protected int userScreenMode=0;
	SLogoScreen logo=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try{//填充splash界面,并预先初始化底层
			//已进入原生层则不再重复初始化

			if (SUtility.bNativeEntered){
				Log.d("MQSDK","Dumplication native entered!");
				super.onCreate(savedInstanceState);
				return;
			}
			SUtility.setup(this);
			SUtility.bStopDetail=true;
			
			this.setContentView(R.layout.main);
			// The wait dialog stays up until showWait(false) is called.
			SUtility.showWait(true);
			
			//处理logo程序的激活
			Intent launchIntent=getIntent();
			
			if (null!=launchIntent){
				int hasAct=launchIntent.getIntExtra("LogoShow", 0);
				if (hasAct==1){
					long nLogtime=launchIntent.getLongExtra("LogoTime", 0);
					// Logo times under one second are treated as zero, so 800 becomes 0 while 1500
					// is kept.
					if (nLogtime<1000) nLogtime=0;
					Log.d("CJ","Logscreen native");
					logo=new SLogoScreen(this, launchIntent.getIntExtra("LogoState", 0), nLogtime, true, null);
					logo.show();
				}
			}
			// Libraries are loaded here, before super.onCreate at the end, so they are already in
			// memory when NativeActivity starts the native code.
			this.preRun();
		}catch (Exception e){
    		e.printStackTrace();
    	}catch (Error e){
    		e.printStackTrace();
    	}
		
		try{//屏幕的方向
			Window window = this.getWindow();
			WindowManager.LayoutParams params = window.getAttributes();
			// Runs even if the setup block above failed, so the window always requests landscape.
			params.screenOrientation=ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
			window.setAttributes(params);
		}catch (Exception e){
    		e.printStackTrace();
    	}catch (Error e){
    		e.printStackTrace();
    	}
		SSDK.onCreate();
		SUtility.setupUnhandledException();
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		super.onCreate(savedInstanceState);	
	}
	
	@Override
    public void onDestroy()
    {
		Log.d("sog_debug","OnDestroy called");

		super.onDestroy();
		try {
			VoiceManager.deinit();
		} catch (Exception e)
		{
			;
		}catch (Error e)
		{
			;
		}
		
        SSDK.onDestroy();
        SUtility.appendLog("sog_debug:exit0");
        Log.d("sog_debug","sog_debug:exit0");
        
		// Ends the whole process after cleanup, so no state survives into a later launch of the
		// activity.
		System.exit(0);
    }


    
	@Override
	protected void onPause() {
		super.onPause();
		SSDK.onPause();
		
		// Unregisters only; sensorEnable stays true so onResume registers the listener again.
		if (sensorEnable) this.enableAccSensor(false);
		
		// handleEnterLeave(4000) is called only when GEnterIsDone and IsSdkOpNearby are both
		// false.
		if (!SUtility.GEnterIsDone()&&!SUtility.IsSdkOpNearby()){
			SUtility.handleEnterLeave(4000);
		}
		SUtility.clearBackground();
		// Protection is turned on while in the background and turned off again in onResume.
		this.enableNoDestroy(true);
	}

	@Override
	protected void onStop() {
		super.onStop();
		
		SSDK.onStop();
	}
	

	
	
	/**
	 * Entry point for turning accelerometer use on or off; a repeat of the current value does
	 * nothing. Disabling drops sensorManager, so the next enable fetches it again.
	 */
	public void reqAccSensor(boolean bEnable){
		try{
			if ((sensorEnable!=bEnable)){
				sensorEnable=bEnable;
				if (bEnable){
					if (sensorManager==null){
						 sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
					}
					this.enableAccSensor(true);
				}else{
					this.enableAccSensor(false);
					sensorManager=null;
				}
			}
		}catch (Exception e){
    		e.printStackTrace();
    	}catch (Error e){
    		e.printStackTrace();
    	}
	}
	
	/**
	 * Only registers or unregisters the listener and does not touch sensorEnable; with no
	 * sensorManager it does nothing.
	 */
	protected void enableAccSensor(boolean bEnable){
		try{
			if (sensorManager!=null) 
			if (bEnable){
				sensorManager.registerListener
				(
						sensorEventListener,
						sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
						SensorManager.SENSOR_DELAY_NORMAL
				);
			}else{
				sensorManager.unregisterListener(sensorEventListener);
			}
		}catch (Error e){
			e.printStackTrace();
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	

    @Override
    protected void onRestart() {
		super.onRestart();
		
    }

	@Override
	protected void onStart() {
		super.onStart();
		SSDK.onStart();
		
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		
		try {
			SSDK.onResume();
			
			if (sensorEnable) enableAccSensor(true);
			
			
			
			// Tells the script side the app is back in the foreground after SSDK has resumed.
			String szScripts=String.format("OnCoreEvent.onAppResume()");
			SUtility.excFromUIThread(szScripts);
			
			this.enableNoDestroy(false);
		}catch (Exception e){
    		e.printStackTrace();
    	}

	}
	

	@Override
	public void onConfigurationChanged(Configuration config){
		super.onConfigurationChanged(config);
		try{
			SSDK.onConfigChged(config);
		}catch (Exception e){
    		e.printStackTrace();
    		SUtility.appendLog(e.toString());
    	}catch (Error e){
    		e.printStackTrace();
    		SUtility.appendLog(e.toString());
    	}
		
	}
	
	
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Order is SUtility, then SSDK, then the base class, so SUtility sees every result before
		// the SDK does.
		SUtility.defaultHandleActivityResult(requestCode, resultCode, data);
		SSDK.onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the first Back press so the default handling, which would finish the activity,
        // never runs; repeated key events still go to the base class.
        if (keyCode==KeyEvent.KEYCODE_BACK&&event.getRepeatCount()==0)
        {
        	return true;
        }else{
        	return super.onKeyDown(keyCode, event);
        }
    }
	
	
	@Override
	protected void onNewIntent(Intent intent){
		SSDK.onNewIntent(intent);
		super.onNewIntent(intent);

	}
	
	public void setupScreen(){
		Window win = getWindow(); 
		if (win!=null){
			View v = win.findViewById(android.R.id.content);	
			// Before the content view has been laid out these sizes read as 0.
			this.screenW=v.getWidth();
			this.screenH=v.getHeight();
			
		}
	}

	public boolean preRun(){
	  	boolean ret=true;
    	try {

		    // List order is the load order. For "ogg" the path tried is the lib path plus
		    // "/libogg.so"; if that file exists it is loaded by full path, otherwise by name from
		    // the app's library directory.
		    LinkedList<String> lModuleList=new LinkedList<String>();		    
		    lModuleList.add(new String("gnustl_shared"));
		    lModuleList.add(new String("openal"));
		    lModuleList.add(new String("compress"));
		    lModuleList.add(new String("script"));
		    lModuleList.add(new String("iconv"));
		    lModuleList.add(new String("ogg"));
		    lModuleList.add(new String("vorbis"));
		    lModuleList.add(new String("vorbisfile"));
		    lModuleList.add(new String("curl"));
		    lModuleList.add(new String("autoupdater"));
		    lModuleList.add(new String("speex"));
		    lModuleList.add(new String("mqcj"));

		    Iterator<String> it=lModuleList.iterator();
		    String lCurModule;
		    while (it.hasNext()){
		    	lCurModule=it.next();
		    	
		    	String lTryModule=new String(SUtility.getLibPath()+File.separator+"lib"+lCurModule+".so");
		    	File file=new File(lTryModule);		    	
		    	if (!file.exists()){
		    		System.loadLibrary(lCurModule);
		    	}else{
		    		System.load(lTryModule);
		    	}
			    
		    }
		    System.loadLibrary("mqcj");
		    
		    // A failure loading sutil is only logged and does not change the returned value.
		    try {
		    System.loadLibrary("sutil");
		    }catch (Exception e)
			{
				SUtility.GEnterWriteError("load sutil failed");
				e.printStackTrace();
			}catch (Error e)
			{
				SUtility.GEnterWriteError("load sutil failed");
				e.printStackTrace();
			}
	
		    SUtility.setGAsset(getAssets());
			SUtility.jniReinit();
	
			
			VoiceManager.init(this);
			
			
			// Set only after every load and init above succeeds; any throw jumps to the catch and
			// leaves it false, so onCreate would run setup again.
			SUtility.bNativeEntered=true;
 
			// When system auto-rotate is on (value 1), landscape may follow the sensor in either
			// direction instead of staying fixed.
			int flag=Settings.System.getInt(getContentResolver(),  
			Settings.System.ACCELEROMETER_ROTATION, 0);
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD &&  flag == 1) {  
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			}
        }catch (Exception e) 
		{
			e.printStackTrace();
			SUtility.appendLog(e.toString());
			SUtility.GEnterWriteError("load lib failed");
			// False tells the caller that loading stopped at the first failing library; later
			// libraries in the list were not loaded.
			ret=false;
        }catch (Error e)
        {
        	e.printStackTrace();
        	SUtility.appendLog(e.toString());
        	SUtility.GEnterWriteError("load lib failed");
        	ret=false;
        }
    	return ret;
	}
	
    public void showVKeyboard(boolean show,String curText,int cursor,int mask){
    	try {
	    	// The text, cursor and mask are stored even when hiding, so getCurVKeyboardTxt reports
	    	// the last value passed in.
	    	SVKeyboard.curVKString=curText;
	    	SVKeyboard.curVKCursor=cursor;
	    	SVKeyboard.curVKMask=mask;
	    	if(!show){
		    	if(vKeyboard!=null){
					vKeyboard.dismiss();
					vKeyboard=null;
			    }
	    	}else{
		    	// A hidden or absent keyboard is replaced by a new one; a visible one is reused
		    	// and shown again.
		    	if(vKeyboard==null || !vKeyboard.isShowing()) {
			    	vKeyboard = new SVKeyboard(this);
		    	}
		    	vKeyboard.show();

	    	}
    	}catch (Exception e) {
    		e.printStackTrace();
    		SUtility.appendLog(e.toString());
    	}catch (Error e) {
    		e.printStackTrace();
    		SUtility.appendLog(e.toString());
    	}
    }
    
	public void showWeb(String url,boolean show)
	{
	    	try {
		    	if(!show)
		    	{
			    	if (vWeb!=null){
			    		vWeb.dismiss();
			    		vWeb=null;
			    	}
		    	}
		    	else
		    	{
			    	if(vWeb==null || !vWeb.isShowing())
			    	{
				    	vWeb = new SWebCenter(this);
			    	}
			    	vWeb.show();
			    	
			    	// Navigation happens after show, so a reused dialog loads the new url in
			    	// place.
			    	vWeb.navigate(url);

		    	}
	    	}catch (Exception e) {
	    		e.printStackTrace();
	    		SUtility.appendLog(e.toString());
	    	}catch (Error e) {
	    		e.printStackTrace();
	    		SUtility.appendLog(e.toString());
	    	}
	}
	public void showBlank(boolean show)
	{
			try {
		    	if(!show)
		    	{
		    		if (vWait!=null){
		    			vWait.dismiss();
		    			vWait=null;
		    		}
		    	}
		    	else
		    	{
			    	if(vWait==null || !vWait.isShowing())
			    	{
				    	vWait = new SWait(this);
			    	}
			    	vWait.show();
			    	// Uses the same dialog as showWait, switched to blank mode after it is shown.
			    	vWait.configureForBlank();
		    	}
	    	}catch (Exception e) {
	    		e.printStackTrace();
	    		SUtility.appendLog(e.toString());
	    	}catch (Error e) {
	    		e.printStackTrace();
	    		SUtility.appendLog(e.toString());
	    	}
	}
	public void showWait(boolean show)
	{

    	try {
	    	if(!show)
	    	{
	    		if (vWait!=null){
	    			vWait.dismiss();
	    			vWait=null;
	    		}
	    		
	    		if(logo!=null){
	    			
	    			// A logo in state 2 is dismissed at once; in any other state it is flagged to
	    			// hide itself later through bautohide.
	    			if(logo.curState==2){
	    				try {
	    					if (logo!=null){
	    						logo.dismiss();
	    						logo=null;
	    					}
	    				}catch (Exception e) {
	    		    		e.printStackTrace();
	    		    	}
	    			}else{
	    				logo.bautohide=true;
	    			}
	    			
	    			
	    		}
	    	}
	    	else
	    	{
		    	if(vWait==null || !vWait.isShowing())
		    	{
			    	vWait = new SWait(this);
		    	}
		    	vWait.show();
	
	    	}
    	}catch (Exception e) {
    		e.printStackTrace();
    		SUtility.appendLog(e.toString());
    	}catch (Error e) {
    		e.printStackTrace();
    		SUtility.appendLog(e.toString());
    	}
    }
    
    public String getCurVKeyboardTxt(){
    	// Reads the static value shared with SVKeyboard, not any text held by this activity.
    	return SVKeyboard.curVKString;
    }
}
