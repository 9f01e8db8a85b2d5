/*
 * Pushes messages into the GCM listener service and checks the notification it posts, the screen
 * that notification opens, and the session settings that tagged messages change. The tests also
 * check how the registration service stores, sends and subscribes its token. push starts the
 * listener with one message, and notification() reads notification id 0, so each posted message
 * replaces the one before and null means nothing was posted. register runs the registration
 * service on the test thread, then lets queued work finish. countRegistrations counts the
 * "registrationComplete" local broadcasts in the registrations field.
 */
package com.fenvezo.kurayangu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;

import com.fenvezo.kurayangu.data.KuraYanguContract;
import com.fenvezo.kurayangu.gcm.KuraYanguGcmListenerService;
import com.fenvezo.kurayangu.gcm.RegistrationIntentService;
import com.fenvezo.kurayangu.utilities.SessionManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class GcmTest extends AppTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SessionManager session = new SessionManager(app);
    /**
     * Incremented by the receiver that countRegistrations installs; a test reads it only after
     * calling countRegistrations.
     */
    private int registrations;

    /** A message as GCM hands it to the listener. */
    private void push(String message) {
        Intent intent = new Intent().putExtra("from", "/topics/global").putExtra("message", message);
        // startCommand(0, 1) passes flags 0 and start id 1, so the listener handles exactly this
        // one intent.
        Robolectric.buildService(KuraYanguGcmListenerService.class, intent).create().startCommand(0, 1);
    }

    private Notification notification() {
        // Returns null when no notification with id 0 was posted, which the tests use to prove a
        // message stayed silent.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
    }

    private Intent opens(Notification notification) {
        // contentIntent is a PendingIntent; its shadow returns the Intent it wraps, so the tests
        // can read the target screen and extras.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    private void register() {
        // handleIntent runs the service's work synchronously, so the token and the sent flag are
        // set when this returns.
        Robolectric.buildIntentService(RegistrationIntentService.class, new Intent()).create().handleIntent();
        idleUntil(() -> true);
    }

    private void countRegistrations() {
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                registrations++;
            }
        }, new IntentFilter("registrationComplete"));
    }

    @Test
    public void messagesNotifyAndOpenTheirScreens() {
        // A #MADAYALEO message keeps its whole text, tag included, and opens ActivityMaoni for the
        // Raisi candidate type with the default sound.
        push("#MADAYALEO Mada ya leo: ajira kwa vijana");
        Notification mada = notification();
        assertEquals("#MADAYALEO Mada ya leo: ajira kwa vijana", shadowOf(mada).getContentText());
        assertEquals(ActivityMaoni.class.getName(), opens(mada).getComponent().getClassName());
        assertEquals("Raisi", opens(mada).getStringExtra("candidate_type"));
        assertEquals(Settings.System.DEFAULT_NOTIFICATION_URI, mada.sound);

        // The #notify JSON's reply object supplies the text "reply_name Katoa maoni kuhusu
        // "comment"". It also maps comment_id to extra_key, name to extra_username, comment to
        // extra_maoni and app_id to commentator_app_id, and reload is set to true.
        push("#notify {\"reply\":{\"comment_id\":7,\"name\":\"Neema\",\"comment\":\"Barabara zijengwe\","
                + "\"reply_name\":\"Ali\",\"app_id\":\"neema-app\"}}");
        Notification reply = notification();
        assertEquals("Ali Katoa maoni kuhusu \"Barabara zijengwe\"", shadowOf(reply).getContentText());
        Intent replyScreen = opens(reply);
        assertEquals(ActivityMaoniReply.class.getName(), replyScreen.getComponent().getClassName());
        assertEquals(7L, replyScreen.getLongExtra("extra_key", 0));
        assertEquals("Neema", replyScreen.getStringExtra("extra_username"));
        assertEquals("Barabara zijengwe", replyScreen.getStringExtra("extra_maoni"));
        assertEquals("neema-app", replyScreen.getStringExtra("commentator_app_id"));
        assertTrue(replyScreen.getBooleanExtra("reload", false));
        // A second reply reuses id 0, and its intent carries the new comment's extras (8 and "Maji
        // safi"), so the first reply's extras are not kept.
        push("#notify {\"reply\":{\"comment_id\":8,\"name\":\"Ali\",\"comment\":\"Maji safi\","
                + "\"reply_name\":\"Neema\",\"app_id\":\"ali-app\"}}");
        assertEquals(8L, opens(notification()).getLongExtra("extra_key", 0));
        assertEquals("Maji safi", opens(notification()).getStringExtra("extra_maoni"));

        // An untagged message opens MainActivity.
        push("Karibu kwenye uchaguzi");
        assertEquals("Karibu kwenye uchaguzi", shadowOf(notification()).getContentText());
        assertEquals(MainActivity.class.getName(), opens(notification()).getComponent().getClassName());
    }

    @Test
    public void tagsSetTheHeadersAndDeleteEmptiesTheTables() {
        // The text after the tag is trimmed, so "#raisi  Ajira kwa vijana " becomes "Ajira kwa
        // vijana"; header messages post no notification.
        push("#raisi  Ajira kwa vijana ");
        push("#mbunge Maji safi vijijini");
        assertEquals("Ajira kwa vijana", session.getHeaderText());
        assertEquals("Maji safi vijijini", session.getHeaderMbungeText());
        assertNull(notification());

        ContentValues jimbo = new ContentValues();
        jimbo.put("key", 1);
        jimbo.put("name", "Kilimani");
        app.getContentResolver().insert(KuraYanguContract.Jimbo.CONTENT_URI, jimbo);
        // A plain "DELETE" message empties the tables, which is checked here on Jimbo.
        push("DELETE");
        Cursor cursor = app.getContentResolver().query(KuraYanguContract.Jimbo.CONTENT_URI, null, null, null, null);
        assertEquals(0, cursor.getCount());
        cursor.close();
    }

    @Test
    public void eachKindFollowsItsOwnSettingAndSound() {
        // With the general setting off, an untagged message posts nothing, but #MADAYALEO still
        // notifies because it follows its own setting.
        session.setIsNotificationAllowed(false);
        push("Karibu");
        assertNull(notification());
        push("#MADAYALEO Mada ya leo");
        assertEquals("#MADAYALEO Mada ya leo", shadowOf(notification()).getContentText());

        session.setIsMadaNotificationAllowed(false);
        session.setIsNotifyNotificationAllowed(false);
        // With the mada and notify settings off, neither message posts, so notification 0 still
        // holds the earlier mada text.
        push("#MADAYALEO Mada nyingine");
        push("#notify {\"reply\":{}}");
        assertEquals("#MADAYALEO Mada ya leo", shadowOf(notification()).getContentText());

        session.setIsNotificationAllowed(true);
        // A stored sound URI replaces the default sound; turning sound off then leaves the
        // notification's sound null.
        session.setNotificationSound("content://media/internal/audio/media/12");
        push("Karibu");
        assertEquals(Uri.parse("content://media/internal/audio/media/12"), notification().sound);
        session.setIsNotificationSoundAllowed(false);
        push("Karibu tena");
        assertNull(notification().sound);
    }

    @Test
    public void registrationKeepsTheTokenSendsItOnceAndSubscribes() throws Exception {
        countRegistrations();
        // The first run stores a non-empty token as the user app key, marks it sent and records
        // the global topic subscription under that token. It broadcasts once.
        register();
        String key = session.getUserAppKey();
        assertFalse(key.isEmpty());
        assertTrue(session.isKeySentToServer());
        assertEquals(key, app.getSharedPreferences("gcm_subscriptions", 0).getString("/topics/global", null));
        assertEquals(1, registrations);

        // With the backend down, a rerun keeps the same key marked sent and still broadcasts, so
        // registrations reaches 2.
        Backend.stop();
        try {
            register();
        } finally {
            Backend.start();
        }
        assertTrue(session.isKeySentToServer());
        assertEquals(key, session.getUserAppKey());
        assertEquals(2, registrations);

        // GCM hands out a new token (the stand-in keeps its tokens in "instance_id"). It is sent,
        // though the old one was.
        app.getSharedPreferences("instance_id", 0).edit().clear().commit();
        Backend.stop();
        try {
            register();
        } finally {
            Backend.start();
        }
        // The new token replaces the stored key, and with the backend down it ends up unsent.
        assertFalse(key.equals(session.getUserAppKey()));
        assertFalse(session.isKeySentToServer());
    }

    @Test
    public void failedSendLeavesTheTokenUnsent() throws Exception {
        countRegistrations();
        // When the first send fails, the token is still stored and one broadcast still goes out,
        // but the sent flag stays false.
        Backend.stop();
        try {
            register();
        } finally {
            Backend.start();
        }
        assertFalse(session.getUserAppKey().isEmpty());
        assertFalse(session.isKeySentToServer());
        assertEquals(1, registrations);
    }
}
