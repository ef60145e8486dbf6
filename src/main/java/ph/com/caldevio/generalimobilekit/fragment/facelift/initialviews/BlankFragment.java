/*
 * Shows a fixed layout with no behaviour of its own: onCreateView inflates it and keeps the root
 * in rootView.
 */
package ph.com.caldevio.generalimobilekit.fragment.facelift.initialviews;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import ph.com.caldevio.generalimobilekit.R;

/**
 * A simple {@link Fragment} subclass.
 */
public class BlankFragment extends Fragment {

    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Passing false leaves attaching the view to the container to the fragment manager.
        rootView = inflater.inflate(R.layout._1fragment_blank, container, false);


        return rootView;
    }


}
