/*
 * Runs the lines of the file named by the system property "calls" against the app's modules, with
 * Robolectric playing the device. It registers the calendar provider, starts the launcher activity
 * and makes it every module's host, then prints each line, runs it, drains the main looper and
 * reports what changed. Lines starting with "host" play the world outside the app: opening a
 * dynamic shortcut, tapping the native page, saving or cancelling a calendar insert, starting an
 * activity. Other lines call a method by reflection, filling its parameters from the words. The
 * fields opened, toasts and logs carry state between lines, so tap, save and cancel only work
 * after a line has started an activity for a result.
 */
package com.belvivia.minialotuser;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.CalendarContract;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.providers.calendar.CalendarProvider;
import com.belvivia.uniplugin_module_calendar.CalendarModule;
import com.belvivia.uniplugin_module_calendar.CalendarReminderUtils;
import com.belvivia.uniplugin_module_shortcut.ShortcutModule;
import com.belvivia.uniplugin_module_shortcut.ShortcutUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import io.dcloud.feature.uniapp.AbsSDKInstance;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import static org.robolectric.Shadows.shadowOf;

/**
 * Example that plays the uni-app runtime: it starts the app's launcher activity, creates the
 * modules with that Activity as their instance and runs the lines of the file named by -Dcalls.
 * Run: mvn -B -q test -Dtest=UniHost -Dcalls=src/example/calls.txt
 */
@RunWith(RobolectricTestRunner.class)
public class UniHost {
    /**
     * The application context, used for the package manager, the resources and the ShortcutManager
     * that both the dispatcher and the report read.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Insertion order fixes the order in which host(Activity) and result visit the modules, and
     * host() reads the "ShortcutModule" entry, so that key must stay registered.
     */
    private final Map<String, UniModule> modules = new LinkedHashMap<>();
    /**
     * The last activity started for a result, as seen by report; it stays null until one is seen,
     * so tap, save or cancel before then end in a NullPointerException printed as "failed:".
     */
    private ShadowActivity.IntentForResult opened;
    /**
     * The toast count already reported, so report prints a toast only when the count grows.
     */
    private int toasts;
    /**
     * Index of the next ShadowLog entry to report; it starts past the entries written during
     * setup.
     */
    private int logs;

