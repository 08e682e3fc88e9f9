/*
 * Keeps app-wide audio state in static fields: one looping background-music MediaPlayer, a
 * SoundPool with five effects, and music and effect flags that are saved to and loaded from small
 * private files. createMusic must run before the other methods, which use mp and soundPool without
 * null checks. Effects are only loaded on API 21 and later; below that, soundPool stays null and
 * every play method does nothing. Music is muted by setting the volume to zero, so the track keeps
 * running silently.
 */
package chom.channyu.waffle.puzzle15;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Build;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class GameMusic {
    /**
     * Null until createMusic runs.
     */
    public static MediaPlayer mp;
    public static SoundPool soundPool;
    /**
     * Both flags default to true until loadBGMState or loadSeState read a saved value.
     */
    public static boolean isSound = true;
    public static boolean isSe = true;
    public static int buttonClickSound1;
    public static int levelClickSound1;
    public static int gameClearSound1;
    public static int slidePieceSound1;
    public static int newRecordSound1;

    public static void createMusic(Context context){

        // MusicにSEと音楽ファイルを読み込む

        mp = MediaPlayer.create(context, R.raw.puzzle15_bgm);
        mp.setLooping(true);
        // SoundPool.Builder and AudioAttributes exist only from API 21, which is why the effects
        // are created inside this check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            soundPool = new SoundPool.Builder()
                    .setAudioAttributes(new AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_GAME).build())
                    .setMaxStreams(3)
                    .build();
            // Each load returns the sound id that play uses later. Loading is asynchronous, so
            // playing an id before it has finished loading gives no sound.
            buttonClickSound1 = soundPool.load(context, R.raw.button_click1, 1);
            levelClickSound1 = soundPool.load(context, R.raw.level_click1, 1);
            gameClearSound1 = soundPool.load(context, R.raw.game_clear, 1);
            slidePieceSound1 = soundPool.load(context, R.raw.slide_piece, 1);
            newRecordSound1 = soundPool.load(context, R.raw.new_record, 1);
        }
    }

    /**
     * Both branches start the player; isSound only picks volume 1 or 0. A later toggle through
     * changeBGMState then only needs to change the volume.
     */
    public static void startBGM(){
        if (isSound) {
            mp.start();
            mp.setVolume(1.0f, 1.0f); // 音楽の音量
        }else {
            mp.start();
            mp.setVolume(0.0f, 0.0f);
        }
    }

    public static void changeBGMState(){
        if (isSound) {
            mp.setVolume(1.0f, 1.0f);
        }else {
            mp.setVolume(0.0f, 0.0f);
        }
    }

    /**
     * stop leaves the MediaPlayer unable to start, and prepare returns it to a startable state so
     * startBGM can be called again.
     */
    public static void stopBGM(){
        try {
            mp.stop();
            mp.prepare();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the first line is read. A missing file raises FileNotFoundException, which is caught,
     * so isSound keeps its current value. parseBoolean accepts "true" in any case, and any other
     * text, such as "yes", gives false.
     */
    public static void loadBGMState(Context context, String fileName){
        BufferedReader reader = null;
        // 読み込み
        try {
            reader = new BufferedReader(
                    new InputStreamReader(context.openFileInput(fileName)));
            // 一行ずつ読み込み
            String line = reader.readLine();
            if(line != null) isSound = Boolean.parseBoolean(line);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // 最後は閉じる
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Writes "true" or "false" followed by a line separator. MODE_PRIVATE replaces the old
     * contents, which keeps the format the loader expects.
     */
    public static void saveBGMState(Context context, String fileName){
        // データ作成
        StringBuilder dataBuilder = new StringBuilder();
        BufferedWriter writer = null;
        // 書き込み
        try {
            writer = new BufferedWriter(
                    new OutputStreamWriter(context.openFileOutput(fileName, Context.MODE_PRIVATE)));
            // データ作成
            dataBuilder.append(Boolean.toString(isSound))
                    .append(System.getProperty("line.separator"));

            // 書き込み
            writer.write(dataBuilder.toString());
        } catch (IOException e) {
            // 例外処理
            e.printStackTrace();
        } finally {
            // 最後は閉じる
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Reads the effects flag in the same single-line format as the music flag, from its own file.
     */
    public static void loadSeState(Context context, String fileName){
        BufferedReader reader = null;
        // 読み込み
        try {
            reader = new BufferedReader(
                    new InputStreamReader(context.openFileInput(fileName)));
            // 一行ずつ読み込み
            String line = reader.readLine();
            if(line != null) isSe = Boolean.parseBoolean(line);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // 最後は閉じる
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Counterpart of loadSeState, writing isSe in the same format.
     */
    public static void saveSeState(Context context, String fileName){
        // データ作成
        StringBuilder dataBuilder = new StringBuilder();
        BufferedWriter writer = null;
        // 書き込み
        try {
            writer = new BufferedWriter(
                    new OutputStreamWriter(context.openFileOutput(fileName, Context.MODE_PRIVATE)));
            // データ作成
            dataBuilder.append(Boolean.toString(isSe))
                    .append(System.getProperty("line.separator"));

            // 書き込み
            writer.write(dataBuilder.toString());
        } catch (IOException e) {
            // 例外処理
            e.printStackTrace();
        } finally {
            // 最後は閉じる
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The play arguments mean full left and right volume, priority 1, no loop and normal speed.
     * Sound needs both isSe and API 21 or later.
     */
    public static void playButtonClick1(){
        if(isSe) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                soundPool.play(buttonClickSound1, 1f, 1f, 1, 0, 1f);
            }
        }
    }

    public static void playLevelClick1(){
        if(isSe) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                soundPool.play(levelClickSound1, 1f, 1f, 1, 0, 1f);
            }
        }
    }

    public static void playGameClear1(){
        if(isSe) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                soundPool.play(gameClearSound1, 1f, 1f, 1, 0, 1f);
            }
        }
    }

    public static void playNewRecord1(){
        if(isSe) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                soundPool.play(newRecordSound1, 1f, 1f, 1, 0, 1f);
            }
        }
    }

    /**
     * If slidePieceSound1 never finished loading, SoundPool.play returns 0 and nothing is heard.
     */
    public static void playSlidePiece1(){
        if(isSe) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                soundPool.play(slidePieceSound1, 1f, 1f, 1, 0, 1f);
            }
        }
    }

}
