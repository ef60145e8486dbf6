/*
 * Feeds a RecyclerView with fourteen fixed question-and-answer rows, each showing a question above
 * an HTML-formatted answer held in an expandable panel. The questions, answers and expandedStates
 * arrays are parallel and indexed by adapter position, so they must keep the same length and
 * order. onCreateViewHolder inflates a row and FaqViewHolder finds its three views once.
 * onBindViewHolder fills both texts, wires tap handlers that toggle the panel and record the
 * result in expandedStates, and then pushes the recorded state back onto the view. Because
 * RecyclerView reuses row views, expandedStates is what remembers which answers are open.
 */
package adapter2;

import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import net.cachapa.expandablelayout.ExpandableLayout;

import logging.Logger;
import ph.com.caldevio.generalimobilekit.R;
import ph.com.caldevio.generalimobilekit.activity.LandingFAQActivity;

/**
 * Binds a static FAQ list, so no data is loaded or changed after construction; only the open or
 * closed flag of each row changes at run time.
 */
public class LandingFaqAdapter extends RecyclerView.Adapter<LandingFaqAdapter.FaqViewHolder> {

    /**
     * Question texts, set as plain text on each row; the index of an entry picks its answer in
     * answers and its flag in expandedStates, and the length of this array is the item count
     * reported to RecyclerView.
     */
    private String[] questions = { "I forgot my password. What do I do?",
            "I forgot my user ID.  What now?",
            "I use a different email  / cellphone number now from what I used to register in MemberDesk. How do I change my registration details?",
            "I did not receive an OTP when I changed my password.",
            "I did not receive a link in my email when I changed my password.",
            "I tried to register but the app is asking for a certificate number. I don't know my certificate number.",
            "I tried to register but the app is saying my email address/mobile number is already registered/being used.",
            "I entered all the correct information during registration and the app is saying that my information is not found/already exist. What gives?",
            "Both my previous and current employers provide Acme insurance coverage to employees.  I had a MemberDesk account with my previous company using my personal email/personal mobile phone to register. (1) Do I need to register again and; (2) can I still use the same email/mobile number?",
            "I look at the Dashboard and MBL is Zero, Insurance Coverage is Zero.",
            "My Account says Lapsed Status/No longer active. What does this mean?",
            "The app always says \"Error in Server. Check your internet connection\". My internet is stable, though. What should I do?",
            "It takes so long for the app to load.",
            "My personal information (name, birthdate) is incorrect. What do I need to do to have it corrected?"};

