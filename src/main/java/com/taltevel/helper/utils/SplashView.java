/*
 * A plain View whose constructor passes a translucent, fullscreen, no-title theme as its default
 * style attribute.
 */
package com.taltevel.helper.utils;

import android.content.Context;
import android.view.View;

public class SplashView extends View {
	
	public SplashView(Context context) {
		super(context, null, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		
	}
	
}
