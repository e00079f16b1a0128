/*
 * Binds link items to rows that show a name and an icon loaded with Picasso. A tap opens the link
 * in WvActivity, with the name and URL passed as the judul and url extras. The login NIP is read
 * from preferences on each click rather than at bind time, so it reflects the current saved login.
 * Links whose sso_enable is exactly "1" get a token query appended to the URL; all others open
 * their URL unchanged.
 */
package com.selmeza.sinaga2;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selmeza.sinaga2.Wv.WvActivity;
import com.squareup.picasso.Picasso;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.List;

public class RVLink extends RecyclerView.Adapter<RVLink.ViewHolder> {

    private List<ListItemLink> listItemLinks;
    private Context context;
    /**
     * sNip is overwritten on every click and used only inside the click handler.
     */
    private String sNip;

    public RVLink(List<ListItemLink> listItemLinks, Context context) {
        this.listItemLinks = listItemLinks;
        this.context = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_link, parent, false);
        return new RVLink.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final ListItemLink listItemLink = listItemLinks.get(position);
        holder.tNameLink.setText(listItemLink.getName());

        String pathIcons = listItemLink.getIcons();
        Log.d("pathIcons", pathIcons);
        Picasso.with(context).load(pathIcons).into(holder.ivLink);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences prefUser = context.getSharedPreferences("login", Context.MODE_PRIVATE);
                sNip = prefUser.getString("nip", "");

                // getSso_enable() must be non-null because equals is called on it. The token is
                // the MD5 hex of the NIP followed by a fixed suffix. It comes after
                // "user/mobile?token=", so the stored URL needs its own trailing slash for the
                // path to join correctly.
                if (listItemLink.getSso_enable().equals("1")) {
                    // loading webview dengan parameter nip
                    String sNipEncrypted = sNip + "YOUR_SSO_SALT";
                    String token = md5string(sNipEncrypted);

                    String judulLink = listItemLink.getName();
                    String urlLink = listItemLink.getUrl() + "user/mobile?token=" + token;
                    Log.d("urlSSO", urlLink);

                    Intent intentLink = new Intent(context, WvActivity.class);
                    intentLink.putExtra("judul", judulLink);
                    intentLink.putExtra("url", urlLink);
                    context.startActivity(intentLink);
                } else {
                    // langsung loading webview
                    String judulLink = listItemLink.getName();
                    String urlLink = listItemLink.getUrl();
                    Log.d("urlNonSSO", urlLink);

                    Intent intentLink = new Intent(context, WvActivity.class);
                    intentLink.putExtra("judul", judulLink);
                    intentLink.putExtra("url", urlLink);
                    context.startActivity(intentLink);
                }


            }
        });
    }

    @Override
    public int getItemCount() {
        return listItemLinks.size();
    }

    /**
     * Returns the 32-digit lowercase hex MD5 of the string's bytes in the platform default
     * charset. If MD5 is unavailable, the input is returned unhashed.
     */
    private String md5string(String s) {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
            byte[] hash = digest.digest(s.getBytes());
            // Signum 1 keeps the value non-negative when the first byte's high bit is set. %032x
            // restores leading zeros that BigInteger drops: a digest starting with byte 0x0a would
            // otherwise lose its first "0".
            BigInteger bigInt = new BigInteger(1, hash);
            return String.format("%032x", bigInt);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return s;
    }

    /**
     * Looks up the name and icon views once per row, so binding does not search the layout again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView ivLink;
        public TextView tNameLink;

        public ViewHolder(View itemView) {
            super(itemView);
            tNameLink = itemView.findViewById(R.id.tvNameLink);
            ivLink = itemView.findViewById(R.id.imageLink);
        }
    }
}
