package com.c3.jbz.homepage;

import com.c3.jbz.app.C3App;

/**
 * The cart tab: the home tab's page frame with the cart page.
 */
public class ShopCartFragment extends HomePageFragment {
    @Override
    protected String getPageUrl() {
        return C3App.getInstance().getShopCartUrl();
    }
}
