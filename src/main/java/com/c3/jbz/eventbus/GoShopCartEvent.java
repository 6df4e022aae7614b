package com.c3.jbz.eventbus;

/**
 * <h1>去购物车</h1>
 */
public class GoShopCartEvent {
}
