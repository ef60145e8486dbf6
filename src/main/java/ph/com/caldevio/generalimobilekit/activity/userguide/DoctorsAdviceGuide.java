package ph.com.caldevio.generalimobilekit.activity.userguide;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import ui.onboarding.OnboardingPagerFragment;

import ph.com.caldevio.generalimobilekit.R;

/**
 * User guide of the doctor's journal: the four doctor's-advice pages of ui/onboarding in a pager. SKIP / GOT IT closes it.
 */
public class DoctorsAdviceGuide extends AppCompatActivity {

    // The pager adapter sets its text (SKIP / GOT IT) as it creates the pages.
    public static Button backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout._1activity_user_guide);
        getSupportActionBar().hide();

        ((TextView) findViewById(R.id.txtGuideTitle)).setText("DOCTOR'S ADVICE");
        backButton = findViewById(R.id.btnGuideBack);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        getSupportFragmentManager().beginTransaction().replace(R.id.guideContainer, new OnboardingPagerFragment()).commit();
    }
}
