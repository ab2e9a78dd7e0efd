/*
 * Binds a list of LeaveItem records to cards showing the student, subject, description, a short
 * start date and a status icon. Status "0" shows the row with the update and delete icons, "1"
 * hides it, and "2" shows the reject reason instead. The card opens LeaveDetailActivity and the
 * update icon opens UpdateLeaveActivity, each receiving the item's fields as extras. The delete
 * icon posts a request through ApiClient with deviceId and studentId, which each new view holder
 * copies from UserSession; on success the row is removed and ApplyLeaveActivity is opened.
 */
package liveon.does.com.ssacademy.Adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import liveon.does.com.ssacademy.Activity.ApplyLeaveActivity;
import liveon.does.com.ssacademy.Activity.LeaveDetailActivity;
import liveon.does.com.ssacademy.Activity.UpdateLeaveActivity;
import liveon.does.com.ssacademy.R;
import liveon.does.com.ssacademy.network.ApiClient;
import liveon.does.com.ssacademy.session.UserSession;
import liveon.does.com.ssacademy.model.LeaveItem;

import org.json.JSONException;
import org.json.JSONObject;

public final class LeaveAdapter extends RecyclerView.Adapter implements View.OnClickListener {
    Context context;
    List<LeaveItem> leaves;
    UserSession session;
    /**
     * Overwritten on every bind, so it only describes the item bound most recently; the click
     * listeners read leaves directly instead.
     */
    LeaveItem currentLeave;
    /**
     * Holds only the view inflated last; each onCreateViewHolder call replaces it.
     */
    View inflatedView;
    /**
     * Position of the row animated last; -1 lets position 0 animate on the first bind.
     */
    int lastPosition = -1;
    /**
     * Start empty and are filled by LeaveViewHolder's constructor from UserSession. They are sent
     * with every delete request.
     */
    String deviceId = "";
    String studentId = "";

    public LeaveAdapter(Context context, List<LeaveItem> leaves) {
        this.context = context;
        this.leaves = leaves;
    }

