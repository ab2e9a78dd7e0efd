/*
 * Shows a list of Category entries as document rows, each with its code as the name and a status
 * icon that depends on its label. The RecyclerView asks getItemCount for the size, calls
 * onCreateViewHolder to inflate document_card_view rows, then calls onBindViewHolder for each
 * position. DocumentViewHolder looks up the two child views once, so binding only sets text and
 * starts a Glide load.
 */
package liveon.does.com.ssacademy.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import java.util.List;

import liveon.does.com.ssacademy.R;
import liveon.does.com.ssacademy.model.Category;

/**
 * Keeps the list it is given, not a copy, so later changes to that list show only after the
 * adapter is notified.
 */
public final class DocumentAdapter extends RecyclerView.Adapter {
    Context context;
    private List<Category> documents;

    public DocumentAdapter(Context context, List<Category> list) {
        this.documents = list;
        this.context = context;
    }

    @Override
    public final int getItemCount() {
        return this.documents.size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new DocumentViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.document_card_view, viewGroup, false));
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        DocumentViewHolder documentViewHolder = (DocumentViewHolder) viewHolder;
        // Both code and label are read straight from the entry; label must not be null, since
        // equals is called on it.
        Category category = this.documents.get(i);
        documentViewHolder.docName.setText(category.code);
        RequestManager requestManager;
        // "0" marks a missing document
        if (category.label.equals("0")) {
            requestManager = Glide.with(this.context);
            // The position parameter is reused to hold the drawable resource id, so from here on i
            // no longer means a position.
            i = R.drawable.red_cross;
        } else {
            requestManager = Glide.with(this.context);
            i = R.drawable.green_arrow;
        }
        // Boxing the id as an Integer makes Glide load it as a drawable resource rather than as a
        // URL string.
        requestManager.load(Integer.valueOf(i)).into(documentViewHolder.statusPic);
    }

    public final class DocumentViewHolder extends RecyclerView.ViewHolder {
        public TextView docName;
        public ImageView statusPic;

        public DocumentViewHolder(View view) {
            super(view);
            this.docName = (TextView) view.findViewById(R.id.doc_name);
            this.statusPic = (ImageView) view.findViewById(R.id.status_pic);
        }
    }
}
