package com.belvivia.uniplugin_module_shortcut.sp.das;

import com.belvivia.uniplugin_module_shortcut.sp.SpUtil;

/**
 * The ';'-joined record of the shortcut ids that ShortcutUtils has added, kept under one key.
 */
public class SpUtils {
    private static final String SHORT_CUT_RECORD = "shortCutRecord";

    public static String getHistoryShortCut() {
        return SpUtil.getSp().getString(SHORT_CUT_RECORD, "");
    }

    public static void setShortCutRecord(String record) {
        // apply updates the in-memory value at once and writes to disk in the background.
        SpUtil.getSp().edit().putString(SHORT_CUT_RECORD, record).apply();
    }
}
