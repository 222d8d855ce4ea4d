package com.meituan.ssologin.entity.request;

/**
 * 待办登录校验请求 (body of the access token exchange).
 */
public class CheckTodoRequest {
}
