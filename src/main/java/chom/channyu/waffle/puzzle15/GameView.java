/*
 * Runs a sliding-tile puzzle on a SurfaceView. The grid STAGE holds tile numbers row by row, one
 * number (extPieceNum) acts as the hidden gap, and setStageData scrambles a solved grid with
 * random legal slides. Touches reach movePiece, which slides a tapped tile into an adjacent gap
 * and syncs every Piece's position from STAGE through searchNum. resume starts a render thread
 * whose run loop rebuilds sizes and pieces on its first frame and then draws the board each frame.
 * Each frame it either reports elapsed time or, once every piece sits in place, records the score
 * and draws the blinking clear screen; pause stops and joins that thread and drops the pieces.
 */
package chom.channyu.waffle.puzzle15;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Random;
import java.util.TimeZone;

public class GameView extends SurfaceView implements Runnable {
    /**
     * extPieceNum is the tile number that serves as the empty gap, and its piece is not drawn
     * until the puzzle is cleared. STAGE is indexed [row][column].
     */
    public int extPieceNum, STAGE[][];
    /**
     * level 1, 2 or 3 selects a 3x3, 4x4 or 5x5 board (side = level + 2). The retry fields hold
     * the clear-screen button geometry that MainActivity reads for hit testing.
     */
    public static int level = 1, retryWidth, startRetryX, startRetryY;
    /**
     * Set on the first frame of run: canvas width and height, picSize as the smaller of the two
     * (the square board edge), and picWeight as width / 720 for scaling text.
     */
    public static float picSizeX, picSize, picWeight, picSizeY;
    private static String highScore;
    private boolean isClearSound;
    private static boolean isNewRecord;
    /**
     * Wall-clock millis when the timed game began, copied per level from TitleActivity; elapsed
     * time is currentTimeMillis minus this.
     */
    private static long gameStartTime;
    /**
     * Makes the next frame of run recompute sizes and rebuild the pieces; resume sets it back to
     * true.
     */
    private boolean isFirst = true;
    /**
     * isStandardX is true for a portrait canvas, where the board spans the width and wood texture
     * fills the area below it. isGameClearFirstThread gates the one-time score save after a clear.
     */
    public static boolean isStandardX, isGameClearFirstThread;
    /**
     * Solved layouts, compared against the shuffled STAGE to reject a shuffle that happens to end
     * solved.
     */
    public final int STAGE_INIT1[][] = {
            {1, 2, 3},
            {4, 5, 6},
            {7, 8, 9}
    };
    public final int STAGE_INIT2[][] = {
            {1, 2, 3, 4},
            {5, 6, 7, 8},
            {9, 10, 11, 12},
            {13, 14, 15, 16},
    };
    public final int STAGE_INIT3[][] = {
            {1, 2, 3, 4, 5},
            {6, 7, 8, 9, 10},
            {11, 12, 13, 14, 15},
            {16, 17, 18, 19, 20},
            {21, 22, 23, 24, 25},
    };
    MainActivity mainActivity;
    SurfaceHolder holder;
    TextView timer, testText;
    Bitmap woodBmp, retryBmp, titleBmp, clearBmp;
    /**
     * Formats a duration in ms as minutes:seconds.millis, and UTC keeps any zone offset out, e.g.
     * 83456 ms gives 01:23.456. Minutes wrap at an hour, so 3723000 ms shows 02:03.000.
     */
    SimpleDateFormat dataFormat = new SimpleDateFormat("mm:ss.SSS");
    Thread thread = null;
    /**
     * Sized for the largest 5x5 board; smaller boards fill only the first (level+2)^2 slots and
     * leave the rest null, which the loops treat as the end marker.
     */
    Piece[] piece = new Piece[25];
    /**
     * Written by the UI thread in resume and pause and read by the render loop, hence volatile.
     */
    volatile boolean running = false;

    /**
     * Keeps the holder of the layout's SurfaceView rather than this view's own, so frames are
     * drawn into surfaceGame. The context must be a MainActivity because it is cast.
     */
    GameView(Context context, SurfaceView surfaceGame) {
        super(context);

        mainActivity = (MainActivity) context;
        dataFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        holder = surfaceGame.getHolder();
        woodBmp = BitmapFactory.decodeResource(
                mainActivity.getResources(), R.drawable.wood_texture);
        retryBmp = BitmapFactory.decodeResource(
                mainActivity.getResources(), R.drawable.move_retry);
        titleBmp = BitmapFactory.decodeResource(
                mainActivity.getResources(), R.drawable.move_title);
        clearBmp = BitmapFactory.decodeResource(
                mainActivity.getResources(), R.drawable.game_clear);

        timer = (TextView) mainActivity.findViewById(R.id.timer);
        testText = (TextView) mainActivity.findViewById(R.id.test_text);
    }

