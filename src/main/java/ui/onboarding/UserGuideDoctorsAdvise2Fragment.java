/*
 * Displays a fixed user-guide page from its layout, with no state or listeners.
 */
package ui.onboarding;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import ph.com.caldevio.generalimobilekit.R;

public class UserGuideDoctorsAdvise2Fragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        // Inflated without attaching to the container, since the fragment manager adds the
        // returned view there itself.
        View view = inflater.inflate(R.layout._1fragment_user_guide_doctors_advise_2, container, false);

        return view;
    }
}
