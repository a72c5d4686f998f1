// Stand-in for the uni-app runtime's page instance: a module reaches its host through getContext().
package io.dcloud.feature.uniapp;

import android.content.Context;

public class AbsSDKInstance {
    private final Context context;

    public AbsSDKInstance(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
