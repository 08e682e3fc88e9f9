/*
 * Feeds a list of UserData to a ListView as ranking rows. Each row shows its 1-based place, name,
 * residence, registration date string and clear time. The row whose place equals the rank given to
 * the constructor gets a yellow background. Rows are inflated from the given layout resource or
 * reused from the recycled view.
 */
package chom.channyu.waffle.puzzle15;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.TimeZone;

/**
 * Listのアダプターを設計
 */
public class UserListAdapter extends BaseAdapter {
    //クリアタイムの表記を決める
    SimpleDateFormat dataFormat = new SimpleDateFormat("mm:ss.SSS");
    //クリアした日の表記を決める
    SimpleDateFormat dateFormatForRanking = new SimpleDateFormat("yyyy年MM月dd日");
    private Context context = null;
    private List<UserData> data = null;
    private int resource = 0;
    private int rank;

    public UserListAdapter(Context context, int resource, List<UserData> data , int rank) {
        this.context = context;
        this.resource = resource;
        this.data = data;
        this.rank = rank;
        // UTC keeps a millisecond duration from being shifted by the local offset; for example,
        // 61500 shows as 01:01.500.
        dataFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    /**
     * 全アイテムが有効かどうかを返す
     */
    @Override
    public boolean areAllItemsEnabled() {
        return super.areAllItemsEnabled();
    }

    /**
     * アイテムの総数を返す
     */
    @Override
    public int getCount() {
        return data.size();
    }

    /**
     * 指定したアイテムを返す
     */
    @Override
    public Object getItem(int i) {
        return data.get(i);
    }

    /**
     * 指定したアイテムのID値を返す
     */
    @Override
    public long getItemId(int i) {
        // Returns the entry's id field, which is 0 for entries built by UserData's constructors.
        return data.get(i).getId();
    }

    /**
     * 指定した行のビューを返す。自分の順位の行は色を変える
     */
    @Override
    public View getView(int pos, View cv, ViewGroup parent) {
        //アクティビティを取得
        Activity activity = (Activity) context;

        //データを取得
        UserData ud = (UserData) getItem(pos);

        // A recycled row keeps its inflated views, so inflation happens only when no old row is
        // offered.
        if (cv == null) {
            cv = LayoutInflater.from(activity).
                    inflate(resource, null);
        }

        TextView tw = null;

        // pos is 0-based and rank is 1-based: rank 3 highlights pos 2. A rank of 0 matches no row.
        if( pos + 1 ==  rank){
            cv.setBackgroundColor(Color.rgb(236,223,43));
        }else{
            // Clearing to transparent is needed because a recycled row may still carry the
            // highlight from another position.
            cv.setBackgroundColor(0);
        }

        tw = (TextView) cv.findViewById(R.id.textOrder);
        tw.setText(String.format("%d位 " , (pos + 1)));

        tw = (TextView) cv.findViewById(R.id.textName);
        tw.setText(ud.getName());

        tw = (TextView) cv.findViewById(R.id.textResidence);
        tw.setText(ud.getResidence());
        tw = (TextView) cv.findViewById(R.id.textClearDateRanking);
        // Shows the date string exactly as stored in the entry, without reformatting.
        tw.setText(ud.getRegistrationDate());

        tw = (TextView) cv.findViewById(R.id.textPoint);
        tw.setText(dataFormat.format(ud.getClearTime()));
        return cv;
    }
}
