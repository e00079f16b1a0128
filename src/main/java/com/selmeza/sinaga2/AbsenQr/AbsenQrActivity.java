/*
 * Records attendance at an event by scanning a QR code. The scanner opens as soon as the screen is
 * created. The scanned JSON fills the event fields and starts a fetch of the server's current
 * time. A later button tap either posts the attendance or returns to MainActivity. The fields
 * carry state between these asynchronous steps: sCurrentTime is set only when the time request
 * succeeds, and sKoordinatnya only when GPS was available at creation. Each request replaces the
 * single client field, and both progress dialogs cancel through it.
 */
package com.selmeza.sinaga2.AbsenQr;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.selmeza.sinaga2.Data.URLConstant;
import com.selmeza.sinaga2.MainActivity;
import com.selmeza.sinaga2.R;
import com.selmeza.sinaga2.Utilities.CaptureActivityPortrait;
import com.selmeza.sinaga2.Utilities.GPSTracker;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.instacart.library.truetime.TrueTime;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class AbsenQrActivity extends AppCompatActivity implements View.OnClickListener {

    private IntentIntegrator intentIntegrator;
    private Button bAbsen;
    private TextView tvBkd, tvProv, tvLokasi, tvEvent;
    /**
     * sWaktuGulugulu is stamped when the post is sent and reused in the success dialog text, so it
     * must outlive postLokasi; the other strings here start as null.
     */
    private String sNip, sIdEvent, sNamaEvent, sKoordinatnya, sWaktuGulugulu = "";
    /**
     * sWaktu_event comes from the QR payload and sCurrentTime from the server; onClick compares
     * them as plain strings.
     */
    private String sWaktu_event, sCurrentTime;
    private AsyncHttpClient client;
    GPSTracker gpsTracker;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_absen_qr);
        // initialize must run first, since it creates the views the scan result writes into; the
        // scan it launches reports back through onActivityResult only after onCreate returns.
        initialize();
        getPrefUser();
        getPosisiTerkini();
    }

    private void initialize() {
        Toolbar toolbarAbsen = findViewById(R.id.toolbarAbsenQr);
        setSupportActionBar(toolbarAbsen);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        // The toolbar's first child is cast to TextView to apply the font, so a different first
        // child would throw ClassCastException here.
        TextView tvToolBarAbsen = (TextView) toolbarAbsen.getChildAt(0);
        Typeface tfToolbarAbsen = Typeface.createFromAsset(getAssets(), "Sansation_Bold.ttf");
        tvToolBarAbsen.setTypeface(tfToolbarAbsen);
        getSupportActionBar().setTitle("Absen QR Code");

        tvBkd = findViewById(R.id.teksBkd);
        tvProv = findViewById(R.id.teksProv);
        Typeface tfDefault = Typeface.createFromAsset(getAssets(), "Sansation_Bold.ttf");
        tvProv.setTypeface(tfDefault);
        tvBkd.setTypeface(tfDefault);

        tvLokasi = findViewById(R.id.textViewLokasi);
        tvEvent = findViewById(R.id.textViewEvent);
        bAbsen = findViewById(R.id.btnAbsenQr);
        bAbsen.setOnClickListener(this);

        // initiateScan starts the portrait capture activity right away, so its result arrives in
        // onActivityResult.
        intentIntegrator = new IntentIntegrator(this);
        intentIntegrator.setPrompt("Scan QR Code");
        intentIntegrator.setBeepEnabled(true);
        intentIntegrator.setCaptureActivity(CaptureActivityPortrait.class);
        intentIntegrator.setOrientationLocked(true);
        intentIntegrator.initiateScan();
    }

    private void getPrefUser() {
        SharedPreferences prefUser = getSharedPreferences("login", MODE_PRIVATE);
        // An empty string becomes the NIP when no login has been saved.
        sNip = prefUser.getString("nip", "");
    }

    private void getPosisiTerkini() {
        gpsTracker = new GPSTracker(this, AbsenQrActivity.this);
        // When location is unavailable only the settings prompt is shown, and sKoordinatnya stays
        // null for the later post.
        if(gpsTracker.canGetLocation()){
            double latitude = gpsTracker.getLatitude();
            double longitude = gpsTracker.getLongitude();
            // For example, latitude -6.2 and longitude 106.8 give "-6.2, 106.8".
            sKoordinatnya = String.valueOf(latitude) + ", " + String.valueOf(longitude);
        } else {
            gpsTracker.showSettingsAlert();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // parseActivityResult returns null for results that did not come from the scanner; those
        // go to the superclass instead.
        IntentResult intentResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if(intentResult != null) {
            // A cancelled scan has no contents, and the screen closes because nothing can be
            // submitted without an event.
            if(intentResult.getContents() == null) {
                Toast.makeText(this, "Hasil tidak ditemukan", Toast.LENGTH_SHORT).show();
                finish();
            }
            else {
                try {
                    // The payload must be a JSON object with id, lokasi, nama_event and
                    // waktu_event. A missing key throws, and the raw contents are toasted without
                    // the time fetch, so sCurrentTime stays null.
                    JSONObject json = new JSONObject(intentResult.getContents());
                    sIdEvent = json.getString("id");
                    String  sLokasi = json.getString("lokasi");
                    sNamaEvent = json.getString("nama_event");
                    sWaktu_event = json.getString("waktu_event");
                    Log.d("swaktuevt", sWaktu_event);

                    tvLokasi.setText(sLokasi);
                    tvEvent.setText(sNamaEvent);
                    // The server time is fetched only after a valid scan, so sCurrentTime remains
                    // null until that request succeeds.
                    getWaktuBKD();
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(this, "Ooopss...! " + intentResult.getContents(), Toast.LENGTH_SHORT).show();
                }
            }
        }  else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View view) {
        if (view == bAbsen) {
            // Attendance is posted only when the server's tanggal string exactly equals the QR's
            // waktu_event. A null sCurrentTime, whether the fetch is pending or failed, takes the
            // same path as an ended event and returns to MainActivity.
            if (sCurrentTime == null || !sCurrentTime.equals(sWaktu_event)) {
                Toast.makeText(this,"Event " + sNamaEvent + " sudah berakhir.", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(AbsenQrActivity.this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            } else {
                //post lokasi ke web
                postLokasi(sNip, sIdEvent, sNamaEvent, sKoordinatnya);
            }
        }
    }

    /**
     * The second parameter carries the event id, which is sent as koordinat_id. nama_event is
     * final because the response handler uses it in the dialog text.
     */
    private void postLokasi(String nip, String koordinatId, final String nama_event, String koordinat) {
        //mengambil waktu sekarang
        sWaktuGulugulu = _formatDate(TrueTime.now(), "yyyy-MM-dd HH:mm:ss", TimeZone.getTimeZone("GMT+07"));
        Log.d("waktuGulu", sWaktuGulugulu);

        final ProgressDialog loading = new ProgressDialog(this);
        loading.setMessage("Mohon tunggu...");
        loading.setCancelable(true);
        // The cancel listener uses whichever client is in the field when the dialog is cancelled.
        loading.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                client.cancelRequests(AbsenQrActivity.this, true);
            }
        });
        loading.show();

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("nip", nip);
            jsonObject.put("koordinat_id", koordinatId);
            jsonObject.put("koordinat", koordinat);
            // checktype is the fixed string "9" for every QR attendance.
            jsonObject.put("checktype", "9");
            jsonObject.put("waktu", sWaktuGulugulu);
            // StringEntity may throw UnsupportedEncodingException, which is caught below along
            // with JSONException.
            StringEntity stringEntity = new StringEntity(jsonObject.toString());

            client = new AsyncHttpClient();
            client.post(this, URLConstant.tapAbsenOnline, stringEntity, "application/json", new TextHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    loading.dismiss();
                    try {
                        JSONObject jsonObject = new JSONObject(responseString);
                        String sStatus = jsonObject.getString("status");
                        // Only a status of exactly "valid" counts as success; any other status
                        // shows a retry toast.
                        if (sStatus.equals("valid")) {
                            String teksDialog = "Anda berhasil melakukan presensi pada acara " + nama_event + " pada " + sWaktuGulugulu;
                            displayNotifSuksesAbsen(teksDialog);
                        } else {
                            Toast.makeText(AbsenQrActivity.this, "Gagal melakukan presensi event, coba kembali secara berkala", Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    loading.dismiss();
                    Log.d("postEventFailure", statusCode + " " + throwable.getMessage());
                    Toast.makeText(AbsenQrActivity.this, "Terjadi kesalahan, coba kembali secara berkala : " + statusCode, Toast.LENGTH_SHORT).show();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the server's current time with an empty POST body and keeps its tanggal field for
     * the onClick comparison. On failure the error is only logged, and sCurrentTime keeps its
     * previous value.
     */
    private void getWaktuBKD() {
        final ProgressDialog loading = new ProgressDialog(this);
        loading.setMessage("Mohon tunggu...");
        loading.setCancelable(true);
        loading.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                client.cancelRequests(AbsenQrActivity.this, true);
            }
        });
        loading.show();

        RequestParams requestParams = new RequestParams();

        // Replacing the client field makes both dialogs' cancel listeners target this request.
        client = new AsyncHttpClient();
        client.post(this, URLConstant.getWaktuBKD, requestParams, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.d("suksesWaktuBKD", responseString);
                loading.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(responseString);
                    String sCurrentWaktu = jsonObject.getString("tanggal");
                    Log.d("cekWaktuBKD", sCurrentWaktu);
                    sCurrentTime = sCurrentWaktu;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                loading.dismiss();
                Log.d("gagalWaktuBKD", statusCode + " " + throwable.getMessage());
            }
        });
    }

    /**
     * An English locale keeps the output independent of the device locale. With the GMT+07 zone
     * passed by postLokasi, an instant at 03:00:00 UTC is written with the time part 10:00:00.
     */
    private String _formatDate(Date date, String pattern, TimeZone timeZone) {
        DateFormat dateFormat = new SimpleDateFormat(pattern, Locale.ENGLISH);
        dateFormat.setTimeZone(timeZone);
        return dateFormat.format(date);
    }

    private void displayNotifSuksesAbsen(String teksDialog) {
        AlertDialog.Builder builderBerhasilAbsen = new AlertDialog.Builder(this);
        builderBerhasilAbsen.setTitle("Informasi");
        // The dialog cannot be dismissed except by OK. OK opens MainActivity with CLEAR_TOP and
        // SINGLE_TOP, which closes the activities above it, including this one, if MainActivity is
        // already in the task.
        builderBerhasilAbsen.setMessage(teksDialog)
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent intent = new Intent(AbsenQrActivity.this, MainActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);
                    }
                });
        AlertDialog alertDialogAbsen = builderBerhasilAbsen.create();
        alertDialogAbsen.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow closes this screen; other items fall through to the superclass.
        if(id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
