/*
 * Fetches ranking rows with an HTTP GET and shows them in a list. onPreExecute shows a loading
 * dialog on the UI thread, and doInBackground reads the whole response body into one string.
 * onPostExecute then parses that string as a JSON array of UserData, binds it to the listRanking
 * ListView through UserListAdapter and dismisses the dialog. Each instance serves one execute
 * call, because AsyncTask runs only once and the rows build up in the data field.
 */
package chom.channyu.waffle.puzzle15;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AsyncNetworkTask extends AsyncTask<String, Integer, String> {
    private ListView listViewRanking;
    DataLoadDialog dialogLoading;
    View parentView;
    HttpURLConnection con;
    ArrayList<UserData> data = new ArrayList<>();
    Activity activity;
    /**
     * The caller's rank is passed to the adapter and also drives the scroll position after
     * loading.
     */
    int rank;

    public AsyncNetworkTask(
            Activity activity, View parentView, int rank){
        this.activity = activity;
        this.parentView = parentView;
        this.rank = rank;
        // The parent view must contain a listRanking ListView. It is looked up once here, not on
        // the background thread.
        this.listViewRanking = (ListView) this.parentView.findViewById(R.id.listRanking);
    }

    @Override
    protected String doInBackground(String... params) {
        StringBuilder sb = new StringBuilder();
        try {
            URL url = new URL(params[0]);
            con = (HttpURLConnection)url.openConnection();
            con.setRequestMethod("GET");

            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(con.getInputStream(), "UTF-8"));
            String data = null;
            // readLine strips line breaks, so a multi-line body is joined without them. The JSON
            // still parses, because breaks between tokens are only whitespace.
            while ((data = reader.readLine()) != null){
                sb.append(data);
            }
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        publishProgress(100);
        Log.i("UserRawData", sb.toString());
        return sb.toString();
    }

    @Override
    protected void onPreExecute() {
        //プログレスバーダイアログの実装
        dialogLoading = new DataLoadDialog();
        dialogLoading.setCancelable(true);
        dialogLoading.show(activity.getFragmentManager(), "data_loading_fragment");
    }

    @Override
    protected void onPostExecute(String result) {
        try{
            // An empty or non-array result throws here before any row is added, but the adapter is
            // still set below, with an empty list.
            JSONArray json = new JSONArray(result);
            for (int i = 0; i < json.length(); i++){
                JSONObject obj = json.getJSONObject(i);
                // Every entry needs name, residence, registration_date and clear_time; the first
                // bad entry stops parsing, keeping the rows added so far, and an error toast shows.
                data.add(new UserData(
                        obj.getString("name"),
                        obj.getString("residence"),
                        obj.getString("registration_date"),
                        obj.getInt("clear_time")
                ));
            }
        }catch (JSONException e){
            e.printStackTrace();
            Toast.makeText(activity, "受信失敗 (Error)", Toast.LENGTH_SHORT).show();
        }

        UserListAdapter adapter = new UserListAdapter(activity,
                R.layout.layout_list, data, rank);
        //listViewに表示
        listViewRanking.setAdapter(adapter);
        //listViewをスクロール
        listViewRanking.setSelection(rank - 3);
        // The loading dialog is dismissed only after the adapter is in place, whether parsing
        // succeeded or not.
        if(dialogLoading != null){
            dialogLoading.dismiss();
        }
    }

    @Override
    protected void onCancelled() {

    }

    @Override
    protected void onProgressUpdate(Integer... values) {
    }

}
