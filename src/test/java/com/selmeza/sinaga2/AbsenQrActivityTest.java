/*
 * Runs the QR attendance flow under Robolectric against the test server started by Uji, with a
 * stored NIP and a fixed device position. pindai answers the scanner request with a crafted result
 * and presses the attend button; the two tests differ only in the event date inside the QR text.
 * An event dated today must end in a success dialog and a presensi request carrying the position.
 * Yesterday's event must end in a toast and a return to home.
 */
package com.selmeza.sinaga2;

import static com.selmeza.sinaga2.Uji.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.selmeza.sinaga2.AbsenQr.AbsenQrActivity;
import com.selmeza.sinaga2.Utilities.CaptureActivityPortrait;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

@RunWith(RobolectricTestRunner.class)
public class AbsenQrActivityTest {

    @Before
    public void setUp() throws Exception {
        // All four steps run before each test, so every activity below is built with the stored
        // NIP and the set position.
        jalankanServer();
        simpanNip(BUDI);
        posisi(-6.9826, 110.4098);
        bukaHome();
    }

    /** Scans a QR code of event EV01 held on that day, and waits for the server's date. */
    private AbsenQrActivity pindai(String tanggal) {
        AbsenQrActivity activity = Robolectric.buildActivity(AbsenQrActivity.class).setup().get();
        // The screen must start the portrait capture activity for a result as soon as it is set
        // up; the test answers that request itself instead of scanning.
        ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CaptureActivityPortrait.class.getName(), scan.intent.getComponent().getClassName());
        // The payload is a JSON object holding the event's id, place, name and date.
        String qr = "{\"id\":\"EV01\",\"lokasi\":\"Aula BKD\",\"nama_event\":\"Rapat Koordinasi\",\"waktu_event\":\"" + tanggal + "\"}";
        // The scanned text is delivered under the "SCAN_RESULT" extra of a RESULT_OK reply to the
        // same request.
        shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", qr));
        tunggu(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Rapat Koordinasi", ((TextView) activity.findViewById(R.id.textViewEvent)).getText().toString());
        activity.findViewById(R.id.btnAbsenQr).performClick();
        return activity;
    }

    @Test
    public void scannedEventOfTodayIsAttended() throws Exception {
        pindai(LocalDate.now().toString());
        tunggu(() -> ShadowDialog.getLatestDialog().isShowing() && pesanDialog().contains("Rapat Koordinasi"));
        assertTrue(pesanDialog().startsWith("Anda berhasil melakukan presensi pada acara Rapat Koordinasi pada " + LocalDate.now()));
        // The position set in setUp must reach the server in the last presensi request body as
        // "koordinat=lat, lng".
        assertTrue(permintaanTerakhir("/mobile1/api/presensi").contains("koordinat=-6.9826, 110.4098"));
    }

    @Test
    public void eventOfAnotherDayHasEnded() {
        AbsenQrActivity activity = pindai(LocalDate.now().minusDays(1).toString());
        // A past date is refused with a toast naming the event, and the activity then starts the
        // home screen.
        assertEquals("Event Rapat Koordinasi sudah berakhir.", ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
