/*
 * Keeps one shared instance that builds launcher shortcuts and tracks them. The addShortcut
 * overloads store ShortcutInfo objects in an in-memory list and remember the context, and build()
 * then sends that list to ShortcutManager. addMergeShortcut runs this chain from JSON and, when
 * build() returns true, adds the id to a semicolon-joined history string kept through SpUtils. The
 * removal methods undo three things together: the system shortcut, the history record and the
 * cached list entry. A separate method asks the launcher to pin a shortcut.
 */
package com.belvivia.uniplugin_module_shortcut;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import com.belvivia.uniplugin_module_shortcut.sp.das.SpUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ShortcutUtils {
    /**
     * Created on the first getInstance call and shared by every caller afterwards.
     */
    private static ShortcutUtils shortcutUtils;
    /**
     * Set by each addShortcut call and read by build(). If build() runs before any addShortcut,
     * nothing is published and true is returned.
     */
    private Context mContext;

    /**
     * This list holds every shortcut added in this process, one entry per id. build() publishes the
     * whole list, so earlier entries stay visible.
     */
    private List<ShortcutInfo> shortcutInfoList = new ArrayList<>();


    /**
     * The second null test inside the lock stops two threads that both saw null from creating two
     * instances.
     */
    public static ShortcutUtils getInstance() {
        if (shortcutUtils == null) {
            synchronized (ShortcutUtils.class) {
                if (shortcutUtils == null) {
                    shortcutUtils = new ShortcutUtils();
                }
            }
        }
        return shortcutUtils;
    }

    private ShortcutUtils() {
    }

    /**
     * Returns the singleton so build() can be chained. Below API 25 nothing is stored, and nothing
     * is published until build() runs.
     */
    public ShortcutUtils addShortcut(Context context, Intent intent, String id, String shortLabel, String longLabel, int iconId) {
        if (shortcutUtils != null) {
            if (shortcutInfoList != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                    this.mContext = context;
                    ShortcutInfo shortcutInfo = new ShortcutInfo.Builder(context, id)
                                                      .setShortLabel(shortLabel)
                                                      .setLongLabel(longLabel)
                                                      .setIcon(Icon.createWithResource(context, iconId))
                                                      .setIntent(intent)
                                                      .build();
                    // Removing entries with the same id first keeps one entry per id. Adding "s1"
                    // twice leaves one entry holding the second labels and icon.
                    shortcutInfoList.removeIf(s -> s.getId().equals(id));
                    shortcutInfoList.add(shortcutInfo);
                }
            }
        }
        return shortcutUtils;
    }

    //packageName 自己的包名，data为传递的新参数
    public ShortcutUtils addShortcut(Context context, String packageName, String data, String id, String shortLabel, String longLabel, int iconId) {
        if (shortcutUtils != null) {
            if (shortcutInfoList != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                    this.mContext = context;
                    // Starts from the package's launch intent, sets ACTION_VIEW and attaches the
                    // raw data as the "shortcut" extra. ShortcutModule.getIntent reads that extra
                    // back when the app is opened from this shortcut.
                    Intent intent = context.getPackageManager()
                                            .getLaunchIntentForPackage(packageName);
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.putExtra("shortcut", data);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    ShortcutInfo shortcutInfo = new ShortcutInfo.Builder(context, id)
                                                        .setShortLabel(shortLabel)
                                                        .setLongLabel(longLabel)
                                                        .setIcon(Icon.createWithResource(context, iconId))
                                                        .setIntent(intent)
                                                        .build();
                    shortcutInfoList.removeIf(s -> s.getId().equals(id));
                    shortcutInfoList.add(shortcutInfo);
                }
            }
        }
        return shortcutUtils;
    }

    /**
     * Adds the accumulated list to the dynamic shortcuts, keeping those published earlier. Failures
     * are shown as a toast rather than thrown, and false is returned when nothing was published.
     */
    public boolean build() {
        try {
            // With an empty list, no stored context or an API level below 25, nothing is sent to
            // the system and the method still returns true.
            if (shortcutInfoList != null && shortcutInfoList.size() > 0) {
                if (mContext != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                        ShortcutManager shortcutManager = mContext.getSystemService(ShortcutManager.class);
                        // The whole list is sent each time, so ids already published are updated
                        // and new ones are added. The system returns false when rate-limited and
                        // throws when the per-app limit is exceeded, which leads to the catch.
                        return shortcutManager.addDynamicShortcuts(shortcutInfoList);
                    }
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            // Uses the stored context for the toast, since build() takes no context of its own.
            Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    /**
     * context  上下文
     * shortcutGuideClass  点击后唤起的页面
     */
    public void addShortCut(Context context, Class clazz, Class shortcutGuideClass, int iconId, int iconResId, String shortcutName) {
        // Asks the launcher to pin a shortcut (API 26+). The shortcut id is "id" + iconId, so the
        // same iconId refers to the same shortcut. Tapping it opens clazz; the callback PendingIntent
        // opens shortcutGuideClass.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                ShortcutManager shortcutManager = (ShortcutManager) context.getSystemService(Context.SHORTCUT_SERVICE);

                if (shortcutManager != null && shortcutManager.isRequestPinShortcutSupported()) {

                    Intent shortcutInfoIntent = new Intent(context, clazz);
                    shortcutInfoIntent.setAction(Intent.ACTION_VIEW);

                    PendingIntent pendingIntent = null;

                    //设置快捷方式点击, 唤起的页面
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        // API 31 and above require a mutability flag on a PendingIntent, so
                        // FLAG_IMMUTABLE is used there. Older versions use FLAG_UPDATE_CURRENT.
                        pendingIntent = PendingIntent.getActivity(context, 0, new Intent(context, shortcutGuideClass),PendingIntent.FLAG_IMMUTABLE);
                    } else {

                        pendingIntent = PendingIntent.getActivity(context, 0, new Intent(context, shortcutGuideClass), PendingIntent.FLAG_UPDATE_CURRENT);
                    }

                    ShortcutInfo pinShortcutInfo = new ShortcutInfo.Builder(context, "id" + iconId)
                            .setIcon(Icon.createWithResource(context, iconResId))
                            .setShortLabel(shortcutName)
                            .setIntent(shortcutInfoIntent)
                            .build();

                    // This only asks for a pin: the launcher shows its own confirmation, and the
                    // IntentSender is sent once the shortcut is pinned.
                    shortcutManager.requestPinShortcut(pinShortcutInfo, pendingIntent.getIntentSender());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void addMergeShortcut(Context context,String data){
        try {
            // Missing keys become "" through optString. Malformed JSON throws into the catch,
            // which shows the message as a toast.
            JSONObject obj = new JSONObject(data);
            String name = obj.optString("title");
            String iconCode = obj.optString("icon");
            String id = obj.optString("identifier");
            String packageName = obj.optString("packageName");
            ShortcutIconEnum shortcutIconEnum = ShortcutIconEnum.getTypeEnum(iconCode);
            if (shortcutIconEnum==null){
                Toast.makeText(context, "shortcut图片资源不匹配"+iconCode, Toast.LENGTH_SHORT).show();
                  return;
            }
            // The title is used as both the short and the long label, and the whole data string
            // goes into the intent. For example,
            // {"title":"Scan","icon":"APP_SCAN","identifier":"s1",...} makes shortcut s1 with the
            // scan drawable, or its Huawei variant when isHuaWei() is true.
            boolean published = addShortcut(context,packageName,data,id
            ,name,name,shortcutIconEnum.getJudgeIconId(isHuaWei()))
            .build();
            //记录一下添加操作
            if (published) {
                // The id is recorded only when build() returns true.
                addNewShortcutRecord(id);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reads the stored list, adds the id only if it is absent, and writes the list back. Adding
     * "s1" twice leaves one record.
     */
    public void addNewShortcutRecord(String recordId) {
        List<String> historyShortCut = getHistoryShortCut();
        if (!historyShortCut.contains(recordId)) {
            historyShortCut.add(recordId);
        }
        saveHistoryShortCut(historyShortCut);
    }

    /**
     * 删除指定快捷方式
     */
    public void removeTargetShortCut(Context context, String shortcutId) {
        // Below API 26 nothing is removed: not the system shortcut, the history record or the list
        // entry.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ShortcutManager shortcutManager = (ShortcutManager) context.getSystemService(Context.SHORTCUT_SERVICE);
            List<String> ids = new ArrayList<>();
            ids.add(shortcutId);
            shortcutManager.removeDynamicShortcuts(ids);
            removeHistoryShortCut(shortcutId);
            // Dropping the cached entry stops the next build() from publishing this shortcut
            // again. The loop stops at the first match.
            for (int i = 0; i<shortcutInfoList.size();i++){
                if (shortcutId.equals(shortcutInfoList.get(i).getId())){
                    shortcutInfoList.remove(i);
                    break;
                }
            }
        }
    }

    /**
     * 删除所有快捷方式
     * @param context 上下文
     */
    public void removeLongPress(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ShortcutManager shortcutManager = (ShortcutManager) context.getSystemService(Context.SHORTCUT_SERVICE);
            List<ShortcutInfo> shortcutInfos = new ArrayList<>();
            // Setting an empty list replaces all of the app's dynamic shortcuts with none. Pinned
            // shortcuts are not touched by this call.
            shortcutManager.setDynamicShortcuts(shortcutInfos);
            clearHistoryShortCut();
            // Clearing the list stops later build() calls from publishing removed shortcuts again.
            shortcutInfoList.clear();
        }
    }

    /**
     * 获取历史记录的快捷方式
     */
    public List<String> getHistoryShortCut() {
        // The record holds ids joined by ";", so "s1;s2" gives [s1, s2]. A null or empty record
        // gives an empty list.
        String record = SpUtils.getHistoryShortCut();
         String [] recordIds= TextUtils.isEmpty(record)?new String[]{}:record.split(";");
         List<String> historyShortCut = new ArrayList<>();
         for (int i = 0;i< recordIds.length;i++){
             historyShortCut.add(recordIds[i]);
         }
         return historyShortCut;
    }

    /**
     * 存放最新的历史记录
     * @param shortCutIds 所有记录id
     */
    public void saveHistoryShortCut(List<String> shortCutIds) {
        // String.join turns an empty list into "", the same value clearHistoryShortCut writes.
        SpUtils.setShortCutRecord(String.join(";", shortCutIds));
    }

    /**
     * 清除历史记录的快捷方式
     */
    public void clearHistoryShortCut() {
        SpUtils.setShortCutRecord("");
    }

    /**
     * 删除一条历史记录的快捷方式id
     *
     * @param id 快捷方式的id
     */

    public void removeHistoryShortCut(String id) {

        List<String> historyShortCut = getHistoryShortCut();

        // Removes the first matching id only. An absent id leaves the list unchanged, but it is
        // still written back.
        historyShortCut.remove(id);

        saveHistoryShortCut(historyShortCut);
    }

    public String getPhoneBrand() {
        // Lowercases the manufacturer name, or uses "unknown" when the name is null or empty.
        String phoneName = Build.MANUFACTURER;
        if (phoneName != null && phoneName.length() > 0) {
            phoneName = phoneName.toLowerCase();
        } else phoneName = "unknown";
        return phoneName;
    }


    /**
     * 是否华为手机
     */
    public boolean isHuaWei() {
        String phoneName = getPhoneBrand();
        // Matches substrings of the brand name that getPhoneBrand returns, such as "huawei" or
        // "honor".
        if (phoneName.contains("HUAWEI") || phoneName.contains("OCE") || phoneName.contains("huawei") || phoneName.contains("honor")) {
            return true;
        }
        return false;
    }


}
