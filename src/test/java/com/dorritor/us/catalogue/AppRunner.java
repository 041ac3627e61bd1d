package com.dorritor.us.catalogue;

import static org.robolectric.Shadows.shadowOf;

import android.app.IntentService;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.dorritor.server.BackendServer;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

/**
 * Plays the host's part in running the app under Robolectric: the backend stand-in, the launch,
 * the services the app starts (Robolectric only records startService) and the main looper.
 */
public final class AppRunner {

    private AppRunner() {
    }

    /** @return the backend stand-in of this JVM, started on its first use. */
    public static BackendServer server() throws IOException {
        BackendServer server = BackendServer.getRunning();
        return server != null ? server : BackendServer.start(BackendServer.defaultPort());
    }

    /** Launches MainActivity from the intent and runs the app until start-up has settled. */
    public static ActivityController<MainActivity> launch(Intent intent) {
        // setup() drives create, start, postCreate, resume and visible; settle then drains the
        // start-up work those steps queued on the looper and as services.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        settle();
        return controller;
    }

    /** Taps the tutorial's start button, as a user at the end of the tutorial. */
    public static void finishTutorial(FragmentActivity activity) {
        activity.findViewById(com.dorritor.global.R.id.next_button).performClick();
        // The click only posts the transition, so settling is needed before callers look for the
        // next fragment.
        settle();
    }

    /** @return the first added fragment of the type, searched through child fragments too. */
    public static <T extends Fragment> T find(FragmentActivity activity, Class<T> type) {
        return find(activity.getSupportFragmentManager(), type);
    }

    private static <T extends Fragment> T find(FragmentManager manager, Class<T> type) {
        // A manager with no fragment list yields null instead of throwing, and that null is also
        // what the recursion returns for a fragment without children.
        if (manager == null || manager.getFragments() == null) {
            return null;
        }
        for (Fragment fragment : manager.getFragments()) {
            // Removed or not yet attached fragments are skipped along with their children, so a
            // fragment on its way out is never returned.
            if (fragment == null || !fragment.isAdded()) {
                continue;
            }
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
            // The search is depth-first, so a match nested in an earlier fragment wins over a
            // later sibling in the list.
            T child = find(fragment.getChildFragmentManager(), type);
            if (child != null) {
                return child;
            }
        }
        return null;
    }

    /** Runs started services and the main looper until nothing happens for a while. */
    public static void settle() {
        // A condition that never holds makes until() run to quiescence: it returns once 1500 ms
        // pass with no service and an idle looper, or at the 30 s deadline.
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return false;
            }
        }, 1500);
    }

    /**
     * Runs started services and the main looper until the condition holds, or until nothing has
     * happened for quietMillis.
     */
    public static boolean until(Callable<Boolean> condition, long quietMillis) {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // There is a hard cap of 30 seconds whatever quietMillis is, so a looper that keeps
        // posting work cannot hold the test forever.
        long deadline = System.currentTimeMillis() + 30000;
        long lastActivity = System.currentTimeMillis();
        try {
            while (System.currentTimeMillis() < deadline) {
                if (condition.call()) {
                    return true;
                }
                // Only one service is taken per turn; services started while it runs wait in the
                // queue for later turns.
                Intent service = app.getNextStartedService();
                // Busy is judged before idling. For example, with quietMillis 1500, a turn that
                // runs a service at t=0 means the loop can only stop on quiet after more than 1500
                // ms of empty turns.
                boolean busy = service != null || !shadowOf(Looper.getMainLooper()).isIdle();
                if (service != null) {
                    runService(service);
                }
                shadowOf(Looper.getMainLooper()).idle();
                if (busy) {
                    lastActivity = System.currentTimeMillis();
                } else if (System.currentTimeMillis() - lastActivity > quietMillis) {
                    return condition.call();
                } else {
                    Thread.sleep(20);
                }
            }
            // At the deadline the condition's own answer is returned, so a caller asserting on it
            // sees false if it never held.
            return condition.call();
        } catch (Exception e) {
            // Checked exceptions from the condition, a service or the sleep are wrapped, so the
            // test fails with the original cause attached.
            throw new RuntimeException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static void runService(Intent intent) throws Exception {
        // The service class is read from the intent's component, so the intent must be explicit,
        // and the cast assumes the class extends IntentService.
        Class<? extends IntentService> type = (Class<? extends IntentService>) Class.forName(intent.getComponent().getClassName());
        IntentService service = Robolectric.buildIntentService(type, intent).create().get();
        // onHandleIntent is protected, so it is reached by reflection on the IntentService
        // declaration. It runs synchronously on the calling thread instead of the service's worker
        // thread, and the built service is never destroyed.
        Method handle = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        handle.setAccessible(true);
        handle.invoke(service, intent);
    }
}
