/*
 * Treats a char sequence as empty when it is null, has length zero, or is the String "null".
 */
package com.belvivia.uniplugin_module_shortcut;

public class StringUtils {
    public static boolean isEmpty(CharSequence cs) {
        if (cs == null) {
            return true;
        } else {
            return cs.equals("") || cs.equals("null") || cs.length() <= 0;
        }
    }
}
