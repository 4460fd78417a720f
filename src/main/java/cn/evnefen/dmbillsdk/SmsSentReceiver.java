/*
 * Handles the broadcast that reports whether a billing SMS was sent, for the DialogActivity it was
 * built with. On the matching action it dismisses the shared progress dialog. Result -1
 * (Activity.RESULT_OK) reports a PricingPoint to the listener and opens the success screen. Any
 * other code, or a thrown exception, reports "支付失败" and opens the failure screen. Every handled
 * case finishes the dialog activity.
 */
package cn.evnefen.dmbillsdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class SmsSentReceiver extends BroadcastReceiver
{
	final DialogActivity activity;

	SmsSentReceiver(DialogActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		if (intent.getAction().equals("cn.evnefen.DMBillSDK.DMBillSDKSMSUtil.SENT_SMS_ACTION"))
		{
			Billing.getInstance().dismissProgressDialog();

			try
			{
				switch (getResultCode())
				{
				case -1:
					if (Billing.getInstance().getmListener() != null) {
						// A fresh PricingPoint carries only the billing id, price and prop name,
						// copied from the activity's billingInfo.
						PricingPoint pp = new PricingPoint();
						pp.setBillingId(this.activity.billingInfo
								.getBillingId());
						pp.setPrice(this.activity.billingInfo.getPrice());
						pp.setPropName(this.activity.billingInfo.getPropName());
						Billing.getInstance().getmListener()
								.onComplete(pp);
					}

					this.activity.startResultActivity(true);
					this.activity.finish();

					break;

				// Codes 1 to 3 match SmsManager's generic-failure, radio-off and null-PDU errors,
				// and each is handled the same way as the default.
				case 1:
					if (Billing.getInstance().getmListener() != null) {
						Billing.getInstance().getmListener().onError("支付失败");
					}
					this.activity.startResultActivity(false);
					this.activity.finish();
					break;
				case 2:
					if (Billing.getInstance().getmListener() != null) {
						Billing.getInstance().getmListener().onError("支付失败");
					}
					this.activity.startResultActivity(false);
					this.activity.finish();
					break;

				case 3:
					if (Billing.getInstance().getmListener() != null) {
						Billing.getInstance().getmListener().onError("支付失败");
					}
					this.activity.startResultActivity(false);
					this.activity.finish();
					break;
					
				default:
					if (Billing.getInstance().getmListener() != null) {
						Billing.getInstance().getmListener().onError("支付失败");
					}
					this.activity.startResultActivity(false);
					this.activity.finish();
					break;		
				}
			} catch (Exception e) {
				e.printStackTrace();
				if (Billing.getInstance().getmListener() != null) {
					Billing.getInstance().getmListener().onError("支付失败");
				}
				this.activity.startResultActivity(false);
				this.activity.finish();
			}
		}
	}
}
