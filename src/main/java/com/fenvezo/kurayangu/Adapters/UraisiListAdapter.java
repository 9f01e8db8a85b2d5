/*
 * Binds a list of Uraisi entries to rows of an Android list, using two row layouts: a candidate
 * card for most entries and a results summary for entries whose getType() is 1. Cards show the
 * name, party, slogan and Glide-loaded images, and switch between slogan and vote progress
 * depending on CallBack.checkIfVoted(). Palette colours from the party logo tint the party text
 * and flag. The summary row rebuilds one line per non-summary entry plus a total, and every
 * percentage is measured against CallBack.getTotalCount(). setCallbacks must run before the list
 * is drawn, because getView and calculatePercentage use mCallback without a null check.
 */
package com.fenvezo.kurayangu.Adapters;

import android.content.Context;
import android.content.Intent;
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
import com.fenvezo.kurayangu.ActivityProfile;
import com.fenvezo.kurayangu.MainActivity;
import com.fenvezo.kurayangu.R;
import com.fenvezo.kurayangu.data.Uraisi;
import com.fenvezo.kurayangu.utilities.Utility;

import java.util.ArrayList;

public class UraisiListAdapter extends BaseAdapter {

    /**
     * The two type values must stay within 0 to getViewTypeCount() - 1, because BaseAdapter uses
     * them as indexes into its recycling pools.
     */
    private final int TYPE_ITEM = 0;
    private final int TYPE_COUNTS = 1;
    /**
     * Stays null until setCallbacks is called, so binding any row before that throws a
     * NullPointerException.
     */
    private CallBack mCallback;
    /**
     * The constructor stores the caller's list reference without copying it, so positions are
     * looked up in whatever that list holds at bind or click time.
     */
    private ArrayList<Uraisi> UraisiDetails;
    private LayoutInflater inflater;
    private Context mContext;

