/*
 * Shows a paged list of Maoni records for the candidate type given in the launching intent, and
 * lets the user post a new one, share one or open its replies. onCreate wires the views and starts
 * setupMaoniAdapter, which fetches batch BATCH from LOAD_MAONI_URL on a background AsyncTask,
 * parses the JSON into Maoni objects and drops keys already held. The UI thread then merges the
 * new rows into MaoniDetails, sorts them in descending comparator order and binds or notifies the
 * adapter. Scroll paging, swipe refresh, the reply-screen result and comment posting all share
 * MaoniDetails, BATCH, mMaoniLoading and maoniLoader. Every list change runs on the UI thread in
 * onPostExecute, and onPause cancels a running list load.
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
import android.util.Log;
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

import com.fenvezo.kurayangu.Adapters.MaoniListAdapter;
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

/**
 * Serves as the click listener for the send icon and as the adapter's CallBack for share and reply
 * actions on a row.
 */
public class ActivityMaoni extends AppCompatActivity implements View.OnClickListener, MaoniListAdapter.CallBack {

    private Toolbar toolbar;
    private RelativeLayout mAddMaoniLayout, mLoadingLayout;
    /**
     * True while a page load runs, and also left true after a page comes back empty, which stops
     * scroll paging until a swipe refresh sets it false again.
     */
    private boolean mMaoniLoading = false;
    public static Typeface Roboto_Black;
    /**
     * These are static, so each instance that runs setupTypeface replaces the shared values.
     */
    public static Typeface Roboto_Bold;
    public static Typeface Roboto_Regular;
    public static Typeface Roboto_Light;
    private ListView mMaoniListView;
    private SwipeRefreshLayout maoniSwipeRefreshLayout;
    private LayoutInflater inflaterLayout;
    private TextView mErrorMessage, mHeaderLayout;
    private EditText mOngezaMaoni;
    private ImageView mSendMaoni;
    private KuraYanguProgressBar mKurayanguProgress;
    private static final String TAG = ActivityMaoni.class.getSimpleName();
    private MaoniListAdapter mMaoniListAdapter;
    private LinearLayout maoniFooterView;
    private ProgressBar maoniFooterProgressbar;
    /**
     * The list handed to the adapter: every loader changes it in place and then notifies the
     * adapter, so the adapter is created only once.
     */
    private ArrayList<Maoni> MaoniDetails = new ArrayList<>();
    /**
     * Holds the most recent list load, whether a page or a refresh, for checkUpdaterStatus, the
     * swipe guard and onPause; the posting task in addComment is never stored here.
     */
    private AsyncTask<Void, Void, ArrayList<Maoni>> maoniLoader;

    private String LOAD_MAONI_URL = Utility.LOAD_MAONI;
    private String LOAD_ADD_COMMENT_URL = Utility.LOAD_MAONI_SEND;

    private String METHOD = "POST";
    private String COMMENT = "comment";
    private String COMMENTATOR = "commentator";
    private String COMMENT_DATE = "date";
    private String COMMENT_COUNT = "reply_keys";
    private String COMMENT_APP_ID = "app_id";
    private String COMMENT_APP_LOCATION = "location";
    private String COMMENT_ID = "comment_id";
    private String mAppUserGeneratedId;
    private TextView maoniUser;

