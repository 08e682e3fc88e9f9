/*
 * Tells the player the rank their submitted time reached, which arrives through the fragment
 * arguments.
 */
package chom.channyu.waffle.puzzle15;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

public class SendTimeSuccessfullyDialog extends DialogFragment {

    Bundle bundle;
    MainActivity mainActivity;

    public static SendTimeSuccessfullyDialog newInstance(int yourRank){

        SendTimeSuccessfullyDialog alertDialogFragment = new SendTimeSuccessfullyDialog();

        Bundle bundle = new Bundle();
        bundle.putInt("your_rank" , yourRank);
        alertDialogFragment.setArguments(bundle);

        return alertDialogFragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        bundle = getArguments();
        // For example, a your_rank of 3 shows the message あなたのタイムは "3位" です!. The 戻る button has no
        // listener and only dismisses the dialog.
        return new AlertDialog.Builder(getActivity() , R.style.MyAlertDialogStyle)
                .setIcon(R.mipmap.ico_attention1)
                .setTitle("Attention")
                .setMessage("あなたのタイムは \""+bundle.getInt("your_rank") +"位\" です!").setNegativeButton("戻る" , null)
                .create();
    }
}