    /**
     * Answer bodies as HTML fragments passed through Html.fromHtml when bound, so a line break in
     * the displayed answer has to be written as <br/> and bold text as <b>, not as plain newlines.
     * Adding or removing an entry here means doing the same at the same index in questions and in
     * expandedStates.
     */
    private String[] answers = {
            "Not to worry, it happens to the best of us.  MemberDesk offers a convenient way to reset your password. Just click on the \"Forgot Password\" button located at the lower right portion of the login page (below the User Name line). MemberDesk will send either an email link or an OTP, depending on whether you used email or mobile number to register, so that you can create a new password.<br/><br/>" +
                    "If you urgently need to request for an LOA, you may reach out to us via the following channels:<br/>" +
                    "<b>(1) Call our 24/7 Customer Care Hotlines:</b> <br/>" +
                    "      (632) 8555.0100 - NCR and Luzon<br/>" +
                    "      (032) 555.0101 or (032) 555.0102 - for Visayas and Mindanao<br/>" +
                    "<b>(2) Send an SMS to any of our 24/7 Customer Care Mobile numbers:</b><br/>" +
                    "     <b>NCR and Luzon</b><br/>" +
                    "      (63) 917.5550103 (Globe)<br/>" +
                    "      (63) 932.5550104 (Sun)<br/>" +
                    "      (63) 939.5550105 (Smart)<br/>" +
                    "     <b>Visayas and Mindanao</b><br/>" +
                    "      (63) 967.5550106  (Globe)<br/>" +
                    "      (63) 925.5550107 (SUN)",
            "That's okay, we got you.  If you forgot your username, send an email to <b>customercare@insurer.example with the SUBJECT: MemberDesk User Name Concern.</b> " +
                    "Please provide your Full Name and Company Name. If you can provide your certificate ID or medical card ID, " +
                    "that would hasten the search process. We may also need to contact you for further details.<br/><br/>" +
                    "For your security, we will reset your password once we provide the registered username to you.  " +
                    "When you login, you will automatically be asked to nominate a new password.<br/><br/>" +
                    "If you urgently need to request for an LOA, you may reach out to us via the following channels:<br/>" +
                    "<b>(1) Call our 24/7 Customer Care Hotlines:</b> <br/>" +
                    "      (632) 8555.0100 - NCR and Luzon<br/>" +
                    "      (032) 555.0101 or (032) 555.0102 - for Visayas and Mindanao<br/>" +
                    "<b>(2) Send an SMS to any of our 24/7 Customer Care Mobile numbers:</b><br/>" +
                    "     <b>NCR and Luzon</b><br/>" +
                    "      (63) 917.5550103 (Globe)<br/>" +
                    "      (63) 932.5550104 (Sun)<br/>" +
                    "      (63) 939.5550105 (Smart)<br/>" +
                    "     <b>Visayas and Mindanao</b><br/>" +
                    "      (63) 967.5550106  (Globe)<br/>" +
                    "      (63) 925.5550107 (SUN)",
            "We understand. Change is one of the very few constants in life. <br/><br/>To update your registration details, just send us an email at customercare@insurer.example with the SUBJECT: MemberDesk Registration Details Update.  Please provide the following information: <br/>" +
                    "(1) Full Name<br/>" +
                    "(2) Company Name<br/>" +
                    "(3) New email and/or mobile number<br/><br/>" +
                    "If you can provide your certificate ID or medical card ID, that would hasten the search process. We may also need to contact you for further details.",
            "We're sorry to hear that.  OTP is sometimes delayed especially in areas where mobile signal is intermittent.  " +
                    "Give it a few minutes before trying to resend an OTP.  If the problem persists, please send us an email at " +
                    "customercare@insurer.example with the SUBJECT: OTP not received.  Please include your full name, company name " +
                    "and mobile number used for the OTP.  <br/><br/>If you can provide your certificate ID or medical card ID, " +
                    "that would hasten the search process. We may also need to contact you for further details.",
            "We're sorry to hear that.  Have you checked your junk/spam email folder? Email restrictions usually will put mails from unrecognized " +
                    "senders in the junk/spam folder.  Mailbox size may also factor into this. If a mailbox is full, it will not be able to receive " +
                    "new messages until space is freed up. If the problem persists, please send us an email at " +
                    "customercare@insurer.example with the SUBJECT: Email link not received. Please include your full name, " +
                    "company name and email address used for the OTP.  <br/><br/>If you can provide your certificate ID or medical card ID, " +
                    "that would hasten the search process. We may also need to contact you for further details.",
            "Certificate numbers are the fastest way to access your information. This is why the certificate number is included in the " +
                    "information Acme shares with your HR department. You may approach you HR partner to get this information. " +
                    " <br/><br/>You may also email us at " +
                    "<b>customercare@insurer.example with the SUBJECT: Request for Certificate Number.</b> " +
                    "Please include " +
                    "your full name, company name and email address. To ensure that your information is protected, we will inform " +
                    "your HR department of your request and will send the certificate number to them. We will inform you once we " +
                    "have communicated the certificate number to your HR department.<br/><br/>If you urgently need to request for an LOA, you may reach out " +
                    "to us via the following channels:<br/>" +
                    "<b>(1) Call our 24/7 Customer Care Hotlines:</b> <br/>" +
                    "      (632) 8555.0100 - NCR and Luzon<br/>" +
                    "      (032) 555.0101 or (032) 555.0102 - for Visayas and Mindanao<br/>" +
                    "<b>(2) Send an SMS to any of our 24/7 Customer Care Mobile numbers:</b><br/>" +
                    "     <b>NCR and Luzon</b><br/>" +
                    "      (63) 917.5550103 (Globe)<br/>" +
                    "      (63) 932.5550104 (Sun)<br/>" +
                    "      (63) 939.5550105 (Smart)<br/>" +
                    "     <b>Visayas and Mindanao</b><br/>" +
                    "      (63) 967.5550106  (Globe)<br/>" +
                    "      (63) 925.5550107 (SUN)",
            "Your company may have already pre-registered you to MemberDesk, in which case, hurray! No need to register, you " +
                    "can go directly to the Sign In page and log in using the credentials provided to you by your HR department. " +
                    "If you did not receive your credentials, you may reach out to your HR partner. <br/><br/>You may also email " +
                    "us at <b>customercare@insurer.example with the SUBJECT: Pre-registration credentials.</b> Please include " +
                    "your full name, company name and email address. To ensure that your information is protected, we will " +
                    "inform your HR department of your request and will send the information to them. We will inform you once " +
                    "we have communicated the credentials to your HR department.<br/><br/>If you urgently need to request for an LOA, " +
                    "you may reach out to us via the following channels:<br/>" +
                    "<b>(1) Call our 24/7 Customer Care Hotlines:</b> <br/>" +
                    "      (632) 8555.0100 - NCR and Luzon<br/>" +
                    "      (032) 555.0101 or (032) 555.0102 - for Visayas and Mindanao<br/>" +
                    "<b>(2) Send an SMS to any of our 24/7 Customer Care Mobile numbers:</b><br/>" +
                    "     <b>NCR and Luzon</b><br/>" +
                    "      (63) 917.5550103 (Globe)<br/>" +
                    "      (63) 932.5550104 (Sun)<br/>" +
                    "      (63) 939.5550105 (Smart)<br/>" +
                    "     <b>Visayas and Mindanao</b><br/>" +
                    "      (63) 967.5550106  (Globe)<br/>" +
                    "      (63) 925.5550107 (SUN)",
            "We apologize for this. We feel your frustration. Please be assured that we will get to the bottom of this issue. " +
                    "May we ask for the following information that you are using to register by sending an email to " +
                    "<b>customercare@insurer.example with the SUBJECT: Registration Issue</b> :<br/>" +
                    "(1) Certificate number used to register<br/>" +
                    "(2) Birthdate<br/><br/>" +
                    "We may also need to contact you for further details.<br/><br/>" +
                    "If you urgently need to request for an LOA, you may reach out to us via the following channels:<br/>" +
                    "<b>(1) Call our 24/7 Customer Care Hotlines:</b> <br/>" +
                    "      (632) 8555.0100 - NCR and Luzon<br/>" +
                    "      (032) 555.0101 or (032) 555.0102 - for Visayas and Mindanao<br/>" +
                    "<b>(2) Send an SMS to any of our 24/7 Customer Care Mobile numbers:</b><br/>" +
                    "     <b>NCR and Luzon</b><br/>" +
                    "      (63) 917.5550103 (Globe)<br/>" +
                    "      (63) 932.5550104 (Sun)<br/>" +
                    "      (63) 939.5550105 (Smart)<br/>" +
                    "     <b>Visayas and Mindanao</b><br/>" +
                    "      (63) 967.5550106  (Globe)<br/>" +
                    "      (63) 925.5550107 (SUN)",
            "First of all, we commend you for your excellent choice in employers. To answer your questions: " +
                    "(1) No, you don't need to re-register and; (2) Yes, you can use still use the same email/mobile " +
                    "number.  However, we need the following information from you so that our team can work their magic and " +
                    "make this happen:<br/>" +
                    "(1) Full Name<br/>" +
                    "(2) Current Company<br/>" +
                    "(3) Former Company<br/>" +
                    "(4) Email/mobile number used to register with MemberDesk<br/><br/>" +
                    "Please send the above to <b>customercare@insurer.example with the SUBJECT: " +
                    "MemberDesk Account Re-Use</b>. If you can provide your certificate ID or medical card ID with your current employer, " +
                    "that would hasten the search process.",
            "It might take a few seconds for the updated information to display on the dashboard so we kindly ask for your patience. There might also be an updated version of the app. Kindly check if you have installed the updated version. If not, you may download our latest updates from Play Store or App Store just search for \"MemberDesk PH\". <br/><br/>If the issue persists, send an email to <b>customercare@insurer.example with the SUBJECT: MemberDesk MBL Concern.</b>",
            "We apologize for this inconvenience. There sometimes is a lag in updating account status in MemberDesk. We are working to fix this.<br/><br/>" +
                    "If you urgently need to request for an LOA, you may reach out to us via the following channels:<br/>" +
                    "<b>(1) Call our 24/7 Customer Care Hotlines:</b> <br/>" +
                    "      (632) 8555.0100 - NCR and Luzon<br/>" +
                    "      (032) 555.0101 or (032) 555.0102 - for Visayas and Mindanao<br/>" +
                    "<b>(2) Send an SMS to any of our 24/7 Customer Care Mobile numbers:</b><br/>" +
                    "     <b>NCR and Luzon</b><br/>" +
                    "      (63) 917.5550103 (Globe)<br/>" +
                    "      (63) 932.5550104 (Sun)<br/>" +
                    "      (63) 939.5550105 (Smart)<br/>" +
                    "     <b>Visayas and Mindanao</b><br/>" +
                    "      (63) 967.5550106  (Globe)<br/>" +
                    "      (63) 925.5550107 (SUN)",
            "We are constantly working to improve MemberDesk and sometimes, this requires us to take it offline. We try to make sure to announce via SMS if the app will be under maintenance and when it becomes available again. We thank you for your patience during this process.<br/><br/>" +
                    "If you urgently need to request for an LOA, you may reach out to us via the following channels:<br/>" +
                    "<b>(1) Call our 24/7 Customer Care Hotlines:</b> <br/>" +
                    "      (632) 8555.0100 - NCR and Luzon<br/>" +
                    "      (032) 555.0101 or (032) 555.0102 - for Visayas and Mindanao<br/>" +
                    "<b>(2) Send an SMS to any of our 24/7 Customer Care Mobile numbers::</b><br/>" +
                    "     <b>NCR and Luzon:</b><br/>" +
                    "      (63) 917.5550103 (Globe)<br/>" +
                    "      (63) 932.5550104 (Sun)<br/>" +
                    "      (63) 939.5550105 (Smart)<br/>" +
                    "     <b>Visayas and Mindanao:</b><br/>" +
                    "      (63) 967.5550106  (Globe)<br/>" +
                    "      (63) 925.5550107 (SUN)",
            "Thank you for your feedback. This helps us improve MemberDesk to better serve you. <br/><br/>" +
                    "If you urgently need to request for an LOA, you may reach out to us via the following channels:<br/>" +
                    "<b>(1) Call our 24/7 Customer Care Hotlines:</b> <br/>" +
                    "      (632) 8555.0100 - NCR and Luzon<br/>" +
                    "      (032) 555.0101 or (032) 555.0102 - for Visayas and Mindanao<br/>" +
                    "<b>(2) Send an SMS to any of our 24/7 Customer Care Mobile numbers:</b><br/>" +
                    "     <b>NCR and Luzon</b><br/>" +
                    "      (63) 917.5550103 (Globe)<br/>" +
                    "      (63) 932.5550104 (Sun)<br/>" +
                    "      (63) 939.5550105 (Smart)<br/>" +
                    "     <b>Visayas and Mindanao</b><br/>" +
                    "      (63) 967.5550106  (Globe)<br/>" +
                    "      (63) 925.5550107 (SUN)",
            "No worries, we can fix this.  Kindly reach out to your HR department to provide the correct " +
                    "information. They will endorse that to us so that we can implement the change.<br/><br/>" +
                    "If you urgently need to request for an LOA, you may reach out to us via the following channels:<br/><br/>" +
                    "<b>(1) Call our 24/7 Customer Care Hotlines:</b> <br/>" +
                    "      (632) 8555.0100 - NCR and Luzon<br/>" +
                    "      (032) 555.0101 or (032) 555.0102 - for Visayas and Mindanao<br/>" +
                    "<b>(2) Send an SMS to any of our 24/7 Customer Care Mobile numbers:</b><br/>" +
                    "     <b>NCR and Luzon</b><br/>" +
                    "      (63) 917.5550103 (Globe)<br/>" +
                    "      (63) 932.5550104 (Sun)<br/>" +
                    "      (63) 939.5550105 (Smart)<br/>" +
                    "     <b>Visayas and Mindanao</b><br/>" +
                    "      (63) 967.5550106  (Globe)<br/>" +
                    "      (63) 925.5550107 (SUN)"};

