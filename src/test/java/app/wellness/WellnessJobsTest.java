package app.wellness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import app.config.AppConstants;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import ph.com.caldevio.generalimobilekit.AppDriver;
import server.LocalServer;

/** The wellness tab (footer tab 5): first-time set-up, an individual challenge, a habit program. */
@RunWith(RobolectricTestRunner.class)
public class WellnessJobsTest {

    @BeforeClass
    public static void startServer() {
        AppDriver.startServer();
    }

    @Before
    public void reset() {
        LocalServer.reset();
        AppConstants.wellnessGoal = 0; // the wellness goal the app keeps for the run: none chosen yet
    }

    private static void ok(AppDriver app) {
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        app.waitFor(200);
    }

    /** Pedro's first wellness visit, up to the vitals form in cm, kg and km. */
    private static AppDriver vitalsForm() {
        AppDriver app = new AppDriver().signIn("09190001111", "Pedro@2024");
        app.click("footerWellness").waitFor(300).click("btnStart").waitFor(300);
        ok(app);
        app.type("txtNewEmailAddress", "pedro.santos@example.com").type("txtConfirmEmailAddress", "pedro.santos@example.com")
                .click("btnUpdateEmailAddress").waitFor(1500);
        app.click("rbnCm").click("rbnKg").click("rbnKm").click("btnNext").waitFor(300);
        return app;
    }

    @Test
    public void firstVisitSetsUnitsAndVitals() throws Exception {
        AppDriver app = vitalsForm();
        app.type("txtHeight", "170").type("txtWeight", "65").click("btnSave").waitForText("earned 100pts", 5000);
        ok(app);
        app.click("btnOkay").waitFor(300);
        app.view("imgChallenges");
        JSONObject user = LocalServer.store().find("users", "username", "09190001111");
        assertEquals("22.49", user.getJSONObject("bmi").getString("bmiresult"));
        assertEquals(1, user.getInt("profiletype"));
        assertTrue(user.toString(), LocalServer.store().find("trackerusers", "id", user.getString("tictracuserid")) != null);
    }

    /** A height of 0 with the weight filled gives no BMI instead of a crash; the real height then counts. */
    @Test
    public void aZeroHeightDoesNotCrashTheVitals() throws Exception {
        AppDriver app = vitalsForm();
        app.type("txtWeight", "65").type("txtHeight", "0").type("txtHeight", "170").click("btnSave").waitForText("earned 100pts", 5000);
        JSONObject user = LocalServer.store().find("users", "username", "09190001111");
        assertEquals("22.49", user.getJSONObject("bmi").getString("bmiresult"));
    }

    /** Juan opens the wellness tab and picks the challenges home. */
    private static AppDriver challengesHome() {
        AppDriver app = new AppDriver().signIn("juan.delacruz@example.com", "Member@2024");
        return app.click("footerWellness").waitFor(300).click("imgChallenges").waitFor(1500);
    }

    /** Clicks row n of the list with that id. */
    private static AppDriver row(AppDriver app, String list, int n) {
        ((RecyclerView) app.view(list)).getChildAt(n).performClick();
        return app.waitFor(2000);
    }

    /** Juan's membership row of a challenge, or null. */
    private static JSONObject membership(int challengeCode) {
        return LocalServer.store().filter("challengemembers",
                m -> m.optInt("challengecode") == challengeCode && m.optInt("userno") == 501).stream().findFirst().orElse(null);
    }

    @Test
    public void joinAndLeaveAnIndividualChallenge() {
        AppDriver app = challengesHome().click("containerChallenges").waitForText("10,000 Steps a Day", 3000).waitForText("Cycle 100 km", 3000);
        row(app, "recyclerViewUpcomingChallenges", 0).waitForText("Ride a total of 100 kilometres.", 3000);
        app.click("btnJoin").waitForText("earned", 5000).click("btnOkay").waitForText("0 km / 100 km", 5000);
        assertTrue(membership(8003) != null);
        app.click("btnLeaveChallenge").click("btnConfirmLeaveChallenge").waitForText("Challenge successfully removed.", 5000);
        assertTrue(membership(8003) == null || !"ongoing".equals(membership(8003).optString("status")));
    }

