package ph.com.caldevio.generalimobilekit.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.util.AppUtils;

import ph.com.caldevio.generalimobilekit.R;

/**
 * What's New, opened from the dashboard drawer. The back image closes it.
 */
public class WhatsNewActivity extends AppCompatActivity {

    TextView titleView;
    ImageView imgBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout._1activity_whats_new);
        AppUtils.setStatusBarColor(this);
        getSupportActionBar().hide();

        titleView = findViewById(R.id.txtTitle);
        imgBack = findViewById(R.id.imgBack);
        titleView.setText("WHAT'S NEW");

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
