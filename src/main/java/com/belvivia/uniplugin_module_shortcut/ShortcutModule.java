/*
 * Exposes methods to uni-app script through UniJSMethod. Each method acts only when the SDK
 * instance exists and its context is an Activity, and otherwise does nothing. Shortcut calls pass
 * to the ShortcutUtils singleton. When the app is opened from a shortcut, getIntent returns the
 * JSON stored in that shortcut, and clearIntent blanks it so a later read does not return the same
 * data again.
 */
package com.belvivia.uniplugin_module_shortcut;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.belvivia.uniplugin_module_shortcut.sp.SpUtil;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

public class ShortcutModule extends UniModule {

    /**
     * Used as the request code when starting NativePageActivity, and reused there as the result
     * code. It is public and not final, so changing it affects both.
     */
    public static int REQUEST_CODE = 1000;
    String TAG = "TestModule";

    /**
     * The callback may be null, in which case only the log line is written.
     */
    @UniJSMethod(uiThread = true)
    public void testAsyncFunc(JSONObject options, UniJSCallback callback) {
        Log.e(TAG, "testAsyncFunc--" + options);
        if (callback != null) {
            JSONObject data = new JSONObject();
            data.put("code", "success");
            callback.invoke(data);
        }
    }

    /**
     * Returns its value directly to script instead of through a callback.
     */
    @UniJSMethod(uiThread = false)
    public JSONObject testSyncFunc() {
        JSONObject data = new JSONObject();
        data.put("code", "success");
        return data;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles only results for REQUEST_CODE that carry a "respond" extra, like the one
        // NativePageActivity sets. Every other result goes to the superclass.
        if (requestCode == REQUEST_CODE && data != null && data.hasExtra("respond")) {
            Log.e(TAG, "原生页面返回----" + data.getStringExtra("respond"));
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @UniJSMethod(uiThread = true)
    public void gotoNativePage() {
        // startActivityForResult needs an Activity, which is why the context type is checked
        // before the cast.
        if (mUniSDKInstance != null && mUniSDKInstance.getContext() instanceof Activity) {
            Intent intent = new Intent(mUniSDKInstance.getContext(), NativePageActivity.class);
            ((Activity) (mUniSDKInstance.getContext())).startActivityForResult(intent, REQUEST_CODE);
        }
    }





    @UniJSMethod(uiThread = true)
    public void initShortcutModule() {
        if (mUniSDKInstance != null && mUniSDKInstance.getContext() instanceof Activity) {
            // Sets up SpUtil under the name "shortCut" with this activity's context.
            SpUtil.init(mUniSDKInstance.getContext(), "shortCut");
        }
    }

    @UniJSMethod(uiThread = true)
    public void addShortcut(String options) {
        if (mUniSDKInstance != null && mUniSDKInstance.getContext() instanceof Activity) {
           // options is the JSON text parsed by addMergeShortcut (title, icon, identifier,
           // packageName). Errors are shown as a toast and are not reported back to script.
           ShortcutUtils.getInstance().addMergeShortcut(mUniSDKInstance.getContext(),options);
        }
    }

    @UniJSMethod(uiThread = true)
    public void removeShortcut(String id) {
        if (mUniSDKInstance != null && mUniSDKInstance.getContext() instanceof Activity) {
            // Removes the dynamic shortcut with this id, its history record and its cached list
            // entry, on API 26 and above only.
            ShortcutUtils.getInstance().removeTargetShortCut(mUniSDKInstance.getContext(),id);
        }
    }

    @UniJSMethod(uiThread = true)
    public void clearAllShortcut() {
        if (mUniSDKInstance != null && mUniSDKInstance.getContext() instanceof Activity) {
            // Removes every dynamic shortcut and clears the history record and the cached list.
            ShortcutUtils.getInstance().removeLongPress(mUniSDKInstance.getContext());
        }
    }

    @UniJSMethod(uiThread = false)
    public String getIntent() {
        // Returns "" when there is no usable activity or intent. Returns null when the intent has
        // no "shortcut" extra.
        String intentStr = "";
        try {
            if (mUniSDKInstance != null && mUniSDKInstance.getContext() instanceof Activity) {
                if (((Activity) (mUniSDKInstance.getContext())).getIntent() != null) {
                    intentStr = ((Activity) (mUniSDKInstance.getContext())).getIntent().getStringExtra("shortcut");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return intentStr;
    }

    /**
     * Overwrites the extra with "" so getIntent no longer returns the earlier shortcut data.
     * Exceptions, such as a null intent, are only printed.
     */
    @UniJSMethod(uiThread = true)
    public void clearIntent() {
        try {
            if (mUniSDKInstance != null && mUniSDKInstance.getContext() instanceof Activity) {
                ((Activity) (mUniSDKInstance.getContext())).getIntent().putExtra("shortcut", "");
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    @UniJSMethod(uiThread = true)
    public void showToast(String options) {
        if (mUniSDKInstance != null && mUniSDKInstance.getContext() instanceof Activity) {
            Toast.makeText(mUniSDKInstance.getContext(), options, Toast.LENGTH_SHORT).show();
        }
    }


}
