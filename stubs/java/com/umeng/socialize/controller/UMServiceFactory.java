// Stand-in for the Umeng social SDK class com.umeng.socialize.controller.UMServiceFactory: hands out
// the stand-in UMSocialService.
package com.umeng.socialize.controller;

public class UMServiceFactory {
	public static UMSocialService getUMSocialService(String descriptor) {
		return new UMSocialService();
	}
}
