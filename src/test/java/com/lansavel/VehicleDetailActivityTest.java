/*
 * Robolectric tests that open VehicleDetailActivity with the fieldNo and value extras and let its
 * lookups run against RtoSite, served on loopback from the data file. They then check the text
 * views, row visibility and dialogs. The server starts once for the class and stops after it.
 * Before each test, AsyncTask work is set to run inline, so each lookup has finished by the time
 * setup() or a click returns. Small helpers click and idle the main looper, compare texts, check
 * visibility, or check the "No Information found" dialog.
 */
package com.lansavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import rtosite.RtoSite;

/**
 * Details, owner address, financer and back, from VehicleDetailActivity's own start, against the
 * RTO site stand-in in stubs/.
 */
@RunWith(RobolectricTestRunner.class)
public class VehicleDetailActivityTest {
    private static HttpServer site;

    @BeforeClass
    public static void startSite() throws Exception {
        // DATA is a relative path, so the tests need the project root as working directory.
        site = RtoSite.start(RtoSite.PORT, RtoSite.DATA);
    }

    @AfterClass
    public static void stopSite() {
        site.stop(0);
    }

    @Before
    public void runLookupsInline() {
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
    }

    private static VehicleDetailActivity open(String fieldNo, String value) {
        Intent intent = new Intent(Intent.ACTION_VIEW).putExtra("fieldNo", fieldNo).putExtra("value", value);
        return Robolectric.buildActivity(VehicleDetailActivity.class, intent).setup().get();
    }

    private static void click(VehicleDetailActivity activity, int id) {
        activity.findViewById(id).performClick();
        // Idling the main looper runs whatever the click posted before the test reads the screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(VehicleDetailActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Views and values are paired by position; values must have at least as many entries as views.
     */
    private static void assertTexts(VehicleDetailActivity activity, int[] views, String... values) {
        for (int i = 0; i < views.length; i++) {
            assertEquals(values[i], text(activity, views[i]));
        }
    }

    private static void assertNoInformationDialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertEquals("No Information found", shadowOf(dialog).getTitle().toString());
        // reset clears the latest dialog, so a later check in the same test cannot pass on this
        // one.
        ShadowAlertDialog.reset();
    }

    private static void assertShown(VehicleDetailActivity activity, int... rows) {
        for (int row : rows) {
            assertEquals(View.VISIBLE, activity.findViewById(row).getVisibility());
        }
    }

    @Test
    public void searchFillsTheThirteenDetails() {
        VehicleDetailActivity activity = open("0", "MP09AB1234");
        assertTexts(activity, new int[] {R.id.registerNameValue, R.id.ownerNameValue, R.id.chassisNoValue,
                R.id.engineNoValue, R.id.rtoNameValue, R.id.manufYearValue, R.id.registerDateValue,
                R.id.ownerNumberValue, R.id.issuedOnValue, R.id.colorValue, R.id.classValue, R.id.makerValue,
                R.id.modelValue}, "MP09AB1234", "RAMESH KUMAR SHARMA", "MA3EWDE1S00123456", "K12MN1234567",
                "INDORE", "2015", "12-Mar-2015", "1", "12-Mar-2015", "WHITE", "Motor Car", "MARUTI SUZUKI INDIA LTD",
                "SWIFT VDI");
        // A successful search shows no dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // fieldNo "1" searches by engine number, and "MP497TC98765" finds a different vehicle,
        // registered as MP20EF9012.
        assertEquals("MP20EF9012", text(open("1", "MP497TC98765"), R.id.registerNameValue));
    }

    @Test
    public void unknownOrNonMpNumberShowsNoInformation() {
        open("0", "MP99ZZ9999");
        assertNoInformationDialog();
        // A number outside the data gives the same dialog as an unknown one.
        open("0", "DL01AB1234");
        assertNoInformationDialog();
    }

    @Test
    public void addressButtonShowsTheOwnerRows() {
        VehicleDetailActivity activity = open("0", "MP09AB1234");
        click(activity, R.id.addressButton);
        assertShown(activity, R.id.tableRow13, R.id.tableRow14, R.id.tableRow15, R.id.tableRow16);
        assertTexts(activity, new int[] {R.id.spaousValue, R.id.addressValue, R.id.cityValue, R.id.regisTypeValue},
                "SURESH SHARMA", "12 MG ROAD, NEAR CITY PARK", "INDORE", "Permanent");
        // The address click shows rows 13 to 16 but leaves row 17, the first financer row, hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.tableRow17).getVisibility());
    }

    @Test
    public void financerButtonShowsTheFinancerRowsOrNoInformation() {
        VehicleDetailActivity activity = open("0", "MP20EF9012");
        click(activity, R.id.hypothecatedButton);
        assertShown(activity, R.id.tableRow17, R.id.tableRow18, R.id.tableRow19, R.id.tableRow20);
        assertTexts(activity, new int[] {R.id.financerNameValue, R.id.financerAddressValue, R.id.financerCityValue,
                R.id.financerStateValue}, "HDFC BANK LTD", "NAPIER TOWN", "JABALPUR", "MADHYA PRADESH");

        // This vehicle has no financer, so the site sends no table; the dialog appears and the
        // financer rows stay hidden.
        activity = open("0", "MP04CD5678");
        click(activity, R.id.hypothecatedButton);
        assertNoInformationDialog();
        assertEquals(View.GONE, activity.findViewById(R.id.tableRow17).getVisibility());
    }

    @Test
    public void backLeavesTheScreen() {
        VehicleDetailActivity activity = open("0", "MP09AB1234");
        // On this screen cancelconvbtn finishes the activity.
        click(activity, R.id.cancelconvbtn);
        assertTrue(activity.isFinishing());
    }
}
