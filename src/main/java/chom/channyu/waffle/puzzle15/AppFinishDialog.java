/*
 * Shows a confirmation dialog over the title screen that asks whether to exit the app. Yes
 * finishes the hosting TitleActivity. No only sets its isLoadPhoto flag to true and leaves the
 * activity open.
 */
package chom.channyu.waffle.puzzle15;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

public class AppFinishDialog extends DialogFragment {
    TitleActivity titleActivity;

    /**
     * The host activity must be a TitleActivity, or the cast throws ClassCastException.
     * setCancelable(false) stops the back key and outside taps from closing the dialog, so one of
     * the two buttons must be chosen.
     */
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        titleActivity = (TitleActivity) getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MyAlertDialogStyle);
        setCancelable(false);
        return builder
                .setIcon(R.mipmap.ico_attention1)
                .setTitle("Attention")
                .setMessage("アプリを終了しますか？")
                .setPositiveButton("はい", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        titleActivity.finish();
                    }
                })
                .setNegativeButton("いいえ", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        titleActivity.isLoadPhoto = true;
                    }
                })
                .create();
    }
}
