/*
 * Confirms a freshly taken selfie and submits an attendance check-in. onCreate reads the location
 * id, location coordinate and radius from the intent extras, shows and saves the shared bitmap as
 * a JPEG, loads the user's NIP and stored position from preferences, and reads a network location.
 * It also stamps the photo time from TrueTime. Pressing post checks connectivity and the photo's
 * age, then chains three requests: server time, a JSON attendance post, and a multipart photo
 * upload, each started from the previous success callback. When the time or attendance request
 * fails, the check-in is instead written to a local .dat record using TrueTime.
 */
package com.selmeza.sinaga2.PictureSwa;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selmeza.sinaga2.Data.URLConstant;
import com.selmeza.sinaga2.MainActivity;
import com.selmeza.sinaga2.R;
import com.selmeza.sinaga2.Swafoto.SwafotoActivity;
import com.selmeza.sinaga2.Utilities.GPSTracker;
import com.selmeza.sinaga2.Utilities.LocationFinder;
import com.instacart.library.truetime.TrueTime;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every way out of this screen leads back to MainActivity, through the cancel button, a dialog's
 * OK, a stale photo or onRestart; the back key is ignored.
 */
public class PicturswaActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * btnCancel discards the saved photo and leaves; btnPost starts the submission chain in
     * onClick.
     */
    private Button btnCancel, btnPost;
    private ImageView imageView;

    /**
     * sRealPath is the absolute path written by saveImage and stays empty if that write failed;
     * sNip comes from the "login" preferences.
     */
    String sRealPath = "", sNip;

    /**
     * Joined onto the external storage root, so photos land in a Sinaga folder at the top of
     * shared storage.
     */
    private static final String IMAGE_DIRECTORY = "/Sinaga";

    private File filesDirectory;
    /**
     * Starts as the number of .dat files found at launch and is raised by one on each
     * simpanExtFile call.
     */
    private int jml_dokumen_difolder;

    /**
     * Offline records are named <millis>_bkd_provjateng.dat in this folder; jmlFileOffline counts
     * files only by the ".dat" ending, so the name must keep it.
     */
    private static final String FILE_DIRECTORY = "/Android/data/com.selmeza.sinaga2";
    private static final String FILE_NAME = "_bkd_provjateng.dat";

    LocationFinder finder;

    /**
     * sKoordinatnya holds "lat, lng" text that the success handler later splits on the comma.
     */
    private String sKoordinatID, sKoordinatnya;
    private String sRadiusnya;

    private TextView tLatGps, tLngGps, tLatNet, tLngNet;

    /**
     * Reassigned for each request, so the cancel listeners always cancel through the most recently
     * created client.
     */
    private AsyncHttpClient client;

    /**
     * Strings from the "posisi" preferences, sent unchanged as pos_lat and pos_lng.
     */
    String latitudePosisi, longitudePosisi;

    /**
     * 0.0 means no network fix; getLocationNetwork treats either coordinate at 0.0 as missing.
     */
    double longitudeNetwork = 0.0;
    double latitudeNetwork = 0.0;

    boolean network_enabled = false;

    /**
     * All three times are "yyyy-MM-dd HH:mm:ss" in GMT+07: TrueTime time for offline records,
     * server time for the online post, and the moment this screen opened, which the five-minute
     * check measures from.
     */
    private String sWaktuGulugulu = "", sWaktuBKD = "", sWaktuGenFoto;
    GPSTracker gpsTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picturswa);

        // The launching intent must carry extras; if it carries none, b is null and the reads
        // below throw.
        Bundle b = getIntent().getExtras();
        sKoordinatID = b.getString("koordinatid");
        sKoordinatnya = b.getString("koordinatnya_lokasiabsen");
        // For work-from-home, the placeholder is replaced by the current GPS position as "lat,
        // lng". If GPS is unavailable, the literal placeholder stays, with no longitude part.
        if (sKoordinatnya.equals("WFH_KOORDINAT")) {
            gpsTracker = new GPSTracker(this, PicturswaActivity.this);
            // check if GPS enabled
            if (gpsTracker.canGetLocation()) {
                double latitude = gpsTracker.getLatitude();
                double longitude = gpsTracker.getLongitude();
                // For example latitude -6.99 and longitude 110.42 give "-6.99, 110.42", with a
                // space after the comma that stays on the longitude part after splitting.
                sKoordinatnya = String.valueOf(latitude) + ", " + String.valueOf(longitude);
            } else {
                // can't get location
                // GPS or Network is not enabled
                // Ask user to enable GPS/network in settings
                gpsTracker.showSettingsAlert();
            }
        }
        // Passed through unchanged as the radius field of the photo upload.
        sRadiusnya = b.getString("radiusnya");

        Log.d("jalKoordinatIDnya", sKoordinatID);
        Log.d("jalKoordinatnya", sKoordinatnya);

        tLatGps = findViewById(R.id.valueLatGps);
        tLngGps = findViewById(R.id.valueLngGps);
        tLatNet = findViewById(R.id.valueLatNet);
        tLngNet = findViewById(R.id.valueLngNet);

        btnCancel = findViewById(R.id.btnNoSwa);
        btnCancel.setOnClickListener(this);

        btnPost = findViewById(R.id.btnYesSwa);
        btnPost.setOnClickListener(this);

        imageView = findViewById(R.id.img);

        // The bitmap is a static field filled by the capture screen, so it must be set before this
        // activity starts.
        imageView.setImageBitmap(SwafotoActivity.bitmap);
        // Called for its side effect of setting sRealPath; the returned path is not used here.
        saveImage(SwafotoActivity.bitmap);

        // The permission check only shows a dialog and does not stop the steps below.
        periksaPermission();
        getPrefUser();
        getLocationNetwork();
        getPrefPosisi();

        jml_dokumen_difolder = jmlFileOffline();
        Log.d("periksa", String.valueOf(jml_dokumen_difolder));

        // Runs last in onCreate so the stamp marks when the preview appeared; onClick compares
        // against it.
        generateWaktuAfterFoto();
    }

    private void getPrefUser() {
        SharedPreferences sharedPreferences = getSharedPreferences("login",MODE_PRIVATE);
        sNip = sharedPreferences.getString("nip","");
    }

    /**
     * Checks storage, camera and fine location through the PackageManager; any one missing shows a
     * dialog whose OK opens the app's settings page rather than requesting at runtime.
     */
    private void periksaPermission() {
        PackageManager pkm = getPackageManager();
        int externalStoragePermission = pkm.checkPermission(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                getPackageName());
        int cameraPermission = pkm.checkPermission(
                Manifest.permission.CAMERA,
                getPackageName());
        int locationfinePermission = pkm.checkPermission(
                Manifest.permission.ACCESS_FINE_LOCATION,
                getPackageName());
        if (externalStoragePermission != PackageManager.PERMISSION_GRANTED || cameraPermission != PackageManager.PERMISSION_GRANTED || locationfinePermission != PackageManager.PERMISSION_GRANTED) {
            displayNotifPermission();
        }
    }

    private void goToSettings() {
        // Opens this app's details page in system settings, started with request code 99.
        Intent myAppSettings = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName()));
        myAppSettings.addCategory(Intent.CATEGORY_DEFAULT);
        myAppSettings.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivityForResult(myAppSettings, 99);
    }

    private void getPrefPosisi() {
        // Both values default to empty strings when the position was never stored.
        SharedPreferences sharedPreferences = getSharedPreferences("posisi",MODE_PRIVATE);
        latitudePosisi = sharedPreferences.getString("late","");
        longitudePosisi = sharedPreferences.getString("lnge","");

        tLatGps.setText(latitudePosisi);
        tLngGps.setText(longitudePosisi);

        Log.d("LokasiPosisinya", "Lat : "+latitudePosisi+ " dan Lng : "+longitudePosisi);
    }

    /**
     * Compresses the bitmap to JPEG at quality 70 in memory, writes it to
     * <external>/Sinaga/<millis>.jpg, registers it with the media scanner, and returns its path,
     * or "" when an IOException is thrown.
     */
    public String saveImage(Bitmap myBitmap) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        myBitmap.compress(Bitmap.CompressFormat.JPEG, 70, bytes);
        File wallpaperDirectory = new File(
                Environment.getExternalStorageDirectory() + IMAGE_DIRECTORY);
        // have the object build the directory structure, if needed.
        if (!wallpaperDirectory.exists()) {

            Log.d("dirrrrrr", "" + wallpaperDirectory.mkdirs());
            wallpaperDirectory.mkdirs();
        }

        try {
            File f = new File(wallpaperDirectory, Calendar.getInstance()
                    .getTimeInMillis() + ".jpg");
            f.createNewFile();
            FileOutputStream fo = new FileOutputStream(f);
            fo.write(bytes.toByteArray());
            // Lets the gallery index the new file as image/jpeg.
            MediaScannerConnection.scanFile(this,
                    new String[]{f.getPath()},
                    new String[]{"image/jpeg"}, null);
            fo.close();
            Log.d("TAG", "File Saved::--->" + f.getAbsolutePath());

            // Kept so the cancel button and the upload handlers can delete this same file later.
            sRealPath = f.getAbsolutePath();

            return f.getAbsolutePath();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        return "";
    }

    /**
     * Prefers LocationFinder; if its fix has a zero in either coordinate, for example lat -6.99
     * with lng 0.0, it falls back to the network provider's last known location.
     */
    private void getLocationNetwork() {
        finder = new LocationFinder(this);
        if (finder.canGetLocation()) {
            latitudeNetwork = finder.getLatitude();
            longitudeNetwork = finder.getLongitude();

            Log.d("LokasiNetworknya", "Lat : "+String.valueOf(latitudeNetwork)+ " dan Lng : "+String.valueOf(longitudeNetwork));

            tLatNet.setText(String.valueOf(latitudeNetwork));
            tLngNet.setText(String.valueOf(longitudeNetwork));

            if ((latitudeNetwork != 0.0) && (longitudeNetwork != 0.0)) {
                tLatNet.setText(String.valueOf(latitudeNetwork));
                tLngNet.setText(String.valueOf(longitudeNetwork));
            } else {
                getLocationNetworkManual();
            }

        } else {
            // Only a toast is shown here; the network fields stay at 0.0.
            Toast.makeText(PicturswaActivity.this, "Show Setting", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reads the network provider's last known location; with the provider off, without location
     * permission or with no cached fix, the fields keep their earlier values.
     */
    private void getLocationNetworkManual() {
        LocationManager locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);

        // getting network status
        network_enabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        if (network_enabled) {
            // The platform requires a permission check before getLastKnownLocation; without either
            // location permission the method returns quietly.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                return;
            }

            Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

            if (location != null) {
                latitudeNetwork = location.getLatitude();
                longitudeNetwork = location.getLongitude();

                tLatNet.setText(String.valueOf(latitudeNetwork));
                tLngNet.setText(String.valueOf(longitudeNetwork));

                Log.d("manualNet", "Lat : "+String.valueOf(latitudeNetwork)+ " dan Lng : "+String.valueOf(longitudeNetwork));
            }
        }
    }

    /**
     * TrueTime.now throws IllegalStateException until the library has synced; the catch then
     * leaves sWaktuGenFoto unset, and onClick's parse of it fails.
     */
    private void generateWaktuAfterFoto() {
        try {
            Date date = TrueTime.now();
            // Formatting in GMT+07 shifts the instant; a moment at 01:30:00 UTC becomes "…
            // 08:30:00" in the string.
            sWaktuGenFoto = _formatDate(date, "yyyy-MM-dd HH:mm:ss", TimeZone.getTimeZone("GMT+07"));

            Log.d("cekGenerateWaktu", sWaktuGenFoto);

        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a multipart request with the positions, the target location and radius, and the photo
     * file, then posts it; both the failure and the success handler delete the photo, so it is
     * removed whatever the server answers.
     */
    private void postLokasiBaru(String sTokennya, String sNipNya, String sPosLatnya, String sPosLngnya, String sGeoLatnya, String sGeolngnya, final String sImgPathnya, final String sWaktunyaAbsen, String sAbsenLatnya, String sAbsenLngnya, String sRadiusParams) {
        try {
            Log.d("gambarPath", sImgPathnya);

            File fileImg = new File(sImgPathnya);

            RequestParams params = new RequestParams();
            params.put("token", sTokennya);
            params.put("nip", sNipNya);
            params.put("pos_lat", sPosLatnya);
            params.put("pos_lng", sPosLngnya);
            params.put("geo_tag_lat", sGeoLatnya);
            params.put("geo_tag_lng", sGeolngnya);
            // RequestParams.put with a File throws FileNotFoundException when the file is missing;
            // then no request is sent and the catch below only logs.
            params.put("file_swafoto", fileImg);
            params.put("lokasiabsen_lat", sAbsenLatnya);
            params.put("lokasiabsen_lng",sAbsenLngnya);
            params.put("radius", sRadiusParams);

            Log.d("paramNewAbsen", params.toString());

            client = new AsyncHttpClient();
            client.post(this, URLConstant.postDataPresensi, params, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    Log.d("gagalAbsenNew", statusCode+" "+throwable.getMessage());
                    deleteFoto(sImgPathnya);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    Log.d("suksesAbsenNew", responseString);
                    deleteFoto(sImgPathnya);
                }
            });

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    //blok aplikasi terlarang
    public boolean areThereFakeApps(Context context, JSONArray aplikasi_palsu) {
        int count = 0;

        try {
            for (int i = 0; i < aplikasi_palsu.length(); i++) {

                String uri = aplikasi_palsu.getJSONObject(i).getString("paket_name");

                Intent intent = context.getPackageManager().getLaunchIntentForPackage(uri);
                if (intent != null) {
                    count++;

                    try {
                        ApplicationInfo info = context.getPackageManager().getApplicationInfo(uri, 0);
                        // Falls back to "(unknown)" when no ApplicationInfo is returned.
                        String applicationName = (String) (info != null ? context.getPackageManager().getApplicationLabel(info) : "(unknown)");
                        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("blokpaket", MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putString("nama_apps", applicationName);
                        editor.commit();

                        Log.d("blokAppName", applicationName);
                    } catch (final PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }

                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return count > 0;
    }

    //dialog alert fakegps found
    private void displayFakegpsApps() {
        SharedPreferences sharedPreferences = getSharedPreferences("blokpaket",MODE_PRIVATE);
        String setAppName = sharedPreferences.getString("nama_apps","");

        AlertDialog.Builder builder = new AlertDialog.Builder(PicturswaActivity.this);

        builder.setTitle("Perhatian...!");
        builder.setMessage("Perangkat anda terdeteksi menggunakan aplikasi yang tidak diijinkan oleh Sinaga \n (- "+ setAppName +" -) \nSilahkan uninstall terlebih dahulu");
        builder.setCancelable(false);

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Intent intent = new Intent(PicturswaActivity.this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public void onBackPressed() {

    }

    /**
     * true selects the server-failure text and false the network text; onClick calls this only
     * after isUserConnected returned false, so the network text is the usual case.
     */
    private void displayStatusKoneksi(boolean isOnline) {
        String textStatus = null;
        if (isOnline) {
            textStatus = "Terjadi kegagalan saat request server";
        } else {
            textStatus = "Periksa jaringan atau paket data koneksi pada perangkat anda";
        }


        AlertDialog.Builder builder = new AlertDialog.Builder(PicturswaActivity.this);

        builder.setTitle("Informasi");
        builder.setMessage(textStatus);
        builder.setCancelable(false);

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Log.d("trigStatKoneksi","Okee");
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Posts a JSON body with the NIP, location id, coordinate, checktype and server time. A
     * "valid" status shows success, stores the time and, outside WFH, uploads the photo; any other
     * status only logs; a request failure writes an offline record with TrueTime instead.
     */
    private void postLokasi(String sNipAbsen, final String sIdnyaTapAbsen, String sKoordinatAbsen, final String sWaktunyaAbsen) {
        final ProgressDialog loading = new ProgressDialog(this);
        loading.setMessage("Mohon tunggu...");
        // Cancelling the progress dialog cancels the requests tied to this activity through the
        // current client.
        loading.setCancelable(true);

        loading.setOnCancelListener(new DialogInterface.OnCancelListener() {

            public void onCancel(DialogInterface dialog) {
                client.cancelRequests(PicturswaActivity.this, true);
            }
        });

        // show dialog
        loading.show();

        JSONObject tapAbsenParam = new JSONObject();

        try {
            tapAbsenParam.put("nip", sNipAbsen);
            tapAbsenParam.put("koordinat_id", sIdnyaTapAbsen);
            tapAbsenParam.put("koordinat", sKoordinatAbsen);
            tapAbsenParam.put("checktype", "0");
            tapAbsenParam.put("waktu", sWaktunyaAbsen);

            // StringEntity can throw UnsupportedEncodingException, caught below together with JSON
            // errors; in either case no request is sent and the progress dialog stays open.
            StringEntity entity = new StringEntity(tapAbsenParam.toString());

            client = new AsyncHttpClient();
            client.post(this, URLConstant.tapAbsenOnline, entity, "application/json", new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    // hide dialog
                    loading.dismiss();

                    Log.d("postAbsenFailure", statusCode + " " + throwable.getMessage());

                    try {
                        Date dateNya = TrueTime.now();

                        // The offline record uses TrueTime rather than the server time passed in,
                        // since the server was not reached.
                        sWaktuGulugulu = _formatDate(dateNya, "yyyy-MM-dd HH:mm:ss", TimeZone.getTimeZone("GMT+07"));
                        //cek waktu
                        Log.d("waktuGulu", sWaktuGulugulu);

                        if (!sWaktuGulugulu.equals("")) {
                            //Simpan text file untuk local db
                            simpanExtFile(sNip, sKoordinatID, sKoordinatnya, sWaktuGulugulu);
                            //hps and save to shared pref
                            clearPrefWaktuAbsen();
                            savePrefWaktuAbsen(sWaktuGulugulu);
                            //display
                            String notif = "Anda berhasil melakukan presensi pada " + sWaktuGulugulu;
                            displayNotifSuksesAbsen(notif);
                            Log.d("absenKondisi", "absen offline dgn waku google");
                        } else {
                            Log.d("absenKondisi", "display notif");
                        }

                    } catch (IllegalStateException i) {
                        i.printStackTrace();
                        Log.d("absenKondisi", "display notif");
                    }
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    // hide dialog
                    loading.dismiss();

                    Log.d("postAbsenSukses", responseString);

                    try {
                        // A response without a "status" key or that is not JSON throws
                        // JSONException, caught below; the progress dialog is already dismissed,
                        // so the user sees nothing further.
                        String nilaiStatus = new JSONObject(responseString).getString("status");
                        if (nilaiStatus.equals("valid")) {

                            String indexNet_Lat = String.valueOf(latitudeNetwork);
                            String indexNet_Lng = String.valueOf(longitudeNetwork);

                            //split koordinatnya untuk lat dan lng
                            String[] splitKoordinatnya = sKoordinatnya.split(",");
                            String indexKoord_Lat = splitKoordinatnya[0];
                            String indexKoord_Lng = splitKoordinatnya.length > 1 ? splitKoordinatnya[1] : "";

                            //display notifikasi sukses input
                            String notif = "Anda berhasil melakukan presensi pada " + sWaktunyaAbsen;
                            // The success dialog appears before the photo upload starts, and the
                            // upload's outcome is only logged.
                            displayNotifSuksesAbsen(notif);

                            //hps and save to shared pref
                            clearPrefWaktuAbsen();
                            savePrefWaktuAbsen(sWaktunyaAbsen);

                            //params ("token", sNip, pos_lat, pos_lng, geo_tag_lat, geo_tag_lng, file_swafoto);
                            if (!sKoordinatID.equals("WFH")) {
                                postLokasiBaru("YOUR_API_TOKEN", sNip, latitudePosisi, longitudePosisi, indexNet_Lat, indexNet_Lng, sRealPath, sWaktunyaAbsen, indexKoord_Lat, indexKoord_Lng, sRadiusnya);
                            }
                        } else {
                            Log.d("elsePostLama", "masuk kondisi else post lama");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    //dialog informasi sukses absen
    private void displayNotifSuksesAbsen(String sNotifnya) {

        AlertDialog.Builder builder = new AlertDialog.Builder(PicturswaActivity.this);

        builder.setTitle("Informasi");
        builder.setMessage(sNotifnya);
        builder.setCancelable(false);

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Intent intent = new Intent(PicturswaActivity.this,MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void displayNotifPermission() {
        AlertDialog.Builder builder = new AlertDialog.Builder(PicturswaActivity.this);

        builder.setTitle("Informasi");
        builder.setMessage("Pastikan semua permission Sinaga diijinkan");
        builder.setCancelable(false);

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Sends the user to the app's system settings page to grant the permissions by
                // hand.
                goToSettings();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Posts empty params to the server-time endpoint. Success joins "tanggal" and "jam" with one
     * space and passes that as the attendance time to postLokasi; failure falls back to the same
     * TrueTime offline record as postLokasi.
     */
    private void getWaktuBKD() {

        final ProgressDialog loading = new ProgressDialog(this);
        loading.setMessage("Mohon tunggu...");
        loading.setCancelable(true);

        loading.setOnCancelListener(new DialogInterface.OnCancelListener() {

            public void onCancel(DialogInterface dialog) {
                client.cancelRequests(PicturswaActivity.this, true);
            }
        });

        // show dialog
        loading.show();

        RequestParams params = new RequestParams();

        client = new AsyncHttpClient();
        client.post(this, URLConstant.getWaktuBKD, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // hide dialog
                loading.dismiss();

                Log.d("gagalWaktuBKD", statusCode+" "+throwable.getMessage());

                try {
                    Date dateNya = TrueTime.now();

                    sWaktuGulugulu = _formatDate(dateNya, "yyyy-MM-dd HH:mm:ss", TimeZone.getTimeZone("GMT+07"));
                    //cek waktu
                    Log.d("waktuGulu", sWaktuGulugulu);

                    // The formatted string is never empty, so after a successful TrueTime read the
                    // offline record is always written.
                    if (!sWaktuGulugulu.equals("")) {
                        //Simpan text file untuk local db
                        simpanExtFile(sNip, sKoordinatID, sKoordinatnya, sWaktuGulugulu);
                        //hps and save to shared pref
                        clearPrefWaktuAbsen();
                        savePrefWaktuAbsen(sWaktuGulugulu);
                        //display
                        String notif = "Anda berhasil melakukan presensi pada "+ sWaktuGulugulu;
                        displayNotifSuksesAbsen(notif);
                        Log.d("absenKondisi", "absen offline dgn waku google");
                    } else {
                        Log.d("absenKondisi", "display notif");
                    }

                } catch (IllegalStateException i) {
                    i.printStackTrace();
                    Log.d("absenKondisi", "display notif");
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.d("suksesWaktuBKD", responseString);

                // hide dialog
                loading.dismiss();

                try {
                    JSONObject jsonObject = new JSONObject(responseString);
                    // A missing "tanggal" or "jam" key throws JSONException, caught below, and the
                    // chain stops without a message.
                    final String parsingTanggal = jsonObject.getString("tanggal");
                    final String parsingJam = jsonObject.getString("jam");

                    final String sParsingGabung = parsingTanggal +" "+ parsingJam;
                    Log.d("cekWaktuBKD", sParsingGabung);

                    sWaktuBKD = sParsingGabung;

                    // postLokasi opens its own progress dialog and creates a new client, so
                    // cancelling now cancels through that client.
                    postLokasi(sNip, sKoordinatID, sKoordinatnya, sWaktuBKD);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }


    /**
     * Online only when the mobile or the Wi-Fi network info reports CONNECTED; getNetworkInfo
     * returns null on devices without that network type, so each side is null-checked first, and
     * any other network type counts as offline.
     */
    private boolean isUserConnected() {
        ConnectivityManager cm = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);

        return (cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED) ||
                (cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null && cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED);
    }


    private void savePrefWaktuAbsen(String sWaktuABsen) {
        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("waktu", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("waktu_absen", sWaktuABsen);
        // commit writes synchronously, so the stored time is in place before the success dialog's
        // OK can leave the screen.
        editor.commit();
    }

    private void clearPrefWaktuAbsen() {
        SharedPreferences sharedPreferences = getSharedPreferences("waktu", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.clear();
        editor.commit();
    }

    @Override
    public void onClick(View view) {
        // Cancel deletes the saved photo before returning to MainActivity.
        if (view == btnCancel) {
            deleteFoto(sRealPath);

            Intent intent = new Intent(PicturswaActivity.this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }

        if (view == btnPost) {
            if (isUserConnected()) {

                // Both strings are parsed with this formatter's default zone, so the zone cancels
                // out in the difference.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                Date date2 = null, date1;

                try {
                    String sNowNya = _formatDate(TrueTime.now(), "yyyy-MM-dd HH:mm:ss", TimeZone.getTimeZone("GMT+07"));
                    Log.d("cekGenerateWaktuG", sNowNya);

                    date2 = simpleDateFormat.parse(sNowNya);
                    date1 = simpleDateFormat.parse(sWaktuGenFoto);

                    // A photo stamped 10:00:00 with now at 10:05:59 gives 359000 ms, that is 5
                    // minutes 59 seconds, and passes; at 10:06:00 the minute part is 6 and the
                    // photo is rejected.
                    long millis = date2.getTime() - date1.getTime();

                    long second = (millis / 1000) % 60;
                    long minute = (millis / (1000 * 60)) % 60;
                    long hour = (millis / (1000 * 60 * 60)) % 24;
                    long day = (millis / (1000 * 60 * 60 * 24));

                    Log.d("selisihMenitDetik", "jam: "+String.valueOf(hour)+"menit: "+ String.valueOf(minute)+ " detik: "+ String.valueOf(second));

                    int countJ = (int) hour;
                    int countM = (int) minute;

                    // the photo must be at most five minutes old
                    if ((day == 0) && (countJ == 0) && (countM <= 5)) {
                        Log.d("cekJamMen", String.valueOf(countJ) +" & "+ String.valueOf(countM));
                        getWaktuBKD();
                    }else {
                        Toast.makeText(PicturswaActivity.this, "Foto bukan kondisi terkini. Mohon ulangi pengambilan foto", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(PicturswaActivity.this, MainActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Passes the current state, which normally shows the network message.
                displayStatusKoneksi(isUserConnected());
            }
        }
    }

    /**
     * Writes one offline check-in as "nip#locationId#coordinate#time" into
     * <external>/Android/data/<app folder>/<millis>_bkd_provjateng.dat; no field may contain '#'
     * or the record can't be split back correctly.
     */
    private void simpanExtFile(String sNip, String sKoordinatID, String sKoordinatnya, String sWaktuNya) {
        // The counter goes up before the write, so it also counts a record whose write then fails.
        jml_dokumen_difolder = jml_dokumen_difolder+1;

        filesDirectory = new File(Environment.getExternalStorageDirectory() + FILE_DIRECTORY);
        if (!filesDirectory.exists()) {

            Log.d("dirrrrrr", "" + filesDirectory.mkdirs());
            filesDirectory.mkdirs();
        }

        String sisi_file = sNip + "#" + sKoordinatID + "#" + sKoordinatnya +"#"+sWaktuNya;

        try {
            String namaFile = String.valueOf(Calendar.getInstance().getTimeInMillis());

            File f = new File(filesDirectory, namaFile + FILE_NAME);
            f.createNewFile();
            FileOutputStream fo = new FileOutputStream(f);
            fo.write(sisi_file.getBytes());
            MediaScannerConnection.scanFile(this,
                    new String[]{f.getPath()},
                    new String[]{"file/dat"}, null);
            fo.close();
            Log.d("TAG", "File Ext Tersimpan::--->" + f.getAbsolutePath());

            Log.d("ceklagi", String.valueOf(jml_dokumen_difolder));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Counts entries in the offline directory whose names end in ".dat". It returns 0 when the
     * directory is missing or unreadable, because listFiles returns null.
     */
    private int jmlFileOffline() {
        int count = 0;
        final File dir = new File(Environment.getExternalStorageDirectory() + FILE_DIRECTORY);

        File list[] = dir.listFiles();

        if (list != null) {
            for (File f : list) {
                // Counts by suffix only, so any entry in the folder ending in ".dat" is included.
                if (f.getName().endsWith(".dat")) {
                    count += 1;
                }

                Log.d("jmlFileOfflineNya", String.valueOf(count));
            }
        }

        return count;
    }

    /**
     * Deletes the file when it exists and then asks for a media rescan so the gallery drops it; a
     * missing path does nothing.
     */
    public void deleteFoto(String imageUri) {
        File file = new File(imageUri);
        if (file.exists()) {
            if (file.delete()) {
                Log.e("deleteImg", "file Deleted :" + imageUri);
                callBroadCast();
            } else {
                Log.e("deleteImg", "file not Deleted :" + imageUri);
            }
        }
    }

    /**
     * On API 14 and above it rescans the external storage root path; below that it sends
     * ACTION_MEDIA_MOUNTED for the root instead.
     */
    public void callBroadCast() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            Log.e("SDKBroad", " >= 14");
            MediaScannerConnection.scanFile(this, new String[]{Environment.getExternalStorageDirectory().toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                public void onScanCompleted(String path, Uri uri) {
                    Log.e("ExternalStorage", "Scanned " + path + ":");
                    Log.e("ExternalStorage", "-> uri=" + uri);
                }
            });
        } else {
            Log.e("SDKBroad", " < 14");
            this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
        }
    }

    /**
     * Coming back after the activity was stopped, for example from the settings page, always leads
     * to MainActivity, so an interrupted preview cannot be resumed.
     */
    protected void onRestart() {
        super.onRestart();
        Intent intent = new Intent(PicturswaActivity.this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    private String _formatDate(Date date, String format, TimeZone timeZone) {
        // The English locale keeps the digits ASCII whatever the device locale, so onClick can
        // parse the strings back.
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.ENGLISH);
        sdf.setTimeZone(timeZone);
        return sdf.format(date);
    }
}
