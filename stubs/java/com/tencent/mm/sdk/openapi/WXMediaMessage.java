// Stand-in for the outside messaging app's share SDK, which is not served under this package.
package com.tencent.mm.sdk.openapi;

import android.graphics.Bitmap;

// The api never sends (see WXAPIFactory), so nothing reads the page object or the thumbnail.
public class WXMediaMessage {
	public String title;
	public String description;

	/**
	 * Drops the page object, which the SDK's constructor keeps as the message's media object.
	 */
	public WXMediaMessage(WXWebpageObject obj) {
	}

	public void setThumbImage(Bitmap bmp) {
	}
}
