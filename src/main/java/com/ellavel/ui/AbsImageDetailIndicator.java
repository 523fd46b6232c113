/*
 * Contract for a page indicator that binds to a ViewPager and relays its page changes.
 */
package com.ellavel.ui;

import android.support.v4.view.ViewPager;

public interface AbsImageDetailIndicator extends ViewPager.OnPageChangeListener {

    public void setViewPager(ViewPager view);

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

}
