/*
 * Handles the server's answer to ProfileActivity's "studentdetail" request. On success it copies
 * the first record into ProfileActivity's static fields, replacing most blank values with "-", and
 * sets the activity's mediaId. It then picks out the father and mother picture URLs and their
 * media ids, and finally builds a FixedTabPagerAdapter and attaches it to the activity's pager.
 * The progress dialog passed in is shown in onStart and dismissed on the failure, status and parse
 * paths.
 */
package liveon.does.com.ssacademy.Activity;

import android.app.ProgressDialog;
import android.util.Log;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import liveon.does.com.ssacademy.Adapter.FixedTabPagerAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class StudentDetailHandler extends JsonHttpResponseHandler {
    /**
     * Both come from ProfileActivity.onCreate. The handler also reaches the activity's
     * package-private pagerAdapter, tabLayout, viewPager and mediaId, which ties it to the same
     * package.
     */
    final ProgressDialog dialog;
    final ProfileActivity activity;
    
    StudentDetailHandler(ProfileActivity activity, ProgressDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }
    
    @Override
    public void onStart() {
        super.onStart();
        // Shows the dialog only if it is not already visible.
        if (!dialog.isShowing())
            dialog.show();
    }
    
    @Override
    public final void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
        super.onFailure(statusCode, headers, responseBody, error);
        dialog.dismiss();
        Toast.makeText(this.activity, "Error occured", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        // a timeout, a lost connection or an error status with a JSON body comes here
        onFailure(statusCode, headers, String.valueOf(errorResponse), throwable);
    }
    
    @Override
    public final void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        super.onSuccess(statusCode, headers, response);
        // the answer carries the bank details, so only the status is logged
        Log.d("profile_respose", response.optString("status"));
        try {
            // The status here is compared with "success" ignoring case.
            if(response.has("status") && response.getString("status").equalsIgnoreCase("success")) {
                dialog.dismiss();
                // getJSONArray throws if "data" is missing or is not an array. The catch then
                // shows the generic error, and the pager gets no adapter.
                JSONArray dataArray = response.getJSONArray("data");
                if(dataArray.length() > 0) {
                    JSONObject jsonObject = dataArray.getJSONObject(0);
                    // getString throws for a missing key, so one absent field stops the copy
                    // partway. Fields set before it keep their new values, and the pager is not
                    // set up.
                    ProfileActivity.studentFirstName =  jsonObject.getString("stufirstname");
                    ProfileActivity.scholarNo =  jsonObject.getString("scholarno");
                    ProfileActivity.dateOfBirth =  jsonObject.getString("dob");
                    // Example: bloodgroupname "" or "null" stores "-", while "B+" is stored
                    // unchanged.
                    ProfileActivity.bloodGroup =  (!jsonObject.getString("bloodgroupname").equals("null") && !jsonObject.getString("bloodgroupname").equals(""))? jsonObject.getString("bloodgroupname"):"-";
                    ProfileActivity.fatherName =  jsonObject.getString("fathername");
                    ProfileActivity.fatherMobile = (!jsonObject.getString("fathermobno").equals("null") && !jsonObject.getString("fathermobno").equals(""))? jsonObject.getString("fathermobno"):"-";
                    ProfileActivity.motherName =  (!jsonObject.getString("mothername").equals("null") && !jsonObject.getString("mothername").equals(""))? jsonObject.getString("mothername"):"-";
                    ProfileActivity.motherMobile =  (!jsonObject.getString("mothermobno").equals("null") && !jsonObject.getString("mothermobno").equals(""))? jsonObject.getString("mothermobno"):"-";
                    ProfileActivity.address =  (!jsonObject.getString("address").equals("null") && !jsonObject.getString("address").equals(""))? jsonObject.getString("address"):"-";
                    ProfileActivity.className =  (!jsonObject.getString("classname").equals("null") && !jsonObject.getString("classname").equals(""))? jsonObject.getString("classname"):"-";
                    ProfileActivity.sectionName =  (!jsonObject.getString("sectionname").equals("null") && !jsonObject.getString("sectionname").equals(""))? jsonObject.getString("sectionname"):"-";
                    ProfileActivity.staffName =  (!jsonObject.getString("stafffirstname").equals("null") && !jsonObject.getString("stafffirstname").equals(""))? jsonObject.getString("stafffirstname"):"-";
                    ProfileActivity.routeName =  (!jsonObject.getString("routename").equals("null") && !jsonObject.getString("routename").equals(""))? jsonObject.getString("routename"):"-";
                    ProfileActivity.vehicleName =  (!jsonObject.getString("vehiclename").equals("null") && !jsonObject.getString("vehiclename").equals(""))? jsonObject.getString("vehiclename"):"-";
                    ProfileActivity.pickTime =  (!jsonObject.getString("picktime").equals("null") && !jsonObject.getString("picktime").equals(""))? jsonObject.getString("picktime"):"-";
                    ProfileActivity.dropTime =  (!jsonObject.getString("droptime").equals("null") && !jsonObject.getString("droptime").equals(""))? jsonObject.getString("droptime"):"-";
                    ProfileActivity.stopName =  (!jsonObject.getString("stopname").equals("null") && !jsonObject.getString("stopname").equals(""))? jsonObject.getString("stopname"):"-";
                    ProfileActivity.driverMobile =  (!jsonObject.getString("drivermo").equals("null") && !jsonObject.getString("drivermo").equals(""))? jsonObject.getString("drivermo"):"-";
                    ProfileActivity.bankAccountNo =  (!jsonObject.getString("bankacno").equals("null") && !jsonObject.getString("bankacno").equals(""))? jsonObject.getString("bankacno"):"-";
                    ProfileActivity.bankBranch =  (!jsonObject.getString("bankbranch").equals("null") && !jsonObject.getString("bankbranch").equals(""))? jsonObject.getString("bankbranch"):"-";
                    ProfileActivity.bankIfscCode =  (!jsonObject.getString("bankifsccode").equals("null") && !jsonObject.getString("bankifsccode").equals(""))? jsonObject.getString("bankifsccode"):"-";
                    ProfileActivity.bankName =  (!jsonObject.getString("bankname").equals("null") && !jsonObject.getString("bankname").equals(""))? jsonObject.getString("bankname"):"-";
                    ProfileActivity.sssMid =  (!jsonObject.getString("sssmid").equals("null") && !jsonObject.getString("sssmid").equals(""))? jsonObject.getString("sssmid"):"-";
                    // Stored raw, so it can be the text "null"; uploadPhoto then sends "NEW" for
                    // it.
                    activity.mediaId = jsonObject.getString("mediaid");
                    
                    // The key is matched exactly as written, and getJSONArray throws if it is
                    // absent.
                    JSONArray parentProfilePicArray = jsonObject.getJSONArray("perentimg");
                    if(parentProfilePicArray.length() > 0) {
                        // Each entry is sorted by formelementid, and ids other than the two below
                        // are ignored. A later entry of the same kind overwrites an earlier one,
                        // and a kind with no entry keeps whatever static value an earlier load
                        // left.
                        for(int j = 0; j < parentProfilePicArray.length(); j++) {
                            JSONObject parentPicObject = parentProfilePicArray.getJSONObject(j);
                            if(parentPicObject.getString("formelementid").equals("fatherpic")) {
                                // The relative mediapath is joined to the portal base address to
                                // form the picture URL.
                                ProfileActivity.fatherPicUrl = "http://portal.example/" + parentPicObject.getString("mediapath");
                                ProfileActivity.fatherMediaId =  parentPicObject.getString("mediaid");
                            }
                            else if(parentPicObject.getString("formelementid").equals("motherpic")) {
                                ProfileActivity.motherPicUrl = "http://portal.example/" + parentPicObject.getString("mediapath");
                                ProfileActivity.motherMediaId =  parentPicObject.getString("mediaid");
                            }
                        }
                    }
                }
                else
                    Toast.makeText(this.activity, "Data Not Found", Toast.LENGTH_LONG).show();
                
                // Built here, not in onCreate, so the pages are created after the static fields
                // are filled. Its page count equals the tabs added in onCreate.
                activity.pagerAdapter = new FixedTabPagerAdapter(this.activity.getSupportFragmentManager(), activity.tabLayout.getTabCount());
                activity.viewPager.setAdapter(activity.pagerAdapter);
            }
            else {
                dialog.dismiss();
                // A non-success status shows the server's msg. If msg is missing, getString throws
                // into the catch.
                Toast.makeText(this.activity, response.getString("msg"), Toast.LENGTH_LONG).show();
            }
        }
        catch (JSONException e) {
            dialog.dismiss();
            Toast.makeText(this.activity, "Error occured", Toast.LENGTH_LONG).show();
        }
    }
}
