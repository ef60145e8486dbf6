/*
 * Handles a parsed plan reply on the UI thread and, on success, turns it into a PlanClass added to
 * the fragment's selectedPlans. The data array becomes PlanOption items sorted by BY_LIMIT, and
 * their premiums are summed. Slot 0 takes its identifying fields from the chosen benefit package;
 * slots above 0 take them from the rider option picked in that slot's spinner. Rider replies are
 * counted in spareCounter, and once the count reaches addedRiderCount the loading indicator is
 * hidden and addCurrentInsured runs.
 */
package app.quatebex;

import app.enrollment.PlanClass;
import app.enrollment.PlanOption;

import app.util.AppUtils;

import java.util.ArrayList;
import java.util.Collections;

import logging.Logger;

import org.json.JSONObject;

class PlanResponseRunnable implements Runnable {
    final BenefitPlanCallback callback;
    final String response;
    final JSONObject json;

    PlanResponseRunnable(BenefitPlanCallback cb, String body, JSONObject object) {
        callback = cb;
        response = body;
        json = object;
    }

    @Override
    public void run() {
        // This is a substring search on the raw body, so "success" anywhere in it, as key or
        // value, picks this branch before status_code or message are looked at.
        if (response.contains("success")) {
            ArrayList<PlanOption> plans = PlanOption.parseList(json.optJSONArray("data"));
            Collections.sort(plans, PlanOption.BY_LIMIT);
            // For two options with premiums 500.00 and 250.75 the total is 750.75, stored on the
            // new PlanClass together with the sorted list.
            double premiumTotal = 0.0;
            for (int i = 0; i < plans.size(); i++) {
                premiumTotal += plans.get(i).getPremiumAmount();
            }
            BenefitPlanCallback cb = callback;
            if (cb.slot == 0) {
                // The spinner position is one ahead of benefitPackages, so position 3 reads
                // benefitPackages index 2; position 0 has no matching package.
                int i = cb.fragment.benefitPackageSpinner.getSelectedItemPosition() - 1;
                PlanClass planClass = new PlanClass(cb.fragment.benefitPackages.get(i).getDetNo(), cb.fragment.benefitPackages.get(i).getClassDetNo(), cb.fragment.benefitPackages.get(i).getClassCode(), cb.fragment.benefitPackages.get(i).getClassName(), premiumTotal, "", plans);
                cb.fragment.selectedPlans.add(planClass);
            }
            // Slot 0 stops after its add and leaves loading shown; only slots above 0 go on below.
            int i = cb.slot;
            if (i > 0) {
                int idx;
                // Find the rider option chosen in this slot's spinner; falls back to the first one
                found:
                {
                    // Each branch differs only in which spinner it reads; a match leaves the block
                    // with idx on the matching option.
                    if (i == 1) {
                        for (idx = 0; idx < cb.fragment.riderOptions.size(); idx++) {
                            if (cb.fragment.riderOptions.get(idx).getClassName().equals(cb.fragment.rider1Spinner.getSelectedItem())) {
                                break found;
                            }
                        }
                    } else if (i == 2) {
                        for (idx = 0; idx < cb.fragment.riderOptions.size(); idx++) {
                            if (cb.fragment.riderOptions.get(idx).getClassName().equals(cb.fragment.rider2Spinner.getSelectedItem())) {
                                break found;
                            }
                        }
                    } else if (i == 3) {
                        for (idx = 0; idx < cb.fragment.riderOptions.size(); idx++) {
                            if (cb.fragment.riderOptions.get(idx).getClassName().equals(cb.fragment.rider3Spinner.getSelectedItem())) {
                                break found;
                            }
                        }
                    } else if (i == 4) {
                        for (idx = 0; idx < cb.fragment.riderOptions.size(); idx++) {
                            if (cb.fragment.riderOptions.get(idx).getClassName().equals(cb.fragment.rider4Spinner.getSelectedItem())) {
                                break found;
                            }
                        }
                    } else if (i == 5) {
                        for (idx = 0; idx < cb.fragment.riderOptions.size(); idx++) {
                            if (cb.fragment.riderOptions.get(idx).getClassName().equals(cb.fragment.rider5Spinner.getSelectedItem())) {
                                break found;
                            }
                        }
                    }
                    // Reached only when no class name matched or the slot is above 5, so the first
                    // rider option is used; riderOptions must then hold at least one item.
                    idx = 0;
                }
                Logger.log("print", "rider: " + cb.fragment.riderOptions.get(idx).getDetNo());
                PlanClass planClass = new PlanClass(cb.fragment.riderOptions.get(idx).getDetNo(), cb.fragment.riderOptions.get(idx).getClassDetNo(), cb.fragment.riderOptions.get(idx).getClassCode(), cb.fragment.riderOptions.get(idx).getClassName(), premiumTotal, "", plans);
                cb.fragment.selectedPlans.add(planClass);
                // The order of entries in selectedPlans follows the order in which replies arrive,
                // not slot order.
                cb.fragment.spareCounter++;
                // addCurrentInsured runs on the reply that makes the count equal addedRiderCount.
                if (cb.fragment.spareCounter == cb.fragment.addedRiderCount) {
                    cb.fragment.activity.hideLoading();
                    cb.fragment.addCurrentInsured();
                }
            }
        } else if (response.contains("status_code")) {
            // A body naming status_code shows that object's reason; optString gives an empty
            // string if reason is absent.
            JSONObject status = json.optJSONObject("status_code");
            callback.fragment.activity.hideLoading();
            AppUtils.showAlert(status.optString("reason"), callback.fragment.activity);
        } else if (json.optString("message").contains("error")) {
            callback.fragment.activity.hideLoading();
            AppUtils.showAlert(json.optString("message"), callback.fragment.activity);
        } else {
            callback.fragment.activity.hideLoading();
        }
    }
}
