package com.c3.jbz.eventbus;

/**
 * <h1>主题色已更新</h1>
 */
public class ThemeSetEvent {
}
