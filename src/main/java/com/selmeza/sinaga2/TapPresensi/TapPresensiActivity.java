/*
 * Shows the attendance locations for the logged-in user, and checks location access and installed
 * apps before the list is refreshed. On creation it wires the views and tries to get GPS switched
 * on and location permission granted. It then reads a first position through GPSTracker, loads two
 * cached JSON arrays from preferences, and fills the RecyclerView through RVTapPresensiAwl, using
 * either the cached coordinate array or a server POST keyed by the stored nip. The refresh button
 * reads the position again and rebuilds the list through RVTapPresensi, which also gets the
 * current latitude and longitude; if a package from the cached block list is installed, a dialog
 * that closes the screen is shown instead. The loaders share listItemTapPresensis, curLat and
 * curLng, so initialize() must run before any loader, and a position should be read before a
 * refresh adapter is built.
 */
package com.selmeza.sinaga2.TapPresensi;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.selmeza.sinaga2.Data.URLConstant;
import com.selmeza.sinaga2.Presensi.PresensiActivity;
import com.selmeza.sinaga2.R;
import com.selmeza.sinaga2.Swafoto.SwafotoActivity;
import com.selmeza.sinaga2.Utilities.GPSTracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the click listener of the three image buttons, so onClick tells them apart
 * by comparing the clicked view with each field.
 */
public class TapPresensiActivity extends AppCompatActivity implements View.OnClickListener{
    private RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;
    /**
     * Backing list handed to both adapters; every loader clears it before parsing, so a load
     * replaces the rows instead of appending to them.
     */
    private List<ListItemTapPresensi>listItemTapPresensis;
    private GPSTracker gps;
    /**
     * Last position read from GPSTracker, 0.0 until a read succeeds; as primitives they are passed
     * by value into RVTapPresensi, so an adapter keeps the values it was built with.
     */
    private double curLat, curLng;
    private Location clocation;

