/*
 * Interface a screen implements to receive the loaded banner view, to learn whether an ad exists,
 * and to drop the banner after a click.
 */
package com.ellavel.ad;

import android.view.View;

/**
 * @category显示广告的适配器
 */
public interface AdAdapter {
	/**
	 * @category设置从服务器中加载的广告布局View
	 * @param adview 从服务器中加载的广告布局
	 */
	public void setAdview(View adview);
	/**
	 * @category设置是否有广告,如果有，在这里继续写显示广告的代码;
	 * 				      如果没有，则不必去写显示广告的代码
	 * @param hasads 是否有广告
	 */
	public void setHasAd(boolean hasads);
	public void remove();
}
