/*
 * Pages through events ten at a time. onCreate sets up the header and a RecyclerView whose
 * EventAdapter shares the events list, installs a load-more listener, and fetches the first page
 * from offset 0. Each loadEvents call sends action event1 for JUNIOR with a from offset. Its
 * handler removes the null placeholder row that load-more added, turns each entry into an
 * EventItem holding day, month-year, first image URL and the whole image array, and refreshes the
 * adapter. The counters loadedCount, pageEnd and fromIndex, plus the adapter's loading flag, carry
 * paging state between calls.
 */
package liveon.does.com.ssacademy.Activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import liveon.does.com.ssacademy.Adapter.EventAdapter;
import liveon.does.com.ssacademy.Custom.NetworkUtils;
import liveon.does.com.ssacademy.R;
import liveon.does.com.ssacademy.listeners.OnLoadMoreListener;
import liveon.does.com.ssacademy.model.EventItem;
import liveon.does.com.ssacademy.network.ApiClient;
import liveon.does.com.ssacademy.session.UserSession;

public class EventActivity extends AppCompatActivity {
    /**
     * Shared with the adapter. While a further page is loading, the last element is a null
     * placeholder.
     */
    private List<EventItem> events = new ArrayList<>();
    Toolbar toolbar;
    TextView nameText;
    CircleImageView profileImage;
    UserSession session;
    private String deviceId="",studentId="";
    RecyclerView eventList;
    private EventAdapter adapter;
    /**
     * Holds only the item built on the current loop pass before it is added to events.
     */
    EventItem eventItem;

