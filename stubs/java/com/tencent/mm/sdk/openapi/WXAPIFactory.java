// Stand-in for the outside messaging app's share SDK, which is not served under this package.
// The messaging app is never installed here: the api it hands out says so and sends nothing.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {
	/**
	 * Its api answers false to every call and sends nothing, unlike the SDK's, which reports the
	 * real install state and sends.
	 */
	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			public boolean registerApp(String id) {
				return false;
			}

			public boolean isWXAppInstalled() {
				return false;
			}

			public boolean sendReq(SendMessageToWX.Req req) {
				return false;
			}
		};
	}
}
