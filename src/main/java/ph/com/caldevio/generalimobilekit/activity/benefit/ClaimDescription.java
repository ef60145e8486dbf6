package ph.com.caldevio.generalimobilekit.activity.benefit;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.IOException;
import java.util.ArrayList;

import app.config.AppState;
import app.config2.AppConfig;
import app.util.ApiRequestBuilder;
import app.util.AppUtils;

import logging.Logger;

import model.ClaimDescriptionLine;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import ph.com.caldevio.generalimobilekit.R;

import ui.benefit.ClaimDescriptionAdapter;

/**
 * The description lines of one claim, opened from the benefit-limit and intervening claim lists
 * with the extra "claim_code_key" (the claim code).
 */
public class ClaimDescription extends AppCompatActivity implements View.OnClickListener {
    private RecyclerView recyclerView;
    private LinearLayout containerNoRecords;
    private int claimCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_claim_description);
        claimCode = getIntent().getIntExtra("claim_code_key", 0);

        ImageView imgBack = findViewById(R.id.imgBack);
        imgBack.setOnClickListener(this);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        containerNoRecords = findViewById(R.id.containerNoRecords);

        ApiRequestBuilder.setAppContext(this);
        loadDescription();
    }

    protected void loadDescription() {
        ApiRequestBuilder.create(AppConfig.mobilePortalUrl + "members/getclaimdescription?claimcode=" + claimCode + "&membercode=" + AppState.memberInfo.memberCode)
                .startRequest().replaceAuthHeader(AppState.authToken.token).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        AppUtils.showAlertRes(R.string.internet_connection, ClaimDescription.this);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String body = response.body().string();
                Logger.log("print", "members/getclaimdescription: " + body);
                try {
                    final JSONObject json = new JSONObject(body);
                    runOnUiThread(new Runnable() {
                        public void run() {
                            if (body.contains("success")) {
                                ArrayList<ClaimDescriptionLine> lines = ClaimDescriptionLine.fromJsonArray(json.optJSONArray("data"));
                                recyclerView.setAdapter(new ClaimDescriptionAdapter(lines, ClaimDescription.this));
                                recyclerView.setVisibility(lines.isEmpty() ? View.GONE : View.VISIBLE);
                                containerNoRecords.setVisibility(lines.isEmpty() ? View.VISIBLE : View.GONE);
                            } else if (json.optJSONObject("status_code") != null) {
                                AppUtils.showAlert(json.optJSONObject("status_code").optString("reason"), ClaimDescription.this);
                            } else {
                                AppUtils.showAlert(json.optString("message"), ClaimDescription.this);
                            }
                        }
                    });
                } catch (JSONException e) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            AppUtils.showAlertRes(R.string.internet_connection, ClaimDescription.this);
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.imgBack) {
            finish();
        }
    }
}
