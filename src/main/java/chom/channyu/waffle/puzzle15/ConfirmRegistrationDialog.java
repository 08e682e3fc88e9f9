/*
 * Shows the clear time after a puzzle is solved and asks whether to register it in the ranking.
 * Yes opens a RegistrationDialog with the current wall-clock time, the clear time, GameView.level
 * and the new-record flag. No just closes the dialog. newInstance stores the arguments in a Bundle
 * so they survive the fragment being recreated.
 */
package chom.channyu.waffle.puzzle15;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class ConfirmRegistrationDialog extends DialogFragment {
    Bundle bundle;
    MainActivity mainActivity;
    /**
     * mm:ss.SSS formats the elapsed milliseconds as minutes, seconds and milliseconds; it is set
     * to UTC, so the device's time zone does not shift the minutes.
     */
    SimpleDateFormat dataFormat = new SimpleDateFormat("mm:ss.SSS");

    /**
     * time is elapsed milliseconds. For example, 83456 is shown as 01:23.456. Because mm is the
     * minute within an hour, 3600000 ms wraps around to 00:00.000.
     */
    public static ConfirmRegistrationDialog newInstance(
            long time, boolean newRecord){
        ConfirmRegistrationDialog confirmRegistrationDialog = new ConfirmRegistrationDialog();
        Bundle bundle = new Bundle();
        bundle.putLong("time", time);
        bundle.putBoolean("newRecord", newRecord);
        confirmRegistrationDialog.setArguments(bundle);
        return confirmRegistrationDialog;
    }

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        bundle = getArguments();
        dataFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        // The host must be a MainActivity, or the cast throws ClassCastException.
        mainActivity = (MainActivity) getActivity();
        return new AlertDialog.Builder(getActivity(), R.style.MyAlertDialogStyle)
                .setIcon(R.mipmap.ico_attention1)
                .setTitle("Attention")
                .setMessage("クリアタイムは"+dataFormat.format(bundle.getLong("time"))
                        + "です。\nランキングに登録しますか？")
                .setPositiveButton("はい", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The timestamp and GameView.level are read when Yes is tapped, not when
                        // the dialog was created.
                        RegistrationDialog.newInstance(
                                System.currentTimeMillis(), bundle.getLong("time"),
                                GameView.level, bundle.getBoolean("newRecord"))
                                .show(getFragmentManager(), "registration_dialog");
                    }
                })
                .setNegativeButton("いいえ", null)
                .create();
    }
}
