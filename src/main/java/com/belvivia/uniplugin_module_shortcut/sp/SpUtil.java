package com.belvivia.uniplugin_module_shortcut.sp;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Opens the SharedPreferences that SpUtils reads and writes; ShortcutModule.initShortcutModule
 * calls init with "shortCut".
 */
public class SpUtil {
    /**
     * Null until init runs, so init must come before any SpUtils call.
     */
    private static SharedPreferences sp;

    public static void init(Context context, String name) {
        sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static SharedPreferences getSp() {
        return sp;
    }
}
