/*
 * Subclasses the shared weibo share screen, setting csl_n to white in onfindView.
 */
package com.renranix.taiyuannews.weibo;

import com.renranix.taiyuannews.R;

public class WeibofenxiangActivity extends com.ellavel.weibo.WeibofenxiangActivity{

	@Override
	public void onfindView() {
		   csl_n=getResources().getColorStateList(R.color.white);
	}
}
