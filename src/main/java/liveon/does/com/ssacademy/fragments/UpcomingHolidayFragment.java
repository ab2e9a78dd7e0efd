/*
 * Shows the student's upcoming holidays in a single-column list. onCreateView reads the device,
 * class and student ids from UserSession and sets up the RecyclerView with a spacing decoration
 * and a HolidayAdapter. When the network is up, it posts one "holiday" request of type "upcoming"
 * through ApiClient. The response handler turns each returned record into a HolidayItem, appends
 * it to the holidays list and refreshes the adapter. A progress dialog is shown while the request
 * runs, and a toast reports an error, a failed status or an empty result.
 */
package liveon.does.com.ssacademy.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cz.msebera.android.httpclient.Header;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import liveon.does.com.ssacademy.Adapter.HolidayAdapter;
import liveon.does.com.ssacademy.Custom.NetworkUtils;
import liveon.does.com.ssacademy.R;
import liveon.does.com.ssacademy.network.ApiClient;
import liveon.does.com.ssacademy.session.UserSession;
import liveon.does.com.ssacademy.model.HolidayItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The list is filled once, when the view is created; nothing here reloads it later.
 */
public final class UpcomingHolidayFragment extends Fragment {
    /**
     * The three ids start as "" so that a null from the session is sent to the server as an empty
     * parameter.
     */
    private String classId = "";
    Context context;
    private String deviceId = "";
    RecyclerView recyclerView;
    private String studentId = "";
    HolidayAdapter adapter;
    /**
     * HolidayAdapter is built over this list, and onSuccess appends to it and then calls
     * notifyDataSetChanged.
     */
    List<HolidayItem> holidays;
    RecyclerView.LayoutManager layoutManager;
    UserSession session;

    /**
     * Spreads the spacing value around each cell of a grid with spanCount columns; with
     * includeEdge true, the outer edges get the full spacing too.
     */
    public final class GridSpacingDecoration extends RecyclerView.ItemDecoration {
        private boolean includeEdge;
        private int spacing;
        /**
         * Fixed at 1 to match the one-column GridLayoutManager, so column is always 0.
         */
        private int spanCount = 1;

        public GridSpacingDecoration(int spacing) {
            this.spacing = spacing;
            this.includeEdge = true;
        }

