/*
 * Shows the ranking for one level in a dialog. The newInstance factories store the level and an
 * optional rank in the fragment arguments, and onCreateDialog reads them back. It styles the
 * header icon and colour by level and hands the inflated layout and the rank to AsyncNetworkTask,
 * along with the server URL for that level.
 */
package chom.channyu.waffle.puzzle15;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class RankingDialog extends DialogFragment{

    AsyncNetworkTask taskGet;
    Bundle bundle;

    /**
     * Passes rank 0 when there is no player rank to pass along.
     */
    public static RankingDialog newInstance(int level) {
        return newInstance( level  , 0 );
    }

    public static RankingDialog newInstance(int level , int rank) {
        RankingDialog alertDialogFragment = new RankingDialog();

        Bundle bundle = new Bundle();
        bundle.putInt("level", level);
        bundle.putInt("rank", rank);
        alertDialogFragment.setArguments(bundle);

        return alertDialogFragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        bundle = getArguments();
        int lv = bundle.getInt("level");
        // Defaults to 0 when the one-argument factory was used.
        int rank = bundle.getInt("rank");

        LinearLayout linearLayout = (LinearLayout)LayoutInflater.from(getActivity()).inflate
                (R.layout.dialog_ranking, null);

        ImageView iconRanking = (ImageView) linearLayout.findViewById(R.id.iconRanking);

        TextView textRankingLevel = (TextView) linearLayout.findViewById(R.id.textRankingLevel);
        textRankingLevel.setText("(Level "+lv+")");

        // A level outside 1 to 3 leaves the layout's own icon and text colour in place.
        switch  (lv){
            case 1:
                iconRanking.setImageResource(R.drawable.icon_ranking_level1);
                textRankingLevel.setTextColor(Color.rgb(70,72,218));
                break;
            case 2:
                iconRanking.setImageResource(R.drawable.icon_ranking_level2);
                textRankingLevel.setTextColor(Color.rgb(255,129,25));
                break;
            case 3:
                iconRanking.setImageResource(R.drawable.icon_ranking_level3);
                textRankingLevel.setTextColor(Color.rgb(204,0,10));
                break;
        }

        //サーバから情報取得
        taskGet = new AsyncNetworkTask(getActivity() , linearLayout , rank);
        // For example, level 2 requests SERVER_URL + "?level=2". The task starts before the dialog
        // is built, so the request runs while the dialog is being shown.
        taskGet.execute(TitleActivity.SERVER_URL + "?level="+bundle.getInt("level")); //urlに送信

        // The 戻る listener does nothing itself; the button's default behaviour dismisses the
        // dialog.
        return new AlertDialog.Builder(getActivity() , R.style.MyAlertDialogStyle)
                .setView(linearLayout)
                .setNegativeButton("戻る", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).create();
    }
}
