/*
 * Gets the current user from the single CurrentContext bean that AppUtil finds; if there is none,
 * or more than one, the lookup throws.
 */
package com.lc.ibps.base.web.context;

import com.lc.ibps.api.base.context.CurrentContext;
import com.lc.ibps.api.base.model.User;
import com.lc.ibps.base.core.util.AppUtil;

/**
 * 上下文工具类。
 *
 */
public class ContextUtil {

	/**
	 * 获取当前用户
	 *
	 * @return
	 */
	public static User getCurrentUser() {
		return AppUtil.getBean(CurrentContext.class).getCurrentUser();
	}
}
