package com.fenvezo.kurayangu.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gms.gcm.GcmPubSub;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.fenvezo.kurayangu.server.JSONParser;
import com.fenvezo.kurayangu.utilities.SessionManager;
import com.fenvezo.kurayangu.utilities.Utility;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Fetches a GCM token, stores it, sends it to the server once and subscribes to the topics. It
 * then broadcasts "registrationComplete" whether or not these steps succeeded.
 */
public class RegistrationIntentService extends IntentService {

    private static final String TAG = "RegIntentService";
    private static final String[] TOPICS = {"global"};

    private static final String LOAD_DATA_URL = Utility.LOAD_REGISTER_URL;
    private final String REGISTRATION_ID = "regId";
    private final String METHOD = "POST";

    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            // TAG is a string constant, so it is interned, and this lock is shared by every
            // instance in the process.
            synchronized (TAG) {
                InstanceID instanceID = InstanceID.getInstance(this);
                String token = instanceID.getToken("YOUR_GCM_SENDER_ID",
                        GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
                Log.i(TAG, "GCM Registration Token received");

                SessionManager mSessionManager = new SessionManager(getApplicationContext());
                // A token other than the stored one is new, and has not been sent yet.
                if (!token.equals(mSessionManager.getUserAppKey())) {
                    mSessionManager.setIsSentToServer(false);
                }
                // The token is stored before the server call, so the local key is set even when
                // sending fails.
                mSessionManager.setUserAppKey(token);

                sendRegistrationToServer(token);

                // Subscribe to topic channels
                subscribeTopics(token);
            }


        } catch (Exception e) {
                // Any failure here, including one in the server call or in topic subscription,
                // clears the sent flag, so the next run sends the token again.
                Log.d(TAG, "Failed to complete token refresh", e);
                SessionManager mSessionManager = new SessionManager(getApplicationContext());
                mSessionManager.setIsSentToServer(false);
        }
        // Notify that registration has completed
        Intent registrationComplete = new Intent("registrationComplete");
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
    }

    /**
     * Sends the registration token to the server, unless it has already been sent.
     *
     * @param token The new token.
     */
    private void sendRegistrationToServer(String token) {

        SessionManager mSessionManager = new SessionManager(getApplicationContext());
        // While this flag is true, the token is not sent again.
        boolean sentToken = mSessionManager.isKeySentToServer();

        // send the key to the server if it hasn't been sent before
        if (!sentToken) {
            String regId = token;

            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair(REGISTRATION_ID, regId));

            //send the data to the server
            JSONParser jsonParser = new JSONParser();
            JSONObject json = jsonParser.makeHttpRequest(LOAD_DATA_URL,
                    METHOD, params);
            String response = json.toString();
            // Success means the text "true" appears anywhere in the serialized response. Otherwise
            // the flag keeps its previous value.
            if (response.contains("true")) {
                //remember that the key was sent to the server
                mSessionManager.setIsSentToServer(true);
                mSessionManager.setUserAppKey(token);
            }
        }
    }

    /**
     * Subscribe to any GCM topics of interest, as defined by the TOPICS constant.
     *
     * @param token GCM token
     * @throws IOException if unable to reach the GCM PubSub service
     */
    private void subscribeTopics(String token) throws IOException {
        // Each topic name becomes "/topics/<name>", here only "/topics/global". An IOException
        // stops the remaining subscriptions.
        for (String topic : TOPICS) {
            GcmPubSub pubSub = GcmPubSub.getInstance(this);
            pubSub.subscribe(token, "/topics/" + topic, null);
        }
    }

}
