package ph.com.caldevio.generalimobilekit.activity.userguide;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.guide2.WellnessPagerFragment;

import ph.com.caldevio.generalimobilekit.R;

/**
 * User guide of the health records: the page of app/guide2 in a pager. GOT IT closes it.
 */
public class WellnessUserGuide extends AppCompatActivity {

    Button backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout._1activity_user_guide);
        getSupportActionBar().hide();

        ((TextView) findViewById(R.id.txtGuideTitle)).setText("HEALTH RECORDS");
        backButton = findViewById(R.id.btnGuideBack);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        getSupportFragmentManager().beginTransaction().replace(R.id.guideContainer, new WellnessPagerFragment()).commit();
    }
}
