/*
 * Receives incoming SMS broadcasts; for each message part from the "HP-SCHOOL" sender, it strips
 * everything but the digits and hands the result to a static OtpCallback.
 */
package liveon.does.com.ssacademy.Custom;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.util.Log;

import liveon.does.com.ssacademy.listeners.OtpCallback;

public class SmsReceiver extends BroadcastReceiver {

	/**
	 * Static, so one callback serves every receiver instance; setCallback must run before a
	 * matching message arrives.
	 */
	private static OtpCallback callback;

	public static void setCallback(OtpCallback callback) {

		SmsReceiver.callback = callback;

	}

	private String messageBody = "";

	@Override
	public void onReceive(Context context, Intent intent) {

		Bundle bundle = intent.getExtras();

		Object[] pdus = (Object[]) bundle.get("pdus");

		Log.e("pdus is..",pdus.toString());

		// Each PDU is handled on its own, so a matching message split over several parts leads to
		// several callback calls.
		for (int i = 0; i < pdus.length; i++) {

			SmsMessage sms = SmsMessage.createFromPdu((byte[]) pdus[i]);

			String sender = sms.getDisplayOriginatingAddress();

			Log.e("sender is..",sender);

			if ( sender.equals("HP-SCHOOL")) {

				messageBody = sms.getMessageBody();

				// keep only the digits of the message as the OTP
				String otp = messageBody.replaceAll("[^0-9]", "");

				// With a body like "OTP 4821 valid 10 min" the callback gets "482110", since every
				// digit is kept.
				callback.onOtpReceived(otp);

			}

			Log.e("body is..",messageBody);

		}

	}
}
