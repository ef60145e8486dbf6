/*
 * Renders a ranked team leaderboard for one challenge. Each row shows the team name in title case,
 * its value formatted for the challenge metric, the fixed target text, a place badge coloured by
 * rank and a progress bar measured against maxValue. Rank comes only from list position, so the
 * caller must pass the teams already sorted. Both the participants link and the details link open
 * screen 95 with the challenge serialised to JSON, the origin flags and the team's code and name.
 */
package app.challenges.adapters;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import java.text.DecimalFormat;
import java.util.ArrayList;

import app.util.StringUtils;

import ph.com.caldevio.generalimobilekit.R;
import ph.com.caldevio.generalimobilekit.activity.initialactivity.DashboardActivity;

import vh.Challenge;
import vh.ChallengeResult;

public class TeamLeaderboardAdapter extends RecyclerView.Adapter<TeamLeaderboardAdapter.TeamViewHolder> {

    /**
     * Compared case-insensitively: "duration" and "steps" get their own formats, and any other
     * value, including an empty one, is treated as a distance in metres.
     */
    String metric = "";
    /**
     * Shown unchanged in every row; it is not derived from maxValue.
     */
    String target = "";
    /**
     * Denominator of the progress percentage; it must be in the unit left in gotValue after
     * formatting, which is kilometres for distance metrics.
     */
    float maxValue = 0f;

    Boolean fromDashboard = false;
    Boolean fromChallenge = false;
    String pendingText = "";

    Challenge challenge;
    private ArrayList<ChallengeResult> teams;
    private DashboardActivity dashboard;

    public TeamLeaderboardAdapter(Challenge challenge,
                                  Boolean fromDashboard,
                                  Boolean fromChallenge,
                                  String target,
                                  float maxValue,
                                  String metric,
                                  ArrayList<ChallengeResult> _teams,
                                  DashboardActivity dashboard) {

        teams = _teams;
        this.dashboard = dashboard;
        this.metric = metric;
        this.target = target;
        this.maxValue = maxValue;
        this.fromDashboard = fromDashboard;
        this.fromChallenge = fromChallenge;
        pendingText = "";
        this.challenge = challenge;
    }

    class TeamViewHolder extends RecyclerView.ViewHolder {
        TextView teamName;
        TextView detailsView;
        TextView participantsButton;
        TextView place;
        TextView currentValue;
        TextView targetValue;
        ProgressBar progressBar;

        TeamViewHolder(View itemView) {
            super(itemView);
            teamName = itemView.findViewById(R.id.txtTeamName);
            place = itemView.findViewById(R.id.lblPlace);
            currentValue = itemView.findViewById(R.id.lblCurrentValueTeam);
            targetValue = itemView.findViewById(R.id.lblTargetTeam);
            participantsButton = itemView.findViewById(R.id.txtViewParticipants);
            progressBar = itemView.findViewById(R.id.progressBarTeam);
            detailsView = itemView.findViewById(R.id.txtView);
        }
    }

