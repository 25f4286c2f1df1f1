package com.beldenix.universal.tv.remote.control.roku;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.startup.InitializationProvider;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app as a launcher would and prints each screen that shows, with its texts. It asserts
 * nothing: run it with the README's start command. Its helpers also serve the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRun {

    /** Starts the process's lifecycle and the manifest's launcher activity. */
    public static Activity launch() {
        Robolectric.setupContentProvider(InitializationProvider.class, "com.beldenix.universal.tv.remote.control.roku.androidx-startup");
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("com.beldenix.universal.tv.remote.control.roku");
        String name = org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(launcher, 0).activityInfo.name;
        return start(launcher.setClassName("com.beldenix.universal.tv.remote.control.roku", name));
    }

    /** Creates, starts and resumes the activity the intent names. */
    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper for the given time, as it would pass. */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The activity the given one started last, started in turn; null if none. */
    public static Activity next(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null || intent.getComponent() == null ? null : start(intent);
    }

    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view.getContentDescription() != null) {
            texts.add("[" + view.getContentDescription() + "]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** The dialog on top of the screen, if one is showing. */
    public static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName() + ": " + texts(activity.getWindow().getDecorView()));
        Dialog dialog = dialog();
        if (dialog != null) {
            System.out.println("   dialog: " + texts(dialog.getWindow().getDecorView()));
        }
    }

    @Test
    public void run() {
        Activity splash = launch();
        print(splash);
        idle(5000);
        Activity next = next(splash);
        print(next != null ? next : splash);
        Dialog paywall = dialog();
        if (next == null && paywall != null) {
            paywall.findViewById(res.ViewIds.skipButton).performClick();
            idle(100);
            Dialog ad = dialog();
            if (ad != null && ad != paywall) {
                System.out.println("   dialog: " + texts(ad.getWindow().getDecorView()));
                ad.dismiss();
                idle(100);
            }
            next = next(splash);
        }
        while (next != null) {
            idle(11000);
            print(next);
            next = next(next);
        }
    }
}
