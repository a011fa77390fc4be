/*
 * Builds alert dialogs whose buttons record the choice in a shared volatile field, and lets
 * another thread block until a choice arrives. Also picks an activity to show a dialog on.
 */
package com.pelredor.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;


public class SComMessage
{

    public static int SAT_COMMSG_SEL_OK = 1;
    public static int SAT_COMMSG_SEL_CANCEL = 0;
    public static int SAT_COMMSG_SEL_NULL = -1;
    /**
     * Volatile so the polling loop in waitSel sees writes made by the click listeners on the UI
     * thread.
     */
    protected static volatile int selresult;
    /**
     * Prefers the parent activity when it exists and is not finishing, otherwise act itself.
     * Returns null for a null or finishing act, or when a call throws.
     */
    public static Context getShowableContex(Activity act)
    {
        Activity ctx = null;
        if ( act != null )
        {
            try
            {
                if ( ! act.isFinishing ( ) )
                {
                    ctx = act.getParent ( );
                    if ( ctx == null || ctx.isFinishing ( ) )
                    {
                        ctx = act;
                    }
                }
            }
            catch ( Exception e )
            {
                e.printStackTrace ( );
                ctx = null;
            }
            catch ( Error e )
            {
                e.printStackTrace ( );
                ctx = null;
            }
        }
        return ctx;
    }

    public static AlertDialog.Builder showComMessage( Context inctx, int szOkid, int szCancelid, int szTitleid, String szMsg, final boolean bAceptExit)
    {
    	// Reset before building so waitSel waits for this dialog's answer, not an earlier one.
    	selresult = SAT_COMMSG_SEL_NULL;
    	
        AlertDialog.Builder builder = new AlertDialog.Builder(inctx);

        builder.setTitle(szTitleid);
        builder.setMessage(szMsg);
        builder.setPositiveButton(szOkid,
                                  new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
            	selresult = SAT_COMMSG_SEL_OK;
            	
                dialog.dismiss();
                // With bAceptExit set, OK ends the whole process right after dismissing.
                if ( bAceptExit )
                {
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            }
        });

        // A non-positive id leaves only the OK button.
        if ( szCancelid > 0 )
        {
            builder.setNegativeButton(szCancelid,
                                      new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int id)
                {
                	selresult = SAT_COMMSG_SEL_CANCEL;
                	
                    dialog.dismiss();
                }
            });
        }


        return builder;

    }
    
    /**
     * Polls every 50 ms until a button sets selresult. It must run off the UI thread, where the
     * click listeners run.
     */
    public static void waitSel( )
    {
    	while( selresult == SAT_COMMSG_SEL_NULL )
    	{
    		try
    		{
    			Thread.sleep ( 50 );
    		}
    		catch ( InterruptedException e )
    		{
    			e.printStackTrace ( );
    		}
    	}
    }
}
