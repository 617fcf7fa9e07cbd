// Stand-in for the device: the host's part (launcher, touch, screen) for the start command.
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.ImageButton;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Stand-in for the device: the host's part only (launcher, touch, screen, system events). It
 * starts the app the way a user does, through its launcher intent, then plays the steps of the
 * file named by the system property {@code steps}, one a line (README.md, "Starting the app",
 * lists them); the steps of the others around the device are {@link OtherSide}'s. It prints
 * activity changes, toasts and notifications as they happen. Every screen is the app's own; no
 * step reaches into its classes. Run it with {@code bash build/start.sh STEPS_FILE}.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = host.agent.ManagedDevice.class)
public class AppHost {

    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private int startId;
    private Application app;
    private OtherSide others;
    private NetworkInfo network;
    private boolean away;
    private String shown = "";
    private int toasts;
    private String notified = "";

    @Test
    public void run() throws Exception {
        app = RuntimeEnvironment.getApplication();
        others = new OtherSide(app);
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
        String rest = line.substring(p[0].length()).trim();
        switch (p[0]) {
            // performClick calls the click listener even when the view is disabled, and only being
            // shown is checked here. On a device, a disabled view ignores a finger's touch.
            case "tap": findView(p[1]).performClick(); break;
            case "tapText": tapText(rest, false); break;
            case "longTap": tapText(rest, true); break;
            case "type": ((TextView) findView(p[1])).setText(p.length > 2 ? p[2] : ""); break;
            case "menu": say(shadowOf(top()).clickMenuItem(id(p[1])) ? "menu item handled" : "menu item not handled"); break;
            case "back": back(); break;
            case "drawer": openDrawer(); break;
            case "scroll": scrollToEnd(findView(p[1])); break;
            case "link": link(rest); break;
            case "copy": copyPaste(p[1], android.R.id.copy); break;
            case "paste": copyPaste(p[1], android.R.id.paste); break;
            case "clipboard": clipboard(); break;
            case "notifications": notifications(false); break;
            case "openNotification": notifications(true); break;
            case "network": network("on".equals(p[1])); break;
            case "leave": leave(); break;
            case "return": comeBack(); break;
            case "pass": pass(duration(p[1])); break;
            case "wait": settle(Long.parseLong(p[1])); break;
            case "screen": screen(); break;
            case "peer": others.peer(rest); break;
            case "agent": others.agent(rest); break;
            case "intent": others.intent(rest); break;
            case "query": others.query(rest); break;
            default: say("unknown step: " + line);
        }
    }

