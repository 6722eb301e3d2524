/*
 * Stand-in for the social sign-in service, which cannot be had here: a signed-in account.
 */
package com.baidu.frontia;

public class FrontiaUser {

	/**
	 * The account's profile.
	 */
	public static class FrontiaUserDetail {
		private final String name;
		private final String id;
		private final String headUrl;

		FrontiaUserDetail(String name, String id, String headUrl) {
			this.name = name;
			this.id = id;
			this.headUrl = headUrl;
		}

		public String getName() {
			return name;
		}

		public String getId() {
			return id;
		}

		public String getHeadUrl() {
			return headUrl;
		}
	}
}
