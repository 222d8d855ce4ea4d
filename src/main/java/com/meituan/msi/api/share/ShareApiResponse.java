/*
 * Response type that declares no fields or behavior.
 */
package com.meituan.msi.api.share;

public class ShareApiResponse {
}
