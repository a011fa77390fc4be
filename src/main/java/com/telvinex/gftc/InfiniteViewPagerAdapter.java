/*
 * Feeds a ViewPager with card pages that seem endless: getCount reports Integer.MAX_VALUE, and
 * instantiateItem maps each page position back onto the item list with a modulo. Each page shows
 * an item's name and its bitmap, or a loading drawable when there is none. A tap starts
 * MycardwalletActivity for result from the hosting MycardonlineActivity, with the channel, the
 * kind and the item's index as extras.
 */
package com.telvinex.gftc;

import EvneLia.Mycarditemskind;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class InfiniteViewPagerAdapter extends PagerAdapter {
    /**
     * This must be a MycardonlineActivity, since the click handler casts it to one.
     */
    private Context mContext;
    private View view = null;
    private String _G_channel = null,_kind = null;

    private List<Mycarditemskind> items = new ArrayList<>();
    private static String TAG = "InfiniteViewPagerAdapter";

    public InfiniteViewPagerAdapter(Context context,List<Mycarditemskind> listimage, String G_channel, String kind) {
        mContext = context;
        // The list is kept by reference, so changes the caller makes to it show up in pages built
        // later.
        items = listimage;
        _G_channel = G_channel;
        _kind = kind;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Example: with 3 items, position 7 maps to item 1. An empty list makes getCount return 0,
        // so no page is requested and the modulo never divides by zero.
        int virtualPosition = position % getRealCount();

        // Layout and view ids are looked up by name at run time, so the resources page_content,
        // textview, imageView and loadingpic must exist in the package.
        int page_content = mContext.getResources().getIdentifier("page_content", "layout", mContext.getPackageName());
        LayoutInflater mLayoutInflater =(LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = mLayoutInflater.inflate(page_content, null);

        int textview = mContext.getResources().getIdentifier("textview", "id", mContext.getPackageName());
        TextView text = (TextView) view.findViewById(textview);
        text.setTextColor(Color.parseColor("#FFFFFF"));
        Mycarditemskind data = items.get(virtualPosition);
        text.setText(data.getName());
        int defaultid = view.getResources().getIdentifier("loadingpic", "drawable", view.getContext().getPackageName());
        int imageView = mContext.getResources().getIdentifier("imageView", "id", mContext.getPackageName());
        final ImageView img = (ImageView) view.findViewById(imageView);
        if (data.getImg() == null) {
            img.setImageResource(defaultid);
        } else {
            img.setImageBitmap(data.getImg());
        }
        // The name is stored as the tag so that the click handler can find the item's index again.
        view.setTag(data.getName());
        view.setClickable(true);
        view.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                MycardonlineActivity my = (MycardonlineActivity)mContext;
                my._runningActive = false;

                Intent intent = new Intent(mContext, MycardwalletActivity.class); //应用当前Activity和目标Activity
                intent.putExtra("G_channel", _G_channel);
                intent.putExtra("kind", _kind);

                String tag=v.getTag().toString();
                // G_type is the index of the first item whose name equals the tag. With names A,
                // B, A, a tap on the third page sends 0.
                for(int i = 0;i < items.size();i++){
                    Mycarditemskind	data = items.get(i);
                    if(data.getName().equals(tag)){
                        intent.putExtra("G_type", String.format(Locale.TAIWAN,"%d", i));
                        break;
                    }
                }
                //启动
                my.startActivityForResult(intent, my.RC_INNER_REQUEST);
            }
        });

        ViewPager vp = (ViewPager) container;
        vp.addView(view, 0);

        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View)object);
    }

    @Override
    public int getCount() {
        // Any non-empty list gives Integer.MAX_VALUE pages, which is what lets the modulo above
        // cycle through the items.
        return getRealCount() == 0 ? 0 : Integer.MAX_VALUE;
    }

    public int getRealCount() {
        return items.size();
    }
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
