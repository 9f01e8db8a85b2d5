/*
 * Shows the replies to one comment, which is passed in through the launching Intent, as a paged
 * list, and lets the user post a new reply. onCreate reads the comment and session ids, builds the
 * list with a footer spinner, and calls setupMaoniAdapter, which fetches page BATCH from the
 * server on a background task. Scrolling to the end fetches the next page, and a pull-to-refresh
 * fetches page 1 again and replaces the list. Every loaded reply goes into the shared MaoniDetails
 * list, which is re-sorted after each change and backs the adapter. BATCH and mMaoniLoading carry
 * the paging state between the scroll listener, the two loaders and the refresh listener, and
 * finish reports through done whether anything changed.
 */
package com.fenvezo.kurayangu;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvezo.kurayangu.Adapters.MaoniReplyListAdapter;
import com.fenvezo.kurayangu.custom.KuraYanguProgressBar;
import com.fenvezo.kurayangu.data.Maoni;
import com.fenvezo.kurayangu.data.MaoniComparator;
import com.fenvezo.kurayangu.server.JSONParser;
import com.fenvezo.kurayangu.utilities.SessionManager;
import com.fenvezo.kurayangu.utilities.Utility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityMaoniReply extends AppCompatActivity implements View.OnClickListener, MaoniReplyListAdapter.CallBack {

    private Toolbar toolbar;
    /**
     * Static fields, so each run of setupTypeface replaces these fonts for the whole process;
     * setupTypeface assigns Bold, Regular and Light.
     */
    public static Typeface Roboto_Black ;
    public static Typeface Roboto_Bold ;
    public static Typeface Roboto_Light ;
    public static Typeface Roboto_Regular;

    private RelativeLayout mAddMaoniLayout;

    private LayoutInflater inflaterLayout;

    private RelativeLayout mLoadingLayout;
    private KuraYanguProgressBar mKurayanguProgress;
    private TextView mErrorMessage;

    private SwipeRefreshLayout maoniSwipeRefreshLayout;

    /**
     * True while a scroll-started page fetch is outstanding. It is also left true after a page
     * comes back empty, which stops further scroll fetches until a pull-to-refresh sets it false
     * again.
     */
    private boolean mMaoniLoading = false;

    private LinearLayout maoniFooterView;
    private ProgressBar maoniFooterProgressbar;

    /**
     * Holds the latest page loader from either setupMaoniAdapter or refreshMaoni.
     * checkUpdaterStatus and the refresh listener read its status so that two page loads do not
     * run at once; the send task is not stored here.
     */
    private AsyncTask<Void,Void, ArrayList<Maoni>> maoniLoader;

    private ListView mMaoniListView ;
    private MaoniReplyListAdapter mMaoniListAdapter ;

    private EditText mOngezaMaoni ;
    private ImageView mSendMaoni ;

    /**
     * Backing list handed to the adapter itself, so the loaders change it in place and then call
     * notifyDataSetChanged. It is re-sorted in reverse MaoniComparator order after every change.
     */
    private ArrayList<Maoni> MaoniDetails = new ArrayList<>() ;

    /**
     * Key of the comment being replied to, from the "extra_key" extra with 0 as the default. It is
     * sent as comment_id with every request.
     */
    private long mCommentKey ;
    private String mCommentUsername ;
    private String mComment ;
    private String mCommentAppId ;
    /**
     * Both ids come from the session: the generated id is sent as reply_name and the app key as
     * app_id when posting a reply.
     */
    private String mAppUserGeneratedId ;
    private String mAppUserId ;

    /**
     * Both endpoints are called with METHOD "POST". The list response carries an array under
     * COMMENT, and the send response carries a single object under the same key.
     */
    private String LOAD_MAONI_URL = Utility.LOAD_MAONI_REPLY ;
    private String LOAD_ADD_COMMENT_URL = Utility.LOAD_REPLY_MAONI_SEND ;
    private String METHOD = "POST" ;
    private String COMMENT = "replies" ;
    private String COMMENT_ID = "reply_id" ;
    private String COMMENTATOR = "reply_name" ;
    private String COMMENT_DATE = "reply_time" ;
    private String COMMENT_APP_ID = "app_id" ;
    private String COMMENT_TEXT = "reply_text" ;
    private String COMMENT_APP_LOCATION = "location" ;

    /**
     * One-based page number sent as batchNo. It is raised before each scroll fetch, lowered again
     * when that fetch fails, and set back to 1 by a pull-to-refresh.
     */
    private int BATCH = 1 ;

    /**
     * Starts from the "reload" extra and becomes true after a send completes; finish turns it into
     * RESULT_OK or RESULT_CANCELED.
     */
    private boolean done = false ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setupTypeface must run before the setTypeface call further down, which reads
        // Roboto_Light.
        setContentView(R.layout.activity_maoni_reply);

        //Setup Toolbar
        setupToolbar();

        //we need to set the type of font we are going to use
        setupTypeface();

        mAddMaoniLayout = (RelativeLayout) findViewById(R.id.add_maoni_layout) ;

        inflaterLayout = (LayoutInflater) getSystemService(Context.
                LAYOUT_INFLATER_SERVICE);

        mLoadingLayout = (RelativeLayout) findViewById(R.id.loading_layout) ;
        mKurayanguProgress = (KuraYanguProgressBar) findViewById(R.id.kurayangu_progress) ;
        mErrorMessage = (TextView) findViewById(R.id.error_message) ;

        // Separate SessionManager instances are created for the two reads; only their return
        // values are kept.
        mAppUserGeneratedId = new SessionManager(this).getUserId();
        mAppUserId = new SessionManager(this).getUserAppKey() ;

        // String extras that are absent come back null and are later sent as-is in the send
        // request parameters.
        mCommentKey = getIntent().getLongExtra("extra_key",0) ;
        mCommentUsername = getIntent().getStringExtra("extra_username");
        mComment = getIntent().getStringExtra("extra_maoni") ;
        mCommentAppId = getIntent().getStringExtra("commentator_app_id") ;

        //Get if we have any new replies...
        done = getIntent().getBooleanExtra("reload", false) ;

        // Inflating footerview
        maoniFooterView = (LinearLayout) inflaterLayout.inflate(R.layout.comment_footer_view, null);

        //Get the footer progress bar...to handle the load upon scrolling
        maoniFooterProgressbar = (ProgressBar) maoniFooterView.findViewById(R.id.progress_footer);

        mMaoniListView = (ListView) findViewById(R.id.maoni_list_view) ;
        // The footer is added before any adapter is set, which older Android versions require.
        // Passing false keeps it unselectable, but it still counts in totalItemCount.
        mMaoniListView.addFooterView(maoniFooterView, null, false);
        mMaoniListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The last visible position plus one. For example, with firstVisibleItem 5,
                // visibleItemCount 6 and 11 items including the footer, lastInScreen is 11, so the
                // end has been reached. The firstVisibleItem > 0 test keeps a list that fits on
                // one screen from fetching pages by itself.
                int lastInScreen = firstVisibleItem + visibleItemCount;
                if ((lastInScreen == totalItemCount) && (firstVisibleItem > 0) && !checkUpdaterStatus() && !mMaoniLoading
                        && Utility.isInternetAvailable(getApplicationContext())) {
                    // BATCH is raised before the fetch, so the loader reads the new page number.
                    // onCancelled undoes this only because mMaoniLoading is set true here.
                    BATCH++;
                    maoniFooterProgressbar.setVisibility(View.VISIBLE);
                    mMaoniLoading = true;
                    setupMaoniAdapter();
                }
            }
        });

        //add the pull-to-refresh listener
        setSwipeToRefreshLayout() ;

        setupAddMaoniLayout() ;

        mErrorMessage.setTypeface(Roboto_Light);

        //we need to set loading view first
        loaderActivity(true, false, null);

        // The first fetch runs with mMaoniLoading false, so if it fails BATCH stays 1 and only the
        // error message is shown.
        setupMaoniAdapter() ;
    }

    /**
     * Setup toolbar..to be the activity bar
     * */
    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        // The up arrow arrives in onOptionsItemSelected as android.R.id.home and calls finish,
        // which sets the result.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDefaultDisplayHomeAsUpEnabled(true) ;
    }

    /**
     * Setting the typeFaces for the textView..
     * */
    private void setupTypeface() {

        //Create Roboto Bold Typeface
        Roboto_Bold = Typeface.createFromAsset(getAssets(), "Roboto-Bold.ttf");

        //Create Roboto Regular Typeface
        Roboto_Regular = Typeface.createFromAsset(getAssets(), "Roboto-Regular.ttf");

        //Create Roboto Light Typeface
        Roboto_Light = Typeface.createFromAsset(getAssets(), "Roboto-Light.ttf");

    }

    private void setSwipeToRefreshLayout() {
        //setting up a swipeRefreshLayout
        maoniSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        maoniSwipeRefreshLayout.setColorSchemeResources(R.color.my_primary, R.color.header_text_color
                , R.color.window_background);

        maoniSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // Without a connection, only a snackbar is shown and the spinner stops, and the
                // paging state is left as it is.
                if (Utility.isInternetAvailable(getApplicationContext())) {

                    // A refresh starts only when no load is running. While one runs, this pull
                    // only stops the spinner.
                    if (maoniLoader != null) {
                        //just make sure were are not running an AsyncTask..
                        if (maoniLoader.getStatus() != AsyncTask.Status.RUNNING) {
                            // Resetting both values lets scroll paging start over from page 2
                            // after the refreshed first page arrives.
                            BATCH = 1;
                            mMaoniLoading = false;
                            refreshMaoni();
                        } else {
                            maoniSwipeRefreshLayout.setRefreshing(false);
                        }
                    } else {
                        BATCH = 1;
                        mMaoniLoading = false;
                        refreshMaoni();
                    }
                } else {
                    showSnackbar("Kunatatizo la kimtandao jaribu tena baadaye");
                    maoniSwipeRefreshLayout.setRefreshing(false);
                }
            }
        });
    }

    /**
     * Initiate the adapter
     * */
    private void initiateAdapter() {

        // The adapter is built only once MaoniDetails has items, or when a refresh or send
        // succeeds before any page has loaded.
        mMaoniListAdapter = new MaoniReplyListAdapter(getApplicationContext(), MaoniDetails);
        mMaoniListAdapter.setCallbacks(this) ;
        mMaoniListView.setAdapter(mMaoniListAdapter);

    }

    /**
     * The maoni Adapter
     * */
    private void setupMaoniAdapter() {

        // Loads one page and keeps only the replies whose keys are not already shown; any
        // exception cancels the task, which skips onPostExecute and runs onCancelled.
        maoniLoader = new AsyncTask<Void,Void,ArrayList<Maoni>>() {

            @Override
            protected ArrayList<Maoni> doInBackground(Void... params) {

                ArrayList<Maoni> returnMaoniData = new ArrayList<>();

                try {
                    List<NameValuePair> parameters = new ArrayList<>();
                    // The counters are read on the background thread when the task runs, so they
                    // carry the values set by the scroll or refresh listener that started it.
                    parameters.add(new BasicNameValuePair("batchNo", BATCH + ""));
                    parameters.add(new BasicNameValuePair("comment_id", mCommentKey + ""));

                    JSONParser jsonParser = new JSONParser();
                    JSONObject jsonObject = jsonParser.makeHttpRequest(LOAD_MAONI_URL, METHOD, parameters);
                    JSONArray maoniArray = jsonObject.getJSONArray(COMMENT);

                    int maoniCount = maoniArray.length() ;

                    for(int looper = 0 ; looper < maoniCount ; looper++) {

                        JSONObject maoni = maoniArray.getJSONObject(looper) ;

                        //Get the comment key here..
                        long comment_id = maoni.getLong(COMMENT_ID) ;
                        String comment = maoni.getString(COMMENT_TEXT) ;
                        String commentator = maoni.getString(COMMENTATOR) ;
                        long date = maoni.getLong(COMMENT_DATE) ;

                        //Get the AppId..it might be missing
                        String appId = "" ;
                        // getString throws when the key is absent, so a reply without these fields
                        // keeps the empty string instead of failing the whole page.
                        try {
                            appId = maoni.getString(COMMENT_APP_ID);
                        } catch(Exception e) {}

                        String location = "" ;
                        try {
                            location = maoni.getString(COMMENT_APP_LOCATION);
                        } catch(Exception e ) {}

                        Maoni oni = new Maoni(commentator, comment, date, comment_id, 0, appId, location);

                        //Do some simple check to protect against duplication
                        boolean addToMaoniArray = true;

                        // A reply whose key is already in MaoniDetails is dropped, so asking for a
                        // page again adds nothing twice.
                        for(Maoni maoniData : MaoniDetails) {
                            if(maoniData.getKey() == oni.getKey()) {
                                addToMaoniArray = false ;
                                break ;
                            }
                        }

                        if(addToMaoniArray)
                            returnMaoniData.add(oni);
                    }

                } catch(Exception ex) {
                    // After cancel, whatever was parsed before the error is discarded, because
                    // onPostExecute does not run.
                    cancel(true);
                }

                return returnMaoniData;
            }

            @Override
            protected void onPostExecute(ArrayList<Maoni> maonis) {

                // A page with new replies is merged and sorted. The adapter is created on the
                // first merge and only notified on later ones.
                if(maonis.size() > 0) {

                    //The Comment Array is more than ZERO..
                    if(MaoniDetails.size() > 0) {
                        //The adapter has already been initialized..This is not the first time you are calling this..
                        MaoniDetails.addAll(maonis);

                        //Sort this properly..
                        Collections.sort(MaoniDetails, Collections.reverseOrder(new MaoniComparator()));

                        mMaoniListAdapter.notifyDataSetChanged();
                    } else {
                        //Add this to the list
                        MaoniDetails.addAll(maonis);

                        //Sort it out
                        Collections.sort(MaoniDetails, Collections.reverseOrder(new MaoniComparator()));

                        //Initiate this for the first time
                        initiateAdapter();
                    }

                    mMaoniLoading = false;
                    loaderActivity(false, false, null);

                } else {

                    // An empty page is taken as the end of the replies: leaving mMaoniLoading true
                    // blocks onScroll from asking again. For example, if page 3 is empty, BATCH
                    // stays 3 and nothing more loads until a refresh resets it.
                    mMaoniLoading = true;

                    //Maybe it is the first time we are quering this and we have no data
                    if(MaoniDetails.size() == 0) {
                        // When nothing has ever loaded, the loading layout stays up with this
                        // invitation text in place of the spinner.
                        loaderActivity(false, true, "Kuwa wa kwanza kujibu");
                    } else {
                        loaderActivity(false, false, null);
                    }
                }

                //Stop the footer if its showing
                if(maoniFooterProgressbar.isShown())
                    maoniFooterProgressbar.setVisibility(View.INVISIBLE);

                super.onPostExecute(maonis);
            }

            @Override
            protected void onCancelled() {

                // A page that failed is asked for again on the next scroll.
                if(mMaoniLoading) {
                    // For example, if page 3 fails, BATCH goes back to 2, and the next scroll
                    // raises it to 3 again.
                    BATCH--;
                    mMaoniLoading = false;
                }
                maoniFooterProgressbar.setVisibility(View.INVISIBLE);

                // With nothing shown yet, the network error text replaces the loading message;
                // otherwise the current list stays and the overlay is hidden.
                if(MaoniDetails.size() == 0)
                    loaderActivity(false, true, getApplicationContext().getResources().
                            getString(R.string.tatizo_la_kimtandao));
                else
                    loaderActivity(false, false, null);

                super.onCancelled();
            }

        }.execute();

    }

    /**
     * Reload the maoni
     * */
    private void refreshMaoni() {
        // Fetches page BATCH, which the refresh listener has just set to 1. It skips the duplicate
        // filter because a successful result replaces the whole list.
        maoniLoader = new AsyncTask<Void, Void, ArrayList<Maoni>>() {

            @Override
            protected ArrayList<Maoni> doInBackground(Void... params) {

                ArrayList<Maoni> returnMaoniData = new ArrayList<>();

                try {
                    List<NameValuePair> parameters = new ArrayList<>();
                    parameters.add(new BasicNameValuePair("batchNo", BATCH + ""));
                    parameters.add(new BasicNameValuePair("comment_id", mCommentKey + ""));

                    JSONParser jsonParser = new JSONParser();
                    JSONObject jsonObject = jsonParser.makeHttpRequest(LOAD_MAONI_URL, METHOD, parameters);
                    JSONArray maoniArray = jsonObject.getJSONArray(COMMENT);

                    int maoniCount = maoniArray.length() ;

                    for(int looper = 0 ; looper < maoniCount ; looper++) {

                        JSONObject maoni = maoniArray.getJSONObject(looper) ;

                        //Get the comment key here..
                        long comment_id = maoni.getLong(COMMENT_ID) ;
                        String comment = maoni.getString(COMMENT_TEXT) ;
                        String commentator = maoni.getString(COMMENTATOR) ;
                        long date = maoni.getLong(COMMENT_DATE) ;

                        //Get the AppId..it might be missing
                        String appId = "" ;
                        try {
                            appId = maoni.getString(COMMENT_APP_ID);
                        } catch(Exception e) {}

                        String location = "" ;
                        try {
                            location = maoni.getString(COMMENT_APP_LOCATION);
                        } catch(Exception e ) {}

                        Maoni oni = new Maoni(commentator, comment, date, comment_id, 5, appId, location);
                        returnMaoniData.add(oni);
                    }

                } catch(Exception ex) {
                    cancel(true);
                }

                return returnMaoniData;
            }

            @Override
            protected void onPostExecute(ArrayList<Maoni> maonis) {

                // An empty result leaves the current list untouched; only the spinners are stopped
                // below.
                if(maonis.size() > 0) {

                    //The Comment Array is more than ZERO..
                    MaoniDetails.clear();
                    MaoniDetails.addAll(maonis);

                    //Sort this properly..
                    Collections.sort(MaoniDetails, Collections.reverseOrder(new MaoniComparator()));

                    // The adapter can still be missing if every earlier page load failed or came
                    // back empty.
                    if(mMaoniListAdapter == null)
                        initiateAdapter();

                    mMaoniListAdapter.notifyDataSetChanged();
                    loaderActivity(false, false, null);
                }

                //Stop the refreshing of the layout
                if(maoniSwipeRefreshLayout.isRefreshing())
                    maoniSwipeRefreshLayout.setRefreshing(false);

                if(maoniFooterProgressbar.isShown())
                    maoniFooterProgressbar.setVisibility(View.INVISIBLE);

                super.onPostExecute(maonis);
            }

            @Override
            protected void onCancelled() {

                // A failed refresh only stops the spinner. The list stays as it was, and
                // mMaoniLoading stays false, so scroll paging goes on.
                if(maoniSwipeRefreshLayout.isRefreshing()) {
                    maoniSwipeRefreshLayout.setRefreshing(false);
                }

                super.onCancelled();
            }

        }.execute();
    }

    /**
     * Setup the add Maoni layout here
     * */
    private void setupAddMaoniLayout() {

        mOngezaMaoni = (EditText) findViewById(R.id.ongeza_maoni) ;
        // The hint names the user being answered, from the "extra_username" extra.
        mOngezaMaoni.setHint("Mjibu " + mCommentUsername);
        mSendMaoni = (ImageView) findViewById(R.id.send_maoni) ;
        mSendMaoni.setOnClickListener(this);

        //update the colorFilter
        updateColorFilter(false);

        // Keeps the send button disabled while the field is empty. Whitespace alone counts as text
        // and enables it.
        mOngezaMaoni.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence characters, int start, int before, int count) {

                if(characters.toString().isEmpty())
                    updateColorFilter(false);
                else
                    updateColorFilter(true);

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * true tints the send icon with my_primary and enables it; false tints it with
     * window_background and disables it.
     */
    private void updateColorFilter(boolean state) {

        if(state) {
            mSendMaoni.setColorFilter(getResources().getColor(R.color.my_primary));
            mSendMaoni.setEnabled(state);
        }
        else {
            mSendMaoni.setColorFilter(getResources().getColor(R.color.window_background));
            mSendMaoni.setEnabled(state);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_maoni_reply, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean mReturnState ;

        // The up button ends the activity through the overridden finish, so the result code is set
        // the same way as on back.
        if(item.getItemId() == android.R.id.home) {
            //We want to go back here...
            finish() ;
            mReturnState = true ;
        } else {

            mReturnState = super.onOptionsItemSelected(item);
        }

        return mReturnState ;
    }

    /**
     * Only a loader in the RUNNING state counts as busy; a PENDING or FINISHED loader, or none at
     * all, returns false.
     */
    private boolean checkUpdaterStatus() {

        boolean status =  false;

        if(maoniLoader != null) {
            //just make sure were are not running an AsyncTask..
            if (maoniLoader.getStatus() == AsyncTask.Status.RUNNING) {
                status = true;
            }
        }

        return  status;
    }

    /**
     * Control the view visibility :-
     * Loading Layout :-
     * 1. set loading text views as visible
     * 2. hide progress bars
     * 3. set this message to be inserted into the ERROR message text box
     * */
    private void loaderActivity(boolean loading, boolean error, String message) {

        // Three states: loading shows the overlay with the loading text, error hides the spinner
        // and shows message, and anything else hides the whole overlay. The error branch does not
        // change the overlay's own visibility.
        if(loading)
        {
            mLoadingLayout.setVisibility(View.VISIBLE);
            mErrorMessage.setVisibility(View.VISIBLE);
            mErrorMessage.setText(getApplicationContext().getResources().getString(R.string.loading));
        } else if(error) {

            mKurayanguProgress.setVisibility(View.GONE);
            mErrorMessage.setVisibility(View.VISIBLE);
            mErrorMessage.setText(message);

        } else {
            mLoadingLayout.setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(View view) {

        // Only the send button is registered with this listener, so no other ids reach here.
        if(view.getId() == R.id.send_maoni) {

            // The field is cleared before the request starts. The text lives on as the task
            // argument, and a failed send puts it back.
            String maoni = mOngezaMaoni.getText().toString();
            mOngezaMaoni.setText("");

            //Hide the keyboard
            hideSoftInputKey();

            //Add the maoni here
            addComment(maoni);
        }

    }

    /**
     * Add the comment....
     * Sends the reply to the server and, on success, adds the newly created
     * reply object to the top of the list.
     * */
    private void addComment(String comment) {

        // Posts one reply. This task is not stored in maoniLoader, so a send can run alongside a
        // page load and does not block scroll paging.
        new AsyncTask<String, Void, Maoni>() {
            @Override
            protected Maoni doInBackground(String... params) {
                String comment_text = params[0] ;

                Maoni returnMaoniData = null;

                try {

                    // The sender's saved location is both sent to the server and stored on the
                    // local reply object.
                    String location = new SessionManager(getApplicationContext()).getUserAppLocation() ;

                    List<NameValuePair> parameters = new ArrayList<>() ;
                    // The request carries the parent comment's key, text, author name and author
                    // app id together with the sender's ids and the new reply text.
                    parameters.add(new BasicNameValuePair("comment_id", mCommentKey+""));
                    parameters.add(new BasicNameValuePair("reply_name", mAppUserGeneratedId));
                    parameters.add(new BasicNameValuePair("reply", comment_text));
                    parameters.add(new BasicNameValuePair("name", mCommentUsername));
                    parameters.add(new BasicNameValuePair("c_appId", mCommentAppId));
                    parameters.add(new BasicNameValuePair("app_id", mAppUserId));
                    parameters.add(new BasicNameValuePair("comment", mComment));
                    parameters.add(new BasicNameValuePair("location", location));

                    JSONParser jsonParser = new JSONParser();
                    JSONObject jsonObject = jsonParser.makeHttpRequest(
                            LOAD_ADD_COMMENT_URL, METHOD, parameters);

                    // The send response holds a single reply object under the same key that holds
                    // the array in the list response.
                    JSONObject maoni = jsonObject.getJSONObject(COMMENT) ;

                    //Get the comment key here..
                    long comment_id = maoni.getLong(COMMENT_ID) ;
                    String comment = maoni.getString(COMMENT_TEXT) ;
                    String commentator = maoni.getString(COMMENTATOR) ;
                    long date = maoni.getLong(COMMENT_DATE) ;

                    // The app id and location come from this device's session, not from the
                    // response.
                    Maoni oni = new Maoni(commentator, comment, date, comment_id, 0, mAppUserId, location);
                    returnMaoniData = oni ;

                } catch(Exception ex){
                    // After cancel, onPostExecute is not called, so a failed send adds nothing and
                    // leaves done unchanged; onCancelled gives the text back.
                    cancel(true);
                }

                return returnMaoniData;
            }

            @Override
            protected void onCancelled() {
                mOngezaMaoni.setText(comment);
                showSnackbar(getResources().getString(R.string.tatizo_la_kimtandao));
                super.onCancelled();
            }

            @Override
            protected void onPostExecute(Maoni maoni) {
                if(maoni != null) {

                    // The reply is put at the front and then sorted, so its final place depends on
                    // MaoniComparator rather than on this insert.
                    MaoniDetails.add(0, maoni);

                    Collections.sort(MaoniDetails, Collections.reverseOrder(new MaoniComparator()));

                    // Posting the first reply to an empty thread creates the adapter here and
                    // hides the empty-list overlay.
                    if(mMaoniListAdapter == null)
                        initiateAdapter();

                    loaderActivity(false, false, null);
                    mMaoniListAdapter.notifyDataSetChanged();

                    // Scrolls to the top, where a reply appears if the sort places it first.
                    mMaoniListView.smoothScrollToPosition(0);

                    //Just put up a snackbar
                    showSnackbar(getResources().getString(R.string.umeongeza_maoni_text));
                }

                // Reached only when the send was not cancelled, so the caller is told replies
                // changed.
                done=true ;
                super.onPostExecute(maoni);
            }
        }.execute(comment);
    }

    /**
     *
     * Show a snackbar notification
     * */
    private void showSnackbar(String message) {
        // Anchored to the add-reply layout, so the message shows at the bottom of this screen.
        Snackbar.make(mAddMaoniLayout, message, Snackbar.LENGTH_LONG).show();
    }

    /**
     * Create an Intent to share via the normal Android way by putting an intent up there
     * */
    @Override
    public void shareViaTwitter(String message) {
        // Adapter callback. Despite its name, it opens the general Android share chooser rather
        // than any single app.
        createShareIntent(message);
    }

    private void createShareIntent(String message) {

        //Add an hastag before the actual tag
        String shareBody = "#KuraYanguApp " + message;
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        // With this flag, the launched share activity is cleared from the task when the task is
        // reset.
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "");
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share_title)));

    }

    @Override
    public void finish() {

        // RESULT_OK tells the launching activity that replies changed, either through a completed
        // send or through the "reload" extra.
        if(done)
            setResult(RESULT_OK);
        else
            setResult(RESULT_CANCELED);

        super.finish();
    }

    /**
     * Hide the InputMethod for appropriate spot..
     * */
    private void hideSoftInputKey() {
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the reply field's window token, so the keyboard opened for typing a reply is the
        // one closed.
        imm.hideSoftInputFromWindow(mOngezaMaoni.getWindowToken(), 0);
    }

}
