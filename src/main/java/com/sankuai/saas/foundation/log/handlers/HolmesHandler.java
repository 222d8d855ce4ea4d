/*
 * Deprecated Handler implementation that declares no members of its own.
 */
package com.sankuai.saas.foundation.log.handlers;

import com.sankuai.saas.foundation.log.Handler;

@Deprecated
public class HolmesHandler implements Handler {
}
