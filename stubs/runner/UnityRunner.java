// Stand-in for the Unity engine driving the game: not the real engine. Under Robolectric it lets
// Android create the application from the manifest, launches the launcher activity, then plays a
// script of Unity-side calls (file named by the "script" property), one line each:
//   <bridge class> <method> [json arguments]    e.g.  GalvaTixSDK sendEvent ["abc123"]
//   @start <activity class> | @pause | @resume | @destroy | @back | @button positive|negative|neutral | @wait <ms>
// Lines starting with # and blank lines are skipped. It prints every return value and started
// intent; UnitySendMessage prints itself. main exits 0, or 1 when a line threw.

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import stubserver.StubServer;

/**
 * Unlike Unity, where C# code reaches Java through AndroidJavaClass and AndroidJavaObject and
 * builds each call's signature from its own typed arguments, calls here come from a text script. A
 * bare class name is searched across a fixed package list, and an overload is picked by whether
 * the JSON arguments fit its parameters. Context parameters receive the current activity, and
 * instance methods run on the current activity or on a static singleton accessor rather than on an
 * object the caller holds.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class UnityRunner {
    /** Packages a bridge's simple name is looked up in. */
    private static final String[] PACKAGES = {
            "com.galvatix.libmediation", "com.galvatix.library", "com.garlavel.libmediation",
            "com.garlavel.libmediation.analytics", "com.garlavel.libmediation.bridge",
            "com.common.android.cdkey", "com.common.android.social_network",
            "com.norrivex.railway.empire.tycoon", "com.zenratra.auth", "com.zenratra.gamecode",
            "com.zenratra.storage", "com.zenratra.sdk.cconfig", "com.zenratra.sdk.dataacqu",
            "com.zenratra.core.plugin"};
    private static final String[] ACCESSORS = {"instance", "Instance", "getInstance", "getDefault"};

    /** Activities launched, the last one on top (current). */
    private final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    /** Activities now paused. */
    private final Set<ActivityController<? extends Activity>> paused = new HashSet<>();
    private int failures;
    private int toasts;

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(UnityRunner.class);
        for (Failure failure : result.getFailures()) {
            System.out.println("FAILED: " + failure.getMessage());
            if (!(failure.getException() instanceof AssertionError)) {
                failure.getException().printStackTrace(System.out);
            }
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** Runs before Robolectric creates the application, whose start already reaches the server. */
    @BeforeClass
    public static void startServer() {
        System.out.println("stand-in server " + StubServer.start(serverPort()));
    }

    @Test
    public void play() throws Exception {
        String script = System.getProperty("script", "example.script");
        List<String> lines = Files.readAllLines(Paths.get(script), StandardCharsets.UTF_8);
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("application " + app.getClass().getName());
        // The device has a store app and a mail app, so market links and mail resolve.
        handles(new ComponentName("store.app", "store.app.Main"), Intent.ACTION_VIEW, "market");
        handles(new ComponentName("mail.app", "mail.app.Main"), Intent.ACTION_SENDTO, "mailto");
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        launch(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch);
        afterLine();
        for (String line : lines) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            try {
                if (line.startsWith("@")) {
                    host(line.substring(1).split("\\s+"));
                } else {
                    call(line.split("\\s+", 3));
                }
                afterLine();
            } catch (Throwable e) {
                Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
                System.out.println("!! " + cause);
                for (StackTraceElement frame : cause.getStackTrace()) {
                    if (frame.getClassName().startsWith("jdk.internal.reflect.")
                            || frame.getClassName().equals(UnityRunner.class.getName())) {
                        break;
                    }
                    System.out.println("!!     at " + frame);
                }
                failures++;
            }
        }
        if (failures > 0) {
            throw new AssertionError(failures + " line(s) of " + script + " threw");
        }
    }

    private static void handles(ComponentName component, String action, String scheme) throws Exception {
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.addActivityIfNotPresent(component);
        pm.addIntentFilterForActivity(component, filter);
    }

    private static int serverPort() {
        String origin = System.getProperty("sdk.server");
        return origin == null ? 0 : java.net.URI.create(origin).getPort();
    }

    private Activity current() {
        return top().get();
    }

    private ActivityController<? extends Activity> top() {
        if (activities.isEmpty()) {
            throw new IllegalStateException("no activity is running");
        }
        return activities.get(activities.size() - 1);
    }

    private void pause(ActivityController<? extends Activity> controller) {
        if (paused.add(controller)) {
            controller.pause();
        }
    }

    private void resume(ActivityController<? extends Activity> controller) {
        if (paused.remove(controller)) {
            controller.resume();
        }
    }

    private void launch(Class<? extends Activity> cls, Intent intent) {
        if (!activities.isEmpty()) {
            pause(top());
        }
        System.out.println("launch " + cls.getName() + (intent.getExtras() == null ? "" : " " + intent.getExtras()));
        activities.add(Robolectric.buildActivity(cls, intent).setup());
    }

    private void host(String[] words) throws Exception {
        switch (words[0]) {
            case "start":
                Class<? extends Activity> cls = own(Class.forName(words[1])).asSubclass(Activity.class);
                launch(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
                break;
            case "pause":
                pause(top());
                break;
            case "resume":
                resume(top());
                break;
            case "destroy":
                current().finish();
                break;
            case "back":
                current().onBackPressed();
                break;
            case "button":
                AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
                if (dialog == null || !dialog.isShowing()) {
                    throw new IllegalStateException("no dialog is showing");
                }
                int which = words[1].equals("positive") ? AlertDialog.BUTTON_POSITIVE
                        : words[1].equals("negative") ? AlertDialog.BUTTON_NEGATIVE
                        : words[1].equals("neutral") ? AlertDialog.BUTTON_NEUTRAL : 0;
                if (which == 0) {
                    throw new IllegalArgumentException("@button positive, negative or neutral");
                }
                System.out.println("press " + dialog.getButton(which).getText());
                dialog.getButton(which).performClick();
                break;
            case "wait":
                // Background threads run for real meanwhile; Android's clock moves with the wait.
                for (long left = Long.parseLong(words[1]); left > 0; left -= 100) {
                    long step = Math.min(100, left);
                    Thread.sleep(step);
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
                }
                break;
            default:
                throw new IllegalArgumentException("unknown host line @" + words[0]);
        }
    }

    private void call(String[] words) throws Exception {
        if (words.length < 2) {
            throw new IllegalArgumentException("a call needs a class and a method");
        }
        Class<?> cls = bridge(words[0]);
        JSONArray args = words.length > 2 ? JSON.parseArray(words[2]) : new JSONArray();
        for (Method method : cls.getMethods()) {
            if (!method.getName().equals(words[1])) {
                continue;
            }
            Object[] values = convert(method.getParameterTypes(), args);
            if (values == null) {
                continue;
            }
            // In Unity an instance method is called on an AndroidJavaObject that the C# code
            // already holds; here target finds the receiver, either the current activity or
            // whatever a static accessor returns.
            Object target = Modifier.isStatic(method.getModifiers()) ? null : target(cls);
            Object ret = method.invoke(target, values);
            if (method.getReturnType() != void.class) {
                System.out.println("-> " + ret);
            }
            return;
        }
        throw new NoSuchMethodException(cls.getName() + "." + words[1] + " taking " + args);
    }

    /** A script calls only the game's own classes (under src/main/java), never a stand-in's. */
    private static Class<?> own(Class<?> cls) {
        // Only classes with a source file under src/main/java may be named here; Unity puts no
        // such limit on which Java classes C# can load.
        String file = cls.getName().replaceFirst("\\$.*", "").replace('.', '/') + ".java";
        if (!Files.exists(Paths.get("src/main/java", file))) {
            throw new IllegalArgumentException(cls.getName() + " is not the game's own class");
        }
        return cls;
    }

    private static Class<?> bridge(String name) throws ClassNotFoundException {
        // A dotted name is used as given, as with Unity's AndroidJavaClass, which only takes a
        // fully qualified name. A bare name is tried in every package of PACKAGES and must exist
        // in exactly one of them.
        if (name.contains(".")) {
            return own(Class.forName(name));
        }
        Class<?> found = null;
        for (String pkg : PACKAGES) {
            try {
                Class<?> cls = Class.forName(pkg + "." + name);
                if (found != null) {
                    throw new IllegalArgumentException(name + " is " + found.getName() + " and "
                            + cls.getName() + ": write the full name");
                }
                found = cls;
            } catch (ClassNotFoundException e) {
                // not in this package
            }
        }
        if (found == null) {
            throw new ClassNotFoundException(name);
        }
        return found;
    }

    /** The object an instance method is called on: the current activity or the singleton. */
    private Object target(Class<?> cls) throws Exception {
        if (Activity.class.isAssignableFrom(cls)) {
            if (!cls.isInstance(current())) {
                throw new IllegalStateException("the current activity is not a " + cls.getName());
            }
            return current();
        }
        for (String name : ACCESSORS) {
            try {
                Method accessor = cls.getMethod(name);
                if (Modifier.isStatic(accessor.getModifiers()) && cls.isAssignableFrom(accessor.getReturnType())) {
                    return accessor.invoke(null);
                }
            } catch (NoSuchMethodException e) {
                // try the next spelling
            }
        }
        throw new IllegalArgumentException(cls.getName() + " has no instance accessor");
    }

    /** Answers the parameter values for the JSON arguments, or null when they don't fit the types. */
    private Object[] convert(Class<?>[] types, JSONArray args) {
        Object[] values = new Object[types.length];
        int next = 0;
        for (int i = 0; i < types.length; i++) {
            Class<?> type = types[i];
            // Context parameters are filled with the current activity instead of taking a script
            // argument. In Unity the C# code passes the activity itself, usually the one it reads
            // from UnityPlayer.currentActivity.
            if (Context.class.isAssignableFrom(type)) {
                if (activities.isEmpty() || !type.isInstance(current())) {
                    return null;
                }
                values[i] = current();
                continue;
            }
            if (next >= args.size()) {
                return null;
            }
            Object arg = args.get(next++);
            if (arg == null) {
                if (type.isPrimitive()) {
                    return null;
                }
                values[i] = null;
            } else if (type == String.class && arg instanceof String) {
                values[i] = arg;
            } else if ((type == int.class || type == Integer.class) && isWhole(arg)) {
                values[i] = ((Number) arg).intValue();
            } else if ((type == long.class || type == Long.class) && isWhole(arg)) {
                values[i] = ((Number) arg).longValue();
            } else if ((type == float.class || type == Float.class) && arg instanceof Number) {
                values[i] = ((Number) arg).floatValue();
            } else if ((type == double.class || type == Double.class) && arg instanceof Number) {
                values[i] = ((Number) arg).doubleValue();
            } else if ((type == boolean.class || type == Boolean.class) && arg instanceof Boolean) {
                values[i] = arg;
            } else if (type == String[].class && arg instanceof JSONArray) {
                values[i] = ((JSONArray) arg).toJavaList(String.class).toArray(new String[0]);
            } else {
                return null;
            }
        }
        return next == args.size() ? values : null;
    }

    private static boolean isWhole(Object arg) {
        return arg instanceof Integer || arg instanceof Long;
    }

    /** Runs posted work, launches the app's own activities that were started, prints the other intents. */
    private void afterLine() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(Looper.getMainLooper()).idle();
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
            ComponentName component = intent.getComponent();
            if (component != null && component.getPackageName().equals(app.getPackageName())) {
                try {
                    launch(Class.forName(component.getClassName()).asSubclass(Activity.class), intent);
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException("started activity not found: " + component.getClassName(), e);
                }
            } else {
                System.out.println("started " + describe(intent));
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("toast " + ShadowToast.getTextOfLatestToast());
        }
        // Finished activities go through pause, stop and destroy; the one under them resumes.
        boolean topGone = false;
        for (int i = activities.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> controller = activities.get(i);
            if (controller.get().isFinishing()) {
                System.out.println("finish " + controller.get().getClass().getName());
                pause(controller);
                controller.stop().destroy();
                paused.remove(controller);
                topGone |= i == activities.size() - 1;
                activities.remove(i);
            }
        }
        if (topGone && !activities.isEmpty()) {
            resume(top());
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String describe(Intent intent) {
        StringBuilder out = new StringBuilder(String.valueOf(intent.getAction()));
        if (intent.getData() != null) {
            out.append(' ').append(intent.getData());
        }
        Intent inner = intent.getParcelableExtra(Intent.EXTRA_INTENT);
        if (inner != null) {
            out.append(" of ").append(describe(inner));
        }
        if (intent.getStringExtra(Intent.EXTRA_SUBJECT) != null) {
            out.append(" subject ").append(intent.getStringExtra(Intent.EXTRA_SUBJECT));
        }
        return out.toString();
    }
}
