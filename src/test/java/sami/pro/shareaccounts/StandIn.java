package sami.pro.shareaccounts;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

import java.util.function.BooleanSupplier;

import server.StandInServer;

/** Starts the stand-in server and points the app's request queue at it. */
class StandIn {
    static StandInServer start() throws Exception {
        StandInServer server = new StandInServer(0, "stubs/server/accounts.json");
        String local = "http://127.0.0.1:" + server.getPort();
        Application app = Application.getInstance();
        app.requestQueue = Volley.newRequestQueue(app, new HurlStack(url -> url.replaceFirst(
                "^https://(api\\.shareaccounts|www\\.publisher|www\\.purchase-check)\\.example", local)));
        return server;
    }

    /** Runs the main looper until the condition holds, while Volley's threads answer (at most 10 s). */
    static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(getMainLooper()).idle();
    }
}
