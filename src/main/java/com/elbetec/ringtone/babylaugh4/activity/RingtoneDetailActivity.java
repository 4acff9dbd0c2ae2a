/*
 * Shows one ringtone that it looks up by id in the shared RingtonesManager, and lets the user play
 * it, toggle it as a favorite, share it, or set it as the phone, notification, alarm or contact
 * ringtone. onCreate reads the intent extras, starts a download if the file is missing, wires the
 * buttons, and registers a local broadcast receiver and a call-state listener, which onDestroy
 * removes again. Playback uses one MediaPlayer field plus display fields on the Ringtone object,
 * and updatePlayerView copies those fields to the views. Setting actions check permissions first;
 * a later grant re-enters through onRequestPermissionsResult, and the system-wide actions end in a
 * confirmation dialog.
 */
package com.elbetec.ringtone.babylaugh4.activity;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NavUtils;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.snackbar.Snackbar;
import com.elbetec.ringtone.babylaugh4.MyApplication;
import com.elbetec.ringtone.babylaugh4.MyConstants;
import com.elbetec.ringtone.babylaugh4.R;
import com.elbetec.ringtone.babylaugh4.model.Ringtone;
import com.elbetec.ringtone.babylaugh4.model.RingtonesManager;
import com.elbetec.ringtone.babylaugh4.utils.MyPermissionsHelper;

import java.io.File;

public class RingtoneDetailActivity extends AppCompatActivity {
	/**
	 * Intent extra keys read in onCreate. A missing item id becomes 0, and the favorite flag
	 * decides the second argument passed to findItemForID, both here and in the download receiver.
	 */
	public static final String ARG_ITEM_ID = "item_id";
	public static final String ARG_IS_FAVORITE = "is_fav";
	private boolean isFav = false;
	private Ringtone mRingtone;
	private MediaPlayer mediaPlayer;
	/**
	 * Holds the alarm-stream volume captured just before it is raised to maximum, so
	 * releaseMediaPlayer can put it back.
	 */
	private int originalVolume = 3;
	/**
	 * Never reassigned in this class, so createMediaplayerForItem takes the MediaPlayer.create
	 * branch and the volume is never touched.
	 */
	private Boolean shouldUseMaxVolume = false;
	private ImageButton playButton = null;
	private ImageButton favButton;
	private ProgressBar progressBar = null;
	/**
	 * Duration and current position in milliseconds, used to turn playback position into a
	 * percentage.
	 */
	private int maxTime, curTime;
	/**
	 * Created when the activity is constructed on the UI thread, so runnables posted here run on
	 * the main looper and may touch views.
	 */
	private Handler handler = new Handler();
	/**
	 * Request code that lets onActivityResult recognise the result of the contact picker.
	 */
	public static final int CONTACT_CHOOSER_ACTIVITY_CODE = 3729;
	Animation animBounce;

	// Runnable for progress update
	Runnable UpdateTime = new Runnable() {
		// Reposts itself every 100 ms while the player is playing. Once playback ends or is
		// paused, it resets the ringtone's display state and refreshes the views, which ends the
		// loop.
		public void run() {

			if (mediaPlayer != null && mediaPlayer.isPlaying()) {
				maxTime = mediaPlayer.getDuration();
				curTime = mediaPlayer.getCurrentPosition();
				// Float division prevents integer truncation; for example, 1500 of 6000 ms with a
				// maximum of 100 gives 0.25 × 100 = 25.
				int progress = (int) (((float) curTime / (float) maxTime) * progressBar.getMax());
				progressBar.setProgress(progress);

				handler.postDelayed(this, 100);
			} else {
				// Also reached when mediaPlayer is null, so the loop stops without touching the
				// player.
				mRingtone.resetStatus();
				updatePlayerView();
			}
		}
	};

