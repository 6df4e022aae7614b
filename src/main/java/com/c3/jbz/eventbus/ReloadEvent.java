package com.c3.jbz.eventbus;

/**
 * <h1>重新加载</h1>
 */
public class ReloadEvent {
}
