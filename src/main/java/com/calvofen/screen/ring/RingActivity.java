/*
 * Lists ringtones fetched from RingtoneRepository, plays previews through one shared MediaPlayer,
 * and sets a chosen ringtone as the system default. Setting a ringtone starts in setRingtoneAt. A
 * downloaded ring goes to applyRingtone, which on Android M and later needs the write-settings
 * permission and otherwise opens the system screen, finishing later in onActivityResult. An
 * undownloaded ring first needs storage permission, then downloadRingtone, whose success calls
 * setRingtoneAt again. playingIndex and downloadingIndex are the shared state that tells these
 * asynchronous callbacks which row to update. Rows that carry a package name open the promotion
 * screen instead of being set. The system's own ringtone is captured on the first visit so that
 * the toolbar menu can restore it.
 */
package com.calvofen.screen.ring;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.calvofen.screen.BestAppActivity;
import com.calvofen.screen.analytics.Analytics;
import com.calvofen.screen.core.ColorLog;
import com.calvofen.screen.prefs.RingtonePreferences;
import com.calvofen.screen.theme.download.RingtoneDownloadManager;
import com.calvofen.screen.theme.flash.call.R;
import com.xinmei.base.util.PrefUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RingActivity extends AppCompatActivity {

    /**
     * Preference key for the system ringtone uri captured in onCreate. The restore menu item reads
     * it back.
     */
    private final String defaultRingtoneKey = "DEFAULT_RINGTONE_KEY";
    private Toolbar toolbar;
    private final int writeSettingsRequestCode = 12;
    /**
     * Only passed to requestPermissions. onRequestPermissionsResult does not compare request
     * codes.
     */
    private final int storageRequestCode = 1267;
    /**
     * Row of the last preview. It starts at 0, so the first preview of any other row first clears
     * row 0's playing and preparing flags.
     */
    private int playingIndex;
    private List<Ring> rings = new ArrayList<>();
    private MediaPlayer mediaPlayer;
    private RecyclerView recyclerView;
    private RingtoneAdapter adapter;
    private GridLayoutManager layoutManager;
    private View loadingView;
    /**
     * Row last passed to setRingtoneAt. The permission callback, onActivityResult and
     * saveAsDefaultRingtone all act on this row, not on a position of their own. It starts at 0.
     */
    private int downloadingIndex;
    private final RingItemCallbacks.RingItemListener ringItemListener = new RingItemCallbacks.RingItemListener() {
        @Override
        public void onPlay(int position) {
            playRingtone(position);
            Analytics.trackEvent("CATEGORY_RINGTONE", "ACTION_CLICK", rings.get(position).getId());
        }

        @Override
        public void onStop(int position) {
            stopRingtone(position);
        }

        @Override
        public void onSet(int position) {
            // A row with a package name is promotional and opens the promotion screen instead of
            // being set. The ACTION_SET event below is logged either way.
            if(TextUtils.isEmpty(rings.get(position).getPackageName())) {
                setRingtoneAt(position);
            } else {
                Analytics.trackEvent("CATEGORY_RINGTONE", "ACTION_VIEW", "RINGTONE_ORIENTOR");
                BestAppActivity.start(RingActivity.this, BestAppActivity.RINGTONE_AD_URL, BestAppActivity.RINGTONE_PACKAGE);
            }
            Analytics.trackEvent("CATEGORY_RINGTONE", "ACTION_SET", rings.get(position).getId());
        }
    };
    private final RingFooterHolder.OnFooterClickListener ringtoneAdListener = new RingFooterHolder.OnFooterClickListener() {
        @Override
        public void onFooterClick() {
            BestAppActivity.start(RingActivity.this, BestAppActivity.RINGTONE_AD_URL, BestAppActivity.RINGTONE_PACKAGE);
            Analytics.trackEvent("CATEGORY_RINGTONE", "ACTION_VIEW", "LAST_ORIENTOR");
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ring_layout);
        Analytics.trackScreen("RingActivity");

        // Captured only while the key is empty, so later visits keep the original system ringtone,
        // not one this screen set.
        String defaultRingtoneUri = PrefUtils.getString(this, "", defaultRingtoneKey);
        if(TextUtils.isEmpty(defaultRingtoneUri)) {
            Uri uri = RingtoneManager.getActualDefaultRingtoneUri(getApplicationContext(), RingtoneManager.TYPE_RINGTONE);
            if (uri != null && !TextUtils.isEmpty(uri.toString())) {
                PrefUtils.putString(this, uri.toString(), defaultRingtoneKey);
            }
        }

        // initViews must run first, because it creates the MediaPlayer and adapter that
        // loadRingtones and the row callbacks use.
        initViews();
        onInitialized();
        loadRingtones();
    }

    @Override
    public void finish() {
        // Playback stops as the screen closes. The player itself is released only in onDestroy.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
        }
        super.finish();
    }

    @Override
    protected void onDestroy() {
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        // Paused rather than stopped, so onResume can continue from the same spot.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        super.onStop();
    }

    @Override
    protected void onResume() {
        // Resumes only a preview that onStop paused; the row of a playing preview keeps its flag.
        if (mediaPlayer != null) {
            if (!mediaPlayer.isPlaying() && !rings.isEmpty() && rings.get(playingIndex).isPlaying()) {
                mediaPlayer.start();
            }
        }
        super.onResume();
    }

    private void onInitialized() {
    }

    private void initViews() {
        recyclerView = findViewById(R.id.ring_recycler_id);
        loadingView = findViewById(R.id.loading_status_view);
        toolbar = findViewById(R.id.ringtone_tool_bar);
        // The one player shared by every row and handed to the adapter. playRingtone stops and
        // resets it for each new preview instead of creating a new one.
        mediaPlayer = new MediaPlayer();
        adapter = new RingtoneAdapter(rings, ringItemListener, mediaPlayer);
        adapter.setFooterClickListener(ringtoneAdListener);
        // A one-column vertical grid, which lays out like a plain list.
        layoutManager = new GridLayoutManager(this, 1, GridLayoutManager.VERTICAL, false);
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        toolbar.inflateMenu(R.menu.ringtone_tool_bar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                int menuId = menuItem.getItemId();
                switch (menuId) {
                    case R.id.set_default:
                        // If no system ringtone was captured, the menu item does nothing.
                        // Otherwise an exception from setting it, such as one thrown without
                        // write-settings access, is swallowed. The preference save and redraw
                        // still run in that case.
                        String defaultRingtoneUri = PrefUtils.getString(getApplicationContext(), "", defaultRingtoneKey);
                        if(!TextUtils.isEmpty(defaultRingtoneUri)) {
                            try {
                                RingtoneManager.setActualDefaultRingtoneUri(getApplicationContext(), RingtoneManager.TYPE_RINGTONE, Uri.parse(defaultRingtoneUri));
                            } catch (Exception e) {
                            }
                            RingtonePreferences.getInstance().save("bossabossa");
                            adapter.notifyDataSetChanged();
                            Analytics.trackEvent("CATEGORY_RINGTONE", "ACTION_CLICK", "RESTORE_DEFAULT_RING");
                        }
                        break;
                }
                return true;
            }
        });
    }

    private void loadRingtones() {
        loadingView.setVisibility(View.VISIBLE);
        RingtoneRepository.fetchRingtones(new RingtoneRepository.RingtoneLoadListener() {
            @Override
            public void onLoaded(List<Ring> ringList) {
                // A null or empty result hides the loading view and keeps the list as it was.
                if (ringList == null || ringList.size() <= 0) {
                    loadingView.setVisibility(View.GONE);
                    return;

                }
                // The list is cleared and refilled in place rather than reassigned, so the list
                // object given to the adapter's constructor is the one that changes.
                rings.clear();
                rings.addAll(ringList);
                adapter.notifyDataSetChanged();
                loadingView.setVisibility(View.GONE);
            }

            @Override
            public void onError(String message) {
                loadingView.setVisibility(View.GONE);
                Toast.makeText(RingActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void playRingtone(final int position) {
        try {
            // Start time for the timing event sent once playback actually begins in onPrepared.
            final long startLoad = System.currentTimeMillis();

            // Switching rows clears the old row's flags so only one row shows as playing or
            // preparing.
            if (playingIndex != position) {
                rings.get(playingIndex).setPlaying(false);
                rings.get(playingIndex).setPrepareing(false);
                adapter.notifyDataSetChanged();
            }
            playingIndex = position;
            // stop and reset return the player to the idle state, where setDataSource is allowed
            // again. The player is null only after onDestroy, and the resulting exception is
            // caught below.
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.reset();
            }

            // A downloaded ring plays from its local file, and any other ring streams from its
            // url.
            if (RingtoneDownloadManager.getInstance().isDownloaded(rings.get(position).getId())) {
                mediaPlayer.setDataSource(this, Uri.parse(RingtoneDownloadManager.getInstance().getLocalPath(rings.get(position).getId())));
            } else {
                mediaPlayer.setDataSource(rings.get(position).getUrl());
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mediaPlayer.setAudioAttributes(new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build());
            } else {
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            }
            mediaPlayer.prepareAsync();
            // The row shows as preparing until onPrepared starts the player and marks it as
            // playing.
            rings.get(position).setPrepareing(true);
            adapter.notifyDataSetChanged();

            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer player) {
                    mediaPlayer.start();
                    Analytics.trackEvent("CATEGORY_RINGTONE", "ACTION_PLAY", rings.get(position).getId());
                    rings.get(position).setPrepareing(false);
                    rings.get(position).setPlaying(true);
                    adapter.notifyDataSetChanged();
                    Analytics.trackTiming("CATEGORY_RINGTONE", "RINGTONE", (System.currentTimeMillis() - startLoad));
                }
            });

            // Resetting after playback ends leaves the player idle, ready for the next
            // setDataSource.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer player) {
                    rings.get(position).setPlaying(false);
                    adapter.notifyDataSetChanged();
                    mediaPlayer.stop();
                    mediaPlayer.reset();
                }
            });

            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer player, int what, int extra) {
                    // Returning false tells MediaPlayer the error was not handled, which makes it
                    // invoke the OnCompletionListener, and that listener clears the row and resets
                    // the player.
                    return false;
                }
            });

        } catch (Exception e) {
            ColorLog.error("play error" + e.getMessage());
        }
    }

    private void stopRingtone(int position) {
        // The flag is cleared even when the player is not playing, and the player is reset only
        // when it is.
        rings.get(position).setPlaying(false);
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
            mediaPlayer.seekTo(0);
            mediaPlayer.reset();
        }
        adapter.notifyDataSetChanged();
    }

    private void downloadRingtone(final int position) {
        // The callbacks update the row captured in position. On success, setRingtoneAt runs again,
        // now finds the file downloaded, and applies it.
        RingtoneDownloadManager.getInstance().download(rings.get(position), new RingtoneDownloadManager.DownloadListener() {
            @Override
            public void onFailure(String errorMessage) {
                rings.get(position).setDownloading(false);
                adapter.notifyDataSetChanged();
                Toast.makeText(RingActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String filePath) {
                rings.get(position).setDownloading(false);
                adapter.notifyDataSetChanged();
                setRingtoneAt(position);
            }

            @Override
            public void onProgress(long total, long current, int progress) {

                // Progress is only logged and no row is updated with it.
                ColorLog.error("download progress" + progress);
            }
        });
    }

    private void setRingtoneAt(int position) {

        // Choosing a different row clears the previous row's downloading flag, so at most one row
        // shows as downloading.
        if (position != downloadingIndex) {
            rings.get(downloadingIndex).setDownloading(false);
            adapter.notifyDataSetChanged();
        }

        downloadingIndex = position;

        String ringtoneId = rings.get(position).getId();
        if (RingtoneDownloadManager.getInstance().isDownloaded(ringtoneId)) {
            applyRingtone(RingtoneDownloadManager.getInstance().getLocalPath(ringtoneId));
            Analytics.trackEvent("CATEGORY_RINGTONE", "ACTION_APPILED", ringtoneId);
        } else {
            rings.get(position).setDownloading(true);
            adapter.notifyDataSetChanged();
            // Without storage permission the row stays flagged as downloading until the answer.
            // onRequestPermissionsResult starts the download once the permission is granted.
            if (hasStoragePermission(this)) {
                downloadRingtone(position);
            } else {
                requestStoragePermission(this);
            }
        }
    }

    public void applyRingtone(String path) {
        // From Android M on, changing the default ringtone needs the write-settings grant. Without
        // it, the system screen opens and onActivityResult finishes the job for downloadingIndex.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.System.canWrite(this)) {
                saveAsDefaultRingtone(path);
            } else {
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS)
                        .setData(Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, writeSettingsRequestCode);
                Analytics.trackEvent("CATEGORY_RINGTONE", "ACTION_VIEW", "android.permission.WRITE_SETTINGS");
            }
        } else {
            saveAsDefaultRingtone(path);
        }
    }

    /**
     * Registers the file in MediaStore as a ringtone and makes that entry the system default
     * ringtone. Any exception is swallowed, so a failure shows no toast and the saved id stays
     * unchanged.
     */
    public void saveAsDefaultRingtone(String destPath) {
        try {
            File destFile = new File(destPath);
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DATA, destFile.getAbsolutePath());
            values.put(MediaStore.MediaColumns.TITLE, destFile.getName());
            values.put(MediaStore.MediaColumns.SIZE, destFile.length());
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
            values.put(MediaStore.Audio.AudioColumns.ARTIST, getString(R.string.app_name));
            values.put(MediaStore.Audio.AudioColumns.IS_ALARM, false);
            values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);
            values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, false);
            values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, true);
            // Chooses the MediaStore audio table that matches the file's storage location.
            Uri uri = MediaStore.Audio.Media.getContentUriForPath(destFile.getAbsolutePath());
            // Removes any existing entry for the same path first, so setting the same file again
            // does not leave duplicate rows.
            getContentResolver().delete(
                    uri,
                    MediaStore.MediaColumns.DATA + "=?",
                    new String[]{destFile.getAbsolutePath()}
            );
            Uri newUri = getContentResolver().insert(uri, values);
            RingtoneManager.setActualDefaultRingtoneUri(
                    getApplicationContext(),
                    RingtoneManager.TYPE_RINGTONE,
                    newUri
            );
            // Records the id of the row at downloadingIndex as the current ringtone, then redraws
            // so the adapter can mark it.
            RingtonePreferences.getInstance().save(rings.get(downloadingIndex).getId());
            adapter.notifyDataSetChanged();
            Toast.makeText(this, R.string.set_success, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
        }
    }

    public void requestStoragePermission(Activity activity) {
        // A no-op when the permission is already held. The user's answer arrives in
        // onRequestPermissionsResult.
        if (hasStoragePermission(activity)) {
            return;
        }
        ActivityCompat.requestPermissions(
                activity,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                storageRequestCode
        );
        Analytics.trackEvent("CATEGORY_RINGTONE", "ACTION_VIEW", "android.permission.WRITE_EXTERNAL_STORAGE");
    }

    public boolean hasStoragePermission(Context context) {
        // Below Android M, permissions are granted at install time, so the check is skipped.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only the write-settings request is handled here. It applies the ring that setRingtoneAt
        // last pointed downloadingIndex at.
        if (requestCode == writeSettingsRequestCode && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Nothing happens if the user came back without granting, and the row keeps whatever
            // flags it had.
            if (Settings.System.canWrite(this)) {
                Analytics.trackEvent("CATEGORY_RINGTONE", "ACTION_PERMISSION_GRANTED", "android.permission.WRITE_SETTINGS");
                saveAsDefaultRingtone(RingtoneDownloadManager.getInstance().getLocalPath(rings.get(downloadingIndex).getId()));
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Rechecks the permission itself instead of reading grantResults. Only a grant downloads
        // the row recorded in downloadingIndex; a denial clears its downloading flag.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            Analytics.trackEvent("CATEGORY_RINGTONE", "ACTION_PERMISSION_GRANTED", "android.permission.WRITE_EXTERNAL_STORAGE");
            downloadRingtone(downloadingIndex);
        } else {
            rings.get(downloadingIndex).setDownloading(false);
            adapter.notifyDataSetChanged();
            // After a denial, a false result here means the system will not show the request
            // again. The dialog then offers the app settings screen instead.
            boolean shouldAsk = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (!shouldAsk) {
                new AlertDialog.Builder(this)
                        .setTitle(R.string.never_ask_permission_title)
                        .setMessage(R.string.never_ask_permission_msg)
                        .setIcon(R.mipmap.file_permission)
                        .setPositiveButton(R.string.never_ask_permission_granted, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                openAppSettings(RingActivity.this);
                            }
                        })
                        .setNegativeButton(R.string.never_ask_permission_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).create().show();
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void openAppSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        // Request code 111 is not handled in onActivityResult, so returning from the settings
        // screen triggers nothing and the user has to tap set again.
        startActivityForResult(intent, 111);
    }
}
