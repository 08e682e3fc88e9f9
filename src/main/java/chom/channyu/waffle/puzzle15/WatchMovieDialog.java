/*
 * Asks the player whether to watch a short video to unlock photo selection. It calls startVideoAd
 * on the host TitleActivity when they agree.
 */
package chom.channyu.waffle.puzzle15;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

public class WatchMovieDialog extends DialogFragment {

    TitleActivity titleActivity;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        titleActivity = (TitleActivity)getActivity();

        return new AlertDialog.Builder(getActivity() , R.style.MyAlertDialogStyle)
                .setIcon(R.mipmap.ico_attention1)
                .setTitle("Attention")
                .setMessage("短時間の動画を視聴することで\n写真選択を解放できます。\n視聴しますか？")
                .setPositiveButton("はい", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Uses the activity captured when the dialog was created.
                        titleActivity.startVideoAd();
                    }
                })
                .setNegativeButton("いいえ", null)
                .create();
    }
}
