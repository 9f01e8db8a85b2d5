/*
 * Asks the user to confirm a chosen candidate and, once confirmed, submits the vote and stores the
 * returned tallies locally. onCreate reads the candidate key, name, image name, contest type and
 * jimbo from the launching intent, shows the image through Glide and wires two buttons. When a
 * network is available, the like button runs sendToServer. Its background task posts the vote and
 * writes every returned count into the Uraisi or Ubunge content provider table, marking the voted
 * key as favourite. The task sets result, and the overridden finish turns it into the activity
 * result for the caller.
 */
package com.fenvezo.kurayangu;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.fenvezo.kurayangu.custom.CircleTransform;
import com.fenvezo.kurayangu.custom.FeedbackView;
import com.fenvezo.kurayangu.data.KuraYanguContract;
import com.fenvezo.kurayangu.server.JSONParser;
import com.fenvezo.kurayangu.utilities.Utility;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/*
    This activity is used to display image and name of the selected candidates so that
    user can change his/her mind (confirmation)
 */
public class ActivityConfirm extends AppCompatActivity {
    private FeedbackView finishButtonFeedback;
    private FeedbackView likeButtonFeedback;

    private ImageView userAvator;
    private TextView confirmMessage;
    /**
     * Image file name from the intent; it is appended to Utility.LOAD_IMAGE to form the load URL.
     */
    private String avator;
    private String confirmText;
    private String candidateName;
    private String mCurrentActivity;
    private String mCurrentMbungeJimbo;

    /**
     * Key of the candidate being confirmed; it is sent to the server as voteId and compared with
     * each returned id.
     */
    private long userKey;
    private long voteCount;

    private ProgressDialog prog;

    /**
     * Server endpoint that receives the vote and returns the updated counts.
     */
    private String LOAD_VOTES_URL = Utility.LOAD_VOTES;
    private String METHOD = "POST";

    /**
     * JSON keys read from each element of the returned array; the Raisi pair and the Mbunge pair
     * are used in separate branches.
     */
    private String VOTE_RAISI_COUNT = "raisi_votes";
    private String VOTE_RAISI_ID = "raisi_id";
    private String VOTE_MBUNGE_COUNT = "mbunge_votes";
    private String VOTE_MBUNGE_ID = "mbunge_id";

    /**
     * Names of the arrays in the server reply; mCurrentActivity decides which one is read.
     */
    private String PARAM_MARAISI = "maraisi";
    private String PARAM_WABUNGE = "wabunge";