    /**
     * Records the list size when a load-more began. Zero marks the first load, which tells the
     * handler that there is no placeholder to remove.
     */
    private int loadedCount=0;
    /**
     * Stays 10 until the first load-more, and the first-page check in the handler tests for that
     * value.
     */
    private int pageEnd=10;
    /**
     * Offset sent as from. It grows by ten per load-more: 0, 10, 20 and so on.
     */
    private int fromIndex=0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event);

        toolbar=(Toolbar)findViewById(R.id.toolbar);
        nameText=(TextView)findViewById(R.id.login_name);
        profileImage=(CircleImageView)findViewById(R.id.login_stu);

       setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Events");
        int toolbarTextColor = Color.parseColor("#FFFFFF");
        toolbar.setTitleTextColor(toolbarTextColor);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        session=new UserSession(EventActivity.this);
        if(session!=null){
            String sessionDeviceId=session.getDeviceToken();
            String sessionStudentId=session.getStudentId();
            String imagePath=session.getStudentPic();
            String name=session.getStudentName();
            if(sessionDeviceId!=null){
                deviceId=sessionDeviceId;
                Log.e("devic...id is : ", deviceId);
            }
            if(sessionStudentId!=null){
                studentId=sessionStudentId;
            }
            if(imagePath!=null)
            {
                (imagePath.equals("null") || imagePath.equals("")
                        ? Glide.with(this).load(R.drawable.stu)
                        : Glide.with(this).load(imagePath)).into(profileImage);
            }
            if (name != null) {
                Log.e("first word is1", String.valueOf(name));
                String[] nameParts = name.split(" ", 3);
                String firstWord = nameParts[0];
                Log.e("first word is2", String.valueOf(firstWord));
                nameText.setText(firstWord);
            }
        }

        eventList = (RecyclerView) findViewById(R.id.recycler_download);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        eventList.setLayoutManager(layoutManager);


        adapter = new EventAdapter(eventList, events,EventActivity.this);
        eventList.setAdapter(adapter);

        // The adapter calls this listener whenever it asks for the next page.
        adapter.loadMoreListener = new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // placeholder row shown while the next page loads
                events.add(null);
                // Notifying only the last position inserts just the placeholder row without
                // redrawing the others.
                adapter.notifyItemInserted(events.size() - 1);
                final Handler handler = new Handler();
                // Posting runs the fetch as a later main-thread message, after the placeholder
                // insert has been notified.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Worked example: after a first page of 10 the placeholder makes the size
                        // 11, so loadedCount becomes 11, pageEnd 21 and fromIndex 10.
                        loadedCount = events.size();
                        pageEnd = loadedCount + 10;
                        fromIndex = fromIndex + 10;
                        // Without a network no request is made, and the placeholder row stays at
                        // the end of the list.
                        if (NetworkUtils.isNetworkAvailable(EventActivity.this)) {
                            loadEvents(fromIndex);
                        } else {
                            Toast.makeText(EventActivity.this, "Network is not available", Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        };

        // The first load resets the counters and the list, so that loadedCount 0 marks it as
        // having no placeholder.
        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            Log.e("sam", " Prepare Event");
            loadedCount = 0;
            fromIndex = 0;
            events.clear();
            adapter.notifyDataSetChanged();
            loadEvents(fromIndex);
        } else {
            Toast.makeText(getApplicationContext(), "Network is not available", Toast.LENGTH_LONG).show();
        }
    }

    private void loadEvents(int startingPoint)
    {
        // Each call builds its own dialog, shown from onStart and dismissed by that call's
        // handler.
        final ProgressDialog dialog = new ProgressDialog(EventActivity.this);
        dialog.setMessage("Loading.....");
        dialog.setCancelable(false);

        RequestParams params = new RequestParams();
        params.put("eventfor", "JUNIOR");
        params.put("studentid", studentId);
        params.put("deviceid", deviceId);
        params.put("action", "event1");
        // from moves forward by ten per page, while to is sent as 10 for every page.
        params.put("from", String.valueOf(startingPoint));
        params.put("to", "10");

        Log.e("para", params.toString());

        ApiClient.send(params, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                if (!dialog.isShowing())
                    dialog.show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                super.onFailure(statusCode, headers, res, t);
                dialog.dismiss();
                Log.e("error...is..", "..." + res.toString());

                Toast.makeText(EventActivity.this, "Error occured", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // a timeout, a lost connection or an error status with a JSON body comes here
                onFailure(statusCode, headers, String.valueOf(errorResponse), throwable);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Log.d("event_respose", response.toString());
                try {
                    if (response.has("status") && response.getString("status").equalsIgnoreCase("success")) {
                        dialog.dismiss();

                        JSONArray jsonArray=response.getJSONArray("data");
                        // loadedCount is non-zero only after a load-more, which is exactly when
                        // the last element is the null placeholder.
                        if(loadedCount != 0)
                        {
                            // drop the loading placeholder row
                            events.remove(events.size() - 1);
                            // After the removal the size equals the placeholder's old index, so
                            // that position is reported as removed.
                            adapter.notifyItemRemoved(events.size());
                        }

                        if (jsonArray.length() > 0) {

                            for (int i=0;i<jsonArray.length();i++)
                            {   JSONObject eventJson=jsonArray.getJSONObject(i);
                                Log.d("leaders.....", String.valueOf(jsonArray.length()));

                                // Server dates must be in yyyy-MM-dd form. Anything else throws
                                // ParseException, which stops this page at the catch below.
                                DateFormat serverDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                                SimpleDateFormat outputFormat = new SimpleDateFormat("dd MMM yyyy");
                                Date date = serverDateFormat.parse(eventJson.getString("eventdate"));
                                // Locale.US keeps the day digits and the month abbreviation
                                // English whatever the device locale is.
                                String day          = new SimpleDateFormat("dd", Locale.US).format(date);
                                String monthString  = new SimpleDateFormat("MMM", Locale.US).format(date);
                                String year = new SimpleDateFormat("yyyy", Locale.US).format(date);
                                Log.d("date day..", day+monthString+year);
                                JSONArray imageArray= eventJson.getJSONArray("img");

                                String imageUrl="";
                                // Only the first image becomes the list thumbnail. An empty img
                                // array leaves imageUrl as an empty string.
                                if(imageArray.length()!=0){
                                    JSONObject firstImage=imageArray.getJSONObject(0);
                                    imageUrl="http://media-host.example/"+firstImage.getString("mediapath");

                                }

                                // The month and year are joined with a space. The whole image
                                // array is kept as its JSON text.
                                eventItem = new EventItem(eventJson.getString("eventname"),eventJson.getString("eventdesc") ,imageUrl,day,monthString+" "+year,String.valueOf(imageArray));
                                events.add(eventItem);
                            }
                            // On the first page loadedCount is 0 and pageEnd is still 10, so the
                            // adapter is set on the list again before the refresh.
                            if (loadedCount == 0 && pageEnd==10) {
                                eventList.setAdapter(adapter);
                            }
                            adapter.notifyDataSetChanged();
                            // The loading flag is cleared only after a non-empty page. The
                            // empty-page branch leaves it as it was.
                            adapter.loading = false;
                        } else {
                            // On an empty page the placeholder has already been removed above, so
                            // this refresh drops its row.
                            adapter.notifyDataSetChanged();
                            dialog.dismiss();
                            Toast.makeText(EventActivity.this, "Data Not Found", Toast.LENGTH_LONG).show();
                        }

                    } else {
                        dialog.dismiss();
                        Toast.makeText(EventActivity.this, response.getString("msg"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    dialog.dismiss();
                    Toast.makeText(EventActivity.this, "Error occured", Toast.LENGTH_LONG).show();
                } catch (ParseException e) {
                    // A bad date only prints the stack trace. The dialog and the rows added before
                    // it stay as they are.
                    e.printStackTrace();
                }
            }

        });
    }
    @Override
    public void onBackPressed() {
        // Back returns to HomeActivity and finishes the activities below in the task.
        startActivity(new Intent(this, HomeActivity.class));
        ActivityCompat.finishAffinity(this);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return false;
    }
}
