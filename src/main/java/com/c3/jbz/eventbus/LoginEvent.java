package com.c3.jbz.eventbus;

/**
 * <h1>登录成功</h1>
 */
public class LoginEvent {
}
