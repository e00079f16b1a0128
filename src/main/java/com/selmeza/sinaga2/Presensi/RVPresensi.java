/*
 * Renders attendance rows: each ListItemRealtime becomes one inflated list_item_presensi view that
 * shows its day, check-in, check-out and status. The adapter reads the list it was given by
 * reference, so the item count follows that list's current size.
 */
package com.selmeza.sinaga2.Presensi;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selmeza.sinaga2.R;

import java.util.List;

public class RVPresensi extends RecyclerView.Adapter<RVPresensi.ViewHolder>{
    private List<ListItemRealtime> listItemRealtimes;
    private Context context;
    /**
     * The list is stored as given, not copied, so changes the caller makes appear on the next
     * layout pass or notify call.
     */
    public RVPresensi(List<ListItemRealtime> listItemRealtimes, Context context){
        this.listItemRealtimes = listItemRealtimes;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return listItemRealtimes.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // attachToRoot is false so that RecyclerView attaches the row itself while the row still
        // uses the parent's layout params.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_presensi,viewGroup,false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
        // Year and month are not shown; only the day, the times and the status reach the row.
        ListItemRealtime list = listItemRealtimes.get(i);
        viewHolder.tTanggal.setText(list.getTanggal());
        viewHolder.tMasuk.setText(list.getMasuk());
        viewHolder.tPulang.setText(list.getPulang());
        viewHolder.tStatus.setText(list.getStatus());

    }

    /**
     * Looks up the four TextViews once per inflated row, so binding does not repeat findViewById.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tTanggal, tMasuk, tPulang, tStatus;

        public ViewHolder(View itemView) {
            super(itemView);
            tTanggal = itemView.findViewById(R.id.tvTglPresensi);
            tMasuk = itemView.findViewById(R.id.tvMasukPresensi);
            tPulang =itemView.findViewById(R.id.tvPulangPresensi);
            tStatus = itemView.findViewById(R.id.tvStatusPresensi);
        }
    }
}