    /**
     * Open flag per row, 0 for collapsed and 1 for expanded, one slot for each of the fourteen
     * questions, so every row starts collapsed. The size comes from this literal rather than from
     * questions, so a new question needs a new slot here or binding that row indexes past the end
     * of the array.
     */
    private int[] expandedStates = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

    int selectedIndex = 0;
    /**
     * Host screen, used only to reach its faqList from the expansion listener set up in
     * onBindViewHolder.
     */
    LandingFAQActivity activity;

    /**
     * Keeps the host activity for later binds; nothing else is set up here because all three
     * arrays are initialised in their declarations.
     */
    public LandingFaqAdapter(LandingFAQActivity activity) {
        this.activity = activity;

        // Logs the lengths of expandedStates, answers and questions in that order, which makes a
        // mismatch between the parallel arrays visible at startup.
        Logger.log("print", expandedStates.length + " size: " + answers.length + " " + questions.length);
    }

    @Override
    public int getItemCount() {
        // Row count comes from questions alone, so answers and expandedStates must have at least
        // as many entries or binding the last rows throws ArrayIndexOutOfBoundsException.
        return questions.length;
    }

    /**
     * Runs each time a row scrolls into view, including on holders recycled from other positions,
     * so every listener and every visible state is set again here rather than once in the holder.
     */
    @Override
    public void onBindViewHolder(final FaqViewHolder holder, final int position) {
        holder.questionView.setText(questions[position]);
        // Html.fromHtml turns the answer's tags into a styled Spanned, for example a <br/><br/>
        // pair becomes a blank line and a <b> run becomes bold text.
        holder.answerView.setText(Html.fromHtml(answers[position]));
        // LinkMovementMethod makes any clickable spans in the rendered answer respond to taps, and
        // setClickable lets the view receive those touches.
        holder.answerView.setMovementMethod(LinkMovementMethod.getInstance());
        holder.answerView.setClickable(true);

        // Tapping the question toggles the answer: an open panel animates closed and its flag
        // becomes 0, a closed one animates open and its flag becomes 1. The listener is replaced
        // on every bind, so a recycled holder never keeps a handler for its previous row.
        holder.questionView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Decides from the layout's own current state rather than from expandedStates, so
                // the toggle follows what the panel is showing.
                if (holder.expandLayout.isExpanded()) {
                    holder.expandLayout.collapse();
                    // Writing the flag as well as animating is what lets the row come back in the
                    // same state after it scrolls away and its view is reused.
                    expandedStates[position] = 0;
                } else {
                    holder.expandLayout.expand();
                    expandedStates[position] = 1;
                    // Logs the position of each row that is opened.
                    Logger.log("print", "position: " + position);
                    if(position == 35) {
                        holder.expandLayout.setOnExpansionUpdateListener(new ExpandableLayout.OnExpansionUpdateListener() {
                            @Override
                            public void onExpansionUpdate(float expansionFraction, int state) {
                                activity.faqList.scrollToPosition(35);
                            }
                        });
                    }
                }
            }
        });

        // The answer panel carries the same toggle as the question, so tapping an open answer
        // closes it and clears its flag; unlike the question handler it does no logging.
        holder.expandLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (holder.expandLayout.isExpanded()) {
                    holder.expandLayout.collapse();
                    expandedStates[position] = 0;
                } else {
                    holder.expandLayout.expand();
                    expandedStates[position] = 1;
                }
            }
        });

        // Pushes the stored flag onto the view after the listeners are set. Passing false applies
        // the state at once without animating, so rows do not visibly open or close while
        // scrolling. For example, if row 3 was opened and its holder is reused for row 9, row 9's
        // flag of 0 collapses it immediately, and scrolling back to row 3 reads 1 and shows it
        // open.
        if (expandedStates[position] == 0) {
            holder.expandLayout.collapse(false);
        } else {
            holder.expandLayout.expand(false);
        }
    }


    @Override
    public FaqViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout._1adapter_faq, parent, false);
        return new FaqViewHolder(view);
    }

    /**
     * Holds the question text, answer text and expandable panel found by id in the inflated row,
     * so binding does no repeated lookups. Being an inner class, each holder keeps a reference to
     * its adapter.
     */
    public class FaqViewHolder extends RecyclerView.ViewHolder {
        TextView questionView, answerView;
        ExpandableLayout expandLayout;

        public FaqViewHolder(View itemView) {
            super(itemView);

            questionView = itemView.findViewById(R.id.txtQuestion);
            answerView = itemView.findViewById(R.id.txtAnswer);
            expandLayout = itemView.findViewById(R.id.expandableLayout);
        }
    }
}
