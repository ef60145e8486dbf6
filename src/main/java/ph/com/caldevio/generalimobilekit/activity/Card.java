/*
 * Shows the signed-in member's card. Name, company and certificate number come from the shared
 * AppState.memberInfo, and the dental flag from BenefitPlan decides whether the health-provider
 * card and its contact block appear. Everything is set once in onCreate, and the back image simply
 * closes the screen.
 */
package ph.com.caldevio.generalimobilekit.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import app.config.AppState;
import app.config.BenefitPlan;

import ph.com.caldevio.generalimobilekit.R;

public class Card extends AppCompatActivity {

    TextView policyNoText;
    TextView memberNameText;
    TextView companyNameText;
    ImageView hpdacImage;

    LinearLayout hpContainer;
    CardView hpCardView;

    ImageView backImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card);
        getSupportActionBar().hide();
        policyNoText = findViewById(R.id.txtPolicyNo);
        backImage = findViewById(R.id.imgBack);
        memberNameText = findViewById(R.id.txtMemberName);
        companyNameText = findViewById(R.id.txtCompanyName);
        hpdacImage = findViewById(R.id.imgHPDAC);


        hpCardView=findViewById(R.id.cardViewHP);
        hpContainer=findViewById(R.id.containerHPContact);

        // Any exception from getDental is swallowed, so both views then keep the visibility set in
        // activity_card.
        try{
            // Both views switch together, and GONE rather than INVISIBLE also frees their space in
            // the layout.
            if(BenefitPlan.getDental()){
                hpCardView.setVisibility(View.VISIBLE);
                hpContainer.setVisibility(View.VISIBLE);
            }else{
                hpCardView.setVisibility(View.GONE);
                hpContainer.setVisibility(View.GONE);
            }
        }catch (Exception e){

        }



        memberNameText.setText(AppState.memberInfo.memberName);
        companyNameText.setText(AppState.memberInfo.companyName);
        // For example, a policyNo of 12345 is shown as "CERTIFICATE NO. 12345".
        policyNoText.setText("CERTIFICATE NO. " + AppState.memberInfo.policyNo);

        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
