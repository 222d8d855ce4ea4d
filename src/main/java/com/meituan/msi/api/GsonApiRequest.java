package com.meituan.msi.api;

/**
 * A call as the container sends it in JSON: the API's name and scope, who calls, and the
 * arguments, which are read into the API's request type when the call runs.
 */
public class GsonApiRequest<T> extends ApiRequest<T> {
}
