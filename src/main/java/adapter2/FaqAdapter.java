/*
 * Feeds a RecyclerView with a fixed list of question-and-answer pairs, each shown as a question
 * line above an answer that folds open and shut. Questions, answers and open flags are three
 * parallel arrays that share one index, so entry i is questions[i], answers[i] and expanded[i].
 * The RecyclerView calls onCreateViewHolder to inflate a row and onBindViewHolder to fill it.
 * Binding sets the texts, attaches the tap handlers that toggle the answer and record the new
 * state in expanded, and then restores the row's saved open state without animation. The flags
 * live in the adapter rather than in the views, so a row keeps its state when its view is
 * recycled.
 */
package adapter2;

import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import logging.Logger;

import net.cachapa.expandablelayout.ExpandableLayout;

import ph.com.caldevio.generalimobilekit.R;
import ph.com.caldevio.generalimobilekit.activity.FAQActivity;

/**
 * Holds all of its content in memory and takes no data from outside, so the list never changes
 * size after construction. Its only outside link is the FAQActivity it keeps, which it needs to
 * scroll that activity's list.
 */
public class FaqAdapter extends RecyclerView.Adapter<FaqAdapter.FaqViewHolder> {

    /**
     * The question text for each entry, in display order. Its length sets the item count in
     * getItemCount. Index 35 must stay the entry whose answer holds the anchor tag, because
     * onBindViewHolder keeps that position in view by its number. Adding, removing or reordering
     * entries therefore means updating answers, expanded and that number together.
     */
    private String[] questions = {
            "Can I update my personal details and employment information?",
            "Are all the displayed Benefit Plans covered by my membership?",
            "What does the pie chart represent?  What is included in the Availment Consumption figures?",
            "How can I view my benefit availments?",
            "Can I see from CarePortal if my dependents are enrolled with Northwind?",
            "Can Northwind view the records that I create for my family?",
            "How can I follow up on the status of my LOA Request?",
            "Can I request an LOA for my dependents?",
            "Can I request multiple LOA's within the day?",
            "Can I cancel my LOA Request?",
            "How will I know that status of my Reimbursement Claim?",
            "Can I file a reimburement claim for my dependents?",
            "Can I file multiple Reimbursement Claims within the day?",
            "I made a mistake in filing my reimbursement claim.  Can I cancel it and submit another one?",
            "It says in CarePortal that my reimbursement claim has been approved.  Where can I find the payment details?",
            "I requested for a call back but I want to be contacted on another number instead of my registered phone number.  Can I specify the phone number to be used on Call Back Request?",
            "How do I know if my callback request was received?",
            "What is Telemedicine?",
            "Advantages of telemedicine?",
            "What medical specialists does your 24/7 Call-A-Doc service have on board?",
            "How can I avail of the service?",
            "What can I expect when I call the hotline numbers? If",
            "Can I use this service for second opinion or interpretation of lab results?",
            "Can I see the doctor or have a face-to-face consultation?",
            "Does the 24/7 Call-A–Doc service issue a Prescription? Will it be honored in any pharmacy?",
            "Is 24/7 Call-A-Doc for emergency situations? What possible illnesses can be treated through telemedicine?",
            "Can I use it for our family members?",
            "Medical information is considered “private”; how do you ensure privacy of information?",
            "What is the Doctor's Journal?",
            "Can I create entries in the Doctor's Journal for my dependents?",
            "Will Northwind be able to access or record things that I put in the journal.",
            "How does the Medicine Reminder work?",
            "Can I create a Medicine Reminder for someone other than myself?",
            "How can I become a Northwind member?",
            "Where can I get information about Northwind's products?",
            "What are the standard exclusions or limitations of a medical insurance plan?",
            "What is a tracker?",
            "How long is the syncing process the first time I connect my tracker?",
            "My tracker is connected but I still cannot see all my data?",
            "How do I manually sync my tracker?",
            "How does the syncing process work?",
            "To whom can I send my concerns with regards to my CarePortal account?",
            "I forgot my password. What do I do?",
            "I forgot my user ID.  What now?",
            "I use a different email  / cellphone number now from what I used to register in CarePortal. How do I change my registration details?",
            "I did not receive an OTP when I changed my password.",
            "I did not receive a link in my email when I changed my password.",
            "I tried to register but the app is asking for a certificate number. I don't know my certificate number.",
            "I tried to register but the app is saying my email address/mobile number is already registered/being used.",
            "I entered all the correct information during registration and the app is saying that my information is not found/already exist. What gives?",
            "Both my previous and current employers provide Northwind insurance coverage to employees.  I had a CarePortal account with my previous company using my personal email/personal mobile phone to register. (1) Do I need to register again and; (2) can I still use the same email/mobile number?",
            "I look at the Dashboard and MBL is Zero, Insurance Coverage is Zero.",
            "My Account says Lapsed Status/No longer active. What does this mean?",
            "The app always says \"Error in Server. Check your internet connection\". My internet is stable, though. What should I do?",
            "It takes so long for the app to load.",
            "My personal information (name, birthdate) is incorrect. What do I need to do to have it corrected?"

    };
    /**
     * The answer for each entry, matched to questions by index. The answers are HTML fragments,
     * not plain text: line breaks are written as br tags, some phrases use b tags, and one answer
     * carries an anchor. onBindViewHolder runs each one through Html.fromHtml before showing it. A
     * raw newline in these strings would be folded into a space, so new line breaks need a br tag.
     */
    private String[] answers = {
            "CarePortal only allows updating of profile picture, email address, mobile number and password. To do so, tap on the PROFILE icon at the bottom of the screen, then tap on the three dots on the upper right hand corner of the My Profile screen, and select which information you want to update.<br/><br/>If you want to change other information such as your personal and employment details, you may reach out to your HR department to further assist you.",
            "Yes, the app only shows benefits that are covered by your plan.  If you need further details about your benefits, please contact your HR department.",
            "The pie chart serves as a graphical representation of your overall consumption. The red part of the graph shows your total consumption and the green represents your remaining limit.  All approved availments (used and unused) are already deducted from your benefit limit.  If you have unused availments, please email our Alarm Center at alarmcenter@northwind.example (Subject: Unused Availments) to correct your record.",
            "Tap on the Benefits icon at the bottom of the screen, then tap on the View Benefit Availments.  This feature shows all your availment details including the date of availment and the availment amount.  All approved availments (used and unused) are already deducted from your benefit limit.  If you have unused availments, please email our Alarm Center at alarmcenter@northwind.example (Subject: Unused Availments) to correct your record.",
            "Yes, you can.  To check whether or not your dependent is enrolled with Northwind, tap the FAMILY icon at the bottom of the home screen. Dependents currently enrolled will have the Northwind Logo beside the member's name.",
            "No, we cannot view or access records that you create in CarePortal.  Those are stored in your phone's internal storage or memory.  Northwind can only view information that you submit to us such as LOA Request, Reimbursement Request and Beneficiary nomination.",
            "The Notes and Discussion feature provides you with a platform to chat with our Alarm Center representatives regarding your LOA request.  You can use it to follow up on the status of your request or any other inquiry regarding your LOA.",
            "Yes, you can request for an LOA for your dependents who are currently enrolled with Northwind.  To do so, tap on CREATE REQUEST located next to the LOA REQUISTION menu item.  In the \"LOA For\" section, choose the dependent that you are requesting the LOA for.",
            "Yes, you can submit multiple LOA's within the same day.  All LOA submitted are subject to evaluation by Northwind.",
            "Yes, you may cancel your request via CarePortal provided it has not been approved yet by Northwind.  To cancel your LOA request, go to the Discussion and Notes section of the LOA and tap on CANCEL REQUEST.  <br/><br/>If your LOA has already been approved and you wish to cancel it, you may do either of the following: <br/>1) Use the Discussion and Notes section to chat with a Northwind representative   OR<br/>2) Send an email to alarmcenter@northwind.example (Subject: Request Cancellation of LOA)",
            "The Notes and Discussion feature provides you with a platform to chat with our Claims representatives regarding your Reimbursement Claim.  You can use it to follow up on the status of your request or any other inquiry regarding your request.  You may also send an email to claims@northwind.example (Subject: Claims Inquiry).",
            "Yes, you can file a Reimbursement Claim for your dependents who are currently enrolled with Northwind.  To do so, tap on FILE A CLAIM located next to the REIMBURSEMENT CLAIM menu item.  In the \"Reimbursement For\" section, choose the dependent that you are claiming for.",
            "Yes, you can submit multiple reimbursement claims within the same day.  All claims submitted are subject to evaluation by Northwind.",
            "Yes, you may cancel your request via CarePortal provided it has not been approved yet by Northwind.  To cancel your request, go to the Discussion and Notes section of the claim and tap on CANCEL THIS REQUEST.  <br/><br/>If your reimbursement claim has already been approved and you wish to cancel it, you may Use the Discussion and Notes section to chat with a Northwind representative or send an email to claims@northwind.example (Subject: Request Cancellation of Reimbursement).",
            "Currently, Northwind sends a copy of the payment details, either hardcopy or email, to you and/or your HR department.  We are working on enhancements to the app to make this information available through CarePortal.",
            "Yes, you can specify the contact number that you want to be called on upon requesting for a call back.",
            "The app will notify you that the call back request has been received.",
            "Telemedicine is a healthcare delivery model established over 40 years ago, beginning as a way for hospitals to extend care to patients in remote areas. Through technological advances, it has transformed into an efficient and convenient model of care.",
            "1. Convenience – you don’t need to leave your home/office to have a medical consultation, no lining up or waiting for the doctor;<br/><br/>2. Prevention – because of easy access, early intervention can be done preventing further development of your illness;<br/><br/>3. Cost savings – save on travel and other health expenses;<br/><br/>4. Thorough consultation – with telemedicine, medical management revolves around you, the patient.",
            "Most medical specialties are available at our partner’s Telemedicine Center, some of which are OB-Gyne, Pediatrics, Family Medicine, Endocrinology, General Practitioner and many more.",
            "You may access the 24/7 Call-A-Doc thru the CarePortal mobile app. Click on the Talk to a Doctor to call directly any of the hotline numbers listed or to schedule a call back.",
            "If you’re a first-time caller, please expect the following:<br/><br/>1. Eligibility check – our Telemedical Assistant will ask several questions pertaining to your eligibility;<br/><br/>2. Profile creation – a file will be created for you to keep all your records in one name;<br/><br/>3. Past medical history – our nurse will obtain pertinent information so our doctors can keep track of your medical history;<br/><br/>4. Consultation – our doctors will ask questions based on your illness where the Initial assessment is made. These steps will ensure that you receive the most appropriate care from our doctors. This whole process will take about 10 minutes, depending on your condition.",
            "Yes. You can call to seek more information about your condition or send a copy of your lab results for medical interpretation.",
            "Our partner’s policy does not allow doctors to see patients outside the telemedicine center.",
            "If needed, an e-prescription is sent to your registered email address after the consultation. Please make sure you register an active email address.",
            "No. 24/7 Call – A – Doc is for outpatient, non-emergency cases only. Most outpatient, non- emergency illnesses can be managed by telemedicine. If your condition requires a face-to- face consultation or ER visit, the doctors or telemedical assistant will refer you accordingly.",
            "Yes, if they are eligible dependents and are registered members of Northwind.",
            "Medical information access is limited exclusively to the telemedicine doctors and through our partner’s state-of-the-art systems, ensuring data privacy with encryption protocols.",
            "Doctor's Journal is a feature of CarePortal where you can take notes of your conversations with your or your family's doctor.  This is very useful in recalling your doctor's instructions, in case you misplace prescriptions and other out-patient instructions.",
            "Yes, you can create Doctor's Journal entries for dependents, whether or not they are enrolled with Northwind.",
            "No, we cannot view or access records that you create in CarePortal.  Those are stored in your phone's internal storage or memory.  Northwind can only view information that you submit to us such as LOA Request, Reimbursement Request and Beneficiary nomination.",
            "The Medicine Reminder is a helpful feature for taking your prescribed medicine or administering the medicine to your dependents.  When you create an entry in the Medicine Reminder, it creates an alarm on your mobile phone that is set to the date and time that you indicated on your reminder entry.",
            "Yes, you can create reminders for anyone that you are responsible for administering medicine.",
            "We currently offer Employee Benefits products to companies.  To become a member, your employer must have chosen Northwind to provide life and medical benefits to its employees.  Please inquire with your HR about your current coverage.",
            "You can either tap on the Products and Services tab on CarePortal, visit our website at www.northwind.example, send us an email at inquiry@northwind.example, or call us at (02) 555-0100.",
            "To see the list of standard exclusions and limitations, visit <a href='https://www.northwind.example/faqs/'>https://www.northwind.example/faqs/</a>",
            "A tracker is an app or device that you use to track fitness activities and health measurements. You can connect many different tracking apps or devices to your account.",
            "When performing a sync for the first time, there could be a large volume of data being synced. This process can take up to a few minutes.",
            "We recommend that you disconnect and reconnect your tracker. That will force the app to re-sync your data.<br/>If this method does not work, please delete the application, reinstall the app and reconnect your tracker.",
            "To manually sync your tracker, simply disconnect and reconnect it. You should only need to do this if you are experiencing issues with syncing your data.",
            "Data from your connected tracker accounts is automatically synced once you've connected them. This syncing happens regularly but not in realtime so you may experience a slight delay before you see new data on the app.",
            "Kindly email your concerns to customercare@northwind.example with a subject CarePortal Inquiry.",
            "Not to worry, it happens to the best of us.  CarePortal offers a convenient way to reset your password. Just click on the \"Forgot Password\" button located at the lower right portion of the login page (below the User Name line). CarePortal will send either an email link or an OTP, depending on whether you used email or mobile number to register, so that you can create a new password.<br/><br/>If you urgently need to request for an LOA, you may reach out to us via the following channels:<br/><b>(1) Call our 24/7 Customer Care Hotlines:</b> <br/>      (632) 8555.0100 - NCR and Luzon<br/>      (032) 555.0101 or (032) 555.0102 - for Visayas and Mindanao<br/><b>(2) Send an SMS to any of our 24/7 Customer Care Mobile numbers:</b><br/>     <b>NCR and Luzon</b><br/>      (63) 917.5550103 (Globe)<br/>      (63) 932.5550104 (Sun)<br/>      (63) 939.5550105 (Smart)<br/>     <b>Visayas and Mindanao</b><br/>      (63) 967.5550106  (Globe)<br/>      (63) 925.5550107 (SUN)",
            "That's okay, we got you.  If you forgot your username, send an email to <b>customercare@northwind.example with the SUBJECT: CarePortal User Name Concern.</b> Please provide your Full Name and Company Name. If you can provide your certificate ID or medical card ID, that would hasten the search process. We may also need to contact you for further details.<br/><br/>For your security, we will reset your password once we provide the registered username to you.  When you login, you will automatically be asked to nominate a new password.<br/><br/>If you urgently need to request for an LOA, you may reach out to us via the following channels:<br/><b>(1) Call our 24/7 Customer Care Hotlines:</b> <br/>      (632) 8555.0100 - NCR and Luzon<br/>      (032) 555.0101 or (032) 555.0102 - for Visayas and Mindanao<br/><b>(2) Send an SMS to any of our 24/7 Customer Care Mobile numbers:</b><br/>     <b>NCR and Luzon</b><br/>      (63) 917.5550103 (Globe)<br/>      (63) 932.5550104 (Sun)<br/>      (63) 939.5550105 (Smart)<br/>     <b>Visayas and Mindanao</b><br/>      (63) 967.5550106  (Globe)<br/>      (63) 925.5550107 (SUN)",
            "We understand. Change is one of the very few constants in life. <br/><br/>To update your registration details, just send us an email at customercare@northwind.example with the SUBJECT: CarePortal Registration Details Update.  Please provide the following information: <br/>(1) Full Name<br/>(2) Company Name<br/>(3) New email and/or mobile number<br/><br/>If you can provide your certificate ID or medical card ID, that would hasten the search process. We may also need to contact you for further details.",
            "We're sorry to hear that.  OTP is sometimes delayed especially in areas where mobile signal is intermittent.  Give it a few minutes before trying to resend an OTP.  If the problem persists, please send us an email at customercare@northwind.example with the SUBJECT: OTP not received.  Please include your full name, company name and mobile number used for the OTP.  <br/><br/>If you can provide your certificate ID or medical card ID, that would hasten the search process. We may also need to contact you for further details.",
            "We're sorry to hear that.  Have you checked your junk/spam email folder? Email restrictions usually will put mails from unrecognized senders in the junk/spam folder.  Mailbox size may also factor into this. If a mailbox is full, it will not be able to receive new messages until space is freed up. If the problem persists, please send us an email at customercare@northwind.example with the SUBJECT: Email link not received. Please include your full name, company name and email address used for the OTP.  <br/><br/>If you can provide your certificate ID or medical card ID, that would hasten the search process. We may also need to contact you for further details.",
            "Certificate numbers are the fastest way to access your information. This is why the certificate number is included in the information Northwind shares with your HR department. You may approach you HR partner to get this information.  <br/><br/>You may also email us at <b>customercare@northwind.example with the SUBJECT: Request for Certificate Number.</b> Please include your full name, company name and email address. To ensure that your information is protected, we will inform your HR department of your request and will send the certificate number to them. We will inform you once we have communicated the certificate number to your HR department.<br/><br/>If you urgently need to request for an LOA, you may reach out to us via the following channels:<br/><b>(1) Call our 24/7 Customer Care Hotlines:</b> <br/>      (632) 8555.0100 - NCR and Luzon<br/>      (032) 555.0101 or (032) 555.0102 - for Visayas and Mindanao<br/><b>(2) Send an SMS to any of our 24/7 Customer Care Mobile numbers:</b><br/>     <b>NCR and Luzon</b><br/>      (63) 917.5550103 (Globe)<br/>      (63) 932.5550104 (Sun)<br/>      (63) 939.5550105 (Smart)<br/>     <b>Visayas and Mindanao</b><br/>      (63) 967.5550106  (Globe)<br/>      (63) 925.5550107 (SUN)",
            "Your company may have already pre-registered you to CarePortal, in which case, hurray! No need to register, you can go directly to the Sign In page and log in using the credentials provided to you by your HR department. If you did not receive your credentials, you may reach out to your HR partner. <br/><br/>You may also email us at <b>customercare@northwind.example with the SUBJECT: Pre-registration credentials.</b> Please include your full name, company name and email address. To ensure that your information is protected, we will inform your HR department of your request and will send the information to them. We will inform you once we have communicated the credentials to your HR department.<br/><br/>If you urgently need to request for an LOA, you may reach out to us via the following channels:<br/><b>(1) Call our 24/7 Customer Care Hotlines:</b> <br/>      (632) 8555.0100 - NCR and Luzon<br/>      (032) 555.0101 or (032) 555.0102 - for Visayas and Mindanao<br/><b>(2) Send an SMS to any of our 24/7 Customer Care Mobile numbers:</b><br/>     <b>NCR and Luzon</b><br/>      (63) 917.5550103 (Globe)<br/>      (63) 932.5550104 (Sun)<br/>      (63) 939.5550105 (Smart)<br/>     <b>Visayas and Mindanao</b><br/>      (63) 967.5550106  (Globe)<br/>      (63) 925.5550107 (SUN)",
            "We apologize for this. We feel your frustration. Please be assured that we will get to the bottom of this issue. May we ask for the following information that you are using to register by sending an email to <b>customercare@northwind.example with the SUBJECT: Registration Issue</b> :<br/>(1) Certificate number used to register<br/>(2) Birthdate<br/><br/>We may also need to contact you for further details.<br/><br/>If you urgently need to request for an LOA, you may reach out to us via the following channels:<br/><b>(1) Call our 24/7 Customer Care Hotlines:</b> <br/>      (632) 8555.0100 - NCR and Luzon<br/>      (032) 555.0101 or (032) 555.0102 - for Visayas and Mindanao<br/><b>(2) Send an SMS to any of our 24/7 Customer Care Mobile numbers:</b><br/>     <b>NCR and Luzon</b><br/>      (63) 917.5550103 (Globe)<br/>      (63) 932.5550104 (Sun)<br/>      (63) 939.5550105 (Smart)<br/>     <b>Visayas and Mindanao</b><br/>      (63) 967.5550106  (Globe)<br/>      (63) 925.5550107 (SUN)",
            "First of all, we commend you for your excellent choice in employers. To answer your questions: (1) No, you don't need to re-register and; (2) Yes, you can use still use the same email/mobile number.  However, we need the following information from you so that our team can work their magic and make this happen:<br/>(1) Full Name<br/>(2) Current Company<br/>(3) Former Company<br/>(4) Email/mobile number used to register with CarePortal<br/><br/>Please send the above to <b>customercare@northwind.example with the SUBJECT: CarePortal Account Re-Use</b>. If you can provide your certificate ID or medical card ID with your current employer, that would hasten the search process.",
            "It might take a few seconds for the updated information to display on the dashboard so we kindly ask for your patience. There might also be an updated version of the app. Kindly check if you have installed the updated version. If not, you may download our latest updates from Play Store or App Store just search for \"CarePortal PH\". <br/><br/>If the issue persists, send an email to <b>customercare@northwind.example with the SUBJECT: CarePortal MBL Concern.</b>",
            "We apologize for this inconvenience. There sometimes is a lag in updating account status in CarePortal. We are working to fix this.<br/><br/>If you urgently need to request for an LOA, you may reach out to us via the following channels:<br/><b>(1) Call our 24/7 Customer Care Hotlines:</b> <br/>      (632) 8555.0100 - NCR and Luzon<br/>      (032) 555.0101 or (032) 555.0102 - for Visayas and Mindanao<br/><b>(2) Send an SMS to any of our 24/7 Customer Care Mobile numbers:</b><br/>     <b>NCR and Luzon</b><br/>      (63) 917.5550103 (Globe)<br/>      (63) 932.5550104 (Sun)<br/>      (63) 939.5550105 (Smart)<br/>     <b>Visayas and Mindanao</b><br/>      (63) 967.5550106  (Globe)<br/>      (63) 925.5550107 (SUN)",
            "We are constantly working to improve CarePortal and sometimes, this requires us to take it offline. We try to make sure to announce via SMS if the app will be under maintenance and when it becomes available again. We thank you for your patience during this process.<br/><br/>If you urgently need to request for an LOA, you may reach out to us via the following channels:<br/><b>(1) Call our 24/7 Customer Care Hotlines:</b> <br/>      (632) 8555.0100 - NCR and Luzon<br/>      (032) 555.0101 or (032) 555.0102 - for Visayas and Mindanao<br/><b>(2) Send an SMS to any of our 24/7 Customer Care Mobile numbers::</b><br/>     <b>NCR and Luzon:</b><br/>      (63) 917.5550103 (Globe)<br/>      (63) 932.5550104 (Sun)<br/>      (63) 939.5550105 (Smart)<br/>     <b>Visayas and Mindanao:</b><br/>      (63) 967.5550106  (Globe)<br/>      (63) 925.5550107 (SUN)",
            "Thank you for your feedback. This helps us improve CarePortal to better serve you. <br/><br/>If you urgently need to request for an LOA, you may reach out to us via the following channels:<br/><b>(1) Call our 24/7 Customer Care Hotlines:</b> <br/>      (632) 8555.0100 - NCR and Luzon<br/>      (032) 555.0101 or (032) 555.0102 - for Visayas and Mindanao<br/><b>(2) Send an SMS to any of our 24/7 Customer Care Mobile numbers:</b><br/>     <b>NCR and Luzon</b><br/>      (63) 917.5550103 (Globe)<br/>      (63) 932.5550104 (Sun)<br/>      (63) 939.5550105 (Smart)<br/>     <b>Visayas and Mindanao</b><br/>      (63) 967.5550106  (Globe)<br/>      (63) 925.5550107 (SUN)",
            "No worries, we can fix this.  Kindly reach out to your HR department to provide the correct information. They will endorse that to us so that we can implement the change.<br/><br/>If you urgently need to request for an LOA, you may reach out to us via the following channels:<br/><br/><b>(1) Call our 24/7 Customer Care Hotlines:</b> <br/>      (632) 8555.0100 - NCR and Luzon<br/>      (032) 555.0101 or (032) 555.0102 - for Visayas and Mindanao<br/><b>(2) Send an SMS to any of our 24/7 Customer Care Mobile numbers:</b><br/>     <b>NCR and Luzon</b><br/>      (63) 917.5550103 (Globe)<br/>      (63) 932.5550104 (Sun)<br/>      (63) 939.5550105 (Smart)<br/>     <b>Visayas and Mindanao</b><br/>      (63) 967.5550106  (Globe)<br/>      (63) 925.5550107 (SUN)"

    };
    /**
     * One open-or-closed flag per position: 0 means collapsed and 1 means expanded. Every entry
     * starts at 0, so all answers are closed at first. onBindViewHolder reads and writes it at the
     * bound position with no bounds check, so it must be at least as long as questions. If it were
     * shorter, binding or tapping a later row would throw ArrayIndexOutOfBoundsException.
     */
    private int[] expanded = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    int spareCount=0;
    /**
     * The activity that owns this adapter, set once in the constructor. The adapter reads its
     * faqList field to scroll the list while entry 35 expands.
     */
    FAQActivity activity;

