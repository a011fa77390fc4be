/*
 * Shows a dialog with one text field that edits the static curVKString. onCreate loads the layout
 * and wires both the Done action and a button to triggerDone. onStart copies curVKString into the
 * field, then after 200 ms focuses it, opens the soft keyboard and sets the input type from
 * curVKMask. triggerDone writes the field back into curVKString and calls SUtility.triggerInput,
 * and dismissing the dialog hides the keyboard.
 */
package com.pelredor.lib;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import com.telvinex.tencold.google.R;

class SVKeyboard extends Dialog
{
	public static String curVKString="";
	public static int curVKCursor=0;
	/**
	 * Bit value 2 selects a number field and bit value 4 adds a password variation.
	 */
	public static int curVKMask=0;
	
	SFixEditor inputCtrl;
	
	/**
	 * Handles only IME_ACTION_DONE; other actions return false, so the editor keeps its default
	 * behaviour.
	 */
	TextView.OnEditorActionListener editHandler=new TextView.OnEditorActionListener(){
		@Override
		public boolean onEditorAction(TextView v,int actionId,KeyEvent event)
		{
			boolean bRet=false;
			if (actionId==EditorInfo.IME_ACTION_DONE)
			{
				triggerDone();
				bRet=true;
			}
			return bRet;
		}
	};
	
	public SVKeyboard(Activity av)
	{
		super(av, R.style.Translucent_NoTitle_NORMAL);
		setOwnerActivity(av);
	}
	
	public void triggerDone()
	{
		try
		{
			// The text is stored first, so curVKString is current when SUtility.triggerInput runs.
			curVKString=inputCtrl.getText().toString();
			SUtility.triggerInput();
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
	
	@Override
	protected void onStart()
	{
		super.onStart();
		
		inputCtrl.setText(curVKString);
		
		// The 200 ms delay puts the focus and keyboard request after the dialog is shown.
		new Handler().postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					inputCtrl.requestFocus();
					InputMethodManager imm=(InputMethodManager)inputCtrl.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.showSoftInput(inputCtrl, 0);
					inputCtrl.setCursorVisible(true);
					
					int inputtype=InputType.TYPE_CLASS_TEXT;
					
					if ((curVKMask & 2)!=0)
					{
						inputtype=InputType.TYPE_CLASS_NUMBER;
					}
					
					if ((curVKMask & 1)!=0)
					{
					}
					
					if ((curVKMask & 4)!=0)
					{
						// The password variation follows the class: number password for a numeric
						// field, text password otherwise; for example, mask 6 gives a numeric
						// password field.
						inputtype|=(inputtype==InputType.TYPE_CLASS_NUMBER)?InputType.TYPE_NUMBER_VARIATION_PASSWORD:InputType.TYPE_TEXT_VARIATION_PASSWORD;
					}
					
					inputCtrl.setInputType(inputtype);
					
					getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
					inputCtrl.setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN);
					
					// Places the cursor after the preset text.
					inputCtrl.setSelection(curVKString.length());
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
		}, 200);	
	}

	@Override
    protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		try
		{
			setContentView(R.layout.vkeyboard);
			
			inputCtrl=((SFixEditor)findViewById(R.id.editText));
			inputCtrl.setOnEditorActionListener(editHandler);
			inputCtrl.bind(this);
			
			// Dimming is cleared so the content behind the dialog stays fully visible.
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			
			Button button=(Button)findViewById(com.game.sdk.R.id.button);
			button.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					triggerDone();
				}
			});
			
			// Hides the soft keyboard whenever the dialog closes.
			setOnDismissListener(new OnDismissListener()
			{
		        @Override
		        public void onDismiss(DialogInterface dialog)
		        {
		            InputMethodManager imm=(InputMethodManager)inputCtrl.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		            imm.hideSoftInputFromWindow(inputCtrl.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		        }
			});
		}
		catch(Exception e)
		{
		}
		catch(Error e)
		{
			e.printStackTrace();
		}
	}
}
