/*
 * Full-screen loading dialog with a progress bar whose layout is computed at run time. onCreate
 * inflates the wait layout, switches several views to software layers and creates an STinyGame.
 * The first time the window gains focus, a 1280x720 panel is fitted and centred on the screen; the
 * comment text, progress bar, thumb, start and head images and notice text are placed relative to
 * it and shared through SUtility's static fields, and the STinyGame is then prepared and started.
 * setTxtP moves the bar toward a target in steps posted on the STinyGame's handler.
 * configureForBlank hides the progress widgets and sets bForBlank, which skips that layout pass.
 */
package com.pelredor.lib;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvinex.tencold.google.R;

class SWait extends Dialog
{
    /**
     * Becomes true after the first full layout pass, so later focus changes do not lay the dialog
     * out or start the STinyGame again.
     */
    public boolean bUIPrepared = false;
	public boolean bForBlank = false;
	/**
	 * Reference size of the panel; its 16:9 ratio decides whether the panel fills the screen
	 * height or the screen width.
	 */
	public int SAT_BACK_WIDTH = 1280;
	public int SAT_BACK_HEIGHT = 720;
	public int SAT_DEFAULT_WAITTIME = 1000;
	public int SAT_MAX_WAITTIME = 60*60*1000;
    private STinyGame shower;
    /**
     * Last runnable passed to regRunable; it is removed from the STinyGame handler's queue when a
     * newer one replaces it.
     */
    private Runnable curRunable;
    
    /**
     * Cancels the previously registered runnable, if any is still pending on shower's handler, and
     * returns the new one so the caller can post it.
     */
    public Runnable regRunable(Runnable newRunable)
    {
    	if(curRunable != null)
    	{
    		
    		if(shower != null)
    		{
    			if(shower != null)
    				shower.hMainHandler.removeCallbacks(curRunable);
    		}
    		
    	}
    	
    	curRunable = newRunable;
    	
    	return curRunable;
    }
    
    public SWait(Activity av)
    {
        super(av, R.style.Translucent_NoTitle);
        setOwnerActivity(av);
    }

	@Override
	//代码入口，
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// 设置窗口无标题
		try
		{
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				     WindowManager.LayoutParams.FLAG_FULLSCREEN);
			try
			{
				View main = this.getWindow().getDecorView();
				if(main != null)
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
						main.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			}
			catch(Exception e1)
			{
				e1.printStackTrace();
			}
			catch(Error e1)
			{
				e1.printStackTrace();
			}
			
			setContentView(R.layout.wait);
			
