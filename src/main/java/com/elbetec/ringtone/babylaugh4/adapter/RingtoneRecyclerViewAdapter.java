/*
 * Binds ringtones to RecyclerView rows, each with a play button, a favorite button and, in picker
 * mode, a select button; the fragment decides whether the favorites list or the full list is
 * shown. One MediaPlayer serves the whole list: buttonClicked decides whether to create, pause or
 * restart it, and each Ringtone's progress, progressBarVisibility and buttonImageDrawable fields
 * hold its row state until notifyItemChanged redraws that row. The UpdateTime runnable polls the
 * player every 100 ms to move the playing row's progress bar. The constructor registers a
 * call-state listener that pauses playback on ringing and a receiver for download-complete
 * broadcasts, and onDetachedFromRecyclerView unregisters both.
 */
package com.elbetec.ringtone.babylaugh4.adapter;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.elbetec.ringtone.babylaugh4.MyApplication;
import com.elbetec.ringtone.babylaugh4.MyConstants;
import com.elbetec.ringtone.babylaugh4.R;
import com.elbetec.ringtone.babylaugh4.activity.MainActivity;
import com.elbetec.ringtone.babylaugh4.activity.RingtoneDetailActivity;
import com.elbetec.ringtone.babylaugh4.activity.RingtoneListFragment;
import com.elbetec.ringtone.babylaugh4.model.Ringtone;
import com.elbetec.ringtone.babylaugh4.model.RingtonesManager;
import com.elbetec.ringtone.babylaugh4.utils.MyPermissionsHelper;

import java.io.File;
import java.util.List;

