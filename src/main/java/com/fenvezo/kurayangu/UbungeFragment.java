/*
 * Shows a spinner of jimbo names and, below it, a list of candidates for the chosen jimbo, both
 * read through CursorLoaders from the app's content provider. Two AsyncTasks download the jimbo
 * list and the candidates of one jimbo from the server and write them into that provider.
 * Afterwards the matching loader is restarted, and onLoadFinished rebuilds the shared lists that
 * back the spinner and list adapters. mJimbo is the shared selection: the spinner listener sets
 * it, onCreateLoader builds the candidate URI from it, and the candidate download sends it to the
 * server. Picking a candidate opens ActivityConfirm, and onActivityResult reports the outcome in a
 * snackbar.
 */
package com.fenvezo.kurayangu;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenvezo.kurayangu.Adapters.SpinnerDropDownAdapter;
import com.fenvezo.kurayangu.Adapters.UbungeListAdapter;
import com.fenvezo.kurayangu.custom.KuraYanguProgressBar;
import com.fenvezo.kurayangu.data.KuraYanguContract;
import com.fenvezo.kurayangu.data.MajimboComparator;
import com.fenvezo.kurayangu.data.Ubunge;
import com.fenvezo.kurayangu.server.JSONParser;
import com.fenvezo.kurayangu.utilities.Utility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link UbungeFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class UbungeFragment extends Fragment implements UbungeListAdapter.CallBack,LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Bundle key under which newInstance stores the jimbo argument.
     */
    private static final String ARG_PARAM_JIMBO = "jimbo";

    //Loader projections need an _ID column
    private  static final String[] JIMBO_COLUMNS = {
            "_id",
            "key",
            "name",
    };

    /**
     * Projection for candidate rows, used both by the candidate CursorLoader and by the per-item
     * existence check in refreshUbungeContents.
     */
    private  static final String[] UBUNGE_COLUMNS = {
         "_id",
            "key",
            "name",
            "party",
            "slogan",
            "avator",
            "partylogo",
            "success",
            "favourite",
            "location",
    };

    /**
     * Backing list of the spinner adapter. onLoadFinished clears and refills this same instance,
     * because the adapter holds a reference to it; index 0 is always the placeholder entry.
     */
    private ArrayList<String> majimbo = new ArrayList<>();
    /**
     * Empty string means no jimbo is selected. onLoadFinished then shows the hint row, and the
     * refresh listener skips the download.
     */
    private String mJimbo="";
    private RelativeLayout mLoadingLayout;
    private KuraYanguProgressBar mKurayanguProgress;
    private TextView mErrorMessage;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private Spinner toolBarMajimboSpinner;
    private ListView mUbungeListView;
    private SpinnerDropDownAdapter spinnerDropDownAdapter;
    /**
     * Shared with mUbungeListAdapter, so every clear or add here must be followed by
     * notifyDataChange for the list to redraw.
     */
    private ArrayList<Ubunge> UbungeData=new ArrayList<Ubunge>();
    private UbungeListAdapter mUbungeListAdapter;
    /**
     * The task handles are kept so onStop can cancel them and the refresh listener and
     * checkAsyncActivity can test whether a download is still RUNNING.
     */
    private AsyncTask<Void, Void, Integer> MajimboLoader;
    private AsyncTask<Void, Void, Integer> UbungeLoader;
    /**
     * These three fields are recomputed from scratch on every isAnyCandidateChoosen call and are
     * stale between calls.
     */
    private String choosenCandidate="";
    private long choosenCandidateKey;
    private long ubungeTotalCount=0;

    /**
     * Loader ids. onCreateLoader and onLoadFinished tell the loaders apart by these values; any id
     * other than UBUNGE_LOADER is treated as the jimbo loader.
     */
    private int UBUNGE_LOADER=2;
    private int JIMBO_LOADER=3;
    /**
     * Request code for ActivityConfirm; onActivityResult reacts only to results carrying this
     * code.
     */
    private int CONFIRM_REQUEST_CODE=12;


    private String LOAD_DATA_URL= Utility.LOAD_WABUNGE_URI;
    private String LOAD_JIMBO_DATA_URL= Utility.LOAD_JIMBO_URI;
    /**
     * The two download tasks send their request parameters to the server with this HTTP method.
     */
    private String METHOD="POST";
    /**
     * JSON keys read from the server responses; each one is looked up with getString or getLong,
     * which throw when a key is absent.
     */
    private String MBUNGE="mbunge";
    private String JIMBO="jimbo";
    private String MBUNGE_PARTY="mbunge_party";
    private String MBUNGE_IMAGE="mbunge_image";
    private String MBUNGE_MISSION="mbunge_mission";
    private String MBUNGE_ID="mbunge_id";
    private String JIMBO_ID="jimbo_id";
    private String MBUNGE_NAME="mbunge_name";
    private String JIMBO_NAME="jimbo_name";
    private String MBUNGE_VOTES="mbunge_votes";
    private String MBUNGE_FLAG="mbunge_flag";
    private String MBUNGE_JIMBO="mbunge_jimbo";
    private final String TAG="UbungeFragment";

    public UbungeFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param jimbo The jimbo argument.
     * @return A new instance of fragment UbungeFragment.
     */
    public static UbungeFragment newInstance(String jimbo) {
        // The jimbo is stored only as a fragment argument; mJimbo still starts empty and is set
        // later from the spinner.
        UbungeFragment fragment = new UbungeFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM_JIMBO, jimbo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
        }
    }

    /**
     * Seeds the spinner with just the placeholder, so position 0 exists before the jimbo loader
     * delivers real names. The selection listener treats position 0 as no jimbo.
     */
    private void setupSpinner(){
        majimbo=new ArrayList<>();
        majimbo.add("Chagua Jimbo");


    }

    //load activity according to whichever is needed
    private void loaderActivity(boolean loading,boolean error,String error_message){
        // Three states: loading shows the overlay with the loading text; error hides only the
        // progress bar and shows error_message; success hides the whole overlay.
        if(loading){
            mLoadingLayout.setVisibility(View.VISIBLE);
            mErrorMessage.setVisibility(View.VISIBLE);
            mErrorMessage.setText(getActivity().getResources().getString(R.string.loading));
        }else{
            if(error){
                mLoadingLayout.setVisibility(View.VISIBLE);
                mKurayanguProgress.setVisibility(View.GONE);
                mErrorMessage.setVisibility(View.VISIBLE);
                mErrorMessage.setText(error_message);
            }else{
                mLoadingLayout.setVisibility(View.GONE);
            }

        }


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView=inflater.inflate(R.layout.fragment_ubunge, container, false);

        toolBarMajimboSpinner=(Spinner)rootView.findViewById(R.id.toolbarSpinner);
        mLoadingLayout=(RelativeLayout)rootView.findViewById(R.id.loading_layout);
        mKurayanguProgress=(KuraYanguProgressBar)rootView.findViewById(R.id.kurayangu_progress);
        mErrorMessage=(TextView)rootView.findViewById(R.id.error_message);
        // The typeface comes from a static field on MainActivity, so it must be initialised before
        // this view is created.
        mErrorMessage.setTypeface(MainActivity.Roboto_Light);

        /**
         * Setup jimbo spinner
         */
        setupSpinner();
        // The adapter receives the same majimbo instance that onLoadFinished later refills in
        // place.
        spinnerDropDownAdapter=new SpinnerDropDownAdapter(getActivity(),R.layout.spinner_dropdown_row,majimbo);
        toolBarMajimboSpinner.setAdapter(spinnerDropDownAdapter);
        // Start on the placeholder, so nothing is fetched until the user picks a real jimbo.
        toolBarMajimboSpinner.setSelection(0);
        //on item selected
        toolBarMajimboSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The jimbo is identified by its display text, which also becomes the value passed
                // to the candidate URI and the server request.
                String newJimbo =parent.getAdapter().getItem(position)
                        .toString();

                // Selections are handled only while MainActivity.candidateType equals "Mbunge"
                // ignoring case; otherwise choosing an item changes nothing here.
                if(MainActivity.candidateType.equalsIgnoreCase("Mbunge")){
                    // Position 0 is the placeholder, so it maps to the empty jimbo rather than to
                    // its label text.
                    if (position==0){
                        mJimbo="";
                    }else{
                        mJimbo=newJimbo;
                    }

                    // The old jimbo's candidates are cleared first so they do not stay visible
                    // while the new query runs.
                    UbungeData.clear();
                    notifyDataChange();
                    // restartLoader, not initLoader, is needed because onCreateLoader bakes mJimbo
                    // into the URI; reusing the existing loader would keep querying the previous
                    // jimbo.
                    getLoaderManager().restartLoader(UBUNGE_LOADER,null,UbungeFragment.this);
                    // The indicator is cleared again in onLoadFinished or in the download task
                    // callbacks.
                    mSwipeRefreshLayout.setRefreshing(true);

                    //request for mbunge from central server when a jimbo is chosen
                    if(!mJimbo.isEmpty()) {
                        // For the placeholder only the local loader runs, and it delivers the hint
                        // row.
                        refreshUbungeContents();
                    }
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        /**
         * Setup mgombea wa majimbo list view
         */
        //add footer view
        LinearLayout footerView=(LinearLayout)inflater.inflate(R.layout.footer_layout,null);
        // The footer is added before setAdapter, which older ListView versions require for footers
        // to appear.
        mUbungeListView=(ListView)rootView.findViewById(R.id.ubunge_list_view);
        mUbungeListView.addFooterView(footerView);
        mUbungeListAdapter=new UbungeListAdapter(getActivity(),UbungeData);
        // Lets the adapter call back into chooseCandidate, getTotalCount, checkIfVoted,
        // getCurrentJimbo and shareFullDetails.
        mUbungeListAdapter.setCallbacks(this);
        mUbungeListView.setAdapter(mUbungeListAdapter);

        mSwipeRefreshLayout=(SwipeRefreshLayout)rootView.findViewById(R.id.swipe_refresh_layout);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.my_primary,R.color.header_text_color,R.color.window_background);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // With no jimbo there is nothing to download, so the pull gesture is simply
                // cancelled.
                if(mJimbo.isEmpty()){
                    stopRefreshing();
                }else{
                    //check if internet is available
                    if(Utility.isInternetAvailable(getActivity())) {
                        //if a refresh has been started before
                        if (UbungeLoader != null) {
                            //check if the refresh is running and refresh
                            if (UbungeLoader.getStatus() != AsyncTask.Status.RUNNING) {
                                // A new download starts only when the previous one has finished;
                                // while one is still running, the loader is just restarted to
                                // re-read what is already stored.
                                refreshUbungeContents();
                            } else {
                                //restart the loader
                                getLoaderManager().restartLoader(UBUNGE_LOADER, null, UbungeFragment.this);
                            }
                        } else {
                            refreshUbungeContents();
                        }
                    }else {

                        // Without a connection nothing is fetched, and the user is told why the
                        // refresh stopped.
                        showSnackbar(getActivity().getResources().getString(R.string.tatizo_la_kimtandao_toast));
                        stopRefreshing();
                    }
                }


            }
        });

        // The overlay stays in its loading state until the first candidate load finishes or fails.
        loaderActivity(true,false,null);
        return rootView;
    }

    //show a snackbar
    private void showSnackbar(String message){
        // Anchored on the list view, so the snackbar finds its parent layout from there.
        Snackbar.make(mUbungeListView, message, Snackbar.LENGTH_LONG)
                .show();
    }

    /**
     * A vote is allowed only when this row is not already the favourite and no row in the list is.
     * Because isAnyCandidateChoosen runs inside the condition, it also refreshes choosenCandidate,
     * which the refusal message then names.
     */
    @Override
    public void chooseCandidate(int position) {
        //check if a candidate has been choosen already
        if (UbungeData.get(position).getMyFavouriteCandidate()==0 && !isAnyCandidateChoosen()) {
            //check if a jimbo has been choosen
            if(toolBarMajimboSpinner.getSelectedItemPosition()!=0) {

                // The jimbo check uses the spinner position rather than mJimbo; the candidate's
                // name, key, party logo and the current jimbo travel to ActivityConfirm as extras.
                if (Utility.isInternetAvailable(getActivity())) {
                    Intent confirmIntent = new Intent(getActivity(), ActivityConfirm.class);
                    confirmIntent.putExtra("extra_username", UbungeData.get(position).getmCandidateName());
                    confirmIntent.putExtra("candidate_key", UbungeData.get(position).getmCandidateKey());
                    confirmIntent.putExtra("avator", UbungeData.get(position).getmCandidatePartyLogo());
                    confirmIntent.putExtra("activity", "Mbunge");
                    confirmIntent.putExtra("jimbo", getCurrentJimbo());

                    // The outcome returns in onActivityResult under CONFIRM_REQUEST_CODE.
                    startActivityForResult(confirmIntent,CONFIRM_REQUEST_CODE);
                }else {
                    showSnackbar(getActivity().getResources().getString(R.string.tatizo_la_kimtandao));
                }
            }else{
                showSnackbar(getActivity().getResources().getString(R.string.chagua_jimbo));
            }

        }else{
            String message=getActivity().getResources().getString(R.string.umeshapiga_ubunge)+choosenCandidate;
            showSnackbar(message);
        }
    }

    @Override
    public long getTotalCount() {
        // Sum of the success column over UbungeData as of the last isAnyCandidateChoosen call;
        // candidates with 10 and 5 give 15.
        return ubungeTotalCount;
    }

    @Override
    public boolean checkIfVoted() {
        // True only when a jimbo is selected and the last scan recorded a chosen candidate name;
        // either being empty gives false.
        if(getCurrentJimbo().isEmpty()){
            return false;
        }else{
            if(choosenCandidate.isEmpty()) {

                return false;
            }else{

                return true;
            }
        }
    }

    @Override
    public String getCurrentJimbo() {
        return mJimbo;
    }

    /**
     * Resets the chosen name, key and total, then scans every row. A row with favourite value 1
     * marks a choice; if several do, the last one scanned wins. Every row's success count is added
     * to the total, including rows that are not chosen.
     */
    public boolean isAnyCandidateChoosen(){
        boolean choosen=false;
        ubungeTotalCount=0;
        choosenCandidate="";
        choosenCandidateKey=0;
        for(Ubunge mbunge :UbungeData){
            if(mbunge.getMyFavouriteCandidate()==1){
                choosen=true;
                choosenCandidate=mbunge.getmCandidateName();
                choosenCandidateKey=mbunge.getmCandidateKey();
            }
            ubungeTotalCount=ubungeTotalCount+mbunge.getmCandidateSuccess();

        }
        return choosen;
    }

    @Override
    public void shareFullDetails(String ShareMessage) {
        // Sends the text through the system chooser with an empty subject.
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");

        // The share target opens as its own document in the recent-tasks list instead of inside
        // this task.
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);

        shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, ShareMessage);
        startActivity(Intent.createChooser(shareIntent,getResources().getString(R.string.share_title)));

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Both loaders are registered before the jimbo download starts, so the download's
        // onPostExecute can restart JIMBO_LOADER.
        getLoaderManager().initLoader(JIMBO_LOADER,null,this);
        getLoaderManager().initLoader(UBUNGE_LOADER,null,this);
        //load fresh content
        refreshMajimboContents();
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onStop() {
        // Cancelling makes a task finish through onCancelled instead of onPostExecute, so no
        // jimbo-loader restart or no-candidates message runs after the fragment has stopped.
        stopAnyRunningTask();
        super.onStop();
    }

    private void stopRefreshing(){
        // Guarded, so calling it when no refresh is showing has no effect.
        if(mSwipeRefreshLayout.isRefreshing()){
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    private void stopAnyRunningTask(){
        //stop reloading for ubunge data
        if(UbungeLoader!=null){
            if(UbungeLoader.getStatus()== AsyncTask.Status.RUNNING){
                // cancel(true) also interrupts the background thread if it is blocked.
                UbungeLoader.cancel(true);
            }
        }
        //stop reloading for jimbo content
        if(MajimboLoader!=null){
            if(MajimboLoader.getStatus()== AsyncTask.Status.RUNNING){
                MajimboLoader.cancel(true);
            }
        }
        stopRefreshing();
    }

    private void notifyDataChange(){
        // Must follow any change to UbungeData, which the adapter shares.
        mUbungeListAdapter.notifyDataSetChanged();
    }
    private void notifyMajimboDataChange(){
       // The spinner adapter reads majimbo directly, so this redraws it after the list is refilled
       // in place.
       spinnerDropDownAdapter.notifyDataSetChanged();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CursorLoader loader;
        // The candidate query is filtered through a URI built from mJimbo at creation time; with
        // an empty mJimbo the URI is built from the empty string.
        if(id==UBUNGE_LOADER) {
            Uri wabungeUri= KuraYanguContract.Ubunge.buildUbungeWithLocation(mJimbo);
            loader=new CursorLoader(getActivity(), wabungeUri,UBUNGE_COLUMNS,null,null,null);
        }else{
            // The jimbo list is queried unfiltered and unsorted; sorting happens in
            // onLoadFinished.
            loader=new CursorLoader(getActivity(), KuraYanguContract.Jimbo.CONTENT_URI,JIMBO_COLUMNS,null,null,null);
        }

        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // The loader id decides whether the cursor holds candidates or jimbo names.
        if(loader.getId()==UBUNGE_LOADER) {

            //no jimbo chosen yet, show a hint item
            if(mJimbo.equalsIgnoreCase("")){
                UbungeData.clear();
                if (mSwipeRefreshLayout.isRefreshing()){
                    mSwipeRefreshLayout.setRefreshing(false);
                }

                // With no jimbo selected the cursor is ignored, and the list shows this single
                // hint row in place of candidates.
                Ubunge resultItem=
                        new Ubunge("Jina la mgombea",
                                "Chama cha mgombea",
                                "Kumpigia kura mgombea umpendaye chagua jimbo kwanza",
                                "",
                                "",
                                "",
                                0,0,0,2);
                UbungeData.add(resultItem);
                //load finished without any problem
                loaderActivity(false,false,null);
                notifyDataChange();

            }else {
                // An empty cursor leaves the current rows in place; the else branch decides
                // whether to show a message.
                if (data.getCount() > 0) {
                    UbungeData.clear();
                    // A fresh cursor sits before its first row, so moveToNext visits every row.
                    while (data.moveToNext()) {
                        //create a new instance for this mbunge
                        Ubunge ubunge = new Ubunge(data);
                        UbungeData.add(ubunge);
                    }
                    //hide refreshing indicator
                    if (mSwipeRefreshLayout.isRefreshing()) {
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                    //check if any candidate choosen
                    if (isAnyCandidateChoosen()) {
                        if (!mJimbo.isEmpty()) {
                            Ubunge resultItem =
                                    new Ubunge(null,
                                            null,
                                            null,
                                            null,
                                            null,
                                            null,
                                            0, 0, 0, 1);
                            // When a choice exists, a row of nulls and zeros is put first, at
                            // index 0, above the candidates.
                            UbungeData.add(0, resultItem);
                        }
                    }
                    //load finished without any problem
                    loaderActivity(false, false, null);
                    notifyDataChange();
                }else{
                //tell them if no wagombea has been found in this area

                    if(!checkAsyncActivity()) {
                        //hide refreshing indicator
                        stopRefreshing();

                        //only show this no wagombea found on empty list
                        if (UbungeData.size() <= 0) {
                            stopRefreshing();
                            loaderActivity(false, true, getActivity().getResources().getString(R.string.hakuna_wagombea));
                        }
                    }
                }
            }
        }else{
            // An empty jimbo table leaves the spinner as it is, which on first start means the
            // placeholder alone.
            if(data.getCount()>0) {
                majimbo.clear();
                while (data.moveToNext()) {
                    // Only the name column is shown; the key is not kept, so the selected text is
                    // what identifies the jimbo later.
                    String jimbo = data.getString(data.getColumnIndex("name"));
                    majimbo.add(jimbo);
                }

                // Sorting first and adding the placeholder afterwards keeps it at index 0; for
                // names {B, A} the list becomes placeholder, A, B under an alphabetical
                // comparator.
                Collections.sort(majimbo, new MajimboComparator());
                majimbo.add(0,"Chagua Jimbo");
                notifyMajimboDataChange();
            }
        }
    }

    //check if any of the asynchronous activity is running
    private boolean checkAsyncActivity(){
        // Only the candidate download is considered; a running jimbo download returns false.
        boolean isActive;
        if(UbungeLoader!=null) {
            if (UbungeLoader.getStatus() != AsyncTask.Status.RUNNING) {
               isActive=false;
            }else{
                //refresh is running , dont show any text and just proceed
                isActive=true;
            }
        }else{
            isActive=false;
        }
        return isActive;
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }
    private void refreshMajimboContents(){
        // Posts a timestamp to the jimbo URL, then upserts each returned jimbo one at a time: a
        // query by key decides between updating the name and inserting the row. The count returned
        // is the size of the server array.
        MajimboLoader =new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... params) {
                int majimboCount = 0;
                try{
                    // Building Parameters
                    List<NameValuePair> parameters = new ArrayList<NameValuePair>();
                    // The parameter carries the current time in milliseconds, so it differs on
                    // every request.
                    parameters.add(new BasicNameValuePair("time_stamp", "" + new Date().getTime()));

                    //getting JSon object from URL
                    JSONParser jsonParser=new JSONParser();

                    JSONObject jsonObject=jsonParser.makeHttpRequest(LOAD_JIMBO_DATA_URL,
                            METHOD,parameters);
                    // A missing jimbo array throws here and ends in cancel, so nothing is stored.
                    JSONArray majimboArray=jsonObject.getJSONArray(JIMBO);
                    //get node array length
                    majimboCount=majimboArray.length();
                    Vector<ContentValues> majimboVVector=new Vector<ContentValues>();

                    //now loop through our array node
                    for(int looper=0;looper<majimboCount;looper++){

                        // A bad entry in the middle throws and stops the loop; entries already
                        // written stay in the provider.
                        JSONObject jimbo=majimboArray.getJSONObject(looper);
                        long jimbo_id = jimbo.getLong(JIMBO_ID);
                        String jimbo_name=jimbo.getString(JIMBO_NAME);

                        ContentValues jimboValues=new ContentValues();
                        jimboValues.put("key",jimbo_id);
                        jimboValues.put("name",jimbo_name);

                        majimboVVector.add(jimboValues);
                        //simple double check up ,save only when our vector has values
                        if(majimboVVector.size()>0){
                            ContentValues[] cvArray=new ContentValues[majimboVVector.size()];
                            //place our values in a single array
                            majimboVVector.toArray(cvArray);
                            //save our array to db
                            //First check if this jimbo has not already been saved
                            String selection="key = ? ";
                            String[] selectionArgs={jimbo_id+""};
                            Cursor cursor=getActivity().getContentResolver().query(KuraYanguContract.Jimbo.CONTENT_URI,
                                    JIMBO_COLUMNS,selection,selectionArgs,null);

                            // An existing key gets only its name updated; a new key is inserted
                            // from cvArray, which holds just this one row.
                            if(cursor.getCount()>0){
                                //update this jimbo because it is already in the database
                                ContentValues jimboUpdateValues=new ContentValues();
                                jimboUpdateValues.put("name",jimbo_name);

                                getActivity().getContentResolver().update(KuraYanguContract.Jimbo.CONTENT_URI,
                                        jimboUpdateValues,"key = ? ",
                                        new String[]{jimbo_id+""});
                            }else {
                                getActivity().getContentResolver()
                                        .bulkInsert(KuraYanguContract.Jimbo.CONTENT_URI, cvArray);
                            }

                            // Each per-item lookup cursor is closed, and the vector emptied, before
                            // the next JSON item is read, so a bulk insert holds only its own row.
                            cursor.close();
                            majimboVVector.clear();
                        }



                    }

                }catch (Exception e){
                    // Cancelling from inside doInBackground routes completion to onCancelled,
                    // which only stops the indicator, so the jimbo loader is not restarted.
                    cancel(true);
                }

                return majimboCount;
            }

            @Override
            protected void onPostExecute(Integer integer) {
                // The jimbo loader is restarted only when the server returned at least one entry,
                // so the spinner then re-reads the stored names.
                if(integer>0){
                    if(!mJimbo.isEmpty()) {
                    }
                    //load jimbo content into spinner

                    getLoaderManager().restartLoader(JIMBO_LOADER,null,UbungeFragment.this);


                }

                super.onPostExecute(integer);
            }

            @Override
            protected void onCancelled() {
                stopRefreshing();
                super.onCancelled();
            }
        }.execute();

    }
    private void refreshUbungeContents(){
        // Downloads the candidates for mJimbo and upserts each by key, in the same way as the
        // jimbo task; the loader, restarted elsewhere, then reads them back.
        UbungeLoader =new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... params) {
                int mbungeCount = 0;
                try{
                    // Building Parameters
                    List<NameValuePair> parameters = new ArrayList<NameValuePair>();
                    // mJimbo is read on the background thread at the moment the request is built.
                    parameters.add(new BasicNameValuePair("jimbo", mJimbo));
                    parameters.add(new BasicNameValuePair("time_stamp", "" + new Date().getTime()));

                    //getting JSon object from URL
                    JSONParser jsonParser=new JSONParser();

                    JSONObject jsonObject=jsonParser.makeHttpRequest(LOAD_DATA_URL,
                            METHOD,parameters);
                    JSONArray mbungeArray=jsonObject.getJSONArray(MBUNGE);
                    //get node array length
                    mbungeCount=mbungeArray.length();
                    Vector<ContentValues> ubungeVVector=new Vector<ContentValues>();

                    //now loop through our array node
                    for(int looper=0;looper<mbungeCount;looper++){

                        JSONObject mbunge=mbungeArray.getJSONObject(looper);
                        String mbunge_party=mbunge.getString(MBUNGE_PARTY);
                        // The image is optional: a missing key leaves it empty instead of failing
                        // the whole download.
                        String mbunge_image="";
                        try {
                             mbunge_image = mbunge.getString(MBUNGE_IMAGE);
                        }catch (Exception e){
                            //the image is optional, keep it empty
                        }
                        String mbunge_mission=mbunge.getString(MBUNGE_MISSION);
                        long mbunge_id=mbunge.getLong(MBUNGE_ID);
                        String mbunge_name=mbunge.getString(MBUNGE_NAME);
                        long mbunge_votes=mbunge.getLong(MBUNGE_VOTES);
                        String mbunge_flag=mbunge.getString(MBUNGE_FLAG);
                        String mbunge_location=mbunge.getString(MBUNGE_JIMBO);

                        ContentValues ubungeValues=new ContentValues();
                        ubungeValues.put("key",mbunge_id);
                        ubungeValues.put("name",mbunge_name);
                        ubungeValues.put("party",mbunge_party);
                        ubungeValues.put("slogan",mbunge_mission);
                        ubungeValues.put("avator",mbunge_image);
                        ubungeValues.put("partylogo",mbunge_flag);
                        ubungeValues.put("success",mbunge_votes);
                        // New rows start with favourite 0. The update branch below leaves
                        // favourite untouched, so a choice already stored locally survives a
                        // refresh.
                        ubungeValues.put("favourite",
                                0);
                        ubungeValues.put("location",
                                mbunge_location);
                        ubungeVVector.add(ubungeValues);
                        //simple double check up ,save only when our vector has values
                        if(ubungeVVector.size()>0){
                            ContentValues[] cvArray=new ContentValues[ubungeVVector.size()];
                            //place our values in a single array
                            ubungeVVector.toArray(cvArray);
                            //save our array to db
                            //First check if this mgombea has not already been saved
                            String selection="key = ? ";
                            String[] selectionArgs={mbunge_id+""};
                            // Looks up the key across the whole candidate table, not only the
                            // current jimbo.
                            Cursor cursor=getActivity().getContentResolver().query(KuraYanguContract.Ubunge.CONTENT_URI,UBUNGE_COLUMNS,
                                    selection,selectionArgs,null);

                            // Updates copy every server field except favourite onto the existing
                            // row.
                            if(cursor.getCount()>0){
                                ContentValues updateUbungeValues=new ContentValues();
                                updateUbungeValues.put("name",mbunge_name);
                                updateUbungeValues.put("party",mbunge_party);
                                updateUbungeValues.put("slogan",mbunge_mission);
                                updateUbungeValues.put("avator",mbunge_image);
                                updateUbungeValues.put("partylogo",mbunge_flag);
                                updateUbungeValues.put("success",mbunge_votes);
                                updateUbungeValues.put("location",
                                        mbunge_location);

                                getActivity().getContentResolver().update(KuraYanguContract.Ubunge.CONTENT_URI,
                                        updateUbungeValues,"key = ? ",
                                        new String[]{mbunge_id+""});
                            }else {
                                getActivity().getContentResolver()
                                        .bulkInsert(KuraYanguContract.Ubunge.CONTENT_URI, cvArray);
                            }

                            cursor.close();
                            ubungeVVector.clear();
                        }



                    }

                }catch (Exception e){
                    // Same as the jimbo task: any failure cancels, so onPostExecute, with its
                    // no-candidates message, is skipped; onCancelled hides the indicator and, on an
                    // empty list, shows the network problem.
                    cancel(true);
                }

                return mbungeCount;
            }

            @Override
            protected void onPostExecute(Integer integer) {
                //stop refreshing here
                stopRefreshing();
                // A successful download with zero candidates shows the no-candidates message, but
                // only when nothing is already listed.
                if(integer<=0){
                    if(UbungeData.size()<=0) {

                        loaderActivity(false, true, getActivity().getResources().getString(R.string.hakuna_wagombea));

                    }
                }

                super.onPostExecute(integer);
            }

            @Override
            protected void onCancelled() {
                stopRefreshing();
                // A failed or cancelled download shows the network problem only when the list is
                // empty; rows already shown stay visible.
                if(UbungeData.size()<=0) {
                    loaderActivity(false, true, getActivity().getResources().getString(R.string.tatizo_la_kimtandao));
                }
                super.onCancelled();
            }
        }.execute();

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results for CONFIRM_REQUEST_CODE are handled. RESULT_OK names the chosen candidate
        // from the returned extra, result code 2 shows the network message, and any other code
        // shows nothing.
        if(requestCode==CONFIRM_REQUEST_CODE&&resultCode== Activity.RESULT_OK){
            String message=data.getStringExtra("extra_username");
            message="Umemchagua mgombea "+message;
            showSnackbar(message);
        }else if(requestCode==CONFIRM_REQUEST_CODE&&resultCode== 2) {
            //if an error occured show this error
            showSnackbar(getActivity().getResources().getString(R.string.tatizo_la_kimtandao_toast));
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

}
