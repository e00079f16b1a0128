/*
 * Tests the monthly attendance screen against the running server. Taps are first posted with
 * kirim, so today's row shows its first and last tap and a status, and the calculation line is
 * awaited. Another test picks the previous month in the period dialog and expects one row per day
 * of that month, including after the activity is stopped and brought back. A NIP with no schedule
 * must show an error panel instead of the list. The tap icon must open TapPresensiActivity until a
 * blocked package is installed; then a warning appears and nothing starts.
 */
package com.selmeza.sinaga2;

import static com.selmeza.sinaga2.Uji.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.selmeza.sinaga2.Presensi.PresensiActivity;
import com.selmeza.sinaga2.TapPresensi.TapPresensiActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.time.YearMonth;

@RunWith(RobolectricTestRunner.class)
public class PresensiActivityTest {

    @Before
    public void setUp() throws Exception {
        jalankanServer();
    }

    private static PresensiActivity buka(String nip) {
        simpanNip(nip);
        return Robolectric.buildActivity(PresensiActivity.class).setup().get();
    }

    @Test
    public void monthRowsShowTodaysTapsAndTheCalculationStatus() throws Exception {
        String hariIni = LocalDate.now().toString();
        // The later tap is sent first. Arrival and departure must therefore be chosen by time, not
        // by sending order. Both times sit at the edges of today so they belong to today's row.
        kirim("presensi", "{\"nip\":\"" + BUDI + "\",\"koordinat_id\":\"1\",\"koordinat\":\"-6.98,110.40\",\"checktype\":\"0\",\"waktu\":\"" + hariIni + " 23:59:59\"}");
        kirim("presensi", "{\"nip\":\"" + BUDI + "\",\"koordinat_id\":\"1\",\"koordinat\":\"-6.98,110.40\",\"checktype\":\"0\",\"waktu\":\"" + hariIni + " 00:00:01\"}");

        PresensiActivity activity = buka(BUDI);
        RecyclerView list = activity.findViewById(R.id.recyclerViewPresensi);
        int hari = LocalDate.now().getDayOfMonth();
        View baris = baris(list, hari - 1);
        // The list runs from day 1 to today. On the 15th it holds 15 rows, and today's row is at
        // index 14.
        assertEquals(hari, list.getAdapter().getItemCount());
        assertEquals(String.format("%02d", hari), teks(baris, R.id.tvTglPresensi));
        assertEquals("00:00:01", teks(baris, R.id.tvMasukPresensi));
        assertEquals("23:59:59", teks(baris, R.id.tvPulangPresensi));
        assertEquals("Hadir", teks(baris, R.id.tvStatusPresensi));

        TextView kalkulasi = activity.findViewById(R.id.tvKalkulasi);
        tunggu(() -> kalkulasi.getText().toString().equals("Kalkulasi tanggal : 2026-12-01 08:00:00"));
        assertEquals(activity.getResources().getColor(R.color.colorBiru), kalkulasi.getCurrentTextColor());
        assertEquals("Admin Presensi BKD", teks(activity.getWindow().getDecorView(), R.id.tvKalkulasiNama));
    }

    @Test
    public void monthPickerLoadsTheChosenMonthAlsoOnReturn() {
        simpanNip(BUDI);
        ActivityController<PresensiActivity> controller = Robolectric.buildActivity(PresensiActivity.class).setup();
        PresensiActivity activity = controller.get();
        RecyclerView list = activity.findViewById(R.id.recyclerViewPresensi);
        baris(list, 0);
        activity.findViewById(R.id.imageViewPeriodePresensi).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog is searched for its first NumberPicker. That picker's parent is the row whose
        // child 0 is the month picker and child 1 is the year picker.
        ViewGroup pickers = (ViewGroup) ((NumberPicker) cari(dialog.getWindow().getDecorView())).getParent();
        // The month picker counts from zero, so April (4) is set as 3. In January, minusMonths
        // rolls back to December of the previous year.
        YearMonth lalu = YearMonth.now().minusMonths(1);
        ((NumberPicker) pickers.getChildAt(0)).setValue(lalu.getMonthValue() - 1);
        ((NumberPicker) pickers.getChildAt(1)).setValue(lalu.getYear());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        TextView bulanTahun = activity.findViewById(R.id.tvBulanTahunPresensi);
        // lengthOfMonth gives between 28 and 31, for example 30 for April. That row count shows
        // the chosen month has loaded.
        tunggu(() -> list.getAdapter().getItemCount() == lalu.lengthOfMonth());
        assertEquals(String.format("Bulan %02d Tahun %d", lalu.getMonthValue(), lalu.getYear()), bulanTahun.getText().toString());

        // The old adapter is kept so the test can wait until the return through restart and resume
        // installs a new one. It then checks the new list still holds the chosen month.
        RecyclerView.Adapter sebelum = list.getAdapter();
        controller.pause().stop().restart().start().resume();
        tunggu(() -> list.getAdapter() != sebelum);
        assertEquals(lalu.lengthOfMonth(), list.getAdapter().getItemCount());
    }

    /**
     * Depth-first search that returns the first NumberPicker in child order, or null if there is
     * none.
     */
    private static View cari(View view) {
        if (view instanceof NumberPicker) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View hasil = cari(((ViewGroup) view).getChildAt(i));
                if (hasil != null) return hasil;
            }
        }
        return null;
    }

    @Test
    public void nipWithoutScheduleShowsTheErrorPanel() {
        PresensiActivity activity = buka(SRI);
        View panel = activity.findViewById(R.id.relatJadwalBlmSetting);
        tunggu(() -> panel.getVisibility() == View.VISIBLE);
        assertEquals("Jadwal belum tersetting, hubungi admin presensi anda", teks(panel, R.id.textError));
        assertEquals(View.GONE, activity.findViewById(R.id.recyclerViewPresensi).getVisibility());
    }

    @Test
    public void installedBlockedAppShowsTheWarningInsteadOfTapPresensi() {
        PresensiActivity activity = buka(BUDI);
        activity.findViewById(R.id.imageViewTapPresensi).performClick();
        assertEquals(TapPresensiActivity.class.getName(), berikutnya(activity).getComponent().getClassName());

        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.lexa.fakegps";
        info.activityInfo.name = "com.lexa.fakegps.Main";
        // Registering a launcher activity for the package makes the package manager report it as
        // installed, which the second click must detect.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.lexa.fakegps"), info);
        activity.findViewById(R.id.imageViewTapPresensi).performClick();
        tunggu(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertTrue(pesanDialog().startsWith("Perangkat anda terdeteksi menggunakan aplikasi yang tidak diijinkan"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