    /**
     * The default is replaced in onCreate by the intent extra, so the launching intent must carry
     * candidate_type, because onCreate calls equalsIgnoreCase on it.
     */
    public String candidateType = "Raisi";
    /**
     * The batch number sent as batchNo starts at 1. Paging raises it, a page that fails lowers it
     * again, and refresh or reply results set it back to 1.
     */
    private int BATCH = 1;
    private String mUserAppKey = "";
    /**
     * Matched in onActivityResult to spot results coming back from ActivityMaoniReply.
     */
    private int REPLY_REQUEST_CODE = 100;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activity_maoni);

        setupToolbar();
        // Must run before the setTypeface calls further down, which read the static fields it
        // fills.
        setupTypeface();

        mAddMaoniLayout = (RelativeLayout) findViewById(R.id.add_maoni_layout);
        inflaterLayout = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mLoadingLayout = (RelativeLayout) findViewById(R.id.loading_layout);
        mKurayanguProgress = (KuraYanguProgressBar) findViewById(R.id.kurayangu_progress);
        mErrorMessage = (TextView) findViewById(R.id.error_message);
        // This user id is shown in maoniUser and sent as the commentator when posting.
        mAppUserGeneratedId = new SessionManager(ActivityMaoni.this).getUserId();
        mUserAppKey = new SessionManager(ActivityMaoni.this).getUserAppKey();

        Intent myintent = getIntent();
        candidateType = myintent.getStringExtra("candidate_type");
        maoniFooterView = (LinearLayout) inflaterLayout.inflate(R.layout.comment_footer_view, null);
        maoniFooterProgressbar = (ProgressBar) maoniFooterView.findViewById(R.id.progress_footer);

        mHeaderLayout = (TextView) findViewById(R.id.header_layout);
        maoniUser = (TextView) findViewById(R.id.maoni_user);
        mMaoniListView = (ListView) findViewById(R.id.maoni_list_view);
        // The footer holds the paging spinner and is passed isSelectable false; it is added before
        // initiateAdapter calls setAdapter.
        mMaoniListView.addFooterView(maoniFooterView, null, false);
        mMaoniListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItems) {

                // totalItems counts the footer. For example, with 14 rows plus the footer, first=5
                // and visible=10 give lastInScreen 15, which equals totalItems, so the bottom has
                // been reached.
                int lastInScreen = firstVisibleItem + visibleItemCount;
                // firstVisibleItem > 0 keeps a short list that fits on screen from paging at once,
                // and the loader and mMaoniLoading checks keep one page request in flight at a
                // time.
                if ((lastInScreen == totalItems) && (firstVisibleItem > 0) && !checkUpdaterStatus() && !mMaoniLoading && Utility.isInternetAvailable(getApplicationContext())) {
                    // BATCH is raised before the request is built; onCancelled lowers it again if
                    // this page fails.
                    BATCH++;
                    maoniFooterProgressbar.setVisibility(View.VISIBLE);
                    mMaoniLoading = true;
                    setupMaoniAdapter();

                }
            }
        });

        setSwipeToRefreshLayout();
        setupAddMaoniLayout();
        // The first load asks for batch 1, which is BATCH's initial value.
        setupMaoniAdapter();
        maoniUser.setTypeface(Roboto_Bold);
        mErrorMessage.setTypeface(Roboto_Light);
        mHeaderLayout.setTypeface(Roboto_Bold);
        toolbar.setSubtitle(candidateType);
        maoniUser.setText(mAppUserGeneratedId);

        // Only the header text depends on the type, and the match ignores case.
        if (candidateType.equalsIgnoreCase("Raisi")) {
            mHeaderLayout.setText(new SessionManager(ActivityMaoni.this).getHeaderText());
        } else {
            mHeaderLayout.setText(new SessionManager(ActivityMaoni.this).getHeaderMbungeText());
        }

        // This runs before the loader's onPostExecute can, because that callback is posted to the
        // UI thread after onCreate returns, so the loading view cannot hide a result.
        loaderActivity(true, false, null);
    }

    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDefaultDisplayHomeAsUpEnabled(true);

    }

    private void setupTypeface() {
        // createFromAsset needs these font files in assets; a missing file makes it throw during
        // onCreate.
        Roboto_Bold = Typeface.createFromAsset(this.getAssets(), "Roboto-Bold.ttf");
        Roboto_Regular = Typeface.createFromAsset(this.getAssets(), "Roboto-Regular.ttf");
        Roboto_Light = Typeface.createFromAsset(this.getAssets(), "Roboto-Light.ttf");
    }

    private void setSwipeToRefreshLayout() {
        maoniSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        maoniSwipeRefreshLayout.setColorSchemeResources(R.color.my_primary, R.color.header_text_color, R.color.window_background);
        maoniSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (Utility.isInternetAvailable(getApplicationContext())) {
                    // A refresh is started only when no load is running; otherwise the spinner is
                    // stopped at once. BATCH and mMaoniLoading are reset so scroll paging starts
                    // again from batch 1.
                    if (maoniLoader != null) {
                        // A refresh started while a page or refresh is running is dropped and only
                        // the spinner is stopped.
                        if (maoniLoader.getStatus() != AsyncTask.Status.RUNNING) {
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
     * Called only once the first rows exist, so mMaoniListAdapter stays null until then and
     * callers check it before notifying.
     */
    private void initiateAdapter() {
        mMaoniListAdapter = new MaoniListAdapter(getApplicationContext(), MaoniDetails);
        mMaoniListAdapter.setCallbacks(this);
        mMaoniListView.setAdapter(mMaoniListAdapter);
    }

    /**
     * Loads one page and appends only rows whose key is not in MaoniDetails yet; a failure routes
     * to onCancelled through cancel(true).
     */
    private void setupMaoniAdapter() {
        maoniLoader = new AsyncTask<Void, Void, ArrayList<Maoni>>() {
            @Override
            protected ArrayList<Maoni> doInBackground(Void... voids) {

                ArrayList<Maoni> returnMaoniData = new ArrayList<>();
                try {
                    List<NameValuePair> parameters = new ArrayList<NameValuePair>();
                    // BATCH is read here on the background thread, so it carries whatever value it
                    // has when the task starts running.
                    parameters.add(new BasicNameValuePair("batchNo", String.valueOf(BATCH)));
                    parameters.add(new BasicNameValuePair("type", candidateType));

                    JSONParser jsonParser = new JSONParser();
                    JSONObject jsonObject = jsonParser.makeHttpRequest(
                            LOAD_MAONI_URL, METHOD, parameters);

                    // The comment array and each row's comment_id, comment, commentator, date and
                    // reply_keys are required; any of them missing throws into the outer catch and
                    // cancels the whole page.
                    JSONArray maoniArray = jsonObject.getJSONArray(COMMENT);
                    int maoniCount = maoniArray.length();
                    for (int looper = 0; looper < maoniCount; looper++) {
                        JSONObject maoni = maoniArray.getJSONObject(looper);
                        long comment_id = maoni.getLong(COMMENT_ID);
                        String comment = maoni.getString(COMMENT);
                        String commentator = maoni.getString(COMMENTATOR);
                        long date = maoni.getLong(COMMENT_DATE);
                        // app_id and location are optional per row, so a missing key leaves ""
                        // instead of failing the page.
                        String appId = "";

                        try {
                            appId = maoni.getString(COMMENT_APP_ID);
                        } catch (Exception e) {
                        }

                        String location = "";
                        try {
                            location = maoni.getString(COMMENT_APP_LOCATION);
                        } catch (Exception e) {
                        }


                        JSONArray replyArray = maoni.getJSONArray(COMMENT_COUNT);
                        // The reply count is the length of the reply_keys array, so a row listing
                        // 3 reply keys gets 3.
                        long replyCount = replyArray.length();
                        Maoni oni = new Maoni(commentator, comment, date, comment_id, replyCount, appId, location);

                        boolean addToMaoniArray = true;

                        // Keys are checked only against rows already shown, not against other rows
                        // in this page, which keeps overlapping batches from showing a row twice.
                        for (Maoni maoniData : MaoniDetails) {
                            if (maoniData.getKey() == oni.getKey()) {
                                addToMaoniArray = false;
                                break;
                            }
                        }

                        if (addToMaoniArray) {
                            returnMaoniData.add(oni);
                        }
                    }
                } catch (Exception e) {
                    // Once cancelled, AsyncTask runs onCancelled instead of onPostExecute, so the
                    // partial list returned below is not used.
                    cancel(true);
                }
                return returnMaoniData;
            }

            @Override
            protected void onPostExecute(ArrayList<Maoni> maonis) {
                if (maonis.size() > 0) {
                    // An empty MaoniDetails means no adapter has been set yet, so that branch
                    // builds one instead of notifying.
                    if (MaoniDetails.size() > 0) {
                        MaoniDetails.addAll(maonis);
                        // reverseOrder gives descending order under MaoniComparator, so a merged
                        // page is placed among the existing rows rather than simply appended.
                        Collections.sort(MaoniDetails, Collections.reverseOrder(new MaoniComparator()));
                        mMaoniListAdapter.notifyDataSetChanged();
                    } else {
                        MaoniDetails.addAll(maonis);
                        Collections.sort(MaoniDetails, Collections.reverseOrder(new MaoniComparator()));
                        initiateAdapter();
                    }
                    mMaoniLoading = false;
                    loaderActivity(false, false, null);
                } else {
                    // An empty page leaves BATCH raised and sets mMaoniLoading, so no further
                    // paging happens until a refresh.
                    mMaoniLoading = true;
                    if (MaoniDetails.size() == 0) {
                        // The empty-list message appears only when nothing at all has been loaded;
                        // otherwise the loading layout is just hidden.
                        loaderActivity(false, true, "Hakuna maoni kwa sasa \nkuwa wa kwanza kuongeza maoni");
                    } else {
                        loaderActivity(false, false, null);
                    }
                }

                // Hides the footer spinner that the scroll listener showed for this page.
                if (maoniFooterProgressbar.isShown()) {
                    maoniFooterProgressbar.setVisibility(View.INVISIBLE);
                }
                super.onPostExecute(maonis);
            }

            @Override
            protected void onCancelled() {
                // A page that failed or was cut short is asked for again on the next scroll.
                if (mMaoniLoading) {
                    // For example, a failed request for batch 3 leaves BATCH at 2, and the next
                    // bottom scroll raises it to 3 again; the first load runs with mMaoniLoading
                    // false, so BATCH stays at 1.
                    BATCH--;
                    mMaoniLoading = false;
                }
                maoniFooterProgressbar.setVisibility(View.INVISIBLE);
                if (MaoniDetails.size() == 0) {
                    // The network error text replaces the list area only when there are no rows to
                    // show.
                    loaderActivity(false, true, getApplicationContext().getResources().getString(R.string.tatizo_la_kimtandao));
                } else {
                    loaderActivity(false, false, null);
                }
                super.onCancelled();
            }
        }.execute();
    }

    /**
     * Reloads batch BATCH, which callers set to 1, and replaces MaoniDetails with the result
     * without any key check.
     */
    private void refreshMaoni() {
        maoniLoader = new AsyncTask<Void, Void, ArrayList<Maoni>>() {
            @Override
            protected ArrayList<Maoni> doInBackground(Void... voids) {
                ArrayList<Maoni> returnMaoniData = new ArrayList<>();
                try {
                    List<NameValuePair> parameters = new ArrayList<NameValuePair>();
                    parameters.add(new BasicNameValuePair("batchNo", String.valueOf(BATCH)));
                    parameters.add(new BasicNameValuePair("type", candidateType));

                    JSONParser jsonParser = new JSONParser();
                    JSONObject jsonObject = jsonParser.makeHttpRequest(
                            LOAD_MAONI_URL, METHOD, parameters);

                    JSONArray maoniArray = jsonObject.getJSONArray(COMMENT);
                    int maoniCount = maoniArray.length();
                    for (int looper = 0; looper < maoniCount; looper++) {
                        JSONObject maoni = maoniArray.getJSONObject(looper);
                        long comment_id = maoni.getLong(COMMENT_ID);
                        String comment = maoni.getString(COMMENT);
                        String commentator = maoni.getString(COMMENTATOR);
                        long date = maoni.getLong(COMMENT_DATE);
                        String appId = "";
                        String location = "";
                        try {
                            location = maoni.getString(COMMENT_APP_LOCATION);
                        } catch (Exception e) {
                        }
                        try {
                            appId = maoni.getString(COMMENT_APP_ID);
                        } catch (Exception e) {
                        }
                        JSONArray replyArray = maoni.getJSONArray(COMMENT_COUNT);
                        long replyCount = replyArray.length();
                        Maoni oni = new Maoni(commentator, comment, date, comment_id, replyCount, appId, location);
                        returnMaoniData.add(oni);
                    }
                } catch (Exception e) {
                    cancel(true);
                }
                return returnMaoniData;
            }

            @Override
            protected void onPostExecute(ArrayList<Maoni> maonis) {
                // An empty or failed refresh keeps the current rows untouched.
                if (maonis.size() > 0) {
                    MaoniDetails.clear();
                    MaoniDetails.addAll(maonis);
                    Collections.sort(MaoniDetails, Collections.reverseOrder(new MaoniComparator()));
                    // The adapter may still be null if every earlier load came back empty.
                    if (mMaoniListAdapter == null) {
                        initiateAdapter();
                    }
                    mMaoniListAdapter.notifyDataSetChanged();
                    loaderActivity(false, false, null);
                }

                if (maoniSwipeRefreshLayout.isRefreshing()) {
                    maoniSwipeRefreshLayout.setRefreshing(false);
                }

                if (maoniFooterProgressbar.isShown()) {
                    maoniFooterProgressbar.setVisibility(View.INVISIBLE);
                }

                super.onPostExecute(maonis);
            }

            @Override
            protected void onCancelled() {
                // A failed refresh only stops the spinner: it leaves BATCH, mMaoniLoading and the
                // list as they were.
                if (maoniSwipeRefreshLayout.isRefreshing()) {
                    maoniSwipeRefreshLayout.setRefreshing(false);
                }
                super.onCancelled();
            }
        }.execute();
    }

    private void setupAddMaoniLayout() {
        mOngezaMaoni = (EditText) findViewById(R.id.ongeza_maoni);
        mSendMaoni = (ImageView) findViewById(R.id.send_maoni);
        mSendMaoni.setOnClickListener(this);
        // The send icon starts disabled and greyed out until the box holds text.
        updateColorFilter(false);

        mOngezaMaoni.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence characters, int i, int i1, int i2) {
                // Any non-empty text, even spaces only, enables sending.
                if (characters.toString().isEmpty()) {
                    updateColorFilter(false);
                } else {
                    updateColorFilter(true);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    /**
     * Sets the tint and the enabled state together, so the icon's color always matches whether it
     * can be clicked.
     */
    private void updateColorFilter(boolean state) {
        if (state == true) {
            mSendMaoni.setColorFilter(getResources().getColor(R.color.my_primary));
            mSendMaoni.setEnabled(state);
        } else {
            mSendMaoni.setColorFilter(getResources().getColor(R.color.window_background));
            mSendMaoni.setEnabled(state);
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_activity_maoni, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toolbar's up arrow closes this screen; every other item goes to the default
        // handling.
        boolean handled = false;
        if (item.getItemId() == android.R.id.home) {
            finish();
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;

    }

    /**
     * True only while the tracked list loader is running; a posting task started by addComment is
     * not seen here.
     */
    private boolean checkUpdaterStatus() {
        return maoniLoader != null && maoniLoader.getStatus() == AsyncTask.Status.RUNNING;
    }

    /**
     * Has three states: loading shows the layout with the loading text; error hides the progress
     * view and shows the message but leaves mLoadingLayout as it was; otherwise the whole loading
     * layout is hidden.
     */
    private void loaderActivity(boolean isLoading, boolean error, String errorMessage) {
        if (isLoading) {
            mLoadingLayout.setVisibility(View.VISIBLE);
            mErrorMessage.setVisibility(View.VISIBLE);
            mErrorMessage.setText(getApplicationContext().getResources().getString(R.string.loading));
        } else if (error) {
            mKurayanguProgress.setVisibility(View.GONE);
            mErrorMessage.setVisibility(View.VISIBLE);
            mErrorMessage.setText(errorMessage);
        } else {
            mLoadingLayout.setVisibility(View.GONE);
        }

    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.send_maoni:
                // The text is read before the box is cleared so addComment can put it back if
                // posting fails.
                String maoni = mOngezaMaoni.getText().toString();
                mOngezaMaoni.setText("");
                hideSoftInputKey();
                addComment(maoni);

        }
    }

    /**
     * Only the commentator, comment_id, date and optional app_id come from the response. The text
     * and location are the values that were sent, and the reply count starts at 0. Any failure
     * returns null: nothing is added, and the text goes back into the box with the network message.
     */
    private void addComment(String comment) {
        // This task is not stored in maoniLoader, so onPause does not cancel it and the swipe
        // guard ignores it.
        new AsyncTask<String, Void, Maoni>() {
            @Override
            protected Maoni doInBackground(String... strings) {
                String comment = strings[0];
                Maoni maoni = null;
                try {
                    // The location comes from the session and is both sent and kept on the new
                    // Maoni.
                    String location = new SessionManager(getApplicationContext()).getUserAppLocation();
                    List<NameValuePair> parameters = new ArrayList<NameValuePair>();
                    parameters.add(new BasicNameValuePair(COMMENT, comment));
                    parameters.add(new BasicNameValuePair(COMMENTATOR, mAppUserGeneratedId));
                    parameters.add(new BasicNameValuePair("type", candidateType));
                    parameters.add(new BasicNameValuePair(COMMENT_APP_ID, mUserAppKey));
                    parameters.add(new BasicNameValuePair(COMMENT_APP_ID, mUserAppKey));
                    parameters.add(new BasicNameValuePair(COMMENT_APP_LOCATION, location));

                    JSONParser jsonParser = new JSONParser();
                    JSONObject jsonObject = jsonParser.makeHttpRequest(
                            LOAD_ADD_COMMENT_URL, METHOD, parameters);

                    // The response must hold a comment object with commentator, comment_id and
                    // date; a missing one throws and leaves maoni null.
                    JSONObject commentObject = jsonObject.getJSONObject(COMMENT);
                    String commentator = commentObject.getString(COMMENTATOR);
                    long comment_id = commentObject.getLong(COMMENT_ID);
                    long date = commentObject.getLong(COMMENT_DATE);
                    String appId = "";
                    try {
                        appId = commentObject.getString(COMMENT_APP_ID);
                    } catch (Exception e) {
                    }
                    long replyCount = 0;
                    maoni = new Maoni(commentator, comment, date, comment_id, replyCount, appId, location);
                } catch (Exception e) {
                    // maoni stays null, and onPostExecute gives the text back.
                }


                return maoni;
            }

            @Override
            protected void onPostExecute(Maoni maoni) {
                if (maoni != null) {
                    // The row is put at index 0 and then sorted, so the comparator decides where
                    // it ends up.
                    MaoniDetails.add(0, maoni);
                    Collections.sort(MaoniDetails, Collections.reverseOrder(new MaoniComparator()));
                    if (mMaoniListAdapter == null) {
                        initiateAdapter();
                    }
                    // This hides any empty-list message left from an earlier load now that at
                    // least one row exists.
                    loaderActivity(false, false, null);
                    mMaoniListAdapter.notifyDataSetChanged();
                    // Scrolls to the top so the user sees the list start, where descending order
                    // puts the newest rows.
                    mMaoniListView.smoothScrollToPosition(0);
                    showSnackbar(getResources().getString(R.string.umeongeza_maoni_text));
                } else {
                    // Uses addComment's own parameter, which holds the same text that was sent.
                    mOngezaMaoni.setText(comment);
                    showSnackbar(getResources().getString(R.string.tatizo_la_kimtandao));
                }
                super.onPostExecute(maoni);
            }
        }.execute(comment);
    }

    private void showSnackbar(String text) {
        Snackbar.make(mAddMaoniLayout, text, Snackbar.LENGTH_LONG).show();
    }

    @Override
    public void shareViaTwitter(String maoniText) {
      // Hands the text to createShareIntent, whose chooser lists every app that accepts plain-text
      // ACTION_SEND.
      createShareIntent(maoniText);
    }

    @Override
    public void openMaoniReply(Maoni currentMaoni, int position) {
        Intent replyIntent = new Intent(getApplicationContext(), ActivityMaoniReply.class);
        // ActivityMaoniReply receives the row's key, author, text and app id; reload is always
        // false from here.
        replyIntent.putExtra("extra_key", currentMaoni.getKey());
        replyIntent.putExtra("extra_username", currentMaoni.getUserName());
        replyIntent.putExtra("extra_maoni", currentMaoni.getMaoni());
        replyIntent.putExtra("commentator_app_id", currentMaoni.getAppId());
        replyIntent.putExtra("reload", false);
        startActivityForResult(replyIntent, REPLY_REQUEST_CODE);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result from the reply screen reloads the list, and nothing happens when
        // offline.
        if (requestCode == REPLY_REQUEST_CODE && resultCode == RESULT_OK) {
            if (Utility.isInternetAvailable(getApplicationContext())) {
                // The reload asks for batch 1 and replaces the list, so paging starts again from
                // the first batch.
                BATCH = 1;
                refreshMaoni();

            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onPause() {
        // Cancelling a page load here calls its onCancelled, which lowers BATCH again, so the page
        // is asked for again later.
        if (checkUpdaterStatus()) {
            maoniLoader.cancel(true);
        }
        Log.v(TAG, "activity paused");
        super.onPause();
    }

    private void createShareIntent(String maoniText) {
        String shareSub = "";
        // Every shared text gets the #KuraYanguApp prefix, and the subject is left empty.
        String shareBody = "#KuraYanguApp " + maoniText;
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        // This flag clears the chooser target from the task when the task is reset, so returning
        // to the app shows this screen.
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, shareSub);
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share_title)));
    }

    @Override
    public void finish() {
        super.finish();
    }
    private void hideSoftInputKey() {
        // The token comes from the comment box, so the keyboard opened for it is the one closed.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mOngezaMaoni.getWindowToken(), 0);
    }

}
