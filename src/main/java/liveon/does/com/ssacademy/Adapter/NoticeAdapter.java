/*
 * Shows Teacher records as notice cards, using subject as the notice text, name as the second line
 * and phone as the address of the notice's document. Tapping the card or the notice text opens
 * PdfWebviewActivity with that address as the "url" extra. The download icon hands the same
 * address to FileDownloader.
 */
package liveon.does.com.ssacademy.Adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import liveon.does.com.ssacademy.Activity.PdfWebviewActivity;
import liveon.does.com.ssacademy.Custom.FileDownloader;
import liveon.does.com.ssacademy.R;
import liveon.does.com.ssacademy.model.Teacher;

public final class NoticeAdapter extends RecyclerView.Adapter {
    /**
     * Each item's phone field carries the document address used by all three click handlers.
     */
    List<Teacher> notices;
    Context context;

    public NoticeAdapter(Context context,List<Teacher> notices) {
        this.notices = notices;
        this.context = context;
    }


    @Override
    public int getItemCount() {
        return notices.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // The layout is inflated with the parent's context, but the listeners below start
        // activities and downloads with the context passed to the constructor.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.circular_view_item, viewGroup, false);
        return new NoticeViewHolder(v);

    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        NoticeViewHolder holder = (NoticeViewHolder) viewHolder;
        Teacher item = notices.get(position);
        holder.noticeText.setText(item.subject);
        holder.dateText.setText(item.name);
        // Every handler reads notices.get(position) when tapped, using the position captured at
        // this bind.
        holder.downloadIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("pdf string..",notices.get(position).phone);
                String url = notices.get(position).phone;

                // The FileDownloader is not stored and nothing else is called on it, so all its
                // work comes from its constructor.
                FileDownloader fileDownloader = new FileDownloader(context,url);

            }
        });

        holder.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context,PdfWebviewActivity.class);
                intent.putExtra("url",notices.get(position).phone);
               context.startActivity(intent);

            }
        });
        // The text view gets the same action as the card, so a tap on either one opens the viewer.
        holder.noticeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context,PdfWebviewActivity.class);
                intent.putExtra("url",notices.get(position).phone);
                context.startActivity(intent);
            }
        });

    }


    public final class NoticeViewHolder extends RecyclerView.ViewHolder {
        TextView noticeText, dateText;
        ImageView downloadIcon;
        CardView card;

        public NoticeViewHolder(View itemView) {
            super(itemView);
            noticeText = (TextView) itemView.findViewById(R.id.notice);
            dateText = (TextView) itemView.findViewById(R.id.date);
            card = (CardView) itemView.findViewById(R.id.cardView);
            downloadIcon = (ImageView) itemView.findViewById(R.id.download);
        }
    }
}
