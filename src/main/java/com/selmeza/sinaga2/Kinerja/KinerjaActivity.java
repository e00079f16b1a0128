/*
 * Shows one employee's performance and pay breakdown for a month, plus a column chart of monthly
 * performance values for a year, all fetched from a server. onCreate binds the views and reads the
 * month and year from the launching intent and the employee id from the "login" preferences. It
 * then starts two independent POST requests: getKinerja fills the text views and getSKPDashboard
 * builds the chart. Each request shows its own non-cancelable progress dialog, and a network
 * failure in either one closes the screen. Tapping the period icon opens a month picker whose
 * choice is passed straight into the same two requests.
 */
package com.selmeza.sinaga2.Kinerja;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.anychart.AnyChart;
import com.anychart.AnyChartView;
import com.anychart.chart.common.dataentry.DataEntry;
import com.anychart.chart.common.dataentry.ValueDataEntry;
import com.anychart.charts.Cartesian;
import com.anychart.enums.Anchor;
import com.anychart.enums.HoverMode;
import com.anychart.enums.Position;
import com.anychart.enums.TooltipPositionMode;
import com.selmeza.sinaga2.Data.URLConstant;
import com.selmeza.sinaga2.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.whiteelephant.monthpicker.MonthPickerDialog;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import es.dmoral.toasty.Toasty;

import java.io.UnsupportedEncodingException;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen whose whole state comes from two server responses; nothing is cached, so every period
 * change repeats both requests.
 */
public class KinerjaActivity extends AppCompatActivity {

    /**
     * Output views filled by getKinerja, except tBulanTahun, which shows the current period label.
     * All are bound in initialize and must exist before any response handler runs.
     */
    private TextView tKurjamker, tHukdis, tSkp, tPerilaku, tTpp, tGaji, tPengurang, tTakehomepay, tGajipokok, tTunjAnak,
    tTunjIstri, tBulanTahun, tGajiDibayarkan, tTunjUmum, tTunjUmumP, tTunjStruktural, tTunjFungsional, tTunjBeras, tTunjPph,
    tPembulatan, tPotIwp, tPotLain, tPotBeras, tPotCp, tJumlahBersih;
    /**
     * Bound to a layout that gets a do-nothing click listener in initialize.
     */
    private RelativeLayout relatHidden;
    private ImageView ivPeriode;

