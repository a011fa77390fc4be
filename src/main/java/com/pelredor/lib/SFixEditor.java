/*
 * Text field that takes over the Back key before the input method sees it. When Back is released,
 * it hides the soft keyboard, moves focus to the current activity's window and dismisses the owner
 * passed to bind.
 */
package com.pelredor.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

class SFixEditor   extends EditText
{
    public SVKeyboard parent;

    public void bind(SVKeyboard parnt)
    {
        parent =  parnt;
    }
    public SFixEditor(Context context)
    {
        super(context);
    }

    public SFixEditor(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public SFixEditor(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event)
    {
        boolean bConsume = false;

        if ( keyCode == KeyEvent.KEYCODE_BACK )
        {
            // Only the release acts, so one press closes once. The down event is still consumed
            // below, so the input method never handles Back itself.
            if ( event.getAction() != KeyEvent.ACTION_DOWN )
            {
                try
                {
                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    
                    SUtility.gCurActivity.getWindow ( ).getDecorView ( ).requestFocus ( );                

                }
                catch (Exception e)
                {
                }
                catch (Error e)
                {
                }                
                // This runs even when hiding the keyboard or refocusing failed, because those
                // errors are swallowed above; bind must have run first.
                parent.dismiss();
            }
            bConsume = true;

        }
        else
        {
           bConsume =  super.onKeyPreIme(keyCode, event);
        }
        return bConsume;
    }
}
