/*
 * Plays a video full screen in a dialog, then runs a completion callback and dismisses itself.
 * onCreate loads the video URI, attaches completion and error listeners and, when skipping is
 * allowed, a tap target, then starts playback after a short delay. Completion, playback error,
 * setup failure, a user tap and suspend() all end in triggerCallback, where bStoped lets only the
 * first call post the callback and schedule the dismissal.
 */
package com.pelredor.lib;

import android.app.Activity;
import android.app.Dialog;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.telvinex.tencold.google.R;

import java.io.File;

public class SVedioScreen extends Dialog
{
	SVedioView pVideo;
	/**
	 * Set by triggerCallback; once true, triggerCallback, suspend and the tap handler do nothing.
	 */
	boolean bStoped = false;
	boolean bCanUserStop = true;
	boolean bEnableLongTouch = false;
	Runnable rCallback, rUserStopCallback;
	Activity ctx;
	String szPath;
	MediaPlayer pMedia;
	public SVedioScreen(Activity av,Runnable callback,String szVedioPath,boolean bParamCanUserStop,Runnable userStopCallback)
	{
		super(av,R.style.Translucent_NoTitle);
		szPath = szVedioPath;
		ctx = av;
		rCallback = callback;
		rUserStopCallback = userStopCallback;
		bCanUserStop = bParamCanUserStop;
		setOwnerActivity(av);
	}
	
	public void triggerCallback()
	{
		if(bStoped == false)
		{
			if(rCallback != null)
				SUtility.gCurActivity.runOnUiThread(rCallback);
			
			final SVedioScreen screen = this;
			// Dismissal waits 100 ms after the callback is posted, and the video view is hidden
			// just before it.
			new Handler().postDelayed(new Runnable()
			{
				public void run()
				{
					if(pVideo != null)
						pVideo.setVisibility(View.INVISIBLE);
					screen.dismiss();
				}
			}, 100);
			
			// Set at once rather than in the delayed runnable, so a second call during the 100 ms
			// wait does not post the callback again.
			bStoped = true;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		try
		{
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		catch(Error error)
		{
			error.printStackTrace();
		}
		try
		{
			// 设置窗口无标题
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			
			this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
				
			setContentView(R.layout.vedio);
			pVideo = (SVedioView)this.findViewById(R.id.VedioView);
			final SVedioScreen self = this;
			Log.d("SOG", String.format("Vediopath:%s", szPath));
			pVideo.setVideoURI(Uri.parse(szPath));
			pVideo.setOnCompletionListener
			(
				new MediaPlayer.OnCompletionListener()
				{
					@Override
					public void onCompletion(MediaPlayer mp)
					{
						Log.d("SOG", "Vedio play complete");
						self.triggerCallback();
					}
				}
			);
			
			pVideo.setOnErrorListener
			(
				new MediaPlayer.OnErrorListener()
				{
					@Override
					public boolean onError(MediaPlayer mp, int what, int extra)
					{
						Log.d("SOG", String.format("vedio play failed"));
						handelError();
						// Under the MediaPlayer.OnErrorListener contract, returning true marks the
						// error as handled.
						return true;
					}
				}
			);
			
			if(bCanUserStop)
			{
				View pClickImage = this.findViewById(R.id.longclick);
				if(pClickImage != null)
				{
					pClickImage.setVisibility(View.VISIBLE);
					
					// Removing the tap view and adding it back with the same params makes it the
					// last child of the RelativeLayout, so it draws above the video.
					RelativeLayout r = (RelativeLayout)this.findViewById(R.id.vediomain);
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) pClickImage.getLayoutParams();
					r.removeView(pClickImage);
					r.addView(pClickImage, params);
					r.postInvalidate();
				}
				bEnableLongTouch = true;
				
				pClickImage.setOnClickListener(new View.OnClickListener()
				{
					
					@Override
					public void onClick(View view)
					{
						// bEnableLongTouch is only set when bCanUserStop is true; on a skip, the
						// user-stop callback is posted before the normal completion callback.
						if(bEnableLongTouch && !bStoped)
						{
							if(pVideo != null)
							{
								pVideo.pause();
							}
							if(rUserStopCallback != null)
								SUtility.gCurActivity.runOnUiThread(rUserStopCallback);
							
							triggerCallback();
							
						}
					}
				});
				
				
				
			}
			else
			{
				View pClickImage = this.findViewById(R.id.longclick);
				if(pClickImage != null)
				{
					pClickImage.setVisibility(View.INVISIBLE);
				}
			}
		
			enableClassLader();
			
			// Playback begins 50 ms later instead of directly in onCreate.
			new Handler().postDelayed(new Runnable()
			{
				public void run()
				{
					pVideo.start();
				}
			}, 50);
			pVideo.requestFocus();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			// A setup failure still finishes the screen through the callback, so the caller is not
			// left waiting for a video that never plays.
			handelError();
		}
		catch(Error error)
		{
			error.printStackTrace();
			handelError();
		}
	}
	
	/**
	 * Builds an SIniReader over gamesettings.ini in the data path with the current SSDK.Language
	 * and keeps no reference to it; anything thrown is only logged.
	 */
	public void enableClassLader()
	{
		try
		{
			new SIniReader("" + SUtility.getDataPath() + File.separator + "gamesettings.ini", SSDK.Language);
		}
		catch(Error error)
		{
			error.printStackTrace();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public void handelError()
	{
		triggerCallback();
	}
	
	/**
	 * Left empty so the back key cannot close the video.
	 */
	@Override
	public void onBackPressed()
	{
	}
	
	/**
	 * Pauses playback and finishes the screen, running the completion callback as if the video had
	 * ended.
	 */
	public void suspend()
	{
		if(bStoped == false && pVideo != null)
		{
			pVideo.pause();
			triggerCallback();
		}
	}
	public void resume()
	{
	}
}