    /**
     * Needs the owning FAQActivity because the scroll-on-expand behaviour for entry 35 goes
     * through that activity's list.
     */
    public FaqAdapter(FAQActivity activity) {
        this.activity = activity;
        // Passes the lengths of the three parallel arrays to Logger.log under the tag print. This
        // puts the expanded, answers and questions sizes side by side so they can be compared when
        // content is edited.
        Logger.log("print", "" + expanded.length + " size: " + answers.length + " " + questions.length);
    }

    /**
     * Counts rows by questions alone. If answers or expanded were shorter than questions, the size
     * mismatch would not show here; it would only surface when a short array is indexed during
     * binding.
     */
    @Override
    public int getItemCount() {
        return questions.length;
    }

    /**
     * Runs for every row that scrolls into view, including recycled views that still carry
     * listeners and expansion state from the entry they showed before. The method therefore resets
     * or replaces each of those before restoring this entry's state. The position is final because
     * the click listeners below capture it. That captured value only holds while this view shows
     * this entry; the next bind replaces both listeners with new ones.
     */
    @Override
    public void onBindViewHolder(FaqViewHolder holder, final int position) {
        holder.questionView.setText(questions[position]);
        // Html.fromHtml turns the stored fragment into styled text. The br tags become line
        // breaks, b tags become bold spans, and the anchor becomes a URL span that the next two
        // lines make tappable.
        holder.answerView.setText(Html.fromHtml(answers[position]));
        // Without LinkMovementMethod, the URL span from the anchor would show as styled text but
        // taps would not open it.
        holder.answerView.setMovementMethod(LinkMovementMethod.getInstance());
        // Makes the answer text take taps so that touches on a link reach the movement method
        // instead of passing through to the layout underneath.
        holder.answerView.setClickable(true);
        // Clears any expansion listener left from an earlier bind. Otherwise a recycled view that
        // last showed entry 35 would keep scrolling the list to position 35 whenever this entry
        // opened or closed.
        holder.expandableLayout.setOnExpansionUpdateListener(null);

        // A tap on the question toggles its answer. It opens a closed answer or closes an open
        // one, and writes the result into expanded at the same moment. That keeps the flag
        // matching what is on screen, so a later rebind restores the same state.
        holder.questionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The choice is made from the layout's live state rather than from expanded, which
                // only comes into play when the row is bound. For example, tapping position 3
                // while it is closed leads to expand() and sets expanded[3] to 1. A second tap
                // finds it open, calls collapse() and sets expanded[3] back to 0.
                if (holder.expandableLayout.isExpanded()) {
                    // The no-argument collapse animates the close, unlike collapse(false) further
                    // down, which closes at once during binding.
                    holder.expandableLayout.collapse();

                    // Storing 0 here means that if the row scrolls away and comes back, binding
                    // closes it without animation instead of showing it open.
                    expanded[position] = 0;
                } else {
                    // Animates the answer open. Any scroll listener for entry 35 is attached right
                    // after this call and only catches the expansion updates that follow it.
                    holder.expandableLayout.expand();
                    // Recording 1 keeps the answer open across recycling: the next bind of this
                    // position reads the flag and calls expand(false).
                    expanded[position] = 1;
                    // Passes the expanded position to Logger.log under the tag print. This shows
                    // which index a tap mapped to, for example when checking that entry 35 is the
                    // one with the link.
                    Logger.log("print", "position: " + position);

                    // Keep the item with the exclusions link in view while it expands
                    if(position ==35){
                        // Entry 35's answer sits near the end of the list. As it opens below the
                        // visible area, the answer could be pushed off screen, so the list is
                        // scrolled on each animation update to keep the row showing. The listener
                        // is set here only on the open path, and nothing in the click handlers
                        // removes it. It stays on the layout until the next bind clears it, so the
                        // close animation of entry 35 also scrolls the list while the listener is
                        // present.
                        holder.expandableLayout.setOnExpansionUpdateListener(new ExpandableLayout.OnExpansionUpdateListener() {
                            @Override
                            public void onExpansionUpdate(float expansionFraction, int state) {
                                // scrollToPosition moves the list only as far as it takes to make
                                // position 35 visible. It is called with the entry's index, not
                                // with the holder's current position, so it depends on index 35
                                // still being the link entry.
                                activity.faqList.scrollToPosition(35);
                            }
                        });
                    }
                }
            }
        });
        // Taps on the answer area also toggle the entry, so an open answer can be closed where it
        // is read without going back to the question line. This path writes expanded like the
        // question handler does, but it neither logs nor attaches the scroll listener for entry
        // 35.
        holder.expandableLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps on the link inside the answer text are handled by the link movement method
                // on the text view. Taps on the rest of the expandable area reach this toggle.
                if (holder.expandableLayout.isExpanded()) {
                    holder.expandableLayout.collapse();

                    // Keeps the flag in step with the close, as the question handler does, so this
                    // path and the question path leave the same saved state.
                    expanded[position] = 0;
                } else {
                    holder.expandableLayout.expand();
                    // Marks the entry open so a rebind shows it expanded, just as it would after a
                    // tap on the question.
                    expanded[position] = 1;
                }
            }
        });


        // Restores the saved state last, after the listeners are set, so that a recycled view
        // showing another entry's open or closed state is corrected before it is drawn.
        if (expanded[position] == 0) {
            // Passing false applies the state at once with no animation. Binding happens as rows
            // scroll in, and animating there would make every recycled row visibly fold open or
            // shut.
            holder.expandableLayout.collapse(false);
        } else {
            // Opens the answer instantly for entries the user left expanded, so scrolling back to
            // one shows it already open.
            holder.expandableLayout.expand(false);
        }

    }

    /**
     * Builds a new, empty row. The content and listeners are added later in onBindViewHolder, and
     * the RecyclerView may reuse this one view for many positions.
     */
    @Override
    public FaqViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row to the parent itself.
        // Passing the parent still lets the layout parameters from the row layout apply.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout._1adapter_faq, parent, false);

        // The holder looks up the question, answer and expandable views once here, so binding does
        // not search the view tree each time.
        return new FaqViewHolder(view);
    }

    /**
     * Caches the three views of one row so onBindViewHolder can reach them directly. It is an
     * inner class, so every holder keeps a reference to this adapter.
     */
    public class FaqViewHolder extends RecyclerView.ViewHolder {
        /**
         * Shows the question string, and also acts as the tap target that opens and closes the
         * answer.
         */
        TextView questionView;
        /**
         * Shows the HTML-rendered answer. It sits inside expandableLayout, which hides or shows
         * it.
         */
        TextView answerView;
        /**
         * The folding container around the answer. Its own expanded state is what the click
         * handlers read, and its animation updates drive the scrolling for entry 35.
         */
        ExpandableLayout expandableLayout;

        /**
         * Fills its three fields from the inflated row. Each ID must exist in the row layout;
         * findViewById returns null for an ID it cannot find, and the first use of that field in
         * binding would then throw NullPointerException.
         */
        public FaqViewHolder(View view) {
            super(view);
            // The casts have to match the view types declared in the row layout. A different
            // widget under one of these IDs would cause a ClassCastException when the holder is
            // created.
            questionView = (TextView) view.findViewById(R.id.txtQuestion);
            answerView = (TextView) view.findViewById(R.id.txtAnswer);
            // This must be the container that holds answerView, because collapsing it is the only
            // thing that hides the answer text.
            expandableLayout= (ExpandableLayout)view.findViewById(R.id.expandableLayout);


        }
    }
}
