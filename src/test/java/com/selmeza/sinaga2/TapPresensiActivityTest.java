/*
 * Checks TapPresensiActivity's location list with BUDI saved and the device placed at the first
 * location's coordinates. buka builds a new activity and keeps its list, and nama reads the
 * location name in a row. The first test expects the server's two locations when nothing is
 * cached, and only the cached entry when "daftar_koordinat" holds one. Refresh must offer the
 * action only in the row whose radius contains the device, passing that row's id, coordinates and
 * radius to SwafotoActivity. The out-of-office button must pass "TL" with radius "0".
 */
package com.selmeza.sinaga2;

import static com.selmeza.sinaga2.Uji.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.selmeza.sinaga2.Data.URLConstant;
import com.selmeza.sinaga2.Swafoto.SwafotoActivity;
import com.selmeza.sinaga2.TapPresensi.TapPresensiActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TapPresensiActivityTest {

    private TapPresensiActivity activity;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        jalankanServer();
        simpanNip(BUDI);
        posisi(-6.9826, 110.4098);
    }

    private void buka() {
        activity = Robolectric.buildActivity(TapPresensiActivity.class).setup().get();
        list = activity.findViewById(R.id.recyclerViewTapPresensi);
    }

    private String nama(int posisi) {
        return ((TextView) baris(list, posisi).findViewById(R.id.tvLokasiTap)).getText().toString();
    }

    @Test
    public void listComesFromTheCacheElseFromTheServer() {
        buka();
        assertEquals("Kantor BKD Provinsi", nama(0));
        assertEquals("Gedung Gradhika", nama(1));

        // commit writes synchronously, so the next buka reads this single-entry list. The count of
        // 1 proves the server's two locations were not added.
        RuntimeEnvironment.getApplication().getSharedPreferences(URLConstant.simpanKoordinat, Context.MODE_PRIVATE).edit()
                .putString("daftar_koordinat", "[{\"id\":\"7\",\"name\":\"Lokasi Tersimpan\",\"koordinat\":\"-7.0,110.0\",\"radius\":\"20\",\"status\":\"aktif\"}]").commit();
        buka();
        assertEquals("Lokasi Tersimpan", nama(0));
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void refreshShowsTheActionOnlyWithinTheLocationsRadius() {
        buka();
        nama(1);
        activity.findViewById(R.id.imageViewRefreshTap).performClick();
        // Both the row count and a non-empty position label are awaited, so the assertions that
        // follow read the refreshed rows.
        tunggu(() -> list.getAdapter().getItemCount() == 2 && ((TextView) baris(list, 0).findViewById(R.id.lblposisi2)).length() > 0);
        assertEquals("Posisi Anda : Sesuai koordinat", ((TextView) baris(list, 0).findViewById(R.id.lblposisi2)).getText().toString());
        assertEquals(View.VISIBLE, baris(list, 0).findViewById(R.id.imageviewActPresensi).getVisibility());
        // INVISIBLE keeps the icon's space in row 1, which is not offered because the device at
        // -6.9826,110.4098 is outside that location's radius.
        assertEquals(View.INVISIBLE, baris(list, 1).findViewById(R.id.imageviewActPresensi).getVisibility());

        baris(list, 0).findViewById(R.id.imageviewActPresensi).performClick();
        Intent swafoto = shadowOf(activity).getNextStartedActivity();
        assertEquals(SwafotoActivity.class.getName(), swafoto.getComponent().getClassName());
        assertEquals("1", swafoto.getStringExtra("koordinatid"));
        assertEquals("-6.9826,110.4098", swafoto.getStringExtra("koordinatnya_lokasiabsen"));
        assertEquals("100", swafoto.getStringExtra("radiusnya"));
    }

    @Test
    public void outOfOfficeButtonOpensTheSelfieWithTL() {
        buka();
        activity.findViewById(R.id.imageViewToWfh).performClick();
        Intent swafoto = shadowOf(activity).getNextStartedActivity();
        assertEquals(SwafotoActivity.class.getName(), swafoto.getComponent().getClassName());
        assertEquals("TL", swafoto.getStringExtra("koordinatid"));
        assertEquals("0", swafoto.getStringExtra("radiusnya"));
    }
}
