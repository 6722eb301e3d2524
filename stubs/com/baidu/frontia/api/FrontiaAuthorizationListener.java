/*
 * Stand-in for the social sign-in service, which cannot be had here: the listeners it answers.
 */
package com.baidu.frontia.api;

import com.baidu.frontia.FrontiaUser;

public class FrontiaAuthorizationListener {

	public interface AuthorizationListener {
		void onSuccess(FrontiaUser result);

		void onFailure(int errCode, String errMsg);

		void onCancel();
	}

	public interface UserInfoListener {
		void onSuccess(FrontiaUser.FrontiaUserDetail user);

		void onFailure(int errCode, String errMsg);
	}
}
