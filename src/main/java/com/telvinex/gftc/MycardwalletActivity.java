/*
 * Loads the billable items for the payment channel and type given in the intent extras, then lets
 * the user start a payment for one of them in embedWebActivity. onCreate inflates the layout by
 * resource name and sends the list request through GFUtil.makeRequestToServer with mHandler. The
 * handler reads the reply from the shared static GFUtil.retTemp. If LoginActivity.facextra already
 * names an item, the handler opens that item's payment page at once. Otherwise it builds a
 * scrollable column with one button per item. Result codes from the payment page come back through
 * onActivityResult and are passed on to this activity's caller.
 */
package com.telvinex.gftc;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class MycardwalletActivity extends Activity {

	/**
	 * Used as the log tag and also sent as the "parent" extra to the payment page.
	 */
	private static String TAG = "MycardwalletActivity";
	/**
	 * Holds this activity itself and serves as the Context for the rows and buttons that the
	 * handler creates in code.
	 */
	private Activity _billinginnerActivity = null;
	/**
	 * The container from the inflated layout; the handler appends the scroller here once the list
	 * arrives.
	 */
	private LinearLayout layout = null;
	private ScrollView scroller = null;
	/**
	 * Holds the activity only weakly, so a late server reply does not keep a destroyed screen
	 * alive; such replies are dropped.
	 */
	private final MyHandler mHandler = new MyHandler(this);
	
	private String G_channel = "";
	private String G_type = "";
	/**
	 * Set true on create and resume, and false just before a payment page is launched.
	 */
	private boolean _runningActive = false;

	/**
	 * Passed to startActivityForResult and matched again in onActivityResult.
	 */
	private final int RC_INNER_REQUEST = 1;  // The request code
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        _runningActive = true;
        
        _billinginnerActivity = this;
        
        // Resources are found by name, and getIdentifier returns 0 when the name is absent, so the
        // layout and ids below must exist under exactly these names.
        int layout_billing_inner = getResources().getIdentifier("layout_billing_inner","layout", getPackageName());
		setContentView(layout_billing_inner);
		
		int backbtn = getResources().getIdentifier("backbtn","id", getPackageName());
		Button btnback = (Button)findViewById(backbtn);
		// The back button finishes without setting a result, so the caller receives whatever
		// result was set last, by default RESULT_CANCELED.
		btnback.setOnClickListener(new View.OnClickListener( ) {
			public void onClick(View v) {
				finish();
			}
		}); 

		// A new instance starts with layout null, so this runs on each onCreate; the ScrollView
		// gets weight 17 inside the container.
		if(layout == null){
        	int contentlayout = getResources().getIdentifier("contentlayout","id", getPackageName());
        	layout = (LinearLayout)findViewById(contentlayout);
			
		 	layout.setFocusable(true);
			layout.setFocusableInTouchMode(true);
			
			scroller = new ScrollView(this);
			scroller.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, 17.0f));
        }
		
		// getExtras() must be non-null, so the starting intent has to carry G_channel and G_type.
		G_channel = getIntent().getExtras().getString("G_channel");
		G_type = getIntent().getExtras().getString("G_type");
		
		// Form-style request body, for example G_Game=g1&G_channel=c2&G_type=3, with the values
		// inserted as given.
		String cotent = String.format( "G_Game=%s&G_channel=%s&G_type=%s", LoginActivity.G_Game, G_channel, G_type);
		// The handler below acts only when the message data has kind 1 and caseType 1.
		GFUtil.makeRequestToServer(mHandler, LoginActivity.billinglistUrl, cotent, 1);
		
    }

	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Result 1 or -99 from the payment page is passed on to the caller and closes this screen;
		// any other code keeps the list open for another choice.
		if( requestCode == RC_INNER_REQUEST ){
			if ( resultCode == 1 ){
				setResult(1);
				finish();
			}
			if ( resultCode == -99 ){
				setResult(-99);
				finish();
			}
		}
	}
	
	@Override
    public void onResume() {
    	super.onResume();

    	_runningActive = true;
    	
    }
	
    @Override
    public void onPause() {
        super.onPause();


    }
    
	@Override
    public void onBackPressed() {
    	super.onBackPressed();
    
		setResult( RESULT_CANCELED);
		finish();
    }
	
	/**
	 * Divides the screen width by 33.5 and then by scaledDensity to get an sp size; for example,
	 * 1080 px with scaledDensity 3 gives 32.2 / 3, truncated to 10.
	 */
	public static int getFontSize(Activity act)
	{
		DisplayMetrics dMetrics = new DisplayMetrics();
		
			
		act.getWindowManager().getDefaultDisplay().getMetrics(dMetrics);
		
		DisplayMetrics metrics = act.getResources().getDisplayMetrics(); 
		float valuewide = metrics.widthPixels / 33.5f;
		
		return (int)(valuewide /dMetrics.scaledDensity);
	}
	
	private static class MyHandler extends Handler {
        private final WeakReference<MycardwalletActivity> mActivity; 

        private MyHandler(MycardwalletActivity activity) { 
        	mActivity = new WeakReference<MycardwalletActivity>(activity); 
        }
		@SuppressWarnings("deprecation")
		public void handleMessage(Message msg) {
	        super.handleMessage(msg);
	        MycardwalletActivity activity = mActivity.get();
	        if (activity != null) {
	        	
	        	Bundle data = msg.getData();
	        	int kind = data.getInt("kind");
	        	int caseType = data.getInt("caseType");
	    
	        	if ( kind==1 ){
	        		if ( caseType==1){
	        			try {
	        			// A reply without "result" is treated as an empty list.
	        			if(GFUtil.retTemp.has("result")){
		        			JSONObject jResult = GFUtil.retTemp.getJSONObject( "result");
			        			// Code 1 means success; any other code shows the server's Message
			        			// and leaves the screen open.
			        			if ( jResult.getInt( "Code") == 1 ) {
	        			
			        				Log.d(TAG, "Billing open:"+GFUtil.retTemp.getJSONObject("result").getString("Message"));
			        				
			        				int progressBar = activity.getResources().getIdentifier("progressBar", "id", activity.getPackageName());						
			        				activity.findViewById(progressBar).setVisibility(View.GONE);

			        				// Shortcut path: facextra must be JSON with an "item" key. If
			        				// the key is missing, getString throws, the inner catch logs
			        				// it, and the normal button list is built instead.
			        				if ( LoginActivity.facextra != null ){
				        				if ( LoginActivity.facextra.length() > 0 ){
											try {
												
												JSONObject obj=new JSONObject(LoginActivity.facextra);
												
												String item = obj.getString("item");
												if ( item != null ){
													
													JSONArray array = GFUtil.retTemp.getJSONArray("data");
													LoginActivity.chargeData = GFUtil.retTemp.getJSONArray("data");
													for(int i = 0; i < array.length();i++){
														
														String itemid = array.getJSONObject(i).getString("G_ItemId");
														String G_Price =  array.getJSONObject(i).getString("G_Price");
														String channelStr = array.getJSONObject(i).getString("G_Area");
														
														// The first entry whose G_ItemId equals the
														// requested item is paid for directly.
														if ( itemid.equals( item ) ){
															
															String kindStr = activity.getIntent().getExtras().getString("kind");
															String facextraStr = "";
															// The "kind" extra selects month or point billing.
															// For example, serverid 5, price 150 and facextra
															// {"item":"A1"} give
															// {"Pay":"point","Serv":"5","Point":"150","Info":[{"item":"A1"}]}.
															if( kindStr.equals("month") ){
																facextraStr = String.format( "{\"Pay\":\"month\",\"Serv\":\"%s\",\"Point\":\"%s\",\"Info\":[%s]}", LoginActivity.serverid, G_Price , LoginActivity.facextra);
															}else{
																facextraStr = String.format( "{\"Pay\":\"point\",\"Serv\":\"%s\",\"Point\":\"%s\",\"Info\":[%s]}", LoginActivity.serverid, G_Price , LoginActivity.facextra);
															}
			        								
															activity._runningActive = false;
			            									
			            									// payment carries the item's G_Area, and point
			            									// carries its price.
			            									String urlRequest = String.format(Locale.TAIWAN,"%s?appid=%s&game=%s&userid=%s&facextra=%s&payment=%s&point=%s&userip=%s",
			            											LoginActivity.billingPointUrl, LoginActivity.mycardAppid, LoginActivity.G_Game, LoginActivity.UserGameId, facextraStr, channelStr, G_Price, BillingActivity.getIpAddressString());
			            									
			            									Intent intent = new Intent(activity, embedWebActivity.class);
			            									intent.putExtra("url", urlRequest );
			            									intent.putExtra("parent", TAG );
			            									activity.startActivityForResult(intent, activity.RC_INNER_REQUEST);

			            									// Reports -99 to this activity's caller and closes
			            									// this screen right after the payment page is
			            									// launched.
			            									activity.setResult( -99);
			        										activity.finish();
			        										
			        										return;
															
														}
													}
													
													// No entry matched the requested item: a fixed toast
													// is shown and the screen closes.
													CharSequence text = "很抱歉，您所選擇的付費管道，並未提供此品項儲值!";
				        							int duration = Toast.LENGTH_SHORT;
				        							Toast toast = Toast.makeText(activity, text, duration);
				        							toast.show();
													activity.finish();
													return;
												}
											} catch (Exception e) {
												Log.e(TAG, e.toString());								
											}
				        				}
			        				}
			        				
			        				// A vertical column that holds one button per item in the data
			        				// array.
			        				LinearLayout row = new LinearLayout(activity._billinginnerActivity);
			        				LinearLayout.LayoutParams rowParams  = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, 17.0f);
			        				row.setLayoutParams(rowParams);
			        				row.setOrientation(LinearLayout.VERTICAL);
			        				row.setPadding(0, 0, 0, 0);

			        				JSONArray array = GFUtil.retTemp.getJSONArray("data");
									LoginActivity.chargeData = GFUtil.retTemp.getJSONArray("data");
									for(int i = 0; i < array.length();i++){
										

										Button button = new Button(activity._billinginnerActivity);
										button.setTextColor(Color.parseColor("#000000"));
										// Button ids are the item indexes 0 to n-1.
										button.setId(i);
										LinearLayout.LayoutParams params1;   
										params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 150);
										params1.setMargins(0, 10, 0, 0); 
										button.setLayoutParams(params1);

										button.setText(array.getJSONObject(i).getString("G_Btnname"));
										button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
										int billing_inner_btn_1 = activity.getResources().getIdentifier("cus_billing_inner_btn_1","drawable", activity.getPackageName());		        				
										button.setBackgroundResource(billing_inner_btn_1);

										int billing_inner_banner_1_1 = activity.getResources().getIdentifier("billing_inner_btn_1_1","drawable", activity.getPackageName());
										// Decoded resource bitmaps are immutable, and a Canvas
										// needs a mutable bitmap, so the bitmap is copied as
										// mutable ARGB_8888 before the price is drawn on it.
										Bitmap bm = BitmapFactory.decodeResource(activity.getResources(), billing_inner_banner_1_1).copy( Bitmap.Config.ARGB_8888, true);
										
										
										final float scale = activity.getResources().getDisplayMetrics().density;
										
										Canvas canvas = new Canvas(bm);
										// new antialised Paint
										Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
										// text color
										paint.setColor(Color.WHITE);
										// text size in pixels
										paint.setTextSize((int) (22 * scale));
										
										String baseText = "$" + array.getJSONObject(i).getString("G_Price");
										String G_Price = array.getJSONObject(i).getString("G_Price");
										
										String itemid = array.getJSONObject(i).getString("G_ItemId");
										// The assignment is repeated for each item, so after the
										// loop facextra holds the last item. The final copy keeps
										// each listener tied to its own item.
										LoginActivity.facextra = String.format(Locale.TAIWAN,"{\"item\":\"%s\"}", itemid );
										// item info of this button, used when it is clicked
										final String itemFacextra = LoginActivity.facextra;
										
										Rect bounds = new Rect();
											
										paint.getTextBounds(baseText, 0, baseText.length(), bounds);
										// Centers the text: with a 300x100 bitmap and 80x30 text
										// bounds, x = 110 and y = 65, where y is the text
										// baseline.
										int x = (bm.getWidth() - bounds.width()) / 2;
										int y = (bm.getHeight() + bounds.height()) / 2;
										// draw text to the Canvas center
										canvas.drawText(baseText, x, y, paint);
										BitmapDrawable finalImage = new BitmapDrawable(activity.getResources(), bm);
										// setCompoundDrawables uses these bounds rather than the
										// intrinsic size, so the price image always occupies
										// 300x100 px.
										finalImage.setBounds(0, 0, 300, 100);
										
										button.setCompoundDrawables(null, null, finalImage , null);
									
										String channelStr = array.getJSONObject(i).getString("G_Area");
										button.setOnClickListener(new View.OnClickListener() {
											public void onClick(View v) {
												try {
													
													// Throws if the shared reply no longer has "data",
													// and the catch below then aborts the click.
													GFUtil.retTemp.getJSONArray("data");
													
													String facextraStr = "";
													if( activity.getIntent().getExtras().getString("kind").equals("month") ){
														facextraStr = String.format( "{\"Pay\":\"month\",\"Serv\":\"%s\",\"Point\":\"%s\",\"Info\":[%s]}", LoginActivity.serverid, G_Price , itemFacextra);
													}else{
														facextraStr = String.format( "{\"Pay\":\"point\",\"Serv\":\"%s\",\"Point\":\"%s\",\"Info\":[%s]}", LoginActivity.serverid, G_Price , itemFacextra);
													}
													// Unlike the shortcut path, this screen stays open,
													// so onActivityResult receives the payment page's
													// result.
													activity._runningActive = false;
			            									
			            									String urlRequest = String.format(Locale.TAIWAN,"%s?appid=%s&game=%s&userid=%s&facextra=%s&payment=%s&point=%s&userip=%s",
			            											LoginActivity.billingPointUrl, LoginActivity.mycardAppid, LoginActivity.G_Game, LoginActivity.UserGameId, facextraStr, channelStr, G_Price, BillingActivity.getIpAddressString());
			            									
			            									Intent intent = new Intent(activity, embedWebActivity.class);
			            									intent.putExtra("url", urlRequest );
			            									intent.putExtra("parent", TAG );
			            									activity.startActivityForResult(intent, activity.RC_INNER_REQUEST);

													
												} catch (Exception e) {
													Log.e("G+", e.toString());
												}
				        						
											}
										});
										row.addView(button);
									}
			            
			        				// A view can have only one parent, so any former parent is
			        				// detached before the view is added again.
			        				if (row.getParent() != null) {
			        					ViewGroup parent = (ViewGroup) row.getParent();
			        					parent.removeView(row); 
			     				   	}
			        
			        				// add viewgroup
			        				activity.scroller.addView(row);
			     				   
			                        // The scroller persists across replies, so it is removed from
			                        // its current parent before it is added to the container.
			                        if (activity.scroller.getParent() != null) {
			                            ViewGroup parent = (ViewGroup) activity.scroller.getParent();
			                            parent.removeView(activity.scroller); 
			                         }

			        				activity.layout.addView(activity.scroller);
			        			}
			        			else {
			        				// Server reported a failure: its Message is shown for a long
			        				// duration.
			        				Toast toast = Toast.makeText(activity.getApplicationContext(), GFUtil.retTemp.getJSONObject("result").getString("Message") , Toast.LENGTH_LONG);
			        				toast.show();
			        			}
	        				}else{
	        				
	        					// A reply without "result": a fixed toast is shown and the screen
	        					// closes.
	        					CharSequence text = "很抱歉,沒有品項";
	        					int duration = Toast.LENGTH_LONG;
	        					Toast toast = Toast.makeText(activity, text, duration);
	        					toast.show();
	        					activity.finish();
	        				}
							
						} catch (Exception e) {
							
							// Any JSON or view error on the list path ends here, where it is
							// logged, a toast is shown and the screen closes.
							Log.e("G+", e.toString());
							CharSequence text = "很抱歉,沒有品項";
        					int duration = Toast.LENGTH_LONG;
        					Toast toast = Toast.makeText(activity, text, duration);
        					toast.show();
        					activity.finish();
						}
	        		}
	        		else {
	        			// caseType is not 1, so the same fixed toast is shown and the screen
	        			// closes.
	        			CharSequence text = "很抱歉,沒有品項";
    					int duration = Toast.LENGTH_LONG;
					
    					Toast toast = Toast.makeText(activity, text, duration);
    					toast.show();
    					activity.finish();
	        		}
	        	}
	        	else {
	        		CharSequence text = "很抱歉,沒有品項";
        			int duration = Toast.LENGTH_LONG;
			
        			Toast toast = Toast.makeText(activity, text, duration);
        			toast.show();
        			activity.finish();
	        	}
	        }
	    }
	}
}
