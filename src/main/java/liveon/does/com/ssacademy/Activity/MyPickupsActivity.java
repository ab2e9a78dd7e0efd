package liveon.does.com.ssacademy.Activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.d_2;

import com.bumptech.glide.Glide;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.h.a.a.g;
import com.h.a.a.n;

import b.a.a.a.e_2;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import liveon.does.com.ssacademy.Adapter.PickupAdapter;
import liveon.does.com.ssacademy.R;
import liveon.does.com.ssacademy.model.PickupItem;
import liveon.does.com.ssacademy.network.ApiClient;
import liveon.does.com.ssacademy.Custom.NetworkUtils;
import liveon.does.com.ssacademy.session.UserSession;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyPickupsActivity extends AppCompatActivity {
    Toolbar toolbar;
    CircleImageView loginStudentImage;
    TextView loginNameText;
    UserSession userSession;
    private RecyclerView pickupRecycler;
    PickupAdapter adapter;
    List<PickupItem> pickups = new ArrayList<>();
    private String deviceId = "";
    private String studentId = "";

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return false;
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(MyPickupsActivity.this, HomeActivity.class);
        startActivity(intent);
        androidx.core.app.a_2.a(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_pickups);

        toolbar = findViewById(R.id.toolbar);
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        loginNameText = findViewById(R.id.login_name);
        loginStudentImage = findViewById(R.id.login_stu);

        // toolbar as action bar with title and home button
        setSupportActionBar(toolbar);
        d().a().a("My Pickups");
        int color = Color.parseColor("#FFFFFF");
        toolbar.setTitleTextColor(color);
        d().a().a(true);
        d().a().a();

        AnimationUtils.loadAnimation(MyPickupsActivity.this, R.anim.button_anim);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyPickupsActivity.this, PickupSMSActivity.class);
                startActivity(intent);
            }
        });
        userSession = new UserSession(this);
        if(userSession!=null){
            String loginDeviceId=userSession.getDeviceToken();
            String loginStudentId=userSession.getUserId();
            String loginPhoto=userSession.getStudentPic();
            String loginName=userSession.getStudentName();
            if(loginDeviceId!=null){
                deviceId=loginDeviceId;
            }
            if(loginStudentId!=null){
                studentId=loginStudentId;
            }
            if(loginPhoto!=null){
                if(loginPhoto.equals("null")||loginPhoto.equals("")){
                    Glide.with(this).load(R.drawable.stu).into(loginStudentImage);

                }else {
                    Glide.with(this).load(loginPhoto).into(loginStudentImage);

                }
            }
            if(loginName!=null){
                String[] loginname = loginName.split(" ",3);
                String firstName = loginname[0];

                loginNameText.setText(firstName);
            }
        }

        pickupRecycler = findViewById(R.id.my_puckup_recycler);
        adapter = new PickupAdapter(MyPickupsActivity.this, pickups);
        pickupRecycler.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        pickupRecycler.setLayoutManager(layoutManager);
        pickupRecycler.a(new d_2(MyPickupsActivity.this));
        pickupRecycler.setItemAnimator(new DefaultItemAnimator());
        pickupRecycler.setAdapter(adapter);

        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            final ProgressDialog dialog = new ProgressDialog(MyPickupsActivity.this);
            dialog.setMessage("Loading.....");
            dialog.setCancelable(false);
            n params = new n();
            params.a("stdid",studentId );
            params.a("deviceid", deviceId);
            params.a("action", "pickupreqlist");


            ApiClient.send(params, new g() {
                @Override
                public final void a(int statusCode, e_2[] headers, String responseString, Throwable throwable) {
                    super.a(statusCode, headers, responseString, throwable);
                    dialog.dismiss();
                    Toast.makeText(MyPickupsActivity.this, "Error occured", Toast.LENGTH_LONG).show();

                }

                @Override
                public final void a(int statusCode, e_2[] headers, JSONObject response) {
                    super.a(statusCode, headers, response);
                    Log.d("event_respose", response.toString());
                    try {
                        if (response.has("status") && response.getString("status").equalsIgnoreCase("success")) {
                            dialog.dismiss();

                            JSONArray data=response.getJSONArray("data");
                            if(data.length()>0) {
                                for(int i=0;i<data.length();i++){
                                    JSONObject pickupObject=data.getJSONObject(i);

                                    SimpleDateFormat dateFormatIn = new SimpleDateFormat("yyyy-MM-dd");
                                    SimpleDateFormat dateFormatOut = new SimpleDateFormat("dd MMM yyyy");
                                    Date dateObj = dateFormatIn.parse(pickupObject.getString("date"));
                                    String dayNumberSuffix = new SimpleDateFormat("dd", Locale.US).format(dateObj);
                                    String monthName= new SimpleDateFormat("MMM", Locale.US).format(dateObj);
                                    String year=new SimpleDateFormat("yyyy",Locale.US).format(dateObj);
                                    PickupItem pickupItem=new PickupItem();
                                    pickupItem.name=pickupObject.getString("name");
                                    pickupItem.relation=pickupObject.getString("relation");
                                    pickupItem.date=dayNumberSuffix+" "+monthName+" "+year;
                                    pickupItem.time=pickupObject.getString("time");
                                    pickupItem.reason=pickupObject.getString("reason");
                                    pickupItem.mediaPath=pickupObject.getString("mediapath");
                                    pickupItem.reqStatus=pickupObject.getString("reqstatus");
                                    pickupItem.pickupId=pickupObject.getString("pickupid");
                                    pickups.add(pickupItem);
                                }
                                // refresh the list
                                adapter.a.a();
                            }else {
                                Toast.makeText(MyPickupsActivity.this, "Data Not Found", Toast.LENGTH_LONG).show();
                            }
                        } else {
                            dialog.dismiss();
                            Toast.makeText(MyPickupsActivity.this, response.getString("msg"), Toast.LENGTH_LONG).show();
                        }

                    } catch (JSONException e) {
                        dialog.dismiss();
                        Toast.makeText(MyPickupsActivity.this, "Error occured", Toast.LENGTH_LONG).show();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public final void d() {
                    super.d();
                    if (!dialog.isShowing())
                        dialog.show();
                }
            });
        } else {
            Toast.makeText(getApplicationContext(), "Network is not available", Toast.LENGTH_LONG).show();
        }
    }
}
