/*
 * Declares a public class with no members.
 */
package com.sankuai.saas.foundation.xunfei.component;

public class Actions {
}
