/*
 * Shows a PDF bundled in the app's assets, named by the "filename" extra, and sets the header
 * title from boolean extras. Back, the back image and the home item all just finish the activity.
 */
package ph.com.caldevio.generalimobilekit.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.github.barteksc.pdfviewer.PDFView;

import app.util.AppUtils;

import ph.com.caldevio.generalimobilekit.R;

public class PDFViewerAssets extends AppCompatActivity {

    public PDFView pdfView;
    TextView titleText;
    ImageView backImage;

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms_of_use);
        AppUtils.setStatusBarColor(this);
        getSupportActionBar().hide();
        pdfView = (PDFView) findViewById(R.id.pdfv);
        titleText = (TextView) findViewById(R.id.txtTitle);
        backImage = (ImageView) findViewById(R.id.imgBack);

        String filename = getIntent().getStringExtra("filename");
        boolean isTerms = getIntent().getBooleanExtra("isTerms", false);
        boolean isBenefitPlan = getIntent().getBooleanExtra("isBenefit", false);
        boolean isTelemedicineTermsAndConditions = getIntent().getBooleanExtra("isTelemedicineTerms", false);
        boolean isTelemedicinePrivacyPolicy = getIntent().getBooleanExtra("isTelemedicinePolicy", false);


        // Title rules, in order: the default is "TERMS OF USE AND CONDITIONS",
        // isTelemedicinePolicy wins over isTelemedicineTerms, and isBenefit then overrides both.
        // For example, isTelemedicineTerms and isBenefit both true give "MY BENEFIT PLAN", and no
        // flags keep the default.
        String title = "TERMS OF USE AND CONDITIONS";
        if (isTelemedicinePrivacyPolicy) {
            title = "PRIVACY POLICY";
        } else if (isTelemedicineTermsAndConditions) {
            title = "TERMS OF USE";
        }


        if (isBenefitPlan) {
            title = "MY BENEFIT PLAN";
        }
        titleText.setText(title);


        // fromAsset reads the named file from the app's assets, and load starts rendering it into
        // the view.
        pdfView.fromAsset(filename)
                .load();

        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PDFViewerAssets.this.finish();
            }
        });
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Finishes on the home item, then still passes the item to the superclass, whose result is
        // returned.
        if (id == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }
}
