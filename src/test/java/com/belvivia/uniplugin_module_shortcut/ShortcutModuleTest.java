/*
 * Tests ShortcutModule, ShortcutUtils and ShortcutIconEnum in Robolectric against the real
 * ShortcutManager that the launcher field reads. setUp starts the app's launcher activity, makes
 * it the module's host, initialises the module and clears all shortcuts. As a result, each test
 * begins with no dynamic shortcuts and an empty record. Shortcuts are added through the module
 * with the SCAN and DOOR JSON. Each test then checks what the ShortcutManager publishes and the id
 * record ShortcutUtils keeps. Later tests swap the host to the activity a shortcut opens, or to
 * the application context.
 */
package com.belvivia.uniplugin_module_shortcut;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.dcloud.PandoraEntry;
import io.dcloud.feature.uniapp.AbsSDKInstance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShortcutModuleTest {
    /**
     * Shortcut requests as JSON: a label, an icon code, an id and the package whose launch intent
     * the shortcut opens.
     */
    private static final String SCAN = "{\"title\":\"扫一扫\",\"icon\":\"APP_SCAN\",\"identifier\":\"scan\",\"packageName\":\"com.belvivia.minialotuser\"}";
    private static final String DOOR = "{\"title\":\"开门\",\"icon\":\"APP_OPEN_DOOR\",\"identifier\":\"door\",\"packageName\":\"com.belvivia.minialotuser\"}";

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * The same ShortcutManager the module publishes to, so the tests read back exactly what it
     * added.
     */
    private final ShortcutManager launcher = app.getSystemService(ShortcutManager.class);
    private Activity host;
    private ShortcutModule module;

    @Before
    public void setUp() throws Exception {
        // The launch intent names the app's entry activity, which becomes the host, as in the real
        // app.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        host = start(launch);
        module = new ShortcutModule();
        module.mUniSDKInstance = new AbsSDKInstance(host);
        // initShortcutModule comes first because it opens the SharedPreferences the shortcut
        // record is kept in; SpUtil's preferences stay null until then, so clearAllShortcut could
        // not update the record.
        module.initShortcutModule();
        module.clearAllShortcut();
    }

    /**
     * Needs an explicit intent; setup() creates, starts and resumes the activity, so its views
     * exist for clicking.
     */
    private Activity start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private String drawableName(int id) {
        return app.getResources().getResourceEntryName(id);
    }

    @Test
    public void iconCodesGiveTheirDrawablesAndUnknownCodesNull() {
        // Every code maps back to its own enum value. Its normal drawable starts with the shared
        // prefix, and the Huawei drawable is that name plus "_huawei".
        for (ShortcutIconEnum icon : ShortcutIconEnum.values()) {
            assertEquals(icon, ShortcutIconEnum.getTypeEnum(icon.getIconCode()));
            String name = drawableName(icon.getJudgeIconId(false));
            assertTrue(name.startsWith("ic_long_press_shortcut_"));
            assertEquals(name + "_huawei", drawableName(icon.getJudgeIconId(true)));
        }
        // The lift code's drawable is named floor, not after the code.
        assertEquals("ic_long_press_shortcut_floor", drawableName(ShortcutIconEnum.getTypeEnum("APP_CALL_LIFT").getJudgeIconId(false)));
        // Matching is case-sensitive, and empty, "null", null and unknown codes all give null.
        for (String code : Arrays.asList("APP_NONE", "app_scan", "", "null", null)) {
            assertNull(ShortcutIconEnum.getTypeEnum(code));
        }
    }

    @Test
    public void asyncFuncCallsBackSuccessAndSyncFuncReturnsIt() {
        List<Object> given = new ArrayList<>();
        // The async method answers once through the callback with the same JSON the sync method
        // returns.
        module.testAsyncFunc(new JSONObject(), given::add);
        assertEquals("{\"code\":\"success\"}", given.get(0).toString());
        assertEquals("{\"code\":\"success\"}", module.testSyncFunc().toJSONString());
    }

    @Test
    public void nativePageReturnsRespondAndOtherResultsGoToTheBase() throws Exception {
        // gotoNativePage starts NativePageActivity for a result from the host.
        module.gotoNativePage();
        ShadowActivity.IntentForResult opened = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(NativePageActivity.class.getName(), opened.intent.getComponent().getClassName());

        Activity page = start(opened.intent);
        ViewGroup content = page.findViewById(android.R.id.content);
        ((ViewGroup) content.getChildAt(0)).getChildAt(0).performClick();
        assertTrue(page.isFinishing());
        ShadowLog.clear();
        // Only the native page's own result makes the module write its TestModule log line.
        module.onActivityResult(opened.requestCode, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        assertEquals("原生页面返回----我是原生页面", ShadowLog.getLogsForTag("TestModule").get(0).msg);

        ShadowLog.clear();
        // The same request code with an intent lacking the page's data, and a different code with
        // the page's data, both leave no log. So the module needs both the code and the data.
        module.onActivityResult(opened.requestCode, Activity.RESULT_OK, new Intent());
        module.onActivityResult(1, Activity.RESULT_OK, shadowOf(page).getResultIntent());
        assertTrue(ShadowLog.getLogsForTag("TestModule").isEmpty());
    }

    @Test
    public void addShortcutPublishesItWithTheLaunchIntentAndRecordsItOnce() {
        // published by an earlier run of the app
        launcher.addDynamicShortcuts(Arrays.asList(new ShortcutInfo.Builder(app, "earlier").setShortLabel("e").setIntent(new Intent(Intent.ACTION_VIEW)).build()));
        module.addShortcut(SCAN);
        module.addShortcut(DOOR);
        // Adding the same id again must not publish or record it twice.
        module.addShortcut(SCAN);
        List<ShortcutInfo> shortcuts = launcher.getDynamicShortcuts();
        ShortcutInfo scan = shortcuts.stream().filter(s -> s.getId().equals("scan")).findFirst().get();
        assertEquals("扫一扫", scan.getShortLabel());
        assertEquals("扫一扫", scan.getLongLabel());
        assertEquals("ic_long_press_shortcut_scan", drawableName(scan.getIcon().getResId()));
        assertEquals(SCAN, scan.getIntent().getStringExtra("shortcut"));
        // The shortcut opens the package's launch activity and carries the whole request JSON in
        // its "shortcut" extra.
        assertEquals(PandoraEntry.class.getName(), scan.getIntent().getComponent().getClassName());
        // Three shortcuts are published: the earlier one, scan and door.
        assertEquals(3, shortcuts.size());
        // The record holds only ids added through the module, in first-add order and without
        // duplicates.
        assertEquals(Arrays.asList("scan", "door"), ShortcutUtils.getInstance().getHistoryShortCut());
    }

    @Test
    public void huaweiAndHonorDevicesGetTheHuaweiDrawable() {
        for (String maker : Arrays.asList("HUAWEI", "HONOR")) {
            // Each maker is checked on its own, after a clear, so get(0) is the shortcut just
            // added.
            ShadowBuild.setManufacturer(maker);
            module.clearAllShortcut();
            module.addShortcut(DOOR);
            assertEquals("ic_long_press_shortcut_door_huawei", drawableName(launcher.getDynamicShortcuts().get(0).getIcon().getResId()));
        }
        ShadowBuild.setManufacturer("Xiaomi");
        // Any other maker is not treated as Huawei.
        assertFalse(ShortcutUtils.getInstance().isHuaWei());
    }

    @Test
    public void badIconOrTextAddsNothingAndShowsAToast() {
        // An unknown icon code adds nothing and shows a toast ending with that code.
        module.addShortcut(SCAN.replace("APP_SCAN", "APP_NONE"));
        assertEquals("shortcut图片资源不匹配APP_NONE", ShadowToast.getTextOfLatestToast());
        // A missing icon shows the same toast without a code.
        module.addShortcut(SCAN.replace("\"icon\":\"APP_SCAN\",", ""));
        assertEquals("shortcut图片资源不匹配", ShadowToast.getTextOfLatestToast());
        // Text that is not JSON shows a third toast, and after all three neither the launcher nor
        // the record holds anything.
        module.addShortcut("not json");
        assertEquals(3, ShadowToast.shownToastCount());
        assertTrue(launcher.getDynamicShortcuts().isEmpty());
        assertTrue(ShortcutUtils.getInstance().getHistoryShortCut().isEmpty());
    }

    @Test
    public void removeShortcutTakesOneAndClearAllTakesAll() {
        module.addShortcut(SCAN);
        // The duplicate add keeps the record at one "scan" entry, so removing "door" leaves
        // exactly ["scan"].
        module.addShortcut(SCAN);
        module.addShortcut(DOOR);
        module.removeShortcut("door");
        assertEquals("scan", launcher.getDynamicShortcuts().get(0).getId());
        assertEquals(1, launcher.getDynamicShortcuts().size());
        assertEquals(Arrays.asList("scan"), ShortcutUtils.getInstance().getHistoryShortCut());

        module.removeShortcut("scan");
        // A removed id can be added again, and clearAllShortcut then empties both the launcher and
        // the record.
        module.addShortcut(DOOR);
        assertEquals("door", launcher.getDynamicShortcuts().get(0).getId());
        assertEquals(1, launcher.getDynamicShortcuts().size());
        module.clearAllShortcut();
        assertTrue(launcher.getDynamicShortcuts().isEmpty());
        assertTrue(ShortcutUtils.getInstance().getHistoryShortCut().isEmpty());
    }

    @Test
    public void openedFromAShortcutGetIntentReturnsItsJsonUntilCleared() throws Exception {
        module.addShortcut(SCAN);
        // Plays a launch from the shortcut: its intent starts the activity, which becomes the host
        // whose intent getIntent reads.
        module.mUniSDKInstance = new AbsSDKInstance(start(launcher.getDynamicShortcuts().get(0).getIntent()));
        assertEquals(SCAN, module.getIntent());
        // After clearIntent, getIntent returns an empty string, not null.
        module.clearIntent();
        assertEquals("", module.getIntent());
    }

    @Test
    public void showToastShowsTheText() {
        module.showToast("hello");
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void addShortCutAsksTheLauncherToPin() {
        int icon = ShortcutIconEnum.SHORTCUT_CARD.getIconResId();
        // Asks the launcher to pin a shortcut; the number 7 gives the id "id7", and the label and
        // icon id are passed through unchanged.
        ShortcutUtils.getInstance().addShortCut(host, PandoraEntry.class, PandoraEntry.class, 7, icon, "一卡通");
        ShortcutInfo pinned = launcher.getPinnedShortcuts().get(0);
        assertEquals("id7", pinned.getId());
        assertEquals("一卡通", pinned.getShortLabel());
        assertEquals(icon, pinned.getIcon().getResId());
    }

    @Test
    public void weChatEntriesResolveThroughTheManifestAndFinish() throws Exception {
        // Both WeChat entry activities must be exported in the manifest and finish as soon as they
        // are started.
        for (String name : Arrays.asList("WXEntryActivity", "WXPayEntryActivity")) {
            Intent intent = new Intent().setClassName(app.getPackageName(), "com.belvivia.minialotuser.wxapi." + name);
            assertTrue(app.getPackageManager().resolveActivity(intent, 0).activityInfo.exported);
            assertTrue(start(intent).isFinishing());
        }
    }

    @Test
    public void withoutAnActivityContextTheMethodsDoNothing() {
        // Adds one shortcut while the host is an activity, then switches to the application
        // context. Every later call must change nothing: no page, no toast, no new or removed
        // shortcut, and the record keeps "scan".
        module.addShortcut(SCAN);
        module.mUniSDKInstance = new AbsSDKInstance(app);
        module.gotoNativePage();
        module.showToast("hello");
        module.addShortcut(DOOR);
        module.removeShortcut("scan");
        module.clearAllShortcut();
        assertEquals("", module.getIntent());
        assertNull(shadowOf(host).getNextStartedActivityForResult());
        assertEquals(0, ShadowToast.shownToastCount());
        assertEquals(Arrays.asList("scan"), ShortcutUtils.getInstance().getHistoryShortCut());
        assertEquals(1, launcher.getDynamicShortcuts().size());
    }
}
