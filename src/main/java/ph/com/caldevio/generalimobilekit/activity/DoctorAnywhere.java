package ph.com.caldevio.generalimobilekit.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import app.util.AppUtils;

import ph.com.caldevio.generalimobilekit.R;

import androidx.appcompat.app.AppCompatActivity;

public class DoctorAnywhere extends AppCompatActivity {

    Button launchButton;
    ImageView backImage;

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, and that is
     * turned into false. The flags value 0 asks for no extra package details.
     */
    private boolean isAppInstalled(String packageName, PackageManager packageManager) {
        try {
            packageManager.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doctor_anywhere);
        getSupportActionBar().hide();
        AppUtils.resetWindowFlags(this);
        launchButton = findViewById(R.id.btnLaunchApp);
        backImage=findViewById(R.id.imgBack);

        PackageManager packageManager = getPackageManager();
        // Resolved at creation, and resolved again on tap if the app was missing at creation.
        final Intent launchIntent = packageManager.getLaunchIntentForPackage("com.doctoranywhere");

        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        launchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isAppInstalled("com.doctoranywhere",packageManager)){
                    startActivity(launchIntent != null ? launchIntent
                            : packageManager.getLaunchIntentForPackage("com.doctoranywhere"));
                }else{
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + "com.doctoranywhere"));
                    startActivity(intent);
                }
            }
        });
    }
}
