/*
 * Binds a list of Maoni records to rows inflated from maoni_list_item, keeping each row's child
 * views in a ViewHolder stored as the row's tag so reused rows skip lookups. getView fills each
 * row from the record at its position: author, formatted post time and text. It shows a reply
 * badge only when the record has replies, and a location strip only when its location is
 * non-empty. Taps on the share icon, reply badge and reply icon go to the CallBack given through
 * setCallbacks, which must be set before any row is tapped, since the listeners call it directly.
 */
package com.fenvezo.kurayangu.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvezo.kurayangu.ActivityMaoni;
import com.fenvezo.kurayangu.R;
import com.fenvezo.kurayangu.data.Maoni;
import com.fenvezo.kurayangu.utilities.Utility;

import java.util.ArrayList;

public class MaoniListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * The caller's list is held by reference, so getCount and getView always read its current
     * contents.
     */
    private ArrayList<Maoni> MaoniDetails;
    private Context mContext;
    /**
     * Null until setCallbacks is called; every click listener calls it directly.
     */
    private CallBack mCallback;

    public MaoniListAdapter(Context context, ArrayList<Maoni> MaoniData) {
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
        // The position doubles as the id, so ids shift when items are inserted or removed ahead of
        // a row.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A null convertView means no row is free for reuse: inflate one, look up its children
        // once and keep them in the holder so later binds skip findViewById.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.maoni_list_item, parent, false);
            viewHolder.mUserName = (TextView) convertView.findViewById(R.id.user_name);
            viewHolder.mUserDate = (TextView) convertView.findViewById(R.id.post_time);
            viewHolder.mUserMaoni = (TextView) convertView.findViewById(R.id.maoni);
            viewHolder.mUserAvator = (ImageView) convertView.findViewById(R.id.user_avator);
            viewHolder.mImageTwitter = (ImageView) convertView.findViewById(R.id.image_twitter);
            viewHolder.mImageReply = (ImageView) convertView.findViewById(R.id.image_reply);
            viewHolder.mLocationImage = (ImageView) convertView.findViewById(R.id.location_image);
            viewHolder.mReplyLayout = (RelativeLayout) convertView.findViewById(R.id.reply_layout);
            viewHolder.mLocationLayout = (LinearLayout) convertView.findViewById(R.id.location_layout);
            viewHolder.mReplyCount = (TextView) convertView.findViewById(R.id.reply_count);
            viewHolder.mLocation = (TextView) convertView.findViewById(R.id.location);
            // Tints depend only on resources, not on the item, so they are set once at inflation
            // and stay on the row when it is reused.
            viewHolder.mUserAvator.setColorFilter(mContext.getResources().getColor(R.color.my_primary_text));
            viewHolder.mImageTwitter.setColorFilter(mContext.getResources().getColor(R.color.window_background));
            viewHolder.mImageReply.setColorFilter(mContext.getResources().getColor(R.color.window_background));
            viewHolder.mLocationImage.setColorFilter(mContext.getResources().getColor(R.color.window_background));
            convertView.setTag(viewHolder);
        } else {
            // Reused row: the holder attached as its tag at inflation is read back.
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Reply badge: a count of 0 hides it, 1 shows "Jibu 1", and 3 shows "Majibu 3".
        if (MaoniDetails.get(position).getReplyCount() > 0) {
            viewHolder.mReplyLayout.setVisibility(View.VISIBLE);
            if (MaoniDetails.get(position).getReplyCount() > 1)
                viewHolder.mReplyCount.setText("Majibu " + MaoniDetails.get(position).getReplyCount());
            else
                viewHolder.mReplyCount.setText("Jibu " + MaoniDetails.get(position).getReplyCount());
        } else {
            // Both branches set visibility explicitly because a reused row may still carry the
            // state of the item it last showed.
            viewHolder.mReplyLayout.setVisibility(View.GONE);
        }

        // An empty location hides the location strip; any other value is shown as is.
        if (!MaoniDetails.get(position).getLocation().isEmpty()) {
            viewHolder.mLocationLayout.setVisibility(View.VISIBLE);
            viewHolder.mLocation.setText(MaoniDetails.get(position).getLocation());
        } else {
            viewHolder.mLocationLayout.setVisibility(View.GONE);
        }

        viewHolder.mUserName.setText(MaoniDetails.get(position).getUserName());
        // The record's raw date becomes display text through Utility.getTimePostString.
        viewHolder.mUserDate.setText(Utility.getTimePostString(MaoniDetails.get(position).getDate()));
        viewHolder.mUserMaoni.setText(MaoniDetails.get(position).getMaoni());

        // Typefaces are read from static fields of ActivityMaoni each time a row is bound.
        viewHolder.mUserName.setTypeface(ActivityMaoni.Roboto_Bold);
        viewHolder.mUserDate.setTypeface(ActivityMaoni.Roboto_Regular);
        viewHolder.mUserMaoni.setTypeface(ActivityMaoni.Roboto_Regular);
        viewHolder.mReplyCount.setTypeface(ActivityMaoni.Roboto_Light);
        // New listeners replace the old ones on every bind, so each captures the current position
        // and acts on the item the row now shows.
        viewHolder.mImageTwitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCallback.shareViaTwitter(MaoniDetails.get(position).getMaoni());
            }
        });
        viewHolder.mReplyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes both the record and its position so the receiver knows which row was
                // opened.
                mCallback.openMaoniReply(MaoniDetails.get(position), position);
            }
        });
        // The reply icon fires the same callback as tapping the reply badge.
        viewHolder.mImageReply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCallback.openMaoniReply(MaoniDetails.get(position), position);
            }
        });

        return convertView;
    }

    public void setCallbacks(CallBack listener) {
        mCallback = listener;
    }

    /**
     * Implemented by the host to handle row actions; it gets the tapped record and position, or
     * just the text for sharing.
     */
    public interface CallBack {
        void openMaoniReply(Maoni mMaoni, int position);
        void shareViaTwitter(String maoni);
    }

    static class ViewHolder {
        TextView mUserName;
        TextView mUserDate;
        ImageView mUserAvator;
        TextView mUserMaoni;
        ImageView mImageTwitter;
        ImageView mImageReply;
        TextView mReplyCount;
        ImageView mLocationImage;
        TextView mLocation;
        LinearLayout mLocationLayout;
        RelativeLayout mReplyLayout;
    }
}
