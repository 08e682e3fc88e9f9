/*
 * Asks from the game screen whether to return to the title screen. Yes sets MainActivity's
 * confirm-registration state to true and then calls its showInterstitial. No has a null listener,
 * so it only closes the dialog, and this dialog stays cancelable.
 */
package chom.channyu.waffle.puzzle15;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

public class AppFinishDialog2 extends DialogFragment {
    MainActivity mainActivity;

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The host must be a MainActivity, or this cast throws ClassCastException.
        mainActivity = (MainActivity) getActivity();
        return new AlertDialog.Builder(getActivity(), R.style.MyAlertDialogStyle)
                .setIcon(R.mipmap.ico_attention1)
                .setTitle("Attention")
                .setMessage("タイトル画面に戻りますか？")
                .setPositiveButton("はい", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        mainActivity.setConfirmRegistration(true);
                        mainActivity.showInterstitial();
                    }
                })
                .setNegativeButton("いいえ", null)
                .create();
    }
}
