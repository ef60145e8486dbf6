/*
 * Presents a vertically scrolling FAQ list whose rows are supplied by LandingFaqAdapter. The
 * system back key and the back image both finish the screen with the exit_to_r slide pair; nothing
 * else is set up.
 */
package ph.com.caldevio.generalimobilekit.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.util.AppUtils;

import ph.com.caldevio.generalimobilekit.R;

import adapter2.LandingFaqAdapter;

/**
 * Same FAQ screen and layout as FAQActivity. Only the adapter differs: LandingFaqAdapter instead of
 * FaqAdapter.
 */
public class LandingFAQActivity extends AppCompatActivity {

    ImageView backImage;
    public RecyclerView faqList;

    @Override
    public void onBackPressed() {
        // Skipping super.onBackPressed keeps finish as the single close path. The transition call
        // right after it replaces the default exit animation.
        finish();
        overridePendingTransition(R.anim.exit_to_r_transition_1,
                R.anim.exit_to_r_transition_2);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_faq);
        AppUtils.setStatusBarColor(this);
        getSupportActionBar().hide();

        faqList = (RecyclerView) findViewById(R.id.recyclerView);
        backImage = (ImageView) findViewById(R.id.imgback);
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LandingFAQActivity.this.finish();
                LandingFAQActivity.this.overridePendingTransition(R.anim.exit_to_r_transition_1,
                        R.anim.exit_to_r_transition_2);
            }
        });
        LandingFaqAdapter adapter = new LandingFaqAdapter(this);
        // A vertical LinearLayoutManager stacks the adapter's rows in one column. The RecyclerView
        // shows nothing until both the layout manager and the adapter are set.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(OrientationHelper.VERTICAL);
        faqList.setLayoutManager(layoutManager);
        faqList.setAdapter(adapter);
    }
}
