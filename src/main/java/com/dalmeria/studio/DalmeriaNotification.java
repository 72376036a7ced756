package com.dalmeria.studio;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

/**
 * This utility class helps you create simple, compatible notifications, simply by
 * providing the required arguments, including a quick way to link the notifications to
 * intent actions.
 *
 */
public class DalmeriaNotification
{
	private int				mIcon;
	private String			mFlash;
	private String			mTitle;
	private String			mMessage;
	private PendingIntent	mOnClickIntent	= null;
	private boolean			mAutoCancel		= true;
	private Uri				mSound;


	/**
	 * Constructor. Uses default notification sound.
	 *
	 * @param icon
	 *            Small icon to appear in the bar.
	 * @param flash
	 *            Flash message displayed in bar.
	 * @param title
	 *            Title of the notification.
	 * @param message
	 *            Content message of the notification.
	 */
	public DalmeriaNotification(final Context context, final int icon, final String flash,
								final String title, final String message)
	{
		mIcon = icon;
		mFlash = flash;
		mTitle = title;
		mMessage = message;
	}


	/**
	 * Set if the notification will be cancelable by the user once opened.
	 *
	 * @param cancel
	 *            True if cancelable.
	 */
	public void setAutoCancel(final boolean cancel)
	{
		mAutoCancel = cancel;
	}


	/**
	 * Some usefull sounds:
	 * <ul>
	 * <li><code>Uri.parse( ContentResolver.SCHEME_ANDROID_RESOURCE + "://" +
	 * context.getPackageName() + "/" + R.raw.droplet )</code> => Ringtone from raw
	 * resource.</li>
	 * <li><code>RingtoneManager.getDefaultUri( RingtoneManager.TYPE_ALARM )</code> =>
	 * Alarm sound</li>
	 * <li><code>RingtoneManager.getDefaultUri( RingtoneManager.TYPE_RINGTONE )</code> =>
	 * Ringtone sound</li>
	 * <li><code>RingtoneManager.getDefaultUri( RingtoneManager.TYPE_NOTIFICATION )</code>
	 * => Notification like ringtone</li>
	 * </ul>
	 */
	public void setSound(final Uri sound)
	{
		mSound = sound;
	}


	/**
	 * Set the small icon shown in status bar.
	 */
	public void setIcon(final int icon)
	{
		mIcon = icon;
	}


	/**
	 * Set the flashing message.
	 */
	public void setFlash(final String flash)
	{
		mFlash = flash;
	}


	/**
	 * Set the notification title.
	 */
	public void setTitle(final String title)
	{
		mTitle = title;
	}


	/**
	 * Set the notification details message.
	 */
	public void setMessage(final String message)
	{
		mMessage = message;
	}


	/**
	 * Set the resulting action to trigger when the notification is clicked.
	 *
	 * @param c
	 *            The Class of the component to be run
	 * @param action
	 *            Name of action to run on component run.
	 * @param args
	 *            Parameters to pass to the action.
	 */
	public void setTriggeredAction(final Context context,
									final Class<? extends DalmeriaActivity> c,
									final String action, final Object... args)
	{
		Intent intent = DalmeriaActivity.actionIntent(context, c, action, args);
		// The array's toString() gives its type and identity hash, so every call produces a
		// distinct action. Intents with different actions do not match, so the PendingIntents for
		// request code 0 do not overwrite each other.
		intent.setAction(c.getCanonicalName()+action+args.toString());
		
		intent.setAction(c.getCanonicalName()+action+args.toString());
		
		// FLAG_UPDATE_CURRENT replaces the extras of any existing PendingIntent that matches this
		// intent.
		mOnClickIntent = PendingIntent.getActivity( context, 0, intent,
								PendingIntent.FLAG_UPDATE_CURRENT );
	}


	/**
	 * Dispatch the notification
	 *
	 * @param context
	 *            The running context of the notification
	 * @param id
	 *            Id of the notification. A running notification with the same ID is
	 *            replaced.
	 */
	@SuppressLint("NewApi")
	public void dispatch(final Context context, final int id)
	{
		NotificationManager notificationManager = (NotificationManager)context
								.getSystemService( Context.NOTIFICATION_SERVICE );

		Notification notification;

		// Only API 16 and later get BigTextStyle, which shows the full message when the
		// notification is expanded. Older devices show the compat layout.
		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN )
		{
			// API 16+ : JellyBean / 4.1
			Notification.Builder builder = new Notification.Builder( context );

			builder.setAutoCancel( mAutoCancel );
			builder.setSmallIcon( mIcon );
			builder.setContentTitle( mTitle );
			// The message is the content text. On API 16 and later, BigTextStyle also shows it in
			// full.
			builder.setContentText( mMessage );
			builder.setTicker( builder.getNotification().tickerText = mFlash );

			// The default sound is written back into the field, so later dispatches reuse it.
			if ( mSound == null )
				mSound = RingtoneManager.getDefaultUri( RingtoneManager.TYPE_NOTIFICATION );

			builder.setSound( builder.getNotification().sound = mSound );

			if ( mOnClickIntent != null )
				builder.setContentIntent( mOnClickIntent );
			
			notification = new Notification.BigTextStyle( builder ).bigText( mMessage )
									.build();
		}
		else
		{
			NotificationCompat.Builder builder = new NotificationCompat.Builder( context );

			builder.setAutoCancel( mAutoCancel );
			builder.setSmallIcon( mIcon );
			builder.setContentTitle( mTitle );
			builder.setContentText( mMessage );
			builder.setTicker( builder.getNotification().tickerText = mFlash );

			if ( mSound == null )
				mSound = RingtoneManager.getDefaultUri( RingtoneManager.TYPE_NOTIFICATION );

			builder.setSound( builder.getNotification().sound = mSound );

			if ( mOnClickIntent != null )
				builder.setContentIntent( mOnClickIntent );

			notification = builder.build();
		}


		// A notification already showing with the same id is replaced.
		notificationManager.notify( id, notification );
	}
}
