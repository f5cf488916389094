/*
 * Launches whatever activity the manifest marks as launcher and prints the app name, that
 * activity's class, the server port and the name in each catalog row. StandIn.start runs first so
 * the activity's requests go to the local server, which is stopped at the end.
 */
package sami.pro.shareaccounts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StandInServer;

/** The README's start command: launches the manifest's launcher activity and prints its catalog. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        StandInServer server = StandIn.start();
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity activity = Robolectric.buildActivity(
                (Class<Activity>) Class.forName(launch.getComponent().getClassName()), launch).setup().get();
        // Gives posted work 50 ms of looper clock before the catalog is read.
        StandIn.idle();
        System.out.println(context.getString(R.string.app_name) + " started: " + activity.getClass().getName()
                + ", stand-in server on port " + server.getPort());
        RecyclerView list = activity.findViewById(R.id.recycler_app);
        // getChildCount counts only rows laid out as views, so rows off screen are not printed.
        for (int i = 0; i < list.getChildCount(); i++) {
            System.out.println("  " + ((TextView) list.getChildAt(i).findViewById(R.id.nameapp)).getText());
        }
        server.stop();
    }
}
