/*
 * Builds the home screen and, on each creation, fires three independent requests through one
 * shared AsyncHttpClient. The link list fills the RecyclerView, while the coordinate and
 * blocked-package lists are only written to preferences for other screens. onCreate reads the
 * stored NIP first because the coordinate request needs it, and creates the client before any
 * request goes out. Both preference writers use one handler factory, simpanDaftar, parameterised
 * by reply key, preferences file and preferences key. Each button opens one screen; Kinerja also
 * receives the current month and year.
 */
package com.selmeza.sinaga2;

import android.Manifest;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.selmeza.sinaga2.AbsenQr.AbsenQrActivity;
import com.selmeza.sinaga2.Data.URLConstant;
import com.selmeza.sinaga2.Kinerja.KinerjaActivity;
import com.selmeza.sinaga2.Notif.NotifActivity;
import com.selmeza.sinaga2.Personal.PersonalActivity;
import com.selmeza.sinaga2.Presensi.PresensiActivity;
import com.instacart.library.truetime.TrueTime;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Home screen: the menu buttons and the links list. It also stores the attendance locations and
 * the blocked-package list where TapPresensiActivity reads them, starts TrueTime, creates the
 * notification channel and asks for the permissions the attendance screens need.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    private Button bPresensi, bKinerja, bPersonal, bNotif, bAbsenQr;
    private RecyclerView recyclerView;
    /**
     * Filled only by getLink's success handler and then handed to the adapter; it starts empty
     * with each new activity.
     */
    private List<ListItemLink> listItemLinks;
    /**
     * Empty when nothing is stored under "nip"; simpanKoordinat still sends it in that case.
     */
    private String sNip;

    /**
     * Shared by getLink, simpanKoordinat and simpanBlokPaket, so it must be assigned before those
     * three calls in onCreate.
     */
    private AsyncHttpClient client;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = findViewById(R.id.toolbarMain);
        setSupportActionBar(toolbar);

        bPresensi = findViewById(R.id.btnPresensi);
        bPresensi.setOnClickListener(this);
        bKinerja = findViewById(R.id.btnKinerja);
        bKinerja.setOnClickListener(this);
        bPersonal = findViewById(R.id.btnPersonal);
        bPersonal.setOnClickListener(this);
        bNotif = findViewById(R.id.btnNotif);
        bNotif.setOnClickListener(this);
        bAbsenQr = findViewById(R.id.btnAbsenQr);
        bAbsenQr.setOnClickListener(this);

        recyclerView = findViewById(R.id.recyclerViewLink);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        listItemLinks = new ArrayList<>();

        SharedPreferences prefUser = getSharedPreferences("login", MODE_PRIVATE);
        sNip = prefUser.getString("nip", "");

        buatChannelNotif();
        // The permission request is asynchronous and this class handles no result for it; the
        // requests below start without waiting, and GPSTracker checks the location grants itself
        // when it is built.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, URLConstant.MY_PERMISSIONS_REQUEST_LOCATION);
        initTrueTime();

        client = new AsyncHttpClient();
        getLink();
        simpanKoordinat(sNip);
        simpanBlokPaket();
    }

    private void buatChannelNotif() {
        // NotificationHelper posts to this channel, which must exist from Android 8 on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("ucitech_id", "Sinaga", NotificationManager.IMPORTANCE_DEFAULT);
            getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
    }

    private void initTrueTime() {
        // NTP initialisation does network I/O, which Android forbids on the main thread, so it
        // runs on a plain background thread. An IOException only prints the stack trace and leaves
        // TrueTime uninitialised.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    TrueTime.build().withNtpHost(URLConstant.ntpHost).initialize();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private void getLink() {
        final ProgressDialog loading = new ProgressDialog(this);
        loading.setMessage("Mohon tunggu...");
        loading.setCancelable(false);
        // Not cancelable by the user; both callbacks dismiss it first.
        loading.show();

        // Sent with empty params; the reply must be an object whose "results" array holds the link
        // objects.
        client.post(this, URLConstant.allLink, new RequestParams(), new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                loading.dismiss();
                Log.d("linkFailure", statusCode + " " + throwable.getMessage());
                Toast.makeText(MainActivity.this, "Terjadi kesalahan, coba kembali secara berkala : " + statusCode, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                loading.dismiss();
                Log.d("linkSukses", responseString);
                try {
                    JSONArray array = new JSONObject(responseString).getJSONArray("results");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = array.getJSONObject(i);
                        // Each entry needs all five string keys. One missing key throws out of the
                        // loop before the adapter is set, so nothing is shown, not even the
                        // entries already added.
                        listItemLinks.add(new ListItemLink(obj.getString("id"), obj.getString("name"),
                                obj.getString("url"), obj.getString("icons"), obj.getString("sso_enable")));
                    }
                    // The adapter is built once, after the whole array has been read, with this
                    // activity as its context.
                    recyclerView.setAdapter(new RVLink(listItemLinks, MainActivity.this));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Stores the NIP's locations as a JSON array string: preferences URLConstant.simpanKoordinat,
     * key "daftar_koordinat".
     */
    private void simpanKoordinat(String nip) {
        JSONObject object = new JSONObject();
        try {
            // The body is {"nip": nip}; an empty NIP is sent as it is.
            object.put("nip", nip);
            StringEntity entity = new StringEntity(object.toString());
            // Unlike getLink, this request shows no dialog or toast; a failure only reaches the
            // log through simpanDaftar.
            client.post(this, URLConstant.getKoordinat, entity, "application/json",
                    simpanDaftar("results", URLConstant.simpanKoordinat, "daftar_koordinat"));
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the blocked packages as a JSON array string: preferences URLConstant.saveBlokPaket,
     * key "daftar_blockpackage".
     */
    private void simpanBlokPaket() {
        RequestParams params = new RequestParams();
        params.put("token", "YOUR_API_TOKEN");
        // This request uses form parameters rather than a JSON body, and its array is read from
        // "data" instead of "results".
        client.post(this, URLConstant.getBlockPackage, params,
                simpanDaftar("data", URLConstant.saveBlokPaket, "daftar_blockpackage"));
    }

    /**
     * Keeps the reply's array kunciArray as a string under kunciPref in the preferences namaPref.
     */
    private TextHttpResponseHandler simpanDaftar(final String kunciArray, final String namaPref, final String kunciPref) {
        // Each call builds a fresh handler that captures its own three keys, so the two requests
        // can be in flight at once without sharing state.
        return new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.d("simpanFailure", kunciPref + " " + statusCode + " " + throwable.getMessage());
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    JSONArray array = new JSONObject(responseString).getJSONArray(kunciArray);
                    // The array is stored as its JSON text, replacing any earlier value; commit
                    // writes synchronously on the main thread where this callback runs. A reply
                    // that is not an object or lacks the array leaves the previously stored list
                    // untouched.
                    getSharedPreferences(namaPref, MODE_PRIVATE).edit().putString(kunciPref, array.toString()).commit();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    @Override
    public void onClick(View v) {
        if (v == bPresensi) {
            startActivity(new Intent(this, PresensiActivity.class));
        }
        if (v == bKinerja) {
            // One Date feeds both formats, so month and year come from the same instant; "MM" pads
            // to two digits, so month 7 is sent as "07".
            Date date = new Date();
            Intent intent = new Intent(this, KinerjaActivity.class);
            intent.putExtra("bulan", new SimpleDateFormat("MM").format(date));
            intent.putExtra("tahun", new SimpleDateFormat("yyyy").format(date));
            startActivity(intent);
        }
        if (v == bPersonal) {
            startActivity(new Intent(this, PersonalActivity.class));
        }
        if (v == bNotif) {
            startActivity(new Intent(this, NotifActivity.class));
        }
        if (v == bAbsenQr) {
            startActivity(new Intent(this, AbsenQrActivity.class));
        }
    }
}
