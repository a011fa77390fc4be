/*
 * Image view that sets a click listener at construction; the listener reads STinyGame.singleton
 * into a local variable.
 */
package com.pelredor.lib;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

class SHoneySounder   extends ImageView
{
    public SHoneySounder(Context ctx, Handler handler, int nType)
    {
        super(ctx);

        this.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	STinyGame singleton = STinyGame.singleton;
            }
        });
    }
}
