package sami.pro.shareaccounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsCatalogAndAsksConsent() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_app);
        assertEquals(19, list.getAdapter().getItemCount());
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("سناب شات", ((TextView) first.findViewById(R.id.nameapp)).getText().toString());
        assertEquals(0, activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_SHOW_TITLE);
        // consent is UNKNOWN on a new device: the form shows and the loading layout stays
        AlertDialog consent = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loading_layout).getVisibility());
        consent.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandIn.idle();
        assertEquals(View.GONE, activity.findViewById(R.id.loading_layout).getVisibility());
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertNull(activity.adView.getAdRequest().getNetworkExtrasBundle(com.google.ads.mediation.admob.AdMobAdapter.class));
    }
}
