// Stand-in for the outside messaging app's share SDK, which is not served under this package.
package com.tencent.mm.sdk.openapi;

import android.graphics.Bitmap;

public class WXMediaMessage {
	public WXWebpageObject mediaObject;
	public String title;
	public String description;
	public Bitmap thumb;

	public WXMediaMessage(WXWebpageObject obj) {
		mediaObject = obj;
	}

	public void setThumbImage(Bitmap bmp) {
		thumb = bmp;
	}
}
