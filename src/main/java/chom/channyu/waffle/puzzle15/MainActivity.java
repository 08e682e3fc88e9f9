/*
 * Hosts the puzzle screen: it reads the board level from the launching intent, builds and
 * scrambles a GameView, and starts or stops its render thread along with the activity's resume and
 * pause. The render thread reports progress through handler messages, which update the timer and,
 * after a clear, offer a one-time score registration dialog. Touches map to board cells for
 * movePiece while unsolved, or to the title button after a clear, which shows an interstitial ad
 * and finishes the activity.
 */
package chom.channyu.waffle.puzzle15;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class MainActivity extends AppCompatActivity {

    GameView gameView;
    LinearLayout layoutConsole;
    SurfaceView surfaceGame;
    TextView timer;

    private AdView mAdView;
    private InterstitialAd mInterstitialAd;

    SimpleDateFormat dataFormat = new SimpleDateFormat("mm:ss.SSS");
    SimpleDateFormat registrationDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
    /**
     * time is the running elapsed ms and clearTime the final one; both are written by the render
     * thread and read in the handler.
     */
    private long time, clearTime;
    /**
     * Top of the board in touch coordinates, taken as the console layout's height at the first
     * touch.
     */
    private float startPicY;
    /**
     * isGameClear is set by handler messages and decides whether a touch moves pieces or targets
     * the clear-screen button.
     */
    private boolean isTouchFirst = true, isGameClear = false;
    Handler handler;

    /**
     * Static, so it outlives an instance; true lets the next clear show the registration dialog.
     * It is reset in onDestroy and when leaving through the title button.
     */
    private static boolean isConfirmRegistration = true, isRegistrationForm;

    public void setTime(long time) {
        this.time = time;
    }

    public void setClearTime(long clearTime) {
        this.clearTime = clearTime;
    }

    public long getClearTime() {
        return clearTime;
    }

    public void setConfirmRegistration(boolean isConfirmRegistration_) {
        this.isConfirmRegistration = isConfirmRegistration_;
    }

    public void setIsRegistrationForm(boolean isRegistrationForm_) {
        this.isRegistrationForm = isRegistrationForm_;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        dataFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
        mAdView = (AdView)findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        // Closing the ad ends the activity, the same outcome as when no ad was loaded.
        mInterstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdClosed(){
                super.onAdClosed();
                finish();
            }
        });


        layoutConsole = (LinearLayout) findViewById(R.id.console);
        surfaceGame = (SurfaceView) findViewById(R.id.Surface_pic);
        gameView = new GameView(this, surfaceGame);

        Intent i = getIntent();
        // The level must be set before setStageData, which sizes the grid from it.
        GameView.level = i.getIntExtra("lv", 1);
        gameView.setStageData();// stageDataset

        timer = (TextView) findViewById(R.id.timer);
        // Created on the main thread in onCreate, so messages sent by the render thread are
        // handled here and may change views.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                TextView test = (TextView) findViewById(R.id.test_text);
                switch (msg.what) {
                    case 0:
                        timer.setText(dataFormat.format(time));
                        isGameClear = false;
                        break;
                    case 1:
                        isGameClear = true;
                        timer.setText(dataFormat.format(clearTime));

                        // The dialog appears only for times under one hour (3600000 ms). The flag
                        // is cleared either way, so the per-frame repeats of this message skip it.
                        if(isConfirmRegistration){
                            if(clearTime < 60*60*1000){
                                ConfirmRegistrationDialog.newInstance(clearTime, false).show(getFragmentManager(),"confirm_registration");
                            }
                            isConfirmRegistration = false;
                        }
                        break;
                    case 2:
                        test.setText("New Record!!");
                        test.setTextColor(Color.rgb(204, 0, 10));//深紅
                        timer.setTextColor(Color.rgb(204, 0, 10));//深紅

                        isGameClear = true;
                        timer.setText(dataFormat.format(clearTime));

                        if(isConfirmRegistration){
                            if(clearTime < 60*60*1000){
                                ConfirmRegistrationDialog.newInstance(clearTime, true).show(getFragmentManager(),"confirm_registration");
                            }
                            isConfirmRegistration = false;
                        }
                        break;
                }
            }
        };
    }

    /**
     * Finishes at once when no ad is loaded; otherwise finishing waits for the ad's close
     * callback.
     */
    public void showInterstitial(){
        if(mInterstitialAd.isLoaded()){
            mInterstitialAd.show();
        }else{
            finish();
        }
    }

    @Override
    public void onBackPressed(){
        new AppFinishDialog2().show(getFragmentManager(), "dialog_finish");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isConfirmRegistration = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Joins the render thread; onResume starts a new one, which rebuilds the pieces on its
        // first frame.
        gameView.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        gameView.resume();
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // startPicY is read lazily, since a layout's height is only known after layout has run.
        if (isTouchFirst) {
            startPicY = layoutConsole.getHeight();
            isTouchFirst = false;
        }
        if (e.getAction() == MotionEvent.ACTION_DOWN) {
            if (isGameClear == false) {// game moving
                // Hit-tests each cell with strict bounds; e.g. pieceSize 360, startPicY 200 and a
                // tap at (400, 650) match x = 1, y = 1. A tap exactly on a boundary matches no
                // cell.
                for (int y = 0; y < GameView.level + 2; y++) {
                    for (int x = 0; x < GameView.level + 2; x++) {
                        if (Piece.pieceSize * x < e.getX() && e.getX() < Piece.pieceSize * (x + 1)) {
                            if (startPicY + Piece.pieceSize * y < e.getY() && e.getY() < startPicY + Piece.pieceSize * (y + 1)) {
                                gameView.movePiece(x, y);
                            }
                        }
                    }
                }
            }
            if (isGameClear) {
                // This is the band where GameView draws the title image, shifted by startPicY into
                // touch coordinates.
                if (gameView.startRetryX < e.getX() && e.getX() < gameView.picSizeX - gameView.startRetryX &&
                        startPicY + gameView.startRetryY + gameView.retryWidth * 2 < e.getY() && e.getY() < startPicY + gameView.startRetryY + gameView.retryWidth * 3) {
                    // Re-arms the registration dialog for a later game before leaving.
                    isConfirmRegistration = true;
                    showInterstitial();
                }
            }
        }
        return true;
    }
}
