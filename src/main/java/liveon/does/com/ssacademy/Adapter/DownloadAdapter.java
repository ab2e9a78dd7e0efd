/*
 * Lists Credential entries as downloadable files, with each entry's username as the row name. Each
 * row wires three clicks. The download icon hands the entry's password value to FileDownloader as
 * the file URL. The card and the name text both open PdfWebviewActivity with that same value under
 * the "url" extra. Listeners are set again on every bind, so a recycled holder acts on the
 * position it was last bound to.
 */
package liveon.does.com.ssacademy.Adapter;

import android.content.Context;
import android.content.Intent;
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
import liveon.does.com.ssacademy.model.Credential;

public final class DownloadAdapter extends RecyclerView.Adapter {
    Context context;
    /**
     * Shared with the caller, not copied; the click handlers read it at click time.
     */
    List<Credential> downloads;

    public DownloadAdapter(Context context, List<Credential> list) {
        this.downloads = list;
        this.context = context;
    }

    @Override
    public final int getItemCount() {
        return this.downloads.size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new DownloadViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.download_view_item, viewGroup, false));
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int i) {
        DownloadViewHolder downloadViewHolder = (DownloadViewHolder) viewHolder;
        Credential credential = this.downloads.get(i);
        downloadViewHolder.nameText.setText(credential.username);
        downloadViewHolder.downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Reads the list at the bound index when clicked, not the Credential fetched
                // during binding, and treats its password field as the file URL.
                String fileUrl = DownloadAdapter.this.downloads.get(i).password;
                // Building the FileDownloader is the whole action; the instance is not kept.
                new FileDownloader(DownloadAdapter.this.context, fileUrl);
            }
        });
        downloadViewHolder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                Intent intent = new Intent(DownloadAdapter.this.context, PdfWebviewActivity.class);
                // The receiving activity must read the same "url" key.
                intent.putExtra("url", DownloadAdapter.this.downloads.get(i).password);
                DownloadAdapter.this.context.startActivity(intent);
            }
        });
        // Does the same as the card click, so tapping the text directly also opens the viewer; the
        // two handlers must change together.
        downloadViewHolder.nameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                Intent intent = new Intent(DownloadAdapter.this.context, PdfWebviewActivity.class);
                intent.putExtra("url", DownloadAdapter.this.downloads.get(i).password);
                DownloadAdapter.this.context.startActivity(intent);
            }
        });
    }

    public final class DownloadViewHolder extends RecyclerView.ViewHolder {
        public CardView cardView;
        public ImageView downloadButton;
        public TextView nameText;

        public DownloadViewHolder(View view) {
            super(view);
            // The name comes from the notice view in download_view_item, and the card from
            // card_view_2.
            this.nameText = (TextView) view.findViewById(R.id.notice);
            this.cardView = (CardView) view.findViewById(R.id.card_view_2);
            this.downloadButton = (ImageView) view.findViewById(R.id.download);
        }
    }
}
