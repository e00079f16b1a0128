/*
 * Lighter adapter over the same list_item_tappresensi layout and row model that fills in only each
 * location's name, with no location lookup, preferences or click handling.
 */
package com.selmeza.sinaga2.TapPresensi;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selmeza.sinaga2.R;

import java.util.List;

public class RVTapPresensiAwl extends RecyclerView.Adapter<RVTapPresensiAwl.ViewHolder> {

    private List<ListItemTapPresensi> listItemTapPresensis;
    private Context context;

    /**
     * Looks up the same view ids as RVTapPresensi's holder, though only tLokasi is written here.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tLokasi;
        public TextView tStatusLokasi;
        public ImageView ivActTapPresensi;

        public ViewHolder(View v) {
            super(v);
            tLokasi = v.findViewById(R.id.tvLokasiTap);
            tStatusLokasi = v.findViewById(R.id.lblposisi2);
            ivActTapPresensi = v.findViewById(R.id.imageviewActPresensi);
        }
    }

    /**
     * The list is stored as given, so changes to it appear once the owner notifies this adapter.
     */
    public RVTapPresensiAwl(List<ListItemTapPresensi> listItemTapPresensis, Context context) {
        this.listItemTapPresensis = listItemTapPresensis;
        this.context = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_tappresensi, parent, false);
        return new ViewHolder(v);
    }

    /**
     * Status text and icon keep whatever the inflated layout or a previous binding of a recycled
     * holder left in them.
     */
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        ListItemTapPresensi listItemTapPresensi = listItemTapPresensis.get(position);
        holder.tLokasi.setText(listItemTapPresensi.getName());
    }

    @Override
    public int getItemCount() {
        return listItemTapPresensis.size();
    }

}