    @Test
    public void run() throws Exception {
        // Registers the calendar provider under the authority the module and the save line use; it
        // must come before any line reaches the calendar.
        Robolectric.setupContentProvider(CalendarProvider.class, "com.android.calendar");
        modules.put("ShortcutModule", new ShortcutModule());
        modules.put("CalendarModule", new CalendarModule());
        // Starts the activity named by this package's launch intent and makes it the host of every
        // module before any line runs.
        host(start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())));
        // Skips the log entries written while the host started, so the first report shows only
        // what the first line caused.
        logs = ShadowLog.getLogs().size();
        // Reads the whole file up front; without -Dcalls, Paths.get receives null and the test
        // fails before any line runs.
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            try {
                // Splitting into at most three words keeps everything after the method name in the
                // last word. arguments can then split that remainder by the number of parameters
                // it has to fill, so a trailing JSON argument keeps its spaces.
                run(line.split("\\s+", 3));
            } catch (InvocationTargetException e) {
                System.out.println("threw: " + e.getCause());
            } catch (Exception e) {
                System.out.println("failed: " + e);
            }
            // Runs the work posted to the main looper during the line before report looks at
            // activities, toasts, logs and shortcuts.
            shadowOf(Looper.getMainLooper()).idle();
            report();
        }
    }

    /**
     * Picks the target by the first word: a registered module, the ShortcutUtils singleton, or
     * CalendarReminderUtils, which has a null target and so can only reach static methods.
     */
    private void run(String[] words) throws Exception {
        String rest = words.length > 2 ? words[2] : "";
        if (words[0].equals("host")) {
            hostLine(words.length > 1 ? words[1] : "", rest);
            return;
        }
        Object target = modules.get(words[0]);
        Class<?> type = target != null ? target.getClass() : null;
        if (words[0].equals("ShortcutUtils")) {
            target = ShortcutUtils.getInstance();
            type = ShortcutUtils.class;
        } else if (words[0].equals("CalendarReminderUtils")) {
            type = CalendarReminderUtils.class;
        }
        if (type == null || words.length < 2) {
            System.out.println("unknown line: " + String.join(" ", words));
            return;
        }
        // Takes the first public method with the right name whose parameters the remaining words
        // fit. Getting no usable method prints "unknown method". For modules, only @UniJSMethod
        // methods count, as in the uni-app bridge. getMethods returns overloads in no set order,
        // so two overloads that both fit may be picked either way.
        for (Method method : type.getMethods()) {
            if (!method.getName().equals(words[1]) || (target instanceof UniModule && !method.isAnnotationPresent(UniJSMethod.class))) {
                continue;
            }
            Object[] args = arguments(method.getParameterTypes(), rest);
            if (args != null) {
                Object result = method.invoke(target, args);
                // A void method prints nothing; a null result of a non-void method prints
                // "returned: null".
                if (method.getReturnType() != void.class) {
                    System.out.println("returned: " + result);
                }
                return;
            }
        }
        System.out.println("unknown method: " + words[0] + "." + words[1]);
    }

    /** The words fill the parameters that are not a Context or a callback; null when they do not fit. */
    private Object[] arguments(Class<?>[] types, String rest) throws Exception {
        // Context and callback parameters are supplied by the host, so only the other parameters
        // consume words.
        int wanted = 0;
        for (Class<?> type : types) {
            if (type != Context.class && type != UniJSCallback.class) {
                wanted++;
            }
        }
        // The limit gives the last parameter the whole remainder. For (String, JSONObject) and
        // rest "a {\"x\": 1}", the words are "a" and "{\"x\": 1}". An empty rest still gives one
        // empty word, so a one-parameter method gets "".
        String[] words = wanted == 0 ? new String[0] : rest.split("\\s+", wanted);
        // Too few words rejects this overload. So do any words at all when no parameter wants
        // them, which lets the caller try the next method of that name.
        if (words.length != wanted || (wanted == 0 && !rest.isEmpty())) {
            return null;
        }
        Object[] args = new Object[types.length];
        for (int i = 0, w = 0; i < types.length; i++) {
            Class<?> type = types[i];
            if (type == Context.class) {
                // Every Context parameter receives the current host activity, the one the modules
                // also hold.
                args[i] = host();
            } else if (type == UniJSCallback.class) {
                // The callback prints whatever the method passes it, each time it is invoked.
                args[i] = (UniJSCallback) data -> System.out.println("callback: " + data);
            } else {
                String word = words[w++];
                if (type == String.class) {
                    args[i] = word;
                } else if (type == com.alibaba.fastjson.JSONObject.class) {
                    args[i] = JSON.parseObject(word);
                } else if (type == Class.class) {
                    args[i] = Class.forName(word);
                } else if (type == int.class) {
                    // A word that is not an integer is taken as a drawable name and turned into
                    // its resource id. For example, an icon can be given by name, and an unknown
                    // name gives 0.
                    args[i] = word.matches("-?\\d+") ? Integer.parseInt(word) : app.getResources().getIdentifier(word, "drawable", app.getPackageName());
                } else if (type == long.class) {
                    // A non-numeric word throws NumberFormatException here, which run reports as
                    // "failed:".
                    args[i] = Long.parseLong(word);
                } else if (type == boolean.class) {
                    // Any word other than "true", in any case, gives false.
                    args[i] = Boolean.parseBoolean(word);
                } else {
                    // A parameter type with no conversion makes this overload unusable, so the
                    // search goes on.
                    return null;
                }
            }
        }
        return args;
    }

    /**
     * Each verb plays a step a user or another app would take; the verbs that answer a started
     * activity act on the intent kept in opened.
     */
    private void hostLine(String verb, String rest) throws Exception {
        // Plays a launcher tap on a dynamic shortcut: it starts that shortcut's intent and makes
        // the new activity every module's host.
        if (verb.equals("open")) {
            ShortcutManager manager = app.getSystemService(ShortcutManager.class);
            for (ShortcutInfo shortcut : manager.getDynamicShortcuts()) {
                if (shortcut.getId().equals(rest)) {
                    host(start(shortcut.getIntent()));
                    return;
                }
            }
            System.out.println("no dynamic shortcut " + rest);
        } else if (verb.equals("tap")) {
            // Starts a new instance of the last activity started for a result and clicks its first
            // TextView. It then hands the page's result code and intent to the modules.
            Activity page = start(opened.intent);
            find(page.getWindow().getDecorView()).performClick();
            result(shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        } else if (verb.equals("save")) {
            // Plays the calendar app's insert screen: it copies the intent's extras into a row of
            // the provider. Missing long extras become 0 and missing strings null, and an intent
            // without extras throws here.
            Bundle extras = opened.intent.getExtras();
            ContentValues event = new ContentValues();
            event.put(CalendarContract.Events.TITLE, extras.getString(CalendarContract.Events.TITLE));
            event.put(CalendarContract.Events.DESCRIPTION, extras.getString(CalendarContract.Events.DESCRIPTION));
            event.put(CalendarContract.Events.EVENT_LOCATION, extras.getString(CalendarContract.Events.EVENT_LOCATION));
            event.put(CalendarContract.Events.DTSTART, extras.getLong(CalendarContract.EXTRA_EVENT_BEGIN_TIME));
            event.put(CalendarContract.Events.DTEND, extras.getLong(CalendarContract.EXTRA_EVENT_END_TIME));
            event.put(CalendarContract.Events.RRULE, extras.getString(CalendarContract.Events.RRULE));
            app.getContentResolver().insert(Uri.parse("content://com.android.calendar/events"), event);
            result(Activity.RESULT_OK, null);
        } else if (verb.equals("cancel")) {
            result(Activity.RESULT_CANCELED, null);
        } else if (verb.equals("start")) {
            // Checks the class against the manifest first, so an unlisted activity is reported
            // instead of failing inside Robolectric.
            Intent intent = new Intent().setClassName(app.getPackageName(), rest);
            ResolveInfo resolved = app.getPackageManager().resolveActivity(intent, 0);
            if (resolved == null) {
                System.out.println("not in the manifest: " + rest);
                return;
            }
            Activity activity = start(intent);
            // Shows whether the activity finished itself while it was created and resumed.
            System.out.println(rest + " started, finishing: " + activity.isFinishing());
        } else {
            System.out.println("unknown host line: " + verb);
        }
    }

    /**
     * Depth-first, in child order, returns the first TextView, which includes buttons since they
     * extend TextView; null when there is none, and tap then fails on the click.
     */
    private TextView find(View view) {
        if (view instanceof TextView) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = find(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Every module receives the result with the request code of the last started activity; each
     * one decides from that code whether the result is its own.
     */
    private void result(int resultCode, Intent data) {
        for (UniModule module : modules.values()) {
            module.onActivityResult(opened.requestCode, resultCode, data);
        }
    }

    /**
     * Needs an explicit intent, since the class comes from the component; setup() creates, starts
     * and resumes the activity before returning it.
     */
    private Activity start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private Activity host() {
        // All modules are given the same activity by host(Activity), so reading it from one module
        // is enough.
        return (Activity) modules.get("ShortcutModule").mUniSDKInstance.getContext();
    }

    private void host(Activity activity) {
        for (UniModule module : modules.values()) {
            // Each module gets its own AbsSDKInstance, but all of them wrap the same activity.
            module.mUniSDKInstance = new AbsSDKInstance(activity);
        }
    }

    private void report() {
        // Robolectric keeps one queue of started activities for the whole app.
        for (ShadowActivity.IntentForResult started; (started = shadowOf(host()).getNextStartedActivityForResult()) != null; ) {
            // Keeps the last one, so the next tap, save or cancel answers the most recently
            // started activity.
            opened = started;
            Intent intent = started.intent;
            // An implicit intent, such as a calendar insert, has no component, so its action is
            // printed instead.
            System.out.println("started: " + (intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction())
                    + " request " + started.requestCode + extras(intent.getExtras()));
        }
        // Prints only the latest text, so if one line shows two toasts, only the second appears.
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        List<ShadowLog.LogItem> items = ShadowLog.getLogs();
        // Picks up after the last reported entry and prints only INFO and above, leaving VERBOSE
        // and DEBUG out.
        for (; logs < items.size(); logs++) {
            if (items.get(logs).type >= Log.INFO) {
                System.out.println("log: " + items.get(logs).tag + ": " + items.get(logs).msg);
            }
        }
        // Lists every dynamic and pinned shortcut after each line, not only the ones that changed.
        ShortcutManager manager = app.getSystemService(ShortcutManager.class);
        for (ShortcutInfo shortcut : manager.getDynamicShortcuts()) {
            System.out.println("dynamic shortcut: " + shortcut(shortcut));
        }
        for (ShortcutInfo shortcut : manager.getPinnedShortcuts()) {
            System.out.println("pinned shortcut: " + shortcut(shortcut));
        }
    }

    /**
     * Prints the id, label, icon drawable name and the intent's "shortcut" extra. The extra shows
     * "null" when the shortcut has no intent.
     */
    private String shortcut(ShortcutInfo shortcut) {
        return shortcut.getId() + " | " + shortcut.getShortLabel() + " | "
                + app.getResources().getResourceEntryName(shortcut.getIcon().getResId()) + " | "
                + (shortcut.getIntent() == null ? null : shortcut.getIntent().getStringExtra("shortcut"));
    }

    private String extras(Bundle extras) {
        StringBuilder text = new StringBuilder();
        // Sorted keys keep the output the same from run to run; a null bundle gives an empty
        // string.
        for (String key : extras == null ? new TreeSet<String>() : new TreeSet<>(extras.keySet())) {
            text.append(" ").append(key).append("=").append(extras.get(key));
        }
        return text.toString();
    }
}
