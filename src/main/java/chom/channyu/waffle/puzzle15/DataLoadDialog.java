package chom.channyu.waffle.puzzle15;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.os.Bundle;

/**
 * Loading indicator shown while a picture is decoded or the ranking server answers; callers set
 * whether it can be cancelled and dismiss it when the work is done.
 */
public class DataLoadDialog extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog progressDialog = new ProgressDialog(getActivity(), R.style.MyAlertDialogStyle);
        progressDialog.setMessage("Now Loading...");
        return progressDialog;
    }
}
