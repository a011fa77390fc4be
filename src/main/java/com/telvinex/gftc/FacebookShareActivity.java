package com.telvinex.gftc;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class FacebookShareActivity extends Activity {   
	private CallbackManager callbackManager = null;

	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }
	
	@Override 
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
	    callbackManager = CallbackManager.Factory.create();
	    
	    ShareDialog shareDialog = new ShareDialog(this);
	    shareDialog.registerCallback(
	    callbackManager,
	    new FacebookCallback<Sharer.Result>() {
	        @Override
	        public void onSuccess(Sharer.Result result) {
	        	
	        	Launcher._callback.FbshareCallback(String.format(Locale.TAIWAN, "{\"status\":\"onSuccess\",\"PostId\":\"%s\"}", result.getPostId()));
	        	FacebookShareActivity.this.finish();
	        	
	        }

	        @Override
	        public void onCancel() {
	        	
	        	Launcher._callback.FbshareCallback("{\"status\":\"onCancel\",\"PostId\":\"null\"}");
	        	FacebookShareActivity.this.finish();
	        }
	        
	        @Override
	    	public void onError(FacebookException ex) {
	        	
	        	Launcher._callback.FbshareCallback(String.format(Locale.TAIWAN, "{\"status\":\"onError\",\"message\":%s}", JSONObject.quote(ex.toString())));
	        	FacebookShareActivity.this.finish();
	    		
	    	}
	    });
	    
	    if (ShareDialog.canShow(ShareLinkContent.class)) {
	    	
	    	String share_mode = getIntent().getExtras().getString("mode");
	    	
	    	if (share_mode.contains("Link"))
	    	{
	    		String share_url = getIntent().getExtras().getString("share_url");
	    		
	    		ShareLinkContent content = new ShareLinkContent.Builder()
		        					.setContentUrl(Uri.parse(share_url))
		        					.build();
	    		
	    		shareDialog.show(content);
	    		
	    	} else if (share_mode.contains("Photos"))
	    	{
		        try
		        {
		        	Bitmap bmp = null;
		        	final ArrayList<String> img_url = getIntent().getExtras().getStringArrayList("img_url");
		        	
		        	List<SharePhoto> photos = new ArrayList<SharePhoto>();
		        	
		        	for (int i = 0; i < img_url.size(); i++)
		        	{
		        		if (img_url.get(i).contains("android_asset"))
		        		{
		        			String path = img_url.get(i).replace("file:///android_asset/", "");
		        			InputStream in = getAssets().open(path);
		        			bmp = BitmapFactory.decodeStream(in);
		        			in.close();
		        		} else {
		        			bmp = BitmapFactory.decodeFile(img_url.get(i));
		        		}
		        		
		        		SharePhoto photo = new SharePhoto.Builder()
			            				.setBitmap(bmp)
			            				.build();
		        		
		        		photos.add(photo);
		        	}
		        	
		        	final ShareContent shareContent = new SharePhotoContent.Builder()
											    	.setPhotos(photos)
											    	.build();
		        	
		        	shareDialog.show(shareContent);
		        	                
		        } catch (Exception e) {
		        	Log.e("G+", e.toString ());
		        	Launcher._callback.FbshareCallback(String.format(Locale.TAIWAN, "{\"status\":\"onError\",\"message\":%s}", JSONObject.quote(e.toString())));
		        	finish();
		        }
	    	}
        }
    }
}
