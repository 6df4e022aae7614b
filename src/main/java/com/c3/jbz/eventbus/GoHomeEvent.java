package com.c3.jbz.eventbus;

/**
 * <h1>回到首页</h1>
 */
public class GoHomeEvent {
}
