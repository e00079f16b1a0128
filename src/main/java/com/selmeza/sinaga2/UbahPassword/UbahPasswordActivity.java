/*
 * Lets a logged-in user change their password. It reads the nip saved in the "login" preferences
 * and checks the three fields when the button is tapped. It then posts a JSON body to
 * URLConstant.ubahPassword, holding the nip as username plus the old and new passwords. onCreate
 * must run initialize and getPrefUser before any click, because onClick reads the EditText fields
 * and sNip. The reply's "status" and "message" decide whether only a toast is shown or the fields
 * are also cleared, and the client field is shared with the progress dialog's cancel listener so
 * that cancelling the dialog stops the pending request.
 */
package com.selmeza.sinaga2.UbahPassword;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.selmeza.sinaga2.Data.URLConstant;
import com.selmeza.sinaga2.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import es.dmoral.toasty.Toasty;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class UbahPasswordActivity extends AppCompatActivity implements View.OnClickListener{

    private EditText etPassLama,etPassBaru,etPassBaru2;
    private Button bUbahPass;
    /**
     * Nip of the logged-in user, read once in onCreate and sent as the request's username.
     */
    private String sNip;

    /**
     * A new instance is created on each ubahPassword call; the cancel listener reads this field at
     * the moment the dialog is cancelled.
     */
    private AsyncHttpClient client;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ubah_password);

        Toolbar toolbar = findViewById(R.id.toolbarUbahPass);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);

        //Mengganti font judul
        TextView tv = (TextView) toolbar.getChildAt(0);
        // The title view is taken as the toolbar's first child; the cast to TextView throws
        // ClassCastException if that child is a different kind of view.
        Typeface font = Typeface.createFromAsset(getAssets(),"Sansation_Bold.ttf");
        tv.setTypeface(font);
        getSupportActionBar().setTitle("Ubah Password");

        //panggil method initialize
        initialize();
        getPrefUser();
    }



    private void initialize() {
        //deklarasi variable
        etPassLama = findViewById(R.id.editTextPassLamaUbah);
        etPassBaru = findViewById(R.id.editTextPassBaruUbah);
        etPassBaru2 = findViewById(R.id.editTextPassBaru2Ubah);

        bUbahPass = findViewById(R.id.btnUbahPass);
        bUbahPass.setOnClickListener(this);

     }//end initialize

    private void getPrefUser() {
        //mengambil nip dari SharedPreference login
        SharedPreferences prefUser = getSharedPreferences("login", MODE_PRIVATE);
        // Falls back to an empty string when no nip has been saved yet under this key, for example
        // before ValidasiActivity's saveAttUser has run.
        sNip = prefUser.getString("nip","");
     }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes this screen; the method still returns whatever super
        // reports.
        if (item.getItemId() == android.R.id.home) {
            finish();

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        if(v == bUbahPass){
            // Values are trimmed, so a field holding only spaces counts as empty, and leading or
            // trailing spaces never reach the server.
            String passLama = etPassLama.getText().toString().trim();
            String passBaru = etPassBaru.getText().toString().trim();
            String passBaru2 = etPassBaru2.getText().toString().trim();

            if(passLama.isEmpty() || passBaru.isEmpty() || passBaru2.isEmpty() ){
                    displayValidasi();
            }else{
                // Example: a new password "abcd" with confirmation "abce" differs, so only a toast
                // is shown and no request is sent.
                if(!passBaru.equals(passBaru2)){
                    Toast.makeText(this, "Password dan konfirmasi tidak cocok", Toast.LENGTH_SHORT).show();
                }else{
                    //panggil method ubahPassword
                    ubahPassword(sNip,passLama,passBaru);
                }
            }

        }

    }

    private void ubahPassword(String username, String passwordLama, String passwordBaru){
        //deklarasi progress dialog
        final ProgressDialog loading = new ProgressDialog(this);
        loading.setMessage("Mohon tunggu...");
        // Cancelable so the back key can dismiss the dialog, which runs the listener below.
        loading.setCancelable(true);

        //aksi jika progres dialog dibatalkan
        loading.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Cancels requests started with this activity as their context; true allows a
                // request already running to be interrupted.
                client.cancelRequests(UbahPasswordActivity.this,true);
            }
        });
        loading.show();


        //parameter
        JSONObject object = new JSONObject();
        try {
            object.put("username",username);
            object.put("old_password",passwordLama);
            object.put("password",passwordBaru);

            //Set the JSON object into a string entity
            StringEntity params = new StringEntity(object.toString());

            //deklarasi AsyncHttpClient
            client = new AsyncHttpClient();
            client.post(this, URLConstant.ubahPassword, params, "application/json", new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    // Both callbacks dismiss the dialog first, so it closes whether the request
                    // succeeds or fails.
                    loading.dismiss();
                    Log.d("ubahFailure",statusCode + " "+ throwable.getMessage());

                    Toasty.error(UbahPasswordActivity.this,statusCode + " "+ throwable.getMessage(),Toast.LENGTH_SHORT).show();


                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    loading.dismiss();
                    Log.d("ubahSukses",responseString);



                    try {
                        JSONObject response = new JSONObject(responseString);
                        String status = response.getString("status");
                        String message = response.getString("message");

                        // Only the exact string "valid" counts as success; any other status shows
                        // the server's message and leaves the fields filled so the user can
                        // correct them.
                        if(status.equals("valid")){
                            Toast.makeText(UbahPasswordActivity.this, message, Toast.LENGTH_SHORT).show();

                            //panggil clearInputan
                            clearInputan();
                        }else{
                            Toast.makeText(UbahPasswordActivity.this, message, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Reached when the body is not JSON or lacks "status" or "message"; the
                        // HTTP status code is appended to the toast.
                        Toasty.error(UbahPasswordActivity.this,"Terjadi kesalahan, coba kembali secara berkala : "+statusCode,Toast.LENGTH_SHORT).show();
                    }

                }

            });
        } catch (JSONException e) {
            // If building the body fails, the error is only printed and no request is sent.
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

    }//end ubahPassword


    private void displayValidasi(){
        AlertDialog.Builder diBuild = new AlertDialog.Builder(this);
        diBuild.setTitle("Ganti Password Gagal !");
        diBuild.setMessage("Pastikan semua kolom terisi \nPassword minimal 4 karakter dan tanpa spasi")
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        AlertDialog dialog =diBuild.create();
        dialog.show();

    }//end displayValidasi()

    private void clearInputan(){
        //menghapus inputan teks di edittext
        etPassLama.getText().clear();
        etPassBaru.getText().clear();
        etPassBaru2.getText().clear();


    }//end clearInputan()
}
