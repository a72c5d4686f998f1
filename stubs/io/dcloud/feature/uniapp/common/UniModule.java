// Stand-in for the uni-app runtime's module base class. The runtime sets mUniSDKInstance when it
// creates a module and forwards its Activity's results to onActivityResult.
package io.dcloud.feature.uniapp.common;

import android.content.Intent;

import io.dcloud.feature.uniapp.AbsSDKInstance;

public abstract class UniModule {
    public AbsSDKInstance mUniSDKInstance;

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
