package app.quatebex;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import app.util.Checkable;

import ph.com.caldevio.generalimobilekit.R;
import ph.com.caldevio.generalimobilekit.activity.initialactivity.DashboardActivity;

/**
 * The VEB entry from the home screen: for the regular or the sachet product the member opens its
 * benefits (screen 83, from which the purchase starts) or the members already enrolled under it
 * (screen 88), each with that producttype. Those screens come back here; back returns to the home
 * tab.
 */
public class VebPolicyFragment extends Fragment implements View.OnClickListener, Checkable {

    private DashboardActivity activity;
    private ImageView backButton;
    private ConstraintLayout regularContainer, sachetContainer;
    private TextView regularEnrolleesText, sachetEnrolleesText;
    private View rootView;

    protected void bindViews() {
        activity = (DashboardActivity) getActivity();
        backButton = (ImageView) rootView.findViewById(R.id.imgBack);
        regularContainer = (ConstraintLayout) rootView.findViewById(R.id.containerRegular);
        sachetContainer = (ConstraintLayout) rootView.findViewById(R.id.containerSachet);
        regularEnrolleesText = (TextView) rootView.findViewById(R.id.txtRegularEnrollees);
        sachetEnrolleesText = (TextView) rootView.findViewById(R.id.txtSachetEnrollees);
    }

    protected void setupListeners() {
        backButton.setOnClickListener(this);
        regularContainer.setOnClickListener(this);
        sachetContainer.setOnClickListener(this);
        regularEnrolleesText.setOnClickListener(this);
        sachetEnrolleesText.setOnClickListener(this);
    }

    @Override
    public boolean isChecked() {
        // Same as the back image: the home tab with isShowMoreInfo false.
        Bundle bundle = new Bundle();
        bundle.putBoolean("isShowMoreInfo", false);
        activity.switchTab(1, true, bundle);
        return true;
    }

    private void openScreen(int id, String productType) {
        Bundle bundle = new Bundle();
        bundle.putString("producttype", productType);
        activity.openScreen(id, bundle);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgBack:
                isChecked();
                break;
            case R.id.containerRegular:
                openScreen(83, "regular");
                break;
            case R.id.containerSachet:
                openScreen(83, "sachet");
                break;
            case R.id.txtRegularEnrollees:
                openScreen(88, "regular");
                break;
            case R.id.txtSachetEnrollees:
                openScreen(88, "sachet");
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_veb_policy, container, false);
        bindViews();
        setupListeners();
        return rootView;
    }
}
