/*
 * Shows an action menu for one video track passed in through Intent extras: its thumbnail, title
 * and channel, plus actions that depend on whether the track is a favorite. init reads the extras
 * and decides which favorite actions are visible. onClick then dispatches each action to another
 * activity, the MP3 conversion service, a share chooser or a dialog, and most branches close the
 * menu right after. Favorite removal and renaming write to the database on a background thread
 * using mTrack and mPlaylistName. A move to another playlist instead returns through
 * onActivityResult, which sends a broadcast before closing.
 */
package com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.R;
import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.app.MyApp;
import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.db.MySql;
import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.model.PageType;
import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.model.Track;
import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.service.ConvertToMp3Service;
import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.utils.MyImageUtil;
import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.utils.MyUtils;
import com.startapp.android.publish.StartAppAd;

public class MenuActivity extends Activity implements View.OnClickListener {

    private Track mTrack;
    private boolean mIsFavorite, mIsFromLastView;
    /**
     * Playlist the track belongs to, from EXTRA_PLAYLIST_NAME; passed unchanged to the remove and
     * rename database calls, so it is null when the caller did not supply it.
     */
    private String mPlaylistName;
    private boolean isShareFile;
    private MyImageUtil mMyImageUtil;

    private TextView menuAddToFavorite, menuRemoveToFavorite, moveFavorite, menuEditFavorite;

    private TextView menuRelatedVideos, menuComments, menuShareLink, menuToMp3;

    private TextView menuChannel;

    private StartAppAd startAppAd;

