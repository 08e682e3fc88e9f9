/*
 * Plays the game screen through taps and checks its board, timer, clear screen and best times,
 * each test reaching MainActivity from the title through HostedApp.play. Board tests write
 * GameView.STAGE directly and tap a cell with tapCell, so a chosen position is in place before
 * each tap. The shuffle and piece tests instead call setStageData and Piece with the static
 * GameView.level set by hand. Best times live both in TitleActivity's static fields and in its
 * score files, and a static is reset where the value must come back from its file.
 */
package chom.channyu.waffle.puzzle15;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.file.Files;
import java.util.Arrays;
import java.util.stream.IntStream;

import host.ShadowDisplaySurface;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GameTest extends HostedApp {

    /**
     * Reads the game screen's best-time line, which shows the saved best or, after a clear that
     * beats it, the new-record text.
     */
    private static String bestTime(MainActivity game) {
        return ((TextView) game.findViewById(R.id.test_text)).getText().toString();
    }

    @Test
    public void eachLevelOpensItsBoardWithTheBestTime() throws Exception {
        // Only level 3 gets a saved best. 83450 ms gives 83450 / 60000 = 1 minute, 83450 / 1000 %
        // 60 = 23 seconds and 83450 % 1000 = 450 ms, the "01:23.450" checked at the end. Level 1
        // has no file and so shows no record.
        saveFile(TitleActivity.fileScoreName3, "83450\n");
        ActivityController<TitleActivity> title = openTitle();
        MainActivity game = play(title, "Level 1").get();
        // Level n gives a board of n + 2 rows: 3, 4 and 5 here.
        assertEquals(3, game.gameView.STAGE.length);
        assertEquals("Best time: No Record", bestTime(game));
        // Opening a level writes its start time to that level's time file, as one value and a
        // newline.
        assertEquals(TitleActivity.startTime1 + "\n", new String(Files.readAllBytes(
                game.getFileStreamPath(TitleActivity.fileTimeName1).toPath())));
        // The title must be brought back before its next level button can start another game.
        backTo(title);
        game = play(title, "Level 2").get();
        assertEquals(4, game.gameView.STAGE.length);
        backTo(title);
        game = play(title, "Level 3").get();
        assertEquals(5, game.gameView.STAGE.length);
        assertEquals("Best time: 01:23.450", bestTime(game));
    }

    @Test
    public void aTapSlidesOnlyAPieceBesideTheGapWhileTheTimerRuns() throws Exception {
        MainActivity game = play(openTitle(), "Level 1").get();
        GameView view = game.gameView;
        // gap is the number that marks the empty cell. other and another differ from it and from
        // each other, since other is 1 or 2 and another is 9 or 8.
        int gap = view.extPieceNum, other = gap == 1 ? 2 : 1, another = gap == 9 ? 8 : 9;
        for (int at = 0; at < 9; at++) {
            for (int cell = 0; cell < 9; cell++) {
                // No slide solves this board: two other pieces are swapped. The gap is at "at".
                int[] tiles = IntStream.rangeClosed(1, 9).toArray();
                tiles[other - 1] = another;
                tiles[another - 1] = other;
                // Moving the gap only trades it with the piece at "at", so the other two stay
                // swapped. For gap 9 and at 0, swapping 1 and 8 gives 8, 2, ... 7, 1, 9, and
                // moving the gap then gives 9, 2, ... 7, 1, 8.
                tiles[gap - 1] = tiles[at];
                tiles[at] = gap;
                // The board receives copies of the rows, so the later edits to tiles build the
                // expected board without touching the view's.
                for (int row = 0; row < 3; row++) view.STAGE[row] = Arrays.copyOfRange(tiles, row * 3, row * 3 + 3);
                // A cell one step away in rows plus columns is beside the gap and must trade
                // places with it. For at 4, cell 1 is 1 away and moves, while cell 0 is 2 away
                // (diagonal) and the board must stay as it was.
                if (Math.abs(cell / 3 - at / 3) + Math.abs(cell % 3 - at % 3) == 1) {
                    tiles[at] = tiles[cell];
                    tiles[cell] = gap;
                }
                // tapCell takes the column first, then the row.
                tapCell(game, cell % 3, cell / 3);
                assertArrayEquals(tiles, Arrays.stream(view.STAGE).flatMapToInt(Arrays::stream).toArray());
            }
        }
        // After all 81 taps, none of which could solve the board, the timer must still be
        // counting.
        String time = game.timer.getText().toString();
        await(() -> !game.timer.getText().toString().equals(time));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aSolvedBoardIsClearedAndANewRecordSavedAndShownOnTheTitle() throws Exception {
        ActivityController<TitleActivity> title = openTitle();
        MainActivity game = play(title, "Level 1").get();
        solve(game);
        // A clear that beats the default best shows the new-record text once the game has handled
        // the finish.
        await(() -> bestTime(game).equals("New Record!!"));
        long clearTime = game.getClearTime();
        // The clear time becomes level 1's best in the title's static field, and the timer stops
        // on it.
        assertEquals(clearTime, TitleActivity.highScore1);
        assertEquals(timeText(clearTime), game.timer.getText().toString());
        // The clear picture and the title button are drawn over the whole picture.
        ShadowDisplaySurface surface = Shadow.extract(game.surfaceGame);
        // Both checked pixels lie at x = startRetryX + 3. One is 2.5 retry widths below
        // startRetryY, the other 3 pixels below 4% of the picture height. The loop waits for a
        // posted frame that has both colours.
        int buttonY = GameView.startRetryY + GameView.retryWidth * 5 / 2;
        await(() -> {
            Bitmap frame = surface.getPostedFrame();
            return frame.getPixel(GameView.startRetryX + 3, buttonY) == Color.rgb(0x15, 0x65, 0xC0)
                    && frame.getPixel(GameView.startRetryX + 3, (int) (GameView.picSizeY * 4 / 100) + 3)
                    == Color.rgb(0xFF, 0xD6, 0x00);
        });

        // The tap's y adds the surface's top in the window to the button's y inside the surface.
        int[] surfaceAt = new int[2];
        game.surfaceGame.getLocationInWindow(surfaceAt);
        tap(game, GameView.picSizeX / 2, surfaceAt[1] + buttonY);
        // The button closes the game screen.
        assertTrue(game.isFinishing());
        TitleActivity.highScore1 = 3600000; // the best time comes back from its file
        backTo(title);
        // The title shows the new best in the same minutes:seconds.milliseconds form as the timer.
        assertEquals(timeText(clearTime),
                ((TextView) title.get().findViewById(R.id.high_score1)).getText().toString());
    }

    @Test
    public void backAsksBeforeReturningToTheTitle() throws Exception {
        MainActivity game = play(openTitle(), "Level 2").get();
        game.onBackPressed();
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("タイトル画面に戻りますか？", shadowOf(dialog).getMessage().toString());
        // Declining keeps the game open with its timer still counting.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(game.isFinishing());
        String time = game.timer.getText().toString();
        await(() -> !game.timer.getText().toString().equals(time));

        game.onBackPressed();
        idle();
        // Accepting closes the game screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(game.isFinishing());
    }

    @Test
    public void pauseAndResumeKeepCountingFromTheLevelsSavedStart() throws Exception {
        ActivityController<MainActivity> game = play(openTitle(), "Level 1");
        game.pause();
        // Between pause and resume the level's start time is set to 65000 ms ago. The timer must
        // then go on from 01:05.000, so its text begins "01:0" until 01:09.999.
        saveFile(TitleActivity.fileTimeName1, (System.currentTimeMillis() - 65000) + "\n");
        game.resume();
        await(() -> game.get().timer.getText().toString().startsWith("01:0"));
    }

    /** A board is solvable by slides when its permutation has the parity of the gap's way home. */
    private static boolean solvable(int[][] stage, int gap) {
        // Counts inversions over the row-major list, the gap's number included, and the gap's
        // row-plus-column distance from cell gap - 1, its home. Each slide swaps the gap with a
        // neighbour and flips both parities at once, so only boards where they match can be
        // reached. For 3x3 with 9 at index 7 and 8 at index 8, there is one inversion and distance
        // 1: both odd, so the board is solvable.
        int side = stage.length, inversions = 0, distance = 0;
        int[] tiles = Arrays.stream(stage).flatMapToInt(Arrays::stream).toArray();
        for (int i = 0; i < tiles.length; i++) {
            if (tiles[i] == gap) {
                distance = Math.abs(i / side - (gap - 1) / side) + Math.abs(i % side - (gap - 1) % side);
            }
            for (int j = i + 1; j < tiles.length; j++) if (tiles[i] > tiles[j]) inversions++;
        }
        return inversions % 2 == distance % 2;
    }

    @Test
    public void theShuffleLeavesAnUnsolvedBoardThatSlidesCanSolve() throws Exception {
        GameView view = play(openTitle(), "Level 1").get().gameView;
        // The view is paused first. Then each level is shuffled 300 times with GameView.level set
        // by hand, the side being level + 2.
        view.pause();
        for (int level = 1; level <= 3; level++) {
            GameView.level = level;
            int side = level + 2;
            for (int i = 0; i < 300; i++) {
                view.setStageData();
                int[] tiles = Arrays.stream(view.STAGE).flatMapToInt(Arrays::stream).sorted().toArray();
                // Sorted, the shuffled board must hold 1 to side² once each. It must also differ
                // from the solved board and pass the parity test above.
                assertArrayEquals(Arrays.stream(solved(side)).flatMapToInt(Arrays::stream).toArray(), tiles);
                assertNotEquals(Arrays.deepToString(solved(side)), Arrays.deepToString(view.STAGE));
                assertTrue(solvable(view.STAGE, view.extPieceNum));
            }
        }
    }

    @Test
    public void aPieceIsPlacedOnlyAtItsOwnCell() {
        // setPos takes column then row. A piece numbered n belongs at column (n - 1) % side, row
        // (n - 1) / side, and shifting either by one, wrapping at the edge, must fail. For side 3
        // and n = 3, {2, 0} passes while {0, 0} and {2, 1} fail.
        for (int level = 1; level <= 3; level++) {
            GameView.level = level;
            int side = level + 2;
            for (int number = 1; number <= side * side; number++) {
                Piece piece = new Piece(number);
                piece.setPos(new int[]{(number - 1) % side, (number - 1) / side});
                assertTrue(piece.judgePos());
                piece.setPos(new int[]{number % side, (number - 1) / side});
                assertFalse(piece.judgePos());
                piece.setPos(new int[]{(number - 1) % side, ((number - 1) / side + 1) % side});
                assertFalse(piece.judgePos());
            }
        }
    }

    @Test
    public void onlyAShorterTimeIsANewRecord() {
        // addScore(time, level) accepts only a time strictly below the level's best. 95000 beats
        // the default, an equal or longer time does not, and 94999 does. Level 1 keeps its default
        // throughout.
        assertTrue(TitleActivity.addScore(95000, 2));
        assertFalse(TitleActivity.addScore(95000, 2));
        assertFalse(TitleActivity.addScore(95001, 2));
        assertTrue(TitleActivity.addScore(94999, 2));
        assertEquals(94999, TitleActivity.highScore2);
        assertEquals(3600000, TitleActivity.highScore1);
    }
}