	// Receiver for updating GUI when download complete
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Defaults to 0 when the broadcast carries no id.
			long downloadedItemID = intent.getLongExtra(MyConstants.DOWNLOADED_ITEM_ID_KEY, 0);
			Ringtone ringtoneForDownloadedItem = RingtonesManager.getSharedInstance().findItemForID(downloadedItemID, isFav);
			// Compares references, so the view refreshes only when the manager returns the very
			// object this screen holds.
			if (ringtoneForDownloadedItem == mRingtone) {
				updatePlayerView();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ringtone_detail);

		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}

		long ringtoneID = getIntent().getLongExtra(ARG_ITEM_ID, 0);
		isFav = getIntent().getBooleanExtra(ARG_IS_FAVORITE, false);
		// May return null; the content layout is then hidden and the action buttons are never
		// wired.
		mRingtone = RingtonesManager.getSharedInstance().findItemForID(ringtoneID, isFav);

		setTitle(getString(R.string.app_name));

		/* Media player */
		playButton = findViewById(R.id.playButton);
		progressBar = findViewById(R.id.playProgressBar);
		// Any exception from playButtonClicked is swallowed, leaving the play button and progress
		// bar as they were.
		playButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				try {
					playButtonClicked(view);
				} catch (Exception e) {
				}
			}
		});

		animBounce = AnimationUtils.loadAnimation(this, R.anim.bounce);
		animBounce.setInterpolator(MyConstants.bounceInterpolator);

		// Fav button
		boolean isInFavorites = RingtonesManager.getSharedInstance().isInFavorites(mRingtone);
		favButton = findViewById(R.id.favButton);
		// The minus icon means a tap will remove the ringtone from favorites, and the plus icon
		// means a tap will add it.
		favButton.setImageResource(isInFavorites ? R.drawable.ic_favorite_minus : R.drawable.ic_favorite_plus);
		favButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				view.startAnimation(animBounce);
				// The toggle runs 100 ms after the bounce starts, so the icon changes
				// mid-animation. Favorite membership is re-read at that moment rather than at
				// click time.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						ImageButton favButton = (ImageButton) view;
						if (RingtonesManager.getSharedInstance().isInFavorites(mRingtone)) {
							// This ringtone is in fav, so remove
							RingtonesManager.getSharedInstance().removeFromFavorites(mRingtone);
							favButton.setImageResource(R.drawable.ic_favorite_plus);
						} else {
							// This ringtone is not in favorite, so add
							RingtonesManager.getSharedInstance().addToFavorites(mRingtone);
							favButton.setImageResource(R.drawable.ic_favorite_minus);
						}
					}
				}, 100);
			}
		});

		// Show the content.
		if (mRingtone != null) {
			// Only a missing file triggers a download. When a download-complete broadcast names
			// this item, the receiver registered at the end of onCreate refreshes the player view.
			if (!mRingtone.isFileDownloaded()) {
				mRingtone.download();
			}

			((TextView) findViewById(R.id.ringtone_name_textview)).setText(mRingtone.getName());

			// Resets the status before the first updatePlayerView so the views start from the
			// ringtone's idle state rather than a state left by an earlier screen.
			mRingtone.resetStatus();
			updatePlayerView();

			View contentLayout = findViewById(R.id.contentLayout);
			if (contentLayout != null) {
				contentLayout.setVisibility(View.VISIBLE);
			}
		} else {
			// If no ringtones is found, hide the content layout.
			View contentLayout = findViewById(R.id.contentLayout);
			if (contentLayout != null) {
				contentLayout.setVisibility(View.GONE);
			}
		}

		/* Button Actions */
		if (mRingtone != null) {
			// Every button handler dereferences mRingtone, so the handlers are attached only when
			// a ringtone was found.
			setupButtonActions();
		}

		AdView adView = findViewById(R.id.admobMRView);
		// Builds an ad request with one registered test device and loads it into the banner view.
		AdRequest adRequest = new AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").build();
		adView.loadAd(adRequest);

		final TelephonyManager phone = (TelephonyManager) MyApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
		if (phone != null) {
			// Listens for call state so playback can pause when the phone rings; onDestroy stops
			// listening with LISTEN_NONE.
			phone.listen(mPhoneListener, PhoneStateListener.LISTEN_CALL_STATE);
		}

		// Registered on the application-level LocalBroadcastManager; onDestroy unregisters from
		// the same instance so the receiver does not outlive the activity.
		LocalBroadcastManager.getInstance(MyApplication.getInstance()).registerReceiver(mMessageReceiver, new IntentFilter(MyConstants.DOWNLOAD_COMPLETE_NOTIFICATION));
	}

	// Saving all favorites
	@Override
	protected void onPause() {
		// Saves favorites on every pause, so toggles made here persist once the screen leaves the
		// foreground.
		RingtonesManager.getSharedInstance().saveAllFavorites();
		super.onPause();
	}

	// Release player, unregister broadcast and stop listening to the call state
	@Override
	public void onDestroy() {
		LocalBroadcastManager.getInstance(MyApplication.getInstance()).unregisterReceiver(mMessageReceiver);
		final TelephonyManager phone = (TelephonyManager) MyApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
		if (phone != null) {
			phone.listen(mPhoneListener, PhoneStateListener.LISTEN_NONE);
		}
		// Releasing last also restores the alarm volume if it was raised.
		releaseMediaPlayer();
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == android.R.id.home) {
			Intent upIntent = NavUtils.getParentActivityIntent(this);
			// CLEAR_TOP with SINGLE_TOP returns to the existing parent instance and drops the
			// activities above it instead of stacking a new parent.
			upIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			NavUtils.navigateUpTo(this, upIntent);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Each handler first treats a null getFile() as "not downloaded yet" and stops with a toast.
	 * The request code passed to each permission helper is the constant onRequestPermissionsResult
	 * maps back to the same action, so a grant that arrives later resumes it.
	 */
	private void setupButtonActions() {
		findViewById(R.id.standardButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (mRingtone.getFile() == null) {
					Toast.makeText(RingtoneDetailActivity.this, "Download in Progress \n Check your Internet Connection", Toast.LENGTH_SHORT).show();
					return;
				}
				if (MyPermissionsHelper.hasPermissionsForSystemWideRingtone(RingtoneDetailActivity.this, MyConstants.PERMISSIONS_FOR_STANDARD_RINGTONE)) {
					performActionWithDialog(MyActions.standard);
				}
			}
		});

		findViewById(R.id.contactButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (mRingtone.getFile() == null) {
					Toast.makeText(RingtoneDetailActivity.this, "Download in Progress \n Check your Internet Connection", Toast.LENGTH_SHORT).show();
					return;
				}
				if (MyPermissionsHelper.hasPermissionsForContacts(RingtoneDetailActivity.this, MyConstants.PERMISSIONS_FOR_CONTACTS)) {
					presentContactChooser();
				}
			}
		});

		findViewById(R.id.notificationButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (mRingtone.getFile() == null) {
					Toast.makeText(RingtoneDetailActivity.this, "Download in Progress \n Check your Internet Connection", Toast.LENGTH_SHORT).show();
					return;
				}
				if (MyPermissionsHelper.hasPermissionsForSystemWideRingtone(RingtoneDetailActivity.this, MyConstants.PERMISSIONS_FOR_NOTIFICATION_RINGTONE)) {
					performActionWithDialog(MyActions.notification);
				}
			}
		});

		findViewById(R.id.alarmButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (mRingtone.getFile() == null) {
					Toast.makeText(RingtoneDetailActivity.this, "Download in Progress \n Check your Internet Connection", Toast.LENGTH_SHORT).show();
					return;
				}
				if (MyPermissionsHelper.hasPermissionsForSystemWideRingtone(RingtoneDetailActivity.this, MyConstants.PERMISSIONS_FOR_ALARM_RINGTONE)) {
					performActionWithDialog(MyActions.alarm);
				}
			}
		});

		findViewById(R.id.shareButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (mRingtone.getFile() == null) {
					Toast.makeText(RingtoneDetailActivity.this, "Download in Progress \n Check your Internet Connection", Toast.LENGTH_SHORT).show();
					return;
				}
				// Sharing only checks storage permission and, unlike the other buttons, shows an
				// error instead of continuing after a grant.
				if (!MyPermissionsHelper.hasExternalStoragePermission(RingtoneDetailActivity.this)) {
					Toast.makeText(RingtoneDetailActivity.this, "Permission Error, Please grant the required permission and then try again!", Toast.LENGTH_SHORT).show();
					return;
				}
				presentShareChooser();
			}
		});
	}


	/**
	 * The picked contact comes back to onActivityResult under CONTACT_CHOOSER_ACTIVITY_CODE.
	 */
	public void presentContactChooser() {
		Intent contactPickerIntent = new Intent(Intent.ACTION_PICK);
		contactPickerIntent.setType(ContactsContract.Contacts.CONTENT_TYPE);

		startActivityForResult(contactPickerIntent, CONTACT_CHOOSER_ACTIVITY_CODE);
	}

	public void presentShareChooser() {
		try {
			// A null media uri ends with a snackbar; any exception while building or starting the
			// chooser is shown as a toast with its message.
			Uri ringtoneUri = mRingtone.getFileMediaUri();
			if (ringtoneUri == null) {
				Snackbar.make(findViewById(android.R.id.content), "Error getting ringtone uri, please try another one.", Snackbar.LENGTH_SHORT).show();
				return;
			}

			// Create the share intent and start the share activity
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			// The MIME type tells receiving apps the stream is audio, and EXTRA_STREAM carries the
			// media uri rather than a file path.
			shareIntent.setType("audio/mp3");
			shareIntent.putExtra(Intent.EXTRA_STREAM, ringtoneUri);
			startActivity(Intent.createChooser(shareIntent, "Share Ringtone"));
		} catch (Exception e) {
			Toast.makeText(RingtoneDetailActivity.this, "Share Failed with Error: \n" + e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	// Permission result handling
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		try {
			// Counts as granted only when 1 to 3 results are all granted. An empty array, as from
			// a cancelled request, has no listed permission, so the loop finds none and the
			// generic denial snackbar shows.
			if ((grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
					|| (grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED)
					|| (grantResults.length == 3 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED)
					) {
				switch (requestCode) {
					case MyConstants.PERMISSIONS_FOR_STANDARD_RINGTONE:
						performActionWithDialog(MyActions.standard);
						break;
					case MyConstants.PERMISSIONS_FOR_NOTIFICATION_RINGTONE:
						performActionWithDialog(MyActions.notification);
						break;
					case MyConstants.PERMISSIONS_FOR_ALARM_RINGTONE:
						performActionWithDialog(MyActions.alarm);
						break;
					case MyConstants.PERMISSIONS_FOR_CONTACTS:
						presentContactChooser();
						break;
					default:
						break;
				}
			} else {
				Boolean userHasSelectedNeverAskAgainForAPermission = false;
				String permissionForNeverAskAgainUserSelectedForPermission = "";
				// shouldShowRequestPermissionRationale returns false after a "don't ask again"
				// denial. The first permission where it returns false is named, and the user is
				// pointed to the settings screen.
				for (int i = 0; i < permissions.length; i++) {
					if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
						userHasSelectedNeverAskAgainForAPermission = true;
						permissionForNeverAskAgainUserSelectedForPermission = permissions[i];
						break;
					}
				}

				if (userHasSelectedNeverAskAgainForAPermission) {
					Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), "You have to enable permission: " + permissionForNeverAskAgainUserSelectedForPermission + " in the app settings(\"Permissions\").", Snackbar.LENGTH_LONG)
							.setAction("Settings", new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// Opens the app-details settings page of this package, where
									// permissions can be switched on by hand.
									Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:com.elbetec.ringtone.babylaugh4"));
									startActivity(intent);
								}
							});
					try {
						// Raises the snackbar text to five lines so the long permission name fits;
						// if the text view cannot be found, the snackbar is shown anyway.
						TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
						textView.setMaxLines(5);
					} catch (Exception ex) {
						// do nothing
					}
					snackbar.show();
				} else {
					Snackbar.make(findViewById(android.R.id.content), "Requested permissions denied, please try again and grant all permissions.", Snackbar.LENGTH_LONG).show();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Receiver for call state
	private PhoneStateListener mPhoneListener = new PhoneStateListener() {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			try {
				// Only RINGING does anything. With no player created yet, the exception from
				// pauseMediaplayerForItem is absorbed by the catch. After a pause, the running
				// UpdateTime loop sees playback stopped and refreshes the views.
				switch (state) {
					case TelephonyManager.CALL_STATE_RINGING:
						if (mRingtone != null) {
							pauseMediaplayerForItem(mRingtone);
						}
					case TelephonyManager.CALL_STATE_IDLE:
						break;
				}
			} catch (Exception ex) {
				// do nothing
			}
		}
	};

	// Ringtone setting confirmation message
	public void performActionWithDialog(String action) {
		String titleString = "";
		String messageString = "";
		// An unknown action returns before any dialog is built. The action string is captured by
		// the positive-button listener below, which switches on it again.
		switch (action) {
			case MyActions.standard:
				titleString = "Setting Default Ringtone";
				messageString = "Do you really want to set this the default ringtone?";
				break;
			case MyActions.notification:
				titleString = "Setting Notification Ringtone";
				messageString = "Do you really want to set this ringtone for all notifications?";
				break;
			case MyActions.alarm:
				titleString = "Setting Alarm Ringtone";
				messageString = "Do you really want to set this as the alarm ringtone?";
				break;
			default:
				return;
		}

		// Yes calls the setter that matches the action; No only closes the dialog.
		new AlertDialog.Builder(this, R.style.MyCustomDialog)
				.setTitle(titleString)
				.setMessage(messageString)
				.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (action) {
							case MyActions.standard:
								setAsStandardRingtone();
								break;
							case MyActions.notification:
								setAsNotificationRingtone();
								break;
							case MyActions.alarm:
								setAsAlarmRingtone();
								break;
							default:
								break;
						}
					}
				})
				.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				})
				.setIcon(android.R.drawable.ic_dialog_alert)
				.show();
	}

	/**
	 * Writes the phone ringtone into system settings. An exception from that write, such as one
	 * caused by a missing settings permission, becomes a toast with its message.
	 */
	public void setAsStandardRingtone() {
		try {
			Uri ringtoneUri = mRingtone.getFileMediaUri();
			if (ringtoneUri == null) {
				Snackbar.make(findViewById(android.R.id.content), "Error getting ringtone uri, please try another one.", Snackbar.LENGTH_SHORT).show();
				return;
			}
			RingtoneManager.setActualDefaultRingtoneUri(MyApplication.getInstance(), RingtoneManager.TYPE_RINGTONE, ringtoneUri);
			Toast.makeText(RingtoneDetailActivity.this, "Standard Ringtone Set - OK", Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			Toast.makeText(RingtoneDetailActivity.this, "Standard Ringtone Setting Failed: \n" + e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Same pattern as setAsStandardRingtone, but for the notification sound type.
	 */
	public void setAsNotificationRingtone() {
		try {
			Uri ringtoneUri = mRingtone.getFileMediaUri();
			if (ringtoneUri == null) {
				Snackbar.make(findViewById(android.R.id.content), "Error getting ringtone uri, please try another one.", Snackbar.LENGTH_SHORT).show();
				return;
			}
			RingtoneManager.setActualDefaultRingtoneUri(MyApplication.getInstance(), RingtoneManager.TYPE_NOTIFICATION, ringtoneUri);
			Toast.makeText(RingtoneDetailActivity.this, "Notification Ringtone Set - OK", Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			Toast.makeText(RingtoneDetailActivity.this, "Notification Ringtone Setting Failed: \n" + e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Same pattern as setAsStandardRingtone, but for the alarm sound type.
	 */
	public void setAsAlarmRingtone() {
		try {
			Uri ringtoneUri = mRingtone.getFileMediaUri();
			if (ringtoneUri == null) {
				Snackbar.make(findViewById(android.R.id.content), "Error getting ringtone uri, please try another one.", Snackbar.LENGTH_SHORT).show();
				return;
			}
			RingtoneManager.setActualDefaultRingtoneUri(MyApplication.getInstance(), RingtoneManager.TYPE_ALARM, ringtoneUri);
			Toast.makeText(RingtoneDetailActivity.this, "Alarm Ringtone Set - OK", Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			Toast.makeText(RingtoneDetailActivity.this, "Alarm Ringtone Setting Failed: \n" + e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * These constant strings can serve as switch case labels in performActionWithDialog because
	 * they are compile-time constants.
	 */
	class MyActions {
		public static final String standard = "standard";
		public static final String notification = "notification";
		public static final String alarm = "alarm";
	}

	/* Ringtone Player Section */
	private void updatePlayerView() {
		// Copies the display fields that the pause, restart, create and resetStatus steps mutate
		// on the ringtone; views change only through this call.
		progressBar.setVisibility(mRingtone.progressBarVisibility);
		playButton.setImageResource(mRingtone.buttonImageDrawable);
	}

	/**
	 * Does nothing until the file exists. With no player, it creates and starts one; while
	 * playing, it pauses; otherwise it restarts from zero, so a paused sound starts over rather
	 * than resuming.
	 */
	private void playButtonClicked(View v) {
		if (!mRingtone.isFileDownloaded()) {
			return;
		}

		if (mediaPlayer == null) {
			createMediaplayerForItem(mRingtone);
		} else if (mediaPlayer.isPlaying()) {
			pauseMediaplayerForItem(mRingtone);
		} else {
			restartMediaplayerForItem(mRingtone);
		}

		updatePlayerView();

		// Starts the UpdateTime loop that keeps the progress bar moving until playback stops.
		updateProgressOfProgressBar();
	}

	/**
	 * Changes the ringtone's display fields but not the views; the caller or the UpdateTime loop
	 * applies them.
	 */
	private void pauseMediaplayerForItem(Ringtone ringtone) {
		mediaPlayer.pause();
		ringtone.progress = 0;
		ringtone.progressBarVisibility = View.GONE;
		ringtone.buttonImageDrawable = R.drawable.play;
	}

	private void restartMediaplayerForItem(Ringtone ringtone) {
		mediaPlayer.seekTo(0);
		mediaPlayer.start();
		ringtone.progress = 0;
		ringtone.progressBarVisibility = View.VISIBLE;
		ringtone.buttonImageDrawable = R.drawable.pause;
	}

	private void createMediaplayerForItem(Ringtone ringtone) {
		// Releases any previous player first, which also restores the alarm volume if it had been
		// raised.
		releaseMediaPlayer();

		String filename = ringtone.getFilename();
		File cacheDir = MyApplication.getInstance().cacheDir;
		// The file is expected in the application cache directory under the ringtone's filename.
		File outputfile = new File(cacheDir + "/" + filename);

		if (!shouldUseMaxVolume){
			// MediaPlayer.create returns null when the player cannot be created, which leads to
			// the redownload branch below.
			mediaPlayer = MediaPlayer.create(MyApplication.getInstance(), Uri.parse(outputfile.toString()));
		} else {
			final AudioManager audioManager = (AudioManager) MyApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);
			int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM);
			originalVolume = audioManager.getStreamVolume(AudioManager.STREAM_ALARM);
			// Saves the current alarm volume and then forces it to maximum; flag 0 shows no volume
			// UI.
			audioManager.setStreamVolume(AudioManager.STREAM_ALARM, maxVolume, 0);

			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
			try {
				mediaPlayer.setDataSource(MyApplication.getInstance(), Uri.parse(outputfile.toString()));
				// prepare runs synchronously on the UI thread, so start below can follow
				// immediately.
				mediaPlayer.prepare();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (mediaPlayer != null) {
			mediaPlayer.seekTo(0);
			mediaPlayer.start();
			ringtone.progress = 0;
			ringtone.progressBarVisibility = View.VISIBLE;
			ringtone.buttonImageDrawable = R.drawable.pause;
		} else {
			// With no player, the file is treated as unusable: the display state is reset, a new
			// download is requested, and the views refresh.
			ringtone.resetStatus();
			ringtone.redownload();
			updatePlayerView();
		}
	}

	public void releaseMediaPlayer() {
		// Acts only when a player exists, so calling it twice, or before any playback, does
		// nothing.
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;

			if (shouldUseMaxVolume) {
				AudioManager audioManager = (AudioManager) MyApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);
				// Restores the volume captured in createMediaplayerForItem, so raised volume and
				// restore happen as a pair.
				audioManager.setStreamVolume(AudioManager.STREAM_ALARM, originalVolume, 0);
			}
		}
	}

	public void updateProgressOfProgressBar() {
		try {
			// A maximum of 100 makes progress a percentage. If the player is null, the exception
			// is swallowed and the loop never starts.
			progressBar.setMax(100); // Set progress bar max value
			maxTime = mediaPlayer.getDuration();
			curTime = mediaPlayer.getCurrentPosition();
			int progress = (int) (((float) curTime / (float) maxTime) * progressBar.getMax());
			progressBar.setProgress(progress);

			// Posted without delay so the first tick runs right away; later ticks repost every 100
			// ms.
			handler.post(UpdateTime);
		} catch (Exception e) {
		}
	}

	// Setting ringtone for asigned contact
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case CONTACT_CHOOSER_ACTIVITY_CODE:
				// A cancelled pick is ignored; the returned uri is used only on RESULT_OK.
				if (resultCode == RESULT_OK) {
					Uri contactUri = data.getData();
					setAsSelectedContactRingtone(contactUri);
				}
				break;
		}
	}

	public void setAsSelectedContactRingtone(Uri contactUri) {
		try {
			// The last path segment of the picked contact uri is used as the id written into the
			// update values.
			String id = contactUri.getLastPathSegment();
			String projection[] = {ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER};
			Cursor c = getContentResolver().query(contactUri, projection, null, null, null);
			// If the cursor is empty, the getString calls below throw, and the catch shows the
			// message as a toast.
			c.moveToFirst();

			String lookupKey = c.getString(c.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
			String name = c.getString(c.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME));

			// Rebuilds the contact uri from the contacts content uri and the _ID just read, so the
			// update targets that row.
			contactUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, lookupKey);
			c.close();

			ContentValues values = new ContentValues();
			Uri ringtoneUri = mRingtone.getFileMediaUri();
			if (ringtoneUri == null) {
				Snackbar.make(findViewById(android.R.id.content), "Error getting ringtone uri, please try another one.", Snackbar.LENGTH_SHORT).show();
				return;
			}

			values.put(ContactsContract.Data.RAW_CONTACT_ID, id);
			values.put(ContactsContract.Data.CUSTOM_RINGTONE, ringtoneUri.toString());
			// Stores the ringtone media uri as the contact's custom ringtone, with the selection
			// restricted to the same _ID.
			getContentResolver().update(contactUri, values, ContactsContract.RawContacts._ID + "=" + lookupKey, null);

			Toast.makeText(RingtoneDetailActivity.this, "Ringtone assigned to: " + name, Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			Toast.makeText(RingtoneDetailActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	enum RingtoneType {
		RINGTONE, NOTIFICATION, ALARM,
	}
}
