/*
 * Shows each notification's judul and detail in rows inflated from list_item_notif. Tapping a row
 * appends a fixed suffix to the stored NIP, hashes the result with MD5 and places it as the token
 * in a query URL. That URL and the title "Sinaga" are passed to WvActivity. The NIP is reread from
 * the "login" preferences on every bind into the sNip field, which the click listeners read when a
 * row is tapped.
 */
package com.selmeza.sinaga2.Notif;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selmeza.sinaga2.R;
import com.selmeza.sinaga2.Wv.WvActivity;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.List;

public class RVNotif extends RecyclerView.Adapter<RVNotif.ViewHolder>{
    private List<ListItemNotif> listItemNotifs;
    private Context context;
    /**
     * Shared by all rows and overwritten on each bind; the listeners read it at tap time, not at
     * bind time.
     */
    private String sNip;

    public RVNotif(List<ListItemNotif> listItemNotifs, Context context) {
        this.listItemNotifs = listItemNotifs;
        this.context = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_notif,viewGroup,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
        // An empty string is used when no NIP is stored, and it is still hashed into the token.
        SharedPreferences sharedPref = context.getSharedPreferences("login",Context.MODE_PRIVATE);
        sNip = sharedPref.getString("nip","");

        ListItemNotif listItemNotif = listItemNotifs.get(i);

        viewHolder.tvJudul.setText(listItemNotif.getJudul());
        viewHolder.tvDetail.setText(listItemNotif.getDetail());
        // The listener does not use the row's item, so every row opens the same URL for the
        // current NIP.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For a stored NIP "123", the hashed input is "123" followed directly by the
                // suffix literal, with no separator.
                String password = sNip+"TOKEN_SALT_PLACEHOLDER";
                String passmd5 = md5string(password);
                String url = "http://notif.example/user/notif_mobile?token="+passmd5+"&tipe=tahunan";
                Intent intent = new Intent(context, WvActivity.class);
                intent.putExtra("judul", "Sinaga");
                intent.putExtra("url", url);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Reflects the list passed in by NotifActivity, which is fully filled before this adapter
        // is created.
        return listItemNotifs.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tvJudul, tvDetail;

        public ViewHolder(View view) {
            super(view);
            tvJudul = view.findViewById(R.id.textViewJudulNotif);
            tvDetail = view.findViewById(R.id.textViewDetailNotif);
        }
    }

    //convert string to md5; on failure the input is returned unchanged
    private String md5string(String s) {
        // getBytes uses the platform default charset; BigInteger(1, ...) reads the digest as a
        // positive number, and %032x pads with leading zeros, so a successful call always returns
        // 32 lowercase hex characters.
        try {
            // Create MD5 Hash
            byte[] messageDigest = MessageDigest.getInstance("MD5").digest(s.getBytes());

            // Create Hex String
            s = String.format("%032x", new BigInteger(1, messageDigest));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return s;
    }
}
