/*
 * Binds a list of Ubunge records to list rows in three layouts, picked by each record's getType: a
 * full candidate card, a results summary, and a sample card that shows only a slogan. getView
 * inflates a layout once per recycled view and caches its child views in a ViewHolder, then fills
 * them on every call. Vote state, the current jimbo name and the total vote count come from the
 * CallBack, and choose and share taps are sent back through it. setCallbacks has to run before any
 * candidate or results row is bound, because those paths use mCallback without a null check.
 */
package com.fenvezo.kurayangu.Adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.fenvezo.kurayangu.MainActivity;
import com.fenvezo.kurayangu.R;
import com.fenvezo.kurayangu.data.Ubunge;
import com.fenvezo.kurayangu.utilities.Utility;

import java.util.ArrayList;

public class UbungeListAdapter extends BaseAdapter {

    /**
     * Used for inflating, Glide loads, resource lookups and building the result rows in code.
     */
    private Context mContext;
    private LayoutInflater inflater;

    /**
     * Held by reference, not copied, so edits the caller makes to this list show up the next time
     * the list redraws rows.
     */
    private ArrayList<Ubunge> UbungeDetails;
    /**
     * Set only through setCallbacks; it stays null until then.
     */
    private CallBack mCallback;

    /**
     * Supplied by the host. checkIfVoted switches cards between slogan and results, getTotalCount
     * is the denominator for every percentage, an empty getCurrentJimbo hides the choose and share
     * controls, and shareFullDetails receives text already built here.
     */
    public interface CallBack {
        void chooseCandidate(int position);

        long getTotalCount();

        boolean checkIfVoted();

        String getCurrentJimbo();

        void shareFullDetails(String shareMessage);


    }

    /**
     * These three values are the view type indices reported to the list, so they must stay within
     * 0 to getViewTypeCount() - 1.
     */
    private final int TYPE_ITEM = 0;
    private final int TYPE_COUNTS = 1;
    private final int TYPE_SAMPLE = 2;

    @Override
    public int getItemViewType(int position) {

        // A getType value other than 0, 1 or 2 falls through with the default 0, so that record is
        // drawn as a candidate card.
        int type = 0;
        switch (UbungeDetails.get(position).getType()) {
            case 0:
                type = TYPE_ITEM;
                break;
            case 1:
                type = TYPE_COUNTS;
                break;
            case 2:
                type =  TYPE_SAMPLE;
                break;
        }
        return type;
    }


    @Override
    public int getViewTypeCount() {
        // Must equal the number of distinct values getItemViewType can return. The list keeps one
        // recycling pool per type, so a returned type at or above this count would break
        // recycling.
        return 3;
    }

    public UbungeListAdapter(Context c, ArrayList<Ubunge> UbungeData) {
        mContext = c;
        UbungeDetails = UbungeData;
        inflater = (LayoutInflater) c
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return UbungeDetails.size();
    }

