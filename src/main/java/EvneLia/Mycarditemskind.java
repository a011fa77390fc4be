package EvneLia;

import android.graphics.Bitmap;

public class Mycarditemskind {
	private String _Name = null;
	private String _PicUrl = null;
	private Bitmap _img = null;
	private boolean _done = false;
	
	public Mycarditemskind ()
    {
        
    }
	
	public void setDone ()
	{
		_done = true;
	}
	
	public boolean getDone ()
	{
		return _done;
	}
	
	public void setImg (Bitmap img)
	{
		_img = img;
	}
	
	public Bitmap getImg ()
	{
		return _img;
	}
	
	public void setName (String name)
	{
		_Name = name;
	}
	
	public String getName ()
	{
		return _Name;
	}
	
	public void setPicUrl (String pic)
	{
		_PicUrl = pic;
	}
	
	public String getPicUrl ()
	{
		return _PicUrl;
	}
}
