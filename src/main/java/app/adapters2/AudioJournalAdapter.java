/*
 * Lists audio journal entries in a RecyclerView and plays one in a dialog. Each bound row gets a
 * swipe listener that slides its edit layout in or out, a tap that opens a player dialog, and a
 * delete button whose confirmation chain ends in deleteAudio. playAudio creates the shared
 * MediaPlayer, shows the dialog only once the player is prepared, and moves the seek bar through
 * startProgressUpdates. Realm is opened in onCreateViewHolder, so deleteAudio relies on at least
 * one holder having been created.
 */
package app.adapters2;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import io.realm.Realm;

import java.io.IOException;
import java.util.ArrayList;

import androidx.core.content.ContextCompat;
import app.data.Task;
import logging.Logger;
import model.AudioItem;
import app.util.DateUtils;
import app.util.SwipeTouchListener;

import ph.com.caldevio.generalimobilekit.R;
import ph.com.caldevio.generalimobilekit.activity.initialactivity.DashboardActivity;

public class AudioJournalAdapter extends RecyclerView.Adapter<AudioJournalAdapter.AudioViewHolder> {

    /**
     * The list passed to the constructor is kept by reference, so removals here and changes by the
     * caller act on the same list.
     */
    public ArrayList<AudioItem> items;
    DashboardActivity activity;
    /**
     * One player at a time: each playAudio call replaces it, and that dialog's dismiss listener
     * releases it.
     */
    private MediaPlayer player;
    private boolean paused;
    /**
     * Assigned in onCreateViewHolder and read by deleteAudio.
     */
    private Realm realm;

    /**
     * Writes a millisecond position as minutes and zero-padded seconds, dropping whole hours. For
     * 3,725,000 ms the remainder after 3,600,000 is 125,000, which is 2 minutes with 5,000 ms
     * left, so 5 seconds and the text "2:05".
     */
    public void showTime(TextView txtView,long durationInMillis){

        long milliseconds = durationInMillis % (60 * 60 * 1000);
        long minutes = milliseconds / (60 * 1000);
        milliseconds = milliseconds % (60 * 1000);

        long seconds = milliseconds / 1000;
        String sec = seconds < 10 ? "0" + seconds : "" + seconds;
        txtView.setText(minutes + ":" + sec);

    }

    /**
     * Holds edit layouts, each stored at the position its holder is bound to. showItem and hideItem
     * index this list by adapter position.
     */
    private ArrayList<RelativeLayout> swipeLayouts = new ArrayList<>();

    public AudioJournalAdapter(ArrayList<AudioItem> data,DashboardActivity context) {
        this.items = data;
        activity = context;
    }

