/*
 * Runs the title screen of a 15-puzzle: it shows the best time for each level, starts a level,
 * opens ranking and share actions, and chooses the picture the puzzle will use. Most state lives
 * in public static fields that the load and save helpers read and write, one value per private
 * file; onResume reloads them and onPause writes the sound, apply-photo and photo-name values
 * back. In onResume the picture is either decoded from the saved chosen path or picked at random
 * from the DCIM folder on a worker thread, which then signals a Handler to close the loading
 * dialog. Ads run alongside: BGM is stopped before an interstitial or rewarded video and restarted
 * when it closes, and a paid-out reward unlocks photo choice.
 */
package chom.channyu.waffle.puzzle15;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.util.Linkify;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Random;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TitleActivity extends AppCompatActivity implements RewardedVideoAdListener {
    public static String SERVER_URL = "http://www.puzzle-server.example/Puzzle_15/puzzle_15";

    /**
     * VER is folded into every storage file name below, so fileScoreName1 becomes
     * high_score_level1_2.dat; changing it means the old files are no longer opened and every load
     * method keeps its default.
     */
    private static final String VER = "2";
    public static String fileScoreName1 = String.format("high_score_level1_%s.dat", VER);
    public static String fileScoreName2 = String.format("high_score_level2_%s.dat", VER);
    public static String fileScoreName3 = String.format("high_score_level3_%s.dat", VER);
    public static String fileTimeName1 = String.format("start_time_level1_%s.dat", VER);
    public static String fileTimeName2 = String.format("start_time_level2_%s.dat", VER);
    public static String fileTimeName3 = String.format("start_time_level3_%s.dat", VER);
    public static String fileBGMName = String.format("bgm_state_%s.dat", VER);
    public static String fileSeName = String.format("se_state_%s.dat", VER);
    public static String fileIsApply = String.format("bool_apply%s.dat", VER);
    public static String fileApplyPhotoName = String.format("apply_photo_name%s.dat", VER);
    public static String fileWatchMovie = String.format("watch_movie%s.dat", VER);

    TitleActivity titleActivity = this;

    public static float screenWidth;            // 画面横幅
    /**
     * Formats a millisecond count as minutes, seconds and milliseconds with no hour field, which
     * is why a time is shown only when it is below one hour.
     */
    SimpleDateFormat dataFormat = new SimpleDateFormat("mm:ss.SSS");
    /**
     * Collects every matching DCIM path found by chooseFile, which only ever appends; onPause
     * clears it so repeated resumes do not add the same paths again.
     */
    private ArrayList<String> picPathList = new ArrayList<>();
    TextView textScore1;
    TextView textScore2;
    TextView textScore3;
    /**
     * 3600000 ms is one hour and serves as the no-record value: anything above 3599999 is shown as
     * No Record, and addScore replaces it with the first real time, since any time under an hour
     * is smaller.
     */
    public static long highScore1 = 3600000;     // ハイスコア
    public static long highScore2 = 3600000;     // ハイスコア
    public static long highScore3 = 3600000;     // ハイスコア
    /**
     * Set from System.currentTimeMillis when the matching level starts and stored through
     * saveTime, so loadTime can restore it.
     */
    public static long startTime1;               // スタート時間
    public static long startTime2;               // スタート時間
    public static long startTime3;               // スタート時間
    /**
     * Ties the storage permission request to its answer in onRequestPermissionsResult.
     */
    private static final int REQUEST_PERMISSION = 1000;
    public static final int FILE_CHOICE_CODE = 1001;

    ImageButton buttonRankingLevel1;
    ImageButton buttonRankingLevel2;
    ImageButton buttonRankingLevel3;
    ImageView button_sound;                 // BGMのオンオフ
    ImageView button_se;                    // SEのオンオフ

    private InterstitialAd mInterstitialAd;
    /**
     * Gates the random-photo load in onResume; showInterstitial sets it to false, so returning
     * from an ad does not start another load.
     */
    public boolean isLoadPhoto = true;

    /**
     * Holds the decoded square puzzle image; being static, it outlives this activity instance. It
     * is written either on the UI thread or by the loader thread in onResume.
     */
    public static Bitmap picBmp;
    private RewardedVideoAd mRewardedVideoAd;
    private AdView mAdView;                 // バナー広告
    /**
     * Path of the photo the player applied; it is used only when isApplyPhoto is true and the file
     * still exists, otherwise a random photo is picked.
     */
    public static String choosingPhotoName = "";
    public static boolean isApplyPhoto = false;
    /**
     * Becomes true once a rewarded video pays out and is then persisted, which switches
     * buttonChoiceFile from the watch-movie dialog to the file chooser.
     */
    public static boolean isWatchCpMovie = false;
    public static boolean isTest = false;

    public static Bitmap choosingImgBmp;

    /**
     * dialog, handler and thread are rebuilt on every onResume; the thread decodes a picture and
     * then sends message 0, so the handler closes dialog on the UI thread.
     */
    DataLoadDialog dialog;
    Handler handler;
    Thread thread;

    /**
     * Sets up ads, the privacy policy link, the music player and the ranking button animation
     * once; per-visit state such as scores and the picture is loaded in onResume instead.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_title);
        dataFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        // Initialize the Mobile Ads SDK.
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");

        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
        mRewardedVideoAd.setRewardedVideoAdListener(this);
        // Requests the first rewarded video now so startVideoAd has one to show; this activity is
        // the listener, so the callbacks at the end handle the reward and the reload.
        loadRewardedVideoAd();

        mAdView = (AdView) findViewById(R.id.adView);
        final AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        mInterstitialAd = new InterstitialAd(this);
        // isTest picks the alternate unit id; adRequest is final so the close listener below can
        // reuse it.
        if(isTest) {
            mInterstitialAd.setAdUnitId("ca-app-pub-3940256099942544/1033173712");
        } else {
            mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000001");
        }
        mInterstitialAd.loadAd(adRequest);

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();

                GameMusic.startBGM();
                // BGM stopped in showInterstitial is restarted here, and a fresh interstitial is
                // requested as soon as the shown one closes, so the next back press may have one
                // ready.
                mInterstitialAd.loadAd(adRequest);
            }
        });

        // 拡張ストレージ読み込み許可を得る
        try {
            // Only asks for storage read access; nothing here waits for the answer, which arrives
            // later in onRequestPermissionsResult.
            checkPermission();
        }catch(Exception e) {
            e.printStackTrace();
        }

        textScore1 = (TextView)findViewById(R.id.high_score1);
        textScore2 = (TextView)findViewById(R.id.high_score2);
        textScore3 = (TextView)findViewById(R.id.high_score3);

        /**
         * プライバシーポリシーテキストボックスのリンク化
         */
        TextView textPrivacyPolicy = (TextView) findViewById(R.id.textPrivacyPolicy);
        Pattern pattern = Pattern.compile("Application Privacy Policy");
        final String ppUrl = "http://www.puzzle-server.example/app/privacy_policy/puzzle_15.html";
        // The transform filter ignores the matched text and always returns ppUrl, so the phrase
        // Application Privacy Policy links to that page.
        Linkify.TransformFilter filter = new Linkify.TransformFilter(){
            @Override
            public String transformUrl(final Matcher match, String url){
                return ppUrl;
            }
        };
        Linkify.addLinks(textPrivacyPolicy, pattern, ppUrl, null, filter);

        // MediaPlayer作成
        GameMusic.createMusic(titleActivity);

        button_sound = (ImageView)findViewById(R.id.button_sound);
        button_se = (ImageView)findViewById(R.id.button_se);
        buttonRankingLevel1 = (ImageButton)findViewById(R.id.button_ranking_level1);
        buttonRankingLevel2 = (ImageButton)findViewById(R.id.button_ranking_level2);
        buttonRankingLevel3 = (ImageButton)findViewById(R.id.button_ranking_level3);

        // アニメーション作成
        Animation hyoujiA = AnimationUtils.loadAnimation(titleActivity, R.anim.anim);

        // スタート
        buttonRankingLevel1.startAnimation(hyoujiA);
        // The single Animation object is shared by all three ranking buttons, so they animate in
        // step.
        buttonRankingLevel2.startAnimation(hyoujiA);
        buttonRankingLevel3.startAnimation(hyoujiA);
    }

    @Override
    protected void onDestroy() {
        // The rewarded ad is released before super.onDestroy, and BGM is stopped together with the
        // title screen.
        mRewardedVideoAd.destroy(this);
        super.onDestroy();
        GameMusic.stopBGM();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onPause() {
        // Pausing the rewarded ad and saving state here are mirrored by resume and the load calls
        // in onResume.
        mRewardedVideoAd.pause(this);
        super.onPause();

        // Emptying the list keeps chooseFile from adding the same DCIM paths again on the next
        // resume.
        picPathList.clear();

        // BGMの状態を保存
        GameMusic.saveBGMState(this, fileBGMName);
        // SEの状態を保存
        GameMusic.saveSeState(this, fileSeName);

        // The apply flag and photo name are saved on every pause so that the next onResume, in
        // this process or a later one, decides the picture the same way.
        saveApplyState(this, fileIsApply);
        savePhotoName(this, fileApplyPhotoName);
    }

    @Override
    protected void onResume() {
        // Every value read by the photo decision below, isApplyPhoto and choosingPhotoName, is
        // loaded before that decision is made.
        mRewardedVideoAd.resume(this);

        super.onResume();

        // ハイスコアを取得
        loadScore(titleActivity, fileScoreName1, 1);
        // Each load keeps the current static value when its file is missing or empty, so a first
        // launch keeps the 3600000 defaults.
        loadScore(titleActivity, fileScoreName2, 2);
        loadScore(titleActivity, fileScoreName3, 3);

        // BGMの状態を取得
        GameMusic.loadBGMState(titleActivity, fileBGMName);
        // SEの状態を取得
        GameMusic.loadSeState(titleActivity, fileSeName);
        // 写真適用状態を取得
        loadApplyState(titleActivity, fileIsApply);
        // 適用写真名取得
        loadPhotoName(titleActivity, fileApplyPhotoName);
        // 視聴状態取得
        loadWatchMovie(this, fileWatchMovie);

        // Example: a best time of 83450 ms is at most 3599999 and is shown through dataFormat,
        // while the 3600000 default falls through to No Record.
        if(highScore1 <= 3599999) {
            textScore1.setText(dataFormat.format(highScore1));
        } else {
            textScore1.setText("No Record");
        }
        if(highScore2 <= 3599999) {
            textScore2.setText(dataFormat.format(highScore2));
        } else {
            textScore2.setText("No Record");
        }
        if(highScore3 <= 3599999) {
            textScore3.setText(dataFormat.format(highScore3));
        } else {
            textScore3.setText("No Record");
        }

        // The loading dialog appears only when a random photo is about to be picked: no photo is
        // applied, or the applied file is gone, and isLoadPhoto is still true. It is not
        // cancelable, so the player waits for the worker thread to finish.
        if(!isApplyPhoto || !fileExistChecker(choosingPhotoName)) {
            if (isLoadPhoto) {
                dialog = new DataLoadDialog();
                dialog.setCancelable(false);
                dialog.show(getFragmentManager(), "data_loading_fragment");
            }
        }

        // Created on the UI thread, so handleMessage runs there and may touch the dialog; a
        // dismiss after the activity state was saved throws IllegalStateException, which is caught
        // and logged.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if(msg.what == 0) {
                    try{
                        dialog.dismiss();
                    }catch(IllegalStateException e) {
                        e.printStackTrace();
                    }
                }
            }
        };

        // Keeps the slow work off the UI thread: searching DCIM, then decoding and scaling the
        // picked file to a 1440-pixel square, writing picBmp before signalling message 0.
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                picBmp = createBitmap2(chooseFile(), 1440.0F);
                handler.sendEmptyMessage(0);
            }
        });

        // Started under the same condition as the dialog above, so every dialog that is shown gets
        // a message to close it.
        if(!isApplyPhoto || !fileExistChecker(choosingPhotoName)) {
            if(isLoadPhoto) thread.start();
        }

        // An applied photo that still exists is decoded directly on the UI thread, with no dialog.
        if(isApplyPhoto && fileExistChecker(choosingPhotoName)) {
            picBmp = createBitmap2(choosingPhotoName, 1440.0F);
        }

        // The icons follow the flags just loaded by loadBGMState and loadSeState.
        setBGMButtonState();        // BGMのオンオフ
        setSeButtonState();         // SEのオンオフ

        // BGM再生
        GameMusic.startBGM();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Read here because view widths are known only after layout; the static screenWidth is
        // overwritten on every focus change.
        screenWidth = findViewById(R.id.layout_parent).getWidth();
    }

    /**
     * Repeats the photo decision from onResume without the isLoadPhoto check and starts the thread
     * object created there, so onResume must have run first.
     */
    public void loadPhoto() {
        if(!isApplyPhoto || !fileExistChecker(choosingPhotoName)) {
            dialog = new DataLoadDialog();
            dialog.setCancelable(false);
            dialog.show(getFragmentManager(), "data_loading_fragment");
        }

        if(!isApplyPhoto || !fileExistChecker(choosingPhotoName)) {
            thread.start();
        }

        if(isApplyPhoto && fileExistChecker(choosingPhotoName)) {
            picBmp = createBitmap2(choosingPhotoName, 1440.0F);
        }
    }

    /**
     * Shows the interstitial only if one has finished loading; otherwise nothing happens and BGM
     * keeps playing.
     */
    public void showInterstitial() {
        if (mInterstitialAd.isLoaded()) {
            GameMusic.stopBGM();
            mInterstitialAd.show();
            isLoadPhoto = false;
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so Back never closes the activity directly; the exit
        // dialog is always shown, together with the interstitial when one is loaded.
        showInterstitial();

        AppFinishDialog dialog = new AppFinishDialog();
        dialog.show(this.getFragmentManager(), "dialog_app_finish");
    }

    /**
     * 外部ストレージに指定したファイルが存在するか確認する
     *
     * @return true:ファイル有り, false:ファイル無し
     */
    public boolean fileExistChecker(String fileName) {
        // Treats fileName as a filesystem path, matching the absolute paths that searchFiles
        // builds.
        File file = new File(fileName);
        if (file.exists()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 最大の長さの正方形のBitmapを作成する
     *
     * @param fileName    ファイル名・リソースID(画像無しの場合)
     * @param imgLength   描画する画像の一辺の長さ
     * @return Bitmap 画面に描画するBitmap
     */
    public Bitmap createBitmap2(String fileName, float imgLength) {

        // NULL returns the default drawable as decoded, without cropping or scaling; noimage and
        // real paths are cropped to a centre square scaled so that its side is imgLength. Example:
        // a 4000x3000 photo with imgLength 1440 gives bmpRate 1440/3000 = 0.48, a 3000x3000 crop
        // starting at x 500, y 0, and a 1440x1440 result.
        Bitmap bitmap;

        // 写真が未登録の場合、初期画像をそのまま使用
        if (fileName.equals("NULL")) {
            return BitmapFactory.decodeResource(getResources(), R.drawable.mashu1);
        }
        else if (fileName.equals("noimage")) {
            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.noimage);
        }
        else {
            bitmap = BitmapFactory.decodeFile(fileName);
            // 読めない写真の場合も初期画像を使用
            if (bitmap == null) return BitmapFactory.decodeResource(getResources(), R.drawable.mashu1);
        }

        int bmpWidth = bitmap.getWidth();           // 画像の横幅
        int bmpHeight = bitmap.getHeight();         // 画像の縦幅
        float bmpRate = 0.0f;                       // 画像の拡大縮小率(長さ指定用)

        // 短い辺を基準に正方形のBitmapを作成する
        if (bmpWidth<= bmpHeight) {
            // 幅が小さいので幅基準で倍率を算出
            bmpRate = imgLength / bmpWidth;
        } else {
            // 高さが小さいので高さ基準で倍率を算出
            bmpRate = imgLength / bmpHeight;
        }

        // 倍率を設定
        Matrix matrix = new Matrix();               // Matrixの宣言
        // createBitmap applies this matrix to the cut region, so cropping and scaling happen in
        // one call; the final true asks for filtering while scaling.
        matrix.postScale(bmpRate, bmpRate);

        // 切り取る座標を設定
        int bitmapLen = Math.min(bmpWidth, bmpHeight);
        // The offsets centre the square: half of the excess on the longer side is cut from each
        // end, and integer division drops an odd pixel.
        Bitmap canvasBitmap = Bitmap.createBitmap(
                bitmap,
                (bmpWidth - bitmapLen)/2,
                (bmpHeight - bitmapLen)/2,
                bitmapLen, bitmapLen,
                matrix, true);

        // Bitmapの後処理
        bitmap.recycle();

        return canvasBitmap;
    }

    /**
     * 指定パスのファイル一覧を取得する
     *
     * @param targetDirPath 検索対象ディレクトリ
     * @param filterRegex 検索条件（正規表現で指定）
     * @param isContainSubdir サブディレクトリ内の検索要否
     *
     * @return 該当のファイルリスト
     */
    public ArrayList<String> searchFiles(final String targetDirPath, final String filterRegex, final boolean isContainSubdir) {
        // 結果
        final ArrayList<String> ret = new ArrayList<>();
        // 処理対象ディレクトリ
        final File targetDir = new File(targetDirPath);
        // 対象ディレクトリ内のファイルをセット
        final File[] files = targetDir.listFiles();
        // A null listFiles result yields an empty list. The 300 cap is tested before each entry,
        // so a recursive addAll can push the list past 300, after which this level stops.
        if(files != null) {
            int limit = 300;        // 上限

            for (int i = 0; i < files.length && ret.size() < limit; i++) {
                // Anything that is not a regular file, such as a directory, is never added itself
                // and is descended into only when isContainSubdir is true.
                if (!files[i].isFile()) {
                    if (isContainSubdir) {
                        // 再帰
                        ret.addAll(searchFiles(files[i].getPath(), filterRegex, isContainSubdir));
                    }
                    continue;
                }

                final String fileName = files[i].getName();
                // The regex must match the whole name, and a null filterRegex accepts every file;
                // each path is built from the directory path, a slash and the name.
                if (filterRegex == null || fileName.matches(filterRegex)) {
                    ret.add(targetDir.getPath() + "/" + fileName);
                }
            }
        }
        return ret;
    }

    /**
     * Resolves a content Uri to a file path by reading the MediaStore DATA column of the first row
     * of the query, closing the cursor before returning.
     */
    public static String getPath(Context context, Uri uri){
        Cursor c = context.getContentResolver().query(uri, new String[]{ MediaStore.Images.ImageColumns.DATA },null,null,null);
        c.moveToFirst();
        String path = c.getString(0);
        c.close();
        return path;
    }

    /**
     * 写真を読むアクセス権があるか確認する
     */
    public void checkPermission() {
        // Returns at once when read access is already granted; otherwise the request is issued and
        // its answer comes back through onRequestPermissionsResult.
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE) ==
                PackageManager.PERMISSION_GRANTED) {
            return;     // ストレージへのアクセス許可が得られている
        } else {
            requestStoragePermission();            // アクセス許可が得られていない場合、ストレージへのアクセス許可を求める
        }
    }

    private void requestStoragePermission() {
        // Both branches make the same request with REQUEST_PERMISSION, so the outcome is always
        // handled by the requestCode check in onRequestPermissionsResult.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                android.Manifest.permission.READ_EXTERNAL_STORAGE)) {

            // 以前に不許可の場合表示
            ActivityCompat.requestPermissions(this,
                    new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE},
                    REQUEST_PERMISSION);
        } else {
            // 「今後表示しない」のチェックが無い場合、許可を求める
            ActivityCompat.requestPermissions(this,
                    new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE},
                    REQUEST_PERMISSION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the first result is read, because exactly one permission is requested; a denial,
        // or a cancelled request with no result, only shows a toast.
        if (requestCode == REQUEST_PERMISSION) {
            if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "あなたの写真をパズルにはできません", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private String chooseFile() {
        // Called only from the loader thread. It searches the public DCIM folder recursively twice
        // because regex matching is case sensitive: once for names ending in jpg and once for JPG.
        final String targetDirPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath();  // ターゲットのディレクトリ
        // The pattern must match the whole name, and its second dot matches any character, so a
        // name such as IMG_0001.jpg qualifies.
        picPathList.addAll(searchFiles(targetDirPath, ".*..jpg", true));
        picPathList.addAll(searchFiles(targetDirPath, ".*..JPG", true));

        // 写真が見つからなかった
        if (picPathList.size() == 0) return "NULL";

        // Reached only when at least one path was found, so nextInt gets a positive bound; with 12
        // paths it returns an index from 0 to 11, each equally likely. An empty list returned NULL
        // above, which createBitmap2 turns into the default drawable.
        Random randomGenerator = new Random();
        int randomInt = randomGenerator.nextInt(picPathList.size());
        return picPathList.get(randomInt);
    }

    /**
     * BGMボタンの見た目の設定
     */
    private void setBGMButtonState() {
        // The icon reflects GameMusic.isSound only; starting or stopping the music is done by
        // changeBGMState in buttonSound.
        if(GameMusic.isSound) {
            button_sound.setImageResource(R.drawable.button_bgm);
        } else {
            button_sound.setImageResource(R.drawable.button_bgm_mute);
        }
    }

    /**
     * SEボタンの見た目の設定
     */
    private void setSeButtonState() {
        if(GameMusic.isSe) {
            button_se.setImageResource(R.drawable.button_sound);
        } else {
            button_se.setImageResource(R.drawable.button_sound_mute);
        }
    }

    /**
     * Level1Button_Click    :    Level1でゲーム開始
     * @param view
     */
    public void buttonLevel1(View view) {
        // クリックスタート
        GameMusic.playLevelClick1();
        // ハイスコアの設定
        if(highScore1 <= 3599999) {
            // The current best for this level is handed over as display text before launch, with
            // the 3600000 default becoming No Record as on the title screen.
            GameView.setHighScore(dataFormat.format(highScore1));
        } else {
            GameView.setHighScore("No Record");
        }
        // スタート時間をセット
        startTime1 = System.currentTimeMillis();
        // The start time is kept both in startTime1 and in the level file, so loadTime can restore
        // it if the static value is lost.
        saveTime(this, fileTimeName1, 1);

        // アクティビティ遷移
        Intent intent = new Intent();
        // MainActivity is targeted by class name within this package; the lv extra carries the
        // level number 1, 2 or 3, and isGameClearFirstThread is reset to true before every launch.
        intent.setClassName(getPackageName(), getPackageName() + ".MainActivity");
        intent.putExtra("lv", 1);
        GameView.isGameClearFirstThread = true;
        startActivity(intent);
    }

    /**
     * Level2Button_Click    :    Level2でゲーム開始
     * @param view
     */
    public void buttonLevel2(View view) {
        // クリックスタート
        GameMusic.playLevelClick1();

        // ハイスコアの設定
        if(highScore2 <= 3599999) {
            // Same sequence as buttonLevel1, using the level 2 score, start time file and lv
            // value.
            GameView.setHighScore(dataFormat.format(highScore2));
        } else {
            GameView.setHighScore("No Record");
        }
        // スタート時間をセット
        startTime2 = System.currentTimeMillis();
        saveTime(this, fileTimeName2, 2);

        // アクティビティ遷移
        Intent intent = new Intent();
        intent.setClassName(getPackageName(), getPackageName() + ".MainActivity");
        intent.putExtra("lv", 2);
        GameView.isGameClearFirstThread = true;
        startActivity(intent);
    }

    /**
     * Level3Button_Click    :    Level3でゲーム開始
     * @param view
     */
    public void buttonLevel3(View view) {
        // クリックスタート
        GameMusic.playLevelClick1();

        // ハイスコアの設定
        if(highScore3 <= 3599999) {
            // Same sequence again for level 3.
            GameView.setHighScore(dataFormat.format(highScore3));
        } else {
            GameView.setHighScore("No Record");
        }
        // スタート時間をセット
        startTime3 = System.currentTimeMillis();
        saveTime(this, fileTimeName3, 3);

        // アクティビティ遷移
        Intent intent = new Intent();
        intent.setClassName(getPackageName(), getPackageName() + ".MainActivity");
        intent.putExtra("lv", 3);
        GameView.isGameClearFirstThread = true;
        startActivity(intent);
    }

    /**
     * ButtonRankingLevel1    :    Level1のボタン画像がクリックされた時のイベントメソッド
     * @param view
     */
    public void rankingLevel1OnClick(View view) {
        // newInstance receives the level number, and each level uses its own fragment tag.
        RankingDialog newFragment = RankingDialog.newInstance(1);
        newFragment.show(getFragmentManager(), "ranking_level1");
    }

    /**
     * ButtonRankingLevel2    :    Level2のボタン画像がクリックされた時のイベントメソッド
     * @param view
     */
    public void rankingLevel2OnClick(View view) {
        RankingDialog newFragment = RankingDialog.newInstance(2);
        newFragment.show(getFragmentManager(), "ranking_level2");
    }

    /**
     * ButtonRankingLevel3    :    Level3のボタン画像がクリックされた時のイベントメソッド
     * @param view
     */
    public void rankingLevel3OnClick(View view) {
        RankingDialog newFragment = RankingDialog.newInstance(3);
        newFragment.show(getFragmentManager(), "ranking_level3");
    }

    /**
     * button_sound    : BGMのオンオフ切り替えボタン
     * @param view
     */
    public void buttonSound(View view) {
        // クリックスタート
        GameMusic.playButtonClick1();
        // 切り替え
        GameMusic.isSound = !(GameMusic.isSound);
        // The flag is flipped before setBGMButtonState and changeBGMState run, so both are called
        // with the new value in place.
        setBGMButtonState();
        GameMusic.changeBGMState();
    }

    /**
     * button_se    : SEのオンオフ切り替えボタン
     * @param view
     */
    public void buttonSe(View view) {
        // クリックスタート
        GameMusic.playButtonClick1();

        // 切り替え
        GameMusic.isSe = !(GameMusic.isSe);
        // Only the flag and the icon change; saveSeState persists the flag on the next pause.
        setSeButtonState();
    }

    /**
     * ButtonLine    :    LINEでシェアボタン
     * @param view
     */
    public void buttonLine(View view) {
        // Sharing is attempted only when the target package is installed, otherwise a toast
        // reports it; the text is a fixed message, a blank line and the store link.
        if(appInstalled(this, "jp.naver.line.android")) {
            String newLine = System.getProperty("line.separator");
            String text = "過去に撮った写真をピースに15パズル!!" + newLine + newLine + "https://play.google.com/store/apps/details?id=chom.channyu.waffle.puzzle15";
            sendTextToLine(this, text);
        } else {
            Toast.makeText(this, "Error (インストールされていません)", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * ButtonTwitter    :    Twitterでシェアボタン
     * @param view
     */
    public void buttonTwitter(View view) {
        if(appInstalled(this, "com.twitter.android")) {
            String newLine = System.getProperty("line.separator");
            String text = "過去に撮った写真をピースに15パズル!!" + newLine + newLine+ "https://play.google.com/store/apps/details?id=chom.channyu.waffle.puzzle15";
            sendTextToTwitter(this, text);
        } else {
            Toast.makeText(this, "Error (インストールされていません)", Toast.LENGTH_SHORT).show();
        }
    }

    public void buttonChoiceFile(View view) {
        // The file chooser is unlocked only after a rewarded video has paid out; until then the
        // watch-movie dialog is shown instead.
        if(isWatchCpMovie) {
            FileChoiceDialog dialog = new FileChoiceDialog();
            dialog.show(getFragmentManager(), "file_choice_dialog");
        } else {
            WatchMovieDialog dialog = new WatchMovieDialog();
            dialog.show(getFragmentManager(), "watch_movie_dialog");
        }
    }

    public static boolean appInstalled(Context context, String uri){
        PackageManager pm = context.getPackageManager();
        try{
            // getPackageInfo throws NameNotFoundException for a package that is not installed,
            // which becomes false; the uri parameter holds a package name.
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            return true;
        }catch(PackageManager.NameNotFoundException e){
        }
        return false;
    }

    public static void sendTextToLine(Context context, String text) {
        try {
            // The text is URL-encoded as UTF-8, appended to a custom-scheme URI and parsed as an
            // intent URI; any failure, including no app to handle it, is ignored without feedback.
            context.startActivity(Intent.parseUri("line://msg/text/" + URLEncoder.encode(text, "utf-8"), Intent.URI_INTENT_SCHEME));
        } catch (Exception e) {
        }
    }

    /**
     * Twitterへの投稿
     *
     * @param context
     * @param text
     */
    public static void sendTextToTwitter(Context context, String text) {
        try {
            // ACTION_SEND with plain text is restricted to one package, so no chooser is involved;
            // any exception is ignored.
            Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
            sendIntent.setPackage("com.twitter.android");
            sendIntent.setType("text/plain");
            sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);
            context.startActivity(sendIntent);
        }
        catch (Exception e) {
        }
    }

    /**
     * 起動時のスコアファイルの読み込み・ハイスコアのセット
     */
    public static void loadScore(Context context, String filename, int level) {
        // Reads the first line of the private file as a long into the high score of the given
        // level. A missing file raises FileNotFoundException, an IOException that is logged and
        // leaves the current value; an empty file also changes nothing, and levels other than 1 to
        // 3 are ignored.
        BufferedReader reader = null;

        try {
            reader = new BufferedReader(new InputStreamReader(context.openFileInput(filename)));
            String lineBuffer;

            if((lineBuffer = reader.readLine()) != null) {
                if(level == 1) highScore1 = Long.parseLong(lineBuffer);
                if(level == 2) highScore2 = Long.parseLong(lineBuffer);
                if(level == 3) highScore3 = Long.parseLong(lineBuffer);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if(reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * スコアファイルへのハイスコアの保存
     */
    public static void saveScore(Context context, String filename, int level) {
        BufferedWriter writer = null;
        // Writes one line, the level's score followed by a line separator; MODE_PRIVATE replaces
        // the earlier contents, and closing the writer in finally flushes the buffer. For a level
        // outside 1 to 3 only the separator is written.
        StringBuilder builder = new StringBuilder();
        try {
            writer = new BufferedWriter(new OutputStreamWriter(context.openFileOutput(filename, Context.MODE_PRIVATE)));
            if(level == 1) builder.append(Long.toString(highScore1));
            if(level == 2) builder.append(Long.toString(highScore2));
            if(level == 3) builder.append(Long.toString(highScore3));
            builder.append(System.getProperty("line.separator"));

            writer.write(builder.toString());
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if(writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * addScore    : スコアのセット
     * @param t                    取得時間(long)
     * @param level                追加するハイスコアのレベル
     * @return boolean            false:スコア更新失敗, true:スコア更新成功
     */
    public static boolean addScore(long t, int level) {
        // Only a strictly smaller time replaces the best, and nothing is saved here, so callers
        // must call saveScore afterwards. Example: with highScore1 at 3600000, addScore(95000, 1)
        // stores 95000 and returns true; a second addScore(95000, 1) returns false because an
        // equal time is not better.
        if((level == 1) && (highScore1 > t)) {
            highScore1 = t;
            return true;
        } else if((level == 2) && (highScore2 > t)) {
            highScore2 = t;
            return true;
        } else if((level == 3) && (highScore3 > t)) {
            highScore3 = t;
            return true;
        }
        return false;
    }

    /**
     * Same single-line format and failure handling as loadScore, restoring startTime1 to
     * startTime3 from the files written by saveTime.
     */
    public static void loadTime(Context context, String filename, int level) {
        BufferedReader reader = null;

        try {
            reader = new BufferedReader(new InputStreamReader(context.openFileInput(filename)));

            String lineBuffer;
            if ((lineBuffer = reader.readLine()) != null ) {
                if(level == 1) startTime1 = Long.parseLong(lineBuffer);
                if(level == 2) startTime2 = Long.parseLong(lineBuffer);
                if(level == 3) startTime3 = Long.parseLong(lineBuffer);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if(reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Mirror of saveScore for start times; buttonLevel1 to buttonLevel3 call it right after
     * setting the start time.
     */
    public static void saveTime(Context context, String filename, int level) {
        BufferedWriter writer = null;
        StringBuilder builder = new StringBuilder();

        try {
            writer = new BufferedWriter(
                    new OutputStreamWriter(context.openFileOutput(filename, Context.MODE_PRIVATE)));
            if(level == 1) builder.append(Long.toString(startTime1));
            if(level == 2) builder.append(Long.toString(startTime2));
            if(level == 3) builder.append(Long.toString(startTime3));
            builder.append(System.getProperty("line.separator"));

            writer.write(builder.toString());
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if(writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Boolean.parseBoolean gives true only for the text true, ignoring case, so any other line
     * turns isApplyPhoto off; a missing file leaves it unchanged.
     */
    public static void loadApplyState(Context context, String filename) {
        BufferedReader reader = null;

        try {
            reader = new BufferedReader(new InputStreamReader(context.openFileInput(filename)));
            String lineBuffer;

            if((lineBuffer = reader.readLine()) != null) {
                isApplyPhoto = Boolean.parseBoolean(lineBuffer);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if(reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Writes true or false and a separator; it runs from onPause, so loadApplyState in onResume
     * reads back the same value.
     */
    public static void saveApplyState(Context context, String filename) {
        BufferedWriter writer = null;
        StringBuilder builder = new StringBuilder();
        try {
            writer = new BufferedWriter(new OutputStreamWriter(context.openFileOutput(filename, Context.MODE_PRIVATE)));
            builder.append(Boolean.toString(isApplyPhoto));
            builder.append(System.getProperty("line.separator"));

            writer.write(builder.toString());
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if(writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The first line is taken unchanged as the photo path; a missing or empty file keeps the
     * current name.
     */
    public static void loadPhotoName(Context context, String filename) {
        BufferedReader reader = null;

        try {
            reader = new BufferedReader(new InputStreamReader(context.openFileInput(filename)));
            String lineBuffer;

            if((lineBuffer = reader.readLine()) != null) {
                choosingPhotoName = lineBuffer;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if(reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static void savePhotoName(Context context, String filename) {
        BufferedWriter writer = null;
        StringBuilder builder = new StringBuilder();
        try {
            writer = new BufferedWriter(new OutputStreamWriter(context.openFileOutput(filename, Context.MODE_PRIVATE)));
            builder.append(choosingPhotoName);
            builder.append(System.getProperty("line.separator"));

            writer.write(builder.toString());
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if(writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Runs in onResume so an unlock earned by an earlier rewarded video is in place before
     * buttonChoiceFile checks isWatchCpMovie.
     */
    public static void loadWatchMovie(Context context, String filename) {
        BufferedReader reader = null;

        try {
            reader = new BufferedReader(new InputStreamReader(context.openFileInput(filename)));
            String lineBuffer;

            if((lineBuffer = reader.readLine()) != null) {
                isWatchCpMovie = Boolean.parseBoolean(lineBuffer);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if(reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Called from onRewarded right after the flag is set; onPause does not save this flag, so this
     * is its only write.
     */
    public static void saveWatchMovie(Context context, String filename) {
        BufferedWriter writer = null;
        StringBuilder builder = new StringBuilder();
        try {
            writer = new BufferedWriter(new OutputStreamWriter(context.openFileOutput(filename, Context.MODE_PRIVATE)));
            builder.append(Boolean.toString(isWatchCpMovie));
            builder.append(System.getProperty("line.separator"));

            writer.write(builder.toString());
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if(writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }



    /**
     * isTest selects the alternate unit id; this runs from onCreate and again after a video closes
     * when none is loaded.
     */
    private void loadRewardedVideoAd() {
        if(!isTest) {
            mRewardedVideoAd.loadAd("ca-app-pub-0000000000000000/0000000002",
                    new AdRequest.Builder().build());
        } else {
            mRewardedVideoAd.loadAd("ca-app-pub-3940256099942544/5224354917",
                    new AdRequest.Builder().build());
        }
    }

    public void startVideoAd() {
        // Shows only a video that has already loaded; BGM is stopped first and restarted in
        // onRewardedVideoAdClosed.
        if (mRewardedVideoAd.isLoaded()) {
            GameMusic.stopBGM();
            mRewardedVideoAd.show();
        }
    }

    /**
     * Empty callbacks: only closing and the reward change state in this activity.
     */
    @Override
    public void onRewardedVideoAdLoaded() {
    }

    @Override
    public void onRewardedVideoAdOpened() {
    }

    @Override
    public void onRewardedVideoStarted() {
    }

    @Override
    public void onRewardedVideoAdClosed() {
        // The next video is requested only when none is loaded, so startVideoAd can find one
        // later; BGM resumes whether or not a reward was earned.
        if(!mRewardedVideoAd.isLoaded()) {
            loadRewardedVideoAd();
        }
        GameMusic.startBGM();
    }

    @Override
    public void onRewarded(RewardItem reward) {
        // Reward the user.
        isWatchCpMovie = true;
        // The unlock is written as soon as it is earned, so it holds for every later launch via
        // loadWatchMovie.
        saveWatchMovie(this, fileWatchMovie);
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
    }

    @Override
    public void onRewardedVideoCompleted() {
    }
}
