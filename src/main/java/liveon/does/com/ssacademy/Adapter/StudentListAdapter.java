/*
 * Shows ChildItem students in a RecyclerView, each card with a name, a photo and a second image.
 * Tapping a card writes that student's ids and name into the user session and opens HomeActivity.
 * The view holders create the session object and share it through the adapter field, so one exists
 * before any click can happen.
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

import com.bumptech.glide.Glide;

import java.util.List;

import liveon.does.com.ssacademy.Activity.HomeActivity;
import liveon.does.com.ssacademy.R;
import liveon.does.com.ssacademy.session.UserSession;
import liveon.does.com.ssacademy.model.ChildItem;

public final class StudentListAdapter extends RecyclerView.Adapter {


    List<ChildItem> students;
    Context context;
    /**
     * Reassigned on every bind, so it only means the item currently being bound; the click handler
     * reads students by position instead.
     */
    ChildItem currentStudent;
    UserSession session;

    public StudentListAdapter(Context context, List<ChildItem> students) {
        this.students = students;
        this.context = context;
    }


    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.select_child_view_item, parent, false);
        return new StudentViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        final StudentViewHolder viewHolder = (StudentViewHolder) holder;

        currentStudent = students.get(position);

        viewHolder.nameText.setText(currentStudent.name);

        String picUrl = currentStudent.picUrl;

        // Null, the literal text "null" and the empty string all count as no photo and get the stu
        // drawable; any other value is treated as a path and appended to the server base address.
        if(picUrl!=null && !picUrl.equals("null") && !picUrl.equals("")){
            Glide.with(context).load("http://school.example/" +currentStudent.picUrl).into(viewHolder.picView);
        }else{
            Glide.with(context).load(R.drawable.stu).into(viewHolder.picView);
        }

        // picRes is passed straight to Glide for the selection image.
        Glide.with(context).load(currentStudent.picRes).into(viewHolder.selectView);


        viewHolder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // remember the selected student before opening the home screen
                session.editor.putString("empid", students.get(position).empId);
                session.editor.putString("user_id", students.get(position).userId);
                session.editor.putString("stu_name", students.get(position).name);
                // commit writes synchronously, so the values are stored before HomeActivity
                // starts.
                session.editor.commit();

                Intent intent = new Intent(context, HomeActivity.class);
                view.getContext().startActivity(intent);
            }
        });

    }

    @Override
    public final int getItemCount() {
        return students.size();

    }


    final class StudentViewHolder extends RecyclerView.ViewHolder {

        public TextView nameText;
        public ImageView picView,selectView;
        public CardView cardView;

        public StudentViewHolder(View view) {

            super(view);

            nameText = (TextView) view.findViewById(R.id.child_name);
            picView = (ImageView) view.findViewById(R.id.child_pic);
            selectView = (ImageView) view.findViewById(R.id.select_pic);
            cardView = (CardView) view.findViewById(R.id.card_view_2);

            // Each holder replaces the adapter's shared session with a new UserSession on the same
            // context; the click listener uses whichever one is current.
            session = new UserSession(context);

        }

    }
}