    @Test
    public void aJoinedUpcomingChallengeDoesNotStayLoading() {
        AppDriver app = challengesHome().click("containerChallenges").waitForText("Cycle 100 km", 3000);
        row(app, "recyclerViewUpcomingChallenges", 0).click("btnJoin").waitForText("earned", 5000);
        app.click("btnOkay").waitForText("0 km / 100 km", 5000).waitFor(1500);
        assertFalse(app.screenText().contains("Loading please wait..."));
    }

    @Test
    public void joinAfterTheTrackerListFailedAsksAboutATracker() {
        AppDriver app = challengesHome().click("containerChallenges").waitForText("Cycle 100 km", 3000);
        LocalServer.store().table("trackerusers").removeIf(u -> "tt-501".equals(u.optString("id"))); // the tracker service no longer knows Juan
        AppConstants.challengeTracker = 0; // no device tracker linked in the app
        row(app, "recyclerViewUpcomingChallenges", 0).waitForText("No such user", 3000);
        ok(app);
        app.click("btnJoin");
        assertEquals(android.view.View.VISIBLE, app.view("containerTrackerQuestion").getVisibility());
    }

    /** Juan's program 32 ("Eat Well") on the tracker server, or null. */
    private static JSONObject eatWell() {
        return LocalServer.store().filter("userprograms", p -> p.optInt("programid") == 32).stream().findFirst().orElse(null);
    }

    @Test
    public void startAHabitProgramCheckInAndEndIt() throws Exception {
        AppDriver app = challengesHome().click("containerPlans").waitForText("Eat Well", 5000);
        app.click("txtStartHabit").waitForText("Simple changes for a healthier plate.", 3000);
        app.click("btnStartHabit").waitForText("0 out of 5 days", 5000);
        assertEquals("active", eatWell().getString("status"));
        ((RecyclerView) app.view("recyclerView")).getChildAt(0).findViewById(app.view("btnDone").getId()).performClick();
        app.waitForText("1 out of 5 days", 5000);
        assertEquals(1, eatWell().getJSONArray("habits").getJSONObject(0).getJSONArray("checkpoints").length());
        app.click("txtEndHabit");
        ok(app);
        app.waitForText("Successfully ended habit.", 5000);
        assertFalse("active".equals(eatWell().getString("status")));
    }

    @Test
    public void joinATeamAndSeeItsLeaderboard() throws Exception {
        LocalServer.store().table("challengemembers").remove(membership(8002)); // Juan leaves Team Adobo first
        AppDriver app = challengesHome().click("containerChallenges").waitFor(1500).click("conGroup").waitForText("Bayanihan Step Relay", 3000);
        row(app, "recyclerViewOngoingChallenges", 0).waitForText("Team Sinigang", 3000);
        assertTrue(app.screenText().contains("Team Adobo"));
        row(app, "recyclerView", 1).click("btnJoin").waitForText("earned 50pts", 5000);
        assertEquals(82, membership(8002).getInt("teamcode"));
        app.click("btnOkay").waitForText("61,000", 5000); // the podium: Pedro leads the two-member team, Juan is second
        String board = app.screenText();
        assertTrue(board, board.indexOf("Pedro L.") < board.indexOf("Juan M."));
    }

    @Test
    public void redeemAGiftCheckAndFindItsCodeInHistory() throws Exception {
        AppDriver app = challengesHome().click("btnSeeAllRewards").waitForText("Complete the challenge: 10,000 Steps a Day", 3000);
        app.click("txtRedeem").waitForText("Php 250 Gift Check", 3000);
        row(app, "recyclerViewRedeem", 0).click("btnYes").waitForText("Successfully Claimed.", 5000);
        JSONObject juan = LocalServer.store().find("users", "username", "juan.delacruz@example.com");
        assertEquals(1000, juan.getInt("points"));
        String code = LocalServer.store().filter("pointsledger", l -> l.optInt("userno") == 501 && !l.optString("rewardcode").isEmpty()).get(0).getString("rewardcode");
        assertTrue(app.screenText().contains("1,000") && app.screenText().contains(code));
        ok(app);
        app.click("imgRedeemClose").click("txtHistory").waitForText("CLAIMED", 3000);
        row(app, "recyclerViewHistory", 0).waitForText(code, 3000);
    }

