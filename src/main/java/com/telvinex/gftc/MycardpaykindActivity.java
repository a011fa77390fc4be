/*
 * Lets the user choose between a point purchase and a monthly purchase, then passes the purchase
 * outcome back. button1 and button2 each start BillingActivity for a result, with kind "point" or
 * "month" and direct false, and backbtn simply finishes. onActivityResult forwards result codes 1,
 * -97 and -99 unchanged to this activity's caller and closes; any other code leaves the screen
 * open. _runningActive turns true in onResume and false when a purchase screen is launched or
 * reports success.
 */
package com.telvinex.gftc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class MycardpaykindActivity extends Activity implements View.OnClickListener
{
    /**
     * Always this instance; the runnables use it to start BillingActivity.
     */
    private Activity _mycardpaykindactivity = null;
    /**
     * onActivityResult acts only on results that carry this request code.
     */
    private final int RC_INNER_REQUEST = 1;
    private boolean _runningActive = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        _mycardpaykindactivity = this;

        /*內容顯示*/
        int layout_mycardpaykind = getResources().getIdentifier("layout_mycardpaykind", "layout", getPackageName());
        setContentView(layout_mycardpaykind);

        int backbtn = getResources().getIdentifier("backbtn", "id", getPackageName());
        Button btnback = (Button) findViewById(backbtn);
        btnback.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
               MycardpaykindActivity.this.finish();
            }
        });

        int button1 = getResources().getIdentifier("button1", "id", getPackageName());
        Button btn01 = (Button) findViewById(button1);
        btn01.setOnClickListener(this);

        int button2 = getResources().getIdentifier("button2", "id", getPackageName());
        Button btn02 = (Button) findViewById(button2);
        btn02.setOnClickListener(this);
    }

    public void onClick(View v)
    {
        // The ids are looked up by name on each click and compared with the clicked view's id; the
        // two ifs are independent, but one view can match only one id.
        int button1 = getResources().getIdentifier("button1", "id", getPackageName());
        int button2 = getResources().getIdentifier("button2", "id", getPackageName());
        if (v.getId() == button1) {
            // The click already runs on the UI thread, so runOnUiThread executes the runnable at
            // once.
            this._mycardpaykindactivity.runOnUiThread(new Runnable()
            {
                public void run()
                {
                    _runningActive = false;
                    Intent intent = new Intent(MycardpaykindActivity.this._mycardpaykindactivity, BillingActivity.class);
                    // The two branches differ only in this kind extra.
                    intent.putExtra("kind", "point");
                    intent.putExtra("direct",false);
                    MycardpaykindActivity.this._mycardpaykindactivity.startActivityForResult(intent,RC_INNER_REQUEST);
                }
            });
        }

        if (v.getId() == button2) {

            this._mycardpaykindactivity.runOnUiThread(new Runnable()
            {
                public void run()
                {
                    _runningActive = false;
                    Intent intent = new Intent(MycardpaykindActivity.this._mycardpaykindactivity, BillingActivity.class);
                    intent.putExtra("kind", "month");
                    intent.putExtra("direct",false);
                    MycardpaykindActivity.this._mycardpaykindactivity.startActivityForResult(intent,RC_INNER_REQUEST);
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == RC_INNER_REQUEST) {
            // For example, if BillingActivity returns 1, this activity also returns 1 and closes,
            // so the caller sees the purchase result directly.
            if (resultCode == 1) {
                _runningActive = false;
                setResult(1);
                finish();
            }

            // -97 and -99 are forwarded the same way; a plain back press from BillingActivity,
            // RESULT_CANCELED (0), keeps this chooser showing.
            if (resultCode == -97) {
                setResult(-97);
                finish();
            }

            if (resultCode == -99) {
                setResult(-99);
                finish();
            }
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Raised again every time the screen returns to the foreground, including after
        // BillingActivity closes without a forwarded code.
        _runningActive = true;
    }

    @Override
    public void onPause()
    {
        super.onPause();

    }
}
