/*
 * Lets the user record a short audio clip for a visit, play it back, and save it as a Task record
 * in Realm. A record tap goes through checkPermissionsAndRecord, which requests any missing
 * permissions for the SDK level. Once they are held, startRecording builds a fresh MediaRecorder
 * through prepareRecorder and buildOutputFilePath, writing a timestamped .3gp file in an audio
 * folder. The isRecording and isPlaying flags, the recorder and player, and audioFilePath are
 * shared across these methods and decide what stop and submit do, while the chronometer shows
 * elapsed time and ends a recording at 02:00. submitAudio ends any recording or playback, checks
 * that the file can be read and encoded and that a subject was given, then inserts the Task and
 * opens screen 46 with the incoming visit_id and isviewimages arguments.
 */
package app.doctor.form;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import io.realm.Realm;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import logging.Logger;
import app.data.ContactRecord;
import app.data.Task;
import app.util.AppUtils;
import app.util.Checkable;
import app.util.DateUtils;
import app.util.DialogHelper;
import app.config.AppState;

import ph.com.caldevio.generalimobilekit.R;
import ph.com.caldevio.generalimobilekit.activity.initialactivity.DashboardActivity;

/**
 * Handles clicks for its five controls and acts as a Checkable. All audio state lives in instance
 * fields, and audioFilePath holds a single path, so one instance tracks one clip at a time.
 */
