/*
 * Shows one fixed user-guide page by inflating a single layout, not attached to the container,
 * because the fragment machinery adds the returned view itself.
 */
package app.guide2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import ph.com.caldevio.generalimobilekit.R;

public class UserGuideFragment extends Fragment {

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout._1fragment_user_guide_wellness_1, container, false);
  }
}
