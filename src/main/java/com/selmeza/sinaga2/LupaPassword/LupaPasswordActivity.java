/*
 * Collects a NIP, a NIK and a new password typed twice, then sends them as a JSON object to the
 * reset endpoint. The fields are checked in two steps: a dialog appears if any field is empty, and
 * a toast appears if the two passwords differ. A cancellable progress dialog covers the request,
 * and cancelling it cancels the requests tied to this activity through the client field. When the
 * response status is "valid", the server message is shown and the form is cleared; any other
 * status only shows the message.
 */
package com.selmeza.sinaga2.LupaPassword;

import android.app.ProgressDialog;
import android.content.DialogInterface;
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

public class LupaPasswordActivity extends AppCompatActivity implements View.OnClickListener {
    private EditText etNip,etNik,etPass,etPass2;
    private Button bReset;

    /**
     * Created anew by each resetPassword call and read by that call's cancel listener; it stays
     * null until the first reset request.
     */
    private AsyncHttpClient client;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lupa_password);

        Toolbar toolbar = findViewById(R.id.toolbarLupaPass);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);

        // Assumes the toolbar's first child is the title TextView; if it is some other view type,
        // this cast throws ClassCastException.
        TextView tvTitle = (TextView) toolbar.getChildAt(0);
        Typeface typ = Typeface.createFromAsset(getAssets(), "Sansation_Bold.ttf");
        tvTitle.setTypeface(typ);
        getSupportActionBar().setTitle("Reset Password");

        initialize();
    }

    private void initialize() {
        bReset = findViewById(R.id.btnReset);
        bReset.setOnClickListener(this);

        etNip = findViewById(R.id.editTextNipLupa);
        etNik = findViewById(R.id.editTextNikLupa);
        etPass = findViewById(R.id.editTextPasswordLupa);
        etPass2 = findViewById(R.id.editTextPassword2Lupa);
    }

    @Override
    public void onClick(View v) {
        if (v == bReset) {
            String nipLupa = etNip.getText().toString();
            String nikLupa = etNik.getText().toString();
            // Only the two passwords are trimmed, so a password of only spaces counts as empty
            // below, while NIP and NIK are sent exactly as typed.
            String passLupa = etPass.getText().toString().trim();
            String pass2Lupa = etPass2.getText().toString().trim();

            // The empty check comes before the match check, so two blank passwords open the dialog
            // rather than being treated as equal.
            if (nipLupa.isEmpty() || passLupa.isEmpty() || pass2Lupa.isEmpty() || nikLupa.isEmpty()) {
                displayValidasi();
            } else {
                if (!passLupa.equals(pass2Lupa)) {
                    Toast.makeText(this, "Password dan konfirmasi tidak cocok", Toast.LENGTH_SHORT).show();
                } else {
                    resetPassword(nipLupa, nikLupa, passLupa);
                }
            }
        }
    }

    private void displayValidasi() {
        AlertDialog.Builder builder = new AlertDialog.Builder(LupaPasswordActivity.this);
        builder.setTitle("Recovery Gagal !");
        // The dialog cannot be dismissed by back or an outside tap, only by pressing OK.
        builder.setMessage("Pastikan semua kolom terisi \nPassword minimal 4 karakter dan tanpa spasi")
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    private void resetPassword(String nip, String nik, String pass) {
        final ProgressDialog loading = new ProgressDialog(LupaPasswordActivity.this);
        loading.setMessage("Mohon tunggu...");
        // Back or an outside tap cancels the dialog, and the listener then calls
        // cancelRequests(this activity, true), which stops requests posted with this activity as
        // their context; the post below passes that same context.
        loading.setCancelable(true);
        loading.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                client.cancelRequests(LupaPasswordActivity.this, true);
            }
        });
        loading.show();

        JSONObject object = new JSONObject();
        try {
            // The NIP is sent under the key "username", next to "nik" and "password".
            object.put("username", nip);
            object.put("nik", nik);
            object.put("password", pass);

            // Building the entity can throw UnsupportedEncodingException, handled by the last
            // catch; the content type is given separately to post as application/json.
            StringEntity entity = new StringEntity(object.toString());

            client = new AsyncHttpClient();

            client.post(LupaPasswordActivity.this, URLConstant.resetPassword, entity,"application/json", new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    loading.dismiss();
                    Log.d("resetFailure", statusCode+" "+throwable.getMessage());
                    // Shows the HTTP status code and the throwable's message; the form is not
                    // cleared on failure.
                    Toasty.error(LupaPasswordActivity.this, statusCode+" "+throwable.getMessage(), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    loading.dismiss();
                    Log.d("resetSukses", responseString);
                    try {
                        // A body that is not a JSON object, or one missing "status" or "message",
                        // throws JSONException; that is only printed, so the user sees no message.
                        JSONObject resultObject = new JSONObject(responseString);
                        String status = resultObject.getString("status");
                        String message = resultObject.getString("message");

                        // Both branches show the server's message, but only a "valid" status
                        // clears the four inputs.
                        if (status.equals("valid")) {
                            Toast.makeText(LupaPasswordActivity.this, message, Toast.LENGTH_SHORT).show();
                            clearInputan();
                        } else {
                            Toast.makeText(LupaPasswordActivity.this, message, Toast.LENGTH_SHORT).show();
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

    private void clearInputan() {
        etNip.getText().clear();
        etPass.getText().clear();
        etPass2.getText().clear();
        etNik.getText().clear();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow closes this screen, and the item is still passed on to the
        // superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

}
