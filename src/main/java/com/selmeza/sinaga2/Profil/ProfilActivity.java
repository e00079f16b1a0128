/*
 * Shows a read-only profile of name and NIP, with an up button that closes the screen.
 */
package com.selmeza.sinaga2.Profil;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import com.selmeza.sinaga2.R;

/**
 * Shows the employee's name, passed by PersonalActivity as "namapns", and the stored NIP.
 */
public class ProfilActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profil);

        Toolbar toolbar = findViewById(R.id.toolbarProfil);
        setSupportActionBar(toolbar);
        // The action bar is checked for null before the up arrow is enabled on it.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        setTitle("Profil");

        SharedPreferences pref = getSharedPreferences("login", MODE_PRIVATE);
        TextView tvNama = findViewById(R.id.textViewNamaProfil);
        TextView tvNip = findViewById(R.id.textViewNipProfil);
        // With no "namapns" extra the value is null, and TextView shows null as empty text.
        tvNama.setText(getIntent().getStringExtra("namapns"));
        // Reads the same "login" key that LoginActivity checks; shows empty when nothing is
        // stored.
        tvNip.setText(pref.getString("nip", ""));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up finishes this activity rather than navigating to a declared parent, so it returns to
        // whichever screen opened it; the super call still runs for every item.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
