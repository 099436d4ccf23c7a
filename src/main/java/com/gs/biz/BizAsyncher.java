/*
 * Asyncher specialised to BizResult values; it adds no members of its own.
 */
package com.gs.biz;

import com.gs.framework.Asyncher;

public interface BizAsyncher extends Asyncher<BizResult> {
}
