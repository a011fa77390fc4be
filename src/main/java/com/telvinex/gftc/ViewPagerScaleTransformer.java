/*
 * Scales ViewPager pages down as they move off centre, never below 0.9.
 */
package com.telvinex.gftc;

import android.support.v4.view.ViewPager;
import android.view.View;

public class ViewPagerScaleTransformer implements ViewPager.PageTransformer {
	
	private static final float MAX_SCALE = 0.9f;

    @Override
    public void transformPage(View page, float position) {  

    	if (position < -1 || position > 1) {
    		page.setScaleX(MAX_SCALE);  
    		page.setScaleY(MAX_SCALE);  
        } else {
        	// For example, position 0.05 gives max(0.9, 0.95) = 0.95, and position 0.5 gives
        	// max(0.9, 0.5) = 0.9.
        	float scaleFactory = Math.max(MAX_SCALE, 1-Math.abs(position));
        	page.setScaleX(scaleFactory);  
        	page.setScaleY(scaleFactory); 
        	
        	
        }
    }  
}
