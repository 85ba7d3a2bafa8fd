/*
 * Returns, on every call, a new user built from the properties ibps.user.id, ibps.user.account and
 * ibps.user.fullname.
 */
package com.lc.ibps.stubs;

import com.lc.ibps.api.base.context.CurrentContext;
import com.lc.ibps.api.base.model.User;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * 替身（stand-in）：登录服务不在本组件内重建，当前用户固定取自配置 ibps.user.id、ibps.user.account、ibps.user.fullname。
 *
 */
@Component
public class StubCurrentContext implements CurrentContext {

	@Value("${ibps.user.id}")
	private String userId;
	@Value("${ibps.user.account}")
	private String account;
	@Value("${ibps.user.fullname}")
	private String fullname;

	@Override
	public User getCurrentUser() {
		return new StubUser(userId, account, fullname);
	}

	/**
	 * 替身用户
	 */
	public static class StubUser implements User {

		private final String userId;
		private final String account;
		private final String fullname;

		public StubUser(String userId, String account, String fullname) {
			this.userId = userId;
			this.account = account;
			this.fullname = fullname;
		}

		@Override
		public String getUserId() {
			return userId;
		}

		@Override
		public String getAccount() {
			return account;
		}

		@Override
		public String getFullname() {
			return fullname;
		}
	}
}
