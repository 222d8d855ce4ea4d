package com.sankuai.scsx.common;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.sankuai.meituan.arbiter.hook.ArbiterHook;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric as the app's host: the Application comes from the manifest; this delivers the
 * launcher intent (or a given URI), follows each activity the app starts, clicks the texts asked
 * for, and prints each screen (class and visible texts) with a PNG of it.
 */
final class AppHost {

    /** One screen as shown: the activity and the texts of its window and its open dialogs. */
    static final class Screen {
        final Activity activity;
        final List<String> texts;

        Screen(Activity activity, List<String> texts) {
            this.activity = activity;
            this.texts = texts;
        }
    }

    private final File shots;
    private final List<Screen> screens = new ArrayList<>();
    private final List<Activity> launched = new ArrayList<>();
    private int toastsShown;

    AppHost(File shots) {
        this.shots = shots;
    }

    /**
     * Starts from the launcher, or from {@code uri} as a link would, then follows the app: each
     * activity it starts is launched in turn, and where none is started, the next of
     * {@code clicks} is clicked.
     */
    List<Screen> run(String uri, List<String> clicks, int maxScreens) {
        Application app = RuntimeEnvironment.getApplication();
        // the device's hardware service app is not installed on this host: binding to it fails, as
        // on a device without it (the host would otherwise connect the app to a null binder)
        shadowOf(app).declareActionUnbindable("com.sankuai.hardware.mthardwareservice.HARDWARE_MANAGER");
        Deque<String> pending = new ArrayDeque<>(clicks);
        Intent intent = uri == null
                ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                : new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).setPackage(app.getPackageName());
        Activity current = null;
        while (screens.size() < maxScreens) {
            if (intent != null) {
                System.out.println("-- start " + intent.toUri(0));
                current = launch(intent);
            } else if (current != null && !pending.isEmpty()) {
                String step = pending.poll();
                int eq = step.indexOf('=');
                boolean done = eq < 0 ? click(current, step) : type(current, step.substring(0, eq), step.substring(eq + 1));
                if (!done) {
                    System.out.println("-- no view shows \"" + (eq < 0 ? step : step.substring(0, eq)) + "\"");
                    break;
                }
                settle();
            } else {
                break;
            }
            if (current != null) {
                show(current);
            }
            results();
            intent = shadowOf(app).getNextStartedActivity();
        }
        return screens;
    }

    private Activity launch(Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName component = intent.getComponent();
        if (component == null) {
            ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
            if (info == null) {
                System.out.println("-- no activity takes " + intent);
                return null;
            }
            component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
            intent.setComponent(component);
        }
        try {
            // As the system does: through the instrumentation the app put in place, if any.
            Instrumentation instrumentation = ArbiterHook.getInstrumentation();
            Activity activity = instrumentation == null ? null
                    : instrumentation.newActivity(app.getClassLoader(), component.getClassName(), intent);
            if (activity == null) {
                activity = Class.forName(component.getClassName()).asSubclass(Activity.class).newInstance();
            }
            ActivityController.of(activity, intent).setup();
            launched.add(activity);
            settle();
            return activity;
        } catch (ReflectiveOperationException e) {
            System.out.println("-- can't create " + component.getClassName() + ": " + e);
            return null;
        }
    }

    /** Prints the result (code and plain extras) that each activity finished with, as its caller gets it. */
    private void results() {
        for (Activity activity : new ArrayList<>(launched)) {
            Intent data = shadowOf(activity).getResultIntent();
            int code = shadowOf(activity).getResultCode();
            if (activity.isFinishing() && (code != Activity.RESULT_CANCELED || data != null)) {
                launched.remove(activity);
                StringBuilder extras = new StringBuilder();
                if (data != null && data.getExtras() != null) {
                    for (String key : data.getExtras().keySet()) {
                        Object value = data.getExtras().get(key);
                        if (!(value instanceof android.os.Parcelable)) {
                            extras.append(' ').append(key).append('=').append(value);
                        }
                    }
                }
                System.out.println("-- " + activity.getClass().getSimpleName() + " finished: "
                        + (code == Activity.RESULT_OK ? "RESULT_OK" : code == Activity.RESULT_CANCELED ? "RESULT_CANCELED" : code) + extras);
            }
        }
    }

    /** Lets posted and delayed work, and short background work, run. */
    static void settle() {
        for (int i = 0; i < 10; i++) {
            ShadowLooper.idleMainLooper();
            ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    }

    private void show(Activity activity) {
        List<View> windows = windows(activity);
        List<String> texts = new ArrayList<>();
        for (View window : windows) {
            collectTexts(window, texts);
        }
        int index = screens.size() + 1;
        screens.add(new Screen(activity, texts));
        System.out.println("== screen " + index + ": " + activity.getClass().getName()
                + (activity.isFinishing() ? " (finishing)" : ""));
        for (String text : texts) {
            System.out.println("   " + text);
        }
        if (ShadowToast.shownToastCount() > toastsShown) {
            toastsShown = ShadowToast.shownToastCount();
            System.out.println("   (toast) " + ShadowToast.getTextOfLatestToast());
        }
        for (int w = 0; w < windows.size(); w++) {
            save(windows.get(w), String.format("%02d-%s%s.png", index, activity.getClass().getSimpleName(), w == 0 ? "" : "-dialog" + w));
        }
    }

    private static List<View> windows(Activity activity) {
        List<View> windows = new ArrayList<>();
        windows.add(activity.getWindow().getDecorView());
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.getWindow() != null) {
                windows.add(dialog.getWindow().getDecorView());
            }
        }
        return windows;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            CharSequence text = textView.getText();
            if (text != null && text.toString().trim().length() > 0) {
                // a password field shows dots, as on the screen
                boolean hidden = textView.getTransformationMethod() instanceof PasswordTransformationMethod;
                texts.add(hidden ? text.toString().replaceAll(".", "•") : text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }

    private static boolean click(Activity activity, String text) {
        List<View> windows = windows(activity);
        for (int w = windows.size() - 1; w >= 0; w--) {
            View target = find(windows.get(w), text);
            if (target != null) {
                System.out.println("-- click \"" + text + "\"");
                target.performClick();
                return true;
            }
        }
        return false;
    }

    /** Types {@code text} into the field that shows {@code hint}, as a user would. */
    private static boolean type(Activity activity, String hint, String text) {
        List<View> windows = windows(activity);
        for (int w = windows.size() - 1; w >= 0; w--) {
            View target = findHint(windows.get(w), hint);
            if (target != null) {
                System.out.println("-- type \"" + text + "\" into \"" + hint + "\"");
                target.requestFocus();
                ((TextView) target).setText(text);
                return true;
            }
        }
        return false;
    }

    private static View findHint(View view, String hint) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof EditText && hint.equals(String.valueOf(((EditText) view).getHint()).trim())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findHint(group.getChildAt(i), hint);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()).trim())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void save(View window, String name) {
        int width = window.getWidth() > 0 ? window.getWidth() : 320;
        int height = window.getHeight() > 0 ? window.getHeight() : 480;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        shots.mkdirs();
        File file = new File(shots, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            System.out.println("   [" + file.getPath() + "]");
        } catch (IOException e) {
            System.out.println("-- could not save " + file + ": " + e);
        }
    }
}
