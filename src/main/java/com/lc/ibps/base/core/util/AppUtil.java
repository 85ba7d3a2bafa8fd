/*
 * Keeps the Spring ApplicationContext in a static field once Spring calls setApplicationContext on
 * this component, then offers property and bean lookup to code that is not injected.
 */
package com.lc.ibps.base.core.util;

import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

/**
 * 应用上下文工具类：读取配置、获取Bean。
 *
 */
@Component
public class AppUtil implements ApplicationContextAware {

	/**
	 * Null until Spring sets it, so any static lookup made before then throws
	 * NullPointerException.
	 */
	private static ApplicationContext context;

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) {
		AppUtil.context = applicationContext;
	}

	public static String getProperty(String key, String defaultValue) {
		return context.getEnvironment().getProperty(key, defaultValue);
	}

	public static <T> T getBean(Class<T> clazz) {
		return context.getBean(clazz);
	}

	public static Object getBean(String beanId) {
		return context.getBean(beanId);
	}
}