public class VisitAudioFragment extends Fragment implements View.OnClickListener, Checkable {
    /**
     * Opened in findViews. setupConsultation queries it and submitAudio writes to it.
     */
    private Realm realm;
    private View rootView;
    private DashboardActivity activity;
    private ImageView backButton, playButton, recordButton, stopButton;
    private TextView submitButton;
    private EditText subjectField;
    private Chronometer timer;
    private MediaRecorder recorder;
    private MediaPlayer player;
    /**
     * Row whose contactName matches the visit_id argument; findFirst yields null when no row
     * matches. submitAudio reads its title and urgency.
     */
    private ContactRecord consultation;
    /**
     * audioFilePath stays null until the first recording is prepared. elapsedText holds the
     * chronometer text captured at submit, such as 01:23, and encodedAudio stays empty until
     * submit encodes the file.
     */
    private String audioFilePath = null, audioFolder, elapsedText = "00:00", encodedAudio = "";
    /**
     * startRecording and playRecording both disable the play and record buttons, so while either
     * flag is true only stop, submit and back respond.
     */
    private boolean isRecording = false, isPlaying = false;
    private DialogHelper alertDialog;
    /**
     * Request code used by startRecording when it asks for RECORD_AUDIO alone; it is never changed
     * from 0.
     */
    private int permissionRequestCode = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout._1fragment_visit_add_audio, container, false);
        // findViews must run first: it assigns activity and realm, which the next two steps rely
        // on.
        findViews();
        bindClickListeners();
        setupConsultation();
        return rootView;
    }

    // Register the permissions callback, which handles the user's response to the
    // system permissions dialog. Save the return value, an instance of
    // ActivityResultLauncher, as an instance variable.
    private final ActivityResultLauncher<String[]> permissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(),
                    new ActivityResultCallback<Map<String, Boolean>>() {
                        @Override
                        public void onActivityResult(Map<String, Boolean> isGranted) {
                            for (Object isPermissionGranted : isGranted.values()) {
                                boolean isGrantedB = (boolean) isPermissionGranted;
                                if (!isGrantedB) {
                                    break;
                                }
                            }
                        }
                    });

    /**
     * Entry point for the record button. It does nothing while a recording runs; otherwise it
     * starts one only when the permissions for this SDK level are already held, and requests them
     * if they are not.
     */
    private void checkPermissionsAndRecord() {


        if (!isRecording) {

            // From API 33, both permissions must already be granted before recording starts.
            // Only the missing ones are requested, and after a grant the recording begins on the
            // next tap, which repeats this check.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {

                String[] permit = {android.Manifest.permission.READ_MEDIA_AUDIO,
                        Manifest.permission.RECORD_AUDIO};
                // Collects only the permissions not yet granted, so a user who already granted
                // RECORD_AUDIO is asked only for READ_MEDIA_AUDIO.
                List<String> mRequestPermissions = new ArrayList<>();
                for (String s : permit) {
                    if (ContextCompat.
                            checkSelfPermission(activity, s)
                            != PackageManager.PERMISSION_GRANTED) {
                        mRequestPermissions.add(s);
                    }
                }

                if (!mRequestPermissions.isEmpty()) {
                    String[] permissionRequests = mRequestPermissions.toArray(new String[0]);
                    // Turns true as soon as any missing permission needs a rationale. The loop
                    // stops there, so a later false cannot overwrite it.
                    Boolean isRequestPermissionRationale = false;
                    for (String request : permissionRequests) {
                        isRequestPermissionRationale = shouldShowRequestPermissionRationale(request);

                        if (isRequestPermissionRationale) {
                            break;
                        }
                    }
                    if (isRequestPermissionRationale) {
                        //shows popup to request for necessary permission
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setMessage("Please allow all permissions")
                                .setCancelable(false)
                                .setPositiveButton("YES", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {

                                        // Launches the same list of missing permissions once the
                                        // user accepts the rationale. NO only closes the dialog
                                        // and requests nothing.
                                        permissionLauncher.launch(permissionRequests);

                                    }
                                })
                                .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                    }
                                });

                        //for showing the dialog
                        builder.show();
                    } else {
                        permissionLauncher.launch(permissionRequests);
                    }

                } else {
                    try {
                        startRecording();
                    } catch (IOException e) {
                        Logger.error("INFO", "Audio recording error." + e.toString());
                    }

                }


            } else if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // From API 23 through 32, both READ_EXTERNAL_STORAGE and RECORD_AUDIO must be
                // granted; otherwise both are requested together under code 23.
                if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {

                    //start recording
                    try {
                        startRecording();
                    } catch (IOException e) {
                        Logger.error("INFO", "Audio recording error." + e.toString());
                    }
                } else {
                    ActivityCompat.requestPermissions(activity, new String[]{
                                    android.Manifest.permission.READ_EXTERNAL_STORAGE,
                                    android.Manifest.permission.RECORD_AUDIO},
                            23);
                }
            } else {
                //start recording
                try {
                    // Below API 23 permissions are granted at install time, so recording starts
                    // without a runtime check.
                    startRecording();

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }


        }
    }

    /**
     * Uses app-specific external storage when it is mounted and internal storage otherwise, then
     * appends an audio subfolder. mkdir creates only that last folder level.
     */
    private void ensureAudioFolder() {
        if (isExternalStorageMounted()) {
            audioFolder = activity.getExternalFilesDir(null) + java.io.File.separator + "audio";

        } else {
            audioFolder = activity.getFilesDir() + java.io.File.separator + "audio";
        }

        File mFolder = new File(audioFolder);
        if(!mFolder.exists()){
            Logger.debug("APP","CREATE AUDIO FOLDER");
            mFolder.mkdir();
        }
    }

    /**
     * Reads the whole file into memory in 1 KB chunks and returns it as Base64 with the DEFAULT
     * line-wrapping flag. Any exception yields an empty string: with no recording yet,
     * audioFilePath is null and new File(null) throws NullPointerException, so submitAudio asks
     * for a recording.
     */
    private String encodeAudioToBase64(String filePath) {
        ByteArrayOutputStream baos = null;
        try {
            File file = new File(filePath);
            long fileSize = file.length();
            baos = new ByteArrayOutputStream();
            FileInputStream fis = new FileInputStream(new File(filePath));

            byte[] buf = new byte[1024];
            int n;
            while (-1 != (n = fis.read(buf)))
                baos.write(buf, 0, n);
            byte[] soundBytes = baos.toByteArray();

            return Base64.encodeToString(soundBytes, Base64.DEFAULT);

        } catch (Exception e) {
            Logger.error("INFO", "Encode Audio Error: " + e);
            return "";
        }
    }

    private boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Checks RECORD_AUDIO itself because the below-API-23 branch calls it without a check. On
     * success it resets the chronometer to 00:00, leaves only stop enabled, and starts a new
     * recorder.
     */
    private void startRecording() throws IOException {
        //Check the runtime permission for recording audio
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            try {
                //Initializing the Chronometer to monitor the elapsed time
                timer.setBase(SystemClock.elapsedRealtime());
                //Starting the chronometer
                timer.start();

                playButton.setClickable(false);
                playButton.setAlpha(0.3f);
                recordButton.setClickable(false);
                recordButton.setAlpha(0.3f);
                stopButton.setClickable(true);
                stopButton.setAlpha(1f);

                prepareRecorder();

                try {
                    recorder.prepare();
                    recorder.start();
                    // isRecording is set only after start succeeds, so stopRecording and
                    // submitAudio do not call stop on a recorder that never started.
                    isRecording = true;
                } catch (IllegalStateException e) {
                    Logger.error("INFO", "Audio Recording IllegalStateException: " + e.toString());

                } catch (IOException e) {
                    Logger.error("INFO", "Audio Recording IOException: " + e.toString());

                }

            } catch (Exception e) {
                Logger.error("INFO", "Audio Recording Error: " + e.toString());
            }

        } else {
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.RECORD_AUDIO},
                    permissionRequestCode);
        }
    }

    /**
     * Shared by the stop button and the 02:00 auto-stop. It branches on isPlaying, so during
     * playback it stops the player and leaves any recorder untouched.
     */
    private void stopRecording() {
        if (!isPlaying) {
            //Stopping the chronometer
            timer.stop();

            //Stopping the recording
            if (isRecording) {
                // stop comes before release. The field is then nulled so prepareRecorder and
                // onDestroyView do not release the same recorder again.
                recorder.stop();
                recorder.release();
                recorder = null;
            }

            isRecording = false;

            playButton.setClickable(true);
            playButton.setAlpha(1f);
            recordButton.setClickable(true);
            recordButton.setAlpha(1f);
            stopButton.setClickable(false);
            stopButton.setAlpha(0.3f);


        } else { //If Media player is playing the audio

            player.stop();

            playButton.setClickable(true);
            playButton.setAlpha(1f);
            recordButton.setClickable(true);
            recordButton.setAlpha(1f);
            stopButton.setClickable(false);
            stopButton.setAlpha(0.3f);

            isPlaying = false;

            //Stopping the chronometer on the event
            // of music stop.
            timer.stop();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Logger.debug("print", "requestCode1: " + requestCode);

        // Reacts only to code 23 with a single granted result, then re-runs the full check, which
        // starts recording once everything needed is granted.
        if (requestCode == 23 && grantResults.length == 1) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                checkPermissionsAndRecord();


            }
        }
    }

    /**
     * Releases any earlier recorder before building a new one. The setters follow MediaRecorder's
     * required order: audio source, then output format, then encoder and output file, all before
     * startRecording calls prepare.
     */
    public void prepareRecorder() {
        if (recorder != null) {
            recorder.release();
        }
        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        // Each call picks a new path, so every recording gets its own file and audioFilePath
        // points at the latest one.
        recorder.setOutputFile(buildOutputFilePath());

    }

    @Override
    public boolean isChecked() {
        Bundle bundle = new Bundle();
        bundle.putInt("isviewimages", getArguments().getInt("isviewimages"));
        bundle.putString("visit_id", getArguments().getString("visit_id"));
        activity.openScreen(46, bundle);
        return true;
    }


    public String buildOutputFilePath() {


        ensureAudioFolder();
        // The timestamp has one-second resolution, so two recordings started within the same
        // second get the same path.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String filename =  "AUDIO_CLIP_" +timeStamp + ".3gp";
        audioFilePath = audioFolder + "/" + filename;
        return audioFilePath;

    }

    @Override
    public void onClick(View view) {
        // Play is ignored while already playing. Play and stop start unclickable and are switched
        // on and off by startRecording, stopRecording, playRecording and the completion listener.
        switch (view.getId()) {
            case R.id.imgBack: {
                Bundle bundle = new Bundle();
                bundle.putInt("isviewimages", getArguments().getInt("isviewimages"));
                bundle.putString("visit_id", getArguments().getString("visit_id"));
                activity.openScreen(46, bundle);
                break;
            }
            case R.id.imgPlay:
                if (!isPlaying) {
                    playRecording();
                }
                break;

            case R.id.imgRecord:
                checkPermissionsAndRecord();
                break;

            case R.id.imgStop:
                stopRecording();
                break;
            case R.id.txtSubmit:
                submitAudio();
                break;
        }
    }

    /**
     * Creates a new MediaPlayer on audioFilePath on each call. A failed setDataSource or prepare
     * is only printed, and start is still reached afterwards.
     */
    public void playRecording() {

        player = new MediaPlayer();
        player.setLooping(false);

        try {

            player.setDataSource(audioFilePath);
            player.prepare();

        } catch (IOException e) {
            e.printStackTrace();
        }

        // When playback ends on its own, the listener restores the same button state as
        // stopRecording and clears isPlaying.
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer arg0) {

                playButton.setClickable(true);
                playButton.setAlpha(1f);
                recordButton.setClickable(true);
                recordButton.setAlpha(1f);
                stopButton.setClickable(false);
                stopButton.setAlpha(0.3f);

                isPlaying = false;

                //Stopping the chronometer on the event
                // of music stop.
                timer.stop();
            }
        });

        //Initializing the chronometer with the
        // present time so that it starts from 00:00
        timer.setBase(SystemClock.elapsedRealtime());

        timer.start();

        player.start();

        isPlaying = true;

        playButton.setClickable(false);
        playButton.setAlpha(0.3f);
        recordButton.setClickable(false);
        recordButton.setAlpha(0.3f);
        stopButton.setClickable(true);
        stopButton.setAlpha(1f);
    }

    /**
     * Recording and playback are stopped before the file is encoded, so the finished clip is on
     * disk when it is read.
     */
    public void submitAudio() {
        if (isRecording) {
            try {
                recorder.stop();
            } catch (RuntimeException e) {
                Logger.error("INFO", "Audio Recording stop error: " + e.toString());
                new File(audioFilePath).delete();
            }
            recorder.release();
            recorder = null;
            isRecording = false;
        }

        if (isPlaying) {
            player.stop();
        }

        encodedAudio = encodeAudioToBase64(audioFilePath);
        // Takes the chronometer text at submit time, such as 01:23, which is stored on the task.
        elapsedText = timer.getText().toString();

        // The encoded text only serves as a readability check; the task stores the file path, not
        // the Base64 data.
        if (!encodedAudio.equalsIgnoreCase("")) {
            // The recording has already been stopped here, so an empty subject leaves the user on
            // this screen with the finished clip, ready to submit again.
            if (subjectField.getText().toString().isEmpty()) {
                AppUtils.showAlert("Kindly specify subject.", activity);
            } else {
                activity.showLoadingMessage();

                final String code = UUID.randomUUID().toString();
                final Date now = Calendar.getInstance().getTime();
                final String title = consultation.getTitle();

                int level = 0;

                // An empty urgency string gives level 0; otherwise the string is parsed as an
                // integer, so "1" becomes level 1.
                if (!consultation.isUrgent().isEmpty())
                    level = Integer.parseInt(consultation.isUrgent());

                final int taskLevel = level;

                try {
                    realm.executeTransaction(new Realm.Transaction() {
                        @Override
                        public void execute(Realm realm) {
                            // Fills the task from values captured before the transaction: member
                            // code into total, subject into notes, elapsed time into owner and
                            // file path into title. Due and closed dates both get the submit time.
                            Task task = new Task();
                            task.setCode(code);
                            task.setTotal(AppState.profile.memberCode);
                            task.setSequence(0);
                            task.setNotes(subjectField.getText().toString());
                            task.setLevel(taskLevel);
                            task.setDescription(title);
                            task.setOwner(elapsedText);
                            task.setTitle(audioFilePath);
                            task.setSubtitle("");

                            task.setDueDate(now);

                            task.setClosedDate(now);
                            realm.insertOrUpdate(task);
                        }
                    });

                } catch (Exception ex) {
                    Logger.error("INFO", "Insert audio to realm exception: " + ex);
                } finally {
                    activity.hideLoading();
                    Bundle bundle = new Bundle();
                    bundle.putInt("isviewimages", getArguments().getInt("isviewimages"));
                    bundle.putString("visit_id", getArguments().getString("visit_id"));
                    activity.openScreen(46, bundle);
                }
            }

        } else {
            alertDialog = new DialogHelper("", "Kindly record an audio.", activity);
        }
    }


    @Override
    public void onDestroyView() {
        // Releases any recorder and clears isRecording, so nothing tries to stop a recorder after
        // the view is gone.
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
        isRecording = false;
        super.onDestroyView();
    }

    protected void bindClickListeners() {
        backButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        recordButton.setOnClickListener(this);
        stopButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    /**
     * Must run after findViews, because it uses realm and the view fields. Only stop and play
     * start disabled; record stays enabled.
     */
    protected void setupConsultation() {
        consultation = realm.where(ContactRecord.class).equalTo("contactName", getArguments().getString("visit_id")).findFirst();

        playButton.setClickable(false);
        playButton.setAlpha(0.3f);
        stopButton.setClickable(false);
        stopButton.setAlpha(0.3f);
        subjectField.setText("Session " + DateUtils.formatTime(Calendar.getInstance().getTime()));

        // Stop the recording automatically once it reaches two minutes
        timer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            @Override
            public void onChronometerTick(Chronometer cArg) {
                // The chronometer shows MM:SS, so its text reads 02:00 at two minutes. The
                // isRecording check lets playback run past that mark.
                if (cArg.getText().equals("02:00") && isRecording) {
                    stopRecording();
                }
            }
        });
    }

    protected void findViews() {
        // Casts the host to DashboardActivity, so any other host activity causes a
        // ClassCastException here.
        activity = (DashboardActivity) getActivity();
        backButton = (ImageView) rootView.findViewById(R.id.imgBack);
        submitButton = (TextView) rootView.findViewById(R.id.txtSubmit);
        subjectField = (EditText) rootView.findViewById(R.id.txtSubject);
        timer = (Chronometer) rootView.findViewById(R.id.chronometer);
        playButton = (ImageView) rootView.findViewById(R.id.imgPlay);
        recordButton = (ImageView) rootView.findViewById(R.id.imgRecord);
        stopButton = (ImageView) rootView.findViewById(R.id.imgStop);
        // Opens the Realm instance used by setupConsultation and submitAudio.
        realm = Realm.getDefaultInstance();
    }
}
