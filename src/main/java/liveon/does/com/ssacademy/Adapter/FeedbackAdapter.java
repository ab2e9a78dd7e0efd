/*
 * Shows feedback history rows with title, genre, date and time, plus a second genre line that can
 * be expanded or collapsed. No model field holds the expanded state; the text on moreButton
 * ("More" or "Less") is the state, and both click handlers read it to decide which way to toggle.
 * Binding sets texts and listeners but does not reset that text or the line's visibility, so a
 * recycled row keeps its previous expanded state.
 */
package liveon.does.com.ssacademy.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import liveon.does.com.ssacademy.R;
import liveon.does.com.ssacademy.model.FeedbackHistory;

public final class FeedbackAdapter extends RecyclerView.Adapter {
    Context context;
    /**
     * Shared with the caller, not copied.
     */
    private List<FeedbackHistory> feedbacks;

    public FeedbackAdapter(Context context, List<FeedbackHistory> list) {
        this.feedbacks = list;
        this.context = context;
    }

    @Override
    public final int getItemCount() {
        return this.feedbacks.size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new FeedbackViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.feeback_row, viewGroup, false));
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int i) {
        // Declared final so both anonymous listeners can reach this holder's views.
        final FeedbackViewHolder feedbackViewHolder = (FeedbackViewHolder) viewHolder;
        FeedbackHistory feedbackHistory = this.feedbacks.get(i);
        feedbackViewHolder.title.setText(feedbackHistory.title);
        feedbackViewHolder.genre.setText(feedbackHistory.genre);
        feedbackViewHolder.date.setText(feedbackHistory.date);
        feedbackViewHolder.time.setText(feedbackHistory.time);
        // Both the button and the card toggle the second genre line
        feedbackViewHolder.moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // "Less" means the line is showing, so it becomes GONE (8) and the label goes back
                // to "More". Any other text, including the layout's starting text, expands it to
                // VISIBLE (0). The return stops the expand steps from running right after a
                // collapse.
                if (feedbackViewHolder.moreButton.getText().toString().equals("Less")) {
                    feedbackViewHolder.moreButton.setText("More");
                    feedbackViewHolder.secondGenre.setVisibility(8);
                    return;
                }
                feedbackViewHolder.moreButton.setText("Less");
                feedbackViewHolder.secondGenre.setVisibility(0);
            }
        });
        // Same toggle as the button, so tapping anywhere on the card also expands or collapses;
        // both copies must change together.
        feedbackViewHolder.feedbackCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                if (feedbackViewHolder.moreButton.getText().toString().equals("Less")) {
                    feedbackViewHolder.moreButton.setText("More");
                    feedbackViewHolder.secondGenre.setVisibility(8);
                    return;
                }
                feedbackViewHolder.moreButton.setText("Less");
                feedbackViewHolder.secondGenre.setVisibility(0);
            }
        });
        // The text is set on every bind, even while the line is collapsed, so expanding later
        // shows this item's value.
        feedbackViewHolder.secondGenre.setText(feedbackHistory.secondGenre);
    }

    public final class FeedbackViewHolder extends RecyclerView.ViewHolder {
        public TextView date;
        public TextView genre;
        public CardView feedbackCard;
        public TextView moreButton;
        public TextView secondGenre;
        public TextView time;
        public TextView title;

        /**
         * The child views are looked up once per holder; later binds only set their contents.
         */
        public FeedbackViewHolder(View view) {
            super(view);
            this.title = (TextView) view.findViewById(R.id.title);
            this.genre = (TextView) view.findViewById(R.id.genre);
            this.date = (TextView) view.findViewById(R.id.date);
            this.time = (TextView) view.findViewById(R.id.time);
            this.moreButton = (TextView) view.findViewById(R.id.more);
            this.feedbackCard = (CardView) view.findViewById(R.id.feedback_card);
            this.secondGenre = (TextView) view.findViewById(R.id.genre2);
        }
    }
}
