/*
 * Opens PersonalActivity for BUDI, and setUp waits until the name returned by the server is
 * displayed. The account card must open UbahPasswordActivity. The profile card must open
 * ProfilActivity with the name as "namapns". Destroying the activity while its loading dialog is
 * up must dismiss that dialog. A ProfilActivity built from the profile intent must show both the
 * name and the saved NIP.
 */
package com.selmeza.sinaga2;

import static com.selmeza.sinaga2.Uji.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.selmeza.sinaga2.Personal.PersonalActivity;
import com.selmeza.sinaga2.Profil.ProfilActivity;
import com.selmeza.sinaga2.UbahPassword.UbahPasswordActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PersonalActivityTest {

    private PersonalActivity activity;

    @Before
    public void setUp() throws Exception {
        jalankanServer();
        simpanNip(BUDI);
        activity = Robolectric.buildActivity(PersonalActivity.class).setup().get();
        TextView nama = activity.findViewById(R.id.textViewNamaPersonal);
        // Without this wait, the profile intent in the tests could carry the name before it has
        // loaded.
        tunggu(() -> nama.getText().toString().equals("Budi Santoso"));
    }

    @Test
    public void cardsOpenProfilWithTheNameAndUbahPassword() {
        activity.findViewById(R.id.cardviewAkun).performClick();
        assertEquals(UbahPasswordActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        activity.findViewById(R.id.cardviewProfil).performClick();
        Intent profil = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProfilActivity.class.getName(), profil.getComponent().getClassName());
        assertEquals("Budi Santoso", profil.getStringExtra("namapns"));
    }

    @Test
    public void leavingBeforeTheReplyClosesItsDialog() {
        // Only create is run, so the activity is still loading. The dialog it showed is captured
        // as the latest dialog before destroy is called.
        ActivityController<PersonalActivity> lagi = Robolectric.buildActivity(PersonalActivity.class).create();
        Dialog loading = ShadowDialog.getLatestDialog();
        lagi.destroy();
        assertFalse(loading.isShowing());
    }

    @Test
    public void profilShowsTheNameItWasGivenAndTheNip() {
        activity.findViewById(R.id.cardviewProfil).performClick();
        ProfilActivity profil = Robolectric.buildActivity(ProfilActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals("Budi Santoso", ((TextView) profil.findViewById(R.id.textViewNamaProfil)).getText().toString());
        assertEquals(BUDI, ((TextView) profil.findViewById(R.id.textViewNipProfil)).getText().toString());
    }
}
