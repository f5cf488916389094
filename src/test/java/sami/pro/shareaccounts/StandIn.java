/*
 * Drives the app in tests against a local server: start swaps the app's Volley queue for one that
 * sends the app's remote hosts to that server, openApp and next build screens as Android would,
 * and idle and idleUntil run the main looper by its clock with frames paused.
 */
package sami.pro.shareaccounts;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import server.StandInServer;

/** Starts the stand-in server and points the app's request queue at it. */
class StandIn {
    static StandInServer start() throws Exception {
        pauseFrames();
        StandInServer server = new StandInServer(0, "stubs/server/accounts.json");
        String local = "http://127.0.0.1:" + server.getPort();
        Application app = Application.getInstance();
        app.requestQueue = Volley.newRequestQueue(app, new HurlStack(url -> url.replaceFirst(
                "^https://(api\\.shareaccounts|www\\.publisher|www\\.purchase-check)\\.example", local)));
        return server;
    }

    /** Builds the activity that the given one started last, as Android would. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T next(Activity from) throws ClassNotFoundException {
        // Takes the intent off the shadow's queue of started activities, so each one is built only
        // once; with none started this is null and the next line throws.
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
    }

    /** Opens the main screen and taps the catalog row at that index. */
    static BrowserAccount openApp(int index) throws ClassNotFoundException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView catalog = main.findViewById(R.id.recycler_app);
        catalog.scrollToPosition(index);
        // Lets the scroll lay the row out; without it the view holder at that index can be null.
        idle();
        catalog.findViewHolderForAdapterPosition(index).itemView.performClick();
        return next(main);
    }

    /**
     * Frames only when the looper's clock moves: SpotsDialog animates without end, and Robolectric
     * would otherwise run its frames inside one idle() for as long as it shows.
     */
    static void pauseFrames() {
        ShadowChoreographer.setPaused(true);
    }

    /** Runs the main looper for the next 50 ms of its clock. */
    static void idle() {
        pauseFrames();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** Runs the main looper until the condition holds, while Volley's threads answer (at most 10 s). */
    static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // At most 500 rounds of 50 ms looper clock plus 20 ms real sleep, and the sleep gives
        // Volley's threads time to post their answers; if the condition never holds it still
        // returns, without failing.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            idle();
            Thread.sleep(20);
        }
        idle();
    }
}
