package ph.com.caldevio.generalimobilekit.activity.userguide;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import ph.com.caldevio.generalimobilekit.R;

/**
 * User guide of the family tab. GOT IT closes it.
 */
public class MyFamilyGuide extends AppCompatActivity {

    Button backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout._1activity_user_guide);
        getSupportActionBar().hide();

        ((TextView) findViewById(R.id.txtGuideTitle)).setText("MY FAMILY");
        backButton = findViewById(R.id.btnGuideBack);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
