/*
 * Lets the uni-app JavaScript side add a calendar event. saveEvent passes the JSON to
 * CalendarReminderUtils, which opens the system insert screen with startActivityForResult, and
 * keeps the JS callback in a field until onActivityResult answers it with true. On Android
 * versions below N the callback gets false at once. When there is no SDK instance or its context
 * is not an Activity, nothing happens and the callback is never invoked.
 */
package com.belvivia.uniplugin_module_calendar;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.widget.Toast;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

public class CalendarModule extends UniModule {


    String TAG = "CalendarModule";
    /**
     * Request code that CalendarReminderUtils passes to startActivityForResult. onActivityResult
     * does not compare against it.
     */
    public static int REQUEST_CODE = 2000;
    /**
     * Holds at most one pending JS callback. A second saveEvent before a result arrives overwrites
     * the first, so the earlier one is never answered.
     */
    private UniJSCallback callback;

    @UniJSMethod(uiThread = true)
    public void saveEvent(String eventJson, UniJSCallback jsCallback) {
        // The Activity check comes first because CalendarReminderUtils casts the context to
        // Activity to start the insert screen.
        if (mUniSDKInstance != null && mUniSDKInstance.getContext() instanceof Activity) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                CalendarReminderUtils.saveEvent(mUniSDKInstance.getContext(), eventJson);
                // Stored after the call returns. If saveEvent fails internally and starts no
                // activity, the callback stays stored until some later activity result arrives.
                callback = jsCallback;
            } else {
                showToast("当前手机系统版本过低不支持");
                if (jsCallback != null) {
                    jsCallback.invoke(false);
                }
            }
        }
    }

    /**
     * Invokes true for any request code and result code, so a cancelled insert is also reported as
     * true. The callback is then cleared, so later results do not answer it again.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (callback != null) {
            callback.invoke(true);
            callback = null;
        }
    }


    @UniJSMethod(uiThread = true)
    public void showToast(String msg) {
        if (mUniSDKInstance != null && mUniSDKInstance.getContext() instanceof Activity) {
            Toast.makeText(mUniSDKInstance.getContext(), msg, Toast.LENGTH_SHORT).show();
        }
    }

}
