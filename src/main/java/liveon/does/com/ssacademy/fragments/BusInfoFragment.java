/*
 * Fills a bus tab with transport details. onCreateView inflates the layout, finds six text views
 * and copies static fields of ProfileActivity into them once per view creation, so those fields
 * must be set before this tab's view is built.
 */
package liveon.does.com.ssacademy.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import liveon.does.com.ssacademy.Activity.ProfileActivity;
import liveon.does.com.ssacademy.R;

public final class BusInfoFragment extends androidx.fragment.app.Fragment {
    public TextView busNumber, busRoute, pickupTime, dropTime, stopName, driverName;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_tab_fragment_2,container,false);

        busRoute = rootView.findViewById(R.id.busRoute);
        busNumber = rootView.findViewById(R.id.busno);
        pickupTime = rootView.findViewById(R.id.pickupTime);
        dropTime = rootView.findViewById(R.id.dropTime);
        stopName = rootView.findViewById(R.id.stopName);
        driverName = rootView.findViewById(R.id.driverName);

        // Nothing here listens for later changes, so a change to these static fields after this
        // point is shown only when onCreateView runs again.
        busRoute.setText(ProfileActivity.routeName);
        busNumber.setText(ProfileActivity.vehicleName);
        pickupTime.setText(ProfileActivity.pickTime);
        dropTime.setText(ProfileActivity.dropTime);
        stopName.setText(ProfileActivity.stopName);
        driverName.setText(ProfileActivity.driverMobile);

        return rootView;
    }
}
