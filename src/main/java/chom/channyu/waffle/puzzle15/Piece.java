/*
 * Represents one tile of the sliding picture puzzle: the number of the source-image square it
 * shows, and the grid cell it now occupies. setPieceData computes the grid size and the cell sizes
 * once and stores them in static fields shared by every tile, so it must run before any drawPiece
 * call. It reads GameView.level, GameView.picSize and TitleActivity.picBmp. judgePos works out the
 * tile's home cell from its number and compares it with the current cell. drawPiece copies the
 * home square of the bitmap into the current cell on the canvas. Levels 1, 2 and 3 give 3x3, 4x4
 * and 5x5 grids.
 */
package chom.channyu.waffle.puzzle15;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * 各ピースを扱うクラス
 */
public class Piece {
    //ピースの分割数、ピース(セル)の1辺の長さ
    public static float divideNum;
    /**
     * Static, so every Piece shares one value, and a new setPieceData call resizes all tiles at
     * once.
     */
    public static float pieceSize;

    //もとの画像の分割、ピース(セル)の1辺の長さ
    public static float rawPicPieceSize;

    //ピースの位置を示す座標。例：{0,0}ならそのピースは左上、{1,0}なら上から1行目左から2列目
    private int[] pos = new int[2];

    //ピースの番号
    private int pieceNum;

    //コンストラクタ
    Piece(int pieceNum) {
        // pos starts as {0,0} until setPos is called, so a new tile reports and draws at the
        // top-left cell.
        this.pieceNum = pieceNum;
    }

    //ピースの分割数、ピース(セル)の1辺の長さを設定
    public static void setPieceData(){
        // Level 1 gives 3 cells per side, level 2 gives 4 and level 3 gives 5.
        divideNum = GameView.level + 2;
        // Canvas units per cell; for example, picSize 900 at level 2 gives 225.
        pieceSize = GameView.picSize/divideNum;

        // The chosen bitmap side divided by divideNum gives one square source tile, and both axes
        // of the source Rect in drawPiece use this single size.
        if ( GameView.isStandardX ){
            rawPicPieceSize = TitleActivity.picBmp.getWidth()/divideNum;
        }else{
            rawPicPieceSize = TitleActivity.picBmp.getHeight()/divideNum;
        }
    }

    //ピースの位置をセットするメソッド
    public void setPos(int[] position) {
        // Copies the two values instead of keeping the caller's array, so later writes to that
        // array do not move the tile.
        pos[0] = position[0];
        pos[1] = position[1];
    }

    //ピース(というか元画像の分割したいち)の番号を返すメソッド
    public int getPieceNum(){
        return pieceNum;
    }

    //ピースが元画像どおりに並んでるかを判定するメソッド
    public boolean judgePos() {
        // Tiles are numbered row-major from 1, so the home column is (pieceNum-1) % n and the home
        // row is (pieceNum-1) / n. For example, at level 2 pieceNum 7 falls in the 5..8 branch,
        // giving px = 2 and row 1, so the result is true only at pos {2,1}. A number outside
        // 1..n*n matches no branch.
        if (GameView.level == 1) {
            if (pieceNum >= 1 && pieceNum <= 3) {
                int px = pieceNum - 1;
                if (pos[0] == px && pos[1] == 0) {
                    return true;
                }
            }
            if (pieceNum >= 4 && pieceNum <= 6) {
                int px = pieceNum - 4;
                if (pos[0] == px && pos[1] == 1) {
                    return true;
                }
            }
            if (pieceNum >= 7 && pieceNum <= 9) {
                int px = pieceNum - 7;
                if (pos[0] == px && pos[1] == 2) {
                    return true;
                }
            }
        }
        if (GameView.level == 2) {
            if (pieceNum >= 1 && pieceNum <= 4) {
                int px = pieceNum - 1;
                if (pos[0] == px && pos[1] == 0) {
                    return true;
                }
            }
            if (pieceNum >= 5 && pieceNum <= 8) {
                int px = pieceNum - 5;
                if (pos[0] == px && pos[1] == 1) {
                    return true;
                }
            }
            if (pieceNum >= 9 && pieceNum <= 12) {
                int px = pieceNum - 9;
                if (pos[0] == px && pos[1] == 2) {
                    return true;
                }
            }
            if (pieceNum >= 13 && pieceNum <= 16) {
                int px = pieceNum - 13;
                if (pos[0] == px && pos[1] == 3) {
                    return true;
                }
            }
        }

        if(GameView.level == 3){
            if (pieceNum >= 1 && pieceNum <= 5) {
                int px = pieceNum - 1;
                if (pos[0] == px && pos[1] == 0) {
                    return true;
                }
            }
            if (pieceNum >= 6 && pieceNum <= 10) {
                int px = pieceNum - 6;
                if (pos[0] == px && pos[1] == 1) {
                    return true;
                }
            }
            if (pieceNum >= 11 && pieceNum <= 15) {
                int px = pieceNum - 11;
                if (pos[0] == px && pos[1] == 2) {
                    return true;
                }
            }
            if (pieceNum >= 16 && pieceNum <= 20) {
                int px = pieceNum - 16;
                if (pos[0] == px && pos[1] == 3) {
                    return true;
                }
            }
            if (pieceNum >= 21 && pieceNum <= 25) {
                int px = pieceNum - 21;
                if (pos[0] == px && pos[1] == 4) {
                    return true;
                }
            }
        }

        // Reached when the tile is not in its home cell, when its number fits no range, or when
        // the level is not 1 to 3.
        return false;
    }

