/** 百度 Frontia 替身（stand-in）：第三方登录得到的用户，以及它的详细资料 FrontiaUserDetail。 */
package com.baidu.frontia;

public class FrontiaUser {

	private String id;
	private String name;

	public FrontiaUser(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	/** 用户详细资料 */
	public static class FrontiaUserDetail {

		private String id;
		private String name;
		private String headUrl;

		public FrontiaUserDetail(String id, String name, String headUrl) {
			this.id = id;
			this.name = name;
			this.headUrl = headUrl;
		}

		public String getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		public String getHeadUrl() {
			return headUrl;
		}
	}
}
