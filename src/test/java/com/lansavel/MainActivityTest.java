/*
 * Robolectric tests that drive MainActivity's search form by typing into its three EditTexts and
 * clicking its buttons, then check the toast shown or the Intent the click started. setUp builds a
 * new activity before each test, so typed text never carries over from one test to the next. The
 * submit helper clicks the submit button and takes the next started activity from the shadow,
 * giving null when the click started nothing. The last test also builds VehicleDetailActivity
 * directly, with the extras the form sends.
 */
package com.lansavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;

import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.setupActivity(MainActivity.class);
    }

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private Intent submit() {
        activity.findViewById(R.id.submitButton).performClick();
        // getNextStartedActivity takes the intent out of the shadow's queue, so each submit sees
        // only what its own click started; null means the click was refused.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void submitRefusesBlankShortAndOfflineSearches() {
        assertNull(submit());
        assertEquals("Fields can't be blank.", ShadowToast.getTextOfLatestToast());

        // Only the registration field is filled and the other two stay blank, yet the message is
        // about length, not blanks, so one filled field is enough to pass the blank check.
        type(R.id.registrationNo, "MP09-AB1");
        assertNull(submit());
        assertEquals("Please check inserted number. It must be greater then 7 characters.",
                ShadowToast.getTextOfLatestToast());

        type(R.id.registrationNo, "MP09AB1234");
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Activity.CONNECTIVITY_SERVICE);
        // A null active network is how the shadow reports no connection; the number is now long
        // enough, so the connection check is what refuses this click.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertNull(submit());
        assertEquals("Please check your internet connection.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void submitStartsDetailsWithTheFirstFilledFieldsTagAndCleanedValue() {
        // Both registration and engine are filled, and registration wins with fieldNo "0". Spaces
        // and the dash are stripped while case is kept, so " mp 09-ab 1234 " becomes "mp09ab1234".
        type(R.id.registrationNo, " mp 09-ab 1234 ");
        type(R.id.engineNo, "K12MN1234567");
        Intent intent = submit();
        assertEquals(VehicleDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("0", intent.getStringExtra("fieldNo"));
        assertEquals("mp09ab1234", intent.getStringExtra("value"));

        // Emptying the registration field makes the engine field the first filled one, so fieldNo
        // moves to "1"; its value has nothing to strip and passes unchanged.
        type(R.id.registrationNo, "");
        intent = submit();
        assertEquals("1", intent.getStringExtra("fieldNo"));
        assertEquals("K12MN1234567", intent.getStringExtra("value"));

        type(R.id.engineNo, "");
        // The slash is stripped too, so "MA3EWDE1S/00123456" becomes "MA3EWDE1S00123456".
        type(R.id.chassisNo, "MA3EWDE1S/00123456");
        intent = submit();
        assertEquals("2", intent.getStringExtra("fieldNo"));
        assertEquals("MA3EWDE1S00123456", intent.getStringExtra("value"));
    }

    @Test
    public void clearEmptiesTheThreeFields() {
        type(R.id.registrationNo, "MP09AB1234");
        type(R.id.engineNo, "K12MN1234567");
        type(R.id.chassisNo, "MA3EWDE1S00123456");
        activity.findViewById(R.id.cancelconvbtn).performClick();
        for (int id : new int[] {R.id.registrationNo, R.id.engineNo, R.id.chassisNo}) {
            assertEquals("", ((EditText) activity.findViewById(id)).getText().toString());
        }
    }

    @Test
    public void bothScreensOpenWithTheirBanners() {
        assertTrue(activity.findViewById(R.id.adViewHeader) instanceof AdView);
        assertTrue(activity.findViewById(R.id.adViewFotter) instanceof AdView);

        // AsyncTask work runs inline on the calling thread, so the detail screen's lookup is done
        // inside setup(); isFinishing being false shows the screen stays open after that lookup.
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        Intent intent = new Intent(activity, VehicleDetailActivity.class)
                .putExtra("fieldNo", "0").putExtra("value", "DL01AB1234");
        VehicleDetailActivity details = Robolectric.buildActivity(VehicleDetailActivity.class, intent).setup().get();
        assertFalse(details.isFinishing());
        for (int id : new int[] {R.id.adViewHeader, R.id.adViewMiddle, R.id.adViewFotter}) {
            assertTrue(details.findViewById(id) instanceof AdView);
        }
    }
}