    //各Pieceを描く
    public void drawPiece(Canvas canvas){
        // The source Rect is the tile's home square in bitmap pixels, truncated to int, and the
        // destination RectF is its current cell. For example, at level 1 with rawPicPieceSize 100
        // and pieceSize 300, pieceNum 5 at pos {0,2} copies (100,100,200,200) to (0,600,300,900).
        // A tile whose number fits no range draws nothing.
        if(GameView.level==1){
            if (pieceNum >= 1 && pieceNum <= 3) {
                int px = pieceNum - 1;
                canvas.drawBitmap(TitleActivity.picBmp,
                        new Rect( (int)(rawPicPieceSize*px), (int)(rawPicPieceSize*0) , (int)(rawPicPieceSize*(px+1)) , (int)(rawPicPieceSize*1)), //画像を部分的に読み込み&拡大縮小
                        new RectF( pieceSize*pos[0] , pieceSize*pos[1] , pieceSize*(pos[0]+1) , pieceSize*(pos[1]+1)),//再配置
                        new Paint());
            }
            if (pieceNum >= 4 && pieceNum <= 6) {
                int px = pieceNum - 4;
                canvas.drawBitmap(TitleActivity.picBmp,
                        new Rect( (int)(rawPicPieceSize*px), (int)(rawPicPieceSize*1) , (int)(rawPicPieceSize*(px+1)) , (int)(rawPicPieceSize*2)), //画像を部分的に読み込み&拡大縮小
                        new RectF( pieceSize*pos[0] , pieceSize*pos[1] , pieceSize*(pos[0]+1) , pieceSize*(pos[1]+1)),//再配置
                        new Paint());
            }
            if (pieceNum >= 7 && pieceNum <= 9) {
                int px = pieceNum - 7;
                canvas.drawBitmap(TitleActivity.picBmp,
                        new Rect( (int)(rawPicPieceSize*px), (int)(rawPicPieceSize*2) , (int)(rawPicPieceSize*(px+1)) , (int)(rawPicPieceSize*3)), //画像を部分的に読み込み&拡大縮小
                        new RectF( pieceSize*pos[0] , pieceSize*pos[1] , pieceSize*(pos[0]+1) , pieceSize*(pos[1]+1)),//再配置
                        new Paint());
            }
        }
        // Same mapping as level 1 on a 4x4 grid: the row offset steps by 4 and the source rows run
        // from 0 to 3.
        if(GameView.level==2){
            if (pieceNum >= 1 && pieceNum <= 4) {
                int px = pieceNum - 1;
                canvas.drawBitmap(TitleActivity.picBmp,
                        new Rect( (int)(rawPicPieceSize*px), (int)(rawPicPieceSize*0) , (int)(rawPicPieceSize*(px+1)) , (int)(rawPicPieceSize*1)), //画像を部分的に読み込み&拡大縮小
                        new RectF( pieceSize*pos[0] , pieceSize*pos[1] , pieceSize*(pos[0]+1) , pieceSize*(pos[1]+1)),//再配置
                        new Paint());
            }
            if (pieceNum >= 5 && pieceNum <= 8) {
                int px = pieceNum - 5;
                canvas.drawBitmap(TitleActivity.picBmp,
                        new Rect( (int)(rawPicPieceSize*px), (int)(rawPicPieceSize*1) , (int)(rawPicPieceSize*(px+1)) , (int)(rawPicPieceSize*2)), //画像を部分的に読み込み&拡大縮小
                        new RectF( pieceSize*pos[0] , pieceSize*pos[1] , pieceSize*(pos[0]+1) , pieceSize*(pos[1]+1)),//再配置
                        new Paint());
            }
            if (pieceNum >= 9 && pieceNum <= 12) {
                int px = pieceNum - 9;
                canvas.drawBitmap(TitleActivity.picBmp,
                        new Rect( (int)(rawPicPieceSize*px), (int)(rawPicPieceSize*2) , (int)(rawPicPieceSize*(px+1)) , (int)(rawPicPieceSize*3)), //画像を部分的に読み込み&拡大縮小
                        new RectF( pieceSize*pos[0] , pieceSize*pos[1] , pieceSize*(pos[0]+1) , pieceSize*(pos[1]+1)),//再配置
                        new Paint());
            }
            if (pieceNum >= 13 && pieceNum <= 16) {
                int px = pieceNum - 13;
                canvas.drawBitmap(TitleActivity.picBmp,
                        new Rect( (int)(rawPicPieceSize*px), (int)(rawPicPieceSize*3) , (int)(rawPicPieceSize*(px+1)) , (int)(rawPicPieceSize*4)), //画像を部分的に読み込み&拡大縮小
                        new RectF( pieceSize*pos[0] , pieceSize*pos[1] , pieceSize*(pos[0]+1) , pieceSize*(pos[1]+1)),//再配置
                        new Paint());
            }
        }
        // Same mapping on a 5x5 grid: numbers 21..25 take the fifth row, from rawPicPieceSize*4 to
        // rawPicPieceSize*5.
        if(GameView.level==3){
            if (pieceNum >= 1 && pieceNum <= 5) {
                int px = pieceNum - 1;
                canvas.drawBitmap(TitleActivity.picBmp,
                        new Rect( (int)(rawPicPieceSize*px), (int)(rawPicPieceSize*0) , (int)(rawPicPieceSize*(px+1)) , (int)(rawPicPieceSize*1)), //画像を部分的に読み込み&拡大縮小
                        new RectF( pieceSize*pos[0] , pieceSize*pos[1] , pieceSize*(pos[0]+1) , pieceSize*(pos[1]+1)),//再配置
                        new Paint());
            }
            if (pieceNum >= 6 && pieceNum <= 10) {
                int px = pieceNum - 6;
                canvas.drawBitmap(TitleActivity.picBmp,
                        new Rect( (int)(rawPicPieceSize*px), (int)(rawPicPieceSize*1) , (int)(rawPicPieceSize*(px+1)) , (int)(rawPicPieceSize*2)), //画像を部分的に読み込み&拡大縮小
                        new RectF( pieceSize*pos[0] , pieceSize*pos[1] , pieceSize*(pos[0]+1) , pieceSize*(pos[1]+1)),//再配置
                        new Paint());
            }
            if (pieceNum >= 11 && pieceNum <= 15) {
                int px = pieceNum - 11;
                canvas.drawBitmap(TitleActivity.picBmp,
                        new Rect( (int)(rawPicPieceSize*px), (int)(rawPicPieceSize*2) , (int)(rawPicPieceSize*(px+1)) , (int)(rawPicPieceSize*3)), //画像を部分的に読み込み&拡大縮小
                        new RectF( pieceSize*pos[0] , pieceSize*pos[1] , pieceSize*(pos[0]+1) , pieceSize*(pos[1]+1)),//再配置
                        new Paint());
            }
            if (pieceNum >= 16 && pieceNum <= 20) {
                int px = pieceNum - 16;
                canvas.drawBitmap(TitleActivity.picBmp,
                        new Rect( (int)(rawPicPieceSize*px), (int)(rawPicPieceSize*3) , (int)(rawPicPieceSize*(px+1)) , (int)(rawPicPieceSize*4)), //画像を部分的に読み込み&拡大縮小
                        new RectF( pieceSize*pos[0] , pieceSize*pos[1] , pieceSize*(pos[0]+1) , pieceSize*(pos[1]+1)),//再配置
                        new Paint());
            }
            if (pieceNum >= 21 && pieceNum <= 25) {
                int px = pieceNum - 21;
                canvas.drawBitmap(TitleActivity.picBmp,
                        new Rect( (int)(rawPicPieceSize*px), (int)(rawPicPieceSize*4) , (int)(rawPicPieceSize*(px+1)) , (int)(rawPicPieceSize*5)), //画像を部分的に読み込み&拡大縮小
                        new RectF( pieceSize*pos[0] , pieceSize*pos[1] , pieceSize*(pos[0]+1) , pieceSize*(pos[1]+1)),//再配置
                        new Paint());
            }
        }

    }

}
