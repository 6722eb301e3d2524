/*
 * Stand-in for the social sign-in service, which cannot be had here: its entry point. No social
 * account is signed in on this machine unless a run signs one in with signIn.
 */
package com.baidu.frontia;

import com.baidu.frontia.api.FrontiaAuthorization;

import java.util.HashMap;
import java.util.Map;

public class Frontia {
	static final Map<String, FrontiaUser.FrontiaUserDetail> ACCOUNTS = new HashMap<String, FrontiaUser.FrontiaUserDetail>();
	private static final FrontiaAuthorization AUTHORIZATION = new FrontiaAuthorization();
	private static FrontiaUser currentAccount;

	public static FrontiaAuthorization getAuthorization() {
		return AUTHORIZATION;
	}

	public static void setCurrentAccount(FrontiaUser user) {
		currentAccount = user;
	}

	/**
	 * Signs an account of the media type (a FrontiaAuthorization.MediaType name) in on this
	 * machine, so that authorizing it succeeds.
	 */
	public static void signIn(String mediaType, String name, String id, String headUrl) {
		ACCOUNTS.put(mediaType, new FrontiaUser.FrontiaUserDetail(name, id, headUrl));
	}

	/**
	 * The signed-in account of the media type, or null.
	 */
	public static FrontiaUser.FrontiaUserDetail account(String mediaType) {
		return ACCOUNTS.get(mediaType);
	}
}
