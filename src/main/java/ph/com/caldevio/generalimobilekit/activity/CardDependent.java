/*
 * Shows a dependent's card on the same activity_card layout as Card. The dependent is found in the
 * default Realm by matching the "dependentcode" extra against memberNo. That record supplies the
 * name, company, certificate number and health-provider visibility, while the principal line shows
 * the signed-in member's name from AppState.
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
import app.data.MemberInfo;
import app.util.StringUtils;

import io.realm.Realm;

import ph.com.caldevio.generalimobilekit.R;

public class CardDependent extends AppCompatActivity {

    TextView policyNoText;
    TextView memberNameText;
    TextView companyNameText;
    ImageView hpdacImage;

    TextView principalText;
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
        principalText = findViewById(R.id.lblPrincipal);

        hpCardView=findViewById(R.id.cardViewHP);
        hpContainer=findViewById(R.id.containerHPContact);



        Realm realm = Realm.getDefaultInstance();

        // The extra must hold a memberNo. findFirst returns the first match, or null when none is
        // stored.
        String memberno = getIntent().getExtras().getString("dependentcode");
        MemberInfo memberInfo = realm.where(MemberInfo.class).equalTo("memberNo", memberno).findFirst();

        // With no matching record nothing is filled in, so the texts keep their layout defaults
        // and only the back image works.
        if(memberInfo != null){

            try{
                // Visibility here is set per dependent, not by the plan flag Card uses. If
                // isHpVisible throws, the views keep their layout visibility.
                if(memberInfo.isHpVisible()){
                    hpCardView.setVisibility(View.VISIBLE);
                    hpContainer.setVisibility(View.VISIBLE);
                }else{
                    hpCardView.setVisibility(View.GONE);
                    hpContainer.setVisibility(View.GONE);
                }
            }catch (Exception e){

            }


            memberNameText.setText(memberInfo.getMemberName());
            companyNameText.setText(StringUtils.toTitleCase(memberInfo.getCompanyName()));
            // The principal is always the signed-in member, whichever dependent is shown.
            principalText.setText(AppState.memberInfo.memberName);
            policyNoText.setText("CERTIFICATE NO. " + memberInfo.getPolicyNo());
        }

        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
