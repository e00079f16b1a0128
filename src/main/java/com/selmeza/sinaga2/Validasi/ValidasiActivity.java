/*
 * Confirms a user's identity on this device before the main screen opens. It shows the nip passed
 * in the "niplogin" extra and loads rank entries from the server into a spinner. On a button tap
 * it posts the device's ANDROID_ID with the nip, NIK, birth date, CPNS and PNS start dates and the
 * chosen rank code. A true "status" in the reply stores the nip in the "login" preferences and
 * opens MainActivity; otherwise the server's message is shown. kodePangkat and captionPangkat are
 * parallel lists filled by getPangkat and read by spinner position, and both requests reuse the
 * client field.
 */
package com.selmeza.sinaga2.Validasi;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.selmeza.sinaga2.Data.URLConstant;
import com.selmeza.sinaga2.MainActivity;
import com.selmeza.sinaga2.R;
import com.jaredrummler.materialspinner.MaterialSpinner;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ValidasiActivity extends AppCompatActivity {

    private EditText etNik,etTglLahir,etTmtCpns,etTmtPns;
    private Button bValidasi;

    private TextView tvNip;
    private MaterialSpinner spinnerPangkat;
    /**
     * Rank codes kept index-aligned with captionPangkat: entry i of both lists comes from the same
     * item of the server's data array.
     */
    private ArrayList<String> kodePangkat;
    private ArrayList<String> captionPangkat;

    private String sNipLogin;
    /**
     * Code of the selected rank; it stays null until getPangkat has loaded at least one rank, and
     * validationAction sends it as it is.
     */
    private String kdGolongan;

    /**
     * Reassigned by both getPangkat and validationAction, each of which creates a new instance.
     */
    private AsyncHttpClient client;





    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_validasi);

        Toolbar toolbar = findViewById(R.id.toolbarValidasi);
        setSupportActionBar(toolbar);

        //Mengganti font judul
        TextView tv = (TextView) toolbar.getChildAt(0);
        Typeface font = Typeface.createFromAsset(getAssets(),"Sansation_Bold.ttf");
        tv.setTypeface(font);
        getSupportActionBar().setTitle("Validasi");

        //deklarasi variable
        sNipLogin = getIntent().getExtras().getString("niplogin");
        Log.d("cekNip",sNipLogin);

        etNik = findViewById(R.id.editTextValidNik);
        etTglLahir = findViewById(R.id.editTextValidTglLahir);
        etTmtCpns = findViewById(R.id.editTextValidTmtCpns);
        etTmtPns = findViewById(R.id.editTextValidTmtPns);

        tvNip = findViewById(R.id.tvNipValidasi);
        tvNip.setText(sNipLogin);

        kodePangkat = new ArrayList<>();
        captionPangkat = new ArrayList<>();



        //Deklarasi spinner
        spinnerPangkat = findViewById(R.id.spinnerGolongan);
        //aksi ketika spinner golongan berganti value
        spinnerPangkat.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(MaterialSpinner view, int position, long id, Object item) {
                int selectedIndex = spinnerPangkat.getSelectedIndex();
                // Maps the visible caption back to its code through the shared index; for example,
                // picking position 2 yields kodePangkat.get(2).
                kdGolongan = kodePangkat.get(selectedIndex);
                Log.d("cekTriggerKdGol",kdGolongan);
            }
        });

        //deklarasi button
        bValidasi = findViewById(R.id.btnValidasi);
        bValidasi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String nik = etNik.getText().toString();
                String tglLahir = etTglLahir.getText().toString();
                String cpns = etTmtCpns.getText().toString();
                String pns = etTmtPns.getText().toString();

                // Fields are not trimmed, so a field of only spaces passes this check; the rank is
                // not checked here.
                if(nik.isEmpty() || tglLahir.isEmpty() || cpns.isEmpty() || pns.isEmpty()){
                    Toast.makeText(ValidasiActivity.this, "Pastikan semua kolom terisi dengan benar", Toast.LENGTH_SHORT).show();
                }else{
                    // The per-device ANDROID_ID value is sent as device_id along with the form.
                    String idPerangkat = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID); //mengambil id perangkat (android)
                    Log.d("perangkatId",idPerangkat);

                    validationAction(idPerangkat,sNipLogin,nik,tglLahir,cpns,pns,kdGolongan);
                }

            }
        });

        String token ="YOUR_API_TOKEN";
        //    panggil method getPangkat
        getPangkat(token);

    }

    private void validationAction(String deviceId, String nip, String nik, String tanggalLahir,
                                  String tmtCpns, String tmtPns, String golongan ){

        final ProgressDialog loading = new ProgressDialog(this);
        loading.setMessage("Mohon tunggu...");
        // Not cancelable, so the dialog stays up until one of the response callbacks dismisses it.
        loading.setCancelable(false);
        loading.show();

        //Membuat objek parameter
        RequestParams params = new RequestParams();
        params.put("device_id",deviceId); //memakai id bawaan device
        params.put("nip",nip);
        params.put("nik",nik);
        params.put("tanggal_lahir",tanggalLahir);
        params.put("tmt_cpns",tmtCpns);
        params.put("tmt_pns",tmtPns);
        params.put("golongan_terakhir",golongan);

        Log.d("paramsValidasi",params.toString());

        client = new AsyncHttpClient();
        // 60000 ms, so this request waits up to 60 seconds before failing.
        client.setTimeout(60000);
        client.post(this, URLConstant.validasiDeviceNip, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                loading.dismiss();
                Log.d("failValidasi",statusCode+" "+throwable.getMessage());
                Toast.makeText(ValidasiActivity.this, "Terjadi kesalahan, coba kembali secara berkala : "+statusCode, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                loading.dismiss();
                Log.d("suksesValidasi",responseString);

                try {
                    JSONObject response = new JSONObject(responseString);
                    String msg = response.getString("message");
                    // getBoolean accepts a JSON boolean or the strings "true"/"false"; anything
                    // else, or a missing key, throws JSONException and lands in the catch below.
                    boolean sts = response.getBoolean("status");

                    // The nip is saved before MainActivity starts, so readers of the "login"
                    // preferences find it there; finish() removes this screen so back does not
                    // return to it.
                    if(sts){
                        //Menyimpan nip ke dalam shared preference login
                        saveAttUser(nip);

                        //intent user ke MainActivity
                        Intent intent= new Intent(ValidasiActivity.this, MainActivity.class);
                        startActivity(intent);
                        finish();

                    }else{
                        //jika validasi gagal
                        Toast.makeText(ValidasiActivity.this, msg, Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // Reached when the body is not JSON or lacks "message" or "status".
                    Toast.makeText(ValidasiActivity.this, "Terjadi kesalahan, coba kembali secara berkala : "+statusCode, Toast.LENGTH_SHORT).show();
                }

            }

        });
    }//end validationAction


    private void getPangkat(String token){
        //    Deklarasi Progress Dialog
        final ProgressDialog loading = new ProgressDialog(this);
        loading.setMessage("Mohon tunggu...");
        loading.setCancelable(false);
        loading.show();

        //membuat objek parameters
        RequestParams params = new RequestParams();
        params.put("token",token);

        client = new AsyncHttpClient();
        client.setTimeout(60000);
        client.post(this, URLConstant.dataPangkat, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.d("failPangkat",statusCode+" "+throwable.getMessage());
                loading.dismiss();
                Toast.makeText(ValidasiActivity.this, "Terjadi kesalahan, coba kembali secara berkala : "+statusCode, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.d("suksesPangkat",responseString);
                loading.dismiss();

                try {
                    JSONObject response = new JSONObject(responseString);
                    String message = response.getString("message");
                    boolean status = response.getBoolean("status");
                    // "data" is read before status is checked, so a reply without a "data" array
                    // goes to the catch even when status is false.
                    JSONArray data = response.getJSONArray("data");

                    if(status){
                        // The lists are appended to, not cleared, and getPangkat runs once from
                        // onCreate; for example, three items give three codes and three captions
                        // at indices 0 to 2.
                        for(int i=0; i <data.length(); i++) {
                            JSONObject jsonObject = data.getJSONObject(i);
                            String kdGol = jsonObject.getString("kode");
                            String captionGol = jsonObject.getString("nama_tex");

                            kodePangkat.add(kdGol);
                            captionPangkat.add(captionGol);

                        }//end for
                    }else{
                        //jika data tidak ditemukan
                        Toast.makeText(ValidasiActivity.this, message, Toast.LENGTH_SHORT).show();
                    }
                    // Runs whether or not status was true; with no items, the spinner is given an
                    // empty list.
                    spinnerPangkat.setItems(captionPangkat);

                    //mengambil nilai pertama spinner
                    if(!kodePangkat.isEmpty()){
                        // Sets kdGolongan from the spinner's current index right after loading, so
                        // a code exists even if the user never changes the selection.
                        int selectedIndex = spinnerPangkat.getSelectedIndex();
                        kdGolongan = kodePangkat.get(selectedIndex);
                        Log.d("kodePangkatAwal",kdGolongan);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(ValidasiActivity.this, "Terjadi kesalahan, coba kembali secara berkala : "+statusCode, Toast.LENGTH_SHORT).show();
                }




            }
        });
    }

    private void saveAttUser(String nip){
        //deklarasi shared preference
        SharedPreferences.Editor settings = getApplicationContext().getSharedPreferences("login", MODE_PRIVATE).edit();
        settings.putString("nip", nip);
        // commit writes synchronously, so the nip is stored before MainActivity is started.
        settings.commit();
    }//end saveAttUser
}
