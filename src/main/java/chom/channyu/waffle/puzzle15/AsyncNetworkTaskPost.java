/*
 * Sends a JSON body to a ranking server with a POST and acts on the numeric reply. onPreExecute
 * shows a loading dialog, and doInBackground writes params[1] to the URL in params[0] and reads
 * the reply. onPostExecute parses the reply as an integer. A positive number closes the
 * registration dialog and opens a RankingDialog for the level with that number; anything else
 * shows an error toast.
 */
package chom.channyu.waffle.puzzle15;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class AsyncNetworkTaskPost extends AsyncTask<String, Integer, String> {
    Context context;
    MainActivity mainActivity;
    RegistrationDialog registrationDialog;
    DataLoadDialog dialogLoading;
    int level;


    public AsyncNetworkTaskPost(
            Context context, RegistrationDialog registrationDialog, int level){
        this.context = context;
        // The context must be a MainActivity, or this cast throws ClassCastException.
        this.mainActivity = (MainActivity)context;
        this.registrationDialog = registrationDialog;
        this.level = level;
    }

    @Override
    protected String doInBackground(String... params) {
        StringBuilder sb = new StringBuilder();
        try {
            URL url = new URL(params[0]);
            HttpURLConnection con = (HttpURLConnection)url.openConnection();
            con.setRequestMethod("POST");
            con.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            // doOutput must be true before getOutputStream, or HttpURLConnection refuses to write
            // a request body.
            con.setDoOutput(true);
            OutputStream os = con.getOutputStream(); // ここでリクエストヘッダを書き込んでいるらしい
            PrintStream ps = new PrintStream(os);
            // PrintStream encodes params[1] with the platform default charset. Closing it also
            // closes the output stream, which completes the body before the reply is read.
            ps.print(params[1]);
            ps.close();

            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(con.getInputStream(), "UTF-8"));
            String data = null;
            while ((data = reader.readLine()) != null){
                sb.append(data);
            }
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        publishProgress(100);
        return sb.toString();
    }

    @Override
    protected void onPreExecute() {
        //プログレスバーダイアログの実装
        dialogLoading = new DataLoadDialog();
        dialogLoading.setCancelable(true);
        dialogLoading.show(mainActivity.getFragmentManager(), "data_loading_fragment");
    }

    @Override
    protected void onPostExecute(String result) {
        int INT_RESULT = 0;
        try {
            // A reply of "12" gives 12 and opens the ranking dialog. "0" or "-5" show the toast.
            // An empty or non-numeric reply throws, becomes -1, and also shows the toast.
            INT_RESULT = Integer.parseInt(result);
        }catch (Exception e){
            e.printStackTrace();
            INT_RESULT = -1;
        }
        if (dialogLoading != null) {
            dialogLoading.dismiss();
        }
        if (INT_RESULT > 0){
            // The registration dialog is closed only on success, so after a failure it stays open
            // for another try.
            registrationDialog.dismiss();
            RankingDialog.newInstance(level, INT_RESULT)
                    .show(mainActivity.getFragmentManager(), "successfully_ranking_dialog");
        }else {
            Toast.makeText(context, "送信失敗 (Error)", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {

    }

    @Override
    protected void onCancelled() {

    }
}
