/*
 * Wraps one private shared-preferences file that holds notification switches, the sound choice,
 * two header texts, user and app identifiers, and whether the registration token was sent. Each
 * getter returns a fixed default when its key has never been written. Each setter writes through
 * the editor created in the constructor and commits at once. Callers create a fresh instance per
 * use, and all instances read and write the same file.
 */
package com.fenvezo.kurayangu.utilities;

import android.content.Context;
import android.content.SharedPreferences;

public class SessionManager {

    // Shared preferences file name
    private final String PREF_NAME = "KuraYanguSession";
    /**
     * These are key names inside the file; renaming one leaves values already stored under the old
     * name unread.
     */
    private final String KEY_USER_ID = "user_id";
    private final String KEY_FIRST_LAUNCH = "first_launch";
    private final String KEY_NOTIFICATION_ALLOWED = "notification_allowed";
    private final String KEY_NOTIFICATION_SOUND_ALLOWED = "notification_sound_allowed";
    private final String KEY_NOTIFICATION_SOUND = "notification_sound";
    private final String KEY_HEADER_TOPIC = "header_topic";
    private final String KEY_HEADER_MBUNGE_TOPIC = "header_mbunge_topic";
    private final String KEY_USER_APP_ID = "user_app_id";
    private final String KEY_MADA_NOTIFICATION_ALLOWED = "mada_notification_allowed";
    private final String KEY_NOTIFY_NOTIFICATION_ALLOWED = "notify_notification_allowed";
    private final String KEY_USER_APP_LOCATION = "user_app_location";

    private SharedPreferences sharedPreferences;
    /**
     * The editor is made once in the constructor and reused by every setter; each commit writes
     * what was put since the previous one.
     */
    private SharedPreferences.Editor editor;
    private Context mContext;

    // Shared preferences mode
    private int PRIVATE_MODE = Context.MODE_PRIVATE;

    @SuppressWarnings("unused")
    private String TAG = SessionManager.class.getSimpleName();

    // 	Constructor
    public SessionManager(Context mContext) {
        this.mContext = mContext;
        sharedPreferences = this.mContext.getSharedPreferences(PREF_NAME,
                PRIVATE_MODE);
        editor = sharedPreferences.edit();
    }    

    public String getUserId(){
        return sharedPreferences.getString(KEY_USER_ID, Constants.STRING_NULL);
    }
    
    public boolean isFirstLaunch(){
        // This reads true until setIsFirstLaunch stores otherwise, so a fresh install counts as a
        // first launch.
        return sharedPreferences.getBoolean(KEY_FIRST_LAUNCH, true);
    }

    public boolean isKeySentToServer(){
        // This key is a literal shared with setIsSentToServer, not one of the constants above; it
        // reads false until set.
        return sharedPreferences.getBoolean("sentTokenToServer",false);
    }

    public void setIsSentToServer(boolean isSentToServer){
        editor.putBoolean("sentTokenToServer", isSentToServer).commit();
    }
    
    public void setIsFirstLaunch(boolean isFirstLaunch){
        editor.putBoolean(KEY_FIRST_LAUNCH, isFirstLaunch).commit();        
    }
    
    public void setUserId(String userId){
        editor.putString(KEY_USER_ID, userId).commit();
    }

    public boolean isNotificationAllowed(){
        // Every notification switch defaults to true, so notifications stay on until a setter
        // turns them off.
        return sharedPreferences.getBoolean(KEY_NOTIFICATION_ALLOWED,true);
    }

    public void setIsNotificationAllowed(boolean isAllowed){
        editor.putBoolean(KEY_NOTIFICATION_ALLOWED, isAllowed).commit();
    }



    public boolean isMadaNotificationAllowed(){
        return sharedPreferences.getBoolean(KEY_MADA_NOTIFICATION_ALLOWED,true);
    }

    public void setIsMadaNotificationAllowed(boolean isAllowed){
        editor.putBoolean(KEY_MADA_NOTIFICATION_ALLOWED, isAllowed).commit();
    }


    public boolean isNotifyNotificationAllowed(){
        return sharedPreferences.getBoolean(KEY_NOTIFY_NOTIFICATION_ALLOWED,true);
    }

    public void setIsNotifyNotificationAllowed(boolean isAllowed){
        editor.putBoolean(KEY_NOTIFY_NOTIFICATION_ALLOWED, isAllowed).commit();
    }

    public boolean isNotificationSoundAllowed(){
        return sharedPreferences.getBoolean(KEY_NOTIFICATION_SOUND_ALLOWED,true);
    }

    public void setIsNotificationSoundAllowed(boolean isAllowed){
        editor.putBoolean(KEY_NOTIFICATION_SOUND_ALLOWED, isAllowed).commit();
    }

    public String getNotificationSound(){
        // This returns the empty string when unset, which the listener service takes to mean the
        // system default tone.
        return sharedPreferences.getString(KEY_NOTIFICATION_SOUND, Constants.STRING_NULL);
    }

    public void setUserAppKey(String appKey){
        editor.putString(KEY_USER_APP_ID, appKey).commit();
    }

    public String getUserAppKey(){
        // This holds the registration token, which the registration service compares with each new
        // token to decide whether it must be sent again.
        return sharedPreferences.getString(KEY_USER_APP_ID, Constants.STRING_NULL);
    }

    public void setUserAppLocation(String location){
        editor.putString(KEY_USER_APP_LOCATION, location).commit();
    }

    public String getUserAppLocation(){
        return sharedPreferences.getString(KEY_USER_APP_LOCATION, Constants.STRING_NULL);
    }


    public void setNotificationSound(String notificationSound){
        editor.putString(KEY_NOTIFICATION_SOUND, notificationSound).commit();
    }


    public String getHeaderText(){
        // Both header getters fall back to the same built-in text until a header has been stored.
        return sharedPreferences.getString(KEY_HEADER_TOPIC, "Toa maoni yako kuhusu wagombea");
    }
    public void setHeaderText(String message){
        editor.putString(KEY_HEADER_TOPIC, message).commit();
    }

    public String getHeaderMbungeText(){
        return sharedPreferences.getString(KEY_HEADER_MBUNGE_TOPIC, "Toa maoni yako kuhusu wagombea");
    }
    public void setHeaderMbungeText(String message){
        editor.putString(KEY_HEADER_MBUNGE_TOPIC, message).commit();
    }





}