    public UraisiListAdapter(Context context, ArrayList<Uraisi> UraisiData) {
        mContext = context;
        UraisiDetails = UraisiData;
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getItemViewType(int position) {
        int type;
        // Only the value 1 selects the summary layout. Any other value, such as 0 or 5, falls to
        // the card layout.
        switch (UraisiDetails.get(position).getType()) {
            case 1:
                type = TYPE_COUNTS;
                break;
            default:
                type = TYPE_ITEM;
                break;
        }
        return type;
    }


    @Override
    public int getViewTypeCount() {
        // Must equal the number of distinct values getItemViewType can return. Adding a third
        // layout means raising this count.
        return 2;
    }

    @Override
    public int getCount() {
        return UraisiDetails.size();
    }

    @Override
    public Object getItem(int position) {
        return UraisiDetails.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so ids move with the entries whenever the list is
        // reordered.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;

        // The type is computed before the recycle check so that a freshly inflated layout matches
        // the entry. The list only passes back a convertView of the same type.
        final int type = getItemViewType(position);
        // Inflation and findViewById run once per new row, and the ViewHolder stored by setTag
        // caches those lookups for later reuse.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            switch (type) {
                case TYPE_ITEM:
                    // attachToRoot is false, so the parent only supplies layout params and the
                    // list attaches the row itself.
                    convertView = inflater.inflate(R.layout.kura_yangu_card, parent, false);
                    viewHolder.mCandidateName = (TextView) convertView.findViewById(R.id.jina_la_mgombea);
                    viewHolder.mCandidatePoAffiliation = (TextView) convertView.findViewById(R.id.chama_cha_mgombea);
                    viewHolder.mCandidateAvator = (ImageView) convertView.findViewById(R.id.picha_ya_mgombea);
                    viewHolder.mCandidatePartyLogo = (ImageView) convertView.findViewById(R.id.nembo_ya_chama);
                    viewHolder.kibendera = (ImageView) convertView.findViewById(R.id.kibendera);
                    viewHolder.mCandidatePartySlogan = (TextView) convertView.findViewById(R.id.kaulimbiu_ya_mgombea);
                    viewHolder.mCandidateProgressText = (TextView) convertView.findViewById(R.id.progress_text);
                    viewHolder.mCandidateCountProgressText = (TextView) convertView.findViewById(R.id.progress_count_text);
                    viewHolder.mCandidateSuccess = (ProgressBar) convertView.findViewById(R.id.candidate_progress);
                    viewHolder.mCandidateChoose = (ImageView) convertView.findViewById(R.id.choose);
                    viewHolder.mActionShare = (ImageView) convertView.findViewById(R.id.action_share);

                    // Typefaces come from static fields on MainActivity and are set once at
                    // creation, since a recycled card keeps them.
                    viewHolder.mCandidateName.setTypeface(MainActivity.Roboto_Bold);
                    viewHolder.mCandidatePoAffiliation.setTypeface(MainActivity.Roboto_Regular);
                    viewHolder.mCandidatePartySlogan.setTypeface(MainActivity.Roboto_Regular);

                    viewHolder.mCandidateProgressText.setTypeface(MainActivity.Roboto_Bold);
                    viewHolder.mCandidateCountProgressText.setTypeface(MainActivity.Roboto_Bold);
                    break;
                case TYPE_COUNTS:
                    // A summary row fills only mResultLayout, mMpakaSasa and mActionShare. The
                    // card fields of its holder stay null and must not be touched for this type.
                    convertView = inflater.inflate(R.layout.result_layout, parent, false);
                    viewHolder.mResultLayout = (LinearLayout) convertView.findViewById(R.id.result_layout);
                    viewHolder.mMpakaSasa = (TextView) convertView.findViewById(R.id.mpaka_sasa);
                    viewHolder.mActionShare = (ImageView) convertView.findViewById(R.id.action_share);
                    // The tint is applied once at inflation, and a recycled summary row keeps it.
                    viewHolder.mActionShare.setColorFilter(mContext.getResources()
                            .getColor(R.color.window_background));
                    break;
            }
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Binding runs for both new and recycled rows, so each visibility a recycled row may carry
        // is set again here.
        switch (type) {
            case TYPE_ITEM:

                viewHolder.mCandidateName.setText(UraisiDetails.get(position).getmCandidateName());
                viewHolder.mCandidatePoAffiliation.setText(UraisiDetails.get(position).getmCandidatePoAffiliation());

                Glide.with(mContext)
                        .load(Utility.LOAD_IMAGE
                                + UraisiDetails.get(position).getmCandidateAvator())
                        .into(viewHolder.mCandidateAvator);

                viewHolder.mCandidatePartySlogan.setText(UraisiDetails.get(position).getmCandidatePartySlogan());


                // In the voted state the slogan is hidden and the progress bar and texts are
                // shown. The vote button is hidden too, but the favourite check below can make it
                // visible again.
                if (mCallback.checkIfVoted()) {
                    viewHolder.mCandidatePartySlogan.setVisibility(View.GONE);
                    viewHolder.mCandidateSuccess.setVisibility(View.VISIBLE);
                    viewHolder.mCandidateProgressText.setVisibility(View.VISIBLE);
                    viewHolder.mCandidateCountProgressText.setVisibility(View.VISIBLE);
                    // For example, 25 votes out of a total of 200 give 12.5, which the text shows
                    // through getNumberFormatedText followed by " %".
                    float percentage = calculatePercentage(UraisiDetails.get(position).getmCandidateSuccess());
                    // The cast drops the fraction, so 12.5 shows as 12 on the bar.
                    viewHolder.mCandidateSuccess.setProgress((int) percentage);
                    viewHolder.mCandidateProgressText.setText(Utility.getNumberFormatedText(percentage) + " %");
                    viewHolder.mCandidateCountProgressText.setText("Kura " + UraisiDetails.get(position).getmCandidateSuccess());
                    viewHolder.mCandidateChoose.setVisibility(View.GONE);
                } else {
                    viewHolder.mCandidatePartySlogan.setVisibility(View.VISIBLE);
                    viewHolder.mCandidateSuccess.setVisibility(View.GONE);
                    viewHolder.mCandidateProgressText.setVisibility(View.GONE);
                    viewHolder.mCandidateCountProgressText.setVisibility(View.GONE);
                }

                // A positive favourite value sets the heart icon and forces the button visible,
                // overriding the GONE set in the voted branch. Otherwise only the icon changes and
                // the visibility is left as it was.
                if (UraisiDetails.get(position).getMyFavouriteCandidate() > 0) {
                    viewHolder.mCandidateChoose.setImageResource(R.drawable.ic_action_favorite);
                    viewHolder.mCandidateChoose.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.mCandidateChoose.setImageResource(R.drawable.kurayangu_vote);
                }

                // Listeners are attached again on every bind so that they capture this row's
                // position. A recycled row would otherwise report the position of its earlier
                // entry.
                viewHolder.mCandidateChoose.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mCallback.chooseCandidate(position);
                            }
                        });


                // asBitmap delivers a Bitmap so that Palette can sample it. The super call places
                // that bitmap into the logo view before the colours are computed.
                Glide.with(mContext)
                        .load(Utility.LOAD_IMAGE
                                + UraisiDetails.get(position).getmCandidatePartyLogo())
                        .asBitmap()
                        .into(new BitmapImageViewTarget(viewHolder.mCandidatePartyLogo) {
                            @Override
                            public void onResourceReady(Bitmap bitmap, GlideAnimation anim) {
                                super.onResourceReady(bitmap, anim);
                                // Palette runs off the main thread and reports back later.
                                // Swatches are tried in a fixed order: vibrant, dark vibrant,
                                // light vibrant, dark muted, light muted. The first non-null
                                // swatch colours both the party text and the flag. If all are
                                // null, both keep their previous colours.
                                Palette.generateAsync(bitmap, new Palette.PaletteAsyncListener() {
                                    @Override
                                    public void onGenerated(Palette palette) {
                                        Palette.Swatch vibrant = palette.getVibrantSwatch();
                                        Palette.Swatch darkVibrantSwatch = palette.getDarkVibrantSwatch();
                                        Palette.Swatch lightVibrantSwatch = palette.getLightVibrantSwatch();
                                        Palette.Swatch darkMutedSwatch = palette.getDarkMutedSwatch();
                                        Palette.Swatch lightMutedSwatch = palette.getLightMutedSwatch();

                                        if (vibrant != null) {
                                            viewHolder.mCandidatePoAffiliation.setTextColor(vibrant.getRgb());
                                            viewHolder.kibendera.setColorFilter(vibrant.getRgb());
                                        } else if (darkVibrantSwatch != null) {
                                            viewHolder.mCandidatePoAffiliation.setTextColor(darkVibrantSwatch.getRgb());
                                            viewHolder.kibendera.setColorFilter(darkVibrantSwatch.getRgb());
                                        } else if (lightVibrantSwatch != null) {
                                            viewHolder.mCandidatePoAffiliation.setTextColor(lightVibrantSwatch.getRgb());
                                            viewHolder.kibendera.setColorFilter(lightVibrantSwatch.getRgb());
                                        } else if (darkMutedSwatch != null) {
                                            viewHolder.mCandidatePoAffiliation.setTextColor(darkMutedSwatch.getRgb());
                                            viewHolder.kibendera.setColorFilter(darkMutedSwatch.getRgb());
                                        } else if (lightMutedSwatch != null) {
                                            viewHolder.mCandidatePoAffiliation.setTextColor(lightMutedSwatch.getRgb());
                                            viewHolder.kibendera.setColorFilter(lightMutedSwatch.getRgb());
                                        }
                                    }
                                });
                            }
                        });

                // Tapping the logo toggles between the slogan and the progress group, using the
                // progress bar's isShown() as the current state.
                viewHolder.mCandidatePartyLogo.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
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


                // The whole card opens ActivityProfile. The entry is read by position when the
                // click happens, not when the row was bound. The "extra_username" extra carries
                // the avatar value.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent profileIntent = new Intent(mContext, ActivityProfile.class);
                        profileIntent.putExtra("extra_username", UraisiDetails.get(position).getmCandidateAvator());
                        profileIntent.putExtra("extra_profile", UraisiDetails.get(position).getmCandidateProfile());
                        profileIntent.putExtra("extra_vote_count", UraisiDetails.get(position).getmCandidateSuccess());
                        profileIntent.putExtra("chama", UraisiDetails.get(position).getmCandidatePoAffiliation());
                        profileIntent.putExtra("mgombea_name", UraisiDetails.get(position).getmCandidateName());
                        profileIntent.putExtra("is_voted", mCallback.checkIfVoted());
                        mContext.startActivity(profileIntent);
                    }
                });


                viewHolder.mActionShare.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The message joins the capitalised name, the party and the store link
                        // string, and is handed to a popup rather than shared directly.
                        String ShareMessage = "#KuraYanguApp Mpigie kura mgombea "
                                + Utility.capitalizeFirstLetter(UraisiDetails.get(position).getmCandidateName())
                                + "Kupitia chama cha " + UraisiDetails.get(position).getmCandidatePoAffiliation()
                                + " kupitia Kura Yangu App : " +
                                mContext.getResources().getString(R.string.google_play_link);

                        // The popup is anchored to the share icon of this row.
                        shareSpecificMbungeDialog(ShareMessage, viewHolder.mActionShare);
                    }
                });

                break;
            case TYPE_COUNTS:
                // A recycled summary row still holds the lines from its last bind, so they are
                // cleared first. Without this, lines would pile up on every scroll.
                viewHolder.mResultLayout.removeAllViews();
                viewHolder.mMpakaSasa.setTypeface(MainActivity.Roboto_Bold);


                String ShareMessage = "Kutokana na #KuraYanguApp maoni ya Uraisi mpaka sasa : ";

                // The loop walks the whole list rather than the current position and skips summary
                // entries. The test works because TYPE_COUNTS and the summary getType() value are
                // both 1.
                for (Uraisi output : UraisiDetails) {
                    if (output.getType() != TYPE_COUNTS) {
                        float percentage = calculatePercentage(output.getmCandidateSuccess());

                        // Each candidate line is built in code as a horizontal row of name, vote
                        // count and percentage. setPadding takes pixels, while setTextSize(13) is
                        // in scaled pixels.
                        final LinearLayout singleCandidateResult = new LinearLayout(mContext);
                        singleCandidateResult.setOrientation(LinearLayout.HORIZONTAL);
                        singleCandidateResult.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                        TextView candidateName = new TextView(mContext);
                        candidateName.setTypeface(MainActivity.Roboto_Regular);
                        candidateName.setTextColor(mContext.getResources().getColor(R.color.header_text_color));
                        candidateName.setText(output.getmCandidateName());
                        candidateName.setPadding(16, 16, 8, 0);
                        candidateName.setTextSize(13);
                        candidateName.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));


                        TextView candidateVoteCount = new TextView(mContext);
                        candidateVoteCount.setTypeface(MainActivity.Roboto_Bold);
                        candidateVoteCount.setTextColor(mContext.getResources().getColor(R.color.my_primary));
                        candidateVoteCount.setText("Kura " + output.getmCandidateSuccess());
                        candidateVoteCount.setPadding(8, 16, 8, 0);
                        candidateVoteCount.setTextSize(14);
                        candidateVoteCount.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                        TextView candidateVotePercent = new TextView(mContext);
                        candidateVotePercent.setTypeface(MainActivity.Roboto_Bold);
                        candidateVotePercent.setTextColor(mContext.getResources().getColor(R.color.header_text_color));
                        candidateVotePercent.setText(Utility.getNumberFormatedText(percentage) + "%");
                        candidateVotePercent.setPadding(8, 16, 8, 0);
                        candidateVotePercent.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                        singleCandidateResult.addView(candidateName);
                        singleCandidateResult.addView(candidateVoteCount);
                        singleCandidateResult.addView(candidateVotePercent);

                        // The text grows by one "Name Kura N (P%) , " segment per candidate. With
                        // two candidates the message ends after the second separator.
                        ShareMessage += output.getmCandidateName() + " Kura " + output.getmCandidateSuccess()
                                + " (" + Utility.getNumberFormatedText(percentage) + "%) , ";

                        viewHolder.mResultLayout.addView(singleCandidateResult);
                    }
                }

                TextView candidateTotalVote = new TextView(mContext);
                candidateTotalVote.setTypeface(MainActivity.Roboto_Bold);
                candidateTotalVote.setTextColor(mContext.getResources().getColor(R.color.header_text_color));
                // The total comes from the callback and is not summed from the list, so it can
                // differ from the sum of the lines above it.
                candidateTotalVote.setText("Jumla ya kura " + mCallback.getTotalCount());
                candidateTotalVote.setPadding(8, 16, 8, 0);
                candidateTotalVote.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                viewHolder.mResultLayout.addView(candidateTotalVote);

                // The anonymous listener can only capture an effectively final local, and
                // ShareMessage is reassigned inside the loop, so a final copy is taken.
                final String finalShareMessage = ShareMessage;
                viewHolder.mActionShare.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mCallback.shareFullDetails(finalShareMessage);
                    }
                });
                break;
        }
        return convertView;
    }


    /**
     * Returns a percentage of the callback total: 25 votes out of 200 gives 12.5. A total of zero
     * gives 0.
     */
    private float calculatePercentage(long count) {
        // The division below is done in double, so without this guard a zero total would yield NaN
        // or Infinity instead of throwing.
        if (mCallback.getTotalCount() == 0) {
            return 0;
        }
        return (float) ((count * 1.0) / (mCallback.getTotalCount()) * 100.0);
    }

    /**
     * Must be called before the adapter is attached to a list, because getView uses the callback
     * on the first bind.
     */
    public void setCallbacks(CallBack listener) {
        mCallback = listener;
    }

    /**
     * Shows a popup menu from the mnadi resource next to the given view. Only the action_mnadi
     * item forwards the message to the callback.
     */
    private void shareSpecificMbungeDialog(final String ShareMessage, View view) {
        PopupMenu popup = new PopupMenu(mContext, view);
        popup.getMenuInflater().inflate(R.menu.mnadi, popup.getMenu());

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.action_mnadi) {
                    mCallback.shareFullDetails(ShareMessage);
                }
                // Returns true for every item, so the click is consumed even when no action ran.
                return true;
            }
        });
        popup.show();
    }

    /**
     * Implemented by the host to supply vote state and totals and to receive vote and share
     * requests from the rows.
     */
    public interface CallBack {
        /**
         * Receives the adapter position of the card whose vote button was tapped.
         */
        void chooseCandidate(int position);

        /**
         * Receives the finished share text from a card's popup or from the summary row.
         */
        void shareFullDetails(String shareMessage);

        /**
         * Queried on every card bind and on every profile click, so its answer can change between
         * calls.
         */
        boolean checkIfVoted();

        /**
         * Denominator for every percentage shown. With zero, calculatePercentage gives 0.
         */
        long getTotalCount();
    }

    /**
     * Caches the views of one row. Which fields are set depends on the row type, and mActionShare
     * is the only field filled for both types.
     */
    static class ViewHolder {
        TextView mCandidateName;
        TextView mCandidatePoAffiliation;
        TextView mCandidatePartySlogan;
        TextView mCandidateProgressText;
        TextView mCandidateCountProgressText;
        ImageView mCandidateAvator;
        ImageView mCandidatePartyLogo;
        ProgressBar mCandidateSuccess;
        ImageView mCandidateChoose;
        ImageView mActionShare;
        ImageView kibendera;
        LinearLayout mResultLayout;
        TextView mMpakaSasa;
    }
}
