/*
 * Shows pickup requests as cards inflated from pickup_item_view: name, relation, date, time and
 * request status. A tap re-reads the item at the bound position and starts MyPickupDetailActivity
 * with all eight of that item's fields as string extras. The list is held by reference, so the
 * owner must notify the adapter after changing it.
 */
package liveon.does.com.ssacademy.Adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import liveon.does.com.ssacademy.Activity.MyPickupDetailActivity;
import liveon.does.com.ssacademy.R;
import liveon.does.com.ssacademy.model.PickupItem;

/**
 * Pickup request list. Each row shows who picks the child up and when, and opens the detail
 * screen.
 */
public final class PickupAdapter extends RecyclerView.Adapter {
    Context context;
    List<PickupItem> pickups;

    final class PickupViewHolder extends RecyclerView.ViewHolder {
        /**
         * The click listener is attached to this card rather than to itemView, so only taps on the
         * card open the detail screen.
         */
        CardView cardView;
        public TextView name;
        public TextView relation;
        public TextView date;
        public TextView time;
        public TextView status;

        public PickupViewHolder(View view) {
            super(view);
            this.name = view.findViewById(R.id.pickup_name);
            this.relation = view.findViewById(R.id.pickup_relation);
            this.date = view.findViewById(R.id.pickup_date);
            this.time = view.findViewById(R.id.pickup_time);
            this.status = view.findViewById(R.id.pickup_status);
            this.cardView = view.findViewById(R.id.pickup_card);
        }
    }

    public PickupAdapter(Context context, List<PickupItem> list) {
        this.context = context;
        this.pickups = list;
    }

    @Override
    public final int getItemCount() {
        return this.pickups.size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new PickupViewHolder(LayoutInflater.from(this.context).inflate(R.layout.pickup_item_view, viewGroup, false));
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int i) {
        PickupViewHolder pickupViewHolder = (PickupViewHolder) viewHolder;
        // The five text fields are copied straight into the row without any formatting.
        PickupItem pickup = this.pickups.get(i);
        pickupViewHolder.name.setText(pickup.name);
        pickupViewHolder.relation.setText(pickup.relation);
        pickupViewHolder.date.setText(pickup.date);
        pickupViewHolder.time.setText(pickup.time);
        pickupViewHolder.status.setText(pickup.reqStatus);
        pickupViewHolder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Looked up again at tap time rather than reusing the pickup captured during
                // binding.
                PickupItem clicked = PickupAdapter.this.pickups.get(i);
                Intent intent = new Intent(PickupAdapter.this.context, MyPickupDetailActivity.class);
                // These extra keys, including "pickup_satus", must match what MyPickupDetailActivity
                // reads. "photo" is the media path; the detail screen adds the media host.
                intent.putExtra("name", clicked.name);
                intent.putExtra("relation", clicked.relation);
                intent.putExtra("reason", clicked.reason);
                intent.putExtra("date", clicked.date);
                intent.putExtra("time", clicked.time);
                intent.putExtra("pickup_satus", clicked.reqStatus);
                intent.putExtra("pickup_id", clicked.pickupId);
                intent.putExtra("photo", clicked.mediaPath);
                // Started from the tapped view's context instead of the adapter's stored context.
                view.getContext().startActivity(intent);
            }
        });
    }
}
