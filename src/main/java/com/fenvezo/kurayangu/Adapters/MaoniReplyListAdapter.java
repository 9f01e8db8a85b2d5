/*
 * Binds a list of Maoni replies to rows inflated from maoni_reply_list_item, reusing rows through
 * a ViewHolder kept in each view's tag. getView fills author, formatted time and text, and shows
 * the location strip only for a non-empty location. Taps on the share icon go to the CallBack
 * given through setCallbacks. Unlike MaoniListAdapter, it has no reply badge or reply action, and
 * its typefaces come from ActivityMaoniReply.
 */
package com.fenvezo.kurayangu.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvezo.kurayangu.ActivityMaoniReply;
import com.fenvezo.kurayangu.R;
import com.fenvezo.kurayangu.data.Maoni;
import com.fenvezo.kurayangu.utilities.Utility;

import java.util.ArrayList;

public class MaoniReplyListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * The caller's list is held by reference; getCount and getView read it directly on each call.
     */
    private ArrayList<Maoni> MaoniDetails;
    private Context mContext;
    /**
     * Must be set through setCallbacks before the share icon is tapped, because the listener calls
     * it directly.
     */
    private CallBack mCallback;

    public MaoniReplyListAdapter(Context context, ArrayList<Maoni> MaoniData) {
        mContext = context;
        MaoniDetails = MaoniData;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return MaoniDetails.size();
    }

    @Override
    public Object getItem(int position) {
        return MaoniDetails.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids change when the list is reordered or items are
        // inserted.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Views are inflated, looked up and tinted only when no row is free for reuse; the holder
        // saves repeated findViewById calls on later binds.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.maoni_reply_list_item, parent, false);
            viewHolder.mUserName = (TextView) convertView.findViewById(R.id.user_name);
            viewHolder.mUserDate = (TextView) convertView.findViewById(R.id.post_time);
            viewHolder.mUserMaoni = (TextView) convertView.findViewById(R.id.maoni);
            viewHolder.mUserAvator = (ImageView) convertView.findViewById(R.id.user_avator);
            viewHolder.mLocationImage = (ImageView) convertView.findViewById(R.id.location_image);
            viewHolder.mImageTwitter = (ImageView) convertView.findViewById(R.id.image_twitter);
            viewHolder.mLocationLayout = (LinearLayout) convertView.findViewById(R.id.location_layout);
            viewHolder.mLocation = (TextView) convertView.findViewById(R.id.location);
            viewHolder.mUserAvator.setColorFilter(mContext.getResources().getColor(R.color.my_primary_text));
            viewHolder.mImageTwitter.setColorFilter(mContext.getResources().getColor(R.color.window_background));
            viewHolder.mLocationImage.setColorFilter(mContext.getResources().getColor(R.color.window_background));
            convertView.setTag(viewHolder);
        } else {
            // Reused row: the holder set at first inflation is read back from the tag.
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.mUserName.setText(MaoniDetails.get(position).getUserName());
        viewHolder.mUserDate.setText(Utility.getTimePostString(MaoniDetails.get(position).getDate()));
        viewHolder.mUserMaoni.setText(MaoniDetails.get(position).getMaoni());

        // Typefaces are read from static fields of ActivityMaoniReply on each bind.
        viewHolder.mUserName.setTypeface(ActivityMaoniReply.Roboto_Bold);
        viewHolder.mUserDate.setTypeface(ActivityMaoniReply.Roboto_Regular);
        viewHolder.mUserMaoni.setTypeface(ActivityMaoniReply.Roboto_Regular);
        // The listener is replaced on each bind so the captured position always matches the item
        // the row now shows.
        viewHolder.mImageTwitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCallback.shareViaTwitter(MaoniDetails.get(position).getMaoni());
            }
        });

        // Visibility is set in both branches because a reused row may still show the previous
        // item's location; an empty string hides the strip.
        if (!MaoniDetails.get(position).getLocation().isEmpty()) {
            viewHolder.mLocationLayout.setVisibility(View.VISIBLE);
            viewHolder.mLocation.setText(MaoniDetails.get(position).getLocation());
        } else {
            viewHolder.mLocationLayout.setVisibility(View.GONE);
        }

        return convertView;
    }

    public void setCallbacks(CallBack listener) {
        mCallback = listener;
    }

    /**
     * Only sharing is offered for replies; the callback receives the reply text.
     */
    public interface CallBack {
        void shareViaTwitter(String maoni);
    }

    /**
     * Holds the cached child views of one reply row for as long as that row view is reused.
     */
    static class ViewHolder {
        TextView mUserName;
        TextView mUserDate;
        ImageView mUserAvator;
        TextView mUserMaoni;
        ImageView mImageTwitter;
        ImageView mLocationImage;
        TextView mLocation;
        LinearLayout mLocationLayout;
    }
}