        @Override
        public final void getItemOffsets(Rect rect, View view, RecyclerView parent, RecyclerView.State state) {
            // Column is the position modulo spanCount; with spanCount 1, every item is in column
            // 0.
            int position = parent.getChildAdapterPosition(view);
            int column = position % this.spanCount;
            if (this.includeEdge) {
                // With spacing 10 and spanCount 1, column 0 gets left = 10 - 0 = 10 and right =
                // 10, and top = 10 only for position 0, so neighbouring rows share one gap through
                // bottom.
                rect.left = this.spacing - ((this.spacing * column) / this.spanCount);
                rect.right = ((column + 1) * this.spacing) / this.spanCount;
                if (position < this.spanCount) {
                    rect.top = this.spacing;
                }
                rect.bottom = this.spacing;
                return;
            }
            // Without edges, only inner gaps are added: top is set only from the second row on, so
            // the first row touches the top.
            rect.left = (this.spacing * column) / this.spanCount;
            rect.right = this.spacing - (((column + 1) * this.spacing) / this.spanCount);
            if (position >= this.spanCount) {
                rect.top = this.spacing;
            }
        }
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        String sessionDeviceId;
        View inflate = layoutInflater.inflate(R.layout.fragment_upcoming_holiday, viewGroup, false);
        this.recyclerView = (RecyclerView) inflate.findViewById(R.id.recycler_view);
        this.context = getActivity();
        this.holidays = new ArrayList();
        this.adapter = new HolidayAdapter(this.context, this.holidays);
        this.session = new UserSession(getContext());
        // The device id is logged only when the session has one; a null from any getter leaves
        // that field at "".
        if (this.session != null) {
            sessionDeviceId = this.session.getDeviceToken();
            String student = this.session.getStudentId();
            String classValue = this.session.getClassId();
            if (sessionDeviceId != null) {
                this.deviceId = sessionDeviceId;
                Log.e("devic...id is : ", this.deviceId);
            }
            if (student != null) {
                this.studentId = student;
            }
            if (classValue != null) {
                this.classId = classValue;
            }
        }
        // One span, matching spanCount in GridSpacingDecoration.
        this.layoutManager = new GridLayoutManager(getContext(), 1);
        this.recyclerView.setLayoutManager(this.layoutManager);
        // The spacing is 0 dp converted to pixels, which rounds to 0, so every offset the
        // decoration sets is 0.
        this.recyclerView.addItemDecoration(new GridSpacingDecoration(Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0.0f, getResources().getDisplayMetrics()))));
        this.recyclerView.setItemAnimator(new DefaultItemAnimator());
        this.recyclerView.setAdapter(this.adapter);
        // Without a network, no request is made and the list stays empty apart from the toast.
        if (NetworkUtils.isNetworkAvailable(getContext())) {
            Log.e("dev", " prepareHolidayData");
            final ProgressDialog progressDialog = new ProgressDialog(this.context);
            progressDialog.setMessage("Loading.....");
            // Not cancelable, so the dialog stays until one of the handler callbacks dismisses it.
            progressDialog.setCancelable(false);
            RequestParams params = new RequestParams();
            params.put("type", "upcoming");
            params.put("deviceid", this.deviceId);
            params.put("classid", this.classId);
            params.put("studentid", this.studentId);
            params.put("action", "holiday");
            Log.e("para", params.toString());
            // The handler's callbacks run after the request is sent, so onCreateView returns the
            // view with an empty list and the items arrive later.
            ApiClient.send(params, new JsonHttpResponseHandler() {
                @Override
                public final void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    progressDialog.dismiss();
                    Log.e("data..4", "..");
                    Toast.makeText(UpcomingHolidayFragment.this.context, "Error occured", Toast.LENGTH_LONG).show();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    // a timeout, a lost connection or an error status with a JSON body comes here
                    onFailure(statusCode, headers, String.valueOf(errorResponse), throwable);
                }

                @Override
                public final void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    Log.d("holiday_respose", response.toString());
                    try {
                        // The status check ignores case; a missing "status" counts as failure, and
                        // then a missing "msg" throws JSONException and reaches the generic error
                        // toast.
                        if (!response.has("status") || !response.getString("status").equalsIgnoreCase("success")) {
                            progressDialog.dismiss();
                            Log.e("data..1", "..");
                            Toast.makeText(UpcomingHolidayFragment.this.context, response.getString("msg"), Toast.LENGTH_LONG).show();
                        } else {
                            progressDialog.dismiss();
                            JSONArray data = response.getJSONArray("data");
                            // An empty "data" array shows "Upcoming Holidays Not Found" and leaves
                            // the list as it was.
                            if (data.length() > 0) {
                                for (int i2 = 0; i2 < data.length(); i2++) {
                                    JSONObject holidayJson = data.getJSONObject(i2);
                                    Log.d("leaders.....", "" + data.length());
                                    // The dates come in as yyyy-MM-dd and are shown as day, short
                                    // month name and year, in the default locale.
                                    DateFormat apiDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                                    DateFormat displayDateFormat = new SimpleDateFormat("dd MMM yyyy");
                                    String fromDate = displayDateFormat.format(apiDateFormat.parse(holidayJson.getString("fromdate")));
                                    String toDate = displayDateFormat.format(apiDateFormat.parse(holidayJson.getString("todate")));
                                    // The shown day count is DATEDIFF plus one, so a DATEDIFF of 0
                                    // shows 1 and a DATEDIFF of 2 shows 3.
                                    int days = Integer.valueOf(holidayJson.getString("DATEDIFF")).intValue() + 1;
                                    // A missing key in any record throws JSONException; the
                                    // records added before it stay in the list, but
                                    // notifyDataSetChanged is not reached.
                                    UpcomingHolidayFragment.this.holidays.add(new HolidayItem(holidayJson.getString("holidayname"), holidayJson.getString("discription"), fromDate, toDate, holidayJson.getString("mediapath"), String.valueOf(days)));
                                }
                                UpcomingHolidayFragment.this.adapter.notifyDataSetChanged();
                                return;
                            }
                            Toast.makeText(UpcomingHolidayFragment.this.context, "Upcoming Holidays Not Found", Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        // The dialog was already dismissed on the success branch; dismissing it
                        // again here covers the status branch.
                        progressDialog.dismiss();
                        Log.e("data..2", "..");
                        Toast.makeText(UpcomingHolidayFragment.this.context, "Error occured", Toast.LENGTH_LONG).show();
                    } catch (ParseException e) {
                        // A date that does not match yyyy-MM-dd ends here, with a log entry and no
                        // toast for the user.
                        progressDialog.dismiss();
                        Log.e("data..3", "..");
                        e.printStackTrace();
                    }
                }

                @Override
                public final void onStart() {
                    super.onStart();
                    if (!progressDialog.isShowing()) {
                        progressDialog.show();
                    }
                }
            });
        } else {
            Toast.makeText(getContext(), "Network is not available", Toast.LENGTH_LONG).show();
        }
        return inflate;
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }
}