    private LocationManager locationManager;
    private GoogleApiClient googleApiClient;
    /**
     * Request code given to startResolutionForResult when Play services offers to change the
     * location settings.
     */
    static final int REQUEST_LOCATION = 199;
    /**
     * Parsed caches from preferences; null means nothing parsable was stored, and that null is
     * what sends onCreate and refresh to the server path or skips the package check.
     */
    private JSONArray jsonArrayBlockPackage= null, jsonArrayKoordinat = null;
    /**
     * Panel shown when a server load of locations fails and hidden whenever a list is displayed,
     * so the two views alternate.
     */
    private RelativeLayout relAwal;
    private ImageView ivRefresh, ivToDataAbsen, ivToWfh;
    /**
     * Replaced by a new client on every request, so only the latest one stays referenced.
     */
    private AsyncHttpClient client;
    private Context mContext;
    /**
     * Employee id from the login preferences, sent as the "nip" field of the location and leave
     * requests.
     */
    private String sNip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tap_presensi);

        //toolbar
        Toolbar toolbar = findViewById(R.id.toolbarTapPresensi);
        setSupportActionBar(toolbar);
        if(getSupportActionBar() != null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        setTitle("Tap Presensi");
        // Must come first, because the loaders at the end of onCreate use recyclerView, relAwal
        // and the list that initialize creates.
        initialize();
        // Set before the permission checks and the GPSTracker construction below, which both use
        // it.
        mContext = this;
        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if(manager.isProviderEnabled(LocationManager.GPS_PROVIDER)){
            if(hasGPSDevice(TapPresensiActivity.this)){
            }
        }

        // Only informs the user; the rest of setup still runs without a GPS provider.
        if(!hasGPSDevice(TapPresensiActivity.this)){
            Toast.makeText(TapPresensiActivity.this,"Gps not Supported",Toast.LENGTH_SHORT).show();
        }

        // When the device has GPS hardware but the provider is switched off, Play services is
        // asked to offer the user a prompt to turn it on.
        if(!manager.isProviderEnabled(LocationManager.GPS_PROVIDER) && hasGPSDevice(TapPresensiActivity.this)){
            Log.e("ucitech","Gps already enabled");
            enableLoc();
        }else{
            Log.e("ucitech","Gps already enabled");
        }

        // On API 23 and above the runtime request is shown; its answer arrives later, so the check
        // below still runs against the permissions held right now.
        if(!shouldAskPermissions()){
        }else{
            askPermissions();
        }

        getPrefUser();

        // The request is made only when neither fine nor coarse location is held; holding either
        // one is enough to go on and read a position.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, URLConstant.MY_PERMISSIONS_REQUEST_LOCATION);

        } else {
            // A fresh tracker is built on each read; canGetLocation decides whether the
            // coordinates are taken or a settings prompt is shown instead.
            gps = new GPSTracker(mContext, TapPresensiActivity.this);

            // Check if GPS enabled
            if(gps.canGetLocation()) {

                curLat = gps.getLatitude();
                curLng = gps.getLongitude();

            } else {
                // Can't get location.
                // GPS or network is not enabled.
                // Ask user to enable GPS/network in settings.
                gps.showSettingsAlert();
            }

        }

        // Both caches are loaded before the list source is chosen, because the coordinate cache
        // decides it here and the package cache is used later by refresh.
        getPrefBlockPackage();
        getPrefKoordinat();
        // The first list uses RVTapPresensiAwl, which gets no position; cached coordinates avoid a
        // network call, otherwise they are fetched with the stored nip.
        if (jsonArrayKoordinat!=null){
            getKoordinatDariPrefAwl(jsonArrayKoordinat);
        }else {
            getKoordinatAwl(sNip);
        }

    }

    /**
     * Copies the stored "nip" of the "login" preferences into sNip, which both server requests
     * depend on.
     */
    private void getPrefUser() {

        SharedPreferences sharedPreferences = getSharedPreferences("login", Context.MODE_PRIVATE);
        sNip = sharedPreferences.getString("nip", "");
    }

    /**
     * Parses the stored block-package list; if the text is not a JSON array the exception is
     * printed and the field keeps its earlier value.
     */
    private void getPrefBlockPackage() {
        SharedPreferences sharedPreferences = getSharedPreferences("savepaketblok", Context.MODE_PRIVATE);
        String jsonString = sharedPreferences.getString("daftar_blockpackage", "");
        try {
            jsonArrayBlockPackage = new JSONArray(jsonString);
            Log.d("valBPlocal", jsonArrayBlockPackage.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same pattern as the package cache, for the list of attendance locations under
     * "daftar_koordinat".
     */
    private void getPrefKoordinat() {
        SharedPreferences sharedPreferences = getSharedPreferences("savekoordinat", Context.MODE_PRIVATE);
        String jsonString = sharedPreferences.getString("daftar_koordinat", "");
        try {
            jsonArrayKoordinat = new JSONArray(jsonString);
            Log.d("valKoorlocal", jsonArrayKoordinat.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * True from API 23 (one above LOLLIPOP_MR1), the first level with runtime permission requests.
     */
    protected boolean shouldAskPermissions() {
        return (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1);
    }

    @TargetApi(Build.VERSION_CODES.M)
    protected void askPermissions() {
        // All names go out in one request with one request code; onRequestPermissionsResult reads
        // the answers by index in this same order.
        String[] permissions = {
                "android.permission.ACCESS_GPS",
                "android.permission.ACCESS_ASSISTED_GPS",
                "android.permission.ACCESS_COARSE_LOCATION",
                "android.permission.ACCESS_FINE_LOCATION"
        };
        requestPermissions(permissions, URLConstant.MY_PERMISSIONS_REQUEST_LOCATION);
    }

    /**
     * Tells whether GPS hardware exists by looking for the gps provider among all providers,
     * enabled or not; a missing manager or provider list counts as no GPS.
     */
    private boolean hasGPSDevice(Context context)
    {
        final LocationManager mgr = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if ( mgr == null )
            return false;
        final List<String> providers = mgr.getAllProviders();
        if ( providers == null )
            return false;
        return providers.contains(LocationManager.GPS_PROVIDER);
    }

    /**
     * Builds the Play services client once and asks it whether the current settings satisfy a
     * high-accuracy request; later calls do nothing because the client is no longer null.
     */
    private void enableLoc() {

        if(googleApiClient == null) {
            googleApiClient = new GoogleApiClient.Builder(TapPresensiActivity.this)
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {

                        @Override
                        public void onConnected(Bundle bundle) {
                        }

                        @Override
                        public void onConnectionSuspended(int i) {
                            // Reconnects right away after a suspension so the settings check can
                            // still be answered.
                            googleApiClient.connect();
                        }
                    })
                    .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {

                        @Override
                        public void onConnectionFailed(ConnectionResult result) {
                            Log.d("Location error", "Location error " + result.getErrorCode());
                        }
                    }).build();
            googleApiClient.connect();

            LocationRequest locationRequest = LocationRequest.create();
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            // 10 * 1000 ms gives a 10 s preferred interval; the fastest interval is 5 s. These
            // only shape the settings check, since no updates are requested here.
            locationRequest.setInterval(10 * 1000);
            locationRequest.setFastestInterval(5 * 1000);
            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                    .addLocationRequest(locationRequest);

            builder.setAlwaysShow(true);

            PendingResult<LocationSettingsResult> result =
                    LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());
            result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
                @Override
                public void onResult(LocationSettingsResult result) {
                    final Status status = result.getStatus();
                    // Only RESOLUTION_REQUIRED leads to any action; success and unavailable
                    // changes end silently, leaving GPS as it is.
                    switch (status.getStatusCode()) {
                        case LocationSettingsStatusCodes.SUCCESS:
                            // All location settings are satisfied.
                            break;
                        // The system dialog is started with REQUEST_LOCATION as its request code;
                        // if the intent cannot be sent, nothing is shown and setup continues.
                        case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                            // Location settings are not satisfied. But could be fixed by showing the user
                            // a dialog.
                            try {
                                // Show the dialog by calling startResolutionForResult().
                                status.startResolutionForResult(TapPresensiActivity.this, REQUEST_LOCATION);
                            } catch (IntentSender.SendIntentException e) {
                                // Ignore the error.
                            }
                            break;
                        case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                            // Location settings are not satisfied. However, we have no way to fix the
                            // settings so we won't show the dialog.
                            break;
                    }
                }
            });
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults){

        // Only this request code with at least three results is handled. Indexes 1 and 2 follow the
        // order of the array in askPermissions.
        if (requestCode == URLConstant.MY_PERMISSIONS_REQUEST_LOCATION && grantResults.length > 2) {
            boolean coarseLocationAccepted = (grantResults[1] == PackageManager.PERMISSION_GRANTED);
            boolean fineLocationAccepted = (grantResults[2] == PackageManager.PERMISSION_GRANTED);
            // Both answers granted leads only to permission checks whose results are not kept; no
            // position is read here, so the next refresh is what uses the new permission.
            if (coarseLocationAccepted && fineLocationAccepted){
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);

            }
        }
    }

    /**
     * POSTs the JSON body {"nip": nip} to the location endpoint with a non-cancelable progress
     * dialog that both callbacks dismiss. On success each entry of "results" becomes one row,
     * built from its id, name, koordinat, radius and status strings. For example, a response with
     * two entries gives a two-row list under a new RVTapPresensiAwl. On failure the fallback panel
     * replaces the list and a toast shows the status code.
     */
    private void getKoordinatAwl(final String nip){

        final ProgressDialog loading = new ProgressDialog(this);

        loading.setMessage("Mohon tunggu...");

        loading.setCancelable(false);

        loading.show();

        JSONObject jParam = new JSONObject();
        try {
            jParam.put("nip", nip);

            StringEntity entity = new StringEntity(jParam.toString());
            client = new AsyncHttpClient();
            // The content type argument is given as an empty string; the entity carries the JSON
            // text built above.
            client.post(TapPresensiActivity.this, URLConstant.getKoordinat, entity, "", new TextHttpResponseHandler() {
                @Override
                public void onFailure(int i, Header[] headers, String responseString, Throwable throwable) {
                    loading.dismiss();
                    relAwal.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.INVISIBLE);
                    Log.d("gagalKoordinat", i+" "+throwable.getMessage());
                    Toast.makeText(TapPresensiActivity.this, "Terjadi kesalahan, coba kembali secara berkala : "+i, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(int i, Header[] headers, String responseString) {
                    loading.dismiss();
                    relAwal.setVisibility(View.INVISIBLE);
                    recyclerView.setVisibility(View.VISIBLE);

                    // Cleared before parsing, so a response that fails to parse leaves the list
                    // empty or partly filled and the adapter is not replaced.
                    listItemTapPresensis.clear();

                    Log.d("suksesKoordinatAwl", responseString);

                    try {
                        JSONObject jObj = new JSONObject(responseString);
                        // Throws when "results" is absent or not an array, which jumps to the
                        // catch below with the list already cleared.
                        JSONArray jsonArray = jObj.getJSONArray("results");

                        for (int j = 0; j < jsonArray.length(); j++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(j);

                            // Each getString throws for a missing key, which stops the loop at
                            // that entry; the rows added before it stay in the list.
                            ListItemTapPresensi listItemTapPresensi = new ListItemTapPresensi(
                                    jsonObject.getString("id"),
                                    jsonObject.getString("name"),
                                    jsonObject.getString("koordinat"),
                                    jsonObject.getString("radius"),
                                    jsonObject.getString("status")
                            );

                            listItemTapPresensis.add(listItemTapPresensi);
                        }

                        adapter = new RVTapPresensiAwl(listItemTapPresensis, TapPresensiActivity.this);

                        recyclerView.setAdapter(adapter);

                        adapter.notifyDataSetChanged();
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

    /**
     * Offline counterpart of getKoordinatAwl for the first display: the same five fields are read
     * from each cached entry, and the list is made visible before parsing starts.
     */
    private void getKoordinatDariPrefAwl(JSONArray jsonArrayKoordinat) {
        relAwal.setVisibility(View.INVISIBLE);
        recyclerView.setVisibility(View.VISIBLE);
        listItemTapPresensis.clear();
        Log.d("valPrefKoor", jsonArrayKoordinat.toString());
        try {
            for(int i = 0; i < jsonArrayKoordinat.length(); i++){
                JSONObject jsonObject = jsonArrayKoordinat.getJSONObject(i);

                ListItemTapPresensi listItemTapPresensi = new ListItemTapPresensi(
                        jsonObject.getString("id"),
                        jsonObject.getString("name"),
                        jsonObject.getString("koordinat"),
                        jsonObject.getString("radius"),
                        jsonObject.getString("status")
                );

                listItemTapPresensis.add(listItemTapPresensi);
            }
            adapter = new RVTapPresensiAwl(listItemTapPresensis, TapPresensiActivity.this);
            recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same request and parsing as getKoordinatAwl, but the rows go to RVTapPresensi along with the
     * position fields. This is the loader used by refresh.
     */
    private void getKoordinat(final String nip){

        final ProgressDialog loading = new ProgressDialog(this);

        loading.setMessage("Mohon tunggu...");

        loading.setCancelable(false);

        loading.show();

        JSONObject jParam = new JSONObject();
        try {
            jParam.put("nip", nip);

            StringEntity entity = new StringEntity(jParam.toString());
            client = new AsyncHttpClient();
            client.post(TapPresensiActivity.this, URLConstant.getKoordinat, entity, "", new TextHttpResponseHandler() {
                @Override
                public void onFailure(int i, Header[] headers, String responseString, Throwable throwable) {
                    loading.dismiss();
                    relAwal.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.INVISIBLE);
                    Log.d("gagalKoordinat", i+" "+throwable.getMessage());
                    Toast.makeText(TapPresensiActivity.this, "Terjadi kesalahan, coba kembali secara berkala : "+i, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(int i, Header[] headers, String responseString) {
                    loading.dismiss();
                    relAwal.setVisibility(View.INVISIBLE);
                    recyclerView.setVisibility(View.VISIBLE);

                    listItemTapPresensis.clear();

                    Log.d("suksesKoordinat", responseString);

                    try {
                        JSONObject jObj = new JSONObject(responseString);
                        JSONArray jsonArray = jObj.getJSONArray("results");

                        for (int j = 0; j < jsonArray.length(); j++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(j);

                            ListItemTapPresensi listItemTapPresensi = new ListItemTapPresensi(
                                    jsonObject.getString("id"),
                                    jsonObject.getString("name"),
                                    jsonObject.getString("koordinat"),
                                    jsonObject.getString("radius"),
                                    jsonObject.getString("status")
                            );

                            listItemTapPresensis.add(listItemTapPresensi);
                        }

                        // curLat and curLng are read when the response arrives, so they hold
                        // whatever the last successful GPSTracker read stored, or 0.0 if none
                        // succeeded.
                        adapter = new RVTapPresensi(listItemTapPresensis, TapPresensiActivity.this, curLat, curLng);

                        recyclerView.setAdapter(adapter);

                        adapter.notifyDataSetChanged();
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

    /**
     * Rebuilds the refresh list from the cached coordinates with the current position; unlike the
     * other loaders it leaves the visibility of the list and the fallback panel as they are.
     */
    private void getKoordinatDariPref(JSONArray jsonArrayKoordinat) {
        listItemTapPresensis.clear();
        try {
            for(int i = 0; i < jsonArrayKoordinat.length(); i++){
                JSONObject jsonObject = jsonArrayKoordinat.getJSONObject(i);

                ListItemTapPresensi listItemTapPresensi = new ListItemTapPresensi(
                        jsonObject.getString("id"),
                        jsonObject.getString("name"),
                        jsonObject.getString("koordinat"),
                        jsonObject.getString("radius"),
                        jsonObject.getString("status")
                );

                listItemTapPresensis.add(listItemTapPresensi);
            }
            adapter = new RVTapPresensi(listItemTapPresensis, TapPresensiActivity.this, curLat, curLng);
            recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Finds the views and sets their listeners, and creates the shared list; every loader relies
     * on these being set.
     */
    private void initialize() {
        recyclerView = findViewById(R.id.recyclerViewTapPresensi);
        // Lets the RecyclerView skip re-measuring itself when the adapter content changes.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        listItemTapPresensis = new ArrayList<>();

        ivRefresh = findViewById(R.id.imageViewRefreshTap);
        ivRefresh.setOnClickListener(this);

        ivToDataAbsen = findViewById(R.id.imageViewToPresensi);
        ivToDataAbsen.setOnClickListener(this);

        ivToWfh = findViewById(R.id.imageViewToWfh);
        ivToWfh.setOnClickListener(this);

        relAwal = findViewById(R.id.relBuatAwal);
    }

    /**
     * Asks the server whether the nip is scheduled for outside duty, sending a form-encoded POST
     * with token and nip. A true "status" opens SwafotoActivity with the "WFH" location id, the
     * "WFH_KOORDINAT" marker and radius "0". A false status only shows a toast.
     */
    private void cekStatusCuti(final String nip){
        final ProgressDialog loading = new ProgressDialog(this);

        loading.setMessage("Mohon tunggu...");

        loading.setCancelable(false);

        loading.show();

        RequestParams requestParams = new RequestParams();
        requestParams.put("token", "YOUR_API_TOKEN");
        requestParams.put("nip", nip);
        Log.d("paramCekStatus", nip);

        client = new AsyncHttpClient();
        client.post(TapPresensiActivity.this, URLConstant.cekStatusCutiWfh, requestParams, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String responseString, Throwable throwable) {
                loading.dismiss();
                Log.d("gagalCekCuti", i+" "+throwable.getMessage());
                Toast.makeText(TapPresensiActivity.this, "Terjadi kesalahan, coba kembali secara berkala : "+i, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int i, Header[] headers, String responseString) {
                loading.dismiss();
                Log.d("suksesCekCuti", responseString);

                try {
                    JSONObject jObj = new JSONObject(responseString);
                    // getBoolean and getString throw if the keys are missing; the catch then
                    // leaves the screen as it is, with the dialog already dismissed.
                    boolean status = jObj.getBoolean("status");
                    String message = jObj.getString("message");

                    if (status){
                        Intent intent = new Intent(TapPresensiActivity.this, SwafotoActivity.class);
                        intent.putExtra("koordinatid", "WFH");
                        intent.putExtra("koordinatnya_lokasiabsen", "WFH_KOORDINAT");
                        intent.putExtra("radiusnya", "0");
                        startActivity(intent);
                    }else {
                        Toast.makeText(TapPresensiActivity.this, "Anda tidak terjadwal dalam Penugasan Luar", Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home arrow closes this screen rather than navigating to a parent.
        if (item.getItemId() == android.R.id.home) {
            this.finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        // Refresh path: with a cached block list the package check runs first. Without one, no
        // package check is made and the position is read and the list reloaded directly.
        if (v == ivRefresh){

            if (jsonArrayBlockPackage != null){
                Log.d("cekBP", "cekBPLokal");
                cekBlokPaketLokal(jsonArrayBlockPackage);

            }else {
                Log.d("cekBP", "cekBPServer");

                // Same permission test as onCreate; when neither location permission is held, the
                // GPS settings dialog is also shown.
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, URLConstant.MY_PERMISSIONS_REQUEST_LOCATION);
                    openSettingGPS();
                } else {
                    gps = new GPSTracker(mContext, TapPresensiActivity.this);

                    // Check if GPS enabled
                    if(gps.canGetLocation()) {

                        curLat = gps.getLatitude();
                        curLng = gps.getLongitude();

                    } else {
                        // Can't get location.
                        // GPS or network is not enabled.
                        // Ask user to enable GPS/network in settings.
                        gps.showSettingsAlert();
                    }

                }

                // Cached coordinates are rebuilt with the position just read; otherwise they are
                // fetched from the server with sNip.
                if (jsonArrayKoordinat != null){
                    getKoordinatDariPref(jsonArrayKoordinat);

                }else {
                    getKoordinat(sNip);
                }
            }
        }

        if (v == ivToDataAbsen){
            startActivity(new Intent(this, PresensiActivity.class));
        }

        // Opens the selfie screen directly with the "TL" location id; the other extras match what
        // cekStatusCuti sends for an approved WFH.
        if (v == ivToWfh){
            Intent intent = new Intent(this, SwafotoActivity.class);
            intent.putExtra("koordinatid", "TL");
            intent.putExtra("koordinatnya_lokasiabsen", "WFH_KOORDINAT");
            intent.putExtra("radiusnya", "0");
            startActivity(intent);
        }
    }

    /**
     * If any blocked package is installed, only the warning dialog appears and nothing is loaded;
     * otherwise it does the same position read and list reload as the refresh path without a block
     * list.
     */
    private void cekBlokPaketLokal(JSONArray jsonArrayPaket){

        boolean cekFake = areThereFakeApps(TapPresensiActivity.this, jsonArrayPaket);

        if (cekFake){
            displayFakegpsApps();
        }else {

            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, URLConstant.MY_PERMISSIONS_REQUEST_LOCATION);
                openSettingGPS();
            } else {
                gps = new GPSTracker(mContext, TapPresensiActivity.this);

                // Check if GPS enabled
                if(gps.canGetLocation()) {

                    curLat = gps.getLatitude();
                    curLng = gps.getLongitude();

                } else {
                    // Can't get location.
                    // GPS or network is not enabled.
                    // Ask user to enable GPS/network in settings.
                    gps.showSettingsAlert();
                }

            }

            if (jsonArrayKoordinat != null){
                getKoordinatDariPref(jsonArrayKoordinat);

            }else {
                getKoordinat(sNip);
            }
        }
    }

    /**
     * Returns true if at least one "paket_name" in the array belongs to an installed app, judged
     * by whether that package has a launch intent. The loop does not stop at the first match, and
     * every match overwrites "nama_apps". For example, with packages A and B both installed, the
     * result is true and B's label is what the warning shows. A JSON error at one entry ends the
     * loop and returns what was found so far.
     */
    public boolean areThereFakeApps(Context context, JSONArray jsonArray) {
        boolean found = false;
        int i = 0;
        try {
            for (i = 0; i < jsonArray.length(); i++) {

                // Wraps the single name in an array so the inner loop runs exactly once per entry.
                String[] packageNames = {jsonArray.getJSONObject(i).getString("paket_name")};

                for (String appName : packageNames) {
                    if (appName != null) {
                        Intent intent = context.getPackageManager().getLaunchIntentForPackage(appName);
                        if (intent != null) {
                            found = true;
                            try {
                                ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(appName, 0);
                                // The label is cast to String so it can be stored; "(unknown)" is
                                // used if no ApplicationInfo comes back.
                                final String applicationName = (String) (applicationInfo != null ? context.getPackageManager().getApplicationLabel(applicationInfo) : "(unknown)");
                                SharedPreferences.Editor preferences = getApplicationContext().getSharedPreferences("blokpaket", MODE_PRIVATE).edit();
                                preferences.putString("nama_apps" , applicationName);
                                // commit writes synchronously, so displayFakegpsApps, which reads
                                // this preference right after the check returns, sees the new
                                // name.
                                preferences.commit();
                                Log.d("blokAppName", applicationName);
                            } catch (PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return found;
    }

    /**
     * Shows the blocked app name stored by areThereFakeApps in a dialog that cannot be dismissed
     * by back or outside taps; its only button finishes the activity.
     */
    private void displayFakegpsApps(){
        SharedPreferences sharedPreferences = getSharedPreferences("blokpaket", Context.MODE_PRIVATE);
        String appName = sharedPreferences.getString("nama_apps", "");
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Perhatian...!");
        builder.setMessage("Perangkat anda terdeteksi menggunakan aplikasi yang tidak diijinkan oleh Sinaga \n (- "+appName+" -) \nSilahkan uninstall terlebih dahulu")
                .setCancelable(false)
                .setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                finish();
                            }
                        });
        final AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Non-cancelable prompt whose only button opens the system location settings; leaving for that
     * screen means onRestart will finish this activity on return.
     */
    private void openSettingGPS(){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage("GPS Anda belum aktif, aktifkan dulu yuk...").setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent callGPSSettingIntent = new Intent(
                                Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivity(callGPSSettingIntent);
                    }
                });
        AlertDialog alert = alertDialogBuilder.create();
        alert.show();
    }

    /**
     * Any return after this activity was stopped closes it, including the return from settings,
     * PresensiActivity or SwafotoActivity; the user has to reopen the screen to get a fresh setup.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        finish();
    }

    @Override
    protected void onDestroy() {
        // The Play services client of the GPS settings check ends with the screen.
        if (googleApiClient != null) {
            googleApiClient.disconnect();
        }
        // The client is disconnected before the superclass teardown, while the activity context it
        // was built with is still valid.
        super.onDestroy();
    }
}
