/*
 * Opens KinerjaActivity exactly as the home button does and checks what it shows for stored NIPs
 * against the Uji test server. buka replays the intent MainActivity started, so the month and year
 * extras are the current ones. The first test covers currency formatting and the twelve-point
 * chart. The second covers the period picker and the failure path for a NIP with no data.
 */
package com.selmeza.sinaga2;

import static com.selmeza.sinaga2.Uji.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.anychart.AnyChartView;
import com.anychart.chart.common.dataentry.DataEntry;
import com.selmeza.sinaga2.Kinerja.KinerjaActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class KinerjaActivityTest {

    @Before
    public void setUp() throws Exception {
        jalankanServer();
    }

    /** Opens Kinerja from the home screen's button, as a user does. */
    private static KinerjaActivity buka(String nip) {
        // The NIP is stored before home is built because MainActivity reads it in onCreate. The
        // intent started by the Kinerja click is then used to build a new KinerjaActivity.
        simpanNip(nip);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.btnKinerja).performClick();
        return Robolectric.buildActivity(KinerjaActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    private static String teks(KinerjaActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void monthsPayIsShownInRupiahAndTheChartHoldsTwelveMonths() {
        KinerjaActivity activity = buka(BUDI);
        AnyChartView chart = activity.findViewById(R.id.anychartSKP);
        // The chart and the net total both come from server replies, so the condition requires
        // both to be present.
        tunggu(() -> chart.getChart() != null && teks(activity, R.id.tvJumlahBersih).length() > 0);

        assertEquals("160", teks(activity, R.id.tvKurjamker));
        // Amounts use Indonesian rupiah formatting: dots between thousands and a comma before two
        // decimals, so 3500000 becomes "Rp3.500.000,00", and zero still shows as "Rp0,00".
        assertEquals("Rp0,00", teks(activity, R.id.tvSkp));
        assertEquals("Rp0,00", teks(activity, R.id.tvPerilaku));
        assertEquals("Rp3.500.000,00", teks(activity, R.id.tvTakehomepay));
        assertEquals("Rp0,00", teks(activity, R.id.tvTunjanganAnak));
        assertEquals("Rp3.866.680,00", teks(activity, R.id.tvJumlahBersih));
        assertEquals("Rp3.866.680,00", teks(activity, R.id.tvGajiDibayarkan));

        List<DataEntry> data = chart.getChart().getData();
        // The chart has twelve entries from "Jan" to "Des"; the fourth month is plotted as 0
        // rather than left out.
        assertEquals(12, data.size());
        assertEquals("Jan", data.get(0).getX());
        assertEquals(85.5f, data.get(1).getValue().floatValue(), 0);
        assertEquals(0f, data.get(3).getValue().floatValue(), 0);
        assertEquals("Des", data.get(11).getX());
        assertEquals(99f, data.get(11).getValue().floatValue(), 0);
    }

    @Test
    public void monthPickerReloadsAndAFailureClosesTheScreen() {
        KinerjaActivity activity = buka(BUDI);
        activity.findViewById(R.id.imageViewPeriodeSKP).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        tunggu(() -> teks(activity, R.id.tvBulanTahunKinerja).equals("Bulan 07 Tahun 2019"));

        KinerjaActivity tanpaData = buka(SRI);
        // For this second NIP the server's reply is a failure: the activity finishes itself, and
        // the latest toast starts with the status 404.
        tunggu(tanpaData::isFinishing);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("404 "));
    }
}
