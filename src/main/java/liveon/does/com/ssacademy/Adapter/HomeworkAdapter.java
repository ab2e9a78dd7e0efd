/*
 * Binds a list of Homework items to card views in a RecyclerView and opens the detail screen when
 * a card is tapped. The adapter keeps the caller's list and reads its size and items at bind and
 * click time. onCreateViewHolder makes only one holder type, which onBindViewHolder casts back to.
 * The click handler copies the item's fields into intent extras under the keys
 * HomeworkDetailActivity reads.
 */
package liveon.does.com.ssacademy.Adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import liveon.does.com.ssacademy.Activity.HomeworkDetailActivity;
import liveon.does.com.ssacademy.R;
import liveon.does.com.ssacademy.model.Homework;

/**
 * Lists homework as cards with title, subject, teacher and the assign and submit dates. Tapping a
 * card opens HomeworkDetailActivity with the extras it reads, "discription" spelled as it reads it.
 */
public final class HomeworkAdapter extends RecyclerView.Adapter {
    Activity activity;
    ArrayList<Homework> homeworks;

    /**
     * Stores the caller's list itself, so later changes show once the caller notifies the adapter.
     */
    public HomeworkAdapter(Activity activity, ArrayList<Homework> homeworks) {
        this.activity = activity;
        this.homeworks = homeworks;
    }

    @Override
    public int getItemCount() {
        return homeworks.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // The only view type, so the cast in onBindViewHolder always holds.
        return new HomeworkViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.homework_view_item, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        HomeworkViewHolder holder = (HomeworkViewHolder) viewHolder;
        Homework item = homeworks.get(position);
        // imageRes is a drawable resource id, not a URL.
        holder.picture.setImageResource(item.imageRes);
        holder.titleText.setText(item.title);
        holder.subjectText.setText(item.subject);
        holder.teacherText.setText(item.teacher);
        // The dates are shown as stored, after a fixed label.
        holder.assignText.setText("Assigned: " + item.assignDate);
        holder.submitText.setText("Submit by: " + item.dueDate);
        holder.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the item at the position this card was bound to, when the tap happens.
                Homework homework = homeworks.get(position);
                Intent intent = new Intent(activity, HomeworkDetailActivity.class);
                intent.putExtra("title", homework.title);
                intent.putExtra("subject", homework.subject);
                intent.putExtra("teacher", homework.teacher);
                intent.putExtra("assign", homework.assignDate);
                intent.putExtra("submit", homework.dueDate);
                intent.putExtra("discription", homework.description);
                // the attachments as JSON text; the detail screen parses it again
                intent.putExtra("imageArray", homework.images);
                // Started from the activity given to the constructor, not from the parent view's
                // context.
                activity.startActivity(intent);
            }
        });
    }

    /**
     * Looks up each card's views once, so binding only sets their contents.
     */
    public final class HomeworkViewHolder extends RecyclerView.ViewHolder {
        TextView titleText, subjectText, teacherText, assignText, submitText;
        ImageView picture;
        CardView card;

        public HomeworkViewHolder(View itemView) {
            super(itemView);
            card = itemView.findViewById(R.id.hwork_card);
            picture = itemView.findViewById(R.id.hwork_pic);
            titleText = itemView.findViewById(R.id.hwork_title);
            subjectText = itemView.findViewById(R.id.hwork_subject);
            teacherText = itemView.findViewById(R.id.hwork_teacher);
            assignText = itemView.findViewById(R.id.hwork_assign);
            submitText = itemView.findViewById(R.id.hwork_submit);
        }
    }
}
