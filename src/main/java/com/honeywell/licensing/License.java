package com.honeywell.licensing;

/**
 * A license's state as the license callbacks hand it back.
 */
public class License {
}
