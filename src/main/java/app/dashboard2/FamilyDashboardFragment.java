/*
 * Shows the current member's family list in a swipe-to-refresh RecyclerView, built from Realm
 * MemberInfo and Customer rows, along with a settings card and a tip bubble overlay. onCreateView
 * looks up the views, wires the clicks, makes sure the member's own Customer record exists, and
 * then loads the list; the swipe gesture runs the same load again. onClick dispatches each tap by
 * view id. The back image and isChecked both send the host DashboardActivity to a tab chosen by
 * whether principalCode is 0. The adapter, reused after the first load, and bubbleOffset, which
 * tracks the tip sequence, keep their state between calls.
 */
package app.dashboard2;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.Date;

import app.config.AppState;
import app.data.Customer;
import app.data.MemberInfo;
import app.util.AppUtils;
import app.util.Checkable;
import family.FamilyAdapter;
import model.MemberItem;

import ph.com.caldevio.generalimobilekit.R;
import ph.com.caldevio.generalimobilekit.activity.initialactivity.DashboardActivity;
import ph.com.caldevio.generalimobilekit.activity.userguide.MyFamilyGuide;

public class FamilyDashboardFragment extends Fragment implements View.OnClickListener, Checkable {

    private View rootView;
    /**
     * Set by casting getActivity() in initViews, and every later method calls through it, so a
     * host that is not a DashboardActivity fails with a ClassCastException.
     */
    private DashboardActivity activity;

    private ImageView imgBack, imgAdd;
    private RecyclerView recyclerView;
    private LinearLayout containerNoRecords;
    private FamilyAdapter familyAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;

    private CardView settingsCard;
    private ConstraintLayout containerSettings, containerBubble, bubble1, bubble2;
    private ImageView imgSettings;
    private TextView txtShowFeatureGuide, txtShowTips;

