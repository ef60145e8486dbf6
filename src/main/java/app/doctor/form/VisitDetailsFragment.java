/*
 * Shows the details of one visit in three tabs: notes, image attachments grouped by category, and
 * audio entries. Each tab reads matching rows for the current visit code and member code from the
 * default Realm and puts them into a RecyclerView. onCreateView binds the views, attaches
 * listeners, then opens Realm and loads the visit; every later load relies on the realm and visit
 * fields set there. Picking a category replaces the header with a three-per-row image grid. New
 * notes are written back to Realm in a transaction. Other clicks either hand off to
 * DashboardActivity.openScreen or toggle overlays and hint bubbles.
 */
package app.doctor.form;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.makeramen.roundedimageview.RoundedImageView;

import io.realm.exceptions.RealmException;
import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

import app.util.Checkable;
import app.util.AppUtils;
import app.config.AppState;
import app.config.UserSession;
import app.data.ContactRecord;
import app.data.Invoice;
import app.data.Order;
import app.data.Product;
import app.data.Task;
import app.adapters2.AudioJournalAdapter;
import app.adapters2.CategoryAdapter;
import app.adapters2.ImageGridAdapter;
import app.adapters2.NotesAdapter;
import logging.Logger;
import ph.NamedValue;
import ph.ImageRow;
import model.AudioItem;
import model.ImageListItem;
import model.NoteItem;

import ph.com.caldevio.generalimobilekit.activity.initialactivity.DashboardActivity;
import ph.com.caldevio.generalimobilekit.R;

/**
 * Fragment for one visit that also serves as its own click listener, so onClick switches on the
 * view id for every view registered in setClickListeners.
 */
public class VisitDetailsFragment extends Fragment implements View.OnClickListener, Checkable {
    private DashboardActivity activity;
    private View rootView;
    private Realm realm;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Latest query results for each tab, replaced on every reload; they are only iterated to build
     * adapter items and are not observed for changes.
     */
    private RealmResults<Task> visitResults;
    private RealmResults<Order> notesResults;
    private RealmResults<Invoice> attachmentResults;
    private NotesAdapter attachmentAdapter;
    private AudioJournalAdapter visitAdapter;
    private ImageGridAdapter imagesAdapter;
    private ImageView imgBack, imgSend, imgAdd, imgSettings, viewImage;
    private EditText txtMessageBox;
    private TextView txtDoctorName, txtSpecialization, txtCategory, txtNotes, txtAttachment, txtAudio, txtDeleteImage, txtUploadImage, txtUploadFile;
    private TextView txtFileCount;
    private ConstraintLayout footerContainer, headerContainer, uploadedFilesContainer, viewImageContainer;
    private ConstraintLayout closeSettingsContainer;
    private ConstraintLayout bubbleContainer, bubble1, bubble2, bubble3, bubble4;
    private CardView imagesContainer,settingsContainer;
    private CardView visitDetailsContainer;
    private LinearLayout noRecordsContainer;
    private RecyclerView notesRecycler;
    private RecyclerView audioRecycler;
    private RecyclerView imageCategoryRecycler;
    private RecyclerView imagesRecycler;
    /**
     * Set when delete is chosen in the category view, so the image grid shows its delete icons,
     * and reset when that view is closed.
     */
    public Boolean imageDeleted = false;

