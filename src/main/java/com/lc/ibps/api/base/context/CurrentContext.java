package com.lc.ibps.api.base.context;

import com.lc.ibps.api.base.model.User;

/**
 * 当前上下文。
 *
 */
public interface CurrentContext {

	/**
	 * 获取当前用户
	 *
	 * @return
	 */
	User getCurrentUser();
}
