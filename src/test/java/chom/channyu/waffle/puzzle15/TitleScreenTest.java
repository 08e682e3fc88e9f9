/*
 * Drives the title screen: best times read from score files, the music and sound switches, the
 * background picture taken from the device's DCIM folder, sharing, the rewarded unlock of the
 * own-photo feature, and the back and permission prompts. Photos are real JPEG files written under
 * the public DCIM directory. The chosen bitmap is identified by the source Robolectric records for
 * it. A persisted setting is checked by resetting the matching TitleActivity or GameMusic static,
 * as a new process would start, and opening the title again so the value must be read back from
 * its file.
 */
package chom.channyu.waffle.puzzle15;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.reward.RewardItem;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TitleScreenTest extends HostedApp {
    /**
     * Both share texts must end with this store page address for the app's package.
     */
    private static final String STORE_LINK = "https://play.google.com/store/apps/details?id=chom.channyu.waffle.puzzle15";

    /**
     * Text of a TextView on the title.
     */
    private static String text(TitleActivity title, int id) {
        return ((TextView) title.findViewById(id)).getText().toString();
    }

    /** Puts a small JPEG photo on the device, as its camera would. */
    private static String photo(String path) throws Exception {
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), path);
        file.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return file.getPath();
    }

    /**
     * Robolectric records where a bitmap was decoded from, a file path or a drawable resource, and
     * that tells which picture the title chose.
     */
    private static String source(Bitmap bitmap) {
        return shadowOf(bitmap).getDescription();
    }

    /**
     * The drawable resource an icon was created from, which tells the normal and mute buttons
     * apart.
     */
    private static int icon(TitleActivity title, int id) {
        return shadowOf(((ImageView) title.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static AlertDialog latestAlert() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void opensWithTheBestTimesTheMusicAndThePrivacyLink() throws Exception {
        // With no score files, all three levels show no record. The background music has also
        // started, and the privacy text links to its page.
        TitleActivity title = openTitle().get();
        assertEquals("No Record", text(title, R.id.high_score1));
        assertEquals("No Record", text(title, R.id.high_score2));
        assertEquals("No Record", text(title, R.id.high_score3));
        assertTrue(GameMusic.mp.isPlaying());
        assertEquals("http://www.puzzle-server.example/app/privacy_policy/puzzle_15.html",
                ((TextView) title.findViewById(R.id.textPrivacyPolicy)).getUrls()[0].getURL());

        // Saved bests are milliseconds: 83450 shows as 01:23.450 and 83045 as 01:23.045, the
        // milliseconds padded to three digits. Level 1, still without a file, stays at no record.
        saveFile(TitleActivity.fileScoreName2, "83450\n");
        saveFile(TitleActivity.fileScoreName3, "83045\n");
        title = openTitle().get();
        assertEquals("No Record", text(title, R.id.high_score1));
        assertEquals("01:23.450", text(title, R.id.high_score2));
        assertEquals("01:23.045", text(title, R.id.high_score3));
    }

    @Test
    public void eachVisitTakesARandomDcimPhotoOrTheDefaultPictureOrTheAppliedPhoto() throws Exception {
        // With no photo in DCIM, the default drawable is the picture.
        openTitle();
        assertTrue(source(TitleActivity.picBmp).contains("drawable/mashu1"));

        // One photo sits at the top and one in a sub-folder with an upper-case extension; either
        // may be picked.
        List<String> photos = Arrays.asList(photo("a.jpg"), photo("Camera/b.JPG"));
        TitleActivity title = openTitle().get();
        // Loading a photo shows a progress dialog that cannot be cancelled, and it is gone once
        // loading ends.
        assertFalse(title.dialog.isCancelable());
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The 64 x 48 photo comes out as a 1440 x 1440 bitmap.
        assertEquals(1440, TitleActivity.picBmp.getWidth());
        assertEquals(1440, TitleActivity.picBmp.getHeight());
        assertTrue(photos.stream().anyMatch(source(TitleActivity.picBmp)::contains));

        // Both files are set as an earlier run would leave them. Opening then uses the applied
        // photo and shows no new dialog, so the count of shown dialogs stays the same.
        String applied = photo("applied.jpg");
        saveFile(TitleActivity.fileIsApply, "true\n");
        saveFile(TitleActivity.fileApplyPhotoName, applied + "\n");
        int dialogs = ShadowDialog.getShownDialogs().size();
        openTitle();
        assertTrue(source(TitleActivity.picBmp).contains(applied));
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void anAppliedPhotoThatIsGoneGivesWayToARandomOne() throws Exception {
        // The applied name points to a file that does not exist. The title then falls back to a
        // random DCIM photo, here the only one, and shows its loading dialog.
        String photo = photo("a.jpg");
        saveFile(TitleActivity.fileIsApply, "true\n");
        saveFile(TitleActivity.fileApplyPhotoName, photo + ".gone\n");
        openTitle();
        assertTrue(source(TitleActivity.picBmp).contains(photo));
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPhotoThatCannotBeReadGivesTheDefaultPicture() throws Exception {
        new FileOutputStream(photo("broken.jpg")).close(); // emptied, as a failed save leaves it
        // Cleared so the check below sees only the bitmap this opening made.
        TitleActivity.picBmp = null;
        openTitle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // A photo that decodes to nothing leaves the loading dialog closed and the default
        // drawable as picture, compared pixel by pixel.
        assertTrue(TitleActivity.picBmp.sameAs(BitmapFactory.decodeResource(
                RuntimeEnvironment.getApplication().getResources(), R.drawable.mashu1)));
    }

    @Test
    public void searchFilesLooksInSubFoldersOnlyWhenAsked() throws Exception {
        String top = photo("top.jpg"), sub = photo("Camera/sub.jpg");
        photo("Camera/other.png");
        String dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath();
        TitleActivity title = openTitle().get();
        // searchFiles(folder, pattern, into sub-folders): without recursion only the top photo
        // matches, and with it the Camera one joins. The png never matches, and a folder that does
        // not exist gives an empty list.
        assertEquals(List.of(top), title.searchFiles(dcim, ".*..jpg", false));
        assertEquals(new HashSet<>(List.of(top, sub)), new HashSet<>(title.searchFiles(dcim, ".*..jpg", true)));
        assertEquals(List.of(), title.searchFiles(dcim + "/none", null, true));
    }

    @Test
    public void missingOrEmptyStateFilesKeepTheDefaults() throws Exception {
        // Empty files are written for level 1's score, both sound switches, the apply flag, the
        // applied name and the unlock flag. Level 2 has no file at all.
        for (String file : new String[]{TitleActivity.fileScoreName1, TitleActivity.fileBGMName,
                TitleActivity.fileSeName, TitleActivity.fileIsApply, TitleActivity.fileApplyPhotoName,
                TitleActivity.fileWatchMovie}) {
            saveFile(file, "");
        }
        // Each value keeps the default set before the test, and the picture stays the default
        // drawable because DCIM is empty.
        TitleActivity title = openTitle().get();
        assertEquals("No Record", text(title, R.id.high_score1));
        assertEquals("No Record", text(title, R.id.high_score2));
        assertTrue(GameMusic.isSound && GameMusic.isSe);
        assertFalse(TitleActivity.isApplyPhoto || TitleActivity.isWatchCpMovie);
        assertEquals("", TitleActivity.choosingPhotoName);
        assertTrue(source(TitleActivity.picBmp).contains("drawable/mashu1"));
    }

    @Test
    public void theSoundButtonsSwitchAndTheirStateComesBackOnTheNextStart() throws Exception {
        ActivityController<TitleActivity> controller = openTitle();
        TitleActivity title = controller.get();
        // Both switches start on, each with its normal icon.
        assertEquals(R.drawable.button_bgm, icon(title, R.id.button_sound));
        assertEquals(R.drawable.button_sound, icon(title, R.id.button_se));

        // Turning both off swaps in the mute icons and sets the music volume to 0.
        title.findViewById(R.id.button_sound).performClick();
        title.findViewById(R.id.button_se).performClick();
        assertFalse(GameMusic.isSound || GameMusic.isSe);
        assertEquals(R.drawable.button_bgm_mute, icon(title, R.id.button_sound));
        assertEquals(R.drawable.button_sound_mute, icon(title, R.id.button_se));
        assertEquals(0f, shadowOf(GameMusic.mp).getLeftVolume(), 0f);

        // Pausing stores the switches. The statics are then set back on, so the next title must
        // read the off state from its files, icons and volume included.
        controller.pause();
        GameMusic.isSound = GameMusic.isSe = true; // a new process
        title = openTitle().get();
        assertFalse(GameMusic.isSound || GameMusic.isSe);
        assertEquals(R.drawable.button_bgm_mute, icon(title, R.id.button_sound));
        assertEquals(R.drawable.button_sound_mute, icon(title, R.id.button_se));
        assertEquals(0f, shadowOf(GameMusic.mp).getLeftVolume(), 0f);

        // Turning the music back on restores volume 1.
        title.findViewById(R.id.button_sound).performClick();
        assertEquals(R.drawable.button_bgm, icon(title, R.id.button_sound));
        assertEquals(1f, shadowOf(GameMusic.mp).getLeftVolume(), 0f);
    }

    @Test
    public void shareSendsToAnInstalledAppElseSaysItIsMissing() throws Exception {
        TitleActivity title = openTitle().get();
        // Cleared so that only starts from these clicks count.
        shadowOf(title).clearNextStartedActivities();
        // With neither app installed, each button shows the not-installed toast and starts
        // nothing.
        click(title, "LINE");
        click(title, "Twitter");
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("Error (インストールされていません)", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(title).getNextStartedActivity());

        for (String app : new String[]{"jp.naver.line.android", "com.twitter.android"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = app;
            shadowOf(title.getPackageManager()).installPackage(info);
        }
        click(title, "LINE");
        String line = shadowOf(title).getNextStartedActivity().getDataString();
        assertTrue(line.startsWith("line://msg/text/"));
        assertTrue(URLDecoder.decode(line, "utf-8").endsWith(STORE_LINK));
        click(title, "Twitter");
        Intent tweet = shadowOf(title).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, tweet.getAction());
        assertEquals("com.twitter.android", tweet.getPackage());
        assertEquals("text/plain", tweet.getType());
        assertTrue(tweet.getStringExtra(Intent.EXTRA_TEXT).endsWith(STORE_LINK));
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void ownPhotoIsLockedUntilARewardThenPickedPreviewedAndApplied() throws Exception {
        TitleActivity title = openTitle().get();
        // Without the unlock, Photo offers a short video. Accepting it gives no reward here, so
        // the feature stays locked and the offer comes again.
        click(title, "Photo");
        assertTrue(message(latestAlert()).startsWith("短時間の動画を視聴することで"));
        latestAlert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(TitleActivity.isWatchCpMovie); // no ad network: no video, no reward
        click(title, "Photo");
        assertTrue(message(latestAlert()).startsWith("短時間の動画を視聴することで"));

        // A reward unlocks the photo feature and saves it. The static is reset and the title
        // reopened, so the unlock must come back from its file.
        title.onRewarded(new RewardItem() {
        });
        TitleActivity.isWatchCpMovie = false; // a new process reads the unlock back
        ActivityController<TitleActivity> controller = openTitle();
        title = controller.get();
        // Photo now opens the file choice dialog, whose preview shows the no-image drawable until
        // a photo is picked.
        click(title, "Photo");
        DialogFragment choice = (DialogFragment) title.getFragmentManager().findFragmentByTag("file_choice_dialog");
        ImageView preview = choice.getDialog().findViewById(R.id.choosing_photo);
        assertTrue(source(((BitmapDrawable) preview.getDrawable()).getBitmap()).contains("drawable/noimage"));

        // The choose button starts a gallery pick. The picked image is created in MediaStore under
        // DCIM/Camera and filled with a JPEG before the result arrives.
        choice.getDialog().findViewById(R.id.button_choice).performClick();
        Intent pick = shadowOf(title).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        ContentValues gallery = new ContentValues(); // the gallery lists a photo the camera took
        gallery.put(MediaStore.Images.Media.RELATIVE_PATH, "DCIM/Camera");
        gallery.put(MediaStore.Images.Media.DISPLAY_NAME, "picked.jpg");
        Uri picked = title.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, gallery);
        try (OutputStream out = title.getContentResolver().openOutputStream(picked)) {
            ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", out);
        }
        // The result is delivered while paused, as when returning from the gallery. After resume
        // the title's thread is joined so the chosen path and preview are set.
        controller.pause();
        shadowOf(title).receiveResult(pick, android.app.Activity.RESULT_OK, new Intent().setData(picked));
        controller.resume();
        title.thread.join();
        idle();
        String photo = TitleActivity.choosingPhotoName;
        // The content URI must resolve to a non-empty file under DCIM/Camera; the pattern allows
        // text between "picked" and ".jpg".
        assertTrue(photo.matches(".*/DCIM/Camera/picked.*\\.jpg") && new File(photo).length() > 0);
        assertTrue(source(((BitmapDrawable) preview.getDrawable()).getBitmap()).contains(photo));

        // Apply sets the flag. After both statics are reset, a new title must load the applied
        // photo from the saved files.
        choice.getDialog().findViewById(R.id.button_apply).performClick();
        assertTrue(TitleActivity.isApplyPhoto);
        TitleActivity.isApplyPhoto = false; // a new process reads the choice back
        TitleActivity.choosingPhotoName = "";
        openTitle();
        assertTrue(source(TitleActivity.picBmp).contains(photo));
    }

    @Test
    public void backAsksBeforeClosingTheApp() throws Exception {
        TitleActivity title = openTitle().get();
        // Back asks before closing: declining keeps the app open, and accepting finishes it.
        title.onBackPressed();
        idle();
        assertEquals("アプリを終了しますか？", message(latestAlert()));
        latestAlert().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(title.isFinishing());
        title.onBackPressed();
        idle();
        latestAlert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(title.isFinishing());
    }

    @Test
    public void theStoragePermissionIsAskedAndADenialSaidSo() throws Exception {
        TitleActivity title = openTitle().get();
        // Opening the title asks for read access to storage. A grant shows nothing, and a denial
        // shows a toast that the player's photo cannot become the puzzle.
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                shadowOf(title).getLastRequestedPermission().requestedPermissions);
        title.onRequestPermissionsResult(shadowOf(title).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(0, ShadowToast.shownToastCount());
        title.onRequestPermissionsResult(shadowOf(title).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("あなたの写真をパズルにはできません", ShadowToast.getTextOfLatestToast());
    }
}
