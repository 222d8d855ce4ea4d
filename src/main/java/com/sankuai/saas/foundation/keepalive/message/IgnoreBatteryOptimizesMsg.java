/*
 * Declares an empty message class with no fields or methods, so only its type can carry meaning.
 */
package com.sankuai.saas.foundation.keepalive.message;

public class IgnoreBatteryOptimizesMsg {
}
