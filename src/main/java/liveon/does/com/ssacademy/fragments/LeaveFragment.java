/*
 * Builds the applied-leaves list. It binds an empty list to LeaveAdapter, reads the device token
 * and student id from UserSession, and, if a network is available, posts a leave LIST request
 * through ApiClient. The JsonHttpResponseHandler shows a progress dialog on start. On success it
 * turns each element of the response's data array into a LeaveItem with both dates reformatted for
 * display, appends them, and notifies the adapter once. Server refusals, JSON errors and transport
 * failures dismiss the dialog and show a toast. Without a network, only a toast appears.
 */
package liveon.does.com.ssacademy.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cz.msebera.android.httpclient.Header;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import liveon.does.com.ssacademy.Adapter.LeaveAdapter;
import liveon.does.com.ssacademy.Custom.NetworkUtils;
import liveon.does.com.ssacademy.R;
import liveon.does.com.ssacademy.model.LeaveItem;
import liveon.does.com.ssacademy.network.ApiClient;
import liveon.does.com.ssacademy.session.UserSession;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * "Applied Leaves" tab: the child's leave requests (actiontype LIST), loaded once per view
 * creation and shown with LeaveAdapter.
 */
public final class LeaveFragment extends Fragment {
    RecyclerView recyclerView;
    Context context;
    UserSession session;
    /**
     * The adapter holds this same list, so the success handler adds to it and calls
     * notifyDataSetChanged instead of handing over a new list.
     */
    LeaveAdapter adapter;
    List<LeaveItem> leaves;
    /**
     * Empty defaults mean both parameters are still sent when the session has no value for them.
     */
    private String deviceId  = "";
    private String studentId = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_leave, container, false);
        recyclerView = rootView.findViewById(R.id.leave_recycler);
        context = getActivity();
        leaves = new ArrayList<>();
        adapter = new LeaveAdapter(context, leaves);
        session = new UserSession(getContext());
        // Always true right after construction. The null checks inside are what keep a missing
        // session value from replacing the empty default.
        if (session != null) {
            String sessionDeviceId   = session.getDeviceToken();
            String sessionStudentId = session.getStudentId();
            if (sessionDeviceId != null) {
                deviceId = sessionDeviceId;
            }
            if (sessionStudentId != null) {
                studentId = sessionStudentId;
            }
        }
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        // Without a network no request is sent, so the list stays empty until the view is created
        // again.
        if (NetworkUtils.isNetworkAvailable(getContext())) {
            final ProgressDialog dialog = new ProgressDialog(context);
            dialog.setMessage("Loading.....");
            // Cancelling only hides the dialog. The request is not tied to it, so its callbacks
            // still run.
            dialog.setCancelable(true);
            RequestParams params = new RequestParams();
            params.put("deviceid", deviceId);
            params.put("action", "leave");
            params.put("actiontype", "LIST");
            params.put("studentid", studentId);
            Log.e("para", params.toString());
            ApiClient.send(params, new JsonHttpResponseHandler() {
                @Override
                public void onStart() {
                    super.onStart();
                    // Shows the dialog only if it is not already visible.
                    if (!dialog.isShowing()) {
                        dialog.show();
                    }
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    Log.d("leave_respose", response.toString());
                    try {
                        // Only a status equal to "success", ignoring case, counts. A missing
                        // status goes to the else branch, which reads msg; if msg is absent as
                        // well, that read throws JSONException and the generic error toast shows.
                        if (response.has("status") && response.getString("status").equalsIgnoreCase("success")) {
                            dialog.dismiss();
                            JSONArray data = response.getJSONArray("data");
                            // The dialog was already dismissed above, so an empty array just adds
                            // the "Data Not Found" toast.
                            if (data.length() > 0) {
                                // Server dates are yyyy-MM-dd. LeaveAdapter, LeaveDetailActivity and
                                // UpdateLeaveActivity all take them as "dd MMM yyyy", for example
                                // "05 Mar 2024".
                                DateFormat apiDateFormat       = new SimpleDateFormat("yyyy-MM-dd");
                                // Both formats use the device's default locale, so the month
                                // abbreviation follows it. Parsing is lenient by default, so an
                                // out-of-range date such as 2024-02-30 rolls over to 01 Mar 2024
                                // instead of failing.
                                DateFormat displayDateFormat = new SimpleDateFormat("dd MMM yyyy");
                                // Each field is read with getString, so a missing key throws
                                // JSONException and abandons the rest of the loop. Items added
                                // before that point stay in the list but are not shown, because
                                // notifyDataSetChanged is skipped.
                                for (int p = 0; p < data.length(); p++) {
                                    JSONObject leaveJson = data.getJSONObject(p);
                                    LeaveItem leave = new LeaveItem();
                                    leave.studentName  = leaveJson.getString("stufirstname");
                                    leave.subject      = leaveJson.getString("leavetypename");
                                    leave.description  = leaveJson.getString("reason");
                                    // A date that does not match yyyy-MM-dd throws ParseException,
                                    // which is only printed with no toast. As with a missing key,
                                    // earlier items remain unshown until the adapter is next
                                    // notified.
                                    leave.fromDate     = displayDateFormat.format(apiDateFormat.parse(leaveJson.getString("fromdate")));
                                    leave.toDate       = displayDateFormat.format(apiDateFormat.parse(leaveJson.getString("todate")));
                                    // Kept as the server's text; the day count is not recomputed
                                    // from the two dates.
                                    leave.days         = leaveJson.getString("days");
                                    // "0" pending, "1" approved, "2" rejected
                                    leave.status       = leaveJson.getString("status");
                                    leave.rejectReason = leaveJson.getString("rejectreason");
                                    leave.leaveId      = leaveJson.getString("leaveid");
                                    leave.leaveTypeId  = leaveJson.getString("leavetypeid");
                                    leave.teacherId    = leaveJson.getString("teacherid");
                                    leaves.add(leave);
                                }
                                adapter.notifyDataSetChanged();
                            } else {
                                Toast.makeText(context, "Data Not Found", Toast.LENGTH_LONG).show();
                            }
                        } else {
                            dialog.dismiss();
                            Toast.makeText(context, response.getString("msg"), Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        dialog.dismiss();
                        Toast.makeText(context, "Error occured", Toast.LENGTH_LONG).show();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable e) {
                    super.onFailure(statusCode, headers, responseString, e);
                    dialog.dismiss();
                    Toast.makeText(context, "Error occured", Toast.LENGTH_LONG).show();
                }

                // Sends the JSON failure through the string overload so both failure paths share
                // one dismiss and toast. String.valueOf turns a null body into the text "null".
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    // a timeout, a lost connection or an error status with a JSON body comes here
                    onFailure(statusCode, headers, String.valueOf(errorResponse), throwable);
                }
            });
        } else {
            Toast.makeText(getContext(), "Network is not available", Toast.LENGTH_LONG).show();
        }
        // Returned before the request completes; the list fills in later from the handler.
        return rootView;
    }
}
