/*
 * Fullscreen dialog that plays a two-step logo sequence and then closes itself. The constructor
 * reads the two display durations from the game settings file. onCreate lays out the image and
 * schedules the first switch. Each checkSwitch call advances curState: it either shows the next
 * logo and schedules itself again, or, after the second logo, runs the hide callback and
 * dismisses. curState and curTime let a caller start the sequence partway through.
 */
package com.pelredor.lib;

import android.app.Activity;
import android.app.Dialog;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.telvinex.tencold.google.R;

import java.io.File;
import java.io.IOException;


public class SLogoScreen extends Dialog
{
	public int SAT_DEF_LOGFACE_TIME = 2500;
	public int SAT_DEF_LOGFACE_TIME_EX = 2500;
	
	/**
	 * 0 shows logo1 and 1 shows logo2; values above 1 mean the sequence has ended.
	 */
	public int curState = 0;
	/**
	 * Milliseconds already spent on the current logo, subtracted from the first delay in onCreate.
	 */
	public long curTime = 0;
	public long startTime = 0;
	public boolean bautohide = true;

	Handler handler;
	Activity ctx;
	public Runnable rHideCallback;
	
	
	public SLogoScreen(Activity av, int nState,long nCurTime, boolean bAutohide, Runnable hideCallback)
	{
		super(av, R.style.Translucent_NoTitle);

		Log.d("PelreDor", String.format("New Logotime:%d nState:%d",nCurTime, nState));
		ctx = av;	
		curState = nState;
		curTime = nCurTime;
		startTime = System.currentTimeMillis ( );
		bautohide = bAutohide;
		rHideCallback = hideCallback;

		try
		{
			
			// Missing or empty FaceTime keys leave the 2500 ms defaults in place.
			SIniReader IniReader = new SIniReader(SUtility.getDataPath() + File.separator + "gamesettings.ini", SSDK.Language);

			String strVal = IniReader.getValue("Game", "FaceTime1");
			
			if ( strVal != null && strVal.length() != 0)
			{
				SAT_DEF_LOGFACE_TIME = Integer.parseInt(strVal);
				Log.d("SOG", String.format("Logo time1:%d", SAT_DEF_LOGFACE_TIME));
			}
			
			strVal = IniReader.getValue("Game", "FaceTime2");
			
			if ( strVal != null && strVal.length() != 0)
			{
				SAT_DEF_LOGFACE_TIME_EX = Integer.parseInt(strVal);
				Log.d("SOG", String.format("Logo time2:%d", SAT_DEF_LOGFACE_TIME_EX));				
			}			
		

		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		catch (Error e)
		{
			e.printStackTrace();
		}


		this.setOwnerActivity(av);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean bRet = false;

		switch (keyCode)
		{
		case KeyEvent.KEYCODE_BACK:
			// The first Back press is consumed here so the base Dialog never acts on it; only
			// repeats reach super.
			if (event.getRepeatCount() == 0 )
			{
				bRet = true;
			}
			break;
		}

		if ( !bRet) bRet = super.onKeyDown ( keyCode, event );

		return bRet;
	}	

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
        
		
		try
		{
			this.requestWindowFeature ( Window.FEATURE_NO_TITLE );   
			this.getWindow().setFlags ( WindowManager.LayoutParams.FLAG_FULLSCREEN,                       
										  WindowManager.LayoutParams.FLAG_FULLSCREEN );
			setContentView(R.layout.logo);

			ImageView view = (ImageView) findViewById(R.id.mainImageView);
			if (view != null)
			{
				view.setVisibility ( View.INVISIBLE );
			}		
            configure();	
			
			int nDefTime = SAT_DEF_LOGFACE_TIME;
			if ( curState == 1 )
			{
				nDefTime = SAT_DEF_LOGFACE_TIME_EX;
			}
			
			// Remaining time for the starting logo. For example, state 0 with curTime 1000 and the
			// default 2500 gives 1500 ms, while curTime 3000 gives -500, which is clamped to 1 ms
			// below.
			long nDeltaShowTime =  nDefTime - curTime;
			
			
			if ( nDeltaShowTime < 0 ) nDeltaShowTime = 1;
			
			handler = new Handler();

			handler.postDelayed(new Runnable() 
									{ 
										public void run() 
										{
											checkSwitch ( ); 
										}
									}
									, nDeltaShowTime);	
			
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			
		}	
		catch(Exception e)
		{
			e.printStackTrace();
		}
		catch(Error e)
		{
			e.printStackTrace();
		}
	}
	public void checkSwitch()
	{
		try
		{

			// Going from 0 to 1 restarts the clock and waits the full second duration, since
			// curTime is reset and not subtracted again.
			if ( curState < 1 )
			{
				curState++;
				curTime = 0;
				startTime = System.currentTimeMillis ( );
				configure ( );

				handler.postDelayed(new Runnable() 
										{ 
											public void run() 
											{
												checkSwitch ( ); 
											}
										}
										, SAT_DEF_LOGFACE_TIME_EX);	
			}
			else
			{
				// Advancing past 1 ends the sequence even without autohide; the dialog then stays
				// open until it is closed elsewhere, for example by triggerHide.
				curState++;
				try
				{
					if ( bautohide )
					{
						triggerHide();
						
						dismiss ( );
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
				catch(Error e)
				{
					e.printStackTrace();
				}
			}
		}	
		catch(Exception e)
		{
			e.printStackTrace();
		}
		catch(Error e)
		{
			e.printStackTrace();
		}		
	}
	
	public void triggerHide()
	{
		
		// The callback is handed to the current activity's UI thread before the dialog is
		// dismissed.
		if ( rHideCallback != null )
			SUtility.gCurActivity.runOnUiThread ( rHideCallback );
		dismiss ( );
	}
	public void configure()
	{
		ImageView view = (ImageView) findViewById(R.id.mainImageView);
		
		if (view != null)
		{
			view.setVisibility ( View.VISIBLE );
			// States other than 0, 1 and 2 make the image visible without changing it.
			if ( curState == 0 )
			{
				view.setImageDrawable(ctx.getResources().getDrawable(R.drawable.logo1));
			}
			else 
			if ( curState == 1 )
			{
				view.setImageDrawable(ctx.getResources().getDrawable(R.drawable.logo2));
			}
			else if ( curState == 2 )
			{
				view.setImageDrawable(ctx.getResources().getDrawable(R.drawable.logo3));
			}
			view.invalidate();
		}		
	}
}
