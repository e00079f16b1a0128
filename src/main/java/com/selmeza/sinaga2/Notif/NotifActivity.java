/*
 * Reads the logged-in NIP from the "login" preferences on creation and posts it as JSON to the
 * notification endpoint behind a non-cancelable progress dialog. The response must be a JSON
 * array, and each element becomes a ListItemNotif appended to a list. Once the whole array is
 * parsed, that list is handed to an RVNotif adapter and shown in a vertical RecyclerView with
 * dividers. A request failure shows the error and closes the screen, while a malformed response
 * only prints a stack trace and no adapter is attached.
 */
package com.selmeza.sinaga2.Notif;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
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
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotifActivity extends AppCompatActivity {
    /**
     * Set by getPrefUser, which onCreate runs before getDataNotif so the request carries the
     * stored value.
     */
    private String sNip;

    /**
     * Created in onCreate before the request starts, so onSuccess can append to it; the adapter
     * receives this same list instance.
     */
    private List<ListItemNotif> listItemNotifs;
    private RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;

    private AsyncHttpClient client;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notif);

        Toolbar toolbar = findViewById(R.id.toolbarNotif);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        // Assumes the toolbar's first child is its title TextView, so that its typeface can be
        // set.
        TextView tvTitle = (TextView) toolbar.getChildAt(0);
        Typeface typ =Typeface.createFromAsset(getAssets(), "Sansation_Bold.ttf");
        tvTitle.setTypeface(typ);
        getSupportActionBar().setTitle("Notif");

        recyclerView = findViewById(R.id.recyclerviewNotif);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new DividerItemDecoration (this, DividerItemDecoration.VERTICAL));
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        listItemNotifs = new ArrayList<>();

        getPrefUser();
        getDataNotif(sNip);
    }

    private void getPrefUser() {
        SharedPreferences sharedPref = getSharedPreferences("login",MODE_PRIVATE);
        // A missing "nip" key yields an empty string, which is still posted as the request's NIP.
        sNip = sharedPref.getString("nip","");
    }

    private void getDataNotif(String nip) {
        final ProgressDialog loading = new ProgressDialog(NotifActivity.this);
        loading.setMessage("Mohon tunggu...");
        // Not cancelable, so the screen stays blocked until a response handler dismisses the
        // dialog.
        loading.setCancelable(false);
        loading.show();

        JSONObject object = new JSONObject();
        try {
            object.put("nip", nip);

            StringEntity entity = new StringEntity(object.toString());

            client = new AsyncHttpClient();

            client.post(NotifActivity.this, URLConstant.getNotif, entity, "application/json", new TextHttpResponseHandler() {

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    loading.dismiss();
                    Log.d("notifFailure", statusCode+" "+throwable.getMessage());
                    Toasty.error(NotifActivity.this, statusCode+" "+throwable.getMessage(), Toast.LENGTH_SHORT).show();
                    // On any failure the activity closes itself after showing the error toast.
                    finish();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    loading.dismiss();
                    try {
                        // Each element must have all four keys; a missing key makes getString
                        // throw and ends the loop, so the items added before it are never shown.
                        JSONArray jsonArray = new JSONArray(responseString);
                        for(int i = 0; i<jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);

                            ListItemNotif listItemNotif = new ListItemNotif(
                                    jsonObject.getString("id"),
                                    jsonObject.getString("nip"),
                                    jsonObject.getString("judul"),
                                    jsonObject.getString("detail")
                            );
                            listItemNotifs.add(listItemNotif);
                        }
                        // The adapter is attached only after every element has parsed; an empty
                        // array gives an adapter with zero rows.
                        adapter = new RVNotif(listItemNotifs, NotifActivity.this);
                        recyclerView.setAdapter(adapter);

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

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
