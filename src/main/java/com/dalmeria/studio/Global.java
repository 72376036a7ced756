package com.dalmeria.studio;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Surface;
import android.view.WindowManager;

import androidx.core.app.ActivityCompat;

import com.dalmeria.studio.data.Record;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Aggregates a collection of static functions that span over different modules.
 */
@SuppressWarnings("unused")
public final class Global {
    public static float mDensity;

    // Debugging values
    public static final int ASSERT = 0;
    public static final int ERROR = 2;
    public static final int WARNING = 3;
    public static final int INFO = 4;
    public static final int DEBUG = 5;
    public static final int VERBOSE = 6;
    public static final int ABSOLUTE = 7;
    public static int mDebugLevel;

    private static Integer debugLogLevel = null;
    private static Integer debugNetworkConnection = null;
    private static String debugDateAndTime = null;

    // Device types
    public static Boolean mIsTablet = null;
    public static final float TABLET_MIN_DIAMETER = 5.7f;

    // Network types
    public static final int NETWORK_ERROR = 99;
    public static final int NETWORK_NONE = 0;
    public static final int NETWORK_MOBILE = 1;
    public static final int NETWORK_WIFI = 2;

    // Timers
    private static Record activeTimers = new Record();

    /**
     * Sets global data.
     *
     * @param context Applicaiton context.
     */
    public static void init(Context context) {
        try {
            mDensity = context.getResources().getDisplayMetrics().density;
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            mDebugLevel = ai.metaData.getInt("com.dalmeria.studio.debug");
        }
        catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks if device has active network connection.
     *
     * @param context Activity context for access to system services.
     * @return True if there is network connection.
     */
    public static boolean hasNetworkConnection(Context context) {
        // NETWORK_ERROR tells of no known connection.
        int network = getNetworkConnection(context);
        return network == NETWORK_MOBILE || network == NETWORK_WIFI;
    }

    /**
     * Checks the type of active network in Wi-Fi or Cellular.
     *
     * @param context Activity context for access to system services.
     * @return 1 If the active network is mobile, 2 if wireless, 0 if no active connection.
     */
    public static Integer getNetworkConnection(Context context) {
        if (Global.debugNetworkConnection != null) {
            Log.w("Global", "Network connection read from debug value!");
            return Global.debugNetworkConnection;
        }

        if (context != null) {
            try {
                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                for (NetworkInfo ni : cm.getAllNetworkInfo()) {
                    if (ni.getTypeName().equalsIgnoreCase("WIFI") && ni.isConnected()) {
                        return NETWORK_WIFI;
                    }
                    else if (ni.getTypeName().equalsIgnoreCase("MOBILE") && ni.isConnected()) {
                        return NETWORK_MOBILE;
                    }
                }
                return NETWORK_NONE;
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        return NETWORK_ERROR;
    }

    /**
     * Checks if device is in landscape position.
     *
     * @param context Activity context for access to system services.
     * @return True if in landscape.
     */
    public static Boolean isLandscape(Context context) {
        int rotation = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();

        // Landscape
        return rotation != Surface.ROTATION_0 && rotation != Surface.ROTATION_180;
    }

    /**
     * Returns current time as string.
     *
     * @return Date and time in format "yyyy-MM-dd HH:mm:ss".
     */
    public static String getDateAndTime() {
        // If custom datetime is set by the debugger
        if (Global.debugDateAndTime != null) {
            Log.w("Global", "Date and time read from debug value!");
            return Global.debugDateAndTime;
        }

        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Calendar.getInstance().getTime());
    }

    /**
     * Validates a URL string. If value is empty or not url, returns empty string.
     *
     * @param url String to validate.
     * @return Valid url or empty string.
     */
    public static String validURL(String url) {
        if (url == null || url.trim().length() <= 2 || url.equals("null")) {
            return "";
        }

        // Valid regex
        String urlRegex = "^(s?ftp|https?)://";
        if (match(urlRegex, url.trim(), 0) == null) {
            url = "http://" + url.trim();
        }

        // Final check
        url = url.trim().replaceAll("\n", "");
        return url;
    }

    /**
     * Returns screen density.
     *
     * @return Density as FLOAT.
     */
    public static float getDensity() {
        return mDensity;
    }

    /**
     * Returns unique device identifier STRING hashed as UUID.
     *
     * @param context Activity context.
     * @return UUID based on hashed identifiers.
     */
    public static String getUUID(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // The Android ID needs no permission, so every device has its own.
        String device_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String device_serial = "";

        if (device_id == null) device_id = "";
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            device_serial = tm.getSimSerialNumber() == null ? "" : tm.getSimSerialNumber();
        }

        return new UUID(device_id.hashCode(), ((long) "".hashCode()) << 32 | device_serial.hashCode()).toString();
    }

    /**
     * Returns the device memory class.
     *
     * @param context Activity context.
     * @return Memory class.
     */
    public static final int getMemoryClass(Context context) {
        return ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
    }

    /**
     * Sets the network type to return when debugging.
     *
     * @param type 0 for no network, 1 for mobile and 2 for Wi-Fi. Set to null to get real values.
     */
    public static void setDebugNetworkConnection(Integer type) {
        if (type != null) {
            Log.w("Global", "Network connection set to custom value!");
        }
        else {
            Log.w("Global", "Network connection reverted to real values.");
        }
        Global.debugNetworkConnection = type;
    }

    /**
     * Sets custom date and time to use as current date and time while debugging.
     *
     * @param datetime DateTime string in format "yyyy-MM-dd HH:mm:ss".
     */
    public static void setDebugDateAndTime(String datetime) {
        Log.w("Global", "Date and time set to custom value!");
        Global.debugDateAndTime = datetime;
    }

    /**
     * Sets the debug enabled log level for this session.
     * Use null to reset to application level.
     *
     * @param level Log level.
     */
    public static void setLogLevel(Integer level) {
        debugLogLevel = level;
    }

    /**
     * Starts new timer indentified by name.
     *
     * @param key Timer key.
     * @return Record of active timers.
     */
    public static Record startTimer(String key) {
        activeTimers.put(key, System.currentTimeMillis());
        return activeTimers;
    }

    /**
     * Ends timer with name and logs it under level Global.INFO.
     *
     * @param key Timer key.
     * @return Exceution time in milisec.
     */
    public static long endTimer(String key) {
        return endTimer(key, Global.INFO);
    }

    /**
     * Ends timer with name and logs it under the given level.
     *
     * @param key      Timer key.
     * @param logLevel Output log level.
     * @return Exceution time in milisec.
     */
    public static long endTimer(String key, int logLevel) {
        if (!activeTimers.containsKey(key)) {
            Log.e("Timer", "Timer with name " + key + " not found in active timers.");
            return -1;
        }
        long execTime = System.currentTimeMillis() - activeTimers.getLong(key);
        debug("T " + key + ": " + execTime * 1.0 / 1000 + " s", logLevel);
        activeTimers.remove(key);
        return execTime;
    }

    /**
     * Returns MD5 representation of value.
     *
     * @param s String to MD5.
     * @return MD5 value.
     */
    public static String md5(String s) {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
            digest.reset();
            digest.update(s.getBytes());
            byte[] a = digest.digest();
            int len = a.length;
            StringBuilder sb = new StringBuilder(len << 1);
            for (int i = 0; i < len; i++) {
                sb.append(Character.forDigit((a[i] & 0xf0) >> 4, 16));
                sb.append(Character.forDigit(a[i] & 0x0f, 16));
            }
            return sb.toString();
        }
        catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Decides if user is using a tablet or smartphone.
     *
     * @param activity Activity context.
     * @return True if device is tablet, False for smartphone.
     */
    public static boolean isTablet(Activity activity) {
        if (mIsTablet != null) {
            return mIsTablet;
        }
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        float heightInches = (float) metrics.heightPixels / metrics.densityDpi;
        float widthInches = (float) metrics.widthPixels / metrics.densityDpi;
        double diagonalInches = Math.sqrt((heightInches * heightInches) + (widthInches * widthInches));
        return (mIsTablet = diagonalInches >= TABLET_MIN_DIAMETER);
    }

    /**
     * Finds values in a string and returns the list of matched groups.
     *
     * @param pattern Pattern to match value to.
     * @param subject String to match.
     * @param options Extra options for the match.
     * @return Matched groups, starting with the whole match, or null if nothing matched.
     */
    public static ArrayList<String> match(String pattern, String subject, int options) {
        Pattern r = Pattern.compile(pattern, options);
        Matcher m = r.matcher(subject);
        if (m.find()) {
            ArrayList<String> result = new ArrayList<>();
            for (int i = 0; i <= m.groupCount(); ++i) {
                result.add(m.group(i));
            }
            return result;
        }
        else {
            return null;
        }
    }

    /**
     * Logs data to output stream at debug level.
     *
     * @param msg Data to log.
     */
    public static void debug(Object msg) {
        debug(msg, DEBUG);
    }

    /**
     * Logs data to output stream.
     *
     * @param msg   Data to log.
     * @param level Log level.
     */
    public static void debug(Object msg, int level) {
        String message = msg != null ? msg.toString() : " - NULL VALUE - ";
        String tag = "";

        if (!isDebugValue(level)) {
            return;
        }

        switch (level) {
            case INFO:
                Log.i(tag, message);
                break;
            case DEBUG:
                Log.d(tag, message);
                break;
            case ERROR:
                Log.e(tag, message);
                break;
            case WARNING:
                Log.w(tag, message);
                break;
            case VERBOSE:
                Log.v(tag, message);
                break;
            case ASSERT:
                Log.i(tag, message);
                break;
        }
    }

    /**
     * Returns the current configured debug value.
     *
     * @return One of the Global log level constants.
     */
    public static int getDebugValue() {
        return debugLogLevel != null ? debugLogLevel : mDebugLevel;
    }

    /**
     * Checks if specified number is smaller or equal to current debug number.
     *
     * @param value Debug value to test.
     * @return True if `value` is part of the debug output, False otherwise.
     */
    public static boolean isDebugValue(int value) {
        return value <= getDebugValue();
    }

    /**
     * Converts Pixel value to DP based on device density.
     *
     * @param px Pixel value.
     * @return DP value.
     */
    public static int getDpFromPx(int px) {
        return (int) (px / mDensity);
    }

    /**
     * Converts DP value to Pixels based on device density.
     *
     * @param dp Dp value.
     * @return Pixel value.
     */
    public static int getPxFromDp(int dp) {
        return (int) (dp * mDensity);
    }

    /**
     * Gets the last known coordinates as latitude and longitude.
     *
     * @param activity Activity context.
     * @param latitude Latitude returned when no location is known.
     * @param longitude Longitude returned when no location is known.
     */
    public static Double[] getLocation(Activity activity, double latitude, double longitude) {
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        Location l = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

        if (l != null) {
            latitude = l.getLatitude();
            longitude = l.getLongitude();
        }

        return new Double[]{latitude, longitude};
    }

    /**
     * Gets the distance between two places in meters.
     *
     * @param activity  Activity context.
     * @param latitude  Latitude of the point to calc distance to.
     * @param longitude Longitude of the point to calc distance to.
     */
    public static Double getDistance(Activity activity, double latitude, double longitude) {
        try {
            Double[] point1 = getLocation(activity, 0, 0);

            double dlat = Math.toRadians(point1[0] - latitude);
            double dlon = Math.toRadians(point1[1] - longitude);

            double a = Math.sin(dlat / 2) * Math.sin(dlat / 2) +
                    Math.cos(Math.toRadians(point1[0])) * Math.cos(Math.toRadians(latitude)) *
                            Math.sin(dlon / 2) * Math.sin(dlon / 2);
            double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
            double meters = c * 3958.75 * 1609;  // Radius of earth in miles * meters per mile
            return meters;
        }
        catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Gets the distance between two places in meters.
     *
     * @param activity   Activity context.
     * @param coordinate String coordinate.
     */
    public static Double getDistance(Activity activity, String coordinate) {
        try {
            String[] cs = coordinate.split(",");
            return getDistance(activity, Double.parseDouble(cs[0].trim()), Double.parseDouble(cs[1].trim()));
        }
        catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Joins elements of array into a string seperated by provided separator.
     *
     * @param seperator String to use to separate items.
     * @param text      String items of array to join.
     * @return Joined string.
     */
    public static String join(final String seperator, final String[] text) {
        if (text.length == 0) {
            return "";
        }

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length - 1; ++i) {
            if (text[i].length() > 0) {
                sb.append(text[i] + seperator);
            }
        }
        return sb.toString() + text[text.length - 1];
    }

    /**
     * Checks all running services for the checked one.
     *
     * @param serviceClass Class to check.
     * @return True if the service is running.
     */
    public static boolean isMyServiceRuning(Class<?> serviceClass, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sends an e-mail message to the address specified with a coment from the app.
     *
     * @param context Context of the activity.
     * @param email   Address to send email to.
     * @param comment Comment to add to the email.
     */
    public static void sendEmail(Context context, String email, String comment) {
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("text/plain");
        i.putExtra(Intent.EXTRA_TEXT, comment);
        i.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
        i.putExtra(Intent.EXTRA_SUBJECT, "Debug: " + context.getPackageName());
        context.startActivity(Intent.createChooser(i, "Send debug message"));
    }

    /**
     * Evaulate if telephony services are enabled.
     *
     * @param context Context of the activity.
     */
    public static boolean isTelephonyEnabled(Context context) {
        TelephonyManager telephonyManager = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
        return telephonyManager != null && telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY;
    }
}
