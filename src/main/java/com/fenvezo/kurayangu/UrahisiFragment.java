/*
 * Shows a list of candidates read from a content provider through a cursor loader, and refreshes
 * that provider from a server in a background task that inserts or updates rows by key.
 * onActivityCreated starts the download and the loader, and each cursor the loader delivers
 * rebuilds UraisiData in onLoadFinished, which also recomputes the chosen candidate and vote total
 * and puts a result row first once a favourite exists. The list adapter calls back into the
 * fragment to open the confirm activity for a vote, read the total and voted state, and share
 * text. A loading layout stays visible until rows arrive, or shows an error message if the list is
 * still empty when the download ends.
 */
package com.fenvezo.kurayangu;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvezo.kurayangu.Adapters.UraisiListAdapter;
import com.fenvezo.kurayangu.custom.KuraYanguProgressBar;
import com.fenvezo.kurayangu.data.KuraYanguContract;
import com.fenvezo.kurayangu.data.Uraisi;
import com.fenvezo.kurayangu.server.JSONParser;
import com.fenvezo.kurayangu.utilities.Utility;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the adapter's CallBack and as the loader callbacks, so every list change goes through
 * onLoadFinished and every row tap through chooseCandidate.
 */
public class UrahisiFragment extends Fragment implements UraisiListAdapter.CallBack, LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * The adapter is given this same list object, so clearing and refilling it here and then
     * calling notifyDataChange is enough to redraw; when a favourite exists its index 0 holds the
     * placeholder result row rather than a candidate.
     */
    private ArrayList<Uraisi> UraisiData = new ArrayList<Uraisi>();
    private ListView mUraisiListView;
    private UraisiListAdapter mUraisiListAdapter;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RelativeLayout	   mLoadingLayout;
    private KuraYanguProgressBar mKurayanguProgress;
    private TextView			mErrorMessage;

    /**
     * The same id is used by initLoader and restartLoader, so a restart replaces the loader that
     * onActivityCreated created.
     */
    private int URAISI_LOADER = 1;
    /**
     * Projection used both by the list loader and by the per-candidate existence query in the
     * background task.
     */
    private static final String[] URAISI_COLUMNS = {
            "_id", "key", "name", "party",
            "slogan", "avator", "partylogo",
            "success", "favourite", "profile"
    };

    /**
     * Empty means no favourite has been found yet; checkIfVoted depends on this, and only
     * isAnyCandidateChoosen fills it in.
     */
    private String choosenCandidate = "";

    private long choosenCandidateKey;
    /**
     * Sum of the success column over UraisiData, recomputed on each isAnyCandidateChoosen call and
     * handed to the adapter through getTotalCount.
     */
    private long uraisiTotalCount = 0;

    /**
     * Endpoint and HTTP method passed unchanged to JSONParser.makeHttpRequest in the background
     * task.
     */
    private String LOAD_DATA_URL = Utility.LOAD_MARAISI_URI;
    private String METHOD = "POST";

    /**
     * RAISI is the key of the response array; the other keys name the fields read from each object
     * in that array.
     */
    private String RAISI = "raisi";
    private String RAISI_PARTY = "raisi_party";
    private String RAISI_IMAGE = "raisi_image";
    private String RAISI_MISSION = "raisi_mission";
    private String RAISI_ID = "raisi_id";
    private String RAISI_PROFILE = "raisi_profile";
    private String RAISI_NAME = "raisi_name";
    private String RAISI_VOTES = "raisi_votes";
    private String RAISI_FLAG = "raisi_flag";
    //The confirm request code, used to identify the intent confirm activity
    private int CONFIRM_REQUEST_CODE =  12;
    private static final String ARG_PARAM_TITLE = "title";

    private String mTitle;

    /**
     * Holds the latest refresh task so onRefresh can skip starting a second one while it runs and
     * stopAnyRunningTask can cancel it.
     */
    private AsyncTask<Void, Void, Integer> UraisiLoader;
    /**
     * Only the title is stored in the arguments; onCreate reads it back into mTitle.
     */
    public static UrahisiFragment newInstance(String title, String param2) {
        UrahisiFragment fragment = new UrahisiFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM_TITLE, title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    public UrahisiFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mTitle = getArguments().getString(ARG_PARAM_TITLE);
        }
    }

    /**
     * Three states: loading shows the layout and the loading text; error hides just the progress
     * bar and shows the given text, so the layout stays visible from the earlier loading call;
     * success hides the whole layout. For example, loaderActivity(false, true, msg) after an empty
     * download leaves the layout up with msg in place of the spinner.
     */
    private void loaderActivity(boolean isLoading, boolean isError, String errorMessage){
        if(isLoading){
            mLoadingLayout.setVisibility(View.VISIBLE);
            mErrorMessage.setVisibility(View.VISIBLE);
            mErrorMessage.setText( getActivity().getResources().getString(R.string.loading) );
        }else{
            if(isError){
                mKurayanguProgress.setVisibility(View.GONE);
                mErrorMessage.setVisibility(View.VISIBLE);
                mErrorMessage.setText(errorMessage);
            }else{
                mLoadingLayout.setVisibility(View.GONE);
            }
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        final View rootView = inflater.inflate(R.layout.fragment_urahis, container, false);

        /**
         * Initialize the list view and the mLoadingLayout
         */
        mUraisiListView    = (ListView) rootView.findViewById(R.id.uraisiListView);
        mLoadingLayout     = (RelativeLayout) rootView.findViewById(R.id.loading_layout);
        mKurayanguProgress = (KuraYanguProgressBar) rootView.findViewById(R.id.kurayangu_progress);
        mErrorMessage      = (TextView) rootView.findViewById(R.id.error_message);

        // The footer is added before setAdapter, as older ListView versions only accept footers
        // before an adapter is set.
        LinearLayout footerView = (LinearLayout) inflater.inflate(R.layout.footer_layout, null);
        mUraisiListView.addFooterView(footerView);

        /**
         * Create the adapter
         */
        mUraisiListAdapter = new UraisiListAdapter(getActivity(), UraisiData);
        // Lets the adapter reach chooseCandidate, getTotalCount, checkIfVoted and shareFullDetails
        // on this fragment.
        mUraisiListAdapter.setCallbacks(this);
        /**
         * set the adapter to the list view.
         */
        mUraisiListView.setAdapter( mUraisiListAdapter );


        /**
         * Initialize swipeRefresh layout
         */
        mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById( R.id.swipe_refresh_layout );

        /**
         * set the number of colors to be cycled when swiping
         */
        mSwipeRefreshLayout.setColorSchemeResources( R.color.my_primary, R.color.header_text_color,
                R.color.window_background);

        /**
         * set the refresh listener on the swipeRefresh
         */
        mSwipeRefreshLayout.setOnRefreshListener( new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                /**
                 * check for internet connection
                 * and display corresponding message
                 */
                if( Utility.isInternetAvailable(getActivity()) ){
                    // A new refresh starts when there is no task yet or the last one is pending or
                    // finished; a running task is left alone, so two downloads never write at once
                    // from here.
                    if( UraisiLoader != null ){
                        if(UraisiLoader.getStatus() != AsyncTask.Status.RUNNING){
                            refreshUraisiContents();
                        }
                    }else{
                        refreshUraisiContents();
                    }
                }else{
                    // No task is started on this path, so the spinner has to be stopped here or it
                    // would keep turning.
                    showSnackbar( getActivity().getResources().getString(R.string.tatizo_la_kimtandao_toast) );
                    stopRefreshing();
                }
            }
        });

        /**
         * Monitor the scroll state of the list view
         */
        mUraisiListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        // Starts in the loading state; onLoadFinished clears it when rows arrive, and the refresh
        // task turns it into an error message if the list is still empty.
        loaderActivity(true, false, null);
        /**
         * return the root view and return to it
         */
        return rootView;
    }

    /**
     * response text
     * @param responseText
     */
    private void showSnackbar(String responseText){
        // Anchored to the list view, so it needs onCreateView to have run first.
        Snackbar.make(mUraisiListView, responseText, Snackbar.LENGTH_LONG).show();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * this is the calback methods from the UraisiListAdapter interface
     *
     * The callback are needed to pass the list item that is clicked to
     * the confirm activity
     * @param position item that is clicked
     */
    @Override
    public void chooseCandidate(int position) {
        /**
         * check first if the user has not made a choice
         */
        if( UraisiData.get(position).getMyFavouriteCandidate() == 0 && !isAnyCandidateChoosen() ){
            /**
             * check if there is an internet connection
             */
            if( Utility.isInternetAvailable(getActivity()) ){
                // Reached only when the tapped row is not the favourite and isAnyCandidateChoosen
                // found none, so no placeholder sits at index 0 and position maps straight to a
                // candidate; the outcome comes back in onActivityResult under
                // CONFIRM_REQUEST_CODE.
                Intent confirmIntent = new Intent(getActivity(), ActivityConfirm.class);
                confirmIntent.putExtra("extra_username", UraisiData.get( position ).getmCandidateName() );
                confirmIntent.putExtra("candidate_key" , UraisiData.get( position ).getmCandidateKey() );
                confirmIntent.putExtra("avator" , UraisiData.get( position ).getmCandidateAvator() );
                confirmIntent.putExtra("activity" , "Raisi" );
                confirmIntent.putExtra("jimbo" , "" );
                startActivityForResult(confirmIntent, CONFIRM_REQUEST_CODE);
            }else{
                /**
                 * Create that message
                 */
                showSnackbar( getActivity().getResources().getString(R.string.tatizo_la_kimtandao) );
            }
        }else{
            // If the tapped row is itself the favourite, the && short-circuits and
            // isAnyCandidateChoosen is not called, so choosenCandidate holds the name found during
            // the last onLoadFinished.
            String message = getActivity().getResources().getString(R.string.
                    umeshapiga_kura) + choosenCandidate;
            showSnackbar(message);
        }
    }

    /**
     * Only a running task is cancelled; cancel(true) interrupts its thread and makes onCancelled
     * run on the main thread instead of onPostExecute.
     */
    private void stopAnyRunningTask(){
        if( UraisiLoader != null ){
            if( UraisiLoader.getStatus() == AsyncTask.Status.RUNNING){
                UraisiLoader.cancel(true);
            }
        }
        stopRefreshing();//check the status of the running swipe refresh
    }
    /**
     * Does nothing when the swipe layout is not refreshing, so it can be called from every exit
     * path.
     */
    private void stopRefreshing(){
        if( mSwipeRefreshLayout.isRefreshing() ){
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }
    @Override
    public void onStop() {
        // Cancels a running refresh and clears the spinner before the fragment stops.
        stopAnyRunningTask();
        super.onStop();
    }

    /**
     * this method will return the total rakuraisi vote count
     * @return total uraisi vote count
     */
    @Override
    public long getTotalCount() {
        // Value from the last isAnyCandidateChoosen call; 0 before the first cursor is loaded.
        return uraisiTotalCount;
    }
    @Override
    public boolean checkIfVoted() {
        // True once isAnyCandidateChoosen has found a row whose favourite value is 1.
        return !choosenCandidate.isEmpty();
    }

    /**
     * This method will be calledBcak by the adapter. The purpose is to pass out confirm message
     * The message will be shared in popular social networking sites
     */
    @Override
    public void shareFullDetails(String ShareMessage) {
        // Sends the message as plain text through a chooser whose title comes from resources; the
        // subject is left empty.
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        // Marks the share target so it is cleared from this task when the task is reset, for
        // example on a relaunch from the launcher.
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "");
        shareIntent.putExtra(Intent.EXTRA_TEXT, ShareMessage);
        startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share_title)));
    }
    /**
     * One pass over UraisiData that resets and sums the total and records the name and key of the
     * row marked 1; if several are marked, the last one wins. Example: rows with success 10, 25
     * and 5 where the second is marked give 40 and the second row's name.
     */
    public boolean isAnyCandidateChoosen(){
        boolean choosen = false;
        uraisiTotalCount = 0;
        for (Uraisi item : UraisiData) {
            if( item.getMyFavouriteCandidate() == 1 ){
                choosen = true;
                choosenCandidate = item.getmCandidateName();
                choosenCandidateKey = item.getmCandidateKey();
            }
            uraisiTotalCount = uraisiTotalCount + item.getmCandidateSuccess();
        }
        return choosen;
    }

    /**
     * Writes the vote count and the favourite flag for a single candidate, matching the key column
     * against the key as a string.
     */
    private void updateUraisiDatabase(long candidate_key, long votes, int myDecision){
        ContentValues updateUraisiValues = new ContentValues();
        updateUraisiValues.put( "success", votes);
        updateUraisiValues.put( "favourite", myDecision);
        getActivity().getContentResolver().update(
                KuraYanguContract.Uraisi.CONTENT_URI,
                updateUraisiValues,
                "key = ? ",
                new String[]{candidate_key+""});
    }
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // The download starts before the loader, which meanwhile shows whatever rows the provider
        // already holds.
        refreshUraisiContents();
        getLoaderManager().initLoader(URAISI_LOADER, null, this);
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        // Restarting on each resume runs the query again, so the list is re-read on returning from
        // the confirm activity.
        getLoaderManager().restartLoader(URAISI_LOADER, null, this);
        super.onResume();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        // Selects every row with the provider's default order; filtering and ordering are left to
        // the provider.
        return new CursorLoader(
                getActivity(),
                KuraYanguContract.Uraisi.CONTENT_URI,
                URAISI_COLUMNS,
                null,
                null,
                null
        );
    }

    private void notifyDataChange(){
        mUraisiListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

        // An empty cursor leaves the list and the loading layout untouched, so an error set by the
        // refresh task stays on screen.
        if( data.getCount()  > 0 ) {
            UraisiData.clear();
            while (data.moveToNext()) {
                Uraisi candidate = new Uraisi( data );
                UraisiData.add( candidate );
            }

            // The check runs after all candidates are added, so the total covers exactly the
            // loaded rows; the result row with null text and zero numbers then goes in first.
            if( isAnyCandidateChoosen() ) {
                Uraisi resultItem = new Uraisi(null, null, null, null, null, null, 0, 0, 0, 1);
                UraisiData.add(0, resultItem);
            }
            loaderActivity(false, false, null);
            notifyDataChange();
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }
    /**
     * Each call builds a new task and overwrites UraisiLoader; results reach the screen only
     * through the provider and the loader, not through the task's return value.
     */
    private void refreshUraisiContents(){
        UraisiLoader = new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... voids) {
                int raisiCount = 0;
                try{
                    List<NameValuePair> paras = new ArrayList<>();

                    // The current time in milliseconds is the only request parameter.
                    paras.add( new BasicNameValuePair("time_stamp", new Date().getTime()+"") );

                    JSONParser jp = new JSONParser();
                    JSONObject jR = jp.makeHttpRequest(LOAD_DATA_URL, METHOD, paras);

                    // A missing array or a failed request throws inside the try, which leads to
                    // cancel(true) below.
                    JSONArray raisiArray = jR.getJSONArray(RAISI);

                    raisiCount = raisiArray.length();

                    Vector<ContentValues> uraisiVVector = new Vector<ContentValues>();

                    // A field missing from any object throws and stops the loop, while rows
                    // written for earlier objects stay in the provider.
                    for( int looper = 0; looper < raisiCount; looper++){
                        /**
                         * populate each iteration and insert into the database
                         */
                        JSONObject contents      = raisiArray.getJSONObject(looper);
                        String      raisi_party = contents.getString(RAISI_PARTY);
                        String		raisi_image = contents.getString(RAISI_IMAGE);
                        String		raisi_mission = contents.getString(RAISI_MISSION);
                        long		raisi_id = contents.getLong(RAISI_ID);
                        String		raisi_name = contents.getString(RAISI_NAME);
                        long		raisi_votes = contents.getLong(RAISI_VOTES);
                        String		raisi_flag = contents.getString(RAISI_FLAG);
                        String		raisi_profile = contents.getString(RAISI_PROFILE);

                        /**
                         * creating the contents values to be inserted into the candidate list.
                         */
                        ContentValues uraisiValues = new ContentValues();
                        uraisiValues.put( "key", raisi_id );
                        uraisiValues.put( "name", raisi_name );
                        uraisiValues.put("party", raisi_party);
                        uraisiValues.put( "slogan", raisi_mission);
                        uraisiValues.put("avator", raisi_image );
                        uraisiValues.put( "partylogo", raisi_flag);
                        uraisiValues.put( "success", raisi_votes );
                        uraisiValues.put( "profile", raisi_profile );
                        // favourite starts at 0 only on insert; the update branch below leaves it
                        // out, so a vote stored locally survives a refresh.
                        uraisiValues.put( "favourite", 0 );
                        uraisiVVector.add( uraisiValues );//add the content values to the the vector

                        /**
                         * check id the candidate already exists, if yes, we update instead of adding a new
                         * column
                         */
                        if( uraisiVVector.size() > 0 ){
                            //there is raisis we need to deal with
                            //first query the database to check
                            ContentValues[] cvArray = new ContentValues[uraisiVVector.size()];
                            // The vector holds just this candidate here, so cvArray has one
                            // element.
                            uraisiVVector.toArray(cvArray);

                            // Looks up an existing row by key to choose between update and insert.
                            String selection = "key = ? ";
                            String[] selectionArgs = { raisi_id+""};
                            // make the query on the data
                            Cursor cursor = getActivity().getContentResolver().query(
                                    KuraYanguContract.Uraisi.CONTENT_URI,
                                    URAISI_COLUMNS,
                                    selection,
                                    selectionArgs,
                                    null
                            );
                            // check the size of the cursor
                            if( cursor.getCount() > 0 ){
                                //there is a record here already, update!!
                                ContentValues updateUraisiValues = new ContentValues();
                                updateUraisiValues.put("name", raisi_name);
                                updateUraisiValues.put("party", raisi_party);
                                updateUraisiValues.put("slogan", raisi_mission);
                                updateUraisiValues.put("avator", raisi_image);
                                updateUraisiValues.put( "partylogo", raisi_flag);
                                updateUraisiValues.put( "success", raisi_votes );
                                updateUraisiValues.put( "profile", raisi_profile );
                                getActivity().getContentResolver().update(
                                        KuraYanguContract.Uraisi.CONTENT_URI,
                                        updateUraisiValues,
                                        "key = ? ",
                                        new String[]{raisi_id+""});
                                // The logged size is 1 on both branches because the vector holds
                                // only the current row.
                                Log.v("TAG", " raisi updated. "+uraisiVVector.size()+" inserted ");
                            }else{
                                // The vector is emptied after each candidate, so cvArray holds
                                // only the current row.
                                getActivity().getContentResolver().bulkInsert(
                                        KuraYanguContract.Uraisi.CONTENT_URI,
                                        cvArray
                                );
                                Log.v("TAG", " raisi insertion. "+uraisiVVector.size()+" inserted ");
                            }
                            //remember to close the cursor please
                            cursor.close();
                            // Emptied here so the next iteration starts with only its own row.
                            uraisiVVector.clear();
                        }
                    }
                }catch (Exception exception){
                    // Cancelling from inside the task means onCancelled runs instead of
                    // onPostExecute, which shows the empty-list error if nothing is loaded.
                    cancel(true);
                }
                // The count is the array length once the array is read, even if a later row
                // failed.
                return raisiCount;
            }

            @Override
            protected void onPostExecute(Integer integer) {

                // The list is filled by onLoadFinished, not here; this only shows the error when
                // that has not produced any rows.
                stopRefreshing();
                if( UraisiData.size() <= 0){//there are no candidates to display
                    loaderActivity(false, true, "Hakuna wagombea kwasasa\nVuta chini kujaribu tena");
                }
                super.onPostExecute(integer);
            }

            @Override
            protected void onCancelled() {
                // Same handling as onPostExecute, covering both a cancel from stopAnyRunningTask
                // and one from the catch block.
                super.onCancelled();
                stopRefreshing();
                if( UraisiData.size() <= 0){//there are no candidates to display
                    loaderActivity(false, true, "Hakuna wagombea kwasasa\nVuta chini kujaribu tena");
                }
            }
        }.execute();
    }
    /**
     * Receiving result data from the confirm activity. On success the chosen candidate's
     * name is shown to the user.
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        /**
         * show the outcome of the vote confirmation
         */
        if( requestCode == CONFIRM_REQUEST_CODE && resultCode == Activity.RESULT_OK ){
            //get the username
            String name = data.getStringExtra("extra_username");
            // The name shown is read from the extra that the confirm activity put in its result
            // intent.
            showSnackbar("Umemchagua mgombea " + name);

        }else if( requestCode == CONFIRM_REQUEST_CODE && resultCode == 2 ){
            // Result code 2 gets the same message as the no-connection case in onRefresh.
            showSnackbar( getActivity().getResources().getString(R.string.tatizo_la_kimtandao_toast) );
        }
        // Other request codes pass through to the base class unchanged.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
