/*
 * Shows a tappable image that plays frame animations decoded from PNG files under SUtility's data
 * path. Each instance loads its four one-shot animations at construction. Born plays the normal or
 * trap animation by type, and Explode swaps to boom or crash while the view is active. Both
 * schedule Fadout on the shared Handler through regRunable, which removes the previous runnable
 * first, so only the latest one it registered stays pending; Cancel drops it.
 */
package com.pelredor.lib;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;

class SClickImage   extends ImageView
{
	
    Handler curHandler;
    /**
     * Frame duration in milliseconds for AnimationDrawable frames; static, so every instance
     * shares it.
     */
    static int nFrameInterval = 100;
    /**
     * Used as a millisecond duration for held frames and in Born's delay, not as a frame count.
     */
    static int nStayFrames = 1500;
    AnimationDrawable normal;
    AnimationDrawable boom;
    AnimationDrawable trap;
    AnimationDrawable crash;
    AnimationDrawable curAnimation;
    /**
     * Per instance, so each view decodes its own bitmaps once.
     */
    boolean bResInited = false;
    Runnable curRunable = null;
    /**
     * Set by Born and cleared by Explode or Fadout; Explode does nothing while it is false, so a
     * view explodes at most once per Born.
     */
    boolean bActivate = false;
    /**
     * 0 selects normal and boom; any other value selects trap and crash.
     */
    int type = 0;
    int id = 0;
    public SClickImage(Context ctx, Handler handler,int nType)
    {
        super(ctx);
        this.curHandler = handler;
        Coinitialize(ctx);
        type = nType;
    }
    
    public void Coinitialize(Context context)
    {

        if ( !bResInited )
        {
        	normal = new AnimationDrawable();   
        	// Runs once and adds two 100 ms frames; with the held frame below, normal lasts 100 +
        	// 100 + 1500 = 1700 ms.
        	for (int i = 0;i<1; i++)
        	{
        		Drawable drawables =  getLoacalBitmap(SUtility.getDataPath() + File.separator + "resbase" + File.separator + "heart" + File.separator + "001.png", context);
            	normal.addFrame(drawables, nFrameInterval);    
        		Drawable drawable =  getLoacalBitmap(SUtility.getDataPath() + File.separator + "resbase" + File.separator + "heart" + File.separator + "001.png", context);
            	normal.addFrame(drawable, nFrameInterval);
        	}
        	Drawable drawabletmp = getLoacalBitmap(SUtility.getDataPath() + File.separator + "resbase" + File.separator + "heart" + File.separator + "001.png", context);
        	normal.addFrame(drawabletmp, nStayFrames);  

        	normal.setOneShot(true);
        	
        	boom = new AnimationDrawable();
        	boom.addFrame(getLoacalBitmap(SUtility.getDataPath() + File.separator + "resbase" + File.separator + "heart" + File.separator + "002.png", context), nFrameInterval);            
        	boom.addFrame(getLoacalBitmap(SUtility.getDataPath() + File.separator + "resbase" + File.separator + "heart" + File.separator + "003.png", context), nFrameInterval);                    
        	boom.addFrame(getLoacalBitmap(SUtility.getDataPath() + File.separator + "resbase" + File.separator + "heart" + File.separator + "004.png", context), nFrameInterval);                              
        	boom.setOneShot(true);
        	
        	trap = new AnimationDrawable();
        	trap.addFrame(getLoacalBitmap(SUtility.getDataPath() + File.separator + "resbase" + File.separator + "bome" + File.separator + "b02.png", context), nStayFrames);                              
        	trap.setOneShot(true);
        	
        	crash = new AnimationDrawable();
        	crash.addFrame(getLoacalBitmap(SUtility.getDataPath() + File.separator + "resbase" + File.separator + "bome" + File.separator + "b01.png", context), nStayFrames);                              
        	crash.setOneShot(true);
        	
        	
        	bResInited = true;
        }
    }
    
