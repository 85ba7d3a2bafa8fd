/*
 * Hands out the global J2Cache channel; the tests put users into region ibps.context through it.
 */
package com.lc.ibps.base.framework.utils;

import net.oschina.j2cache.CacheChannel;
import net.oschina.j2cache.J2Cache;

/**
 * J2Cache工具类，配置见 j2cache.properties。
 *
 */
public class J2CacheUtil {

	public static CacheChannel getChannel() {
		return J2Cache.getChannel();
	}
}