    private Product doctor;
    private View notesLine, attachmentLine, audioLine;
    private RoundedImageView profileImage;
    private ContactRecord visit;
    /**
     * Selected tab: 1 notes, 2 image categories, 3 audio. It starts at 1, so showTab(1) does
     * nothing until another tab has been shown, and loadVisitData calls loadNotes directly for the
     * first screen.
     */
    private int currentTab = 1;
    /**
     * Step in the audio-tab hint bubbles: 0 before the first tap on the bubble overlay, 1 after
     * bubble4 has been shown; onClick resets it to 0 when the overlay closes.
     */
    private int bubbleState = 0;
    /**
     * Image items of the current visit, filled by loadCategoryList and read by showCategory. It
     * stays null until the category list has been loaded at least once, so showCategory must only
     * run after it.
     */
    private ArrayList<ImageListItem> notes;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout._1fragment_visit_details, container, false);

        // The order matters: bindViews fills the view fields that setClickListeners and
        // loadVisitData dereference, and loadVisitData opens the realm that every tab loader
        // queries.
        bindViews();
        setClickListeners();
        loadVisitData();

        return rootView;
    }

    /**
     * Switches tabs by recolouring the three labels, showing one underline, and showing only that
     * tab's list and its footer (message box and send for notes, add button for the other two)
     * before reloading the tab's data. Asking for the tab already shown, or for any number other
     * than 1 to 3, changes nothing.
     */
    protected void showTab(int tab) {
        if (tab == 1) {
            if (currentTab != 1) {
                currentTab = 1;

                txtNotes.setTextColor(ContextCompat.getColor(activity, R.color._1plum));
                txtAttachment.setTextColor(Color.parseColor("#B6B6B6"));
                txtAudio.setTextColor(Color.parseColor("#B6B6B6"));
                notesLine.setVisibility(View.VISIBLE);
                attachmentLine.setVisibility(View.GONE);
                audioLine.setVisibility(View.GONE);
                swipeRefresh.setVisibility(View.VISIBLE);
                imageCategoryRecycler.setVisibility(View.GONE);
                audioRecycler.setVisibility(View.GONE);
                txtMessageBox.setVisibility(View.VISIBLE);
                imgSend.setVisibility(View.VISIBLE);
                footerContainer.setVisibility(View.GONE);
                imgAdd.setVisibility(View.GONE);

                // The notes list is rebuilt on each return to this tab, so notes saved meanwhile
                // appear.
                loadNotes();
            }
        } else if (tab == 2) {
            if (currentTab != 2) {
                currentTab = 2;

                txtNotes.setTextColor(Color.parseColor("#B6B6B6"));
                txtAttachment.setTextColor(ContextCompat.getColor(activity, R.color._1plum));
                txtAudio.setTextColor(Color.parseColor("#B6B6B6"));
                notesLine.setVisibility(View.GONE);
                attachmentLine.setVisibility(View.VISIBLE);
                audioLine.setVisibility(View.GONE);
                swipeRefresh.setVisibility(View.GONE);
                imageCategoryRecycler.setVisibility(View.VISIBLE);
                audioRecycler.setVisibility(View.GONE);
                txtMessageBox.setVisibility(View.GONE);
                imgSend.setVisibility(View.GONE);
                footerContainer.setVisibility(View.VISIBLE);
                imgAdd.setVisibility(View.VISIBLE);

                loadCategoryList();
            }
        } else if (tab == 3) {
            if (currentTab != 3) {
                currentTab = 3;

                txtNotes.setTextColor(Color.parseColor("#B6B6B6"));
                txtAttachment.setTextColor(Color.parseColor("#B6B6B6"));
                txtAudio.setTextColor(ContextCompat.getColor(activity, R.color._1plum));
                notesLine.setVisibility(View.GONE);
                attachmentLine.setVisibility(View.GONE);
                audioLine.setVisibility(View.VISIBLE);
                swipeRefresh.setVisibility(View.GONE);
                imageCategoryRecycler.setVisibility(View.GONE);
                audioRecycler.setVisibility(View.VISIBLE);
                txtMessageBox.setVisibility(View.GONE);
                imgSend.setVisibility(View.GONE);
                txtMessageBox.setVisibility(View.GONE);
                imgSend.setVisibility(View.GONE);
                footerContainer.setVisibility(View.VISIBLE);
                imgAdd.setVisibility(View.VISIBLE);

                swipeRefresh.setVisibility(View.GONE);

                loadVisitList();
            }
        }
    }

    /**
     * Fills the audio tab with one AudioItem per matching Task and attaches a fresh adapter each
     * time. The same noRecordsContainer is shared by all tabs, so its visibility always reflects
     * whichever list was loaded last.
     */
    public void loadVisitList() {
        // Matches Task rows whose description equals the visit code, whose total equals the
        // signed-in member code and whose done flag is false.
        visitResults = realm.where(Task.class).equalTo("description", visit.getVisitCode())
                .equalTo("total", AppState.profile.memberCode)
                .equalTo("done", false)
                .findAll();


        ArrayList<AudioItem> items = new ArrayList<>();
        AudioItem audioItem;
        for (Task task : visitResults) {
            audioItem = new AudioItem(task);
            items.add(audioItem);
        }

        visitAdapter = new AudioJournalAdapter(items, activity);

        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        audioRecycler.setHasFixedSize(true);
        audioRecycler.setLayoutManager(layoutManager);
        audioRecycler.setAdapter(visitAdapter);

        // With no rows the shared empty-state view is shown over the empty list.
        if (items.size() == 0) {
            noRecordsContainer.setVisibility(View.VISIBLE);
        } else {
            noRecordsContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the attachment tab as one row per image category, holding the category name, how many
     * images it has and one image to display. The full item list is kept in notes so showCategory
     * can later filter it without querying again.
     */
    public void loadCategoryList() {
        // Order rows are matched on address = visit code, price = member code and shipped = false.
        notesResults = realm.where(Order.class).equalTo("address", visit.getVisitCode())
                .equalTo("price", AppState.profile.memberCode)
                .equalTo("shipped", false)
                .findAll();


        notes = new ArrayList<>();
        ImageListItem item;
        for (Order order : notesResults) {
            item = new ImageListItem(order);
            notes.add(item);
        }

        ArrayList categoryName = new ArrayList();
        for (int i = 0; i < notes.size(); i++) {
            categoryName.add(notes.get(i).getCategory());
        }

        // LinkedHashSet drops repeated names while keeping first-seen order; for items with
        // categories [Lab, Xray, Lab] this gives [Lab, Xray].
        Set<String> set = new LinkedHashSet<>(categoryName);
        ArrayList categoryNames = new ArrayList(set);
        ArrayList<NamedValue> categoryItems = new ArrayList<>();

        // For each distinct name, counts matching items without regard to case and takes as
        // preview the first item whose image is not blank; for [Lab, Xray, Lab] this yields Lab
        // with 2 and Xray with 1. The scan is names times items.
        for (int i = 0; i < categoryNames.size(); i++) {
            String image = "";
            int imageCountPerCat = 0;
            for (int j = 0; j < notes.size(); j++) {
                if (notes.get(j).getCategory().equalsIgnoreCase((String)categoryNames.get(i))) {
                    imageCountPerCat++;
                    // Keeps the first non-blank image; an item with a blank image still counts but
                    // is passed over as the preview.
                    if (image.trim().isEmpty()) {
                        image = notes.get(j).getImage();
                    }
                }
            }
            categoryItems.add(new NamedValue((String)categoryNames.get(i), imageCountPerCat, image));
        }


        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // The adapter gets this fragment rather than the activity, so a tapped category can call
        // back into showCategory.
        CategoryAdapter categoryAdapter = new CategoryAdapter(categoryItems, this);
        imageCategoryRecycler.setHasFixedSize(true);
        imageCategoryRecycler.setLayoutManager(layoutManager);
        imageCategoryRecycler.setAdapter(categoryAdapter);

        if (categoryItems.size() == 0) {
            noRecordsContainer.setVisibility(View.VISIBLE);
        } else {
            noRecordsContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Back handling: when the image grid of a category is open, it closes it and restores the
     * header, visit card, back icon and settings icon, and turns off delete mode. Otherwise it
     * leaves for screen 42 of the activity. It returns true in both branches.
     */
    @Override
    public boolean isChecked() {
        if (imagesContainer.getVisibility() == View.VISIBLE) {
            imagesContainer.setVisibility(View.GONE);
            headerContainer.setVisibility(View.VISIBLE);
            uploadedFilesContainer.setVisibility(View.GONE);
            imgBack.setImageResource(R.drawable.icon_back);
            visitDetailsContainer.setVisibility(View.VISIBLE);
            imgSettings.setImageResource(R.drawable.icon_help_visit);
            imageDeleted = false;
        } else {
            // The visit screen is left through the activity's own screen switch; no fragment
            // transaction happens here.
            activity.openScreen(42, null);
        }
        return true;
    }

    /**
     * Lists the visit's notes as NoteItems from Invoice rows with customer = visit code, tax =
     * member code and sent = false. It is also the swipe-to-refresh handler and is called again
     * after each saved note.
     */
    public void loadNotes() {
        attachmentResults = Realm.getDefaultInstance().where(Invoice.class)
                .equalTo("customer", visit.getVisitCode())
                .equalTo("tax", AppState.profile.memberCode)
                .equalTo("sent", false)
                .findAll();

        ArrayList<NoteItem> items = new ArrayList<>();
        NoteItem noteItem;
        for (Invoice Invoice : attachmentResults) {
            noteItem = new NoteItem(Invoice);
            items.add(noteItem);
        }

        attachmentAdapter = new NotesAdapter(items, activity);

        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        notesRecycler.setHasFixedSize(true);
        notesRecycler.setLayoutManager(layoutManager);
        notesRecycler.setAdapter(attachmentAdapter);

        if (items.size() == 0) {
            noRecordsContainer.setVisibility(View.VISIBLE);
        } else {
            noRecordsContainer.setVisibility(View.GONE);
        }

        // Stops the refresh spinner; when loadNotes was started by a pull-to-refresh, this is what
        // ends it.
        swipeRefresh.setRefreshing(false);
    }

    /**
     * Saves the message box text as a new note on the visit. The note copies total, currency,
     * dates, memo and reference from the visit record, and loadNotes then refreshes the list.
     */
    public void sendNote() {
        final String text = txtMessageBox.getText().toString();
        // Empty text or a text of exactly one space shows the same alert and saves nothing; text
        // of two or more spaces passes these checks.
        if (txtMessageBox.getText().length() == 0) {
            AppUtils.showAlert("Please specify remarks.", activity);
        } else if (txtMessageBox.getText().toString().isEmpty()) {
            AppUtils.showAlert("Please specify remarks.", activity);
        } else if (txtMessageBox.getText().toString().equals(" ")) {
            AppUtils.showAlert("Please specify remarks.", activity);
        } else {
            final String id = UUID.randomUUID().toString();
            // An empty visit total is stored as 0; otherwise the text is parsed as a whole number.
            final int total = !visit.getTotal().isEmpty() ? Integer.parseInt(visit.getTotal()) : 0;
            final String customer = visit.getVisitCode();
            final String currency = visit.getCurrency();
            final Date issuedAt = visit.getIssuedAt();
            final String memo = visit.getMemo();
            // The visit's doctor name value is the one stored in the note's dueAt field.
            final String dueAt = visit.getDoctorName();
            final String reference = visit.getReference();

            // executeTransaction runs the block at once on this thread and commits when it
            // returns, so the message box is cleared and the list reloaded inside the same
            // transaction.
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    try {
                        Invoice Invoice = new Invoice();
                        Invoice.setNumber(id);
                        Invoice.setItemCount(0);
                        Invoice.setTotal(total);
                        Invoice.setCustomer(customer);
                        Invoice.setMemberCode(AppState.profile.memberCode);
                        Invoice.setCurrency(currency);
                        // The note text is saved only after AppUtils.encryptWithKey has run on it
                        // with the "consultnotes" key.
                        Invoice.setNotes(AppUtils.encryptWithKey("consultnotes", text));
                        Invoice.setIssuedAt(issuedAt);
                        Invoice.setDueAt(dueAt);
                        Invoice.setReference(reference);
                        Invoice.setMemo(memo);
                        Invoice.setPaidAt(Calendar.getInstance().getTime());

                        realm.insertOrUpdate(Invoice);

                        // The box is cleared only after insertOrUpdate succeeds; when a
                        // RealmException is caught, the typed text stays for another try.
                        txtMessageBox.setText("");
                        loadNotes();
                    } catch (RealmException e) {
                        Logger.log("INFO", "Insert Notes to Realm error: " + e);
                    }
                }
            });
        }
    }

    /**
     * Registers this fragment for every clickable view that onClick handles; a view added to
     * onClick also needs a line here, or its case is never reached.
     */
    protected void setClickListeners() {
        imgBack.setOnClickListener(this);
        imgSend.setOnClickListener(this);
        imgAdd.setOnClickListener(this);
        txtNotes.setOnClickListener(this);
        txtAttachment.setOnClickListener(this);
        txtAudio.setOnClickListener(this);
        imgSettings.setOnClickListener(this);
        txtDeleteImage.setOnClickListener(this);
        txtUploadImage.setOnClickListener(this);
        closeSettingsContainer.setOnClickListener(this);
        txtUploadFile.setOnClickListener(this);
        viewImageContainer.setOnClickListener(this);
        bubbleContainer.setOnClickListener(this);
    }

    /**
     * Opens the default Realm kept in realm, then loads the visit named by the visit_id argument
     * and its doctor. Arguments are required, and both lookups are dereferenced at once, so a
     * missing visit or doctor ends in a NullPointerException.
     */
    protected void loadVisitData() {
        realm = Realm.getDefaultInstance();
        // visit_id is matched against the contactName field of ContactRecord.
        visit = realm.where(ContactRecord.class).equalTo("contactName", getArguments().getString("visit_id")).findFirst();
        doctor = realm.where(Product.class).equalTo("sku", visit.getDoctorCode()).findFirst();

        // A non-empty tag on the doctor is decoded from Base64 into the profile photo, and the
        // placeholder background is removed; an empty tag keeps the default image.
        if (!doctor.getTag().isEmpty()) {
            profileImage.setImageBitmap(AppUtils.decodeBase64Bitmap(doctor.getTag()));
            profileImage.setBackground(null);
        }

        // The isviewimages argument picks the first view: 0 or absent shows notes, 1 reopens an
        // image category, 2 the category list and 3 the audio tab. onClick sends the same numbers
        // when it opens the upload screens.
        int fromMainScreen = getArguments().getInt("isviewimages");

        if (fromMainScreen != 0) {
            switch (fromMainScreen) {
                case 1:
                    imgSettings.setImageResource(R.drawable.icon_settings);
                    visitDetailsContainer.setVisibility(View.GONE);
                    showTab(2);
                    // showTab(2) has to come first, because it fills the notes list that
                    // showCategory filters. The category comes from UserSession, not from the
                    // bundle.
                    showCategory(UserSession.getImageCategory());
                    break;
                case 2:
                    showTab(2);
                    break;
                case 3:
                    showTab(3);
            }
        } else {
            // Called directly because currentTab already equals 1, so showTab(1) would skip the
            // load.
            loadNotes();
        }

        // Name and specialization are stored encrypted and shown after AppUtils.decryptWithKey
        // with their own keys.
        txtDoctorName.setText(AppUtils.decryptWithKey("doctorname", visit.getDoctorName()));
        txtSpecialization.setText(AppUtils.decryptWithKey("specialization", visit.getSpecialization()));

    }

    /**
     * Caches the host activity and every view used elsewhere; it must run after rootView is
     * inflated and before any other method touches a view field.
     */
    protected void bindViews() {
        // The cast assumes the fragment is hosted by DashboardActivity; any other host throws
        // ClassCastException here.
        activity = (DashboardActivity) getActivity();
        imgBack = (ImageView) rootView.findViewById(R.id.imgBack);
        txtDoctorName = (TextView) rootView.findViewById(R.id.txtDoctorName);
        txtSpecialization = (TextView) rootView.findViewById(R.id.txtSpecialization);
        txtNotes = (TextView) rootView.findViewById(R.id.txtNotes);
        txtAttachment = (TextView) rootView.findViewById(R.id.txtAttachment);
        txtAudio = (TextView) rootView.findViewById(R.id.txtAudio);
        notesLine = rootView.findViewById(R.id.lineNotes);
        attachmentLine = rootView.findViewById(R.id.lineAttachment);
        audioLine = rootView.findViewById(R.id.lineAudio);
        notesRecycler = (RecyclerView) rootView.findViewById(R.id.recyclerViewNotes);
        imageCategoryRecycler = (RecyclerView) rootView.findViewById(R.id.recyclerViewImageCategory);
        audioRecycler = (RecyclerView) rootView.findViewById(R.id.recyclerViewAudio);
        txtMessageBox = (EditText) rootView.findViewById(R.id.txtMessageBox);
        imgSend = (ImageView) rootView.findViewById(R.id.imgSend);
        footerContainer = (ConstraintLayout) rootView.findViewById(R.id.containerFooter);
        imgAdd = (ImageView) rootView.findViewById(R.id.imgAdd);
        profileImage = (RoundedImageView) rootView.findViewById(R.id.imgProfile);
        imagesContainer = (CardView) rootView.findViewById(R.id.containerImages);
        txtCategory = (TextView) rootView.findViewById(R.id.txtCategory);
        txtFileCount = (TextView) rootView.findViewById(R.id.txtFileCount);
        imagesRecycler = (RecyclerView) rootView.findViewById(R.id.recyclerViewImages);
        visitDetailsContainer = (CardView) rootView.findViewById(R.id.containerVisitDetails);
        viewImageContainer = (ConstraintLayout) rootView.findViewById(R.id.containerViewImage);
        viewImage = (ImageView) rootView.findViewById(R.id.imgViewImage);
        imgSettings = (ImageView) rootView.findViewById(R.id.imgSettings);
        settingsContainer = (CardView) rootView.findViewById(R.id.containerSettings);
        txtDeleteImage = (TextView) rootView.findViewById(R.id.txtDeleteImage);
        txtUploadImage = (TextView) rootView.findViewById(R.id.txtUploadImage);
        closeSettingsContainer = (ConstraintLayout) rootView.findViewById(R.id.containerCloseSettings);
        noRecordsContainer = (LinearLayout) rootView.findViewById(R.id.containerNoRecords);
        txtUploadFile = (TextView) rootView.findViewById(R.id.txtUploadAFile);
        headerContainer = (ConstraintLayout) rootView.findViewById(R.id.containerHeader);
        uploadedFilesContainer = (ConstraintLayout) rootView.findViewById(R.id.containerUploadedFiles);
        bubbleContainer = (ConstraintLayout) rootView.findViewById(R.id.containerBubble);
        bubble1 = (ConstraintLayout) rootView.findViewById(R.id.bubble1);
        bubble2 = (ConstraintLayout) rootView.findViewById(R.id.bubble2);
        bubble3 = (ConstraintLayout) rootView.findViewById(R.id.bubble3);
        bubble4 = (ConstraintLayout) rootView.findViewById(R.id.bubble4);



        // Only the notes list sits inside the swipe layout; showTab hides it on the other tabs, so
        // pull-to-refresh only reloads notes.
        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayoutNotes);
        swipeRefresh.setColorSchemeColors(getResources().getColor(R.color._1dialog_header), getResources().getColor(R.color._1dialog_header));
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadNotes();
            }
        });
    }

    /**
     * Shows a bitmap in the full-screen overlay; tapping the overlay hides it again through
     * onClick.
     */
    public void showImage(Bitmap bmp) {
        viewImage.setImageBitmap(bmp);
        viewImageContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Opens the image grid for one category: it filters the cached notes list by name without
     * regard to case, lays the images out three per row, shows the file count, and swaps the
     * header for the uploaded-files bar with the images back icon.
     */
    public void showCategory(NamedValue item) {
        imgSettings.setImageResource(R.drawable.icon_settings);
        visitDetailsContainer.setVisibility(View.GONE);
        txtCategory.setText(item.getName());
        ArrayList<ImageRow> imagesResults = new ArrayList<>();
        ArrayList<ImageListItem> imageItems = new ArrayList<>();

        // Reads the notes list loaded by loadCategoryList and never queries Realm, so images added
        // since that load do not appear until the list is reloaded.
        for (int k = 0; k < notes.size(); k++) {
            if (item.getName().equalsIgnoreCase(notes.get(k).getCategory())) {
                imageItems.add(notes.get(k));
            }
        }

        // Group the category's images into rows of three (left, middle, right)
        int arrayCount = 0;
        ImageRow imageRow;
        String leftImage = "", leftImagePath = "", middleImage = "", middleImagePath = "", rightImage = "", rightImagePath = "";
        // arrayCount cycles 0, 1, 2, filling left, middle, then right; the even and odd branches
        // for each count do the same thing. With 4 images: 0 left, 1 middle, 2 right and the row
        // is emitted, 3 left on the last item gives a row (left, "", ""), so 2 rows.
        for (int i = 0; i < imageItems.size(); i++) {
            if (i % 2 == 0 && arrayCount == 2) {
                rightImage = imageItems.get(i).getImage();
                rightImagePath = imageItems.get(i).getDetNo();
                imageRow = new ImageRow(leftImage, middleImage, rightImage, leftImagePath, middleImagePath, rightImagePath);
                imagesResults.add(imageRow);

                arrayCount = 0;
                middleImage = ""; middleImagePath = "";
                rightImage = ""; rightImagePath = "";
                leftImage = ""; leftImagePath = "";
            } else if (i % 2 == 1 && arrayCount == 2) {
                rightImage = imageItems.get(i).getImage();
                rightImagePath = imageItems.get(i).getDetNo();
                imageRow = new ImageRow(leftImage, middleImage, rightImage, leftImagePath, middleImagePath, rightImagePath);
                imagesResults.add(imageRow);

                arrayCount = 0;
                middleImage = ""; middleImagePath = "";
                rightImage = ""; rightImagePath = "";
                leftImage = ""; leftImagePath = "";
            } else if (i % 2 == 0 && arrayCount == 1) {
                middleImage = imageItems.get(i).getImage();
                middleImagePath = imageItems.get(i).getDetNo();
                // When the last image lands in the middle, the row is emitted with an empty right
                // slot; with 5 images, item 4 ends as (left, middle, "").
                if (i == imageItems.size() - 1) {
                    imageRow = new ImageRow(leftImage, middleImage, "", leftImagePath, middleImagePath, "");
                    imagesResults.add(imageRow);
                }
                arrayCount = 2;
            } else if (i % 2 == 1 && arrayCount == 1) {
                middleImage = imageItems.get(i).getImage();
                middleImagePath = imageItems.get(i).getDetNo();
                if (i == imageItems.size() - 1) {
                    imageRow = new ImageRow(leftImage, middleImage, "", leftImagePath, middleImagePath, "");
                    imagesResults.add(imageRow);
                }
                arrayCount = 2;
            } else if (i % 2 == 0 && arrayCount == 0) {
                leftImage = imageItems.get(i).getImage();
                leftImagePath = imageItems.get(i).getDetNo();
                if (i == imageItems.size()-1) {
                    imageRow = new ImageRow(leftImage, "", "", leftImagePath, "", "");
                    imagesResults.add(imageRow);
                }
                arrayCount = 1;
            } else if (i % 2 == 1 && arrayCount == 0) {
                leftImage = imageItems.get(i).getImage();
                leftImagePath = imageItems.get(i).getDetNo();
                if (i == imageItems.size()-1) {
                    imageRow = new ImageRow(leftImage, "", "", leftImagePath, "", "");
                    imagesResults.add(imageRow);
                }
                arrayCount = 1;
            }
        }

        // Exactly one image gives the singular label; zero and larger counts read as files.
        if (imageItems.size() == 1) {
            txtFileCount.setText(imageItems.size() + " file");
        } else {
            txtFileCount.setText(imageItems.size() + " files");
        }

        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        imagesAdapter = new ImageGridAdapter(imagesResults, this, activity);
        imagesRecycler.setHasFixedSize(true);
        imagesRecycler.setLayoutManager(layoutManager);
        imagesRecycler.setAdapter(imagesAdapter);

        // The grid being visible is the state that back, settings and upload clicks all test to
        // see whether a category is open.
        imagesContainer.setVisibility(View.VISIBLE);
        uploadedFilesContainer.setVisibility(View.VISIBLE);
        headerContainer.setVisibility(View.GONE);
        imgBack.setImageResource(R.drawable.icon_back_images);
        imgSettings.setImageResource(R.drawable.icon_settings);
    }

    /**
     * Dispatches all registered clicks by view id; several branches depend on whether the image
     * grid is visible and on currentTab.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgBack:
                // Same steps as isChecked, so the on-screen back icon and the interface callback
                // leave the same state.
                if (imagesContainer.getVisibility() == View.VISIBLE) {
                    imagesContainer.setVisibility(View.GONE);
                    headerContainer.setVisibility(View.VISIBLE);
                    uploadedFilesContainer.setVisibility(View.GONE);
                    imgBack.setImageResource(R.drawable.icon_back);
                    visitDetailsContainer.setVisibility(View.VISIBLE);
                    imgSettings.setImageResource(R.drawable.icon_help_visit);
                    imageDeleted = false;
                } else {
                    activity.openScreen(42, null);
                }
                break;
            case R.id.imgSend:
                sendNote();
                break;
            case R.id.imgSettings:
                // Settings opens the delete/upload card only inside a category; on the list tabs
                // it shows the hint bubbles instead, and on tab 1 it does nothing.
                if (imagesContainer.getVisibility() == View.VISIBLE) {
                    settingsContainer.setVisibility(View.VISIBLE);
                    closeSettingsContainer.setVisibility(View.VISIBLE);
                } else if (currentTab == 2) { //images
                    bubbleContainer.setVisibility(View.VISIBLE);
                    bubble1.setVisibility(View.GONE);
                    bubble2.setVisibility(View.VISIBLE);
                } else if (currentTab == 3) {
                    bubbleContainer.setVisibility(View.VISIBLE);
                    // If the audio list has not been loaded there is no adapter and no bubble is
                    // chosen, though the bubble container is already visible.
                    if (audioRecycler.getAdapter() != null) {
                        if (audioRecycler.getAdapter().getItemCount() != 0) {
                            bubble1.setVisibility(View.GONE);
                            bubble3.setVisibility(View.VISIBLE);
                        } else {
                            bubble4.setVisibility(View.VISIBLE);
                        }
                    }
                }
                break;
            case R.id.txtNotes:
                showTab(1);
                break;
            case R.id.txtAttachment:
                showTab(2);
                break;
            case R.id.txtAudio:
                showTab(3);
                break;
            case R.id.containerCloseSettings:
                closeSettingsContainer.setVisibility(View.GONE);
                settingsContainer.setVisibility(View.GONE);
                break;
            case R.id.txtDeleteImage:
                // This turns on the delete icons of the category view; the rebind shows them. The
                // flag is reset when that view is closed with back.
                imageDeleted = true;
                imagesAdapter.notifyDataSetChanged();
                settingsContainer.setVisibility(View.GONE);
                closeSettingsContainer.setVisibility(View.GONE);
                break;
            // The three upload entries share one path; the isviewimages value sent tells the
            // opened screen where it came from. Tab 1 with no category open sends nothing.
            case R.id.imgAdd:
            case R.id.txtUploadImage:
            case R.id.txtUploadAFile:
                Bundle bundle = new Bundle();
                // With a category open, the trimmed category name from the header goes into the
                // bundle along with the visit code.
                if (imagesContainer.getVisibility() == View.VISIBLE) {
                    bundle.putInt("isviewimages", 1);
                    bundle.putString("category", txtCategory.getText().toString().trim());
                    bundle.putString("visit_id", visit.getVisitCode());
                    activity.openScreen(47, bundle);
                } else if (currentTab == 2) {
                    bundle.putInt("isviewimages", 2);
                    bundle.putString("visit_id", visit.getVisitCode());
                    activity.openScreen(47, bundle);
                } else if (currentTab == 3) {
                    bundle.putInt("isviewimages", 3);
                    bundle.putString("visit_id", visit.getVisitCode());
                    activity.openScreen(48, bundle);
                }
                break;
            case R.id.containerViewImage:
                viewImageContainer.setVisibility(View.GONE);
                break;
            // Tapping the bubble overlay steps through the hints. On tab 2 the first tap hides
            // bubble2 and the overlay. On tab 3 with entries, the first tap swaps bubble3 for
            // bubble4, and the second hides everything and resets bubbleState to 0.
            case R.id.containerBubble:
                if (currentTab == 2) {
                    if (bubbleState == 0) {
                        bubbleState = 0;
                        bubble2.setVisibility(View.GONE);
                        bubbleContainer.setVisibility(View.GONE);
                    }
                } else if (currentTab == 3) {
                    if (audioRecycler.getAdapter() != null) {
                        if (audioRecycler.getAdapter().getItemCount() != 0) {
                            // With audio entries, bubbleState separates the first tap from the
                            // second; without entries, one tap closes bubble4, the only hint
                            // shown.
                            if (bubbleState == 0) {
                                bubble3.setVisibility(View.GONE);
                                bubble4.setVisibility(View.VISIBLE);
                                bubbleState = 0 + 1;
                            } else if (bubbleState == 1) {
                                bubble4.setVisibility(View.GONE);
                                bubbleState = 0;
                                bubbleContainer.setVisibility(View.GONE);
                            }
                        } else {
                            if (bubbleState == 0) {
                                bubble4.setVisibility(View.GONE);
                                bubbleState = 0;
                                bubbleContainer.setVisibility(View.GONE);
                            }
                        }
                    }
                }
                break;
        }
    }
}