			View base = this.findViewById(R.id.mainframe);
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)  
				base.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			
			ProgressBar progress = (ProgressBar)findViewById(R.id.n_process);
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) 
				progress.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
				
			RelativeLayout view = (RelativeLayout)findViewById(R.id.n_show);  //初始透明度
			if(view != null)
			{
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)  
				{
					view.setAlpha(1.0f);
				}
				else
				{
					view.setVisibility(View.VISIBLE);
				}
			}
			
			// The STinyGame and the volume-stream setting are only set up the first time this
			// dialog is created.
			if(shower == null)
	        {
	        	shower = new STinyGame();
	        	setVolumeControlStream(AudioManager.STREAM_MUSIC);
	       	}
			
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		catch(Error error)
		{
			error.printStackTrace();
		}
	}
	
	//拦截返回
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Only the first press of back is swallowed; auto-repeat events go to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
        {

            return true;
        }
        else
        {
            return super.onKeyDown(keyCode, event);
        }
    }
	

	
	//配置背景和提示框的位置和大小
	 @Override
	    public void onWindowFocusChanged(boolean hasFocus)
	    {
			 super.onWindowFocusChanged(hasFocus);
			 //设置了一个标记，以后这类函数在调用的时候，我们就直接返回，不再去处理了
	    	 if(bForBlank == false && hasFocus && bUIPrepared == false)
	    	 {
	    		 /*
	    		  *背景层配置
	    		  */
	    		View base = this.findViewById(R.id.mainframe);
	    		
		    	WindowManager systemService = (WindowManager) SUtility.gCurActivity.getSystemService(Context.WINDOW_SERVICE);
				DisplayMetrics dm = SUtility.gCurActivity.getApplicationContext().getResources().getDisplayMetrics(); 
		        int SceenX = dm.widthPixels;
		        int SceenY = dm.heightPixels;

		        SUtility.chgViewWidth(base,SceenX);
			    SUtility.chgViewHight(base,SceenY);
			    base.measure(0,0);
			    
		        int nShowWidth,nShowHeight,nShowDX,nShowDY;
		        
		        View sublayout = this.findViewById(R.id.n_show);
		        // Worked example: on a 2400x1080 screen the ratio 2.22 is at least 1.78, so the
		        // panel is 1080 tall and 1080*1280/720 = 1920 wide, with DX = (2400-1920)/2 = 240.
		        // On a 1280x1024 screen it is 1280 wide and 720 tall, with DY = (1024-720)/2 =
		        // 152.
		        if((float)SceenX / (float)SceenY >= (float)SAT_BACK_WIDTH / (float)SAT_BACK_HEIGHT)
				{
					nShowHeight = SceenY;
					nShowWidth = nShowHeight * SAT_BACK_WIDTH / SAT_BACK_HEIGHT;
					nShowDY = 0;
					nShowDX = (SceenX - nShowWidth) / 2;
				}
				else
				{
					nShowWidth = SceenX;
					nShowHeight = nShowWidth * SAT_BACK_HEIGHT / SAT_BACK_WIDTH;
					nShowDX = 0;
					nShowDY = (SceenY - nShowHeight) / 2;							      
				}

		        
		        SUtility.chgViewWidth(sublayout,nShowWidth);
			    SUtility.chgViewHight(sublayout,nShowHeight);
			    sublayout.measure(0,0);
			    
			    SUtility.chgViewRXY(sublayout,nShowDX,nShowDY);
			    Log.d("SOG", String.format("nShowWidth:%d nShowHeight:%d SceenX:%d SceenY:%d ShowDX:%d ShowDY:%d",nShowWidth,nShowHeight,SceenX,SceenY,nShowDX,nShowDY));
		        
			    //smallprogressbar width
			    //提示框等配置,调下面的空间的位置和坐标的代码
	    		View pSmallProgTxt = findViewById(R.id.n_smallprogress);
				// The side margin is 1.5 times the small progress label's measured width, widened
				// if needed to fit the thumb or the start and head images side by side. It is
				// reserved on both sides of the bar and the text.
				int nSmallPrgWidth = pSmallProgTxt.getMeasuredWidth() * 3 / 2;
				ImageView proimageThumb = (ImageView) findViewById(R.id.n_thumbView);
				ImageView proimageStart = (ImageView) findViewById(R.id.n_progstart);
				ImageView proimagehead = (ImageView) findViewById(R.id.n_subprocess);
				proimageThumb.measure(0,0);
				proimageStart.measure(0,0);
				proimagehead.measure(0,0);
				int nThumbWidth = proimageThumb.getMeasuredWidth();
				int nStartWidth = proimageStart.getMeasuredWidth();
				int nStartHight = proimageStart.getMeasuredHeight();
				int nProgressHead = proimagehead.getMeasuredWidth();
				if(nSmallPrgWidth < nThumbWidth)
					nSmallPrgWidth = nThumbWidth;
				if(nSmallPrgWidth < nStartWidth + nProgressHead)
					nSmallPrgWidth = nStartWidth + nProgressHead;
				
				//common text pos
				View pCommentTxt = this.findViewById(R.id.n_commentTxt);
	    		SUtility.gCommentView = (TextView)pCommentTxt;
				int nCommonTxtHight = pCommentTxt.getMeasuredHeight();
				// The text sits at 552/575 of the panel height, for example 1080*552/575 = 1036.
				// It is pulled up if fewer than one text height of pixels remain below it.
				int nTxtPosPre = nShowHeight * 552 / 575 ;
				if(nShowHeight - nTxtPosPre < nCommonTxtHight)
					nTxtPosPre = nShowHeight - nCommonTxtHight;
				
				// A second clamp keeps the start image, which hangs below the bar, inside the
				// screen height.
				if(nShowDY + nTxtPosPre - nCommonTxtHight + nStartHight > SceenY)
					nTxtPosPre = SceenY - nStartHight + nCommonTxtHight - nShowDY;
				{
					SUtility.chgViewWidth(pCommentTxt,nShowWidth - nSmallPrgWidth * 2);
					int nCommonTxtPosX = nSmallPrgWidth;
					SUtility.chgViewRXY(pCommentTxt,nShowDX + nCommonTxtPosX,nShowDY + nTxtPosPre);
					Log.d("SOG", String.format("pCommentTxt nTxtPosPre:%d nCommonTxtPosX:%d",nTxtPosPre, nCommonTxtPosX ));
					
					//progress bar
					View pProgress = this.findViewById(R.id.n_process);
					int nProgressHight = pProgress.getMeasuredHeight();
					// The bar sits one text height above the text position and shares the text's
					// width and left margin.
					int nProcesssY = nTxtPosPre - nCommonTxtHight;
					int nProgressWidth = nShowWidth - nSmallPrgWidth * 2;
					int progressX = nSmallPrgWidth;
					SUtility.chgViewWidth(pProgress,nProgressWidth);
					SUtility.chgViewRXY(pProgress,nShowDX+progressX,nShowDY+nProcesssY);
					int nThumbHeight = proimageThumb.getMeasuredHeight();
					// The thumb is shifted left by 3/8 of its width and up by 35% of its height.
					// The head image lies just left of the bar, and the start image lies left of
					// the head and is raised by 30% of its height.
					SUtility.chgViewRXY(proimageThumb,nShowDX + progressX - nThumbWidth * 3 / 8,nShowDY+nProcesssY - nThumbHeight * 35 / 100);
					SUtility.chgViewRXY(proimagehead,nShowDX + progressX - nProgressHead,  nShowDY + nProcesssY);
					SUtility.chgViewRXY(proimageStart,nShowDX + progressX - nStartWidth- nProgressHead,nShowDY + nProcesssY - nStartHight * 30 /100);
					
					TextView mtxtview = (TextView) findViewById(R.id.n_mainTxt);
					if(mtxtview != null)			
					{
						mtxtview.setVisibility(View.INVISIBLE);
					}
						   	// Publishes the notice view through SUtility, clears bStopDetail and
						   	// shows the launch-game string.
						   	SUtility.gNoticeView = mtxtview;
						   	SUtility.bStopDetail = false;
							if ( SUtility.gNoticeView.getVisibility() == View.INVISIBLE)
								SUtility.gNoticeView.setVisibility(View.VISIBLE);
							SUtility.gNoticeView.setText(SUtility.gCurActivity.getApplicationContext().getString(R.string.update_launchgame));
						   	
							// The small progress label is placed right after the bar's right end.
							SUtility.chgViewRXY(pSmallProgTxt,nShowDX + progressX + nProgressWidth,nShowDY + nProcesssY);
							
							
							//change mainTxt show pos or height
							TextView pNoticText =(TextView) findViewById(R.id.n_mainTxt);
							SUtility.chgViewWidth(pNoticText,nShowWidth - nSmallPrgWidth * 2);
							SUtility.chgViewRXY(pNoticText,nShowDX + nCommonTxtPosX,nShowDY + nProcesssY - nProgressHight);
							
							Log.d("SOG",  String.format("progressX:%d nProcesssY:%d nProgressWidth:%d nSmallPrgWidth:%d",  progressX, nProcesssY, nProgressWidth, nSmallPrgWidth ));

				}
				
				// The STinyGame is only prepared and started once the panel and comment text have
				// their final sizes.
				shower.Prepare(this.getContext(), getWindow(), (RelativeLayout)findViewById(R.id.n_show), (TextView)findViewById(R.id.n_commentTxt));
            	shower.Start();
	            bUIPrepared = true;	            
	    	}
	    }

	
    /**
     * bForBlank is set first, so a focus change that comes later skips the layout pass and the
     * STinyGame start.
     */
    public void configureForBlank()
    {
    	try
		{
			bForBlank = true;
			TextView txtview = (TextView)findViewById(R.id.textView);
			if(txtview != null)
			{
				txtview.setVisibility(View.INVISIBLE);
			}
			
			TextView mtxtview = (TextView)findViewById(R.id.n_mainTxt);
			if(mtxtview != null)
			{
				mtxtview.setVisibility(View.INVISIBLE);
			}
			
			// This id comes from a different package's R class; like every other lookup here, a
			// null result is skipped.
			ProgressBar progress = (ProgressBar)findViewById(com.game.sdk.R.id.progressBar);
			if(progress != null)
			{
				progress.setVisibility(View.INVISIBLE);
			}
			
			ProgressBar progress_p = (ProgressBar)findViewById(R.id.n_process);
			if(progress_p != null)
			{
				progress_p.setVisibility(View.INVISIBLE);
			}
			ImageView progressthumb_p = (ImageView)findViewById(R.id.n_thumbView);
			if(progressthumb_p != null)
			{
				progressthumb_p.setVisibility(View.INVISIBLE);
			}
			ImageView progressstart_p = (ImageView)findViewById(R.id.n_progstart);
			if(progressstart_p != null)
			{
				progressstart_p.setVisibility(View.INVISIBLE);
			}
			ImageView progresssub_p = (ImageView)findViewById(R.id.n_subprocess);
			if(progresssub_p != null)
			{
				progresssub_p.setVisibility(View.INVISIBLE);
			}
			
			
			RelativeLayout view = (RelativeLayout)findViewById(R.id.n_show);
			if(view != null)
			{
				view.setVisibility(View.INVISIBLE);
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		catch(Error error)
		{
			error.printStackTrace();
}
    }
    
	/**
	 * Animates the bar toward p through a runnable that reposts itself every 100 ms on the
	 * STinyGame handler. Nothing is scheduled if shower or its handler is null.
	 */
	public void setTxtP(final int p)
	{
		try
		{
			final ProgressBar progress = (ProgressBar)findViewById(R.id.n_process);
			int nOldP = progress.getProgress();
			final int nDestP = p;
			// The bar never moves backward; a target below the current progress is ignored.
			if(nDestP < nOldP) return;
			if(shower != null)
			{
				if(shower.hMainHandler != null)
				{
					final Runnable pExc = new Runnable()
					{
						
						@Override    //逐步推进进度条直到目标值
						public void run()
						{
							try
							{
								// Steps only while the current activity, taken as an
								// SNativeActivity, still holds a wait dialog in vWait.
								SNativeActivity pNv = (SNativeActivity)SUtility.gCurActivity;
								
								if(pNv.vWait != null)
								{
									ProgressBar progress = (ProgressBar)findViewById(R.id.n_process);
									int nCurP = progress.getProgress();
									if(nCurP >= nDestP) return;
									
									// Large gaps close by half and small gaps by one. From 0
									// toward 80 the steps go 40, then 60 (a gap of 40), then 61,
									// 62 and so on up to 80.
									if(nDestP - nCurP > 35)
										nCurP = (nDestP + nCurP) / 2;
									else
										++nCurP;
									// Keeps the value at no more than 100.
									if(nCurP > 100)
									{
										if(nCurP == 100)
											return;
										nCurP = 100;
									}
									progress.setVisibility(View.VISIBLE);
									progress.setProgress(nCurP);
									
									ImageView progressthumb_p = (ImageView)findViewById(R.id.n_thumbView);
									progressthumb_p.setVisibility(View.VISIBLE);
									progressthumb_p.bringToFront();
									// The thumb's drawable is treated as an AnimationDrawable and
									// is started again on every step.
									AnimationDrawable d = (AnimationDrawable)progressthumb_p.getDrawable();
						            d.start();
						            
						            ImageView progressstart_p = (ImageView)findViewById(R.id.n_progstart);
						            if(progressstart_p != null)
						            {
						            	progressstart_p.setVisibility(View.VISIBLE);
						            }
									
									RelativeLayout.LayoutParams s = (RelativeLayout.LayoutParams) (progress.getLayoutParams());
									int x = s.leftMargin;
									int with = progress.getMeasuredWidth();
									int selfw = progressthumb_p.getMeasuredWidth();
									// The thumb is centred on the filled end of the bar. For
									// example, with a 240 margin, a 1500 width, progress 50 and a
									// 60-pixel thumb: 750 + 240 - 30 = 960.
									int lx = with * nCurP / 100 + x - selfw / 2;
									SUtility.chgViewRX(progressthumb_p,lx);  //设置提示头的x坐标
									
									// Keeps rescheduling until the target is reached; each setTxtP
									// call runs its own chain.
									if(nCurP < nDestP)
									shower.hMainHandler.postDelayed(this, 100);
								}
							}
							catch(Exception ex)
							{
								ex.printStackTrace();
							}
							catch(Error error)
							{
								error.printStackTrace();
}		
						}
					};
					
					shower.hMainHandler.postDelayed(pExc, 100);
				}
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		catch(Error error)
		{
			error.printStackTrace();
}	
	}
}
