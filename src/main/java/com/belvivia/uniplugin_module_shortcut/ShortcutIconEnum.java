/*
 * Maps the icon codes sent from script, such as "APP_SCAN", to drawable resources. Each constant
 * holds a display name, its code, a default drawable and a Huawei-specific drawable.
 * ShortcutUtils.addMergeShortcut looks up a constant with getTypeEnum and then takes the drawable
 * from getJudgeIconId.
 */
package com.belvivia.uniplugin_module_shortcut;

public enum  ShortcutIconEnum {

    SHORTCUT_SCAN("扫一扫","APP_SCAN",R.drawable.ic_long_press_shortcut_scan,R.drawable.ic_long_press_shortcut_scan_huawei),
    SHORTCUT_CARD("一卡通","APP_ONE_CARD",R.drawable.ic_long_press_shortcut_card,R.drawable.ic_long_press_shortcut_card_huawei),
    SHORTCUT_FLOOR("一键呼梯","APP_CALL_LIFT",R.drawable.ic_long_press_shortcut_floor,R.drawable.ic_long_press_shortcut_floor_huawei),
    SHORTCUT_DOOR("一键开门","APP_OPEN_DOOR",R.drawable.ic_long_press_shortcut_door,R.drawable.ic_long_press_shortcut_door_huawei),
    SHORTCUT_COMMON("通用功能","APP_COMMON",R.drawable.ic_long_press_shortcut_common,R.drawable.ic_long_press_shortcut_common_huawei);

    private String name;

    private String iconCode;

    private int iconResId;

    private int huaweiResId;

    ShortcutIconEnum(String name, String iconCode, int iconResId, int huaweiResId) {
        this.name = name;
        this.iconCode = iconCode;
        this.iconResId = iconResId;
        this.huaweiResId = huaweiResId;
    }

    /**
     * Compares codes exactly and case-sensitively, in declaration order. Null or empty input, the
     * text "null", or an unknown code such as "app_scan" all give null, which callers must check.
     */
    public static ShortcutIconEnum getTypeEnum(String iconCode) {
        if (StringUtils.isEmpty(iconCode)) {
            return null;
        }
        for (ShortcutIconEnum type : values()) {
            if (type.iconCode.equals(iconCode)) {
                return type;
            }
        }
        return null;
    }

    public String getName() {
        return name;
    }

    /**
     * Setters change the shared enum constant for the whole process, so a later getTypeEnum call
     * matches against the new code.
     */
    public void setName(String name) {
        this.name = name;
    }

    public String getIconCode() {
        return iconCode;
    }

    public void setIconCode(String iconCode) {
        this.iconCode = iconCode;
    }

    public int getIconResId() {
        return iconResId;
    }

    public void setIconResId(int iconResId) {
        this.iconResId = iconResId;
    }

    public int getHuaweiResId() {
        return huaweiResId;
    }

    public void setHuaweiResId(int huaweiResId) {
        this.huaweiResId = huaweiResId;
    }

    /**
     * For example, SHORTCUT_SCAN gives its _huawei drawable when isHuawei is true and the plain
     * drawable otherwise.
     */
    public int getJudgeIconId(boolean isHuawei) {
        if (isHuawei) {
            return huaweiResId;
        }
        return iconResId;
    }
}
