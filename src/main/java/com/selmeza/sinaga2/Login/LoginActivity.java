/*
 * Decides at launch whether a login is needed. When one is, it sends the entered NIP and password
 * to the server as a JSON body. onCreate checks the "login" preferences first and returns before
 * any layout is set, so the fields and buttons are never assigned on that path. onClick routes the
 * two buttons: an empty trimmed field stops at a toast, and otherwise login posts the pair. The
 * response handler either forwards the NIP to ValidasiActivity or shows the server's message.
 */
package com.selmeza.sinaga2.Login;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.selmeza.sinaga2.Data.URLConstant;
import com.selmeza.sinaga2.LupaPassword.LupaPasswordActivity;
import com.selmeza.sinaga2.MainActivity;
import com.selmeza.sinaga2.R;
import com.selmeza.sinaga2.Validasi.ValidasiActivity;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The launcher. With a NIP stored in the "login" preferences it goes straight home; otherwise the
 * NIP and password are checked by the server and a valid pair goes on to bind the device.
 */
public class LoginActivity extends AppCompatActivity implements View.OnClickListener {

    private EditText etNip, etPassword;
    private Button bLogin, bLupaPassword;

    /**
     * Created anew in login for each attempt and not used anywhere else in this class.
     */
    private AsyncHttpClient client;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences pref = getSharedPreferences("login", MODE_PRIVATE);
        // Any non-empty stored NIP counts as logged in; a missing key falls back to the empty
        // default and fails this check.
        if (!pref.getString("nip", "").isEmpty()) {
            startActivity(new Intent(this, MainActivity.class));
            // finish drops the login screen from the back stack, and return skips setContentView,
            // so none of the views below exist on this path.
            finish();
            return;
        }

        setContentView(R.layout.activity_login);

        Toolbar toolbar = findViewById(R.id.toolbarLogin);
        setSupportActionBar(toolbar);
        setTitle("Login");

        etNip = findViewById(R.id.editTextNipLogin);
        etPassword = findViewById(R.id.editTextPasswordLogin);
        bLogin = findViewById(R.id.btnLogin);
        bLogin.setOnClickListener(this);
        bLupaPassword = findViewById(R.id.btnLupaPassword);
        bLupaPassword.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == bLogin) {
            // Both values are trimmed, so a field holding only spaces counts as empty and
            // surrounding spaces are never sent.
            String nip = etNip.getText().toString().trim();
            String password = etPassword.getText().toString().trim();

            if (nip.isEmpty() || password.isEmpty()) {
                Toast.makeText(this, "Pastikan semua kolom terisi", Toast.LENGTH_SHORT).show();
            } else {
                login(nip, password);
            }
        }
        // Tested separately from the first branch; since v is a single view, at most one of the
        // two branches runs.
        if (v == bLupaPassword) {
            startActivity(new Intent(this, LupaPasswordActivity.class));
        }
    }

    /**
     * nip is final because the response handler reads it after this method has returned; password
     * is only needed while building the body.
     */
    private void login(final String nip, String password) {
        final ProgressDialog loading = new ProgressDialog(this);
        loading.setMessage("Mohon tunggu...");
        // The dialog cannot be dismissed by the user; only the two callbacks below close it.
        loading.setCancelable(false);
        loading.show();

        JSONObject object = new JSONObject();
        try {
            // The server takes the NIP under the key "username", so the body reads
            // {"username":"<nip>","password":"<password>"}.
            object.put("username", nip);
            object.put("password", password);
            StringEntity entity = new StringEntity(object.toString());

            client = new AsyncHttpClient();
            client.post(this, URLConstant.login, entity, "application/json", new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    loading.dismiss();
                    Log.d("loginFailure", statusCode + " " + throwable.getMessage());
                    Toast.makeText(LoginActivity.this, "Terjadi kesalahan, coba kembali secara berkala : " + statusCode, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    loading.dismiss();
                    Log.d("loginSukses", responseString);
                    try {
                        JSONObject response = new JSONObject(responseString);
                        // Both keys must be present; a reply missing either goes to the catch,
                        // which only prints the stack trace, so the user sees no message.
                        String status = response.getString("status");
                        String message = response.getString("message");

                        // Only the exact status "valid" moves on; any other status shows the
                        // server's own message as a toast.
                        if (status.equals("valid")) {
                            Intent intent = new Intent(LoginActivity.this, ValidasiActivity.class);
                            // The NIP travels as the "niplogin" extra and is not saved here.
                            // ValidasiActivity writes it to the "login" preferences once
                            // validation succeeds, so until then every launch comes back to this
                            // screen.
                            intent.putExtra("niplogin", nip);
                            startActivity(intent);
                            // Finishing means Back from validation leaves the app instead of
                            // returning to this form.
                            finish();
                        } else {
                            Toast.makeText(LoginActivity.this, message, Toast.LENGTH_SHORT).show();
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
}
