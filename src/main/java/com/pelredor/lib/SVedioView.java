package com.pelredor.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

//启动视频的播放视图 (layout vedio)
public class SVedioView extends VideoView
{
	public SVedioView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
}