    /**
     * sNip is read from preferences once in onCreate. sBulan and sTahun hold the period from the
     * intent; the month picker does not write back to them.
     */
    private String sNip, sBulan, sTahun;
    /**
     * Replaced by a new client on every request, so after two calls it refers only to the last one
     * started.
     */
    private AsyncHttpClient client;
    private AnyChartView anyChartView;
    /**
     * Rebuilt from scratch in each successful dashboard response and handed to anyChartView.
     */
    private Cartesian cartesian ;
    /**
     * Twelve month entries, Jan to Des, feeding the column series. It is cleared before refilling,
     * so repeated responses do not stack entries.
     */
    private List<DataEntry> data = new ArrayList<DataEntry>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kinerja);

        // The toolbar must be installed as the support action bar before getSupportActionBar can
        // return it below.
        Toolbar toolbar = findViewById(R.id.toolbarKinerja);
        setSupportActionBar(toolbar);

        // Enables the Up arrow; its android.R.id.home click is handled in onOptionsItemSelected.
        if (getSupportActionBar() != null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        setTitle("Kinerja");

        // Period keys "bulan" and "tahun" are supplied by the launching screen; their strings go
        // unchanged into the label and the request bodies.
        Bundle bundle = getIntent().getExtras();
        sBulan = bundle.getString("bulan");
        sTahun = bundle.getString("tahun");

        // initialize must run before tBulanTahun.setText, because the field is null until
        // findViewById binds it.
        initialize();
        tBulanTahun.setText("Bulan " + sBulan + " Tahun " +sTahun);
        getPrefUser();
        // getPrefUser has to run first so that sNip holds the stored id instead of null. The two
        // requests then run concurrently, and their responses may arrive in either order.
        getKinerja(sNip, sBulan, sTahun);
        getSKPDashboard(sNip, sTahun);
    }

    /**
     * Reads the employee id saved under "nip" in the private "login" preferences; if the key is
     * absent the id becomes an empty string.
     */
    private void getPrefUser(){
        SharedPreferences prefuser = getSharedPreferences("login",MODE_PRIVATE);
        sNip = prefuser.getString("nip","");
    }

    /**
     * Binds every view the response handlers write to and wires the two click listeners. onCreate
     * calls it once, before any request is sent.
     */
    private void initialize(){
        tKurjamker = findViewById(R.id.tvKurjamker);
        tHukdis = findViewById(R.id.tvHukdis);
        tSkp = findViewById(R.id.tvSkp);
        tPerilaku = findViewById(R.id.tvPerilaku);
        tTpp = findViewById(R.id.tvTpp);
        tGaji = findViewById(R.id.tvGaji);
        tPengurang = findViewById(R.id.tvPengurang);
        tTakehomepay = findViewById(R.id.tvTakehomepay);

        tGajipokok = findViewById(R.id.tvGajipokok);
        tTunjAnak = findViewById(R.id.tvTunjanganAnak);
        tTunjIstri = findViewById(R.id.tvTunjanganistri);

        tTunjUmum = findViewById(R.id.tvTunjanganumum);
        tTunjUmumP = findViewById(R.id.tvTunjanganumump);
        tTunjStruktural = findViewById(R.id.tvTunjanganStruktural);
        tTunjFungsional = findViewById(R.id.tvTunjanganFungsional);
        tTunjBeras = findViewById(R.id.tvTunjanganBeras);
        tTunjPph = findViewById(R.id.tvTunjanganPph);
        tPembulatan = findViewById(R.id.tvPembulatan);

        tPotIwp = findViewById(R.id.tvPotonganIwp);
        tPotLain = findViewById(R.id.tvPotonganLain);
        tPotBeras = findViewById(R.id.tvPotonganBeras);
        tPotCp = findViewById(R.id.tvPotonganCp);
        tJumlahBersih = findViewById(R.id.tvJumlahBersih);
        tGajiDibayarkan = findViewById(R.id.tvGajiDibayarkan);

        tBulanTahun = findViewById(R.id.tvBulanTahunKinerja);

        // Registering a listener makes this layout clickable, so taps on it are consumed here and
        // do nothing.
        relatHidden = findViewById(R.id.relativeHidden);
        relatHidden.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        // The period icon is the only way to pick another month and year on this screen.
        ivPeriode = findViewById(R.id.imageViewPeriodeSKP);
        ivPeriode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getPeriode();
            }
        });

        anyChartView = findViewById(R.id.anychartSKP);
        // The given progress view is shown by the chart view while a chart is loading.
        anyChartView.setProgressBar(findViewById(R.id.progress_chart));
    }

    /**
     * Formats the current date with "MM" and "yyyy", so March becomes "03", matching the
     * zero-padded month that getPeriode builds, and updates the period label.
     */
    private void getDateNow(){
        Date date = Calendar.getInstance().getTime();
        SimpleDateFormat monthFormat = new SimpleDateFormat("MM");
        SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy");

        sBulan = monthFormat.format(date);
        sTahun = yearFormat.format(date);
        tBulanTahun.setText("Bulan " + sBulan+" Tahun " +sTahun);
    }

    /**
     * Opens a month and year picker; the selection goes directly to getKinerja and getSKPDashboard
     * rather than through sBulan and sTahun.
     */
    private void getPeriode(){

        Calendar today = Calendar.getInstance();

        // The builder starts from today's year and month, but the chained setActivatedMonth and
        // setActivatedYear calls below override that initial selection.
        MonthPickerDialog.Builder dialogMonth = new MonthPickerDialog.Builder(this, new MonthPickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(int selectedMonth, int selectedYear) {
                // The picker reports a zero-based month, so 1 is added and single digits are
                // padded. For example, selectedMonth 2 gives "3", then "03"; selectedMonth 11
                // gives "12" unchanged.
                String bulanterpilih = String.valueOf(selectedMonth + 1);
                if (bulanterpilih.length()==1){
                    bulanterpilih = "0"+bulanterpilih ;
                }
                String tahunterpilih = String.valueOf(selectedYear);
                // Updates only the label. The chart and text views keep their old values until the
                // two new responses arrive.
                tBulanTahun.setText("Bulan " + bulanterpilih + " Tahun " + (String.valueOf(selectedYear)));
                anyChartView.invalidate();
                // Both requests reuse the id loaded in onCreate. The chart request takes only the
                // year, so changing the month within the same year reloads the same chart data.
                getKinerja(sNip, bulanterpilih, tahunterpilih);
                getSKPDashboard(sNip, tahunterpilih);
            }
        }, today.get(Calendar.YEAR), today.get(Calendar.MONTH));

        // The picker's range is fixed here: the year is limited to the min and max given, and
        // month index 6, zero-based as in onDateSet, is preselected. The two listeners below
        // ignore intermediate scrolling; only onDateSet acts.
        dialogMonth.setActivatedMonth(6)
                .setMinYear(2019)
                .setActivatedYear(2019)
                .setMaxYear(2020)
                .setMinMonth(0)
                .setTitle("Pilih Periode")
                .setOnMonthChangedListener(new MonthPickerDialog.OnMonthChangedListener() {
                    @Override
                    public void onMonthChanged(int selectedMonth) {
                    }
                })
                .setOnYearChangedListener(new MonthPickerDialog.OnYearChangedListener() {
                    @Override
                    public void onYearChanged(int selectedYear) {
                    }
                }).build().show();
    }

    /**
     * Posts {"nip","tahun"} as JSON and turns the "results" array of the response into a
     * twelve-column chart, one column per month.
     */
    private void getSKPDashboard(String nip, String tahun){
        // Non-cancelable, so the user cannot interact until a response handler dismisses the
        // dialog.
        final ProgressDialog loading = new ProgressDialog(this);
        loading.setMessage("Mohon tunggu...");
        loading.setCancelable(false);
        loading.show();

        // JSONObject.put throws JSONException and the StringEntity constructor declares
        // UnsupportedEncodingException. Both are caught at the end of the method, in which case no
        // request is sent and the dialog stays open.
        JSONObject jsonPost = new JSONObject();
        try{
            jsonPost.put("nip", nip);
            jsonPost.put("tahun", tahun);

            Log.d("paramdash", jsonPost.toString());

            StringEntity entity = new StringEntity(jsonPost.toString());
            client = new AsyncHttpClient();

            // The call returns at once. The handler methods run later, after this method has
            // finished, which is why the dialog is captured as a final local variable.
            client.post(this, URLConstant.getSKPDashboard, entity, "application/json", new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    loading.dismiss();
                    Log.d("gagalSKPDash", statusCode + " " + throwable.getMessage());
                    Toasty.error(KinerjaActivity.this, statusCode + " " +throwable.getMessage(), Toast.LENGTH_SHORT).show();
                    finish();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    loading.dismiss();
                    Log.d("suksesSKPDash", responseString);
                    try {
                        JSONObject jsonObject = new JSONObject(responseString);
                        // The array must hold at least twelve objects, where index 0 is January
                        // and index 11 is December. With fewer, getJSONObject throws
                        // JSONException, the catch below skips drawing, and the chart stays as it
                        // was.
                        JSONArray jsonArray = jsonObject.getJSONArray("results");

                        // Months whose "value" is JSON null keep 0. org.json's getString turns
                        // JSON null into the text "null", which is what each check compares
                        // against.
                        float jan = 0, feb = 0, mar = 0, apr = 0, mei = 0, jun = 0, jul = 0, ags = 0, sep = 0, okt = 0, nov = 0, des = 0;

                        // For example, a value of "87.5" becomes 87.5f, while null becomes a
                        // column of height 0.
                        JSONObject jobjanuari = jsonArray.getJSONObject(0);
                        if (!jobjanuari.getString("value").equals("null")){
                            jan = Float.parseFloat(jobjanuari.getString("value"));
                        }

                        JSONObject jobfebruari = jsonArray.getJSONObject(1);
                        if (!jobfebruari.getString("value").equals("null")){
                            feb = Float.parseFloat(jobfebruari.getString("value"));
                        }

                        JSONObject jobmaret = jsonArray.getJSONObject(2);
                        if (!jobmaret.getString("value").equals("null")){
                            mar = Float.parseFloat(jobmaret.getString("value"));
                        }

                        JSONObject jobapril = jsonArray.getJSONObject(3);
                        if (!jobapril.getString("value").equals("null")){
                            apr = Float.parseFloat(jobapril.getString("value"));
                        }

                        JSONObject jobmei = jsonArray.getJSONObject(4);
                        if (!jobmei.getString("value").equals("null")){
                            mei = Float.parseFloat(jobmei.getString("value"));
                        }

                        JSONObject jobjuni = jsonArray.getJSONObject(5);
                        if (!jobjuni.getString("value").equals("null")){
                            jun = Float.parseFloat(jobjuni.getString("value"));
                        }

                        JSONObject jobjuli = jsonArray.getJSONObject(6);
                        if (!jobjuli.getString("value").equals("null")){
                            jul = Float.parseFloat(jobjuli.getString("value"));
                        }

                        JSONObject jobagus = jsonArray.getJSONObject(7);
                        if (!jobagus.getString("value").equals("null")){
                            ags = Float.parseFloat(jobagus.getString("value"));
                        }

                        JSONObject jobseptember = jsonArray.getJSONObject(8);
                        if (!jobseptember.getString("value").equals("null")){
                            sep = Float.parseFloat(jobseptember.getString("value"));
                        }

                        JSONObject joboktober = jsonArray.getJSONObject(9);
                        if (!joboktober.getString("value").equals("null")){
                            okt = Float.parseFloat(joboktober.getString("value"));
                        }

                        JSONObject jobnovember = jsonArray.getJSONObject(10);
                        if (!jobnovember.getString("value").equals("null")){
                            nov = Float.parseFloat(jobnovember.getString("value"));
                        }

                        JSONObject jobdesember = jsonArray.getJSONObject(11);
                        if (!jobdesember.getString("value").equals("null")){
                            des = Float.parseFloat(jobdesember.getString("value"));
                        }

                        // A new Cartesian chart is created for each response instead of updating
                        // the previous one.
                        cartesian = AnyChart.column();

                        // the chart is rebuilt on every call, so start from an empty series
                        data.clear();
                        data.add(new ValueDataEntry("Jan", jan));
                        data.add(new ValueDataEntry("Feb", feb));
                        data.add(new ValueDataEntry("Mar", mar));
                        data.add(new ValueDataEntry("Apr", apr));
                        data.add(new ValueDataEntry("Mei", mei));
                        data.add(new ValueDataEntry("Jun", jun));
                        data.add(new ValueDataEntry("Jul", jul));
                        data.add(new ValueDataEntry("Ags", ags));
                        data.add(new ValueDataEntry("Sep", sep));
                        data.add(new ValueDataEntry("Okt", okt));
                        data.add(new ValueDataEntry("Nov", nov));
                        data.add(new ValueDataEntry("Des", des));

                        // Each column's tooltip shows the month label as its title and the raw
                        // value as its body, anchored just below the column's center-bottom point.
                        cartesian.column(data)
                                .tooltip()
                                .titleFormat("{%X}")
                                .position(Position.CENTER_BOTTOM)
                                .anchor(Anchor.CENTER_BOTTOM)
                                .offsetX(0d)
                                .offsetY(5d)
                                .format("{%Value}");

                        cartesian.animation(true);
                        cartesian.title("");

                        // Pins the axis at zero, so columns stay comparable even when every month
                        // has a similar non-zero value.
                        cartesian.yScale().minimum(0d);

                        cartesian.yAxis(0).labels().format("{%Value}");

                        // The tooltip follows the hovered point, and hovering highlights
                        // everything at the same month.
                        cartesian.tooltip().positionMode(TooltipPositionMode.POINT);
                        cartesian.interactivity().hoverMode(HoverMode.BY_X);

                        cartesian.xAxis(0).title("Bulan");
                        cartesian.yAxis(0).title("Kinerja");

                        // setChart replaces whatever chart the view held before, so a second
                        // response redraws the chart rather than adding to it.
                        anyChartView.invalidate();
                        anyChartView.setChart(cartesian);

                        Log.d("cekangka", String.valueOf(jan)+" dan "+ String.valueOf(feb) + " bukan akhir e : "+ String.valueOf(des));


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
     * Posts {"nip","bulan","tahun"} and fills every amount view from the flat JSON object
     * returned. Any missing key or unparsable number leaves the views unchanged and shows an error
     * toast.
     */
    private void getKinerja(String nip, String bulan, String tahun){
        final ProgressDialog loading = new ProgressDialog(this);
        loading.setMessage("Mohon tunggu...");
        loading.setCancelable(false);
        loading.show();

        // Same body format as getSKPDashboard with the month added; the month is sent as a string,
        // zero-padded when it comes from the picker.
        JSONObject jsonPost = new JSONObject();
        try{
            jsonPost.put("nip", nip);
            jsonPost.put("bulan", bulan);
            jsonPost.put("tahun", tahun);

            StringEntity entity = new StringEntity(jsonPost.toString());
            client = new AsyncHttpClient();

            client.post(this, URLConstant.getKinerja, entity, "application/json", new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    loading.dismiss();
                    Log.d("gagalkinerja", statusCode + " " + throwable.getMessage());
                    Toasty.error(KinerjaActivity.this, statusCode + " " +throwable.getMessage(), Toast.LENGTH_SHORT).show();
                    finish();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    loading.dismiss();
                    Log.d("sukseskinerja", responseString);
                    try {
                        JSONObject jsonObject = new JSONObject(responseString);
                        String jam = jsonObject.getString("jam");
                        String hukdis = jsonObject.getString("hukdis");
                        String skpnilai = jsonObject.getString("nom_skp");
                        String perilakunilai = jsonObject.getString("nom_perilaku");
                        String gajitotal = jsonObject.getString("gaji");
                        String kurang = jsonObject.getString("nom_kurang");
                        String tppnilai = jsonObject.getString("nom_tpp");

                        String gajiPokok = jsonObject.getString("gaji_pokok");
                        String tunjIstri = jsonObject.getString("tunjangan_istri");
                        String tunjAnak = jsonObject.getString("tunjangan_anak");
                        String jmlKeluarga = jsonObject.getString("jumlah_tunjangan_keluarga");
                        String jmlPenghasilan = jsonObject.getString("jumlah_penghasilan");
                        String tunjUmum = jsonObject.getString("tunjangan_umum");
                        String tunjUmumPlus = jsonObject.getString("tunjangan_umum_tambahan");
                        String tunjStruktural = jsonObject.getString("tunjangan_struktural");
                        String tunjFungsional = jsonObject.getString("tunjangan_fungsional");
                        String tunjBeras = jsonObject.getString("tunjangan_beras");
                        String tunjPph = jsonObject.getString("tunjangan_pph");
                        String pembulatan = jsonObject.getString("pembulatan");
                        String jmlKotor = jsonObject.getString("jumlah_kotor");
                        String potIwp = jsonObject.getString("potongan_iwp");
                        String potLain = jsonObject.getString("potongan_lain");
                        String potBeras = jsonObject.getString("potongan_beras");
                        String potCp = jsonObject.getString("potongan_cp");
                        String jmlPotongan = jsonObject.getString("jumlah_potongan");
                        String jmlBersih = jsonObject.getString("jumlah_bersih");

                        // All amounts are ints and default to 0, which is what each view shows
                        // when the server sends null.
                        int skp = 0, perilaku = 0, gaji = 0, tpp = 0, kurangi = 0, total = 0,
                        ngajiPokok = 0, ntunjIstri = 0, ntunjAnak = 0, njmlKeluarga = 0, njmlPenghasilan = 0,
                        ntunjUmum = 0, ntunjUmumPlus = 0, ntunjStruktural = 0, ntunjFungsional = 0, ntunjBeras = 0, ntunjPph = 0,
                        npembulatan = 0, njmlKotor = 0, npotIwp = 0, npotLain = 0, npotBeras = 0, npotCp = 0, njmlPotongan = 0,
                        njmlBersih = 0;

                        // For skp, perilaku, gaji and tpp, both null and any value starting with
                        // "-" are shown as 0. For example, "-150000" displays as 0 and is not
                        // parsed at all.
                        if (!skpnilai.equals("null")){
                            if (!skpnilai.startsWith("-")){
                                skp = Integer.parseInt(skpnilai);
                            }
                        }

                        if (!perilakunilai.equals("null")){
                            if (!perilakunilai.startsWith("-")){
                                perilaku = Integer.parseInt(perilakunilai);
                            }
                        }

                        if (!gajitotal.equals("null")){
                            if (!gajitotal.startsWith("-")){
                                gaji = Integer.parseInt(gajitotal);
                            }
                        }

                        if (!tppnilai.equals("null")){
                            if (!tppnilai.startsWith("-")){
                                tpp = Integer.parseInt(tppnilai);
                            }
                        }

                        // Only a lone "-" is skipped here, so a signed number such as "-25000" is
                        // parsed and shown as a negative deduction.
                        if (!kurang.equals("null")){
                            if (!kurang.equals("-")){
                                kurangi = Integer.parseInt(kurang);
                            }
                        }

                        // The displayed take-home pay is skp plus perilaku plus gaji; tpp and
                        // kurangi are displayed but not added. For example, 1,000,000 + 500,000 +
                        // 3,000,000 gives 4,500,000. A sum above 2147483647 wraps around to a
                        // negative int.
                        total = skp + perilaku + gaji;

                        // A detailed field that is null is shown as 0, like the amounts above.
                        if (!gajiPokok.equals("null")){
                            ngajiPokok = Integer.parseInt(gajiPokok);
                        }

                        // Integer.parseInt accepts at most 2147483647, so every amount must fit in
                        // an int; any other text ends in the catch below.
                        ntunjIstri = tunjIstri.equals("null") ? 0 : Integer.parseInt(tunjIstri);
                        ntunjAnak = tunjAnak.equals("null") ? 0 : Integer.parseInt(tunjAnak);
                        njmlKeluarga = jmlKeluarga.equals("null") ? 0 : Integer.parseInt(jmlKeluarga);
                        njmlPenghasilan = jmlPenghasilan.equals("null") ? 0 : Integer.parseInt(jmlPenghasilan);

                        ntunjUmum = tunjUmum.equals("null") ? 0 : Integer.parseInt(tunjUmum);
                        ntunjUmumPlus = tunjUmumPlus.equals("null") ? 0 : Integer.parseInt(tunjUmumPlus);
                        ntunjStruktural = tunjStruktural.equals("null") ? 0 : Integer.parseInt(tunjStruktural);
                        ntunjFungsional = tunjFungsional.equals("null") ? 0 : Integer.parseInt(tunjFungsional);
                        ntunjBeras = tunjBeras.equals("null") ? 0 : Integer.parseInt(tunjBeras);
                        ntunjPph = tunjPph.equals("null") ? 0 : Integer.parseInt(tunjPph);

                        npembulatan = pembulatan.equals("null") ? 0 : Integer.parseInt(pembulatan);
                        njmlKotor = jmlKotor.equals("null") ? 0 : Integer.parseInt(jmlKotor);

                        npotIwp = potIwp.equals("null") ? 0 : Integer.parseInt(potIwp);
                        npotLain = potLain.equals("null") ? 0 : Integer.parseInt(potLain);
                        npotBeras = potBeras.equals("null") ? 0 : Integer.parseInt(potBeras);
                        npotCp = potCp.equals("null") ? 0 : Integer.parseInt(potCp);
                        njmlPotongan = jmlPotongan.equals("null") ? 0 : Integer.parseInt(jmlPotongan);

                        njmlBersih = jmlBersih.equals("null") ? 0 : Integer.parseInt(jmlBersih);

                        // Uses the Indonesian locale for the currency symbol and digit grouping;
                        // every amount view goes through this one formatter.
                        NumberFormat currencyFormat = NumberFormat.getCurrencyInstance(new Locale("in", "ID"));

                        // Only the hours field has a "null" replacement; hukdis below is shown
                        // exactly as received, including the text "null".
                        if(jam.equals("null")){
                            jam = "0";
                        }

                        tKurjamker.setText(jam);
                        tHukdis.setText(hukdis);
                        tSkp.setText(currencyFormat.format(skp));
                        tPerilaku.setText(currencyFormat.format(perilaku));
                        tTpp.setText(currencyFormat.format(tpp));
                        tGaji.setText(currencyFormat.format(gaji));
                        tPengurang.setText(currencyFormat.format(kurangi));
                        tTakehomepay.setText(currencyFormat.format(total));

                        tGajipokok.setText(currencyFormat.format(ngajiPokok));
                        tTunjIstri.setText(currencyFormat.format(ntunjIstri));
                        tTunjAnak.setText(currencyFormat.format(ntunjAnak));

                        tTunjUmum.setText(currencyFormat.format(ntunjUmum));
                        tTunjUmumP.setText(currencyFormat.format(ntunjUmumPlus));
                        tTunjStruktural.setText(currencyFormat.format(ntunjStruktural));
                        tTunjFungsional.setText(currencyFormat.format(ntunjFungsional));
                        tTunjBeras.setText(currencyFormat.format(ntunjBeras));
                        tTunjPph.setText(currencyFormat.format(ntunjPph));
                        tPembulatan.setText(currencyFormat.format(npembulatan));

                        tPotIwp.setText(currencyFormat.format(npotIwp));
                        tPotLain.setText(currencyFormat.format(npotLain));
                        tPotBeras.setText(currencyFormat.format(npotBeras));
                        tPotCp.setText(currencyFormat.format(npotCp));

                        // Two views show the same net amount from "jumlah_bersih".
                        tJumlahBersih.setText(currencyFormat.format(njmlBersih));
                        tGajiDibayarkan.setText(currencyFormat.format(njmlBersih));

                    } catch (JSONException | NumberFormatException e) {
                        // Catches both JSON errors and number-format errors, including amounts
                        // with decimals such as "1500000.00", which Integer.parseInt rejects.
                        e.printStackTrace();
                        Toasty.error(KinerjaActivity.this, "Terjadi kesalahan, coba kembali secara berkala", Toast.LENGTH_SHORT).show();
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
     * Handles the Up arrow enabled in onCreate by closing this activity; every item is still
     * passed to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