    @Test
    public void setAWeeklyStepGoalAndLogTodaysSteps() {
        AppDriver app = challengesHome().click("cardAddSteps").waitForText("70,000", 3000);
        ((SeekBar) app.view("seekBar")).setProgress(20);
        app.click("btnSetGoal").waitForText("Your weekly goal has been created.", 5000);
        ok(app);
        // the seeded steps of this week, which runs from Sunday (3, 2 and 1 days ago: 8200, 10450, 6900)
        int sinceSunday = java.util.Calendar.getInstance(Locale.US).get(java.util.Calendar.DAY_OF_WEEK) - java.util.Calendar.SUNDAY;
        int week = LocalServer.store().filter("progress", p -> "steps".equals(p.optString("activity")) && p.optInt("day") >= -sinceSunday)
                .stream().mapToInt(p -> p.optInt("value")).sum();
        app.waitForText(week + " steps / 80000 steps", 5000); // the weekly goals (#66)
        row(app, "recyclerView", 0).waitForText(week + " / 80000 steps", 3000);
        app.click("cardLogData");
        ok(app);
        app.type("txtValue", "5000").click("btnSave").waitForText("Recorded Successfully.", 5000).click("btnOkay");
        app.waitForText((week + 5000) + " / 80000 steps", 5000);
        assertTrue(app.screenText().contains("5000 steps"));
    }

    @Test
    public void aCompletedChallengeIsListedOnceWithItsDistanceInKm() {
        AppDriver app = challengesHome().click("containerChallenges").waitForText("Run 50 km", 3000);
        assertEquals(1, ((RecyclerView) app.view("recyclerViewCompletedChallenges")).getAdapter().getItemCount());
        row(app, "recyclerViewCompletedChallenges", 0).waitForText("51.2 km / 50 km", 3000); // 51,200 of 50,000 metres
    }

    @Test
    public void logARunInKmAndSeeItForTheDayAndTheWeek() throws Exception {
        LocalServer.store().table("progress").removeIf(p -> "running".equals(p.optString("activity"))); // no earlier run this week
        AppDriver app = challengesHome().click("containerProgress").waitFor(1500);
        row(app, "recyclerView", 1).click("cardLogData"); // running, the second weekly goal
        ok(app);
        app.type("txtValue", "3.5").click("btnSave").waitForText("Recorded Successfully.", 5000).click("btnOkay");
        app.waitForText("3.5 km", 5000);
        assertEquals(2, app.screenText().split("3\\.5 km", -1).length - 1); // today and this week
        assertEquals(3500, LocalServer.store().find("progress", "activity", "running").getInt("value"));
    }

    @Test
    public void aLoneDecimalPointIsRefusedAsADistance() {
        AppDriver app = challengesHome().click("containerProgress").waitFor(1500);
        row(app, "recyclerView", 1).click("cardLogData"); // running
        ok(app);
        app.type("txtValue", ".").click("btnSave").waitForText("Please specify value.", 3000);
        assertFalse(app.screenText().contains("Loading please wait..."));
    }

    @Test
    public void aLeaderboardSyncShowsTodayAsLastSynced() {
        AppDriver app = challengesHome().click("containerChallenges").waitFor(1500).click("conGroup").waitForText("Bayanihan Step Relay", 3000);
        row(app, "recyclerViewMyOngoingChallenges", 0);
        app.waitForText("Last synced: " + new SimpleDateFormat("MMMM dd yyyy", Locale.getDefault()).format(new Date()), 5000);
    }

    @Test
    public void aRedeemWithTooFewPointsSaysWhy() throws Exception {
        LocalServer.store().find("users", "username", "juan.delacruz@example.com").put("points", 200);
        AppDriver app = challengesHome().click("btnSeeAllRewards").waitFor(1500).click("txtRedeem").waitForText("Php 250 Gift Check", 3000);
        row(app, "recyclerViewRedeem", 0).click("btnYes").waitForText("You don't have enough reward points for this reward.", 5000);
        assertFalse(app.screenText().contains("Loading please wait..."));
    }
}
