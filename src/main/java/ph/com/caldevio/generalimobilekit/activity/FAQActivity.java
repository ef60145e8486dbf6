/*
 * Shows the FAQ list in a RecyclerView laid out top to bottom. Both ways out, the system back key
 * and the back image, finish the activity and play the exit_to_r slide pair instead of the default
 * close animation.
 */
package ph.com.caldevio.generalimobilekit.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

import adapter2.FaqAdapter;

import app.util.AppUtils;

import ph.com.caldevio.generalimobilekit.R;

public class FAQActivity extends AppCompatActivity {

    ImageView backImage;
    public RecyclerView faqList;

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so finish is the only close step.
        // overridePendingTransition must follow finish for the exit animations to apply.
        finish();
        overridePendingTransition(ph.com.caldevio.generalimobilekit.R.anim.exit_to_r_transition_1,
                R.anim.exit_to_r_transition_2);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(ph.com.caldevio.generalimobilekit.R.layout.activity_faq);
        AppUtils.setStatusBarColor(this);
        getSupportActionBar().hide();

        faqList = (RecyclerView) findViewById(R.id.recyclerView);
        backImage = (ImageView) findViewById(R.id.imgback);
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same close path as onBackPressed, written out separately rather than calling it.
                FAQActivity.this.finish();
                FAQActivity.this.overridePendingTransition(ph.com.caldevio.generalimobilekit.R.anim.exit_to_r_transition_1,
                        R.anim.exit_to_r_transition_2);
            }
        });
        // Items come from FaqAdapter. LandingFAQActivity shares this layout but uses LandingFaqAdapter.
        FaqAdapter adapter = new FaqAdapter(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // Vertical orientation stacks the rows in a single scrolling column. Without a layout
        // manager the RecyclerView would show nothing.
        layoutManager.setOrientation(OrientationHelper.VERTICAL);
        faqList.setLayoutManager(layoutManager);
        faqList.setAdapter(adapter);
    }
}
