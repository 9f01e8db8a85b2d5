/*
 * Collects a nickname, checks it with the server and, on success, stores the returned name in the
 * session and swaps the form for a confirmation panel. The next button and the keyboard GO action
 * run the same checks: a non-empty name and an available network. Both then call authenticateUser,
 * whose AsyncTask posts the name and reads username.user_name from the reply. The done flag set on
 * success is what the overridden finish turns into RESULT_OK; otherwise the caller gets
 * RESULT_CANCELED.
 */
package com.fenvezo.kurayangu;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvezo.kurayangu.custom.FeedbackView;
import com.fenvezo.kurayangu.server.JSONParser;
import com.fenvezo.kurayangu.utilities.Utility;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * This activity uses Asyntask to read user information from internet and help the
 * user to advance to the next app activity
 */
public class ActivityLogin extends AppCompatActivity {
    public Typeface Roboto_Bold;

    private RelativeLayout mainLayout;
    private RelativeLayout mainLoginLayout;
    private LinearLayout loginLayout;
    private LinearLayout hogeraLayout;
    private ImageView helpIndicator;
    private TextView mLoginHeader;
    private TextView mHongeraHeader;
    private TextView mLogedInUsername;


    private EditText mUserName;
    private TextView mNextButton;
    private FeedbackView mNextButtonFeedBack;

    private FeedbackView mFinishButtonFeedBack;
    private TextView mFinishButton;