    @Override
    public int getItemCount() {
        return leaves.size();
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        inflatedView = LayoutInflater.from(context).inflate(R.layout.apply_leave_item_view, viewGroup, false);
        return new LeaveViewHolder(inflatedView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        LeaveViewHolder holder = (LeaveViewHolder) viewHolder;
        currentLeave = leaves.get(position);
        holder.studentName.setText(currentLeave.studentName);
        holder.subject.setText(currentLeave.subject);
        holder.description.setText(currentLeave.description);
        Log.e("date aai..", "" + currentLeave.fromDate);
        String dateString = currentLeave.fromDate;
        // fromDate must look like "05 Jan 2024" in the default locale. If parsing fails, parsedDate
        // stays null and format() below throws.
        java.text.DateFormat inputFormat = new SimpleDateFormat("dd MMM yyyy");
        java.text.DateFormat shortFormat = new SimpleDateFormat("dd MMM");
        Date parsedDate = null;

        try {
            parsedDate = inputFormat.parse(dateString);

        } catch (ParseException e) {
            e.printStackTrace();
        }


        // E.g. "05 Jan 2024" is shown as "05 Jan".
        String shortDate = shortFormat.format(parsedDate);
        holder.date.setText(shortDate);
        // A status other than "0", "1" or "2" runs none of these branches, so a recycled holder
        // keeps the icon and visibilities of the item it showed before.
        if (currentLeave.status.equals("0")) {

            holder.statusIcon.setImageResource(R.drawable.pending);
            holder.upLayout.setVisibility(View.VISIBLE);
            holder.reasonLayout.setVisibility(View.GONE);
        } else if (currentLeave.status.equals("1")) {
            holder.statusIcon.setImageResource(R.drawable.approved);
            holder.upLayout.setVisibility(View.GONE);
            holder.reasonLayout.setVisibility(View.GONE);
        } else if (currentLeave.status.equals("2")) {
            holder.statusIcon.setImageResource(R.drawable.rejected);
            holder.rejectReason.setText(currentLeave.rejectReason);
            holder.reasonLayout.setVisibility(View.VISIBLE);
            holder.upLayout.setVisibility(View.GONE);
        }

        // Listeners are set anew on every bind and capture this bind's position; each one reads
        // leaves.get(position) at the moment it is tapped.
        holder.leaveCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, LeaveDetailActivity.class);
                intent.putExtra("from_date", leaves.get(position).fromDate);
                intent.putExtra("to_date", leaves.get(position).toDate);
                intent.putExtra("leave_reason", leaves.get(position).description);
                intent.putExtra("days", leaves.get(position).days);
                intent.putExtra("reason", leaves.get(position).subject);
                intent.putExtra("status", leaves.get(position).status);
                // reject_reason is put only for rejected leaves, so the detail screen gets no such
                // extra for other statuses.
                if (leaves.get(position).status.equals("2")) {
                    intent.putExtra("reject_reason", leaves.get(position).rejectReason);
                }

                v.getContext().startActivity(intent);

            }
        });

        holder.updateIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, UpdateLeaveActivity.class);
                intent.putExtra("name", leaves.get(position).studentName);
                intent.putExtra("leave_id", leaves.get(position).leaveId);
                intent.putExtra("leave_type", leaves.get(position).subject);
                intent.putExtra("from_date", leaves.get(position).fromDate);
                intent.putExtra("to_date", leaves.get(position).toDate);
                intent.putExtra("disc", leaves.get(position).description);
                intent.putExtra("leave_type_id", leaves.get(position).leaveTypeId);
                intent.putExtra("teacher_id", leaves.get(position).teacherId);
                intent.putExtra("days", leaves.get(position).days);
                v.getContext().startActivity(intent);
            }
        });

        holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Not shown here; onStart shows it when the request begins, and every outcome
                // below dismisses it.
                final ProgressDialog dialog = new ProgressDialog(context);
                dialog.setMessage("Loading.....");
                dialog.setCancelable(true);
                // The request carries the fixed action "leave" and actiontype "Delete", the tapped
                // entry's leaveid and the session ids.
                RequestParams params = new RequestParams();
                params.put("deviceid", deviceId);
                params.put("action", "leave");
                params.put("actiontype", "Delete");
                params.put("studentid", studentId);
                params.put("leaveid", leaves.get(position).leaveId);
                Log.e("para", params.toString());

                ApiClient.send(params, new JsonHttpResponseHandler() {
                    // Request succeeded with a JSON body
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        try {
                            // A missing status, or one that is not "Success" ignoring case, takes
                            // the else branch. If "msg" is absent, getString throws and the catch
                            // shows the generic error instead.
                            if (response.has("status") && response.getString("status").equalsIgnoreCase("Success")) {
                                dialog.dismiss();
                                Toast.makeText(context, response.getString("msg"), Toast.LENGTH_LONG).show();
                                // Removes the entry locally, then rebinds the rows from position
                                // onward so their listeners capture their new positions. Without
                                // the range update, later rows would keep acting on the indices
                                // they had before the removal.
                                leaves.remove(position);
                                notifyItemRemoved(position);
                                notifyItemRangeChanged(position, leaves.size());
                                // After the removal the leave screen is opened again from the
                                // adapter's context.
                                Intent intent = new Intent(context,ApplyLeaveActivity.class);
                                context.startActivity(intent);
                            }else {
                                dialog.dismiss();
                                Toast.makeText(context, response.getString("msg"), Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException er) {
                            // error handle
                            dialog.dismiss();
                            Toast.makeText(context, "Error occured", Toast.LENGTH_LONG).show();
                        }

                    }

                    // Request failed
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        super.onFailure(statusCode, headers, responseString, throwable);
                        dialog.dismiss();
                        Toast.makeText(context, "Error occured", Toast.LENGTH_LONG).show();


                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        // a timeout, a lost connection or an error status with a JSON body comes here
                        onFailure(statusCode, headers, String.valueOf(errorResponse), throwable);
                    }

                    // Request started
                    @Override
                    public void onStart() {
                        super.onStart();
                        // The check avoids calling show on a dialog that is already visible.
                        if (!dialog.isShowing())

                            dialog.show();
                    }
                });
            }
        });

        // Together the two checks animate any bind whose position differs from the previous one
        // and then record that position. E.g. binding 0, 1, 2 animates each row, while binding 2
        // twice in a row animates it only once.
        if (position > lastPosition) {
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.up_from_bottom);
            holder.itemView.startAnimation(animation);
            lastPosition = position;
        }

        if (position < lastPosition) {

            Animation animation = AnimationUtils.loadAnimation(context, R.anim.up_from_bottom);
            holder.itemView.startAnimation(animation);
            lastPosition = position;
        }
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Looks up the card's views once per holder. Each holder creation also rereads the session
     * into the adapter-wide deviceId and studentId.
     */
    final class LeaveViewHolder extends RecyclerView.ViewHolder {
        public TextView studentName;
        public TextView subject;
        public TextView description;
        public TextView date;
        public TextView rejectReason;
        public ImageView statusIcon, updateIcon, deleteIcon;
        LinearLayout upLayout;
        LinearLayout reasonLayout;
        public CardView leaveCard;

        public LeaveViewHolder(View itemView) {
            super(itemView);
            studentName = (TextView) itemView.findViewById(R.id.stu_name);
            subject = (TextView) itemView.findViewById(R.id.l_subject);
            description = (TextView) itemView.findViewById(R.id.l_disc);
            date = (TextView) itemView.findViewById(R.id.l_date);
            rejectReason = (TextView) itemView.findViewById(R.id.reject_reason);
            statusIcon = (ImageView) itemView.findViewById(R.id.l_status);
            updateIcon = (ImageView) itemView.findViewById(R.id.update);
            deleteIcon = (ImageView) itemView.findViewById(R.id.delete);
            upLayout = (LinearLayout) itemView.findViewById(R.id.lin_up);
            reasonLayout = (LinearLayout) itemView.findViewById(R.id.lay_reason);
            leaveCard = (CardView) itemView.findViewById(R.id.leave_card);
            // session is an adapter field, so the holder created last replaces it.
            session = new UserSession(context);
            if (session != null) {
                String sessionDeviceId = session.getDeviceToken();
                String sessionStudentId = session.getStudentId();
                session.refresh();
                // A null value from the session leaves the current id in place, which starts as an
                // empty string.
                if (sessionDeviceId != null) {
                    deviceId = sessionDeviceId;
                }
                if (sessionStudentId != null) {
                    studentId = sessionStudentId;
                }


            }
        }

    }
}
