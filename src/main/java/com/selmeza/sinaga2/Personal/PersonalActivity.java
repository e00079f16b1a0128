/*
 * Shows the signed-in employee's name on a personal menu screen and sends taps to the profile and
 * account screens. onCreate reads the stored nip from the "login" preferences into sNip, then
 * posts it as JSON to the profile endpoint. The reply's first result fills tvNamaPeg. The profile
 * card forwards whatever text that label holds at the moment of the tap, so a tap made before the
 * reply arrives passes the layout's initial text.
 */
package com.selmeza.sinaga2.Personal;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.selmeza.sinaga2.Data.URLConstant;
import com.selmeza.sinaga2.Profil.ProfilActivity;
import com.selmeza.sinaga2.R;
import com.selmeza.sinaga2.UbahPassword.UbahPasswordActivity;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonalActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Employee nip loaded by getPrefUser; it is an empty string when no "nip" value has been saved
     * in the "login" preferences.
     */
    private String sNip;
    private TextView tvNamaPeg;
    private CardView cvProfil, cvAkun;
    private AsyncHttpClient client;
    private ProgressDialog loading;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal);

        Toolbar toolbar = findViewById(R.id.toolbarPersonal);
        setSupportActionBar(toolbar);

        if(getSupportActionBar()!=null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        setTitle("Personal");

        cvProfil = findViewById(R.id.cardviewProfil);
        cvProfil.setOnClickListener(this);
        cvAkun = findViewById(R.id.cardviewAkun);
        cvAkun.setOnClickListener(this);
        tvNamaPeg = findViewById(R.id.textViewNamaPersonal);
        // getPrefUser must run first, because getProfil is handed sNip, which is still null until
        // then.
        getPrefUser();
        getProfil(sNip);
    }

    private void getPrefUser(){
        // PresensiActivity reads the same "login" file and "nip" key.
        SharedPreferences pref = getSharedPreferences("login",MODE_PRIVATE);
        sNip = pref.getString("nip","");
    }

    private void getProfil(String nip){
        // The dialog cannot be cancelled, so it blocks the screen until one of the handler
        // callbacks, or onDestroy, dismisses it.
        loading = new ProgressDialog(this);
        loading.setMessage("Mohon tunggu...");
        loading.setCancelable(false);
        loading.show();

        JSONObject postData = new JSONObject();
        StringEntity entity;

        try{
            postData.put("nip",nip);
            // The StringEntity constructor throws UnsupportedEncodingException and put throws
            // JSONException, which is why both catches below exist.
            entity = new StringEntity(postData.toString());
            client = new AsyncHttpClient();
            // The request is asynchronous: getProfil returns at once, and the handler callbacks
            // run later with the reply.
            client.post(this,URLConstant.profil, entity, "application/json", new TextHttpResponseHandler(){
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    loading.dismiss();
                    // On failure the event is only logged; the name label keeps its previous text.
                    Log.d("profilFailure",statusCode+" "+throwable.getMessage());
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    loading.dismiss();
                    Log.d("profilSuccess",responseString);

                    try{
                        JSONObject object = new JSONObject(responseString);
                        JSONArray array = object.getJSONArray("results");
                        // Only the first result is used. An empty results array makes
                        // getJSONObject(0) throw JSONException, which is caught below and leaves
                        // the label unchanged. For example, {"results":[{"value":"A"}]} sets the
                        // label to A.
                        JSONObject obj = array.getJSONObject(0);
                        String namaPeg = obj.getString("value");
                        tvNamaPeg.setText(namaPeg);


                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                }
            });

        }catch (JSONException e){
            e.printStackTrace();
        }catch (UnsupportedEncodingException e){
            e.printStackTrace();
        }

    }
    @Override
    protected void onDestroy() {
        // A reply still pending when the screen goes (as on rotation) has nothing left to fill.
        client.cancelAllRequests(true);
        loading.dismiss();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Views are compared by identity with the stored card fields; both ifs run, but a view can
        // match only one of them.
        if(v==cvProfil){
            // The name is taken from the label as it is currently displayed and sent under the
            // extra key namapns.
            String sNamaPNS = tvNamaPeg.getText().toString();

            Intent intent = new Intent(this, ProfilActivity.class);
            intent.putExtra("namapns",sNamaPNS);
            startActivity(intent);
        }
        if(v==cvAkun){
            Intent intent = new Intent(this, UbahPasswordActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar's up arrow, enabled in onCreate, arrives as android.R.id.home and closes
        // this activity.
        if(id== android.R.id.home){
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