    private ProgressDialog prog;
    /**
     * Server endpoint that receives the nickname and returns the stored name.
     */
    private String LOAD_DATA_URL = Utility.LOAD_USER_NAME;
    private String METHOD = "POST";
    /**
     * USER_NAME is both the POST parameter name and the key of the reply object; USERNAME is the
     * field inside that object. For example, {"username":{"user_name":"abc"}} yields "abc".
     */
    private final String USER_NAME = "username";
    private final String USERNAME = "user_name";
    /**
     * Set only after a successful lookup; finish() reads it to choose the result code.
     */
    private boolean done = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activity_login);

        Roboto_Bold = Typeface.createFromAsset(getAssets(), "Roboto-Bold.ttf");

        mainLayout = (RelativeLayout)findViewById(R.id.login);
        mainLoginLayout = (RelativeLayout)findViewById(R.id.main_login_layout);
        loginLayout = (LinearLayout)findViewById(R.id.login_layout);
        hogeraLayout = (LinearLayout)findViewById(R.id.hogera_layout);
        helpIndicator = (ImageView)findViewById(R.id.help_indicator);
        mLoginHeader = (TextView)findViewById(R.id.login_header);
        mHongeraHeader = (TextView)findViewById(R.id.hongera_header);
        mLogedInUsername = (TextView)findViewById(R.id.loged_in_username);

        mUserName = (EditText)findViewById(R.id.user_name);
        mNextButton = (TextView)findViewById(R.id.next_button);
        mNextButtonFeedBack = (FeedbackView)findViewById(R.id.next_button_feedback);

        mFinishButtonFeedBack = (FeedbackView)findViewById(R.id.finish_button_feedback);
        mFinishButton = (TextView)findViewById(R.id.finish_button);

        mNextButtonFeedBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only emptiness is checked, so a name made of spaces is still sent.
                if(!mUserName.getText().toString().isEmpty()){
                    if(Utility.isInternetAvailable(getApplicationContext())){
                        authenticateUser(mUserName.getText().toString());
                    }else {
                        showSnackbar(getResources()
                                .getString(R.string.tatizo_la_kimtandao));
                    }
                }else {
                    showSnackbar(getResources()
                            .getString(R.string.nickname_help));
                }
            }
        });

        mFinishButtonFeedBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mLoginHeader.setTypeface(Roboto_Bold);
        mHongeraHeader.setTypeface(Roboto_Bold);
        mLogedInUsername.setTypeface(Roboto_Bold);

        // Tints the help icon with the primary text color.
        helpIndicator.setColorFilter(getApplicationContext().getResources().getColor(R.color.my_primary_text));
        setupProgressDialog();

        mUserName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Warns only once the text is longer than 19 characters, and repeats on every
                // later change. Input is neither blocked nor trimmed, so a long name is still
                // sent.
                if(mUserName.getText().length()>19){
                    Toast.makeText(getApplicationContext(),getResources()
                            .getString(R.string.maxmum_count),Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Gives the GO action a custom label on the keyboard.
        mUserName.setImeActionLabel("ENDELEA",EditorInfo.IME_ACTION_GO);
        mUserName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    if(!mUserName.getText().toString().isEmpty()){
                        // Only the GO path hides the keyboard before the request; the next button
                        // leaves it open.
                        hideSoftInputKey();
                        if(Utility.isInternetAvailable(getApplicationContext())){
                            authenticateUser(mUserName.getText().toString());
                        }else {
                            showSnackbar(getResources()
                                    .getString(R.string.tatizo_la_kimtandao));
                        }
                    }else {
                        showSnackbar(getResources()
                                .getString(R.string.nickname_help));
                    }
                    // GO is reported as handled even when validation fails, so the editor takes no
                    // default action; other actions return false.
                    handled = true;
                }
                return handled;
            }
        });
    }

    private void showSnackbar(String message) {
        Snackbar.make(mainLoginLayout, message, Snackbar.LENGTH_LONG).show();
    }

    private void setupProgressDialog() {
        prog = new ProgressDialog(this);
        prog.setMessage(getResources().getString(R.string.wait));
        prog.setCancelable(true);
        prog.setIndeterminate(true);
        prog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    }

    private void authenticateUser(String username){
        new AsyncTask<String,Void,String>(){
            @Override
            protected void onPreExecute() {
                prog.show();
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(String... params) {
                String name = params[0];
                // Stays empty if the request or the parsing throws, and onPostExecute treats an
                // empty name as failure.
                String returnedName = "";
                try{
                    List<NameValuePair> parameters = new ArrayList<NameValuePair>();
                    parameters.add(new BasicNameValuePair(USER_NAME, name));

                    JSONParser jp = new JSONParser();
                    JSONObject results = jp.makeHttpRequest(LOAD_DATA_URL, METHOD, parameters);

                    // A missing key throws JSONException, which the catch below swallows, leaving
                    // the name empty.
                    JSONObject jArray = results.getJSONObject(USER_NAME);
                    returnedName = jArray.getString(USERNAME);
                }catch (Exception ignored){
                }
                return returnedName;
            }

            @Override
            protected void onCancelled() {
                // On cancellation only the dialog is closed; the form stays as it was.
                prog.dismiss();
                super.onCancelled();
            }

            @Override
            protected void onPostExecute(String loginId) {
                // On an empty name the dialog is dismissed, the form is left unchanged and the
                // network problem is shown.
                if(!loginId.isEmpty()){
                    // Relies on MainActivity.mSessionManager having been set before this screen
                    // runs; the name returned by the server is stored, not the typed one.
                    MainActivity.mSessionManager.setUserId(loginId);

                    // Makes finish() report RESULT_OK.
                    done = true;

                    prog.dismiss();
                    // Hides the input form and shows the confirmation panel with the returned
                    // name.
                    loginLayout.setVisibility(View.GONE);
                    hogeraLayout.setVisibility(View.VISIBLE);
                    mLogedInUsername.setText(loginId);
                }else{
                    prog.dismiss();
                    showSnackbar(getResources().getString(R.string.tatizo_la_kimtandao));
                }
                super.onPostExecute(loginId);
            }
        }.execute(username);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_activity_login, menu);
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
        if(done){
            // The caller gets no data, only the result code.
            setResult(Activity.RESULT_OK);
        }else{
            setResult(Activity.RESULT_CANCELED);
        }
        super.finish();
    }

    private void hideSoftInputKey() {
        InputMethodManager imm = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // Uses the name field's window token; flag 0 hides the keyboard with no extra conditions.
        imm.hideSoftInputFromWindow(mUserName.getWindowToken(), 0);
    }
}
