/*
 * Checks the notification list and NotificationHelper with BUDI saved. The list must show the
 * server's two items for that NIP. Clicking an item must start WvActivity with a URL whose token
 * is the MD5 of the NIP joined to a salt, written in lowercase hex. A second NIP, whose digest
 * starts with zero bits, must keep its leading zeros at the full 32-digit length. A notification
 * posted through the helper must sit on a named channel, with its title and an intent that opens
 * NotifActivity.
 */
package com.selmeza.sinaga2;

import static com.selmeza.sinaga2.Uji.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.selmeza.sinaga2.Notif.NotifActivity;
import com.selmeza.sinaga2.Utilities.NotificationHelper;
import com.selmeza.sinaga2.Wv.WvActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.math.BigInteger;
import java.security.MessageDigest;

@RunWith(RobolectricTestRunner.class)
public class NotifTest {

    @Before
    public void setUp() throws Exception {
        jalankanServer();
        simpanNip(BUDI);
    }

    @Test
    public void notificationsOfTheNipAreListedAndOpenTheWebView() throws Exception {
        NotifActivity activity = Robolectric.buildActivity(NotifActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerviewNotif);
        assertEquals("Kalkulasi presensi", ((TextView) baris(list, 0).findViewById(R.id.textViewJudulNotif)).getText().toString());
        assertEquals("Apel pagi hari Senin pukul 07.00", ((TextView) baris(list, 1).findViewById(R.id.textViewDetailNotif)).getText().toString());
        assertEquals(2, list.getAdapter().getItemCount());

        baris(list, 0).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // new BigInteger(1, digest) reads the 16 bytes as a positive number, and toString(16)
        // drops leading zeros. This computed value is therefore 32 digits only when the first hex
        // digit is not zero; the next test covers that case with a literal.
        String token = new BigInteger(1, MessageDigest.getInstance("MD5").digest((BUDI + "TOKEN_SALT_PLACEHOLDER").getBytes())).toString(16);
        assertEquals(WvActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("http://notif.example/user/notif_mobile?token=" + token + "&tipe=tahunan", intent.getStringExtra("url"));
    }

    @Test
    public void tokenKeepsTheLeadingZerosOfTheDigest() {
        simpanNip("199206062018061021");
        NotifActivity activity = Robolectric.buildActivity(NotifActivity.class).setup().get();
        baris(activity.findViewById(R.id.recyclerviewNotif), 0).performClick();
        assertEquals("http://notif.example/user/notif_mobile?token=00f60f25bdb80b8cc6fc8964fe2b8629&tipe=tahunan",
                shadowOf(activity).getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void notificationHelperPostsANotificationThatOpensNotif() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        NotificationHelper.displayNotification(home, "Presensi", "Jangan lupa tap pulang");

        NotificationManager manager = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("ucitech_id", notification.getChannelId());
        // The channel must exist as well as be named on the notification: from Android 8 on, a
        // notification posted to an unknown channel is not shown.
        assertNotNull(manager.getNotificationChannel("ucitech_id"));
        assertEquals("Presensi", shadowOf(notification).getContentTitle().toString());
        Intent buka = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(NotifActivity.class.getName(), buka.getComponent().getClassName());
    }
}
