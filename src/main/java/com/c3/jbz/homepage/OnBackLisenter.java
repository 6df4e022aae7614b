package com.c3.jbz.homepage;

/**
 * The visible tab takes the back key from MainActivity.
 */
public interface OnBackLisenter {
    void onBackClick();
}
