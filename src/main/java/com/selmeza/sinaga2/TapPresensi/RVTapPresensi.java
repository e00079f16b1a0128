/*
 * Binds each attendance location to a row and decides whether its selfie-attendance icon is shown.
 * On every bind it reads the position saved at the last tap from SharedPreferences and takes the
 * most accurate last known device location. It then parses the row's coordinate and, when a radius
 * is set, shows the icon only if the device is within that many meters and its position text
 * differs from the saved one. Tapping the icon saves the current position and opens
 * SwafotoActivity with the row's id, coordinate and radius. The device-position, target and
 * saved-position fields are shared across all bindings.
 */
package com.selmeza.sinaga2.TapPresensi;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selmeza.sinaga2.Data.URLConstant;
import com.selmeza.sinaga2.R;
import com.selmeza.sinaga2.Swafoto.SwafotoActivity;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RVTapPresensi extends RecyclerView.Adapter<RVTapPresensi.ViewHolder> {

    private List<ListItemTapPresensi> listItemTapPresensis;
    private Context context;

    /**
     * Target point parsed from the most recently bound row's coordinate; it is set only when that
     * coordinate is not "null", so a row without one leaves the previous row's value here.
     */
    private Location locationAbsen;

    /**
     * Device position; starts from the constructor values and is replaced whenever a last known
     * location is found, so it can hold a value from an earlier binding.
     */
    private double cLat, cLng;

    /**
     * Position saved at the last icon tap, reloaded on each bind; empty strings when nothing has
     * been saved yet.
     */
    private String latitudePosisiAbsen;
    private String longitudePosisiAbsen;

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tLokasi;
        public TextView tStatusLokasi;
        public ImageView ivActTapPresensi;

        public ViewHolder(View v) {
            super(v);
            tLokasi = v.findViewById(R.id.tvLokasiTap);
            tStatusLokasi = v.findViewById(R.id.lblposisi2);
            ivActTapPresensi = v.findViewById(R.id.imageviewActPresensi);
        }
    }

    /**
     * Lat and Lng seed the device position used until a last known location is found.
     */
    public RVTapPresensi(List<ListItemTapPresensi> listItemTapPresensis, Context context, double Lat, double Lng) {
        this.listItemTapPresensis = listItemTapPresensis;
        this.context = context;
        this.cLat = Lat;
        this.cLng = Lng;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_tappresensi, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        // Reloaded before every bind because a tap on any row may have saved a new position.
        getPrefPosisi();
        final ListItemTapPresensi listItemTapPresensi = listItemTapPresensis.get(position);
        holder.tLokasi.setText(listItemTapPresensi.getName());

        Log.d("cekkuren", String.valueOf(cLat) + " iki pasangane " + String.valueOf(cLng));

        //Location
        LocationManager mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location location = null;
        // Permission check
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        List<String> providers = mLocationManager.getProviders(true);
        // Pick the most accurate last known location among enabled providers
        Location loc = null;
        // A lower getAccuracy() means a smaller error radius in meters, so the loop keeps the most
        // accurate fix; providers with no cached fix are skipped.
        for (String provider : providers) {
            loc = mLocationManager.getLastKnownLocation(provider);
            Log.d("newkie", provider);
            if (loc == null) {
                continue;
            }
            if (location == null || loc.getAccuracy() < location.getAccuracy()) {
                Log.d("newkie2", loc.toString());
                location = loc;
            }
        }
        try {

            // If no fix exists, cLat and cLng keep their earlier values, and the saved-position
            // comparison below still uses them.
            if (location != null) {
                cLng = location.getLongitude();
                cLat = location.getLatitude();
            } else {
                holder.tStatusLokasi.setText("Posisi Anda : Belum masuk koordinat, nyalakan GPS anda");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        String koorVal = listItemTapPresensi.getKoordinat();
        // Only the part before the first '#' is used; for "1.5,2.5#x" this gives "1.5,2.5", so
        // eLat is "1.5" and eLng "2.5". A string without '#' is used whole.
        String gabunganKoordinat = koorVal.split("#")[0];
        if (!koorVal.equals("null")){
            Log.d("koorpiro", koorVal);
            String[] koorAbsen = gabunganKoordinat.split(",");
            String eLat = koorAbsen[0];
            String eLng = koorAbsen[1];

            Log.d("koorlatlng", eLat+" karo "+eLng);
            //konfersi // parse
            locationAbsen = new Location("location absen");
            locationAbsen.setLongitude(Double.parseDouble(eLng));
            locationAbsen.setLatitude(Double.parseDouble(eLat));
        }else {
            // A row with no coordinate shows a dialog that finishes the hosting Activity, so
            // context must be an Activity.
            noticeNoAkses();
        }



        // When the radius is the text "null", icon visibility and status text are left as inflated
        // or as a previous binding of this holder set them.
        if (!listItemTapPresensi.getRadius().equals("null")) {
            //cek posisi sebelum swafoto, untuk memvalidasi kemungkinan posisi gps yg masih dalam bentuk mock
            if (latitudePosisiAbsen.equals(String.valueOf(cLat)) && longitudePosisiAbsen.equals(String.valueOf(cLng))) {
                holder.ivActTapPresensi.setVisibility(View.INVISIBLE);
            } else {
                // The radius must be numeric text, since this parse sits outside the try below; it
                // is compared in meters because distanceTo returns meters.
                float eRadius = Float.parseFloat(listItemTapPresensi.getRadius());
                try {
                    // An exception here, for example when locationAbsen was never set, is logged
                    // and leaves the icon as it was.
                    if (locationAbsen.distanceTo(location) < eRadius) {
                        holder.tStatusLokasi.setText("Posisi Anda : Sesuai koordinat");
                        holder.ivActTapPresensi.setVisibility(View.VISIBLE);
                    } else {
                        holder.ivActTapPresensi.setVisibility(View.INVISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
        // The listener reads cLat and cLng when tapped, not when bound, so it saves the latest
        // position found by any binding.
        holder.ivActTapPresensi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, SwafotoActivity.class);
                String idKoordinat = listItemTapPresensi.getId();
                String radiusKoord = listItemTapPresensi.getRadius();

                String koorVal = listItemTapPresensi.getKoordinat();
                String gabunganKoordinat = koorVal.split("#")[0];

                //tambahin supaya di intent secara utuh --> passing ke swafoto
                intent.putExtra("koordinatid", idKoordinat); //id yg dipakai untuk post tab absen online
                intent.putExtra("koordinatnya_lokasiabsen", gabunganKoordinat);
                intent.putExtra("radiusnya", radiusKoord);
                //untuk antisipasi mock settings, disamakan dgn posisi sebelum swafoto dirender
                saveAttPosisi(String.valueOf(cLat), String.valueOf(cLng));
                context.startActivity(intent);
            }
        });
    }

    /**
     * Sends nip, koordinat_id and koordinat as a JSON body to URLConstant.tapAbsenOnline behind a
     * cancellable progress dialog; a "valid" status shows a toast and finishes the hosting
     * Activity, while other statuses and failures only log.
     */
    private void postLokasi(String nip, String KoordinatId, String KoorLokasi) {
        final ProgressDialog loading = new ProgressDialog(context);
        loading.setMessage("Mohon tunggu...");
        loading.setCancelable(true);

        // Cancelling reads the client field at cancel time, so it cancels requests of the client
        // created by the latest call.
        loading.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                client.cancelRequests(context, true);
            }
        });
        loading.show();

        JSONObject jsonParams = new JSONObject();
        StringEntity entity = null;
        try {
            jsonParams.put("nip", nip);
            jsonParams.put("koordinat_id", KoordinatId);
            jsonParams.put("koordinat", KoorLokasi);

            // If building the JSON or the entity throws, the catches below only log and no request
            // is sent.
            entity = new StringEntity(jsonParams.toString());

            //AsyncHttpClient
            client = new AsyncHttpClient();//bikin client baru untuk client tab absen online
            client.post(context, URLConstant.tapAbsenOnline, entity, "application/json", new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    loading.dismiss();
                    Log.d("postAbsenFailure", statusCode + " " + throwable.getMessage());
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    loading.dismiss();
                    Log.d("postAbsenSukses", responseString);
                    try {
                        JSONObject jobj = new JSONObject(responseString);
                        // getString throws JSONException when status is missing, which is only
                        // logged.
                        String status = jobj.getString("status");
                        if (status.equals("valid")) {
                            Toast.makeText(context, "Anda berhasil tap absen online", Toast.LENGTH_SHORT).show();
                            ((Activity) context).finish();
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

    /**
     * Reassigned by each postLokasi call; null until the first call.
     */
    private AsyncHttpClient client;

    /**
     * Non-cancellable dialog whose OK button finishes the hosting Activity, which requires context
     * to be an Activity.
     */
    private void noticeNoAkses() {
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setTitle("Informasi");
        alert.setMessage("Anda tidak mempunyai akses absen online via mobile")
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        ((Activity) context).finish(); // user click close button / we have to finish this Activity now
                    }
                });

        AlertDialog a = alert.create();
        a.show();
    }

    /**
     * Stores the position under keys late and lnge in the private "posisi" preferences that
     * getPrefPosisi reads back.
     */
    private void saveAttPosisi(String lat, String lng) {
        SharedPreferences posisisaatAbsen = context.getSharedPreferences("posisi", Context.MODE_PRIVATE);

        SharedPreferences.Editor ed = posisisaatAbsen.edit();

        ed.putString("late", lat);
        ed.putString("lnge", lng);
        ed.commit();
    }

    /**
     * Loads late and lnge into the fields, defaulting to empty strings so the equality check in
     * onBindViewHolder fails until a position is saved.
     */
    private void getPrefPosisi() {
        SharedPreferences posisiSaatAbsen = context.getSharedPreferences("posisi", Context.MODE_PRIVATE);

        latitudePosisiAbsen = posisiSaatAbsen.getString("late", "");
        longitudePosisiAbsen = posisiSaatAbsen.getString("lnge", "");

        Log.d("LokasiPosisiSaatAbsen", "Lat : " + latitudePosisiAbsen + " dan Lng : " + longitudePosisiAbsen);
    }

    @Override
    public int getItemCount() {
        return listItemTapPresensis.size();
    }

}
