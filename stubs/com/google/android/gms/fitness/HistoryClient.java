// Stand-in for play-services-fitness com.google.android.gms.fitness.HistoryClient (not served by Maven
// Central): reads the activity history recorded on the device (LocalFitnessStore), for the signed-in account.
package com.google.android.gms.fitness;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.fitness.data.LocalFitnessStore;
import com.google.android.gms.fitness.request.DataReadRequest;
import com.google.android.gms.fitness.result.DataReadResponse;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class HistoryClient {
    private final GoogleSignInAccount account;

    HistoryClient(GoogleSignInAccount account) {
        this.account = account;
    }

    public Task<DataReadResponse> readData(DataReadRequest request) {
        if (account == null) {
            return Tasks.forException(new IllegalStateException("No signed-in Google account"));
        }
        return Tasks.forResult(new DataReadResponse(LocalFitnessStore.read(request)));
    }
}
