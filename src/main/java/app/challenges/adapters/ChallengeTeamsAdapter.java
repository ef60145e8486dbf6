/*
 * Shows challenge teams as a list of names and turns a tap on a row into navigation. Each row's
 * click handler reads the bound team and the flags given to the constructor. Outside dashboard
 * mode it blocks teams whose progress has reached the target and otherwise opens screen 92. In
 * dashboard mode it always opens screen 95. Both screens receive the same bundle of challenge
 * name, origin flags and team details.
 */
package app.challenges.adapters;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import java.util.ArrayList;

import app.util.AppUtils;

import ph.com.caldevio.generalimobilekit.R;
import ph.com.caldevio.generalimobilekit.activity.initialactivity.DashboardActivity;

import tracking.ChallengeTeam;

public class ChallengeTeamsAdapter extends RecyclerView.Adapter<ChallengeTeamsAdapter.TeamNameViewHolder> {

    /**
     * Kept by reference, not copied, so the caller must notify the adapter after changing the
     * list.
     */
    private ArrayList<ChallengeTeam> teams;
    private String challengeName;
    private DashboardActivity dashboard;
    private boolean fromChallenge;
    private boolean fromDashboard;
    /**
     * Boxed Boolean that is unboxed in the click handler, so a null value throws
     * NullPointerException on the first tap, not at construction.
     */
    private Boolean dashboardMode;
    /**
     * Progress at or above this value counts as completed: with a target of 100, a team at 100
     * gets the alert and a team at 99 opens screen 92.
     */
    private float completionTarget;

    public ChallengeTeamsAdapter(float target, Boolean _dashboardMode, String _challengeName, boolean _fromDashboard, boolean _fromChallenge, ArrayList<ChallengeTeam> _teams, DashboardActivity dashboard) {

        teams = _teams;
        challengeName = _challengeName;
        this.dashboard = dashboard;
        fromChallenge = _fromChallenge;
        fromDashboard = _fromDashboard;
        dashboardMode = _dashboardMode;
        completionTarget = target;
    }

    /**
     * Holds the name view found once per inflated row, so rebinding a recycled row skips
     * findViewById.
     */
    class TeamNameViewHolder extends RecyclerView.ViewHolder {
        TextView teamName;

        TeamNameViewHolder(View itemView) {
            super(itemView);
            teamName = itemView.findViewById(R.id.txtTeamName);
        }
    }

    @Override
    public void onBindViewHolder(final TeamNameViewHolder holder, int position) {

        final ChallengeTeam conf = teams.get(position);
        holder.teamName.setText(conf.getTeamName());

        // A new listener is set on every bind and captures conf, so a recycled row always acts on
        // the team now at its position.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!dashboardMode) {

                    if (conf.getProgress() >= completionTarget) {
                        AppUtils.showAlert("This challenge has already been completed. Please select another one.", dashboard);
                    }
                    else {
                        new Gson();

                        // These keys must match what screens 92 and 95 read; the challenge travels
                        // by name only, not as a serialised object.
                        Bundle b = new Bundle();
                        b.putString("selectedchallenge", challengeName);
                        b.putBoolean("fromdashboard", fromDashboard);
                        b.putBoolean("fromchallenge", fromChallenge);
                        b.putInt("participants", conf.getParticipants());
                        b.putInt("teamcode", conf.getTeamCode());
                        b.putString("teamname", conf.getTeamName());

                        dashboard.openScreen(92, b);
                    }
                }
                else {
                    new Gson();

                    Bundle b = new Bundle();
                    b.putString("selectedchallenge", challengeName);
                    b.putBoolean("fromdashboard", fromDashboard);
                    b.putBoolean("fromchallenge", fromChallenge);
                    b.putInt("participants", conf.getParticipants());
                    b.putInt("teamcode", conf.getTeamCode());
                    b.putString("teamname", conf.getTeamName());

                    dashboard.openScreen(95, b);
                }


            }
        });
    }

    @Override
    public TeamNameViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView adds the row itself; attaching it here as
        // well would make that step throw.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout._2adapter_teams, parent, false);
        return new TeamNameViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return teams.size();
    }
}
