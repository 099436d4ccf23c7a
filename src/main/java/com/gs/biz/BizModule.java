package com.gs.biz;

import com.gs.framework.Module;

/**
 * Biz module shall be backed by <code>BizApplication</code>, 
 * great advantage is simple to configure to using <code>BizUtility</code>
 * utility class. 
 */
public interface BizModule extends Module<BizResult, BizArgument> {
}
