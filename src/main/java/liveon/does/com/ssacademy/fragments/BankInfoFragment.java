/*
 * Shows bank details in a tab and opens an editor for them. onCreateView inflates the layout,
 * copies five static fields of ProfileActivity into text views, and makes a tap on the edit area
 * start EditBankInfoActivity. The fields are read once, when the view is built, so ProfileActivity
 * must fill them before this fragment's view is created; later changes appear only after the view
 * is created again.
 */
package liveon.does.com.ssacademy.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import liveon.does.com.ssacademy.Activity.EditBankInfoActivity;
import liveon.does.com.ssacademy.Activity.ProfileActivity;
import liveon.does.com.ssacademy.R;

public final class BankInfoFragment extends androidx.fragment.app.Fragment {
    /**
     * These are kept as fields because the click listener reads their text when the edit area is
     * tapped, not when the view is built.
     */
    private TextView bankName, accountNumber, ifscCode, sssmId, branchName;
    private LinearLayout editLayout;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_tab_fragment_4,container,false);

        bankName = rootView.findViewById(R.id.bankNameTv);
        branchName = rootView.findViewById(R.id.branchTv);
        accountNumber = rootView.findViewById(R.id.accountNumTv);
        ifscCode = rootView.findViewById(R.id.ifscTv);
        sssmId = rootView.findViewById(R.id.sssm_id);
        editLayout = rootView.findViewById(R.id.editLayout);

        bankName.setText(ProfileActivity.bankName);
        branchName.setText(ProfileActivity.bankBranch);
        accountNumber.setText(ProfileActivity.bankAccountNo);
        ifscCode.setText(ProfileActivity.bankIfscCode);
        sssmId.setText(ProfileActivity.sssMid);

        editLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent edit = new Intent(getActivity(), EditBankInfoActivity.class);
                // The extras carry what the views show at tap time, under the keys bank_name,
                // branch_name, aco_num, ifc_code and sssm_id, which the editor screen has to read
                // under the same names.
                edit.putExtra("bank_name", bankName.getText().toString());
                edit.putExtra("branch_name", branchName.getText().toString());
                edit.putExtra("aco_num", accountNumber.getText().toString());
                edit.putExtra("ifc_code", ifscCode.getText().toString());
                edit.putExtra("sssm_id", sssmId.getText().toString());

                startActivity(edit);
            }
        });

        return rootView;
    }

}
