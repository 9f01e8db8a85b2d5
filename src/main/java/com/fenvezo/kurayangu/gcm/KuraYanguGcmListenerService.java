/*
 * Receives pushed cloud messages and routes each one by its text. An exact "delete" (any case)
 * runs the database helper's upgrade step. Text containing "#raisi" or "#mbunge" is stored as one
 * of two header strings, and "#MADAYALEO", "#notify" or anything else posts a notification. The
 * branches are tested in that order, so a message matching several tags takes the first. Each
 * notification kind checks its own on/off switch in SessionManager before posting. All three
 * posting methods share the same sound rule and notification id.
 */
package com.fenvezo.kurayangu.gcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GcmListenerService;
import com.fenvezo.kurayangu.ActivityMaoni;
import com.fenvezo.kurayangu.ActivityMaoniReply;
import com.fenvezo.kurayangu.MainActivity;
import com.fenvezo.kurayangu.R;
import com.fenvezo.kurayangu.data.KuraYanguDbHelper;
import com.fenvezo.kurayangu.utilities.SessionManager;
import com.fenvezo.kurayangu.utilities.Utility;

import org.json.JSONObject;

/**
 * Its only entry point is onMessageReceived, and the three private senders are called only from
 * there.
 */
public class KuraYanguGcmListenerService extends GcmListenerService {

    private static final String TAG = "KuraYanguGcmService";

    /**
     * Called when message is received.
     *
     * @param from SenderID of the sender.
     * @param data Data bundle containing message data as key/value pairs.
     *             For Set of keys use data.keySet().
     */
    @Override
    public void onMessageReceived(String from, Bundle data) {
        // All routing depends on the text under the "message" key; the sender id is only logged.
        String message = data.getString("message");
        Log.d(TAG, "From: " + from);
        Log.d(TAG, "Message: " + message);

        //check if database should be deleted
        if(message.equalsIgnoreCase("delete")) {
            //delete database
            KuraYanguDbHelper mKuraYanguDbHelper = new KuraYanguDbHelper(getApplicationContext());
            // Opening the database here provides the handle that the upgrade call below needs.
            SQLiteDatabase db = mKuraYanguDbHelper.getReadableDatabase();
            // Calls the helper's upgrade routine directly with equal old and new versions (1 and
            // 1), so it runs on this server command rather than on a schema version change.
            mKuraYanguDbHelper.onUpgrade(db, 1, 1);
            // Releases the helper's open connection once the upgrade step has run.
            mKuraYanguDbHelper.close();
            Log.d(TAG, "Database deleted: by message from server " + message);
        }
        //check if message contains a heading notification change
        else if(message.contains("#raisi")){
            //remove the tag from message
            String headerText = message.replace("#raisi","").trim();
            //change the header text
            SessionManager mSessionManager = new SessionManager(getApplicationContext());
            // For "#raisi Hello all" the stored value is "Hello all": every occurrence of the tag
            // is removed, not just a leading one, and the ends are trimmed.
            mSessionManager.setHeaderText(headerText);
        }
        //check if message contains a heading notification change
        else if(message.contains("#mbunge")){
            //remove the tag from message
            String headerText = message.replace("#mbunge","").trim();
            //change the header text
            SessionManager mSessionManager = new SessionManager(getApplicationContext());
            // Works like the "#raisi" branch but writes the second header key; a message holding
            // both tags never gets here, because "#raisi" is tested first.
            mSessionManager.setHeaderMbungeText(headerText);
        }
        //check if message mada notification to be send
        else if(message.contains("#MADAYALEO")){

            // Unlike the other tagged branches, this one keeps the "#MADAYALEO" tag in the shown
            // text; only surrounding whitespace is trimmed.
            String notification = message.trim();
            // This fixed value is what reaches ActivityMaoni as "candidate_type"; this branch
            // never sends any other.
            String candidateType = "Raisi";
            SessionManager mSessionManager = new SessionManager(getApplicationContext());
            // This kind has its own switch, separate from the general and "#notify" switches, and
            // it defaults to on when never set.
            if(mSessionManager.isMadaNotificationAllowed()){
                //send mada notification
                sendMadaNotification(notification, candidateType);
            }
        }
        else if(message.contains("#notify")){
            Log.v("js", "message received " + message);
            //send message by removing #notify first
            String msg = message.replace("#notify", "").trim();
            // After "#notify" is stripped, the remainder must be a JSON object with a "reply"
            // member for sendNotifyNotification to fill in its fields.
            SessionManager mSessionManager = new SessionManager(getApplicationContext());
            if(mSessionManager.isNotifyNotificationAllowed())
                sendNotifyNotification(msg);

        }
        else {
            SessionManager mSessionManager = new SessionManager(getApplicationContext());
            // A message that matches no tag is shown verbatim, gated by the general switch, which
            // defaults to on.
            if(mSessionManager.isNotificationAllowed())
                sendNotification(message);
        }
	}

	/**
     * Create and show a simple notification containing the received GCM message.
     *
     * @param message GCM message received.
     */
    private void sendNotification(String message) {
        // Tapping opens MainActivity; CLEAR_TOP reuses a running instance by closing the
        // activities above it.
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT lets the pending intent fire once. Request code 0 is shared with the other
        // senders, but their intents target other activities, so the system keeps them apart.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);




        NotificationCompat.Builder notificationBuilder;

        //check if sound is allowed
        SessionManager mSessionManager = new SessionManager(getApplicationContext());
        // When sound is off, the builder below gets no setSound call.
        boolean isSoundAllowed =  mSessionManager.isNotificationSoundAllowed();
        if(isSoundAllowed){
            String notificationSound = mSessionManager.getNotificationSound();
            Uri defaultSoundUri;

            // An empty stored sound, the default when none was chosen, falls back to the system
            // notification tone; any other value is parsed as a URI exactly as stored.
            if(notificationSound.isEmpty())
                defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            else
                defaultSoundUri = Uri.parse(notificationSound);


            // The two builders differ only in setSound; PRIORITY_HIGH and auto-cancel apply either
            // way.
            notificationBuilder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.mipmap.ic_notification)
                    .setContentTitle(getApplicationContext().getResources().getString(R.string.app_name))
                    .setContentText(message)
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setAutoCancel(true)
                    .setSound(defaultSoundUri)
                    .setContentIntent(pendingIntent);
        }