    // Which tip bubble is currently shown: 0 = first, 1 = second
    private int bubbleOffset = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout._1fragment_family_dashboard, container, false);

        // initViews must run first because the listener binding and the list load both read the
        // fields it sets.
        initViews();
        bindClickListeners();
        // The write transaction finishes synchronously before loadDependents queries the same
        // Realm.
        createDefaultDependent();
        loadDependents();
        return rootView;
    }

    protected void initViews(){
        activity = (DashboardActivity) getActivity();

        imgBack = (ImageView) rootView.findViewById(R.id.imgBack);
        imgAdd = (ImageView) rootView.findViewById(R.id.imgAdd);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        containerNoRecords = (LinearLayout) rootView.findViewById(R.id.containerNoRecords);

        containerSettings = (ConstraintLayout) rootView.findViewById(R.id.containerCloseSettings);
        settingsCard = (CardView) rootView.findViewById(R.id.containerUserGuide);
        txtShowFeatureGuide = (TextView) rootView.findViewById(R.id.txtShowFeatureGuide);
        txtShowTips = (TextView) rootView.findViewById(R.id.txtShowTips);
        imgSettings = (ImageView) rootView.findViewById(R.id.imgSettings);
        containerBubble = (ConstraintLayout) rootView.findViewById(R.id.containerBubble);
        bubble1 = (ConstraintLayout) rootView.findViewById(R.id.bubble1);
        bubble2 = (ConstraintLayout) rootView.findViewById(R.id.bubble2);

        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        // Both arguments use the same color, so the refresh spinner never changes color.
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color._1dialog_header), getResources().getColor(R.color._1dialog_header));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadDependents();
            }
        });
    }

    protected void bindClickListeners(){
        imgAdd.setOnClickListener(this);
        imgBack.setOnClickListener(this);
        txtShowFeatureGuide.setOnClickListener(this);
        txtShowTips.setOnClickListener(this);
        containerSettings.setOnClickListener(this);
        imgSettings.setOnClickListener(this);
        containerBubble.setOnClickListener(this);
    }

    private void loadDependents(){
        activity.showLoadingMessage();
        Realm realm = Realm.getDefaultInstance();
        // Matches Customer rows whose age equals memberCode, whose label differs from memberCode
        // as a string, whose email is not the literal "Me" and whose vip is false, newest joinedAt
        // first. The record created in createDefaultDependent has label equal to that string, so
        // it never appears here.
        RealmResults<Customer> dependents = realm.where(Customer.class).notEqualTo("label", String.valueOf(AppState.profile.memberCode)).notEqualTo("email", "Me").equalTo("age", (AppState.profile.memberCode)).equalTo("vip", false).sort("joinedAt", Sort.DESCENDING).findAll();
        // Linked members are the MemberInfo rows whose sourceCode equals the principal's code.
        RealmResults<MemberInfo> members = realm.where(MemberInfo.class).equalTo("sourceCode", AppState.memberInfo.principalCode).findAll();

        // The empty-state view appears only when both queries return nothing; sizes are never
        // negative, so this is a check for zero.
        if(dependents.size() <= 0 && members.size() <= 0) {
            containerNoRecords.setVisibility(View.VISIBLE);
        }
        else{
            containerNoRecords.setVisibility(View.GONE);
        }

        // MemberInfo items come first, then Customer items in query order. For example, 2 members
        // and 3 dependents give positions 0–1 for the members and 2–4 for the customers.
        ArrayList<MemberItem> memberItems = new ArrayList<MemberItem>();
        for(MemberInfo member : members){
            memberItems.add(new MemberItem(member));
        }
        for(Customer customer : dependents){
            memberItems.add(new MemberItem(customer));
        }

        // The first load creates the adapter and sets up the RecyclerView once. Later loads swap
        // in the new list and turn editMode off, so a refresh ends any edit in progress.
        if(familyAdapter == null) {
            familyAdapter = new FamilyAdapter(memberItems, activity);
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(activity);
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(mLayoutManager);
            recyclerView.setAdapter(familyAdapter);
            familyAdapter.notifyDataSetChanged();
        }else{
            familyAdapter.dependents = memberItems;
            familyAdapter.editMode = false;
            familyAdapter.notifyDataSetChanged();
        }
        // Clears both the loading message and the swipe spinner; the whole load runs synchronously
        // on the calling thread.
        activity.hideLoading();
        swipeRefreshLayout.setRefreshing(false);
    }

    // Stores the "Me" record for the current member once, if it does not exist yet
    private void createDefaultDependent(){
        // Date(0) is the epoch, so this record counts as the oldest when sorted by joinedAt.
        final Date dateEncoded = new Date(0);

        Realm.getDefaultInstance().executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                // The existence check needs both label and age to match memberCode, and it shares
                // one transaction with the insert, so a second call finds the row and adds
                // nothing.
                RealmResults<Customer> customerCurrentRealmResults = realm.where(Customer.class).equalTo("label", String.valueOf(AppState.profile.memberCode)).equalTo("age", (AppState.profile.memberCode)).findAll();
                String currentAge = String.valueOf(AppState.profile.memberCode);

                if(customerCurrentRealmResults.size() == 0) {
                    Customer customer = new Customer();
                    customer.setAge(AppState.profile.memberCode);
                    customer.setLabel(currentAge);
                    customer.setTitle("0");
                    // The email field gets whatever AppUtils.encryptWithKey returns for these two
                    // arguments, not the plain text.
                    customer.setEmail(AppUtils.encryptWithKey("firstname", "Me"));
                    customer.setVip(false);
                    customer.setActive(false);
                    customer.setJoinedAt(dateEncoded);
                    // street is written only when a profile picture exists; otherwise it keeps the
                    // Customer default.
                    if(AppState.memberInfo.profilePicture != null){
                        customer.setStreet(AppState.memberInfo.profilePicture);
                    }
                    realm.insertOrUpdate(customer);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.imgBack:
                // When principalCode is 0, the app goes to tab 6 without a bundle; otherwise it
                // goes to tab 1 with isShowMoreInfo set to false. This is the same rule isChecked
                // uses.
                if(AppState.memberInfo.principalCode == 0) {
                    activity.switchTab(6, false, null);
                }else{
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isShowMoreInfo", false);
                    activity.switchTab(1, true, bundle);
                }
                break;
            case R.id.imgAdd:
                Bundle bundle = new Bundle();
                // These are the literal text "null", not null references, so the receiving screen
                // gets non-null strings.
                bundle.putString("dependentcode", "null");
                bundle.putString("memberno", "null");
                activity.openScreen(1, bundle);
                break;
            case R.id.txtShowFeatureGuide:
                containerSettings.setVisibility(View.GONE);
                settingsCard.setVisibility(View.GONE);
                startActivity(new Intent(activity, MyFamilyGuide.class));
                break;
            case R.id.txtShowTips:
                containerSettings.setVisibility(View.GONE);
                settingsCard.setVisibility(View.GONE);
                containerBubble.setVisibility(View.VISIBLE);

                // Only bubble2 is shown when there is no adapter, the list is empty or
                // principalCode is 0; otherwise bubble1 opens the two-step sequence that the
                // overlay tap handler steps through.
                if(recyclerView.getAdapter() == null){
                    bubble2.setVisibility(View.VISIBLE);
                }else if(recyclerView.getAdapter().getItemCount() == 0 || AppState.memberInfo.principalCode == 0){
                    bubble2.setVisibility(View.VISIBLE);
                }else{
                    bubble1.setVisibility(View.VISIBLE);
                }


                break;
            case R.id.imgSettings:
                // The settings card and its dimming container are always shown and hidden
                // together.
                containerSettings.setVisibility(View.VISIBLE);
                settingsCard.setVisibility(View.VISIBLE);
                break;
            case R.id.containerCloseSettings:
                containerSettings.setVisibility(View.GONE);
                settingsCard.setVisibility(View.GONE);
                break;
            case R.id.containerBubble:

                // In the two-step case, each tap on the overlay advances bubbleOffset. From 0 it
                // goes to 1 and swaps bubble1 for bubble2; from 1 it returns to 0 and closes the
                // overlay. Tips, tap and tap therefore show bubble1, then bubble2, then close. In
                // the one-bubble case, a tap closes the overlay only while bubbleOffset is 0.
                if(recyclerView.getAdapter() != null){
                    if(recyclerView.getAdapter().getItemCount() != 0 && AppState.memberInfo.principalCode != 0){
                        if(bubbleOffset == 0){
                            bubbleOffset++;
                            bubble1.setVisibility(View.GONE);
                            bubble2.setVisibility(View.VISIBLE);
                        }else if(bubbleOffset == 1){
                            bubbleOffset = 0;
                            bubble2.setVisibility(View.GONE);
                            containerBubble.setVisibility(View.GONE);
                        }
                    }else{
                        if(bubbleOffset == 0)
                        {
                            bubble2.setVisibility(View.GONE);
                            containerBubble.setVisibility(View.GONE);
                        }
                    }
                }else{
                    if(bubbleOffset == 0)
                    {
                        bubble2.setVisibility(View.GONE);
                        containerBubble.setVisibility(View.GONE);
                    }
                }
                break;
        }
    }

    /**
     * Navigates exactly like the back image, then always returns true.
     */
    @Override
    public boolean isChecked() {
        if(AppState.memberInfo.principalCode == 0) {
            activity.switchTab(6, false, null);
        }else{
            Bundle bundle = new Bundle();
            bundle.putBoolean("isShowMoreInfo", false);
            activity.switchTab(1, true, bundle);
        }
        return true;
    }
}