    /** Lets the main looper and the background work run for about {@code ms} milliseconds. */
    private void settle(long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        do {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            shadowOf(Looper.getMainLooper()).idle();
            animateDrawers();
            followActivities();
            report();
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
    }

    /**
     * Does what the system does with the activities and services that the app starts, finishes
     * and stops; the services run once the activities have settled (the finished one destroyed,
     * the one below it started again), as on a device.
     */
    private void followActivities() {
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            startActivity(next);
        }
        while (!stack.isEmpty() && stack.peek().get().isFinishing()) {
            ActivityController<? extends Activity> done = stack.pop();
            Activity finished = done.get();
            if (!away) done.pause().stop();
            done.destroy();
            if (!stack.isEmpty()) {
                Activity below = stack.peek().get();
                ShadowActivity.IntentForResult forResult = shadowOf(below).getNextStartedActivityForResult();
                if (forResult != null) {
                    shadowOf(below).receiveResult(forResult.intent, shadowOf(finished).getResultCode(),
                            shadowOf(finished).getResultIntent());
                }
                if (!away) stack.peek().restart().resume();
            }
        }
        for (Iterator<ActivityController<? extends Activity>> i = stack.iterator(); i.hasNext(); ) {
            ActivityController<? extends Activity> below = i.next();
            if (below.get().isFinishing()) {
                i.remove();
                below.destroy();
            }
        }
        for (Intent stopped; (stopped = shadowOf(app).getNextStoppedService()) != null; ) {
            stopService(stopped.getComponent().getClassName());
        }
        for (Map.Entry<String, ServiceController<? extends Service>> s : new ArrayList<>(services.entrySet())) {
            if (shadowOf(s.getValue().get()).isStoppedBySelf()) stopService(s.getKey());
        }
        for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; ) {
            startService(next);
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
            // The other app comes to the front; the app's activities stay behind it
            Bundle extras = intent.getExtras();
            say("intent to another app: " + intent + (extras == null ? "" : " " + extras));
            leave();
            return;
        }
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(component.getClassName());
            // Only FLAG_ACTIVITY_CLEAR_TASK is honoured, and every other start pushes a new
            // instance. Android can reuse an activity already in the task and hand it the intent
            // through onNewIntent, through flags such as FLAG_ACTIVITY_CLEAR_TOP or
            // FLAG_ACTIVITY_SINGLE_TOP or through the manifest's launch modes.
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
                while (!stack.isEmpty()) stack.pop().pause().stop().destroy();
            } else if (!stack.isEmpty() && !away) {
                // The activity going behind is paused and stopped without onSaveInstanceState,
                // which Android calls on an activity it stops; leave does the same.
                stack.peek().pause().stop();
            }
            away = false;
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
                // The IntentService handles its one intent at once on this thread and is then
                // destroyed. On Android, onHandleIntent runs on a worker thread, and later intents
                // queue up for the same instance.
                Robolectric.buildIntentService((Class) cls, intent).create().handleIntent().destroy();
                return;
            }
            ServiceController<? extends Service> running = services.get(name);
            if (running == null) {
                running = Robolectric.buildService(cls, intent).create();
                services.put(name, running);
            }
            // startId counts over all services together, so one service can see gaps between its
            // ids. Android counts start ids per service.
            running.withIntent(intent).startCommand(0, ++startId);
        } catch (ClassNotFoundException | NullPointerException e) {
            say("no service for " + intent);
        }
    }

    /** Destroys a service the app stopped (stopService or stopSelf), as the system does. */
    private void stopService(String name) {
        ServiceController<? extends Service> running = services.remove(name);
        if (running != null) {
            running.destroy();
            say("service stopped: " + name.substring(name.lastIndexOf('.') + 1));
        }
    }

    /**
     * Taps (or long-presses) what shows the text: in a list, the list's item (its item click, or
     * its long press: the item's context menu); otherwise the nearest clickable view around it. A
     * text with neither, such as a title, is passed over for another view with the same text.
     */
    private void tapText(String text, boolean longPress) {
        for (View root : roots()) {
            for (View match : collect(root, v -> v.isShown() && (v instanceof TextView && text.equals(((TextView) v).getText().toString())
                    || v.getContentDescription() != null && text.equals(v.getContentDescription().toString())))) {
                for (View v = match; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
                    if (longPress ? v.isLongClickable() : v.isClickable()) {
                        if (longPress) v.performLongClick(); else v.performClick();
                        return;
                    }
                    if (v.getParent() instanceof AdapterView) {
                        AdapterView<?> list = (AdapterView<?>) v.getParent();
                        int position = list.getPositionForView(v);
                        if (longPress) list.showContextMenuForChild(v);
                        else list.performItemClick(v, position, list.getItemIdAtPosition(position));
                        return;
                    }
                }
            }
        }
        say("nothing to tap shows \"" + text + "\"");
    }

    /**
     * The back key, as the device delivers it: to the window in front (a shown dialog's, else the
     * activity's, whose key dispatch ends an action mode or closes a search before going back).
     */
    private void back() {
        View window = roots().get(0);
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /** Taps the toolbar's navigation button, which opens the drawer in the app. */
    private void openDrawer() {
        for (View toolbar : collect(top().getWindow().getDecorView(), v -> v instanceof Toolbar && v.isShown())) {
            for (View button : collect(toolbar, v -> v instanceof ImageButton && v.isShown())) {
                button.performClick();
                return;
            }
        }
        say("no navigation button shown");
    }

    /** Runs the drawers' slide animations, which a device runs as it draws frames. */
    private void animateDrawers() {
        if (stack.isEmpty()) return;
        for (View drawer : collect(top().getWindow().getDecorView(), v -> v instanceof DrawerLayout)) {
            drawer.computeScroll();
        }
    }

    /**
     * Drags a list to its last item (a conversation: to its oldest message) as a finger does, half
     * the list's height a move, and on through the rows the list adds on reaching its end.
     */
    private void scrollToEnd(View list) {
        if (list instanceof RecyclerView) {
            RecyclerView recycler = (RecyclerView) list;
            RecyclerView.LayoutManager layout = recycler.getLayoutManager();
            int toEnd = layout instanceof LinearLayoutManager && ((LinearLayoutManager) layout).getReverseLayout() ? -1 : 1;
            while (recycler.canScrollVertically(toEnd)) {
                recycler.scrollBy(0, toEnd * Math.max(1, recycler.getHeight() / 2));
                ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            }
        } else if (list instanceof AbsListView) {
            ((AbsListView) list).setSelection(((AbsListView) list).getCount() - 1);
        } else {
            say("not a list: " + list.getClass().getSimpleName());
        }
    }

    /** Taps a link (a clickable span) whose text contains the given text. */
    private void link(String text) {
        for (View root : roots()) {
            for (View v : collect(root, view -> view instanceof TextView && view.isShown() && ((TextView) view).getText() instanceof Spanned)) {
                Spanned spanned = (Spanned) ((TextView) v).getText();
                for (ClickableSpan span : spanned.getSpans(0, spanned.length(), ClickableSpan.class)) {
                    if (spanned.subSequence(spanned.getSpanStart(span), spanned.getSpanEnd(span)).toString().contains(text)) {
                        span.onClick(v);
                        return;
                    }
                }
            }
        }
        say("no link shows \"" + text + "\"");
    }

    /** The text field's own copy or paste of its context menu, on all of its text. */
    private void copyPaste(String name, int item) {
        TextView field = (TextView) findView(name);
        field.onTextContextMenuItem(android.R.id.selectAll);
        say(field.onTextContextMenuItem(item) ? "done" : "not done");
    }

    /** Prints the system clipboard's primary clip. */
    private void clipboard() {
        ClipData clip = ((ClipboardManager) app.getBaseContext().getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip();
        if (clip == null) {
            say("clipboard: empty");
        }
        for (int i = 0; clip != null && i < clip.getItemCount(); i++) {
            say("clipboard: " + clip.getItemAt(i).coerceToText(app));
        }
    }

    /** Prints the notifications, or opens the latest (its content intent), as the status bar does. */
    private void notifications(boolean open) throws Exception {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        if (!open) {
            for (StatusBarNotification n : shadowOf(manager).getActiveNotifications()) say("notification: " + describe(n.getNotification()));
            return;
        }
        StatusBarNotification latest = latestNotification();
        if (latest == null) {
            say("no notification");
        } else {
            latest.getNotification().contentIntent.send();
            if ((latest.getNotification().flags & Notification.FLAG_AUTO_CANCEL) != 0) manager.cancel(latest.getTag(), latest.getId());
        }
    }

    /** The notification posted last, or null. */
    private StatusBarNotification latestNotification() {
        StatusBarNotification latest = null;
        for (StatusBarNotification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getActiveNotifications()) {
            if (latest == null || n.getNotification().when >= latest.getNotification().when) latest = n;
        }
        return latest;
    }

    /** The notification's title, text and expanded text, those it has. */
    private static String describe(Notification n) {
        List<String> parts = new ArrayList<>();
        for (String key : new String[] {Notification.EXTRA_TITLE, Notification.EXTRA_TEXT, Notification.EXTRA_BIG_TEXT}) {
            CharSequence part = n.extras.getCharSequence(key);
            if (part != null && part.length() > 0) parts.add(part.toString());
        }
        return String.join(" / ", parts);
    }

    /** Turns the device's network off or on, and announces the change as the system does. */
    private void network(boolean on) {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (network == null) network = manager.getActiveNetworkInfo();
        shadowOf(manager).setActiveNetworkInfo(on ? network : null);
        // The broadcast carries no extras, so a receiver that reads them finds nothing. Android's
        // CONNECTIVITY_ACTION carries EXTRA_NETWORK_INFO and, when nothing is connected,
        // EXTRA_NO_CONNECTIVITY set to true.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /** The user leaves the app for another (home): the activity on top is paused and stopped. */
    private void leave() {
        if (away) return;
        away = true;
        if (!stack.isEmpty()) stack.peek().pause().stop();
    }

    /** The user comes back to the app: the activity on top is started and resumed again. */
    private void comeBack() {
        if (!away) return;
        away = false;
        if (!stack.isEmpty()) stack.peek().restart().resume();
    }

    /** 90s, 16m, 2h, or milliseconds. */
    private static long duration(String text) {
        long n = Long.parseLong(text.replaceAll("[smh]$", ""));
        return text.endsWith("h") ? TimeUnit.HOURS.toMillis(n) : text.endsWith("m") ? TimeUnit.MINUTES.toMillis(n)
                : text.endsWith("s") ? TimeUnit.SECONDS.toMillis(n) : n;
    }

    /** Lets time pass on the device's clock a second at a time, firing the alarms that fall due. */
    private void pass(long ms) throws Exception {
        for (long passed = 0; passed < ms; passed += 1000) {
            ShadowLooper.idleMainLooper(Math.min(1000, ms - passed), TimeUnit.MILLISECONDS);
            ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
            for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
                boolean elapsed = alarm.type == AlarmManager.ELAPSED_REALTIME || alarm.type == AlarmManager.ELAPSED_REALTIME_WAKEUP;
                // Alarms fire only in pass steps, at the end of each one-second step, so one can
                // go off up to a second after its trigger time. Waits and settles run the looper
                // but fire none, whereas a device fires alarms as their time comes.
                if (alarm.triggerAtTime <= (elapsed ? SystemClock.elapsedRealtime() : System.currentTimeMillis())) {
                    alarms.fireAlarm(alarm);
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
            followActivities();
            report();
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
        StatusBarNotification latest = latestNotification();
        if (latest != null && !describe(latest.getNotification()).equals(notified)) {
            notified = describe(latest.getNotification());
            say("notification: " + notified);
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

    /** What the user sees, the front first: the dialog shown, then the activity on top. */
    private List<View> roots() {
        List<View> roots = new ArrayList<>();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) roots.add(dialog.getWindow().getDecorView());
        if (!stack.isEmpty()) roots.add(top().getWindow().getDecorView());
        return roots;
    }

    private static List<View> collect(View view, Predicate<View> wanted) {
        List<View> out = new ArrayList<>();
        if (wanted.test(view)) out.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(collect(((ViewGroup) view).getChildAt(i), wanted));
        }
        return out;
    }

    /** The view with the id that is shown (the dialog's first); a view not shown can't be tapped. */
    private View findView(String name) {
        int id = id(name);
        for (View root : roots()) {
            for (View view : collect(root, v -> v.getId() == id && v.isShown())) return view;
        }
        throw new IllegalArgumentException("no view " + name + " shown");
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
        if (view instanceof Checkable) text += ((Checkable) view).isChecked() ? " [checked]" : " [not checked]";
        if (!name.isEmpty() || !text.isEmpty()) {
            say(indent + (name.isEmpty() ? "-" : name) + " " + view.getClass().getSimpleName() + text);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) dump(group.getChildAt(i), indent + (name.isEmpty() ? "" : "  "));
        }
    }

    static void say(String s) {
        System.out.println("[host] " + s);
    }
}
