// Stand-in for the China Mobile login SDK's custom auth-page control callback.
package com.cmic.sso.sdk.utils.rglistener;

import android.content.Context;

public interface CustomInterface {
    void onClick(Context context);
}
