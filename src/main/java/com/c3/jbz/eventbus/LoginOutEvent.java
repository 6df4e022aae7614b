package com.c3.jbz.eventbus;

/**
 * <h1>退出登录</h1>
 */
public class LoginOutEvent {
}