    /**
     * Outcome read by finish(): 0 when no rows came back, 1 on success, 2 when the task was
     * cancelled. Only 1 becomes RESULT_OK; 0 matches Activity.RESULT_CANCELED.
     */
    private int result = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activity_confirm);

        userAvator = (ImageView)findViewById(R.id.user_avator);
        confirmMessage = (TextView)findViewById(R.id.confirm_message);
        finishButtonFeedback = (FeedbackView)findViewById(R.id.finish_button_feedback);
        likeButtonFeedback = (FeedbackView)findViewById(R.id.like_button_feedback);
        voteCount = 0;

        avator = getIntent().getStringExtra("avator");
        // Defaults to 0 when the launching intent has no candidate_key extra.
        userKey = getIntent().getLongExtra("candidate_key",0);
        candidateName = getIntent().getStringExtra("extra_username");

        // The "activity" extra picks the table and the reply array; "jimbo" is sent only when the
        // type is Mbunge.
        mCurrentActivity = getIntent().getStringExtra("activity");
        mCurrentMbungeJimbo = getIntent().getStringExtra("jimbo");

        finishButtonFeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        likeButtonFeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The task starts only when a network is available; otherwise only a snackbar is
                // shown and nothing is sent.
                if(Utility.isInternetAvailable(getApplicationContext())){
                    sendToServer(userKey);
                }else {
                    showSnackbar(getApplicationContext().getResources()
                            .getString(R.string.tatizo_la_kimtandao));

                }
            }
        });

        String confirmText = "Je Unauhakika umemchagua mgombea "+candidateName+" ?";
        confirmMessage.setText(confirmText);

        // Loads the image from LOAD_IMAGE plus the image name and passes it through
        // CircleTransform before showing it.
        Glide.with(getApplicationContext())
                .load(Utility.LOAD_IMAGE+avator)
                .transform(new CircleTransform(getApplicationContext()))
                .into(userAvator);

        // The dialog must exist before a like tap, because the task's onPreExecute shows it.
        setupProgressDialog();
    }

    //snackbar notifications
    private void showSnackbar(String message) {
        // Anchored to the like button so the snackbar appears in this screen's layout.
        Snackbar.make(likeButtonFeedback, message, Snackbar.LENGTH_LONG).show();
    }

    /**
     * The key is passed as the task's single parameter and read back as params[0].
     */
    private void sendToServer(long userkey){
        new AsyncTask<Long,Void,Boolean>(){
            @Override
            protected void onPreExecute() {
                // Runs on the UI thread before the background work starts.
                prog.show();
                super.onPreExecute();
            }
            @Override
            protected Boolean doInBackground(Long... params) {
                long candidateId = params[0];
                boolean mgombeaDone = false;
                try{
                    List<NameValuePair> parameters = new ArrayList<NameValuePair>();
                    // The key is sent as text; for example, candidate 42 is posted as "42".
                    parameters.add(new BasicNameValuePair("voteId", candidateId+""));
                    parameters.add(new BasicNameValuePair("type", mCurrentActivity));

                    // The comparison ignores case. Any type other than "Raisi" falls into the
                    // wabunge branch below, but jimbo is added only for "Mbunge".
                    if(mCurrentActivity.equalsIgnoreCase("Mbunge")){
                        parameters.add(new BasicNameValuePair("jimbo", mCurrentMbungeJimbo));
                    }

                    JSONParser jp = new JSONParser();
                    // Any exception from the request or from reading a missing array reaches the
                    // outer catch, which cancels the task.
                    JSONObject results = jp.makeHttpRequest(LOAD_VOTES_URL, METHOD, parameters);


                    if(mCurrentActivity.equalsIgnoreCase("Raisi")){
                        JSONArray raisiArray = results.getJSONArray(PARAM_MARAISI);
                        int detailCount = raisiArray.length();
                        for(int i=0;i<detailCount;i++){
                            // Set once the array has at least one element; an empty array leaves
                            // it false, so onPostExecute finishes with result 0.
                            mgombeaDone = true;
                            JSONObject Raisi = raisiArray.getJSONObject(i);
                            long voteCount = Raisi.getLong(VOTE_RAISI_COUNT);
                            long voteId = Raisi.getLong(VOTE_RAISI_ID);
                            try {
                                ContentValues updateUraisiValues = new ContentValues();

                                // Stores the server's tally in the "success" column of the row
                                // whose key equals voteId.
                                updateUraisiValues.put("success", voteCount);

                                // Only the row of the candidate just voted for gets favourite = 1;
                                // the other rows are updated without a favourite value.
                                if(voteId==candidateId) {
                                    updateUraisiValues.put("favourite", 1);
                                }

                                // Each row is updated by its key. A failure on one row is
                                // swallowed, so the remaining rows are still updated.
                                getApplicationContext().getContentResolver().update(KuraYanguContract.Uraisi.CONTENT_URI,
                                        updateUraisiValues, "key = ? ", new String[]{voteId + ""});
                            }catch (Exception ignored){

                            }

                        }
                    }else{
                        JSONArray wabungeArray = results.getJSONArray(PARAM_WABUNGE);
                        int detailCount = wabungeArray.length();
                        for(int i=0;i<detailCount;i++){
                            mgombeaDone = true;
                            JSONObject Mbunge = wabungeArray.getJSONObject(i);
                            long voteCount = Mbunge.getLong(VOTE_MBUNGE_COUNT);
                            long voteId = Mbunge.getLong(VOTE_MBUNGE_ID);
                            try {
                                ContentValues updateUbungeValues = new ContentValues();

                                updateUbungeValues.put("success", voteCount);

                                if(voteId==candidateId){
                                    updateUbungeValues.put("favourite",1);
                                }

                                getApplicationContext().getContentResolver().update(KuraYanguContract.Ubunge.CONTENT_URI,
                                        updateUbungeValues, "key = ? ", new String[]{voteId + ""});
                            }catch (Exception ignored){

                            }

                        }
                    }

                }catch (Exception ignored){
                    // cancel(true) makes AsyncTask call onCancelled instead of onPostExecute once
                    // doInBackground returns.
                    cancel(true);
                }
                return mgombeaDone;
            }

            @Override
            protected void onCancelled() {
                // Reported to the caller as the raw result code 2.
                result = 2;
                prog.dismiss();
                // finish() reads result, so result must be set before this call.
                finish();
                super.onCancelled();
            }

            @Override
            protected void onPostExecute(Boolean matokea) {
                // On false (no rows returned), the dialog is dismissed and the screen closes with
                // result 0.
                if(matokea){
                    prog.dismiss();
                    // result is set before finish() because finish() turns it into the activity
                    // result.
                    result = 1;
                    finish();
                }else{
                    prog.dismiss();
                    finish();
                }

                super.onPostExecute(matokea);
            }
        }.execute(userkey);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_activity_confirm, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void finish() {
        // On success the caller gets RESULT_OK, with the candidate name in the extra_username
        // extra.
        if(result == 1) {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("extra_username",candidateName);
            setResult(Activity.RESULT_OK,returnIntent);
        }else{
            // Passes 0 or 2 straight through as the result code, with no data.
            setResult(result);
        }
        super.finish();
    }

    private void setupProgressDialog() {
        // The dialog can be dismissed with back; no cancel listener is set, so dismissing it does
        // not stop the task.
        prog = new ProgressDialog(this);
        prog.setMessage(getResources().getString(R.string.wait));
        prog.setCancelable(true);
        prog.setIndeterminate(true);
        prog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    }
}