    /**
     * Removes the previously registered runnable from curHandler before storing the new one, and
     * returns it so the caller can post it in one expression.
     */
    public Runnable regRunable(Runnable newRunable)
    {
        if (curRunable != null)
        {
            curHandler.removeCallbacks(curRunable);
        }

        curRunable = newRunable;

        return curRunable;
    }
    
    public AnimationDrawable getNormalAni()
    {
    	return normal;
    }
    
    /**
     * Decodes the file at url into a drawable; any exception is printed and null is returned.
     */
    public static BitmapDrawable getLoacalBitmap(String url, Context context)
    {
         BitmapDrawable drawable =null;
         try
         {
               FileInputStream fis = new FileInputStream(url);
               drawable = new BitmapDrawable(context.getResources(),BitmapFactory.decodeStream(fis));
               fis.close();
         }
         catch (Exception e)
         {
              e.printStackTrace();
         }
         return drawable;
    }
    
    public void ResetType(int nType)
    {
    	type = nType;
    }
    /**
     * Does nothing without a Handler. Schedules Fadout after 1500 + 100 * 2 = 1700 ms, the full
     * length of the normal animation.
     */
    public void Born()
    {
        if (curHandler != null)
        {

            this.setVisibility(View.VISIBLE);
            if (curAnimation != null)
                curAnimation.stop();
            if (type == 0)
            {
            	curAnimation = normal;
            }
            else
            {
            	curAnimation = trap;
            }
            int nApi = SUtility.getAPILevel();

            if (nApi >= Build.VERSION_CODES.JELLY_BEAN)
            {
                // A 1 ms fill-after alpha animation restores full opacity, replacing a fill-after
                // fade left by an earlier Fadout.
                AlphaAnimation aas = new AlphaAnimation(0.f, 1.f);

                aas.setDuration(1);
                aas.setFillEnabled(true);
                aas.setFillAfter(true);
                this.startAnimation(aas);
            }
            else
            {
                this.setVisibility(View.VISIBLE);
            }
            this.setImageDrawable(curAnimation);
            // Stopping first makes the one-shot animation replay from its first frame, since start
            // does not restart an AnimationDrawable that is already running.
            curAnimation.stop();
            curAnimation.start();

            curHandler.postDelayed(regRunable(new Runnable()
            {

                @Override
                public void run()
                {
                    Fadout();
                }
            }), nStayFrames + nFrameInterval * 2);

            bActivate = true;
        }

    }



    /**
     * Removes the pending runnable without changing bActivate or the current animation.
     */
    public void Cancel()
    {
        if (curRunable != null)
        {
            curHandler.removeCallbacks(curRunable);
        }
        curRunable = null;
    }

    /**
     * Needs an active view from Born; the 300 ms delay below matches boom's three 100 ms frames.
     */
    public void Explode()
    {
        if (bActivate)
        {
            bActivate = false;

            this.setVisibility(View.VISIBLE);
            
            if (type == 0)
            {
            	curAnimation = boom;
            }
            else
            {
            	curAnimation = crash;
            }  
            
            this.setImageDrawable(curAnimation);
            curAnimation.start();

            curHandler.postDelayed(regRunable(new Runnable()
            {

                @Override
                public void run()
                {
                    Fadout();
                }
            }), 300);
        }
    }

    SClickImage GetSelf()
    {
        return this;
    }

    /**
     * Fades from the view's current alpha to transparent over 200 ms and holds that through
     * fill-after; on older API levels only bActivate is cleared.
     */
    public void Fadout()
    {
        bActivate = false;
        int nApi = SUtility.getAPILevel();

        if (nApi >= Build.VERSION_CODES.JELLY_BEAN)
        {
            AlphaAnimation aas = new AlphaAnimation(this.getAlpha(), 0.f);

            aas.setDuration(200);
            aas.setFillEnabled(true);
            aas.setFillAfter(true);
            this.startAnimation(aas);
        }
    }


}
