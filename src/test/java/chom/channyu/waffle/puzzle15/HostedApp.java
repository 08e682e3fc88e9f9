package chom.channyu.waffle.puzzle15;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import host.Launcher;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Each test starts like a new process of a new install: the app's static state at its defaults. */
@RunWith(RobolectricTestRunner.class)
public abstract class HostedApp {
    private final List<ActivityController<MainActivity>> games = new ArrayList<>();
    private final TimeZone hostZone = TimeZone.getDefault();

    @Before
    public void newProcess() throws Exception {
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata")); // a device half an hour off
        Launcher.prepareHost();
        TitleActivity.highScore1 = TitleActivity.highScore2 = TitleActivity.highScore3 = 3600000;
        TitleActivity.isApplyPhoto = false;
        TitleActivity.choosingPhotoName = "";
        TitleActivity.isWatchCpMovie = false;
        GameMusic.isSound = GameMusic.isSe = true;
    }

    /** Ends the process: the game screens still open stop their drawing threads. */
    @After
    public void endProcess() {
        for (ActivityController<MainActivity> game : games) {
            game.get().gameView.pause();
            game.destroy();
        }
        TimeZone.setDefault(hostZone);
    }

    /** A time of play as the screens show it: minutes, seconds and milliseconds. */
    static String timeText(long milliseconds) {
        return String.format("%02d:%02d.%03d", milliseconds / 60000, milliseconds / 1000 % 60, milliseconds % 1000);
    }

    /** Writes one of the app's own files, as an earlier run of the app would have. */
    static void saveFile(String name, String text) throws Exception {
        try (OutputStream out = RuntimeEnvironment.getApplication().openFileOutput(name, 0)) {
            out.write(text.getBytes());
        }
    }

    static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    /** Runs the main thread until the condition holds, as a player waits for the screen. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            idle();
            if (condition.getAsBoolean()) return;
            Thread.sleep(10);
        }
        fail("waited 10 s in vain");
    }

    /** Opens the title screen and lets its picture loader finish. */
    static ActivityController<TitleActivity> openTitle() throws InterruptedException {
        ActivityController<TitleActivity> title = Robolectric.buildActivity(TitleActivity.class).setup();
        title.get().thread.join();
        idle();
        return title;
    }

    /** Comes back to a title screen that another screen covered, as closing that screen does. */
    static void backTo(ActivityController<TitleActivity> title) throws InterruptedException {
        title.restart().resume();
        title.get().thread.join();
        idle();
    }

    /** Clicks the view that shows the given text, as a tap on it would. */
    static void click(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        idle();
    }

    /** Taps the screen where the game draws the given cell of its board. */
    static void tapCell(MainActivity game, int column, int row) {
        int[] surface = new int[2];
        game.surfaceGame.getLocationInWindow(surface);
        tap(game, Piece.pieceSize * (column + 0.5f), surface[1] + Piece.pieceSize * (row + 0.5f));
    }

    static void tap(MainActivity game, float x, float y) {
        game.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        idle();
    }

    static int[][] solved(int side) {
        int[][] stage = new int[side][side];
        for (int i = 0; i < side * side; i++) stage[i / side][i % side] = i + 1;
        return stage;
    }

    /** Sets the board one slide from solved, the gap and its side neighbour swapped, and slides. */
    static void solve(MainActivity game) {
        int side = GameView.level + 2, gap = game.gameView.extPieceNum;
        int row = (gap - 1) / side, column = (gap - 1) % side;
        int neighbour = column < side - 1 ? gap + 1 : gap - 1;
        int[][] stage = solved(side);
        stage[row][column] = neighbour;
        stage[row][(neighbour - 1) % side] = gap;
        for (int r = 0; r < side; r++) game.gameView.STAGE[r] = stage[r];
        tapCell(game, column, row);
    }

    /** Taps a level button on the title and opens the game screen it starts, once it has drawn. */
    ActivityController<MainActivity> play(ActivityController<TitleActivity> title, String level)
            throws InterruptedException {
        click(title.get(), level);
        Intent intent = shadowOf(title.get()).getNextStartedActivity();
        title.pause().stop();
        ActivityController<MainActivity> game = Robolectric.buildActivity(MainActivity.class, intent).setup();
        games.add(game);
        await(() -> game.get().timer.getText().length() > 0);
        return game;
    }
}
