/*
 * Shows a hit counter as a row of digit images followed by a hit label, inside a horizontal
 * LinearLayout. init must run first: it adds the row to the given RelativeLayout and loads the
 * label and the ten digit bitmaps. triggerHit rebuilds the row for a count, makes it opaque, and
 * schedules a fade 1500 ms later and a hide 1000 ms after that. A new hit cancels whichever step
 * is pending; hide clears the row at once.
 */
package com.pelredor.lib;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.telvinex.tencold.google.R;

import java.io.File;
import java.io.FileInputStream;
import java.util.LinkedList;

class SHitView
{
	
	Drawable vDigit[];
	ImageView vHitTxt;
	Context curCxt;
	Window curWin;   
	public Handler hitCtrol;
	public LinearLayout ll;
	RelativeLayout parent;
    Runnable curRunable = null;
	/**
	 * scale is fTotalScale times the caller's factor, and digits are drawn at scale * fDigitScale,
	 * so with fScale 1 they appear at 1.5 * 2.5 = 3.75.
	 */
	public float fTotalScale = 1.5f;
	public float fDigitScale = 2.5f;
	public float scale;

	public void init( Context ctx, Window win, Handler handle, RelativeLayout ly, float fScale)
	{
		parent = ly;
		ll = new LinearLayout(ctx);

		ll.setOrientation ( LinearLayout.HORIZONTAL );
		ly.addView(ll);
        
		hitCtrol = handle;
		// curCxt must be set before getLoacalBitmap runs below, since that method reads resources
		// through it.
		curCxt = ctx;
		curWin = win;
		scale = fTotalScale * fScale;
        
		int nMinWidth = 0;
		int nMinHeight = 0;
		
		{
			String hitPath = SUtility.getDataPath() + File.separator + "resbase" + File.separator + "hit.png";
			Drawable hitImage = getLoacalBitmap(hitPath);

			if (hitImage != null)
			{
				ImageView view = new ImageView(curCxt);
				view.setImageDrawable(hitImage);
                
				int nImageWidth = view.getDrawable().getIntrinsicWidth();
				int nImageHight = view.getDrawable().getIntrinsicHeight();
				// The label is scaled by fScale alone through an image matrix, and its minimum
				// size leaves room for the scaled bitmap.
				int nScaledWidth = (int) (nImageWidth * fScale);
				int nScaledHight = (int) (nImageHight * fScale);
                
				view.setScaleType ( ImageView.ScaleType.MATRIX );
				Matrix pMatrix = new Matrix();
				pMatrix.setScale(fScale, fScale);
				view.setImageMatrix ( pMatrix );
				view.setMinimumWidth(nScaledWidth);
				view.setMinimumHeight(nScaledHight);
        
				vHitTxt = view;
				nMinWidth += nScaledWidth;
				if (nScaledHight > nMinHeight)
				{
					nMinHeight = nScaledHight;
				}

                
			}
		}

		vDigit = new Drawable[10];
		for ( int nIdx = 0; nIdx < 10; ++nIdx )
		{
			// Entry nIdx holds the image for digit nIdx, which triggerHit picks by remainder.
			String digitPath = SUtility.getDataPath() + File.separator + "resbase" + File.separator + "digit" + File.separator + String.format("n_%d.png", nIdx );
			
			vDigit[nIdx] = getLoacalBitmap(digitPath);

		}
		// Reserves room for three digits sized from digit 0 at fScale * fDigitScale, and the
		// compound assignment truncates the float sum to int. With fScale 1 and a 20 px digit this
		// adds 150.
		nMinWidth += vDigit[0].getIntrinsicWidth() * 3 * fScale * fDigitScale;
		if ( vDigit[0].getIntrinsicHeight() * fScale *fDigitScale > nMinHeight )
		{
			nMinHeight = (int) (vDigit[0].getIntrinsicHeight() * fScale * fDigitScale);
		}
		ll.setMinimumWidth(nMinWidth);
		ll.setMinimumHeight(nMinHeight);


		Log.d("LenerLayoutParams", String.format("MinWidth:%d MinHight:%d", nMinWidth, nMinHeight));
	}
                
