/*
 * Shows class, section and class teacher in a tab by copying three static fields of
 * ProfileActivity into text views when the view is created; those fields must already hold values
 * then, because the fragment never reads them again.
 */
package liveon.does.com.ssacademy.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import liveon.does.com.ssacademy.Activity.ProfileActivity;
import liveon.does.com.ssacademy.R;

public final class ClassInfoFragment extends androidx.fragment.app.Fragment {
    public TextView className, sectionName, classTeacher;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_tab_fragment_3,container,false);

        className = rootView.findViewById(R.id.className);
        sectionName = rootView.findViewById(R.id.sectionName);
        classTeacher = rootView.findViewById(R.id.classTeacher);

        className.setText(ProfileActivity.className);
        sectionName.setText(ProfileActivity.sectionName);
        // The class teacher view is filled from ProfileActivity.staffName.
        classTeacher.setText(ProfileActivity.staffName);

        return rootView;
    }
}
