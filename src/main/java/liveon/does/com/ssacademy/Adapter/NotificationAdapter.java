package liveon.does.com.ssacademy.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.List;

import liveon.does.com.ssacademy.R;
import liveon.does.com.ssacademy.model.Leave;

/**
 * Notification list: message, date and the picture sent with it, if any.
 */
public final class NotificationAdapter extends RecyclerView.Adapter {
    Context context;
    List<Leave> notifications;

    /**
     * Holds the views of one notification row.
     */
    final class NotificationViewHolder extends RecyclerView.ViewHolder {
        public TextView message;
        public TextView date;
        public ImageView pic;

        public NotificationViewHolder(View view) {
            super(view);
            this.message = view.findViewById(R.id.not_msg);
            this.date = view.findViewById(R.id.not_date);
            this.pic = view.findViewById(R.id.not_pic);
        }
    }

    public NotificationAdapter(Context context, List<Leave> list) {
        this.context = context;
        this.notifications = list;
    }

    @Override
    public final int getItemCount() {
        // The list must not be null.
        return this.notifications.size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new NotificationViewHolder(LayoutInflater.from(this.context).inflate(R.layout.notification_item_view, viewGroup, false));
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // onCreateViewHolder only makes NotificationViewHolder, so this cast holds.
        NotificationViewHolder notificationViewHolder = (NotificationViewHolder) viewHolder;
        Leave notification = this.notifications.get(i);
        notificationViewHolder.message.setText(notification.msg);
        notificationViewHolder.date.setText(notification.date);
        // A notification without a picture comes as null, the text "null" or an empty string; the
        // picture is then hidden.
        if (notification.mediaPath == null || notification.mediaPath.equals("null") || notification.mediaPath.equals("")) {
            notificationViewHolder.pic.setVisibility(View.GONE);
        } else {
            // Shown again because a recycled row may have been set to GONE.
            notificationViewHolder.pic.setVisibility(View.VISIBLE);
            // A full URL is used as the server gives it; a bare path is added after the school host.
            String url = notification.mediaPath.startsWith("http") ? notification.mediaPath : "http://school.example/" + notification.mediaPath;
            Glide.with(this.context).load(url).into(notificationViewHolder.pic);
        }
    }
}
