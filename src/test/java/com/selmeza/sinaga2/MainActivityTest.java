/*
 * Opens MainActivity for the saved NIP BUDI against the running server and checks where it leads.
 * The buka helper clicks a view and returns the class name of the activity that click started;
 * this covers four buttons. The Kinerja button must also pass the current month and year as
 * extras. The link list's first two rows are read by name. The test then waits until the
 * coordinate list and the blocked-package list are both stored in their SharedPreferences files,
 * and parses each as JSON. The second test expects an SSO link to carry a token URL and a plain
 * link to pass its URL unchanged to WvActivity, which takes its title from it and loads it.
 */
package com.selmeza.sinaga2;

import static com.selmeza.sinaga2.Uji.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.TextView;

import com.selmeza.sinaga2.AbsenQr.AbsenQrActivity;
import com.selmeza.sinaga2.Data.URLConstant;
import com.selmeza.sinaga2.Kinerja.KinerjaActivity;
import com.selmeza.sinaga2.Notif.NotifActivity;
import com.selmeza.sinaga2.Personal.PersonalActivity;
import com.selmeza.sinaga2.Presensi.PresensiActivity;
import com.selmeza.sinaga2.Wv.WvActivity;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity activity;
    private RecyclerView links;

    @Before
    public void setUp() throws Exception {
        jalankanServer();
        // The NIP is saved before the activity is built, because setup runs create, start and
        // resume in one step.
        simpanNip(BUDI);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        links = activity.findViewById(R.id.recyclerViewLink);
    }

    private String buka(int id) {
        activity.findViewById(id).performClick();
        // getNextStartedActivity removes the intent it returns from Robolectric's queue. Each buka
        // call therefore sees only the start caused by its own click.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void buttonsOpenTheScreensLinksShowAndBothListsAreCached() throws Exception {
        assertEquals(PresensiActivity.class.getName(), buka(R.id.btnPresensi));
        assertEquals(PersonalActivity.class.getName(), buka(R.id.btnPersonal));
        assertEquals(NotifActivity.class.getName(), buka(R.id.btnNotif));
        assertEquals(AbsenQrActivity.class.getName(), buka(R.id.btnAbsenQr));
        activity.findViewById(R.id.btnKinerja).performClick();
        Intent kinerja = shadowOf(activity).getNextStartedActivity();
        assertEquals(KinerjaActivity.class.getName(), kinerja.getComponent().getClassName());
        // The "MM" pattern zero-pads the month, for example "03" for March, so the "bulan" extra
        // must be zero-padded as well.
        assertEquals(new SimpleDateFormat("MM").format(new Date()), kinerja.getStringExtra("bulan"));
        assertEquals(new SimpleDateFormat("yyyy").format(new Date()), kinerja.getStringExtra("tahun"));

        assertEquals("Portal Kepegawaian", ((TextView) baris(links, 0).findViewById(R.id.tvNameLink)).getText().toString());
        assertEquals("Berita BKD", ((TextView) baris(links, 1).findViewById(R.id.tvNameLink)).getText().toString());

        // Both keys are awaited rather than read once. The lists are stored some time after the
        // screen opens, and the JSON is parsed only when both are present.
        tunggu(() -> activity.getSharedPreferences(URLConstant.simpanKoordinat, 0).contains("daftar_koordinat")
                && activity.getSharedPreferences(URLConstant.saveBlokPaket, 0).contains("daftar_blockpackage"));
        JSONArray koordinat = new JSONArray(activity.getSharedPreferences(URLConstant.simpanKoordinat, 0).getString("daftar_koordinat", ""));
        assertEquals("Kantor BKD Provinsi", koordinat.getJSONObject(0).getString("name"));
        JSONArray paket = new JSONArray(activity.getSharedPreferences(URLConstant.saveBlokPaket, 0).getString("daftar_blockpackage", ""));
        assertEquals("com.lexa.fakegps", paket.getJSONObject(0).getString("paket_name"));
    }

    @Test
    public void linkOpensWebViewWithTokenUrlWhenSsoIsEnabled() throws Exception {
        baris(links, 0).performClick();
        Intent sso = shadowOf(activity).getNextStartedActivity();
        // the MD5 of BUDI + "YOUR_SSO_SALT", its leading zero kept
        assertEquals("https://portal.example/user/mobile?token=0ee894df773add580fd04fb212cf5880", sso.getStringExtra("url"));

        baris(links, 1).performClick();
        Intent biasa = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://berita.example/", biasa.getStringExtra("url"));

        // Building WvActivity from the intent the link produced shows that this intent alone gives
        // the screen its title and its URL.
        WvActivity wv = Robolectric.buildActivity(WvActivity.class, biasa).setup().get();
        assertEquals("Berita BKD", wv.getTitle().toString());
        assertEquals("https://berita.example/", shadowOf((WebView) wv.findViewById(R.id.webViewWv)).getLastLoadedUrl());
    }
}
