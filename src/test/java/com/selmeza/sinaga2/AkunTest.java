/*
 * Checks three account screens under Robolectric against the Uji test server, typing into
 * EditTexts and clicking buttons as a user would. Each test first triggers the screen's refusal,
 * locally or from the server, and then the accepted path. Where a password changes, the test
 * confirms it by sending a login body straight to the server with kirim and looking for the
 * "valid" status.
 */
package com.selmeza.sinaga2;

import static com.selmeza.sinaga2.Uji.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;
import android.widget.TextView;

import com.jaredrummler.materialspinner.MaterialSpinner;
import com.selmeza.sinaga2.LupaPassword.LupaPasswordActivity;
import com.selmeza.sinaga2.UbahPassword.UbahPasswordActivity;
import com.selmeza.sinaga2.Validasi.ValidasiActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Binding the device, resetting and changing the password. */
@RunWith(RobolectricTestRunner.class)
public class AkunTest {

    @Before
    public void setUp() throws Exception {
        jalankanServer();
    }

    /**
     * Sets the text directly on the view, so no key events or focus changes take part.
     */
    private static void isi(Activity activity, int id, String teks) {
        ((EditText) activity.findViewById(id)).setText(teks);
    }

    private static String teks(Activity activity, int id) {
        return ((EditText) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void validasiShowsRanksAndMatchingDataStoresNipAndOpensHome() {
        String dewi = "199104042016041004";
        // Validation is started the way LoginActivity starts it, with only the "niplogin" extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ValidasiActivity.class).putExtra("niplogin", dewi);
        ValidasiActivity activity = Robolectric.buildActivity(ValidasiActivity.class, intent).setup().get();
        MaterialSpinner spinner = activity.findViewById(R.id.spinnerGolongan);
        // The rank spinner is filled from the server after setup; the condition given to tunggu is
        // that it holds exactly three items.
        tunggu(() -> spinner.getItems() != null && spinner.getItems().size() == 3);
        assertEquals("Penata Muda (III/a)", spinner.getItems().get(0));

        // With the identity fields still empty, the press must be refused locally: a toast appears
        // and no loading dialog stays open, so no request is pending.
        activity.findViewById(R.id.btnValidasi).performClick();
        assertEquals("Pastikan semua kolom terisi dengan benar", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // These four values must match the server's record for this NIP for validation to pass.
        isi(activity, R.id.editTextValidNik, "3374040404910004");
        isi(activity, R.id.editTextValidTglLahir, "1991-04-04");
        isi(activity, R.id.editTextValidTmtCpns, "2016-04-01");
        isi(activity, R.id.editTextValidTmtPns, "2017-04-01");
        activity.findViewById(R.id.btnValidasi).performClick();

        // Success shows in two ways: home is started next, and the NIP is written to the "login"
        // preferences that LoginActivity and MainActivity read.
        assertEquals(MainActivity.class.getName(), berikutnya(activity).getComponent().getClassName());
        assertEquals(dewi, activity.getSharedPreferences("login", 0).getString("nip", ""));
    }

    @Test
    public void lupaPasswordResetsWhenNipAndNikMatch() throws Exception {
        String agus = "199003032015031003";
        LupaPasswordActivity activity = Robolectric.buildActivity(LupaPasswordActivity.class).setup().get();
        // The toolbar's first child is taken as its title view, and the assertion requires a
        // typeface other than the default.
        TextView judul = (TextView) ((Toolbar) activity.findViewById(R.id.toolbarLupaPass)).getChildAt(0);
        assertEquals("Reset Password", judul.getText().toString());
        assertNotEquals(Typeface.DEFAULT, judul.getTypeface());
        isi(activity, R.id.editTextNipLupa, agus);
        isi(activity, R.id.editTextNikLupa, "3374030303900003");
        isi(activity, R.id.editTextPasswordLupa, "baru123");
        // A confirmation that differs from the new password is refused before any request, with
        // its own toast.
        isi(activity, R.id.editTextPassword2Lupa, "beda123");
        activity.findViewById(R.id.btnReset).performClick();
        assertEquals("Password dan konfirmasi tidak cocok", ShadowToast.getTextOfLatestToast());

        isi(activity, R.id.editTextPassword2Lupa, "baru123");
        activity.findViewById(R.id.btnReset).performClick();
        tunggu(() -> "Password berhasil direset".equals(ShadowToast.getTextOfLatestToast()));
        // After a successful reset the NIP field is cleared, and a direct login with the new
        // password must now be accepted.
        assertEquals("", teks(activity, R.id.editTextNipLupa));
        assertTrue(kirim("login", "{\"username\":\"" + agus + "\",\"password\":\"baru123\"}").contains("\"valid\""));
    }

    @Test
    public void ubahPasswordNeedsTheOldPassword() throws Exception {
        String rudi = "198805052012051005";
        // The change-password screen takes the NIP from preferences, so it is stored before the
        // activity is built.
        simpanNip(rudi);
        UbahPasswordActivity activity = Robolectric.buildActivity(UbahPasswordActivity.class).setup().get();
        isi(activity, R.id.editTextPassLamaUbah, "keliru");
        isi(activity, R.id.editTextPassBaruUbah, "ganti123");
        isi(activity, R.id.editTextPassBaru2Ubah, "ganti123");
        activity.findViewById(R.id.btnUbahPass).performClick();
        tunggu(() -> "Password lama salah".equals(ShadowToast.getTextOfLatestToast()));
        // After the server refuses a wrong old password, the input is kept so the user can correct
        // it.
        assertEquals("keliru", teks(activity, R.id.editTextPassLamaUbah));

        isi(activity, R.id.editTextPassLamaUbah, "rudi123");
        activity.findViewById(R.id.btnUbahPass).performClick();
        tunggu(() -> "Password berhasil diubah".equals(ShadowToast.getTextOfLatestToast()));
        // On success the old-password field is cleared, and the new password must then log in.
        assertEquals("", teks(activity, R.id.editTextPassLamaUbah));
        assertTrue(kirim("login", "{\"username\":\"" + rudi + "\",\"password\":\"ganti123\"}").contains("\"valid\""));
    }
}
