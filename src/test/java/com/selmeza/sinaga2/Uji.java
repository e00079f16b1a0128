package com.selmeza.sinaga2;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.instacart.library.truetime.TrueTime;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

/**
 * What the tests share: the stub server (stubs/server) at the addresses the build gives the app,
 * started here when it is not up, and waiting for the app's requests to come back.
 */
public final class Uji {

    public static final String BUDI = "198001012005011001";
    public static final String SRI = "198502022010012002";

    static final URI SERVER = URI.create(System.getProperty("sinaga.url_main"));
    static final String NTP_PORT = System.getProperty("sinaga.ntp_host").split(":")[1];

    private Uji() {
    }

    private static boolean baru = true;

    /** Starts the stub server, fresh at the first call so that no state of an earlier run is left. */
    public static void jalankanServer() throws Exception {
        if (baru) matikanServer();
        baru = false;
        if (terbuka()) return;
        Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/server/StubServer.java",
                String.valueOf(SERVER.getPort()), NTP_PORT)
                .redirectErrorStream(true).redirectOutput(new File("target/stub-server.log")).start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        long batas = System.currentTimeMillis() + 30000;
        while (!terbuka()) {
            if (System.currentTimeMillis() > batas || !server.isAlive()) fail("stub server did not start");
            Thread.sleep(100);
        }
    }

    public static void matikanServer() throws Exception {
        ProcessHandle.allProcesses().filter(p -> p.info().commandLine().orElse("").contains("StubServer.java"))
                .forEach(ProcessHandle::destroy);
        while (terbuka()) Thread.sleep(50);
    }

    private static boolean terbuka() {
        try (Socket s = new Socket(SERVER.getHost(), SERVER.getPort())) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Runs the main looper until the condition holds, the app's requests answering meanwhile. */
    public static void tunggu(BooleanSupplier kondisi) {
        long batas = System.currentTimeMillis() + 15000;
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        while (true) {
            looper.idle();
            if (kondisi.getAsBoolean()) return;
            if (System.currentTimeMillis() > batas) fail("timed out waiting");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    public static void simpanNip(String nip) {
        RuntimeEnvironment.getApplication().getSharedPreferences("login", Context.MODE_PRIVATE).edit().putString("nip", nip).commit();
    }

    /** POSTs a JSON body to mobile1/api/ as the app does, for data the test needs or checks. */
    public static String kirim(String endpoint, String json) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(SERVER + endpoint).openConnection();
        c.setDoOutput(true);
        try (OutputStream os = c.getOutputStream()) {
            os.write(json.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream is = c.getInputStream(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            is.transferTo(out);
            return out.toString("UTF-8");
        }
    }

    /** The last request to that path in the stub server's log, with its parameters. */
    public static String permintaanTerakhir(String path) throws IOException {
        String hasil = null;
        for (String baris : Files.readAllLines(Paths.get("target/stub-server.log"))) if (baris.startsWith(path + " ")) hasil = baris;
        return hasil;
    }

    public static Intent berikutnya(android.app.Activity activity) {
        tunggu(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    public static String teks(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The message of the dialog shown last. */
    public static String pesanDialog() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** Location permission granted, the GPS and network providers enabled at that position. */
    public static void posisi(double lat, double lng) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            shadowOf(manager).setProviderEnabled(provider, true);
            Location location = new Location(provider);
            location.setLatitude(lat);
            location.setLongitude(lng);
            location.setAccuracy(5);
            location.setTime(System.currentTimeMillis());
            shadowOf(manager).simulateLocation(location);
        }
    }

    /** Opens home, as the app does before attendance, and waits until it has started TrueTime. */
    public static void bukaHome() {
        Robolectric.buildActivity(MainActivity.class).setup();
        tunggu(() -> {
            try {
                TrueTime.now();
                return true;
            } catch (IllegalStateException e) {
                return false;
            }
        });
    }

    public static View baris(RecyclerView recyclerView, int posisi) {
        tunggu(() -> {
            if (recyclerView.getAdapter() != null && recyclerView.getAdapter().getItemCount() > posisi) {
                recyclerView.scrollToPosition(posisi);
            }
            return recyclerView.findViewHolderForAdapterPosition(posisi) != null;
        });
        return recyclerView.findViewHolderForAdapterPosition(posisi).itemView;
    }
}
