/*
 * Stand-in for the social sign-in service, which cannot be had here: authorization. authorize
 * answers onSuccess for a signed-in account of the media type and onCancel otherwise;
 * getUserInfo gives that account's profile.
 */
package com.baidu.frontia.api;

import android.app.Activity;

import com.baidu.frontia.Frontia;
import com.baidu.frontia.FrontiaUser;

public class FrontiaAuthorization {

	public enum MediaType {
		SINAWEIBO, QZONE
	}

	/**
	 * Single sign-on through the media's own app; there is none on this machine.
	 */
	public void enableSSO(String mediaType, String appKey) {
	}

	public void authorize(Activity activity, String mediaType,
			FrontiaAuthorizationListener.AuthorizationListener listener) {
		// Answers at once and ignores the activity, with no sign-in page as the service shows, and
		// never calls onFailure.
		FrontiaUser.FrontiaUserDetail account = Frontia.account(mediaType);
		if (account == null) {
			listener.onCancel();
		} else {
			listener.onSuccess(new FrontiaUser());
		}
	}

	public void getUserInfo(String mediaType, FrontiaAuthorizationListener.UserInfoListener listener) {
		FrontiaUser.FrontiaUserDetail account = Frontia.account(mediaType);
		if (account == null) {
			listener.onFailure(-1, "not signed in");
		} else {
			listener.onSuccess(account);
		}
	}
}
