package ph.com.caldevio.generalimobilekit.activity.userguide;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.guide.GuidePagerFragment;

import ph.com.caldevio.generalimobilekit.R;

/**
 * User guide of the medicine reminders: the three pages of app/guide in a pager. SKIP / GOT IT closes it.
 */
public class MedicineReminderGuide extends AppCompatActivity {

    // The pager adapter sets its text (SKIP / GOT IT) as it creates the pages.
    public static Button backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout._1activity_user_guide);
        getSupportActionBar().hide();

        ((TextView) findViewById(R.id.txtGuideTitle)).setText("MEDICINE REMINDER");
        backButton = findViewById(R.id.btnGuideBack);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        getSupportFragmentManager().beginTransaction().replace(R.id.guideContainer, new GuidePagerFragment()).commit();
    }
}
