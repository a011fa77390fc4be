package com.telvinex.gftc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class BillingActivity extends Activity implements View.OnClickListener
{
	private static final int RC_INNER_REQUEST = 1 ;
	private Activity _billingActivity = null;
	private boolean _runningActive = false;
	 
	protected void onCreate(Bundle savedInstanceState)
	{
	    super.onCreate(savedInstanceState);
	    
	    _runningActive = true;
	    
	    if (LoginActivity.UserGameId == null || LoginActivity.UserGameId.length () <= 0 || "null".equals(LoginActivity.UserGameId))
	    {	     
	    	Toast.makeText(getApplicationContext(), "尚未登入無法使用儲值功能", Toast.LENGTH_SHORT).show();
	    	
	    	finish ();
	    } else {
	    	_billingActivity = this;
	    
		    int layout_billing = getResources().getIdentifier("layout_billing", "layout", getPackageName());
		    
		    setContentView(layout_billing);
		    
		    int backbtn = getResources().getIdentifier("backbtn", "id", getPackageName());
		    
		    Button btnback = (Button)findViewById(backbtn);
		    btnback.setOnClickListener(new View.OnClickListener() {  //執行嵌入匿名內部類別  
			//覆寫onClick抽象方法  
				public void onClick(View v) {  
					//強制結束目前的Activity
					finish();
				}  
			});
		    
		    int button_id1 = getResources().getIdentifier("button", "id", getPackageName());
			Button button1 = (Button)findViewById(button_id1);
			button1.setOnClickListener(this);
			
			int button_id2 = getResources().getIdentifier("button2", "id", getPackageName());
			Button button2 = (Button)findViewById(button_id2);
			button2.setOnClickListener(this);
			
			int button_id3 = getResources().getIdentifier("button3", "id", getPackageName());
			Button button3 = (Button)findViewById(button_id3);
			button3.setOnClickListener(this);
	    }
	}
	
	@Override
	public void onClick(View v)
	{
		int button_id1 = getResources().getIdentifier("button", "id", getPackageName());
		int button_id2 = getResources().getIdentifier("button2", "id", getPackageName());
		int button_id3 = getResources().getIdentifier("button3", "id", getPackageName());
		
		String kind = getIntent().getExtras().getString("kind"); //   point month
		boolean bDirectPay = getIntent().getExtras().getBoolean("direct");
		if (!bDirectPay)
		{
			LoginActivity.facextra = "";
		}
		
		if (v.getId() == button_id1)
		{
			_runningActive = false;
			if (kind.equals("point"))
			{
				_billingActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Intent intent = new Intent(_billingActivity,MycardwalletActivity.class); //連結到MycardwalletActivity
						intent.putExtra("G_channel", "1");
						intent.putExtra("G_type", "0");
						intent.putExtra("kind", kind);
						_billingActivity.startActivityForResult(intent, RC_INNER_REQUEST);
					}
				});
			} else if (kind.equals("month"))
			{
				_billingActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Intent intent = new Intent(_billingActivity,MycardwalletActivity.class); //連結到MycardwalletActivity
						intent.putExtra("G_channel", "4");
						intent.putExtra("G_type", "0");
						intent.putExtra("kind", kind);
						_billingActivity.startActivityForResult(intent, RC_INNER_REQUEST);
					}
				});
			}
        }
        else if (v.getId() == button_id2)
		{
        	_runningActive = false;
        	if (kind.equals("point"))
        	{
        		_billingActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Intent intent = new Intent(_billingActivity,MycardwalletActivity.class); //連結到MycardwalletActivity
						intent.putExtra("G_channel", "2");
						intent.putExtra("G_type", "0");
						intent.putExtra("kind", kind);
						_billingActivity.startActivityForResult(intent, RC_INNER_REQUEST);
					}
				});
        	} else if (kind.equals("month"))
        	{
        		_billingActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Intent intent = new Intent(_billingActivity,MycardwalletActivity.class); //連結到MycardwalletActivity
						intent.putExtra("G_channel", "5");
						intent.putExtra("G_type", "0");
						intent.putExtra("kind", kind);
						_billingActivity.startActivityForResult(intent, RC_INNER_REQUEST);
					}
				});
        	}
		}
        else if (v.getId() == button_id3)
		{
        	_runningActive = false;
        	if (kind.equals("point"))
        	{
        		_billingActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Intent intent = new Intent(_billingActivity,MycardonlineActivity.class); //連結到Mycardonline活動
						intent.putExtra("G_channel", "3");
						intent.putExtra("kind", kind);
						_billingActivity.startActivityForResult(intent, RC_INNER_REQUEST);
					}
				});
        	} else if (kind.equals("month"))
        	{
        		_billingActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Intent intent = new Intent(_billingActivity,MycardonlineActivity.class); //連結到Mycardonline活動
						intent.putExtra("G_channel", "6");
						intent.putExtra("kind", kind);
						_billingActivity.startActivityForResult(intent, RC_INNER_REQUEST);
					}
				});
        	}
        	
		}
     }
	
	@Override  
    protected void onResume() {  
        super.onResume();  
        _runningActive = true;                    
    }  
	
	@Override  
    public void onPause() {  
        super.onPause();  
                                   
    }  
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
		if (requestCode == RC_INNER_REQUEST)
		{
			if (resultCode == 1)
			{
				setResult(1);
				finish();		
			}
	
			if (resultCode == -99)
			{
				setResult(1);
				finish();		
			}
		}
    }
	
	public static String getIpAddressString()
    {
        try
        {
            for (Enumeration<NetworkInterface> enNetI = NetworkInterface.getNetworkInterfaces(); enNetI.hasMoreElements();)
            {
                NetworkInterface netI = enNetI.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = netI.getInetAddresses(); enumIpAddr.hasMoreElements();)
                {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (inetAddress instanceof Inet4Address && !inetAddress.isLoopbackAddress())
                    {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        }
        catch (SocketException e)
        {
            e.printStackTrace();
        }
        return "";
    }
}
