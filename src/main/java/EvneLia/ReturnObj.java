package EvneLia;

import android.graphics.Bitmap;

public class ReturnObj {
	public String _url;
	public Bitmap _img;
	
	public ReturnObj ()
	{
		
	}
	
	public void setUrl (String url)
	{
	    _url = url;
	}
	
	public String getUrl()
	{  
		return _url;  
	}
			  
	public void setImg (Bitmap bmp)
	{
		_img = bmp;
	}
	
	public Bitmap getImg ()
	{
		return _img;
	}
}
