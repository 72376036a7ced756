package com.dalmeria.studio;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.preference.PreferenceManager;

import com.dalmeria.studio.data.Record;

import org.json.JSONObject;

public abstract class PushBroadcastReceiver extends BroadcastReceiver {

  // the URL of the play services
  public static final String GOOGLE_PLAY_SERVICES_DOWNLOAD_LINK = "https://play.google.com/store/apps/details?id=com.google.android.gms";

  // the pause time between registration attempts
  protected static final int REGID_FAIL_PAUSE = 1000;

  // the max number number of tries for registration id
  protected static final int REGID_FAIL_TRIES = 5;

  // the global key to save the registration id got from GCM server
  private static final String SHARED_KEY_REGISTRATION_ID = "gcm_registration_key";

  /**
   * The pointer to the acquired lock
   */
  private static PowerManager.WakeLock wakeLock;

  /**
   * Method called on receiving a notification.
   * It is intended to be  called by the Android SDK, no matter the
   * sender of the notification is the GCM service, or
   * other third part server.
   *
   * @param context received context
   * @param intent received intent
   */
  @Override
  public final void onReceive(Context context, Intent intent) {

    LogCat.init(context);
    Global.init(context);

    LogCat.verbose(
      "Received action into broadcast receiver: " + intent.getAction()
    );

    // get the notification message
    String message = intent.getExtras().getString("message");

    // update the internal configuration
    Polyglot.updateConfiguration(context);

    // try to get a fresh registration id
    String freshRegistrationId = intent.getExtras().getString("registration_id");

    // if we have a fresh registration id, save it
    if (freshRegistrationId != null && !freshRegistrationId.equals("")) {
      String oldRegistrationId = PreferenceManager.getDefaultSharedPreferences(context).getString(
        SHARED_KEY_REGISTRATION_ID,
        ""
      );
      setRegistrationId(context, freshRegistrationId);

      // check if the newly acquired id differs from the old one
      if (!oldRegistrationId.equals(freshRegistrationId)) {
        LogCat.info("GCM registration id has changed");
        handleNewRegistrationId(
          context,
          (oldRegistrationId.equals("") ? null : oldRegistrationId),
          freshRegistrationId
        );
      }
    }

    // if message received, go on with parsing
    if (message == null) {
      LogCat.warning("Empty push received!");
      releaseLock();
      return;
    } else {
      LogCat.info("PUSH: " + message);
      try {
        // handle the notification:
        // convert to a record and call handleMessage
        handleMessage(context, new Record(new JSONObject(message)));
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    // Release the wake lock, if any
    releaseLock();

  }

  /**
   * This method is used to acquire a wake lock.
   * This should be used to avoid the phone going to sleep
   * while a notification is processed, as the CPU might
   * go to a sleep state.
   *
   * @param context Current context
   */
  protected void acquireLock(Context context) {
    // if a lock is already present, release before to try
    // acquiring a fresh one
    if (wakeLock != null) {
      releaseLock();
    }

    // get a permanent lock until will be explicitly released
    PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
    wakeLock = pm.newWakeLock(
      PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE,
      "WakeLock"
    );
    wakeLock.acquire();
  }

  /**
   * This release the current lock
   */
  protected void releaseLock() {

    // release the lock, if exists
    if (wakeLock != null) {
      wakeLock.release();
    }

    wakeLock = null;
  }

  /**
   * This handles the notification itself, unless of the originator service.
   * The notification is JSON and is parsed into a Record.
   * The method should not return until the operation is done.
   *
   * @param context current context
   * @param message the message as a record
   */
  protected abstract void handleMessage(Context context, Record message);

  /**
   * Display a notification for the user
   */
  protected void notify(Context context, int id, Notification notification) {
    ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(
      id,
      notification
    );
  }

  /**
   * This asks for sender id to fetch GCM registration id
   * from the GCM server.
   *
   * @return the actual GCM sender id
   */
  protected abstract String defineSenderId(Context context);

  /**
   * Called on Google Play service check fail. You probably want to tell the user, that the Google Play services is incorrect.
   */
  protected abstract void onGooglePlayServicesError(Context context, int checkReturnValue);

  /**
   * Called when the registration id has changed.
   * A null old registration ID means that no id was saved before.
   *
   * @param oldRegistrationId the previously saved registration ID or null
   * @param newRegistrationId the new registration ID
   */
  protected abstract void handleNewRegistrationId(Context context, String oldRegistrationId, String newRegistrationId);

  /**
   * Save the newly acquired registration id into the SharedPreferences
   *
   * @param registrationId the registration ID
   */
  protected void setRegistrationId(Context context, String registrationId) {
    PreferenceManager.getDefaultSharedPreferences(context).edit().putString(
      SHARED_KEY_REGISTRATION_ID,
      registrationId
    ).commit();

    LogCat.verbose("New GCM registration id set: " + registrationId);
  }

  /**
   * Returns the registration id from the SharedPreferences. Should the registration id not be found, returns <code>null</code>.
   *
   * @param context current context
   * @return the registration id
   */
  public static String getRegistrationId(Context context) {

    String registrationId = PreferenceManager.getDefaultSharedPreferences(context).getString(
      SHARED_KEY_REGISTRATION_ID,
      null
    );

    return registrationId;
  }

  /**
   * This starts the registration procedure. For now it only logs the request.
   *
   * @param context       current context
   * @param callback      the callback to handle the registration id
   */
  public void register(Context context, TaskListener<String> callback) {

    LogCat.verbose("Requesting registration id from the GCM");

  }

}
