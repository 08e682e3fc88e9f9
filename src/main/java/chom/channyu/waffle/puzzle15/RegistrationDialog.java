/*
 * Lets the player register a clear time with the server. The factory stores the current time, the
 * clear time in milliseconds, the level and a new-record flag as arguments. The dialog shows the
 * clear time and the date, and the register button builds a UserData from the typed name and
 * residence. That data goes as JSON to AsyncNetworkTaskPost, together with this dialog and the
 * level.
 */
package chom.channyu.waffle.puzzle15;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class RegistrationDialog extends DialogFragment{

    TextView textClearTime;
    TextView textNowTime;
    EditText editName;
    EditText editResidence;
    /**
     * Formats a millisecond duration as minutes:seconds.milliseconds in UTC; durations of an hour
     * or more wrap around in the minutes field.
     */
    SimpleDateFormat dataFormat = new SimpleDateFormat("mm:ss.SSS");
    /**
     * Shows the registration moment to the player in the device's local time zone.
     */
    SimpleDateFormat registrationDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
    /**
     * Compact timestamp sent to the server; for example, 2:05:09 pm on the 3rd day of the 4th
     * month becomes yyyy0403140509.
     */
    SimpleDateFormat dateFormatForServer = new SimpleDateFormat("yyyyMMddHHmmss");

    Bundle bundle;
    MainActivity mainActivity;
    AsyncNetworkTaskPost taskPost;

    public static RegistrationDialog newInstance(long nowTime , long clearTime , int level , boolean newRecord){
        RegistrationDialog alertDialogFragment = new RegistrationDialog();

        Bundle bundle = new Bundle();
        bundle.putLong("registration_date" , nowTime);
        bundle.putLong("clear_time", clearTime);
        bundle.putInt("level" , level);
        bundle.putBoolean("newRecord" , newRecord);
        alertDialogFragment.setArguments(bundle);

        return alertDialogFragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        bundle = getArguments();
        // Without UTC, the local offset would be added to the duration. With UTC, 83456 ms shows
        // as 01:23.456.
        dataFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        // This cast requires the host activity to be a MainActivity, or it throws
        // ClassCastException.
        mainActivity = (MainActivity) getActivity();

        View view = LayoutInflater.from(getActivity()).
                inflate(R.layout.dialog_resister, null);

        editName = (EditText) view.findViewById(R.id.editName);
        editResidence = (EditText) view.findViewById(R.id.editResidence);
        textClearTime = (TextView) view.findViewById(R.id.textClearTime);
        textNowTime = (TextView) view.findViewById(R.id.textNowTime);

        textClearTime.setText(dataFormat.format(bundle.getLong("clear_time")));
        // A new record is highlighted in magenta.
        if(bundle.getBoolean("newRecord"))
            textClearTime.setTextColor(Color.rgb(255, 0, 255));
        textNowTime.setText(registrationDateFormat.format(bundle.getLong("registration_date")));

        Button buttonResister = (Button) view.findViewById(R.id.buttonResister);
        buttonResister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //タイムをサーバに登録
                int level = bundle.getInt("level");

                // Empty name or residence fields are replaced with defaults inside UserData. The
                // two 1000 values fill lat and lng, which toJSON does not send.
                UserData uData = new UserData( editName.getText().toString()
                        , editResidence.getText().toString()
                        , 1000
                        , 1000
                        , dateFormatForServer.format(bundle.getLong("registration_date"))
                        , bundle.getLong("clear_time")
                        ,level);

                // Passes this dialog to the task along with the level, so the task can act on the
                // dialog that sent the request.
                taskPost = new AsyncNetworkTaskPost( getActivity(), RegistrationDialog.this , level );
                taskPost.execute(
                        TitleActivity.SERVER_URL,
                        uData.toJSON().toString()
                );
            }
        });

        AlertDialog.Builder builder =
                new AlertDialog.Builder( getActivity() , R.style.Theme_AppCompat_Dialog_Alert);
        // Back presses and outside taps do not close the dialog; only the 戻る button does.
        setCancelable( false );

        return builder
                .setView( view )
                .setNegativeButton("戻る" , new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                } )
                .create();
    }
}