	public void hide()
	{
		ll.setVisibility(View.INVISIBLE);
		ll.removeAllViews();
	}
    
	public void triggerHit(int nHit)
	{
		// Setting the same layout params again requests a new layout pass.
		ViewGroup.LayoutParams para = ll.getLayoutParams();
		ll.setLayoutParams(para);

		ll.setVisibility(View.VISIBLE);
        ll.removeAllViews();
        
		// Holds the label first, then the digits from least significant upward. nHit of 0 yields
		// only the label, and nHit must not be negative because its remainder indexes vDigit.
		LinkedList<ImageView> ls = new LinkedList<ImageView>(); 
		ls.add(vHitTxt);
		
		while ( nHit != 0 )
		{
			int nDigit = nHit % 10;
            
            ImageView v = new ImageView(curCxt);
            v.setImageDrawable ( vDigit[ nDigit ] );
            
            int nImageWidth = v.getDrawable().getIntrinsicWidth();
            int nImageHight = v.getDrawable().getIntrinsicHeight();
            int nScaledWidth = (int) (nImageWidth * scale * fDigitScale);
            int nScaledHight = (int) (nImageHight * scale * fDigitScale);
            
            v.setScaleType ( ImageView.ScaleType.MATRIX );
            Matrix pMatrix = new Matrix();
            pMatrix.setScale(scale * fDigitScale, scale * fDigitScale);
            v.setImageMatrix ( pMatrix );
            v.setMinimumWidth(nScaledWidth);
            v.setMinimumHeight(nScaledHight);
            
			
			ls.add ( v );
			
			Animation shake = AnimationUtils.loadAnimation(curCxt, R.anim.shake);
			v.startAnimation(shake);

			nHit /= 10;
		}

		int nSize = ls.size();
		
		// Adding in reverse puts the digits in reading order before the label: for 123 the list is
		// label, 3, 2, 1 and the row shows 1, 2, 3, label.
		for (int n = nSize - 1; n >= 0; --n)
		{
			ImageView v = ls.get(n);
			ll.addView(v);
		}
		
		
		int nApi = SUtility.getAPILevel();

        if (nApi > Build.VERSION_CODES.HONEYCOMB)
		{
			// A 1 ms fill-after animation to full opacity overrides the fill-after fade from an
			// earlier hit.
			AlphaAnimation aas = new AlphaAnimation(ll.getAlpha(), 1.f);

			aas.setFillEnabled(true);
			aas.setFillAfter(true);
			aas.setDuration(1);
			ll.startAnimation(aas);
		}
		else
		{
			ll.setVisibility(View.VISIBLE);
		}
		ll.setVisibility(View.VISIBLE);
        
        


		// Cancels the pending fade or hide so the timing restarts from this hit.
		if (curRunable != null)
		{
			hitCtrol.removeCallbacks(curRunable);
		}
                
		curRunable = new Runnable()
            {
                public void run()
                {

                	int nApi = SUtility.getAPILevel();

				if (nApi > Build.VERSION_CODES.HONEYCOMB)
					{
						AlphaAnimation aas = new AlphaAnimation(1.f, 0.f);

						aas.setFillEnabled(true);
						aas.setFillAfter(true);
						aas.setDuration(400);
						ll.startAnimation(aas);
					}


					if ( curRunable != null )
					{
						hitCtrol.removeCallbacks ( curRunable );
					}
					
					// Replaces curRunable so a later triggerHit cancels this hide step rather than
					// the fade already running.
					curRunable = new Runnable()
					{
						public void run()
						{
							ll.setVisibility(View.INVISIBLE);
						}
					};

					hitCtrol.postDelayed(curRunable, 1000);
                    
                    
					}
             };
                
             hitCtrol.postDelayed(curRunable, 1500);
	}
                    
	public BitmapDrawable getLoacalBitmap(String url)
	{
		BitmapDrawable drawable = null;

		try
		{
			FileInputStream fis = new FileInputStream(url);
			drawable = new BitmapDrawable(curCxt.getResources(), BitmapFactory.decodeStream(fis));
			fis.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return drawable;
	}
}