    @Override
    public void onBindViewHolder(final TeamViewHolder holder, int position) {
        final ChallengeResult team = teams.get(position);
        holder.teamName.setText(StringUtils.toTitleCase(team.getDescription()));

        // The value is turned into text and parsed back, so getValue must print as a plain number
        // or parseFloat throws NumberFormatException.
        float gotValue = Float.parseFloat("" + team.getValue());
        String valueToDisplay = "";

        if (metric.equalsIgnoreCase("duration")) {

            // Duration is read as minutes: 135 gives "2 hr 15 m", and the int cast drops any
            // fraction, so 135.9 gives the same. Below 60 the float prints directly, so 45 shows
            // as "45.0 m".
            if (gotValue >= 60) {
                int _min = (int) gotValue;
                int hr = _min / 60;
                int min = _min % 60;

                valueToDisplay = hr + " hr " + min + " m";
            }
            else {
                valueToDisplay = gotValue + " m";
            }

        }
        else if (metric.equalsIgnoreCase("steps")) {

            // Groups thousands with no decimals: 12345 shows as "12,345", and a fraction is
            // rounded by DecimalFormat's default half-even mode.
            DecimalFormat format = new DecimalFormat("#,###,###");
            valueToDisplay = "" + format.format(gotValue);
        }
        else {

            DecimalFormat format = new DecimalFormat("#.##");
            // Dividing here also changes the value used for progress below: 3500 becomes 3.5 and
            // shows as "3.5 km", while 2000 shows as "2 km" because "#.##" drops trailing zeros.
            gotValue = gotValue / 1000f;

            valueToDisplay = format.format(gotValue) + " km";
        }

        // Add the string to textview
        holder.currentValue.setText(valueToDisplay);
        holder.targetValue.setText(target);
        holder.place.setText((position + 1) + "");

        // Every branch sets both the background and the text colour, so a recycled row that once
        // held a podium place does not keep the old badge.
        switch (position + 1) {
            case 1:
                holder.place.setBackgroundResource(R.drawable.circle_gold);
                holder.place.setTextColor(Color.WHITE);
                break;
            case 2:
                holder.place.setBackgroundResource(R.drawable.circle_silver);
                holder.place.setTextColor(Color.WHITE);
                break;
            case 3:
                holder.place.setBackgroundResource(R.drawable.circle_bronze);
                holder.place.setTextColor(Color.WHITE);
                break;

            default:
                holder.place.setBackgroundResource(R.drawable.circle_pink);
                holder.place.setTextColor(ContextCompat.getColor(dashboard, R.color._1plum));
        }

        // Example: 3.5 km with maxValue 5 gives 70. With maxValue 0 the double division yields
        // Infinity, which rounds above 100 and is capped. When the value is also 0 it yields NaN,
        // which Math.round turns into 0.
        Double progress = Double.parseDouble("" + gotValue) / Double.parseDouble("" + maxValue) * 100;
        Log.d("print", "" + gotValue + " " + maxValue);
        // Caps the bar for a team past the maximum: 7 against 5 gives 140 and shows as full.
        if (Math.round(progress) > 100) {

            holder.progressBar.setProgress(100);
        }
        else {

            holder.progressBar.setProgress((int) Math.round(progress));
        }


        // Listeners are replaced on each bind and capture the team for this position, so recycled
        // rows act on the right team.
        holder.participantsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Gson gson = new Gson();
                // ChallengeTeamsAdapter puts only the challenge name under "selectedchallenge".
                // This adapter puts the whole challenge as JSON under the same key, so screen 95
                // receives different content depending on which adapter opened it.
                String serializedChallenge = gson.toJson(challenge);
                Bundle b = new Bundle();
                b.putString("selectedchallenge", serializedChallenge);
                b.putBoolean("fromdashboard", fromDashboard);
                b.putBoolean("fromchallenge", fromChallenge);
                // Marks the navigation as coming from the leaderboard, a key ChallengeTeamsAdapter
                // does not set.
                b.putBoolean("fromleaderboards", true);
                b.putInt("teamcode", team.getTeamCode());
                b.putString("teamname", team.getDescription());
                Log.d("print TLA teamcode", Float.toString(team.getTeamCode()));
                Log.d("print TLA teamname", team.getDescription());
                dashboard.openScreen(95, b);

            }
        });

        holder.detailsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Gson gson = new Gson();
                String serializedChallenge = gson.toJson(challenge);
                Bundle b = new Bundle();
                b.putString("selectedchallenge", serializedChallenge);
                b.putBoolean("fromdashboard", fromDashboard);
                b.putBoolean("fromchallenge", fromChallenge);
                b.putBoolean("fromleaderboards", true);
                b.putInt("teamcode", team.getTeamCode());
                b.putString("teamname", team.getDescription());
                dashboard.openScreen(95, b);

            }
        });

    }

    @Override
    public TeamViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout._2adapter_leaderboards_team, parent, false);
        return new TeamViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return teams.size();
    }
}