    /**
     * Removes the Task whose code matches audioCode from Realm, then drops the row at pos from the
     * list. The list removal sits in finally, so it runs whether or not the transaction threw.
     */
    public void deleteAudio(int pos,String audioCode) {

        Task t =
                realm.where(Task.class)
                        .equalTo("code",audioCode)
                        .findFirst();


        try {
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    t.deleteFromRealm();
                }
            });

        }
        catch (Exception e){

            // A failed delete is only logged; nothing is shown to the user.
            Logger.log("INFO", "Delete note error: " + e);
        }
        finally {

            // runOnUiThread keeps the list change and the adapter notifications on the main thread
            // even when this method is called from another thread.
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    notifyItemRemoved(pos);
                    items.remove(pos);
                    // The rows after it are rebound, so their listeners capture the shifted
                    // positions.
                    notifyItemRangeChanged(pos, items.size() - pos);
                }
            });


        }


    }

    /**
     * Makes the row's edit layout visible and animates it back to an x offset of zero.
     */
    public void  showItem(int position){
        swipeLayouts.get(position).setVisibility(View.VISIBLE);
        swipeLayouts.get(position).animate()
                .translationX(0);
    }

    /**
     * Starts a slide to the right by the layout's own width and sets it to GONE as soon as the
     * animation starts.
     */
    public void hideItem(int position){
        swipeLayouts.get(position)
                .animate()
                .translationX(swipeLayouts.get(position).getWidth());

        swipeLayouts.get(position).setVisibility(View.GONE);

    }


    @Override
    public void onBindViewHolder(AudioJournalAdapter.AudioViewHolder holder, final int pos) {
        // Pads the list with nulls so set can reach pos; with size 2 and pos 4, nulls are added at
        // 2, 3 and 4 before index 4 is replaced.
        while (swipeLayouts.size() <= pos)
            swipeLayouts.add(null);
        swipeLayouts.set(pos, holder.editLayout);


        final AudioItem item = items.get(pos);
        holder.subjectView.setText(item.getSubject());
        holder.lengthView.setText(item.getLength());
        holder.dateView.setText(" - " + DateUtils.formatFullDate(item.getDate()));

        // Right swipe hides the edit layout, left swipe shows it, and a single tap opens the
        // player dialog for this row's item.
        holder.itemView.setOnTouchListener(new SwipeTouchListener(activity){
            @Override
            public void onSwipeRight() {
                super.onSwipeRight();
                hideItem(pos);
            }

            @Override
            public void onSwipeLeft() {
                super.onSwipeLeft();

                showItem(pos);

            }

            @Override
            public void onSingleTap() {
                super.onSingleTap();

                playAudio(item);


            }
        });

        // The listener captures pos at bind time; deleteAudio later removes the list entry at that
        // index.
        holder.deleteButton.setOnClickListener(
                new DeleteClickListener(this,pos,item));


    }

    /**
     * Returning the position makes each position its own view type, so RecyclerView only reuses a
     * holder for the position it was created for.
     */
    @Override
    public int getItemViewType(int position) {

        return position;
    }

    /**
     * Ids equal positions, so an item's id changes when rows before it are removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @NonNull
    @Override
    public AudioViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Runs on every holder creation, so realm is set before any row is bound and before a
        // delete can be confirmed.
        realm = Realm.getDefaultInstance();

        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout._1adapter_doctors_journal_audio,
                parent, false);
        return new AudioViewHolder(view);
    }

    public class AudioViewHolder extends RecyclerView.ViewHolder {

        TextView subjectView;
        TextView dateView;
        TextView lengthView;
        Button deleteButton;
        RelativeLayout editLayout;

        public AudioViewHolder( View itemView) {
            super(itemView);

            subjectView = itemView.findViewById(R.id.txtSubject);
            dateView = itemView.findViewById(R.id.txtDate);
            lengthView = itemView.findViewById(R.id.txtLength);
            deleteButton = itemView.findViewById(R.id.btnDelete);
            editLayout = itemView.findViewById(R.id.layoutEdit);
            swipeLayouts.add(editLayout);
        }
    }

    /**
     * Starts playback and polls the player every 100 ms on the calling thread's Looper, moving the
     * seek bar in whole seconds and updating the time text. Polling stops by itself once isPlaying
     * is false, so a pause or the end of the clip ends the loop, and the play button starts a new
     * one.
     */
    public void startProgressUpdates(final SeekBar seekBar,final TextView durationView) {
        player.start();
        seekBar.setProgress(player.getCurrentPosition() / 1000);
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    // An IllegalStateException here, such as from a released player, is swallowed
                    // and the runnable is not posted again.
                    if (player.isPlaying()) {
                        seekBar.setProgress(player.getCurrentPosition() / 1000);
                        showTime(durationView,player.getCurrentPosition());
                        handler.postDelayed(this, 100);
                    }

                } catch (IllegalStateException e) {

                }
            }
        }, 100);
    }

    /**
     * Builds the player dialog for one item and loads its audio. The dialog is created now but
     * shown only in onPrepared, after prepareAsync finishes, and playback starts at that same
     * moment, which is why the button begins with the pause icon.
     */
    public void playAudio(AudioItem item){

        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        final View dialogView = inflater.inflate(R.layout._1dialog_play_audio,null);
        builder.setView(dialogView);
        final TextView txtSubject = dialogView.findViewById(R.id.txtSubject);
        final TextView txtDate = dialogView.findViewById(R.id.txtDate);
        final TextView txtLength = dialogView.findViewById(R.id.txtLength);

        final SeekBar seekBar = dialogView.findViewById(R.id.seekBar);
        final ImageView playButton = dialogView.findViewById(R.id.imagePlay);
        playButton.setBackground(ContextCompat.getDrawable(activity,R.drawable.ic_pause));

        txtSubject.setText(item.getSubject());
        String date = " - " + DateUtils.formatFullDate(item.getDate());
        txtDate.setText(date);
        txtLength.setText(item.getLength());


        final AlertDialog dialog = builder.create();

        try {
            player = new MediaPlayer();

            // getFilePath must return a non-null string here; an empty path means the audio is
            // read from the item's URI through the activity, otherwise the path is used directly.
            if (item.getFilePath().isEmpty()){
                player.setDataSource(activity,Uri.parse(item.getUri()));
            }
            else {
                player.setDataSource(item.getFilePath());
            }


            player.setLooping(false);
            // Returns at once; onPrepared later sets the seek bar range, shows the dialog and
            // starts playback.
            player.prepareAsync(); // might take long! (for buffering, etc)
        } catch (IOException e) {
            // A source that cannot be set is only printed; the listeners below are still attached.
            e.printStackTrace();
        }

        // Closing the dialog stops playback if it is running and releases the player, also when
        // paused or finished.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (player.isPlaying()) {
                    player.stop();
                }
                player.release();
            }
        });

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When stopped or paused, playback resumes through startProgressUpdates, which
                // also restarts the polling loop; otherwise the player pauses and the icon
                // switches to play.
                if (!player.isPlaying()) {
                    startProgressUpdates(seekBar,txtLength);
                    playButton.setBackground(ContextCompat.getDrawable(activity,R.drawable.ic_pause));
                    paused = true;
                    showTime(txtLength,player.getCurrentPosition());
                } else {
                    playButton.setBackground(ContextCompat.getDrawable(activity,R.drawable.ic_play_button));
                    player.pause();
                    paused = true;

                     }
            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                if (player != null && fromUser) {
                    // The seek bar counts seconds, so progress 42 seeks to 42,000 ms. Only drags
                    // by the user seek, not the progress set by the polling loop.
                    player.seekTo(progress * 1000);

                    showTime(txtLength,player.getCurrentPosition());
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // At the end of the clip the seek bar and time show the final position and the button
        // returns to the play icon.
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                paused = false;
                seekBar.setProgress(player.getCurrentPosition() / 1000);
                showTime(txtLength,player.getCurrentPosition());
                playButton.setBackground(ContextCompat.getDrawable(activity,R.drawable.ic_play_button));

            }
        });

        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                // Duration in ms becomes the bar's maximum in whole seconds; a 95,400 ms clip
                // gives a maximum of 95.
                seekBar.setMax(player.getDuration() / 1000);

                dialog.show();
                startProgressUpdates(seekBar,txtLength);
            }
        });




    }

    public int getItemCount() {

        return items.size();
    }

}