    /**
     * Localized prefix of the delete confirmation, loaded once in init and completed with the
     * track name in removeFavorite.
     */
    private String deleteBody;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);

        // Created before init so convertToMp3 can show an ad before starting the conversion.
        startAppAd = new StartAppAd(this);

        init();
    }

    private void init() {

        mMyImageUtil = MyApp.getInstance().getMyImageUtil();

        Intent intent = getIntent();
        deleteBody = getString(R.string.dialog_delete_from_favorite_body);
        // EXTRA_TRACK is required: mTrack is dereferenced below without a null check, so a missing
        // extra makes init throw.
        mTrack = intent.getParcelableExtra("EXTRA_TRACK");
        mIsFavorite = intent.getBooleanExtra("EXTRA_IS_FAVORITE", false);
        mIsFromLastView = intent.getBooleanExtra("EXTRA_FROM_LAST_VIEW", false);
        mPlaylistName = intent.getStringExtra("EXTRA_PLAYLIST_NAME");

        menuAddToFavorite = findViewById(R.id.menuAddToFavorite);
        menuRemoveToFavorite = findViewById(R.id.menuRemoveToFavorite);
        menuEditFavorite = findViewById(R.id.menuEditFavorite);

        menuRelatedVideos = findViewById(R.id.menuRelatedVideos);
        menuToMp3 = findViewById(R.id.menuToMp3);
        menuShareLink = findViewById(R.id.menuShareLink);

        menuComments = findViewById(R.id.menuComments);
        menuChannel = findViewById(R.id.menuChannel);
        moveFavorite = findViewById(R.id.moveFavorite);

        ImageView image = findViewById(R.id.thumbnail);

        String artwork = mTrack.getThumbnailURL();

        mMyImageUtil.loadImage(artwork, image);

        // Hides comments only when the count is exactly "0"; a null count compares as not equal,
        // so the entry stays visible.
        if ("0".equalsIgnoreCase(mTrack.getCommentCount()))
            menuComments.setVisibility(View.GONE);

        menuChannel.setVisibility(View.VISIBLE);
        menuChannel.setText(mTrack.getChannelTitle());

        TextView title = findViewById(R.id.title);
        title.setText(mTrack.getName());

        TextView close = findViewById(R.id.close);

        // A track counts as a favorite if the caller says so or the app-wide lookup finds it; only
        // then are remove, edit and move shown, and move gets its click listener only in this
        // branch, while add is shown otherwise.
        if (mIsFavorite || MyApp.getInstance().isFavorite(mTrack)) {
            moveFavorite.setVisibility(View.VISIBLE);
            menuAddToFavorite.setVisibility(View.GONE);
            menuRemoveToFavorite.setVisibility(View.VISIBLE);
            menuEditFavorite.setVisibility(View.VISIBLE);

            moveFavorite.setOnClickListener(this);
        } else {
            moveFavorite.setVisibility(View.GONE);
            menuAddToFavorite.setVisibility(View.VISIBLE);
            menuRemoveToFavorite.setVisibility(View.GONE);
            menuEditFavorite.setVisibility(View.GONE);
        }

        menuChannel.setOnClickListener(this);
        menuRelatedVideos.setOnClickListener(this);
        menuComments.setOnClickListener(this);
        menuAddToFavorite.setOnClickListener(this);
        menuRemoveToFavorite.setOnClickListener(this);
        menuEditFavorite.setOnClickListener(this);
        menuShareLink.setOnClickListener(this);
        menuToMp3.setOnClickListener(this);
        close.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Navigation actions pass the track plus a PageType to NewWindowActivity and then finish,
        // so leaving the next screen does not return to this menu.
        switch (view.getId()) {
            case R.id.menuRelatedVideos:
                startActivity(new Intent(this, NewWindowActivity.class).putExtra("EXTRA_TRACK", mTrack).putExtra("EXTRA_TYPE", PageType.RELATED_VIDEOS));
                finish();
                break;

            case R.id.menuToMp3:
                convertToMp3(mTrack);
                break;

            case R.id.menuAddToFavorite:
                // The add flow starts MoveToPlaylistActivity with NEW_TASK and CLEAR_TOP, then
                // closes this menu.
                startActivity(new Intent(this, MoveToPlaylistActivity.class).putExtra("EXTRA_TRACK", mTrack).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
                finish();
                break;

            case R.id.menuRemoveToFavorite:
                removeFavorite(mTrack);
                break;

            case R.id.moveFavorite:
                // Unlike the other actions, this one keeps the menu open and waits for a result;
                // request code 220 must match the check in onActivityResult.
                startActivityForResult(new Intent(this, MoveToOtherPlaylistActivity.class).putExtra("EXTRA_TRACK", mTrack), 220);
                break;

            case R.id.menuEditFavorite:
                editFavorite(mTrack);
                break;

            case R.id.menuChannel:
                startActivity(new Intent(this, NewWindowActivity.class).putExtra("EXTRA_TRACK", mTrack).putExtra("EXTRA_TYPE", PageType.CHANNEL));
                finish();
                break;

            case R.id.menuComments:
                startActivity(new Intent(this, NewWindowActivity.class).putExtra("EXTRA_TRACK", mTrack).putExtra("EXTRA_TYPE", PageType.COMMENTS));
                finish();
                break;

            case R.id.menuShareLink:
                if (isShareFile) {
                    Intent shareFile = new Intent(Intent.ACTION_SEND);

                    shareFile.setType("video/*");
                    shareFile.putExtra(Intent.EXTRA_STREAM, Uri.parse("file:///" + mTrack.getPath()));

                    if (MyUtils.isCanLaunchIntent(this, shareFile)) {
                        startActivity(Intent.createChooser(shareFile, getResources().getString(R.string.share_video)));
                    } else {
                        Toast.makeText(this, R.string.cannot_share, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // The text share sends the track name and its link on two lines as plain text.
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    String shareLink = mTrack.getLink();
                    shareIntent.putExtra(Intent.EXTRA_TEXT, mTrack.getName() + "\n" + shareLink);
                    // A toast replaces the chooser when no installed app can handle the send
                    // intent.
                    if (MyUtils.isCanLaunchIntent(this, shareIntent)) {
                        startActivity(Intent.createChooser(shareIntent, getString(R.string.share_link)));
                    } else {
                        Toast.makeText(this, R.string.cannot_share, Toast.LENGTH_SHORT).show();
                    }
                }
                // The menu finishes whether or not a chooser was shown.
                finish();
                break;

            case R.id.close:
                finish();
                break;
        }
    }

    /**
     * Shows the ad if one exists, hands the track to ConvertToMp3Service under EXTRA_PARAM as a
     * started service so the work is not tied to this menu, tells the user to wait, and closes.
     */
    private void convertToMp3(Track track) {
        if (startAppAd != null) {
            startAppAd.showAd();
        }

        startService(new Intent(this, ConvertToMp3Service.class).putExtra(ConvertToMp3Service.EXTRA_PARAM, track));
        Toast.makeText(this, R.string.msg_wait_while_convert_to_mp3, Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the move screen sends ACTION_UPDATE_MAIN_FAVORITE and closes the
        // menu; a cancelled move leaves the menu open.
        if (requestCode == 220 && resultCode == Activity.RESULT_OK) {
            sendBroadcast(new Intent("ACTION_UPDATE_MAIN_FAVORITE"));
            finish();
        }
    }

    private void removeFavorite(final Track track) {
        AlertDialog.Builder adb = new AlertDialog.Builder(this);
        adb.setTitle(R.string.dialog_delete_from_favorite_title);

        // The message is the prefix, then the track name, then " ?"; for a track named Song it
        // ends in "Song ?".
        adb.setMessage(deleteBody + track.getName() + " ?");
        adb.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The delete runs on its own thread with the application context rather than this
                // activity, so it can complete after finish closes the menu, which does not wait
                // for it.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        MySql.removeFavorite(getApplicationContext(), track, mPlaylistName);
                    }
                }).start();

                finish();
            }
        });

        adb.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = adb.create();
        dialog.show();
    }

    private void editFavorite(final Track track) {
        LayoutInflater factory = LayoutInflater.from(this);
        View view = factory.inflate(R.layout.dialog_edit_video, null);
        final EditText inputTitle = view.findViewById(R.id.titleEdit);

        // If getTitle returns null, setText shows an empty field and length throws; the empty
        // catch keeps the dialog usable with the cursor left at its default.
        try {
            String title = track.getTitle();
            inputTitle.setText(title);
            inputTitle.setSelection(title.length());
        } catch (Exception e) {
        }

        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(R.string.rename);
        alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // The text is trimmed first, so input of only spaces counts as empty; then the
                // toast appears, the dialog still closes as positive buttons do, and the menu
                // stays open with nothing renamed.
                final String newTitle = inputTitle.getText().toString().trim();

                if (TextUtils.isEmpty(newTitle)) {
                    Toast.makeText(MenuActivity.this, R.string.empty_field, Toast.LENGTH_SHORT).show();
                } else {

                    // Like removal, the rename runs off the main thread with the application
                    // context, and the menu closes without waiting.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            MySql.renameFavorite(getApplicationContext(), track, mPlaylistName, newTitle);
                        }
                    }).start();
                    finish();
                }
            }
        });

        alert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });
        // Attaches the inflated layout, so the EditText captured above is the one the OK handler
        // reads.
        alert.setView(view);
        alert.show();
    }
}
