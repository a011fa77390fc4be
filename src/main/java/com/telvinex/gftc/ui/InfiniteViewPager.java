package com.telvinex.gftc.ui;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import com.telvinex.gftc.InfiniteViewPagerAdapter;

public class InfiniteViewPager extends ViewPager {

    public InfiniteViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        super.setAdapter(adapter);
        // 從中間開始，讓左右兩邊都能無限滑動；起點是第一個品項
        if (adapter instanceof InfiniteViewPagerAdapter) {
            int realCount = ((InfiniteViewPagerAdapter) adapter).getRealCount();
            if (realCount > 0) {
                int middle = adapter.getCount() / 2;
                setCurrentItem(middle - middle % realCount, false);
            }
        }
    }
}