    public Object getItem(int position) {
        return UbungeDetails.get(position);
    }

    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when records are inserted or
        // removed.
        return position;
    }

    public View getView(final int position, View convertview, ViewGroup parent) {

        final ViewHolder viewHolder;
        // Computed before inflating so a recycled view is only reused for a row of the same type.
        // That makes the ViewHolder from getTag match the layout being filled.
        final int type = getItemViewType(position);
        if (convertview == null) {
            viewHolder = new ViewHolder();
            switch (type) {
                case TYPE_ITEM:
                    // Views are looked up once here and kept in the holder. Typefaces are set at
                    // this point because they never change per row.
                    convertview = inflater.inflate(R.layout.wabunge_card,
                            parent, false);

                    viewHolder.mCandidateName = convertview.findViewById(R.id.jina_la_mgombea);
                    viewHolder.mCandidatePoAffiliation = convertview.findViewById(R.id.chama_cha_mgombea);
                    viewHolder.mCandidateAvator = convertview.findViewById(R.id.picha_ya_mgombea);
                    viewHolder.mCandidatePartyLogo = convertview.findViewById(R.id.nembo_ya_chama);
                    viewHolder.kibendera = convertview.findViewById(R.id.kibendera);
                    viewHolder.mCandidatePartySlogan = convertview.findViewById(R.id.kaulimbiu_ya_mgombea);
                    viewHolder.mCandidateProgressText = convertview.findViewById(R.id.progress_text);
                    viewHolder.mCandidateCountProgressText = convertview.findViewById(R.id.progress_count_text);
                    viewHolder.mCandidateSuccess = convertview.findViewById(R.id.candidate_progress);
                    viewHolder.mCandidateChoose = convertview.findViewById(R.id.choose);
                    viewHolder.mActionShare = convertview.findViewById(R.id.action_share);
                    viewHolder.mCandidateName.setTypeface(MainActivity.Roboto_Bold);
                    viewHolder.mCandidatePoAffiliation.setTypeface(MainActivity.Roboto_Regular);
                    viewHolder.mCandidatePartySlogan.setTypeface(MainActivity.Roboto_Regular);
                    viewHolder.mCandidateProgressText.setTypeface(MainActivity.Roboto_Bold);
                    viewHolder.mCandidateCountProgressText.setTypeface(MainActivity.Roboto_Bold);


                    break;

                case TYPE_COUNTS:
                    convertview = inflater.inflate(R.layout.result_layout,
                            parent, false);
                    // Only the container, header and share icon are cached. The per-candidate
                    // result rows are built in code on each bind.
                    viewHolder.mResultLayout = convertview.findViewById(R.id.result_layout);
                    viewHolder.mMpakaSasa = convertview.findViewById(R.id.mpaka_sasa);
                    viewHolder.mActionShare = convertview.findViewById(R.id.action_share);
                    // The icon is tinted once at creation, and the tint stays with the recycled
                    // view.
                    viewHolder.mActionShare.setColorFilter(mContext.getResources().getColor(R.color.window_background));

                    break;

                case TYPE_SAMPLE:
                    convertview = inflater.inflate(R.layout.wabunge_sample_card,
                            parent, false);
                    viewHolder.mCandidatePartySlogan = convertview.findViewById(R.id.kaulimbiu_ya_mgombea);
                    viewHolder.mCandidatePartySlogan.setTypeface(MainActivity.Roboto_Regular);

                    break;
            }
            // The holder goes on the view so that later calls with this convertview skip inflation
            // and the lookups.
            convertview.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertview.getTag();
        }

        switch (type) {

            case TYPE_ITEM:
                // Every field is set on every bind because a recycled card still shows the
                // previous record's text and visibility.
                viewHolder.mCandidateName.setText(Utility.capitalizeFirstLetter(
                        UbungeDetails.get(position)

                                .getmCandidateName()));

                viewHolder.mCandidatePoAffiliation.setText(UbungeDetails
                        .get(position)
                        .getmCandidatePoAffiliation());

                viewHolder.mCandidatePartySlogan.setText(UbungeDetails.get(
                        position)
                        .getmCandidatePartySlogan());
                // With no jimbo selected, the card is read-only and neither the choose nor the
                // share button is shown.
                if (!mCallback.getCurrentJimbo().isEmpty()) {
                    viewHolder.mActionShare.setVisibility(View.VISIBLE);
                    viewHolder.mCandidateChoose.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.mActionShare.setVisibility(View.GONE);
                    viewHolder.mCandidateChoose.setVisibility(View.GONE);
                }

                // After voting, the slogan is replaced by this candidate's result. For example, 30
                // of 120 total votes gives 25.0, a bar at 25 and a count line of "Kura 30".
                if (mCallback.checkIfVoted()) {
                    viewHolder.mCandidatePartySlogan.setVisibility(View.GONE);
                    viewHolder.mCandidateSuccess.setVisibility(View.VISIBLE);
                    viewHolder.mCandidateProgressText.setVisibility(View.VISIBLE);
                    viewHolder.mCandidateCountProgressText.setVisibility(View.VISIBLE);
                    float percentage = calculatePercentage(UbungeDetails.get(position).getmCandidateSuccess());
                    viewHolder.mCandidateSuccess.setProgress((int) percentage);
                    viewHolder.mCandidateProgressText.setText(Utility.getNumberFormatedText(percentage) + " %");
                    viewHolder.mCandidateCountProgressText.setText("Kura " + UbungeDetails.get(position).getmCandidateSuccess());
                    // Hides choose after a vote. The favourite check below can show it again, so
                    // the order of these two blocks decides what a voter sees.
                    viewHolder.mCandidateChoose.setVisibility(View.GONE);
                } else {
                    viewHolder.mCandidatePartySlogan.setVisibility(View.VISIBLE);
                    viewHolder.mCandidateSuccess.setVisibility(View.GONE);
                    viewHolder.mCandidateProgressText.setVisibility(View.GONE);
                    viewHolder.mCandidateCountProgressText.setVisibility(View.GONE);

                }

                // A positive favourite marker plus a selected jimbo shows the favourite icon and
                // forces the button visible, even when voted. Otherwise only the icon is reset,
                // and visibility is left as the earlier blocks set it.
                if (UbungeDetails.get(position).getMyFavouriteCandidate() > 0 && !mCallback.getCurrentJimbo().isEmpty()) {
                    viewHolder.mCandidateChoose.setImageResource(R.drawable.ic_action_favorite);
                    viewHolder.mCandidateChoose.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.mCandidateChoose
                            .setImageResource(R.drawable.kurayangu_vote);
                }


                // The listener is replaced on each bind, so a recycled button reports this row's
                // position, not the one it was created for.
                viewHolder.mCandidateChoose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mCallback.chooseCandidate(position);
                    }
                });
                // Loads the party logo from Utility.LOAD_IMAGE joined with the record's logo
                // value. The callback below runs once the bitmap is ready, then Palette runs off
                // the main thread.
                Glide
                        .with(mContext)
                        .load(Utility.LOAD_IMAGE + UbungeDetails.get(position).getmCandidatePartyLogo())
                        .asBitmap().into(new BitmapImageViewTarget(viewHolder.mCandidatePartyLogo) {
                    @Override
                    public void onResourceReady(Bitmap bitmap, GlideAnimation anim) {
                        super.onResourceReady(bitmap, anim);
                        // Palette extracts colour swatches from the loaded logo. The first one
                        // present, in the order vibrant, dark vibrant, light vibrant, dark muted,
                        // light muted, tints the affiliation text, the flag icon and the avatar
                        // background.
                        Palette.generateAsync(bitmap,
                                new Palette.PaletteAsyncListener() {

                                    public void onGenerated(
                                            Palette palette) {
                                        Palette.Swatch vibrant =
                                                palette.getVibrantSwatch();
                                        Palette.Swatch darkVibrantSwatch =
                                                palette.getDarkVibrantSwatch();
                                        Palette.Swatch lightVibrantSwatch =
                                                palette.getLightVibrantSwatch();
                                        Palette.Swatch darkMutedSwatch =
                                                palette.getDarkMutedSwatch();
                                        Palette.Swatch lightMutedSwatch =
                                                palette.getLightMutedSwatch();
                                        // When no swatch is found, nothing is changed, and the
                                        // card keeps colours from its layout or from an earlier
                                        // bind of this recycled view.
                                        if (vibrant != null) {
                                            viewHolder.mCandidatePoAffiliation.setTextColor(vibrant.getRgb());
                                            viewHolder.kibendera.setColorFilter(vibrant.getRgb());
                                            viewHolder.mCandidateAvator.setBackgroundColor(vibrant.getRgb());

                                        } else if (darkVibrantSwatch != null) {
                                            viewHolder.mCandidatePoAffiliation.setTextColor(darkVibrantSwatch.getRgb());
                                            viewHolder.kibendera.setColorFilter(darkVibrantSwatch.getRgb());
                                            viewHolder.mCandidateAvator.setBackgroundColor(darkVibrantSwatch.getRgb());

                                        } else if (lightVibrantSwatch != null) {
                                            viewHolder.mCandidatePoAffiliation.setTextColor(lightVibrantSwatch.getRgb());
                                            viewHolder.kibendera.setColorFilter(lightVibrantSwatch.getRgb());
                                            viewHolder.mCandidateAvator.setBackgroundColor(lightVibrantSwatch.getRgb());

                                        } else if (darkMutedSwatch != null) {
                                            viewHolder.mCandidatePoAffiliation.setTextColor(darkMutedSwatch.getRgb());
                                            viewHolder.kibendera.setColorFilter(darkMutedSwatch.getRgb());
                                            viewHolder.mCandidateAvator.setBackgroundColor(darkMutedSwatch.getRgb());

                                        } else if (lightMutedSwatch != null) {
                                            viewHolder.mCandidatePoAffiliation.setTextColor(lightMutedSwatch.getRgb());
                                            viewHolder.kibendera.setColorFilter(lightMutedSwatch.getRgb());
                                            viewHolder.mCandidateAvator.setBackgroundColor(lightMutedSwatch.getRgb());
                                        }

                                    }
                                });
                    }


                });
                // Tapping the logo swaps between the slogan and the result views for this card
                // only. The next bind resets the card to what checkIfVoted decides.
                viewHolder.mCandidatePartyLogo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // isShown is also false when the card itself is not visible, but a tapped
                        // logo is on screen, so this reflects the bar's own visibility.
                        if (viewHolder.mCandidateSuccess.isShown()) {
                            viewHolder.mCandidatePartySlogan.setVisibility(View.VISIBLE);
                            viewHolder.mCandidateSuccess.setVisibility(View.GONE);
                            viewHolder.mCandidateProgressText.setVisibility(View.GONE);
                            viewHolder.mCandidateCountProgressText.setVisibility(View.GONE);

                        } else {
                            viewHolder.mCandidatePartySlogan.setVisibility(View.GONE);
                            viewHolder.mCandidateSuccess.setVisibility(View.VISIBLE);
                            viewHolder.mCandidateProgressText.setVisibility(View.VISIBLE);
                            viewHolder.mCandidateCountProgressText.setVisibility(View.VISIBLE);
                        }
                    }
                });
                viewHolder.mActionShare.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The message is built at tap time, so it uses the jimbo name current at
                        // the moment of the tap, not at bind time.
                        String ShareMessage = "#KuraYanguApp Mpigie kura mgombea " + Utility.capitalizeFirstLetter(UbungeDetails.get(position).getmCandidateName()) + " wa jimbo la " + mCallback.getCurrentJimbo() + " chama " + UbungeDetails.get(position).getmCandidatePoAffiliation() + " kupitia Kura Yangu App : " + mContext.getResources().getString(R.string.google_play_link);
                        // Sharing goes through a popup menu anchored to the share icon instead of
                        // straight to the callback.
                        shareSpecificMbungeDialog(ShareMessage, viewHolder.mActionShare);

                    }
                });

                break;
            case TYPE_COUNTS:
                // Clears rows added by an earlier bind. Without this, a recycled summary view
                // would show the candidates again each time it is redrawn.
                viewHolder.mResultLayout.removeAllViews();
                viewHolder.mMpakaSasa.setTypeface(MainActivity.Roboto_Bold);
                // The same loop that builds the rows also appends each candidate to this share
                // text.
                String ShareMessage = "Kutokana na #KuraYanguApp maoni ya Ubunge jimbo la " + mCallback.getCurrentJimbo() + " mpaka sasa : ";
                for (Ubunge mbunge : UbungeDetails) {
                    // Every record that is not a summary is listed, so sample records of type 2
                    // appear in the results along with the candidates.
                    if (mbunge.getType() != 1) {
                        float percentage = calculatePercentage(mbunge.getmCandidateSuccess());
                        LinearLayout singleCandidateResult = new LinearLayout(mContext);
                        singleCandidateResult.setOrientation(LinearLayout.HORIZONTAL);
                        singleCandidateResult.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                        TextView candidateName = new TextView(mContext);
                        candidateName.setTypeface(MainActivity.Roboto_Regular);
                        candidateName.setTextColor(mContext.getResources().getColor(R.color.header_text_color));
                        candidateName.setText(Utility.capitalizeFirstLetter(mbunge.getmCandidateName()));
                        candidateName.setTextSize(13);
                        // Padding and text sizes here are raw numbers: setPadding takes pixels and
                        // setTextSize takes scaled pixels.
                        candidateName.setPadding(16, 16, 8, 0);
                        candidateName.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                        TextView candidateVoteCount = new TextView(mContext);
                        candidateVoteCount.setTypeface(MainActivity.Roboto_Bold);
                        candidateVoteCount.setTextColor(mContext.getResources().getColor(R.color.my_primary));
                        candidateVoteCount.setText("Kura " + mbunge.getmCandidateSuccess());
                        candidateVoteCount.setPadding(8, 16, 8, 0);
                        candidateVoteCount.setTextSize(14);
                        candidateVoteCount.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                        TextView candidateVotePercent = new TextView(mContext);
                        candidateVotePercent.setTypeface(MainActivity.Roboto_Bold);
                        candidateVotePercent.setTextColor(mContext.getResources().getColor(R.color.header_text_color));
                        candidateVotePercent.setText(Utility.getNumberFormatedText(percentage) + "%");
                        candidateVotePercent.setPadding(8, 16, 8, 0);
                        candidateVotePercent.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                        singleCandidateResult.addView(candidateName);
                        singleCandidateResult.addView(candidateVoteCount);
                        singleCandidateResult.addView(candidateVotePercent);

                        // Each entry ends with " , ", so the finished text carries a trailing
                        // separator after the last candidate.
                        ShareMessage = ShareMessage + Utility.capitalizeFirstLetter(mbunge.getmCandidateName()) + " Kura " + mbunge.getmCandidateSuccess() + " (" + Utility.getNumberFormatedText(percentage) + "%) , ";

                        viewHolder.mResultLayout.addView(singleCandidateResult);


                    }
                }
                // The total line shows the callback's count, which is also the denominator for the
                // percentages above.
                TextView candidateTotalVote = new TextView(mContext);
                candidateTotalVote.setTypeface(MainActivity.Roboto_Bold);
                candidateTotalVote.setTextColor(mContext.getResources().getColor(R.color.header_text_color));
                candidateTotalVote.setText("Jumla ya kura " + mCallback.getTotalCount());
                candidateTotalVote.setPadding(8, 16, 8, 0);
                candidateTotalVote.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                viewHolder.mResultLayout.addView(candidateTotalVote);
                // Copied into a final local because the anonymous listener can only capture
                // effectively final values, and ShareMessage was reassigned in the loop.
                final String finalShareMessage = ShareMessage;
                viewHolder.mActionShare.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mCallback.shareFullDetails(finalShareMessage);
                    }
                });
                break;

            case TYPE_SAMPLE:
                // Sample cards bind only the slogan text and use no callback values, so they work
                // before setCallbacks is called.
                viewHolder.mCandidatePartySlogan.setText(UbungeDetails
                        .get(position)
                        .getmCandidatePartySlogan());

                break;


        }
        return convertview;
    }

    private float calculatePercentage(long candidateCount) {

        // Share of all votes as a percent, e.g. 25 of 200 gives 25.0 / 200 * 100 = 12.5. A total
        // of 0 gives 0.
        if(mCallback.getTotalCount()==0){
            return 0;
        }
        // Multiplying by 1.0 forces double division; long division would turn 25 / 200 into 0.
        // getTotalCount is called again here, so the host should return the same value on both
        // calls.
        return (float) (candidateCount * 1.0 / mCallback.getTotalCount() * 100.0);
    }

    /**
     * Must be called before the list binds candidate or results rows, or getView fails on the null
     * callback.
     */
    public void setCallbacks(CallBack listener) {
        mCallback = listener;
    }

    /**
     * Which fields are filled depends on the row type. A summary holder has only mResultLayout,
     * mMpakaSasa and mActionShare, and a sample holder only the slogan, so the other fields stay
     * null for those types.
     */
    static class ViewHolder {
        TextView mCandidateName;
        TextView mCandidatePoAffiliation;
        ImageView mCandidateAvator;
        ImageView mCandidatePartyLogo;
        ImageView kibendera;
        TextView mCandidatePartySlogan;
        ProgressBar mCandidateSuccess;
        TextView mCandidateProgressText;
        TextView mCandidateCountProgressText;
        ImageView mCandidateChoose;
        ImageView mActionShare;
        LinearLayout mResultLayout;
        TextView mMpakaSasa;

    }

    /**
     * Shows the mnadi menu anchored to the given view. Only the action_mnadi item passes the
     * prepared text on to shareFullDetails.
     */
    private void shareSpecificMbungeDialog(final String ShareMessage, View view) {
        final PopupMenu popup = new PopupMenu(mContext, view);
        popup.getMenuInflater().inflate(R.menu.mnadi, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.action_mnadi) {
                    mCallback.shareFullDetails(ShareMessage);
                }
                // Returns true for every item, so every menu tap counts as handled, including
                // items that do nothing here.
                return true;
            }
        });

        popup.show();
    }



}
