// Stand-in for the outside messaging app's share SDK, which is not served under this package.
package com.tencent.mm.sdk.openapi;

public class WXWebpageObject {
	public String webpageUrl;
}
