/*
 * Runs LoginActivity under Robolectric against the server started before each test. The isiLogin
 * helper types a NIP and a password and clicks login. A correct pair must start ValidasiActivity
 * with the NIP as "niplogin". A NIP already saved by simpanNip must make the screen finish itself
 * and start MainActivity. A wrong password must show the server's toast and start nothing.
 */
package com.selmeza.sinaga2;

import static com.selmeza.sinaga2.Uji.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.selmeza.sinaga2.Login.LoginActivity;
import com.selmeza.sinaga2.Validasi.ValidasiActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Before
    public void setUp() throws Exception {
        jalankanServer();
    }

    /**
     * Builds a new activity on every call, through create, start and resume. Each attempt
     * therefore starts from empty fields, and the returned activity tells the caller what that
     * attempt started.
     */
    private LoginActivity isiLogin(String nip, String password) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.editTextNipLogin)).setText(nip);
        ((EditText) activity.findViewById(R.id.editTextPasswordLogin)).setText(password);
        activity.findViewById(R.id.btnLogin).performClick();
        return activity;
    }

    @Test
    public void validNipAndPasswordOpenValidasiWithThatNip() {
        Intent intent = berikutnya(isiLogin(BUDI, "rahasia"));
        assertEquals(ValidasiActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(BUDI, intent.getStringExtra("niplogin"));
    }

    @Test
    public void storedNipGoesStraightHome() {
        simpanNip(BUDI);
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertTrue(activity.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wrongPasswordShowsServerMessageAndEmptyFieldSendsNothing() {
        LoginActivity activity = isiLogin(BUDI, "salah");
        tunggu(() -> "NIP atau password salah".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // A password of a single space must count as empty. The toast is read straight after the
        // click with no wait, so the refusal is expected without any request.
        isiLogin(BUDI, " ");
        assertEquals("Pastikan semua kolom terisi", ShadowToast.getTextOfLatestToast());
    }
}
