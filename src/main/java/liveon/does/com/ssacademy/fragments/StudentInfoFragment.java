/*
 * Shows personal and parent details in a tab. onCreateView inflates the layout, finds nine text
 * views and copies the matching static fields of ProfileActivity into them once. Those fields must
 * be filled before the view is created, since nothing refreshes the views afterwards. The two
 * Log.e calls only write to the debug log and do not change what is shown.
 */
package liveon.does.com.ssacademy.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import liveon.does.com.ssacademy.Activity.ProfileActivity;
import liveon.does.com.ssacademy.R;

public final class StudentInfoFragment extends androidx.fragment.app.Fragment {
    TextView studentName, fatherName, address, scholarNo, dob, bloodGroup, fatherMobile,
            motherName, motherMobile;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("fregment 1", "54");
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_tab_fragment_1,container,false);

        studentName = rootView.findViewById(R.id.st_name);
        scholarNo = rootView.findViewById(R.id.st_scholar);
        dob = rootView.findViewById(R.id.st_dob);
        bloodGroup = rootView.findViewById(R.id.st_blood);
        fatherName = rootView.findViewById(R.id.st_father);
        fatherMobile = rootView.findViewById(R.id.st_fmob);
        motherName = rootView.findViewById(R.id.st_mother);
        motherMobile = rootView.findViewById(R.id.st_mmob);
        address = rootView.findViewById(R.id.st_address);

        // The string prefix makes the log line read ..null instead of failing when
        // studentFirstName is unset, since string concatenation turns null into the text null.
        Log.e("frag..1", ".."+ ProfileActivity.studentFirstName);

        studentName.setText(ProfileActivity.studentFirstName);
        scholarNo.setText(ProfileActivity.scholarNo);
        dob.setText(ProfileActivity.dateOfBirth);
        bloodGroup.setText(ProfileActivity.bloodGroup);
        fatherName.setText(ProfileActivity.fatherName);
        fatherMobile.setText(ProfileActivity.fatherMobile);
        motherName.setText(ProfileActivity.motherName);
        motherMobile.setText(ProfileActivity.motherMobile);
        address.setText(ProfileActivity.address);

        return rootView;
    }
}