    public static void setHighScore(String highScore_) {
        highScore = highScore_;
    }

    /**
     * Builds a solved grid for the current level, picks a random gap number, then makes 150
     * one-step swaps of the gap with a random neighbour. Every swap is a legal slide, so the
     * scrambled board stays solvable.
     */
    public void setStageData() {
        if (level == 1) {
            STAGE = new int[][]{{1, 2, 3}, {4, 5, 6}, {7, 8, 9}};
        }
        if (level == 2) {
            STAGE = new int[][]{{1, 2, 3, 4}, {5, 6, 7, 8}, {9, 10, 11, 12}, {13, 14, 15, 16}};
        }
        if (level == 3) {
            STAGE = new int[][]{{1, 2, 3, 4, 5}, {6, 7, 8, 9, 10}, {11, 12, 13, 14, 15}, {16, 17, 18, 19, 20},
                    {21, 22, 23, 24, 25}};
        }
        // The gap number lies in 1..n²; e.g. level 2 gives nextInt(16) + 1, so 1 to 16.
        extPieceNum = new Random().nextInt((int) Math.pow(level + 2, 2)) + 1;
        int extPiecePosition[] = {-1, -1};
        int extPieceRow, extPieceCol, nextPieceRow, nextPieceCol;

        for (int i = 0; i < 150; i++) {
            // The position comes back as {column, row}, so index 1 is the row and index 0 the
            // column.
            extPiecePosition = searchNum(STAGE, extPieceNum);
            nextPieceRow = -1;
            Random random = new Random();
            int rand = 0;

            // Row step is 0 or +1 on the top row, -1 or 0 on the bottom row and -1..+1 elsewhere,
            // so the gap never leaves the grid vertically.
            if (extPiecePosition[1] == 0) {// up
                nextPieceRow = random.nextInt(2);
            } else if (extPiecePosition[1] == level + 1) {// down
                nextPieceRow = random.nextInt(2) - 1;
            } else {// middle
                nextPieceRow = random.nextInt(3) - 1;
            }

            // The column step makes exactly one step nonzero. When the row step is 0 the gap moves
            // sideways: right at column 0, left at the last column, either way in between.
            // Otherwise the column step stays 0.
            nextPieceCol = 0;
            if (extPiecePosition[0] == 0) {// left
                if (nextPieceRow == 0) {
                    nextPieceCol = 1;
                } else {
                    nextPieceCol = 0;
                }
            } else if (extPiecePosition[0] == level + 1) {// right
                rand = 0;
                if (nextPieceRow != 0) {
                    nextPieceCol = 0;
                } else {
                    nextPieceCol = -1;
                }
            } else { // middle
                if (nextPieceRow == 0) {
                    rand = random.nextInt(2);
                    if (rand == 0) {// left
                        nextPieceCol = -1;
                    } else {
                        nextPieceCol = rand;
                    }
                } else {
                    nextPieceCol = 0;
                }
            }
            extPieceRow = extPiecePosition[1];
            extPieceCol = extPiecePosition[0];

            // Moves the neighbour's number into the gap's cell and puts the gap number where the
            // neighbour was.
            STAGE[extPieceRow][extPieceCol] = STAGE[extPieceRow + nextPieceRow][extPieceCol + nextPieceCol];
            STAGE[extPieceRow + nextPieceRow][extPieceCol + nextPieceCol] = extPieceNum;
        }


        // cnt counts matching cells. The inner break only ends the current row, so cnt reaches n²
        // only when every cell matches. In that case the whole shuffle is redone recursively with
        // a new gap number.
        int cnt = 0;
        if (level == 1) {
            for (int y = 0; y < level + 2; y++) {
                for (int x = 0; x < level + 2; x++) {
                    if (STAGE[y][x] == STAGE_INIT1[y][x]) {
                        cnt++;
                    } else {
                        break;
                    }
                }
            }
            if (cnt == Math.pow(level + 2, 2)) {
                setStageData();
            }
        }
        if (level == 2) {
            for (int y = 0; y < level + 2; y++) {
                for (int x = 0; x < level + 2; x++) {
                    if (STAGE[y][x] == STAGE_INIT2[y][x]) {
                        cnt++;
                    } else {
                        break;
                    }
                }
            }
            if (cnt == Math.pow(level + 2, 2)) {
                setStageData();
            }
        }
        if (level == 3) {
            for (int y = 0; y < level + 2; y++) {
                for (int x = 0; x < level + 2; x++) {
                    if (STAGE[y][x] == STAGE_INIT3[y][x]) {
                        cnt++;
                    } else {
                        break;
                    }
                }
            }
            if (cnt == Math.pow(level + 2, 2)) {
                setStageData();
            }
        }
    }

