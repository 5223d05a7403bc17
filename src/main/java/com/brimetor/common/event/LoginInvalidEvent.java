package com.brimetor.common.event;

/**
 * 登录失效：服务器返回 code 700 时发出
 */
public class LoginInvalidEvent {
}
