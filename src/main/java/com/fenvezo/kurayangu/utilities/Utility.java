/*
 * Holds the app's shared constants and stateless static helpers. The constants are server endpoint
 * URLs built from one base address, intent extra keys, request parameter names and date patterns.
 * The helpers check network connectivity, turn timestamps into display text, crop bitmaps into
 * circles, and tidy, number-format and shorten strings. getTimePostString picks among the date
 * patterns declared here and formats through getFormattedDate. No helper keeps state between
 * calls, so they can be called in any order.
 */
package com.fenvezo.kurayangu.utilities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Utility {

    /**
     * SimpleDateFormat patterns; getTimePostString picks between these three by the age of the
     * timestamp.
     */
    public static final String FULL_DATE_SLASHED = "MM/dd/yyyy";

    public static final String DATE_WITH_MONTH = "MMM dd";

    public static final String FULL_TIME = "HH:mm";

    public static final String APP_ID = "YOUR_APP_ID";

    // The system property kurayangu.base_url points the app at another server, such as the
    // backend stand-in on this machine.
    public static final String BASE_URL = System.getProperty("kurayangu.base_url", "http://app.example/");

    public static final String TYPE_URAISI = "Raisi";

    public static final String TYPE_UBUNGE = "Mbunge";

    public static final int BUNDLE_SIZE = 30;

    /**
     * Paired with SUCCESS_RESULT below as the two result codes, 1 for failure and 0 for success.
     */
    public static final int FAILURE_RESULT = 1;

    public static final int FIRST_ELEMENT = 1;

    /**
     * Every endpoint is BASE_URL with a path appended directly, fixed once at class load, so a
     * base URL from the property must end in a slash like the default does.
     */
    public static final String LOAD_MARAISI_URI = BASE_URL + "raisicontentloader";

    /**
     * Ends in an open query parameter, so the caller appends the image key to form the full URL.
     */
    public static final String LOAD_IMAGE = BASE_URL + "download?key=";

    public static final String LOAD_MBUNGE_IMAGE = BASE_URL + "partyservlet?party=";

    public static final String LOAD_VOTES =  BASE_URL + "voteservlet";

    public static final String LOAD_MAONI =  BASE_URL + "maonicontentloader";

    public static final String LOAD_MAONI_SEND =  BASE_URL + "commentservlet";

    public static final String LOAD_WABUNGE_URI = BASE_URL + "mbungecontentloader";

    public static final String LOAD_MAONI_REPLY = BASE_URL + "replyservlet";

    public static final String LOAD_REPLY_MAONI_SEND = BASE_URL + "receivereplyservlet";

    public static final String LOAD_REGISTER_URL = BASE_URL + "register";

    public static final String PACKAGE_NAME = "com.fenvezo.kurayangu";

    /**
     * These three keys are prefixed with PACKAGE_NAME, so they read as
     * com.fenvezo.kurayangu.RECEIVER and so on.
     */
    public static final String RECEIVER = PACKAGE_NAME + ".RECEIVER";

    public static final String RESULT_DATA_KEY = PACKAGE_NAME + ".RESULT_DATA_KEY";

    public static final String LOCATION_DATA_EXTRA = PACKAGE_NAME + ".LOCATION_DATA_EXTRA";

    public static final String EXTRA_CHAMA = "chama";

    public static final String EXTRA_CANDIDATE_TYPE = "candidate_type";

    public static final String EXTRA_CANDIDATE_KEY = "candidate_key";

    public static final String EXTRA_NAME = "mgombea_name";

    public static final String EXTRA_CANDIDATE_AVATOR = "avator";

    public static final String EXTRA_TOTAL_VOTE_COUNT = "extra_vote_count";

    public static final String EXTRA_IS_VOTED = "is_voted";

    public static final String EXTRA_IS_FIRST_LOAD = "is_first_load";

    public static final String EXTRA_RELOAD = "reload";

    public static final String EXTRA_CONFIRM_TEXT = "confirm_text";

    public static final String EXTRA_VOTE_COUNT = "vote_count";

    public static final String EXTRA_PROFILE = "extra_profile";

    public static final String EXTRA_DATE = "extra_date";

    public static final String EXTRA_KEY = "extra_key";

    public static final String EXTRA_GENERAL_ID = "general_id";

    public static final String EXTRA_CURRENT_ACTIVITY = "activity";

    public static final String EXTRA_MAONI = "extra_maoni";

    public static final String EXTRA_REPLY_COUNT = "extra_reply_count";

    public static final String EXTRA_MAONI_APP_ID = "commentator_app_id";

    public static final String PARAM_BATCH_NO = "batchNo";

    public static final String PARAM_TYPE = "type";

    public static final String PARAM_VOTE_ID = "voteId";

    public static final String PARAM_TYPE_JIMBO = "jimbo";

    public static final String PARAM_TIME_STAMP = "time_stamp";

    public static final String PARAM_COMENTATOR_NAME = "name";

    public static final String PARAM_COMMENTATOR_APP_ID = "c_appId";

    public static final String PARAM_COMMENT = "comment";

    public static final String PARAM_COMMENT_ID = "comment_id";

    public static final String PARAM_REPLY_NAME = "reply_name";

    public static final String PARAM_REPLY = "reply";

    public static final String PARAM_VOTER_NAME = "username";

    public static final String LOAD_JIMBO_URI = BASE_URL + "jimbocontentloader";

    public static final String LOAD_USER_NAME = BASE_URL + "usernameservlet";

    public static final String EXTRA_USER_NAME = "extra_username";

    public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";

    public static final String REGISTRATION_COMPLETE = "registrationComplete";

    public static final String USER_APP_ID = "app_id";

    public static final String USER_APP_LOCATION = "location";

    public static final String METHOD_GET = "GET";

    public static final String METHOD_POST = "POST";

    public static final int SUCCESS_RESULT = 0;


    /**
     * Checks Wi-Fi first, then mobile, then whatever network is active, and returns true at the
     * first one found connected; a null NetworkInfo for a type counts as not connected.
     */
    public static boolean isInternetAvailable(Context context){
        ConnectivityManager cm =
                (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo wifiNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (wifiNetwork != null && wifiNetwork.isConnected()) {
            return true;
        }

        NetworkInfo mobileNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (mobileNetwork != null && mobileNetwork.isConnected()) {
            return true;
        }

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isConnected()) {
            return true;
        }

        return false;
    }

    /**
     * Builds a new formatter on every call, so the text follows the device's default time zone and
     * locale at the moment of the call.
     */
    public static String getFormattedDate(long timeStamp, String type){
        Date date = new Date(timeStamp);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(type);
        String dateString = simpleDateFormat.format(date);
        return  dateString;

    }

    /**
     * Picks a label by the age of the timestamp, using truncating integer division at each step; a
     * timestamp in the future gives a negative difference and lands in the first branch.
     */
    public static String getTimePostString(long timeStamp){
        Date currentDate = new Date();
        long timeDifference = currentDate.getTime() - timeStamp;
        if(timeDifference <= 1 * 1000){
            return "Sasa";
        }  else{
            // Ages over one second but under a minute show the clock time of the post, for example
            // 13:05.
            long timeDifferenceInSeconds = timeDifference / 1000;
            if(timeDifferenceInSeconds < 60){
                return getFormattedDate(timeStamp, FULL_TIME);
            }else {
                // For example, a difference of 150000 ms is 150 s, which truncates to 2 minutes
                // and returns "Dakika 2"; 119 s still gives 1 minute.
                long timeDifferenceInMin = timeDifferenceInSeconds / 60;
                if(timeDifferenceInMin < 60){
                    return "Dakika " + timeDifferenceInMin;
                }else {
                    long timeDifferenceInHours = timeDifferenceInMin / 60;
                    if(timeDifferenceInHours < 24){
                        return "Saa " + timeDifferenceInHours;
                    }else {
                        long timeDifferenceInDays = timeDifferenceInHours / 24;
                        if(timeDifferenceInDays < 30){
                            return "Siku " + timeDifferenceInDays;
                        }else {
                            // Months are counted as 30-day blocks, so anything under 360 days
                            // shows a month and day, and older posts show the full slashed date.
                            long timeDifferenceInMonths = timeDifferenceInDays / 30;
                            if(timeDifferenceInMonths < 12){
                                return getFormattedDate(timeStamp, DATE_WITH_MONTH);
                            }else {
                                return getFormattedDate(timeStamp, FULL_DATE_SLASHED);
                            }
                        }
                    }
                }

            }
        }

    }

    /**
     * Centre-crops to a square and then paints it through a circle. For a 300x200 input, size is
     * 200, x is 50 and y is 0. The caller's bitmap is recycled on both paths, here or in the final
     * recycle, so the caller must not use it afterwards.
     */
    public static Bitmap getCircularBitmapImage(Bitmap bitmap) {
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        int x = (bitmap.getWidth() - size) / 2;
        int y = (bitmap.getHeight() - size) / 2;

        Bitmap squaredBitmap = Bitmap.createBitmap(bitmap, x, y, size, size);
        if (squaredBitmap != bitmap) {
            bitmap.recycle();
        }

        // A fresh ARGB_8888 bitmap starts fully transparent, so the corners outside the circle
        // stay clear.
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(output);

        final Paint paint = new Paint();
        BitmapShader shader = new BitmapShader(squaredBitmap,
                BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP);
        paint.setShader(shader);
        paint.setAntiAlias(true);

        float r = size/2f;
        canvas.drawCircle(r, r, r, paint);

        // Safe to free here because drawCircle has already copied the pixels into output through
        // the shader.
        squaredBitmap.recycle();
        return output;
    }

    /**
     * Trims, splits on single spaces, uppercases each word's first letter, lowercases the rest and
     * appends a space, so the result keeps a trailing space. For example " ndugu  abc " gives "Ndg
     * Abc ", and an empty string gives "".
     */
    public static String capitalizeFirstLetter(String string){
        string = string.trim();
        String resultString = "";
        String arrayString[] = string.split(" ");
        for(String capString : arrayString){
            // repeated spaces yield empty parts
            if(capString.isEmpty()){
                continue;
            }
            resultString = resultString + Character.toUpperCase(capString.charAt(0)) + capString.substring(1).toLowerCase() + " ";
        }
        return resultString.replace("Ndugu", "Ndg ");
    }

    /**
     * The pattern forces at least two integer digits and exactly two decimals, so 5.5f gives
     * "05.50" and 123.456f gives "123.46"; the separator follows the default locale.
     */
    public static String getNumberFormatedText(float value){
        DecimalFormat formatter = new DecimalFormat("00.00");
        String formatedPrice = formatter.format(value);

        return formatedPrice;
    }

    /**
     * A string longer than 50 characters is cut to its first 49, so a 60-character string returns
     * 49 characters, and a 50-character string is returned unchanged.
     */
    public static String getShortString(String string){
        if(string.length() > 50){
            return string.substring(0, 49);
        }else {
            return string;
        }
    }
}
