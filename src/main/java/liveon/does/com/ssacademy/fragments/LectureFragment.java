/*
 * Shows a paged, searchable list of lessons for one subject, fetched through ApiClient.
 * onCreateView copies the session ids into static fields and sets up the list, the load-more
 * listener and a debounced search box. After 250 ms it starts the first load with the subject id
 * keyed by this fragment's page number. load() sends those ids, the subject id, fromIndex and the
 * search text, and its handler appends parsed LectureItems to the items list that the adapter also
 * holds. Paging state is shared by the load-more path, the search task and the handler, and load()
 * must follow onCreateView, whose views and adapter it uses.
 */
package liveon.does.com.ssacademy.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Map;

import liveon.does.com.ssacademy.Activity.LectureActivity;
import liveon.does.com.ssacademy.Adapter.LectureAdapter;
import liveon.does.com.ssacademy.R;
import liveon.does.com.ssacademy.network.ApiClient;
import liveon.does.com.ssacademy.listeners.OnLoadMoreListener;
import liveon.does.com.ssacademy.model.LectureItem;
import liveon.does.com.ssacademy.session.UserSession;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class LectureFragment extends Fragment {
    /**
     * Static, so every LectureFragment instance and any other class read the same ids.
     * onCreateView overwrites each one only when the session returns a non-null value; otherwise
     * the last stored value stays.
     */
    public static String         studentId    = "";
    public static String         deviceId     = "";
    public static String         classId      = "";
    public static String         sectionId    = "";
    /**
     * Cancelled whenever the list is touched. This class never assigns it, and null means there is
     * nothing to cancel.
     */
    public static Toast          pendingToast = null;
           Context               context;
           View                  rootView;
           LectureItem           currentItem;
          UserSession session;
           EditText              searchInput;
    private RecyclerView         recyclerView;
    private LectureAdapter       adapter;
    private int                  page;
    /**
     * The adapter receives this same list in onCreateView. A null entry at the end stands for the
     * load-more row.
     */
    private ArrayList<LectureItem> items        = new ArrayList<>();
    /**
     * Set to the list size, placeholder included, when more rows are requested. A value of 0 means
     * the next response is a first page with no placeholder to remove.
     */
    private int                  offset       = 0;
    /**
     * Starts at 10 and only the load-more path changes it, so it equals 10 only until the first
     * load-more.
     */
    private int                  pageEnd      = 10;
    /**
     * Sent as the "from" parameter. It grows by 10 per load-more and returns to 0 on a new search
     * or subject.
     */
    private int                  fromIndex    = 0;
    /**
     * Replaced by the value from LectureActivity.subjectMaps before the first load.
     */
    String                    subjectId    = "0";
    String                     baseUrl      = "http://lessons.example/";

    /**
     * Stores the page number under "someInt". onCreate reads it back into page, defaulting to 0,
     * and it later selects the subject id.
     */
    public static LectureFragment newInstance(int pageNumber) {
        LectureFragment fragment = new LectureFragment();
        Bundle          args          = new Bundle();
        args.putInt("someInt", pageNumber);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Needs context, searchInput, adapter and recyclerView from onCreateView. "to" is always sent
     * as "10", while "from" follows fromIndex, for example 0 for the first page and 10 after one
     * load-more.
     */
    public void load() {
        final ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage("Loading.....");
        dialog.setCancelable(true);
        RequestParams params = new RequestParams();
        params.put("action", "onlinelession");
        params.put("deviceid", deviceId);
        params.put("subid", subjectId);
        params.put("classid", classId);
        params.put("sectionid", sectionId);
        params.put("from", String.valueOf(fromIndex));
        params.put("to", "10");
        // The text is trimmed, so a box holding only spaces sends an empty search value.
        params.put("search", searchInput.getText().toString().trim());
        Log.e("para", params.toString());
        ApiClient.send(params, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                if (!dialog.isShowing()) { }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable e) {
                super.onFailure(statusCode, headers, responseString, e);
                // responseString may be null when the request fails without a body, and calling
                // toString on it then throws.
                Log.e("error..", ".." + responseString.toString());
                Toast.makeText(context, "Error occured", Toast.LENGTH_LONG).show();
            }

            // String.valueOf gives the text "null" when no JSON body arrived, so the overload
            // above receives a non-null string on this path.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // a timeout, a lost connection or an error status with a JSON body comes here
                onFailure(statusCode, headers, String.valueOf(errorResponse), throwable);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Log.e("getReview_res", response.toString());
                try {
                    // The key test is case-sensitive ("Status"), while the value is compared
                    // ignoring case. Any other status shows the server's "msg" instead.
                    if (response.has("Status") && response.getString("Status").equalsIgnoreCase("Success")) {
                        JSONArray data = response.getJSONArray("data");
                        // offset is non-zero only after the load-more listener has run, which is
                        // also when it added the null row. After that row is removed, items.size()
                        // is its old index: with 10 rows plus the placeholder, the size drops from
                        // 11 to 10 and position 10 is reported removed.
                        if (offset != 0) {
                            // drop the loading placeholder added by the load-more listener
                            items.remove(items.size() - 1);
                            adapter.notifyItemRemoved(items.size());

                        }
                        int position = 0;
                        if (data.length() > 0) {
                            // position advances in step with i, so each pass reads the i-th
                            // lesson.
                            for (int i = 0; i < data.length(); i++) {
                                JSONObject lessonJson = data.getJSONObject(position);
                                currentItem = new LectureItem();
                                // getString throws JSONException for a missing key, which ends the
                                // whole page in the catch below. A JSON null comes back as the
                                // text "null" and, like an empty value, is stored as "". Each
                                // field below follows the same rule.
                                if (!lessonJson.getString("lessionname").equalsIgnoreCase("") && !lessonJson.getString("lessionname").equalsIgnoreCase("null") && lessonJson.getString("lessionname") != null) {
                                    currentItem.lessonName = lessonJson.getString("lessionname");
                                } else {
                                    currentItem.lessonName = ("");
                                }
                                if (!lessonJson.getString("lessionid").equalsIgnoreCase("") && !lessonJson.getString("lessionid").equalsIgnoreCase("null") && lessonJson.getString("lessionid") != null) {
                                    currentItem.lessonId = lessonJson.getString("lessionid");
                                } else {
                                    currentItem.lessonId = ("");
                                }
                                if (!lessonJson.getString("subjectid").equalsIgnoreCase("") && !lessonJson.getString("subjectid").equalsIgnoreCase("null") && lessonJson.getString("subjectid") != null) {
                                    currentItem.subjectId = lessonJson.getString("subjectid");
                                } else {
                                    currentItem.subjectId = ("");
                                }
                                if (!lessonJson.getString("subjectname").equalsIgnoreCase("") && !lessonJson.getString("subjectname").equalsIgnoreCase("null") && lessonJson.getString("subjectname") != null) {
                                    currentItem.subjectName = lessonJson.getString("subjectname");
                                } else {
                                    currentItem.subjectName = ("");
                                }
                                if (!lessonJson.getString("description").equalsIgnoreCase("") && !lessonJson.getString("description").equalsIgnoreCase("null") && lessonJson.getString("description") != null) {
                                    currentItem.description = lessonJson.getString("description");
                                } else {
                                    currentItem.description = ("");
                                }
                                if (!lessonJson.getString("classname1").equalsIgnoreCase("") && !lessonJson.getString("classname1").equalsIgnoreCase("null") && lessonJson.getString("classname1") != null) {
                                    currentItem.className = lessonJson.getString("classname1");
                                } else {
                                    currentItem.className = ("");
                                }
                                if (!lessonJson.getString("sectionname").equalsIgnoreCase("") && !lessonJson.getString("sectionname").equalsIgnoreCase("null") && lessonJson.getString("sectionname") != null) {
                                    currentItem.sectionName = lessonJson.getString("sectionname");
                                } else {
                                    currentItem.sectionName = ("");
                                }
                                if (!lessonJson.getString("youtubelink").equalsIgnoreCase("") && !lessonJson.getString("youtubelink").equalsIgnoreCase("null") && lessonJson.getString("youtubelink") != null) {
                                    currentItem.youtubeLink = lessonJson.getString("youtubelink");
                                } else {
                                    currentItem.youtubeLink = ("");
                                }
                                if (!lessonJson.getString("assing_date").equalsIgnoreCase("") && !lessonJson.getString("assing_date").equalsIgnoreCase("null") && lessonJson.getString("assing_date") != null) {
                                    currentItem.assignDate = lessonJson.getString("assing_date");
                                } else {
                                    currentItem.assignDate = ("");
                                }
                                if (!lessonJson.getString("img").equalsIgnoreCase("") && !lessonJson.getString("img").equalsIgnoreCase("null") && lessonJson.getString("img") != null) {
                                    currentItem.image = (lessonJson.getString("img"));
                                } else {
                                    currentItem.image = ("");
                                }
                                items.add(currentItem);
                                position++;
                            }
                            // True only before any load-more, since pageEnd stays 10 until then
                            // and a new search or subject does not reset it. Later pages only
                            // notify the adapter that is already attached.
                            if (offset == 0 && pageEnd == 10) {
                                recyclerView.setAdapter(adapter);
                            }
                            adapter.notifyDataSetChanged();
                            // Reset only when the page had rows; after an empty page the flag is
                            // left as it was.
                            adapter.loading = false;

                        } else {
                            // With no rows, any placeholder has already been removed above, so
                            // this just redraws the current list.
                            adapter.notifyDataSetChanged();
                        }

                    } else {
                        // A response without "msg" throws JSONException and shows the generic
                        // error toast instead.
                        Toast.makeText(context, response.getString("msg"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    Toast.makeText(context, "Error occured", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The page number picks this fragment's entry in each subject map.
        page = getArguments().getInt("someInt", 0);
        Log.e("Page...", ".." + String.valueOf(page));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_lecture, container, false);
        context = getActivity();
        session = new UserSession(context);
        if (session != null) {
            String sessionDeviceId  = session.getDeviceToken();
            String sessionStudentId = session.getStudentId();
            String sessionClassId   = session.getClassId();
            String sessionSectionId = session.getSectionId();
            // Each id is copied only when non-null, so a missing session value keeps what an
            // earlier instance stored in the shared static field.
            if (sessionDeviceId != null) {
                deviceId = sessionDeviceId;
            }
            if (sessionStudentId != null) {
                studentId = sessionStudentId;
            }
            if (sessionClassId != null) {
                classId = sessionClassId;
            }
            if (sessionSectionId != null) {
                sectionId = sessionSectionId;
            }
        }
        searchInput = (EditText) rootView.findViewById(R.id.searchEt);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_list_1);
        // One span, so the grid lays out as a single column.
        GridLayoutManager layoutManager = new GridLayoutManager(context, 1);
        recyclerView.setLayoutManager(layoutManager);
        // Returns false, so the touch still reaches the list for scrolling; the listener only
        // cancels pendingToast.
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (pendingToast != null) {
                    pendingToast.cancel();
                }
                return false;
            }
        });
        adapter = new LectureAdapter(recyclerView, items, context);
        recyclerView.setAdapter(adapter);
        adapter.loadMoreListener = new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // null entry is shown as the loading row
                items.add(null);
                // Reports the insert at the new last index, for example 10 after ten rows.
                adapter.notifyItemInserted(items.size() - 1);
                // The paging update and the request run on a later pass of the main loop, after
                // the placeholder insert has been reported.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        // The count includes the placeholder: ten rows plus it give offset 11 and
                        // pageEnd 21, while fromIndex moves from 0 to 10.
                        offset = items.size();
                        pageEnd = offset + 10;
                        fromIndex = fromIndex + 10;
                        if (liveon.does.com.ssacademy.Custom.NetworkUtils.isNetworkAvailable(context)) {
                            load();
                        } else {
                            Toast.makeText(context, "Network is not available", Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        };
        // A one-element array, because the anonymous classes below can only capture effectively
        // final locals but must update this time.
        final long[]    lastEdit       = {0};
        final Handler   handler        = new Handler();
        // reloads the list once the search text has stopped changing
        final Runnable  userTypingTask = new Runnable() {
            @Override
            public void run() {
                // The task runs 1200 ms after the last edit and reloads only if the current time
                // is past lastEdit plus 700 ms. An edit at time T is checked at about T+1200,
                // which passes.
                if (System.currentTimeMillis() > (lastEdit[0] + 1200 - 500)) {
                    // Clearing items and resetting offset and fromIndex makes the response handler
                    // treat the reply as a first page with no placeholder.
                    items.clear();
                    offset = 0;
                    fromIndex = 0;
                    recyclerView.setAdapter(adapter);
                    load();
                }
            }
        };
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Every change cancels the pending reload, so only the last edit in a burst
                // triggers one.
                handler.removeCallbacks(userTypingTask);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Both branches schedule the same task, so emptying the box also reloads, with an
                // empty search value.
                if (s.length() > 0) {
                    lastEdit[0] = System.currentTimeMillis();
                    handler.postDelayed(userTypingTask, 1200);
                } else if (s.length() == 0) {
                    lastEdit[0] = System.currentTimeMillis();
                    handler.postDelayed(userTypingTask, 1200);
                }
            }
        });
        if (liveon.does.com.ssacademy.Custom.NetworkUtils.isNetworkAvailable(context)) {
            subjectId = "0";
            // Runs 250 ms later on the main thread. For every map in LectureActivity.subjectMaps,
            // it takes the entry keyed by page as subjectId, resets paging, clears the list and
            // calls load(). With several maps, the last map's value is the one left in subjectId.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    for (Map<String, String> map : LectureActivity.subjectMaps) {
                        Log.e("Data.." + String.valueOf(page), "...." + map.get(String.valueOf(page)));
                        subjectId = map.get(String.valueOf(page));
                        offset = 0;
                        fromIndex = 0;
                        items.clear();
                        adapter.notifyDataSetChanged();
                        load();
                    }
                }
            }, 250);
        } else {
            Toast.makeText(context, "Network is not available", Toast.LENGTH_LONG).show();
        }
        return rootView;
    }
}
