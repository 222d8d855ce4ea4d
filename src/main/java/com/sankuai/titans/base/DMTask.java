/*
 * Package-private holder for a type, key and value triple of strings.
 */
package com.sankuai.titans.base;

public class DMTask {

    String type;

    String key;

    String value;

    DMTask() {}
}
