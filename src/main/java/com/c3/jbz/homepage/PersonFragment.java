package com.c3.jbz.homepage;

import com.c3.jbz.app.C3App;

/**
 * The person tab: the home tab's page frame with the person centre page.
 */
public class PersonFragment extends HomePageFragment {
    @Override
    protected String getPageUrl() {
        return C3App.getInstance().getPersonUrl();
    }
}
