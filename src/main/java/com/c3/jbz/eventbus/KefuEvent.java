package com.c3.jbz.eventbus;

/**
 * <h1>显示客服</h1>
 */
public class KefuEvent {
}
