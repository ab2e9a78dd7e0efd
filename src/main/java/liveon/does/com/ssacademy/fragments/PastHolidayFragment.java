/*
 * Shows a list of past holidays, fetched once when the view is created. onCreateView reads device,
 * student and class ids from UserSession and sets up a single-column list with SpacingDecoration
 * and an adapter over the holidays list. If the network is up, it sends one "holiday" request of
 * type "past". The handler shows a progress dialog on start, turns each returned entry's dates and
 * day count into a HolidayItem, appends it to the same list the adapter holds and then notifies
 * the adapter. SpacingDecoration computes per-item margins for a grid of spanCount columns.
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
import java.util.Date;
import java.util.List;

import liveon.does.com.ssacademy.Adapter.HolidayAdapter;
import liveon.does.com.ssacademy.R;
import liveon.does.com.ssacademy.network.ApiClient;
import liveon.does.com.ssacademy.model.HolidayItem;
import liveon.does.com.ssacademy.session.UserSession;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PastHolidayFragment extends Fragment {
    RecyclerView recyclerView;
    RecyclerView.LayoutManager layoutManager;
    Context context;
           UserSession session;
           HolidayAdapter        adapter;
           List<HolidayItem> holidays;
    /**
     * Each id stays empty until onCreateView copies the session value. A null session value leaves
     * it empty, and it is sent as-is in the request.
     */
    private              String deviceId  = "";
    private              String studentId = "";
    private              String classId   = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_past_holiday, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        context = getActivity();
        // A new list is created on each view creation. The adapter keeps this same instance, so
        // rows added later only need a notify.
        holidays = new ArrayList<>();
        adapter = new HolidayAdapter(context, holidays);
        session = new UserSession(getContext());
        if (session != null) {
            String sessionDeviceId   = session.getDeviceToken();
            // This reads getStudentId, whereas LectureFragment reads getStudentId for its student id.
            String sessionStudentId = session.getStudentId();
            String sessionClassId  = session.getClassId();
            if (sessionDeviceId != null) {
                deviceId = sessionDeviceId;
                Log.e("devic...id is : ", deviceId);
            }
            if (sessionStudentId != null) {
                studentId = sessionStudentId;
            }
            if (sessionClassId != null) {
                classId = sessionClassId;
            }
        }
        layoutManager = new GridLayoutManager(getContext(), 1);
        recyclerView.setLayoutManager(layoutManager);
        // applyDimension of 0 dp is 0 at any density, so the spacing passed here is 0 and every
        // offset the decoration sets is 0.
        recyclerView.addItemDecoration(new SpacingDecoration(Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, getResources().getDisplayMetrics()))));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        if (liveon.does.com.ssacademy.Custom.NetworkUtils.isNetworkAvailable(getContext())) {
            Log.e("zed", " prepareHolidayData");
            final ProgressDialog dialog = new ProgressDialog(context);
            dialog.setMessage("Loading.....");
            // Not cancelable, so the dialog stays on screen until one of the branches below
            // dismisses it.
            dialog.setCancelable(false);
            RequestParams params = new RequestParams();
            params.put("type", "past");
            params.put("deviceid", deviceId);
            params.put("classid", classId);
            params.put("studentid", studentId);
            params.put("action", "holiday");
            ApiClient.send(params, new JsonHttpResponseHandler() {
                @Override
                public void onStart() {
                    super.onStart();
                    if (!dialog.isShowing()) {
                        dialog.show();
                    }
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    Log.d("holiday_respose", response.toString());
                    Log.d("holiday_ZED", "ZED");
                    try {
                        // The key is lower-case "status" here. has() matches keys exactly, so a
                        // differently cased key falls to the else branch and shows "msg".
                        if (response.has("status") && response.getString("status").equalsIgnoreCase("success")) {
                            dialog.dismiss();
                            JSONArray data = response.getJSONArray("data");
                            if (data.length() > 0) {
                                for (int p = 0; p < data.length(); p++) {
                                    JSONObject holidayJson = data.getJSONObject(p);
                                    Log.d("leaders..", "" + data.length());
                                    // The server sends yyyy-MM-dd. The display uses the day, the
                                    // short month name and the year in the device's default
                                    // locale.
                                    DateFormat apiDateFormat       = new SimpleDateFormat("yyyy-MM-dd");
                                    DateFormat displayDateFormat = new SimpleDateFormat("dd MMM yyyy");
                                    Date       date    = apiDateFormat.parse(holidayJson.getString("fromdate"));
                                    String     fromDate  = displayDateFormat.format(date);
                                    date = apiDateFormat.parse(holidayJson.getString("todate"));
                                    String toDate = displayDateFormat.format(date);
                                    // The count shown is DATEDIFF plus one, so a DATEDIFF of 0
                                    // appears as "1" and 4 appears as "5".
                                    int      dayDiff     = Integer.valueOf(holidayJson.getString("DATEDIFF"));
                                    HolidayItem holiday =
                                            new HolidayItem(
                                                    holidayJson.getString("holidayname"),
                                                    holidayJson.getString("discription"),
                                                    fromDate,
                                                    toDate,
                                                    holidayJson.getString("mediapath"), String.valueOf(dayDiff + 1));
                                    holidays.add(holiday);
                                }
                                // A single notify after the loop covers every row added in this
                                // response.
                                adapter.notifyDataSetChanged();
                            } else {
                                // An empty data array adds nothing and only shows a toast; the
                                // dialog was already dismissed above.
                                Toast.makeText(context, "Past Holidays Not Found", Toast.LENGTH_LONG).show();
                            }
                        } else {
                            dialog.dismiss();
                            Toast.makeText(context, response.getString("msg"), Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        // Any missing key, including a missing "msg" in the else branch, ends here
                        // with the dialog dismissed.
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

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    // a timeout, a lost connection or an error status with a JSON body comes here
                    onFailure(statusCode, headers, String.valueOf(errorResponse), throwable);
                }
            });
        } else {
            Toast.makeText(getContext(), "Network is not available", Toast.LENGTH_LONG).show();
        }
        return rootView;
    }

    /**
     * Computes item offsets for a grid whose column count is spanCount. Both spanCount (1) and
     * includeEdge (true) are fixed by the field initialiser and the only constructor, so only the
     * edge-including branch runs.
     */
    public final class SpacingDecoration extends RecyclerView.ItemDecoration {
        private int     spacing;
        private int     spanCount = 1;
        private boolean includeEdge;

        public SpacingDecoration(int spacing) {
            this.spacing = spacing;
            this.includeEdge = true;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // getChildAdapterPosition returns -1 for a view with no adapter position. Since -1 % 1
            // is 0 and -1 < 1, such a view gets the same offsets as the first row.
            int position   = parent.getChildAdapterPosition(view);
            // With one column, column is always 0.
            int column = position % spanCount;
            if (includeEdge) {
                // With spacing s and one column, left is s and right is s. The first item also
                // gets s on top and every item gets s below, which leaves s between rows. For s =
                // 8 that gives 8 px on each side; here s is 0.
                outRect.left = spacing - column * spacing / spanCount;
                outRect.right = (column + 1) * spacing / spanCount;
                if (position < spanCount) {
                    outRect.top = spacing;
                }
                outRect.bottom = spacing;
            } else {
                outRect.left = column * spacing / spanCount;
                outRect.right = spacing - (column + 1) * spacing / spanCount;
                if (position >= spanCount) {
                    outRect.top = spacing;
                }
            }
        }
    }
}
