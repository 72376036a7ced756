/*
 * Sends one text SMS through the default SmsManager and reports the send and delivery results to
 * optional listeners. Each listener is wired to its own broadcast action and PendingIntent, with a
 * receiver registered on the context. Each receiver unregisters itself after its first result.
 * Listeners must be set before sendSMS, which reads them only when it runs. unregisterReceivers
 * drops any receivers still waiting.
 */
package com.dalmeria.studio;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.SmsManager;
import android.util.Log;

import java.util.ArrayList;

public class SmsMessage {
	private final Context mContext;
	private final String mMessage;
	private final String mPhoneNumber;
	private SmsEventListener mSendListener;
	private SmsEventListener mDeliveryListener;
	/**
	 * Holds the receivers still registered on mContext. Each one removes itself once its broadcast
	 * arrives, so the list holds only the pending ones.
	 */
	private final ArrayList<BroadcastReceiver> mRegisteredReceivers = new ArrayList<BroadcastReceiver>();

    public interface SmsEventListener {
        /**
         * Occurrs when the SMS was successfully sent or delivered
         */
    	public void onSuccess();

        /**
         * Occurrs when something went wrong and the message was not sent/delivered successfully
         * @param errorCode The error code returned from the android OS
         */
        public void onError(int errorCode);
    }
	
	public SmsMessage(Context context, String phoneNumber, String message){
		mContext = context;
		mMessage = message;
		mPhoneNumber = phoneNumber;
	}
	
	public SmsMessage setSendReceiver(SmsEventListener listener){
		mSendListener = listener;
		return this;
	}
	
	public SmsMessage setDeliveryReceiver(SmsEventListener listener){
		mDeliveryListener = listener;
		return this;
	}

    /**
     * Records the receiver before it is registered, so unregisterReceivers can reach it even if no
     * result ever arrives.
     */
    private BroadcastReceiver addReceiver(BroadcastReceiver receiver){
        mRegisteredReceivers.add(receiver);
        return receiver;
    }
	
	public void sendSMS(){
		LogCat.info("Sending SMS message to "+mPhoneNumber+":\n"+mMessage);
		PendingIntent sentPI = null, deliveredPI = null;

        if(mSendListener != null){
            // Each message gets an action of its own, so a receiver registered here reacts only
            // to the result of this message.
            final String sent = "SMS_SENT" + System.identityHashCode(this);
            sentPI = PendingIntent.getBroadcast(mContext, 0, new Intent(sent), 0);
            mContext.registerReceiver(addReceiver(new BroadcastReceiver(){
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Any result code other than Activity.RESULT_OK goes to onError unchanged.
                    if(getResultCode() != Activity.RESULT_OK) mSendListener.onError(getResultCode());
                    else mSendListener.onSuccess();
                    // Unregistering inside onReceive means each listener is called at most once
                    // per receiver.
                    mContext.unregisterReceiver(this);
                    mRegisteredReceivers.remove(this);
                }
            }), new IntentFilter(sent));
        }

        if(mDeliveryListener != null){
            final String delivered = "SMS_DELIVERED" + System.identityHashCode(this);
            // No receiver or PendingIntent is created without a delivery listener, and passing
            // null below asks for no delivery report.
            deliveredPI = PendingIntent.getBroadcast(mContext, 0, new Intent(delivered), 0);
            mContext.registerReceiver(addReceiver(new BroadcastReceiver(){
                @Override
                public void onReceive(Context context, Intent intent) {
                    if(getResultCode() != Activity.RESULT_OK) mDeliveryListener.onError(getResultCode());
                    else mDeliveryListener.onSuccess();
                    mContext.unregisterReceiver(this);
                    mRegisteredReceivers.remove(this);
                }
            }), new IntentFilter(delivered));
        }
		
		
		SmsManager smsManager = SmsManager.getDefault();
		// A null service-centre address makes SmsManager use the device default.
		smsManager.sendTextMessage(mPhoneNumber, null, mMessage, sentPI, deliveredPI);
        Log.i("SmsMessage", "SMS Message sent to "+mPhoneNumber);
	}

    /**
     * Call this when the owning context goes away. Results that arrive afterwards reach no
     * listener.
     */
    public void unregisterReceivers(){
        for(BroadcastReceiver receiver : mRegisteredReceivers){
            if(receiver != null){
                mContext.unregisterReceiver(receiver);
            }
        }
        mRegisteredReceivers.clear();
    }
}