        else{
            notificationBuilder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.mipmap.ic_notification)
                    .setContentTitle(getApplicationContext().getResources().getString(R.string.app_name))
                    .setContentText(message)
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent);
        }


        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Every notification this service posts uses id 0, so each new one replaces whatever the
        // service showed last.
        notificationManager.notify(0, notificationBuilder.build());
    }

    /**
     * Create and show a notification about a reply, parsed from the received GCM message.
     *
     * @param message GCM message received.
     */
    private void sendNotifyNotification(String message) {
        // These defaults cover a failed parse. If parsing fails partway, fields read before the
        // failure keep their values, the rest stay as set here, and the notification is still
        // posted.
        long comment_id = 0;
        String username = "";
        String sentence = "";
        String shortSentence = "";
        String app_id = "";
        try{
            // Expected shape: {"reply": {"comment_id": 42, "name": ..., "comment": ...,
            // "reply_name": ..., "app_id": ...}}. A missing key throws and ends the reads at that
            // point.
            JSONObject obj = new JSONObject(message);
            //get the reply object
            JSONObject reply = obj.getJSONObject("reply");
            comment_id = reply.getLong("comment_id") ;
            username = reply.getString("name");
            sentence = reply.getString("comment");
            // The result is reply_name + " Katoa maoni kuhusu \"" + the shortened comment + "\"",
            // with the shortening done by Utility.getShortString.
            shortSentence = reply.getString("reply_name").concat(" Katoa maoni kuhusu \"")
                    .concat(Utility.getShortString(sentence) + "\"");
            app_id = reply.getString("app_id");
        }
        catch(Exception e){
            // Any exception, including a malformed payload, stops here after logging, and control
            // continues to build the notification.
            Log.v("js", "exception imetokea");
        }



        Intent intent = new Intent(this, ActivityMaoniReply.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // These extras hand the parsed reply to ActivityMaoniReply: comment_id goes under
        // "extra_key" and the commenter's app id under "commentator_app_id".
        intent.putExtra("extra_key", comment_id);
        intent.putExtra("extra_username", username);
        intent.putExtra("extra_maoni", sentence);
        intent.putExtra("commentator_app_id",app_id);
        intent.putExtra("reload", true);

        // UPDATE_CURRENT puts this reply's extras into a pending intent left by an earlier one.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);


        NotificationCompat.Builder notificationBuilder;

        //check if sound is allowed
        SessionManager mSessionManager = new SessionManager(getApplicationContext());
        boolean isSoundAllowed =  mSessionManager.isNotificationSoundAllowed();
        if(isSoundAllowed){
            String notificationSound = mSessionManager.getNotificationSound();
            Uri defaultSoundUri;

            if(notificationSound.isEmpty())
                defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            else
                defaultSoundUri = Uri.parse(notificationSound);


            // The content text is the built summary, not the raw message; it stays empty if
            // parsing failed before reply_name was read.
            notificationBuilder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.mipmap.ic_notification)
                    .setContentTitle(getApplicationContext().getResources().getString(R.string.app_name))
                    .setContentText(shortSentence)
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setAutoCancel(true)
                    .setSound(defaultSoundUri)
                    .setContentIntent(pendingIntent);
        }

        else{
            notificationBuilder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.mipmap.ic_notification)
                    .setContentTitle(getApplicationContext().getResources().getString(R.string.app_name))
                    .setContentText(shortSentence)
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent);
        }


        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Because it shares id 0 with the other senders, a reply notification replaces any earlier
        // notification from this service.
        notificationManager.notify(0, notificationBuilder.build());
    }

    /**
     * Posts a notification that opens ActivityMaoni, showing the text as passed, tag included.
     */
    private void sendMadaNotification(String message, String raisiMbunge){
        Intent intent = new Intent(this, ActivityMaoni.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // raisiMbunge is forwarded unchanged as "candidate_type"; its only caller passes "Raisi".
        intent.putExtra("candidate_type", raisiMbunge);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);

        NotificationCompat.Builder notificationBuilder;

        //check if sound is allowed
        SessionManager mSessionManager = new SessionManager(getApplicationContext());
        boolean isSoundAllowed =  mSessionManager.isNotificationSoundAllowed();
        if(isSoundAllowed){
            String notificationSound = mSessionManager.getNotificationSound();
            Uri defaultSoundUri;

            if(notificationSound.isEmpty())
                defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            else
                defaultSoundUri = Uri.parse(notificationSound);


            notificationBuilder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.mipmap.ic_notification)
                    .setContentTitle(getApplicationContext().getResources().getString(R.string.app_name))
                    .setContentText(message)
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setAutoCancel(true)
                    .setSound(defaultSoundUri)
                    .setContentIntent(pendingIntent);
        }

        else{
            notificationBuilder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.mipmap.ic_notification)
                    .setContentTitle(getApplicationContext().getResources().getString(R.string.app_name))
                    .setContentText(message)
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent);
        }


        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(0, notificationBuilder.build());
    }

}
