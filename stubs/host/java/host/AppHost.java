// Stand-in for the device: the host's part (launcher, touch, screen) for the start command.
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Stand-in for the device: the host's part only (launcher, touch, screen). It starts the app the
 * way a user does, through its launcher intent, then plays the steps of the file named by the
 * system property {@code steps}, one a line: {@code tap <view-id-name>}, {@code type <view-id-name> <text>},
 * {@code menu <item-id-name>}, {@code back}, {@code wait <ms>}, {@code screen}. It prints activity
 * changes and toasts as they happen. Every screen is the app's own; no step reaches into its classes.
 * Run it with {@code bash build/start.sh STEPS_FILE}.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = host.agent.ManagedDevice.class)
public class AppHost {

    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private int startId;
    private Application app;
    private String shown = "";
    private int toasts;

    @Test
    public void run() throws Exception {
        app = RuntimeEnvironment.getApplication();
        HostServices.start(app);
        try {
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            say("launch " + launch.getComponent().flattenToShortString());
            startActivity(launch);
            settle(500);
            String file = System.getProperty("steps");
            if (file != null && !file.isEmpty()) {
                try (BufferedReader in = new BufferedReader(new FileReader(file))) {
                    for (String line; (line = in.readLine()) != null; ) {
                        line = line.trim();
                        if (line.isEmpty() || line.startsWith("#")) continue;
                        say("> " + line);
                        step(line);
                        settle(200);
                    }
                }
            }
        } finally {
            HostServices.stop();
        }
    }

    private void step(String line) throws Exception {
        String[] p = line.split("\\s+", 3);
        switch (p[0]) {
            case "tap": findView(p[1]).performClick(); break;
            case "type": ((TextView) findView(p[1])).setText(p.length > 2 ? p[2] : ""); break;
            case "menu": say(shadowOf(top()).clickMenuItem(id(p[1])) ? "menu item handled" : "menu item not handled"); break;
            case "back": top().onBackPressed(); break;
            case "wait": settle(Long.parseLong(p[1])); break;
            case "screen": screen(); break;
            default: say("unknown step: " + line);
        }
    }

    /** Lets the main looper and the background work run for about {@code ms} milliseconds. */
    private void settle(long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        do {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            shadowOf(Looper.getMainLooper()).idle();
            followActivities();
            report();
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
    }

    /** Does what the system does with the activities and services that the app starts and finishes. */
    private void followActivities() {
        for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; ) {
            startService(next);
        }
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            startActivity(next);
        }
        while (!stack.isEmpty() && stack.peek().get().isFinishing()) {
            ActivityController<? extends Activity> done = stack.pop();
            Activity finished = done.get();
            done.pause().stop().destroy();
            if (!stack.isEmpty()) {
                Activity below = stack.peek().get();
                ShadowActivity.IntentForResult forResult = shadowOf(below).getNextStartedActivityForResult();
                if (forResult != null) {
                    shadowOf(below).receiveResult(forResult.intent, shadowOf(finished).getResultCode(),
                            shadowOf(finished).getResultIntent());
                }
                stack.peek().restart().resume();
            }
        }
    }

    private void startActivity(Intent intent) {
        ComponentName component = intent.getComponent();
        if (component == null) {
            ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
            if (info == null) {
                say("no activity for " + intent);
                return;
            }
            component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
        }
        if (!component.getPackageName().equals(app.getPackageName())) {
            say("intent to another app: " + intent);
            return;
        }
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(component.getClassName());
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
                while (!stack.isEmpty()) stack.pop().pause().stop().destroy();
            } else if (!stack.isEmpty()) {
                stack.peek().pause().stop();
            }
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
            stack.push(controller);
            controller.setup();
        } catch (ClassNotFoundException e) {
            say("missing activity " + component.getClassName());
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void startService(Intent intent) {
        ComponentName component = intent.getComponent();
        if (component != null && !component.getPackageName().equals(app.getPackageName())) {
            return; // another app's service: its stand-in answers the binding
        }
        String name = component == null ? null : component.getClassName();
        try {
            Class<? extends Service> cls = (Class<? extends Service>) Class.forName(name);
            if (IntentService.class.isAssignableFrom(cls)) {
                Robolectric.buildIntentService((Class) cls, intent).create().handleIntent().destroy();
                return;
            }
            ServiceController<? extends Service> running = services.get(name);
            if (running == null || shadowOf(running.get()).isStoppedBySelf()) {
                running = Robolectric.buildService(cls, intent).create();
                services.put(name, running);
            }
            running.withIntent(intent).startCommand(0, ++startId);
        } catch (ClassNotFoundException | NullPointerException e) {
            say("no service for " + intent);
        }
    }

    private void report() {
        String now = stack.isEmpty() ? "(none)" : stack.peek().get().getClass().getSimpleName();
        if (!now.equals(shown)) {
            shown = now;
            say("activity: " + now);
        }
        int count = ShadowToast.shownToastCount();
        if (count != toasts) {
            toasts = count;
            say("toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    private Activity top() {
        if (stack.isEmpty()) throw new IllegalStateException("no activity");
        return stack.peek().get();
    }

    private int id(String name) {
        int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
        if (id == 0) throw new IllegalArgumentException("no id " + name);
        return id;
    }

    private View findView(String name) {
        int id = id(name);
        Dialog dialog = ShadowDialog.getLatestDialog();
        View view = dialog != null && dialog.isShowing() ? dialog.findViewById(id) : null;
        if (view == null) view = top().findViewById(id);
        if (view == null) throw new IllegalArgumentException("no view " + name + " on screen");
        return view;
    }

    private void screen() {
        say("screen: " + (stack.isEmpty() ? "(none)" : top().getClass().getName()));
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            say("  dialog:");
            dump(dialog.getWindow().getDecorView(), "    ");
        }
        if (ShadowToast.getLatestToast() != null) say("  last toast: " + ShadowToast.getTextOfLatestToast());
        if (!stack.isEmpty()) dump(top().getWindow().getDecorView(), "  ");
    }

    private void dump(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        String name = "";
        if (view.getId() != View.NO_ID) {
            try {
                name = view.getResources().getResourceEntryName(view.getId());
            } catch (Resources.NotFoundException e) {
                name = "#" + view.getId();
            }
        }
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        if (!name.isEmpty() || !text.isEmpty()) {
            say(indent + (name.isEmpty() ? "-" : name) + " " + view.getClass().getSimpleName() + text);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) dump(group.getChildAt(i), indent + (name.isEmpty() ? "" : "  "));
        }
    }

    private static void say(String s) {
        System.out.println("[host] " + s);
    }
}