public class RingtoneRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int ITEM_VIEW_TYPE = 0;
    /**
     * Static, so it is shared by every adapter instance; it holds the ringtone whose row last took
     * playback state and is compared against each new click.
     */
    private static Ringtone prevToneRingtoneClicked;
    /**
     * Static as well; the call-state listener pauses this ringtone when the phone rings.
     */
    private static Ringtone currentRingtoneClicked;
    private final SharedPreferences sharedPreferences;
    /**
     * Taken once in the constructor; getItemCount and onBindViewHolder index into it directly.
     */
    private final List<Ringtone> mRecyclerViewRingtones;
    /**
     * Both times are in milliseconds as reported by the MediaPlayer.
     */
    private int maxTime;
    private int curTime;

    /**
     * Set by the select button and cleared only after a ringtone is successfully returned.
     */
    private Ringtone selectedRingtone = null;
    private MediaPlayer mediaPlayer;
    /**
     * Holds the alarm-stream volume saved before it is raised to maximum, so releaseMediaPlayer
     * can put it back.
     */
    private int originalVolume = 3;
    /**
     * When true, playback goes through the alarm stream at maximum volume instead of
     * MediaPlayer.create.
     */
    private Boolean shouldUseMaxVolume = false;

    /**
     * The progress bar of the row currently playing, captured during binding and written by
     * UpdateTime.
     */
    private ProgressBar currProgressBar = null;
    private Handler handler = new Handler();


    private final RingtoneListFragment ringtoneListFragment;

    /**
     * Reposts itself every 100 ms while the player is playing. Once it stops, the last clicked row
     * is reset and redrawn, which ends the loop; any exception also ends it quietly.
     */
    Runnable UpdateTime = new Runnable() {

        @Override
        public void run() {
            try {
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    maxTime = mediaPlayer.getDuration();
                    curTime = mediaPlayer.getCurrentPosition();

                    // Example: duration 4000 ms, position 1000 ms and a bar maximum of 100 give
                    // 0.25 × 100 = 25.
                    float fTimePct = (float) curTime / ((float) maxTime);
                    int nProgress = (int) (fTimePct * currProgressBar.getMax());
                    currProgressBar.setProgress(nProgress);

                    handler.postDelayed(this, 100);
                } else {
                    // Playback that ends on its own returns the row to its idle look.
                    prevToneRingtoneClicked.resetStatus();
                    updateItemAtPosition(prevToneRingtoneClicked.positionInList);
                }
            } catch (Exception e) {

            }
        }
    };

    public RingtoneRecyclerViewAdapter(RingtoneListFragment ringtoneListFrag) {

        this.sharedPreferences = MyApplication.getInstance().sharedPreferences;
        this.ringtoneListFragment = ringtoneListFrag;

        if (ringtoneListFrag.isFavoriteFragment) {
            mRecyclerViewRingtones = RingtonesManager.getSharedInstance().getFavRingtones();
        } else {
            mRecyclerViewRingtones = RingtonesManager.getSharedInstance().getRingtones();
        }

        // A failure to register the call listener is ignored, so the list still works without
        // pausing on incoming calls.
        try {
            TelephonyManager mgr = (TelephonyManager) MyApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
            if (mgr != null) {
                mgr.listen(mPhoneListener, PhoneStateListener.LISTEN_CALL_STATE);
            }
        } catch (Exception ignored) {

        }

        //receive download-complete broadcasts
        LocalBroadcastManager.getInstance(MyApplication.getInstance()).registerReceiver(mMessageReceiver, new IntentFilter(MyConstants.DOWNLOAD_COMPLETE_NOTIFICATION));
    }


    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Defaults to 0 when the extra is missing; the lookup only searches the list matching
            // this fragment.
            long id = intent.getLongExtra(MyConstants.DOWNLOADED_ITEM_ID_KEY, 0);

            Ringtone ringtone = RingtonesManager.getSharedInstance().findItemForID(id, ringtoneListFragment.isFavoriteFragment);
            if (ringtone != null) {
                // Redraws the row so it reflects the newly downloaded file.
                updateItemAtPosition(ringtone.positionInList);
            }

            /*
             This method is called when a Ringtone completes downloads
             Use this to refresh the adapter so that we can indicate downloads for the currently visible ringtones
             */
        }
    };

    private PhoneStateListener mPhoneListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            try {
                switch (state) {
                    case TelephonyManager.CALL_STATE_IDLE:
                        //Normal
                        break;
                    case TelephonyManager.CALL_STATE_OFFHOOK:
                        //Call active
                        break;
                    // Only ringing pauses playback; going idle after the call does not resume it.
                    case TelephonyManager.CALL_STATE_RINGING:
                        if (currentRingtoneClicked != null) {
                            pauseMediaplayerForItem(currentRingtoneClicked);
                        }
                        break;
                    default:
                        break;
                }
            } catch (Exception ignored) {

            }
        }
    };

    /**
     * Paired with the registrations in the constructor.
     */
    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        //unregister downloading notifications and call states
        LocalBroadcastManager.getInstance(MyApplication.getInstance()).unregisterReceiver(mMessageReceiver);
        TelephonyManager mgr = (TelephonyManager) MyApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
        if (mgr != null) {
            // LISTEN_NONE stops the listener registered in the constructor.
            mgr.listen(mPhoneListener, PhoneStateListener.LISTEN_NONE);
        }
        super.onDetachedFromRecyclerView(recyclerView);
    }

    @Override
    public int getItemCount() {
        return mRecyclerViewRingtones.size();
    }

    @Override
    public int getItemViewType(int position) {
        return ITEM_VIEW_TYPE;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_view_item_ringtone, parent, false);
        return new ItemViewHolder(view);
    }


    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int positionInList) {

        ItemViewHolder itemHolder = (ItemViewHolder) holder;

        final Ringtone ringtone = mRecyclerViewRingtones.get(positionInList);
        // Stores the row index on the ringtone; later redraws through updateItemAtPosition depend
        // on it, so it is only valid once the row has been bound.
        ringtone.positionInList = positionInList;

        //start download of this item
        if (!ringtone.isFileDownloaded()) {
            // Binding starts the download, so rows begin downloading as they scroll into view.
            ringtone.download();
        }

        String name = ringtone.getName();
        // Prefixes "00:" to the stored duration, so "12" is shown as "00:12".
        String durationText = "00:" + ringtone.getDuration();

        itemHolder.title.setText(name);
        itemHolder.duration.setText(durationText);


        // A row in playing state takes over currProgressBar. The flag is true only when no bar was
        // held, so progress polling starts just that once; later rebinds only change which bar
        // UpdateTime writes to.
        if (ringtone.progressBarVisibility == View.VISIBLE) {
            Boolean didHaveProgressBar = false;
            if (currProgressBar == null) {
                didHaveProgressBar = true;
            }
            currProgressBar = itemHolder.progressBar;
            if (didHaveProgressBar) {
                updateProgressOfCurrentProgressBar();
            }
        } else {
            // A row that is not playing gets resetStatus before its views are set from the
            // ringtone's fields.
            ringtone.resetStatus();
        }

        itemHolder.progressBar.setVisibility(ringtone.progressBarVisibility);


        // The tag carries the ringtone, so buttonClicked reads it from the view rather than from a
        // position.
        itemHolder.playButton.setTag(ringtone);
        itemHolder.playButton.setImageResource(ringtone.buttonImageDrawable);
        itemHolder.playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonClicked(v);
            }
        });


        // setup favourite stuff
        itemHolder.favButton.setTag(ringtone);
        boolean isInFavs = RingtonesManager.getSharedInstance().isInFavorites(ringtone);
        itemHolder.favButton.setImageResource(isInFavs ? R.drawable.ic_favorite_minus : R.drawable.ic_favorite_plus);
        itemHolder.favButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {

                final Animation myAnim = AnimationUtils.loadAnimation(ringtoneListFragment.getActivity(), R.anim.bounce);

                // Use the shared bounce interpolator
                myAnim.setInterpolator(MyConstants.bounceInterpolator);


                // Start animation
                v.startAnimation(myAnim);
                // The 100 ms delay lets the bounce start before the toggle, which may rebuild the
                // list in favorites mode.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        favButtonClicked(v);
                    }
                }, 100);
            }
        });


        //setup select button
        if (MainActivity.getInstance().appCalledAsRingtonePicker) {
            itemHolder.selectRingToneButton.setVisibility(View.VISIBLE);
            itemHolder.selectRingToneButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // only downloaded ringtones can be selected

                    if (ringtone.isFileDownloaded() == false) {
                        Toast.makeText(MyApplication.getInstance(), " Downloading...\n Please Select Another", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // Recorded before the permission check, so it stays set if permission is
                    // missing and a later call to returnSelectedRingtoneAndFinish can still return
                    // it.
                    selectedRingtone = ringtone;

                    boolean hasPermission = MyPermissionsHelper.hasExternalStoragePermission(MainActivity.getInstance());

                    if (hasPermission == false) {
                        Toast.makeText(MyApplication.getInstance(), "Permissions Error...\n Please grant all required permissions", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    returnSelectedRingtoneAndFinish();
                }
            });
        } else {

            itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Counts each opening of the detail screen.
                    MainActivity.getInstance().counterForInterstitial++;

                    // Pauses any playing sound and resets its row before the detail screen opens.
                    if (prevToneRingtoneClicked != null) { //stop the playing ringtone before opening details
                        if (mediaPlayer != null) {
                            if (mediaPlayer.isPlaying()) {
                                pauseMediaplayerForItem(prevToneRingtoneClicked);
                            }
                        }
                        prevToneRingtoneClicked.resetStatus();
                        updateItemAtPosition(prevToneRingtoneClicked.positionInList);
                    }

                    Intent intent = new Intent(ringtoneListFragment.getActivity(), RingtoneDetailActivity.class);
                    intent.putExtra(RingtoneDetailActivity.ARG_ITEM_ID, ringtone.getId());
                    intent.putExtra(RingtoneDetailActivity.ARG_IS_FAVORITE, ringtoneListFragment.isFavoriteFragment);

                    ringtoneListFragment.startActivity(intent);
                }
            });

        }
    }


    /**
     * Hands the chosen file's URI back as EXTRA_RINGTONE_PICKED_URI with RESULT_OK and finishes
     * MainActivity. It does nothing when no ringtone is selected, and keeps the selection when the
     * URI is null.
     */
    public void returnSelectedRingtoneAndFinish() {
        if (this.selectedRingtone != null) {

            final Uri uriOfSelectedRing = this.selectedRingtone.getFileMediaUri();

            if (uriOfSelectedRing == null) {
                try {
                    Snackbar.make(ringtoneListFragment.getActivity().findViewById(android.R.id.content), "Error getting ringtone uri, please try another one.", Snackbar.LENGTH_SHORT).show();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return;
            }


            Intent returnIntent = new Intent();

            returnIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, uriOfSelectedRing);

            MainActivity.getInstance().setResult(Activity.RESULT_OK, returnIntent);
            // Leaves picker mode so later bindings no longer show the select button.
            MainActivity.getInstance().appCalledAsRingtonePicker = false;

            this.selectedRingtone = null;
            MainActivity.getInstance().finish();
        }
    }

    private void favButtonClicked(View v) {


        Ringtone ringtone = (Ringtone) v.getTag();
        ImageButton imageButton = (ImageButton) v;
        // Toggles membership according to its current state and updates the icon at once, without
        // a rebind.
        if (RingtonesManager.getSharedInstance().isInFavorites(ringtone)) {
            RingtonesManager.getSharedInstance().removeFromFavorites(ringtone);
            imageButton.setImageResource(R.drawable.ic_favorite_plus);
        } else {
            RingtonesManager.getSharedInstance().addToFavorites(ringtone);
            imageButton.setImageResource(R.drawable.ic_favorite_minus);
        }

        // Removing a favorite changes the favorites list, so that view is fully refreshed; in the
        // full list only the icon changes.
        if (ringtoneListFragment.isFavoriteFragment) {
            this.notifyDataSetChanged();
        }
    }


    /**
     * Example: the first click on A sets prev to A and, with no player yet, creates one for A and
     * redraws A. A click on B while A plays pauses A, creates B, resets and redraws A, redraws B,
     * then makes B the previous ringtone. Clicking B again toggles it between pause and a restart
     * from 0.
     */
    private void buttonClicked(View v) {

        Ringtone ringtone = (Ringtone) v.getTag();

        if (!ringtone.isFileDownloaded()) {
            Toast.makeText(MyApplication.getInstance(), "Downloading Please Wait...", Toast.LENGTH_SHORT).show();
            return;
        }

        if (prevToneRingtoneClicked == null) {
            prevToneRingtoneClicked = ringtone;
        }
        currentRingtoneClicked = ringtone;

        Boolean sameRingtoneButtonClicked = ringtone.equals(prevToneRingtoneClicked);
        if (mediaPlayer == null) {
            //1:no mediaplayer already loaded
            createMediaplayerForItem(ringtone);
        } else if (sameRingtoneButtonClicked) {
            //2:mediaplayer already loaded && The same ringtone button clicked => toggle to pause/restart current
            if (mediaPlayer.isPlaying()) {
                pauseMediaplayerForItem(ringtone);
            } else {
                restartMediaplayerForItem(ringtone);
            }
        } else {
            //3. mediaplayer already loaded && different ringtone button clicked =>stop current and start new one.
            if (mediaPlayer.isPlaying()) {
                if (prevToneRingtoneClicked != null) {
                    pauseMediaplayerForItem(prevToneRingtoneClicked);
                }
            }
            createMediaplayerForItem(ringtone);
        }

        if (prevToneRingtoneClicked == null) {
            prevToneRingtoneClicked = ringtone;
            sameRingtoneButtonClicked = true;
        }

        if (sameRingtoneButtonClicked) {
            updateItemAtPosition(ringtone.positionInList);
        } else {
            prevToneRingtoneClicked.resetStatus();
            updateItemAtPosition(prevToneRingtoneClicked.positionInList);

            updateItemAtPosition(ringtone.positionInList);
            prevToneRingtoneClicked = ringtone;
        }

        // The player can still be null when creation failed, and then no progress polling starts.
        if (mediaPlayer != null)
            updateProgressOfCurrentProgressBar();
    }

    public void updateItemAtPosition(int position) {
        this.notifyItemChanged(position);
    }

    /**
     * Pause keeps the playback position, but the row shows progress 0; callers redraw the row.
     */
    private void pauseMediaplayerForItem(Ringtone ringtone) {
        mediaPlayer.pause();
        ringtone.progress = 0;
        ringtone.progressBarVisibility = View.GONE;
        ringtone.buttonImageDrawable = R.drawable.play;
    }

    private void restartMediaplayerForItem(Ringtone ringtone) {
        // Restarting seeks to 0, so a paused ringtone always plays from the start.
        mediaPlayer.seekTo(0);
        mediaPlayer.start();
        ringtone.progress = 0;
        ringtone.progressBarVisibility = View.VISIBLE;
        ringtone.buttonImageDrawable = R.drawable.pause;
    }

    private void createMediaplayerForItem(Ringtone ringtone) {

        // Releasing first keeps at most one MediaPlayer alive.
        releaseMediaPlayer();

        File file = ringtone.getFile();

        if (!shouldUseMaxVolume) {
            mediaPlayer = MediaPlayer.create(MyApplication.getInstance(), Uri.parse(file.toString()));
        } else {
            AudioManager audioManager = (AudioManager) MyApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);
            // Saves the current alarm volume before raising it, for releaseMediaPlayer to restore.
            int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM);
            originalVolume = audioManager.getStreamVolume(AudioManager.STREAM_ALARM);
            audioManager.setStreamVolume(AudioManager.STREAM_ALARM, maxVolume, 0);

            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);

            try {
                mediaPlayer.setDataSource(MyApplication.getInstance(), Uri.parse(file.toString()));
                mediaPlayer.prepare();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        //MediaPlayer.create may return null , try to redownload it in this case
        if (mediaPlayer == null) {
            // A null player marks the file as unusable, so it is downloaded again and the row
            // keeps its idle state.
            ringtone.redownload();
            return;
        }

        mediaPlayer.seekTo(0);
        mediaPlayer.start();
        ringtone.progress = 0;
        ringtone.progressBarVisibility = View.VISIBLE;
        ringtone.buttonImageDrawable = R.drawable.pause;
    }


    public void releaseMediaPlayer() {
        // Restores the alarm volume only in max-volume mode, before the player is released.
        if (shouldUseMaxVolume) {
            AudioManager audioManager = (AudioManager) MyApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);
            audioManager.setStreamVolume(AudioManager.STREAM_ALARM, originalVolume, 0);
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    public void updateProgressOfCurrentProgressBar() {
        try {
            if (currProgressBar != null && mediaPlayer != null) {

                // A maximum of 100 makes the progress a percentage of the duration.
                currProgressBar.setMax(100);
                maxTime = mediaPlayer.getDuration();
                curTime = mediaPlayer.getCurrentPosition();

                float fTimePct = (float) curTime / ((float) maxTime);
                int nProgress = (int) (fTimePct * currProgressBar.getMax());
                currProgressBar.setProgress(nProgress);


                // Hands further updates to the UpdateTime loop, which keeps ticking while the
                // player plays.
                handler.post(UpdateTime);
            }
        } catch (Exception e) {

        }

    }

    /**
     * Caches the row's views once per holder so that binding only sets their values.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {

        private ImageButton playButton;
        private TextView title;
        private TextView duration;
        private ProgressBar progressBar;
        private Button selectRingToneButton;
        private ImageButton favButton;


        ItemViewHolder(View v) {
            super(v);
            playButton = v.findViewById(R.id.playButton);
            title = v.findViewById(R.id.tvTitle);
            duration = v.findViewById(R.id.tvDuration);
            progressBar = v.findViewById(R.id.playProgressBar);
            selectRingToneButton = v.findViewById(R.id.selectRingtoneButton);
            favButton = v.findViewById(R.id.favButton);
        }
    }


}
