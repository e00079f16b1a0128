/*
 * Shows one month of attendance records for the logged-in employee and controls access to the
 * tap-attendance screen. onCreate binds the views, reads nip from the "login" preferences and sets
 * the current month and year. getJadwal then posts these values; on success it fills the
 * RecyclerView and chains getDataKalkulasi to show when that month was last calculated. The month
 * picker runs getJadwal again for another period, and onRestart runs it again for the period
 * shown. Tapping the tap-attendance icon first fetches a package block list and opens
 * TapPresensiActivity only when none of the listed packages is installed.
 */
package com.selmeza.sinaga2.Presensi;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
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
import android.widget.TextView;
import android.widget.Toast;

import com.selmeza.sinaga2.Data.URLConstant;
import com.selmeza.sinaga2.R;
import com.selmeza.sinaga2.TapPresensi.TapPresensiActivity;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.whiteelephant.monthpicker.MonthPickerDialog;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import es.dmoral.toasty.Toasty;

import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PresensiActivity extends AppCompatActivity implements View.OnClickListener {
    private RecyclerView recyclerView;
    /**
     * A new adapter is built on every successful getJadwal, always over the shared
     * listItemRealtimes list.
     */
    private RecyclerView.Adapter adapter;
    /**
     * This shared list is cleared and refilled on each getJadwal success, and the adapter holds a
     * reference to it.
     */
    private List<ListItemRealtime> listItemRealtimes;
    private AsyncHttpClient client;
    /**
     * sBulan holds the two-digit month and sTahun the four-digit year, set by getDateNow and by
     * each picker choice.
     */
    private String sNip, sBulan, sTahun, sBulanName;
    private TextView tBulanTahun, tError, tMarque, tKalkulasi, tKalkulasiNama;
    private ImageView ivPeriode, ivTapPresensi;
    /**
     * Error panel shown in place of the list when the schedule request fails.
     */
    private RelativeLayout relatJadwal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_presensi);

        Toolbar toolbar = findViewById(R.id.toolbarPresensi);
        setSupportActionBar(toolbar);
        if(getSupportActionBar()!=null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        setTitle("Presensi");

        initialize();
        // Order matters here: initialize binds tBulanTahun, which getDateNow uses, and getPrefUser
        // and getDateNow must set sNip, sBulan and sTahun before getJadwal reads them.
        getPrefUser();
        getDateNow();
        getJadwal(sNip,sBulan,sTahun);
    }

    private void initialize(){
        relatJadwal = findViewById(R.id.relatJadwalBlmSetting);
        recyclerView = findViewById(R.id.recyclerViewPresensi);
        // The RecyclerView's own size does not change with its content.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        listItemRealtimes = new ArrayList<>();

        tBulanTahun = findViewById(R.id.tvBulanTahunPresensi);
        tError = findViewById(R.id.textError);
        tMarque = findViewById(R.id.mywidget);
        // A TextView marquee only scrolls while the view is selected.
        tMarque.setSelected(true);
        tKalkulasi = findViewById(R.id.tvKalkulasi);
        tKalkulasiNama = findViewById(R.id.tvKalkulasiNama);

        ivPeriode = findViewById(R.id.imageViewPeriodePresensi);
        ivPeriode.setOnClickListener(this);

        ivTapPresensi = findViewById(R.id.imageViewTapPresensi);
        ivTapPresensi.setOnClickListener(this);

    }
    private void getDateNow(){
        Date date = Calendar.getInstance().getTime();
        // SimpleDateFormat uses the device's default locale and time zone; a date in the third
        // month gives "03" here and the four-digit year below.
        SimpleDateFormat monthFormat = new SimpleDateFormat("MM");
        SimpleDateFormat monthNameFormat = new SimpleDateFormat("MMM");
        SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy");

        sBulan = monthFormat.format(date);
        sTahun = yearFormat.format(date);
        sBulanName = monthNameFormat.format(date);
        tBulanTahun.setText("Bulan "+sBulan+" Tahun "+sTahun);
    }
    private void getPrefUser(){
        SharedPreferences prefUser = getSharedPreferences("login",MODE_PRIVATE);
        sNip = prefUser.getString("nip","");
    }
    /**
     * These parameters shadow the fields of the same names, so the picker can pass its own month
     * and year without changing the fields.
     */
    private void getJadwal(final String sNip, final String sBulan, final String sTahun){
        final ProgressDialog loading = new ProgressDialog(this);
        loading.setMessage("Mohon tunggu...");
        loading.setCancelable(false);
        // Because the dialog cannot be cancelled, only a handler callback closes it.
        loading.show();

        JSONObject postData = new JSONObject();
        StringEntity postString;

        try{
            // The body is a JSON object such as {"nip":"...","bulan":"03","tahun":"<four
            // digits>"}, sent with the content type application/json.
            postData.put("nip",sNip);
            postData.put("bulan",sBulan);
            postData.put("tahun",sTahun);
            postString = new StringEntity(postData.toString());
            client = new AsyncHttpClient();
            client.post(this,URLConstant.getJadwal,postString, "application/json", new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    loading.dismiss();

                    Log.d("gagaljadwal",statusCode+" "+throwable.getMessage());
                    // A 500 status is treated as a schedule that is not yet set up and shows a
                    // fixed message. Any other failure shows the status code and exception message
                    // in both a toast and the error panel.
                    if(statusCode==500){
                        tError.setText("Jadwal belum tersetting, hubungi admin presensi anda");
                        relatJadwal.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    }else {
                        Toasty.error(PresensiActivity.this,statusCode+" "+throwable.getMessage(), Toast.LENGTH_SHORT).show();
                        String tampilError = String.valueOf(statusCode)+" "+throwable.getMessage();
                        tError.setText(tampilError);
                        relatJadwal.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    loading.dismiss();
                    // The list is cleared before parsing so a new period's rows never mix with the
                    // previous ones.
                    listItemRealtimes.clear();
                    Log.d("suksesjadwal",responseString);
                    relatJadwal.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);

                    // Whether this parse succeeds or throws, the calculation status is requested
                    // afterward, so it is only fetched after a successful schedule reply.
                    try{
                        JSONObject object = new JSONObject(responseString);
                        JSONArray array = object.getJSONArray("results");
                        // Every object must have all six keys. A missing key throws JSONException,
                        // which stops the loop and skips creating the adapter, leaving the list
                        // with only the rows read so far.
                        for(int i=0;i<array.length();i++){
                            JSONObject obj = array.getJSONObject(i);
                            ListItemRealtime list = new ListItemRealtime(obj.getString("tahun"),
                                    obj.getString("bulan"),
                                    obj.getString("tanggal"),
                                    obj.getString("masuk"),
                                    obj.getString("pulang"),
                                    obj.getString("status"));
                            listItemRealtimes.add(list);
                        }
                        // A new adapter is attached each time instead of notifying the previous
                        // one.
                        adapter = new RVPresensi(listItemRealtimes,PresensiActivity.this);
                        recyclerView.setAdapter(adapter);

                    }catch (JSONException e){
                        e.printStackTrace();
                    }

                    //get data kalkulasi
                    getDataKalkulasi(sNip,sBulan,sTahun);
                }
            });

        }catch (JSONException e){
            e.printStackTrace();
        }catch (UnsupportedEncodingException e){
            e.printStackTrace();
        }

    }
    /**
     * Posts form-encoded parameters, unlike getJadwal's JSON body, and shows whether the month has
     * been calculated. This dialog can be cancelled, and cancelling it drops the requests tied to
     * this activity.
     */
    private void getDataKalkulasi(final String nip, final String bulan, String tahun){
        final ProgressDialog loading = new ProgressDialog(this);
        loading.setMessage("Mohon tunggu...");
        loading.setCancelable(true);
        loading.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // The true argument allows a request that is already running to be interrupted.
                client.cancelRequests(PresensiActivity.this,true);
            }
        });
        loading.show();

        RequestParams requestParams = new RequestParams();
        requestParams.put("token","YOUR_API_TOKEN");
        requestParams.put("nip",nip);
        requestParams.put("bulan",bulan);
        requestParams.put("tahun",tahun);

        client = new AsyncHttpClient();
        client.post(PresensiActivity.this,URLConstant.getKalkulasiPresensi,requestParams,new TextHttpResponseHandler(){
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                loading.dismiss();
                Log.d("failKal",statusCode+" "+throwable.getMessage());
                Toasty.error(PresensiActivity.this,throwable.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                loading.dismiss();
                try{
                    JSONObject object = new JSONObject(responseString);
                    // status and message are read first; a reply missing either key throws, and
                    // both labels stay unchanged.
                    boolean bStatus = object.getBoolean("status");
                    String sMessage = object.getString("message");

                    // A true status shows the last calculation time and user in blue. A false
                    // status toasts the server message and shows a red "not calculated" state.
                    if(bStatus){
                        JSONObject objData = object.getJSONObject("data");
                        String waktuUpdate = objData.getString("waktu_update");
                        String userUpdate = objData.getString("user_update");

                        tKalkulasi.setText("Kalkulasi tanggal : "+waktuUpdate);
                        tKalkulasi.setTextColor(getResources().getColor(R.color.colorBiru));
                        tKalkulasiNama.setText(userUpdate);
                        tKalkulasiNama.setTextColor(getResources().getColor(R.color.colorBiru));

                    }else{
                        Toast.makeText(PresensiActivity.this,sMessage, Toast.LENGTH_SHORT).show();
                        tKalkulasi.setText("Belum dikalkulasi");
                        tKalkulasi.setTextColor(getResources().getColor(R.color.colorMerah));
                        tKalkulasiNama.setText("-");
                        tKalkulasiNama.setTextColor(getResources().getColor(R.color.colorMerah));
                    }

                }catch (JSONException je){
                    je.printStackTrace();
                }
            }
        });
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if(id==android.R.id.home){
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        // Both ifs are checked; a view matches at most one of them.
        if(v==ivPeriode) {
            getTanggal();
        } if(v==ivTapPresensi){
            cekBlokPaket();
        }
    }

    /**
     * Returns true when at least one listed package has a launch intent on this device. Each
     * element needs a paket_name key; a malformed element throws JSONException, which is caught
     * and ends the scan, so the result depends only on the matches found before it. An empty array
     * returns false. For example, three names of which one resolves give count 1, so the result is
     * true.
     */
    public static boolean areThereFakeApps(Context context, JSONArray arrayPackage){
        int count = 0;
        try{
            for(int i=0; i<arrayPackage.length();i++){
                JSONObject obj = arrayPackage.getJSONObject(i);
                String paketName = obj.getString("paket_name");
                Intent intent = context.getPackageManager().getLaunchIntentForPackage(paketName);
                if(intent != null){
                    count++;
                }
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
        return count > 0;
    }

    /**
     * The dialog cannot be cancelled, and OK finishes this activity, so the user has to leave the
     * attendance screen.
     */
    private void displayFakegpsApps(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Perhatian...!");
        builder.setMessage("Perangkat anda terdeteksi menggunakan aplikasi yang tidak diijinkan oleh Sinaga.\nSilahkan uninstall terlebih dahulu")
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }
    /**
     * Fetches the list of blocked packages and decides whether the tap-attendance screen may open.
     */
    private void cekBlokPaket(){
        final ProgressDialog loading = new ProgressDialog(this);
        loading.setTitle("Please wait");
        loading.setMessage("Checking Package...");
        loading.setCancelable(false);
        loading.show();

        RequestParams postData = new RequestParams();
        postData.put("token","YOUR_API_TOKEN");

        client = new AsyncHttpClient();
        client.post(this,URLConstant.getBlockPackage,postData,new TextHttpResponseHandler(){
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                loading.dismiss();
                Log.d("errorBlokPaket",statusCode+" "+throwable.getMessage());
                Toast.makeText(PresensiActivity.this,throwable.getMessage()+" "+statusCode, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                loading.dismiss();
                Log.d("suksesBlokPaket",responseString);
                try{
                    JSONObject object = new JSONObject(responseString);
                    String sMessage = object.getString("message");
                    boolean bStatus = object.getBoolean("status");
                    // data is read before status is checked, so a reply without data throws even
                    // when status is false, and no message is shown.
                    JSONArray objData = object.getJSONArray("data");

                    // A true status opens tap attendance unless a listed app is installed; an empty
                    // list blocks nothing. A false status only toasts the message.
                    if(bStatus){
                        if(objData.length()>0 && areThereFakeApps(PresensiActivity.this,objData)){
                            displayFakegpsApps();
                        }else {
                            Intent intent = new Intent(PresensiActivity.this,TapPresensiActivity.class);
                            startActivity(intent);
                        }
                    }else{
                        Toast.makeText(PresensiActivity.this,sMessage, Toast.LENGTH_SHORT).show();
                    }

                }catch (JSONException e){
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * Opens a month-and-year picker that starts on the current month; the chosen period reloads
     * the schedule.
     */
    private void getTanggal(){
        Calendar calendar = Calendar.getInstance();
        MonthPickerDialog.Builder builder = new MonthPickerDialog.Builder(this, new MonthPickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(int selectedMonth, int selectedYear) {
                // The picker gives zero-based months, and adding one then left-padding gives the
                // server's two-digit format. For example, 2 becomes "3" and then "03", while 11
                // becomes "12" and stays that way.
                String month = String.valueOf(selectedMonth+1);
                if(month.length()==1){
                    month = "0"+month;
                }

                // The picked period is kept, so onRestart reloads the month the header shows.
                sBulan = month;
                sTahun = String.valueOf(selectedYear);
                getJadwal(sNip,month,String.valueOf(selectedYear));
                tBulanTahun.setText("Bulan "+month+" Tahun "+ String.valueOf(selectedYear));

            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH));

        DateFormat yearFormat = new SimpleDateFormat("yyyy");
        DateFormat monthFormat = new SimpleDateFormat("MM");
        Date date = new Date();
        Log.d("Month", monthFormat.format(date));
        Log.d("Year",yearFormat.format(date));
        String bulan = monthFormat.format(date);
        String tahun = yearFormat.format(date);


        // The activated month is turned back into a zero-based value, for example "03" becomes 2.
        // The minimum year is one before the current year, so earlier periods cannot be chosen.
        builder.setActivatedMonth(Integer.parseInt(bulan)-1)
                .setMinYear(Integer.parseInt(tahun)-1)
                .setActivatedYear(Integer.parseInt(tahun))
                .setMinMonth(0)
                .setTitle("Pilih Periode")
                .setOnMonthChangedListener(new MonthPickerDialog.OnMonthChangedListener() {
                    // These listeners are empty, so moving through the picker has no effect until
                    // a date is set.
                    @Override
                    public void onMonthChanged(int selectedMonth) {
                    }
                })
                .setOnYearChangedListener(new MonthPickerDialog.OnYearChangedListener() {
                    @Override
                    public void onYearChanged(int selectedYear) {
                    }
                })
                .build()
                .show();

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // When the user returns from another activity, the schedule reloads for sBulan and sTahun,
        // the period set in getDateNow or picked last.
        getJadwal(sNip,sBulan,sTahun);
    }
}