    /**
     * Scans the level's n×n cells and returns {x, y} (column, row) of the first match, or {-1, -1}
     * when the number is absent. Bounds come from the static level, not from the array length.
     */
    private int[] searchNum(int STAGE[][], int searchNum) {
        for (int y = 0; y < level + 2; y++) {
            for (int x = 0; x < level + 2; x++) {
                if (STAGE[y][x] == searchNum) {
                    return new int[]{x, y};
                }
            }
        }
        return new int[]{-1, -1};
    }

    /**
     * Called with the tapped cell's column and row. Each of the four checks shifts one coordinate
     * to look at a neighbour (left, right, up, down) and, if that neighbour is the gap, swaps the
     * tapped tile into it. After a swap the gap sits in the tapped cell, which the later checks
     * never inspect, so at most one swap happens per call; a tap not next to the gap changes
     * nothing.
     */
    public void movePiece(int nowX, int nowY) {

        nowX--;
        if (nowX >= 0 && STAGE[nowY][nowX] == extPieceNum) {
            GameMusic.playSlidePiece1();
            STAGE[nowY][nowX] = STAGE[nowY][nowX + 1];
            STAGE[nowY][nowX + 1] = extPieceNum;
            // Re-syncs every Piece from STAGE; Piece i holds number i + 1.
            for (int i = 0; i < Math.pow(level + 2, 2); i++) {
                this.piece[i].setPos(searchNum(STAGE, i + 1));
            }
        }
        // Restores nowX before testing the right neighbour; nowY is shifted and restored the same
        // way below.
        nowX++;
        if (nowX + 1 < level + 2 && STAGE[nowY][nowX + 1] == extPieceNum) {
            GameMusic.playSlidePiece1();
            STAGE[nowY][nowX + 1] = STAGE[nowY][nowX];
            STAGE[nowY][nowX] = extPieceNum;
            for (int i = 0; i < Math.pow(level + 2, 2); i++) {
                this.piece[i].setPos(searchNum(STAGE, i + 1));
            }
        }
        nowY--;
        if (nowY >= 0 && STAGE[nowY][nowX] == extPieceNum) {
            GameMusic.playSlidePiece1();
            STAGE[nowY][nowX] = STAGE[nowY + 1][nowX];
            STAGE[nowY + 1][nowX] = extPieceNum;
            for (int i = 0; i < Math.pow(level + 2, 2); i++) {
                this.piece[i].setPos(searchNum(STAGE, i + 1));
            }
        }
        nowY++;
        if (nowY + 1 < level + 2 && STAGE[nowY + 1][nowX] == extPieceNum) {
            GameMusic.playSlidePiece1();
            STAGE[nowY + 1][nowX] = STAGE[nowY][nowX];
            STAGE[nowY][nowX] = extPieceNum;
            for (int i = 0; i < Math.pow(level + 2, 2); i++) {
                this.piece[i].setPos(searchNum(STAGE, i + 1));
            }
        }
    }

    /**
     * Creates one Piece per number 1..n² and places it at that number's cell. This runs on the
     * first frame after every resume, since pause empties the array.
     */
    private void getPieceBmp() {
        for (int i = 0; i < Math.pow(level + 2, 2); i++) {
            this.piece[i] = new Piece(i + 1);
            this.piece[i].setPos(searchNum(STAGE, i + 1));
        }
    }

    /**
     * STAGE must already be built by setStageData, because the new thread's first frame places the
     * pieces from it. The texts are set here on the UI thread before the render thread starts.
     */
    public void resume() {
        running = true;
        isFirst = true;

        testText.setTextColor(Color.rgb(85, 84, 93));
        testText.setText(String.format("Best time: %s", highScore));
        timer.setTextColor(Color.rgb(0, 0, 0));

        if (level == 1) {
            TitleActivity.loadTime(mainActivity, TitleActivity.fileTimeName1, 1);
        }
        if (level == 2) {
            TitleActivity.loadTime(mainActivity, TitleActivity.fileTimeName2, 2);
        }
        if (level == 3) {
            TitleActivity.loadTime(mainActivity, TitleActivity.fileTimeName3, 3);
        }
        thread = new Thread(this);
        thread.start();
    }

