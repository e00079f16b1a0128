/*
 * Each test starts at TapPresensiActivity and passes through the camera to PicturswaActivity, with
 * BUDI saved and the position inside the first location's radius. setUp refreshes the list and
 * clicks row 0's action. It answers SwafotoActivity's camera request with a 40 by 40 bitmap and
 * keeps the intent that follows, which konfirmasi uses to build a new confirmation screen each
 * time. The tests cover several paths: a confirm posts the tap and removes the photo; with the
 * server down, the tap is written to a file; a cancel returns home; a photo left for six minutes
 * is refused; an out-of-office tap with no location providers is still posted.
 */
package com.selmeza.sinaga2;

import static com.selmeza.sinaga2.Uji.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.selmeza.sinaga2.PictureSwa.PicturswaActivity;
import com.selmeza.sinaga2.Swafoto.SwafotoActivity;
import com.selmeza.sinaga2.TapPresensi.TapPresensiActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.time.LocalDate;

/** The selfie attendance: TapPresensi's action, the camera, then the confirmation screen. */
@RunWith(RobolectricTestRunner.class)
public class SwafotoTest {

    /**
     * The same Bitmap object is returned as the camera's "data" extra, so assertSame can prove the
     * confirmation screen displays exactly this bitmap.
     */
    private final Bitmap foto = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
    private Intent keKonfirmasi;

    @Before
    public void setUp() throws Exception {
        jalankanServer();
        simpanNip(BUDI);
        posisi(-6.9826, 110.4098);
        bukaHome();

        TapPresensiActivity tap = Robolectric.buildActivity(TapPresensiActivity.class).setup().get();
        RecyclerView list = tap.findViewById(R.id.recyclerViewTapPresensi);
        baris(list, 1);
        tap.findViewById(R.id.imageViewRefreshTap).performClick();
        // The action icon only becomes visible after the refresh places the device within row 0's
        // radius, so the click waits for it.
        tunggu(() -> baris(list, 0).findViewById(R.id.imageviewActPresensi).isShown());
        baris(list, 0).findViewById(R.id.imageviewActPresensi).performClick();

        SwafotoActivity swafoto = Robolectric.buildActivity(SwafotoActivity.class, shadowOf(tap).getNextStartedActivity()).setup().get();
        ShadowActivity.IntentForResult kamera = shadowOf(swafoto).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, kamera.intent.getAction());
        shadowOf(swafoto).receiveResult(kamera.intent, Activity.RESULT_OK, new Intent().putExtra("data", foto));
        keKonfirmasi = shadowOf(swafoto).getNextStartedActivity();
        assertTrue(swafoto.isFinishing());
    }

    private PicturswaActivity konfirmasi() {
        return Robolectric.buildActivity(PicturswaActivity.class, keKonfirmasi).setup().get();
    }

    /**
     * Lists the Sinaga folder on external storage. listFiles returns null when the folder is
     * missing or is not a directory, and both cases become an empty array.
     */
    private static File[] foto() {
        File[] isi = new File(Environment.getExternalStorageDirectory(), "Sinaga").listFiles();
        return isi == null ? new File[0] : isi;
    }

    @Test
    public void confirmingPostsTheTapWithServerTimeAndUploadsThePhoto() throws Exception {
        PicturswaActivity activity = konfirmasi();
        assertSame(foto, ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.img)).getDrawable()).getBitmap());
        assertEquals(1, foto().length);
        assertEquals("-6.9826", ((TextView) activity.findViewById(R.id.valueLatGps)).getText().toString());
        assertEquals("110.4098", ((TextView) activity.findViewById(R.id.valueLngNet)).getText().toString());

        // a Wi-Fi-only tablet: no mobile network at all
        ConnectivityManager jaringan = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no mobile NetworkInfo set, the confirm must still go through on Wi-Fi alone.
        shadowOf(jaringan).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(jaringan).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        activity.findViewById(R.id.btnYesSwa).performClick();
        tunggu(() -> foto().length == 0);
        String pesan = pesanDialog();
        assertTrue(pesan, pesan.startsWith("Anda berhasil melakukan presensi pada " + LocalDate.now()));
        // The message must end with the time as HH:mm:ss. Its last 8 characters, for example
        // "07:31:05", are looked up in this month's realtime data from the server to prove the tap
        // was stored with that time.
        String jam = pesan.substring(pesan.length() - 8);
        String presensi = kirim("realtime", "{\"nip\":\"" + BUDI + "\",\"bulan\":\"" + String.format("%02d", LocalDate.now().getMonthValue())
                + "\",\"tahun\":\"" + LocalDate.now().getYear() + "\"}");
        assertTrue(presensi.contains("\"" + jam + "\""));
    }

    @Test
    public void offlineRecordCancelAndStalePhoto() throws Exception {
        PicturswaActivity offline = konfirmasi();
        matikanServer();
        try {
            offline.findViewById(R.id.btnYesSwa).performClick();
            File folder = new File(Environment.getExternalStorageDirectory(), "Android/data/com.selmeza.sinaga2");
            tunggu(() -> folder.listFiles() != null && folder.listFiles().length == 1);
            String catatan = new String(Files.readAllBytes(folder.listFiles()[0].toPath()));
            // The offline record is fields joined by "#": the NIP, location id 1, the coordinates,
            // and then today's date.
            assertTrue(catatan, catatan.startsWith(BUDI + "#1#-6.9826,110.4098#" + LocalDate.now()));
            assertTrue(pesanDialog().startsWith("Anda berhasil melakukan presensi pada "));
        } finally {
            // The server is restarted in finally, so the later steps run against it even if the
            // offline part throws.
            jalankanServer();
        }

        PicturswaActivity batal = konfirmasi();
        // Counting first lets the test require that the cancel removes exactly one photo, whatever
        // earlier steps left behind.
        int sebelum = foto().length;
        batal.findViewById(R.id.btnNoSwa).performClick();
        assertEquals(sebelum - 1, foto().length);
        assertEquals(MainActivity.class.getName(), shadowOf(batal).getNextStartedActivity().getComponent().getClassName());

        PicturswaActivity lama = konfirmasi();
        // Idling the main looper for six minutes advances the clock, so the photo is refused as
        // not current.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(6));
        lama.findViewById(R.id.btnYesSwa).performClick();
        assertEquals("Foto bukan kondisi terkini. Mohon ulangi pengambilan foto", ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(), shadowOf(lama).getNextStartedActivity().getComponent().getClassName());

        // a photo that could not be saved, its folder taken by a file, is cancelled all the same
        for (File f : foto()) f.delete();
        File folderFoto = new File(Environment.getExternalStorageDirectory(), "Sinaga");
        // The folder is emptied and deleted, and a plain file takes its name, so the next photo
        // cannot be saved there. The && requires both steps to succeed.
        assertTrue(folderFoto.delete() && folderFoto.createNewFile());
        PicturswaActivity tanpaFoto = konfirmasi();
        tanpaFoto.findViewById(R.id.btnNoSwa).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(tanpaFoto).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void outOfOfficeWithoutAPositionIsStillPosted() {
        LocationManager lokasi = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lokasi).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lokasi).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        // These are the same id and radius that the out-of-office button sends, with both location
        // providers turned off.
        keKonfirmasi.putExtra("koordinatid", "TL").putExtra("koordinatnya_lokasiabsen", "WFH_KOORDINAT").putExtra("radiusnya", "0");
        PicturswaActivity activity = konfirmasi();
        activity.findViewById(R.id.btnYesSwa).performClick();
        tunggu(() -> pesanDialog().startsWith("Anda berhasil melakukan presensi pada " + LocalDate.now()));
    }
}