    /**
     * Clearing running lets the loop exit after its current frame; the join is retried if
     * interrupted. Nulling the pieces afterwards keeps judgeGameClear false until the next first
     * frame rebuilds them.
     */
    public void pause() {
        running = false;
        while (true) {
            try {
                thread.join();
                break;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        Arrays.fill(piece, null);
    }

    /**
     * Walks the pieces until the first null slot, and any piece out of place gives false. It
     * returns true only if at least 9 pieces were checked, so an empty or unbuilt array never
     * counts as cleared; e.g. level 1 with all 9 in place leaves i = 9, giving true.
     */
    private boolean judgeGameClear() {
        int i = 0;
        for (; i < 25; i++) {
            if (piece[i] != null) {
                if (piece[i].judgePos()) {
                } else {
                    return false;
                }
            } else {
                break;
            }
        }
        if (i >= 9) {
            return true;
        } else {
            return false;
        }
    }

    public void run() {
        // frame counter and on/off state for the blinking clear message
        int blinkCount = 0;
        boolean isBlinkOn = false;
        // Each pass renders one frame; while the surface is not valid the loop spins without
        // drawing.
        while (running) {
            // Holder has a valid Surface?
            if (!holder.getSurface().isValid()) {
                continue;
            }
            Canvas canvas = holder.lockCanvas();// Canvas canvas get,draw
            canvas.drawColor(Color.BLACK);

            // One-time setup per resume; e.g. a 1080×1920 canvas gives picSize 1080, isStandardX
            // true and picWeight 1.5.
            if (isFirst) {
                picSizeX = canvas.getWidth();
                picSizeY = canvas.getHeight();
                if (picSizeY > picSizeX) {
                    picSize = picSizeX;
                    isStandardX = true;
                } else {
                    picSize = picSizeY;
                    isStandardX = false;
                }
                picWeight = (float) (picSizeX / 720.0);
                getPieceBmp();
                Piece.setPieceData();
                if (level == 1) {
                    gameStartTime = TitleActivity.startTime1;
                }
                if (level == 2) {
                    gameStartTime = TitleActivity.startTime2;
                }
                if (level == 3) {
                    gameStartTime = TitleActivity.startTime3;
                }
                isClearSound = true;
                isFirst = false;
            }

            // Draws the pieces in slot order and skips the gap piece while the board is unsolved,
            // so the full picture appears only on clear.
            for (int i = 0; i < 25; i++) {
                if (piece[i] != null) {
                    if (piece[i].getPieceNum() == extPieceNum) {
                        if (judgeGameClear() == false) {
                            continue;
                        }
                    }
                    piece[i].drawPiece(canvas);
                } else {
                    break;
                }
            }//draw

            // In portrait, wood texture fills from the board's bottom edge (picSize) down to the
            // canvas bottom.
            if (isStandardX) {
                canvas.drawBitmap(woodBmp,
                        new Rect(0, 0, woodBmp.getWidth(), woodBmp.getHeight()),
                        new RectF(0, picSize, picSize, picSizeY),
                        new Paint());
            }
            // This branch runs on every frame after solving, so its one-time steps are gated by
            // flags.
            if (judgeGameClear()) {// clear
                // The score is recorded once: the elapsed time is stored, added to the level's
                // scores and saved. addScore's result chooses the new-record path for sound,
                // message and text.
                if (isGameClearFirstThread) {
                    mainActivity.setClearTime(System.currentTimeMillis() - gameStartTime);

                    if (level == 1) {
                        isNewRecord = TitleActivity.addScore(mainActivity.getClearTime(), 1);
                        TitleActivity.saveScore(mainActivity, TitleActivity.fileScoreName1, 1);
                    }
                    if (level == 2) {
                        isNewRecord = TitleActivity.addScore(mainActivity.getClearTime(), 2);
                        TitleActivity.saveScore(mainActivity, TitleActivity.fileScoreName2, 2);
                    }
                    if (level == 3) {
                        isNewRecord = TitleActivity.addScore(mainActivity.getClearTime(), 3);
                        TitleActivity.saveScore(mainActivity, TitleActivity.fileScoreName3, 3);
                    }

                    isGameClearFirstThread = false;
                }
                // The sound plays once per resume, because the first-frame setup sets isClearSound
                // back to true.
                if (isClearSound) {
                    if (isNewRecord) {
                        GameMusic.playNewRecord1();
                    } else {
                        GameMusic.playGameClear1();
                    }
                    isClearSound = false;
                }

                // Sent each frame; MainActivity's handler applies it on the UI thread (2 = new
                // record, 1 = normal clear).
                if (isNewRecord) {
                    mainActivity.handler.sendEmptyMessage(2);
                } else {
                    mainActivity.handler.sendEmptyMessage(1);
                }
                // Button geometry, e.g. a 1080×1920 canvas gives startRetryX 216, startRetryY 960
                // and retryWidth 129 (129.6 truncated).
                startRetryX = (int) (picSizeX * 20 / 100);
                startRetryY = (int) (picSizeY / 2);
                retryWidth = (int) (picSizeX * 12 / 100);

                retryOrTitle:
                {
                    //message
                    String text;
                    // Toggles visibility every 20 frames; while it is off, nothing of the clear
                    // screen is drawn for that frame.
                    if (blinkCount % 20 == 0) {
                        isBlinkOn = !isBlinkOn;
                    }
                    if (isBlinkOn) {
                        // message
                        canvas.drawBitmap(clearBmp,
                                new Rect(0, 0, clearBmp.getWidth(), clearBmp.getHeight()),
                                new RectF(
                                        startRetryX,
                                        picSizeY * 4 / 100,
                                        (picSizeX - startRetryX),
                                        picSizeY * 4 / 100 + retryWidth),
                                new Paint());
                        if (isNewRecord) {
                            // Each message is drawn twice at the same spot: first a black stroked
                            // pass as an outline, then a filled coloured pass on top.
                            text = "New Record : " + dataFormat.format(mainActivity.getClearTime());
                            Paint paint;
                            paint = new Paint();
                            paint.setAntiAlias(true);
                            paint.setColor(Color.BLACK);
                            paint.setTextSize(picWeight * 50);
                            paint.setTextAlign(Paint.Align.CENTER);
                            paint.setStrokeWidth(picWeight * 5);
                            paint.setStyle(Paint.Style.STROKE);
                            canvas.drawText(text, (float) (picSizeX / 2.0), picSizeY * 20 / 100, paint);

                            paint = new Paint();
                            paint.setColor(Color.rgb(250, 0, 119));
                            paint.setTextSize(picWeight * 50);
                            paint.setTextAlign(Paint.Align.CENTER);
                            canvas.drawText(text, (float) (picSizeX / 2.0), picSizeY * 20 / 100, paint);
                        } else {
                            text = "Clear time : " + dataFormat.format(mainActivity.getClearTime());
                            Paint paint;
                            paint = new Paint();
                            paint.setAntiAlias(true);
                            paint.setColor(Color.BLACK);
                            paint.setTextSize(picWeight * 50);
                            paint.setTextAlign(Paint.Align.CENTER);
                            paint.setStrokeWidth(picWeight * 5);
                            paint.setStyle(Paint.Style.STROKE);
                            canvas.drawText(text, (float) (picSizeX / 2.0), picSizeY * 20 / 100, paint);

                            paint = new Paint();
                            paint.setColor(Color.YELLOW);
                            paint.setTextSize(picWeight * 50);
                            paint.setTextAlign(Paint.Align.CENTER);
                            canvas.drawText(text, (float) (picSizeX / 2.0), picSizeY * 20 / 100, paint);
                        }
                        // The title button band runs from startRetryY + 2×retryWidth to
                        // startRetryY + 3×retryWidth, and MainActivity tests touches against this
                        // same band.
                        canvas.drawBitmap(titleBmp,
                                new Rect(0, 0, titleBmp.getWidth(), titleBmp.getHeight()),
                                new RectF(
                                        startRetryX,
                                        startRetryY + retryWidth * 2,
                                        picSizeX - startRetryX,
                                        startRetryY + retryWidth * 3),
                                new Paint());
                    }
                    blinkCount++;
                    // Wraps the counter; 12000 is a multiple of 20, so the blink rhythm carries on
                    // unchanged.
                    if (blinkCount >= 12000) {
                        blinkCount = 0;
                    }

                }//retryOrTitle
            } else {// running
                // While unsolved, publishes the elapsed time and asks the handler (message 0) to
                // show it.
                mainActivity.setTime(System.currentTimeMillis() - gameStartTime);// MainActivity handler
                mainActivity.handler.sendEmptyMessage(0);
            }
            // Every path through the frame reaches this post, which releases the canvas locked
            // above.
            holder.unlockCanvasAndPost(canvas);
        }//while
    }//run
}
