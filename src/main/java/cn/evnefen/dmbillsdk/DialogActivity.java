/*
 * Lays out the order from the BillingData extra as five text lines above a row of two image
 * buttons. Confirm shows Billing's progress dialog, registers SmsSentReceiver for the sent action
 * and texts the billing id, channel id and optional order number to the payWay number. Cancel and
 * Back both report an error to Billing's listener and finish. startResultActivity opens
 * BillingResultActivity with the outcome, and onDestroy unregisters the receiver if one was
 * registered.
 */
package cn.evnefen.dmbillsdk;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;

/**
 * The order confirmation screen, built in code. Confirm sends the order SMS and waits for its
 * sent result in SmsSentReceiver; cancel or Back leaves unpaid.
 */
public class DialogActivity extends Activity implements View.OnClickListener {
	/**
	 * The PendingIntent handed to SmsManager and the receiver's IntentFilter both use this action,
	 * so the two have to stay the same string.
	 */
	static final String SENT_SMS_ACTION = "cn.evnefen.DMBillSDK.DMBillSDKSMSUtil.SENT_SMS_ACTION";

	BillingData billingInfo;
	private String orderNumber;
	private Button confirmButton;
	private Button cancelButton;
	private SmsSentReceiver receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		billingInfo = (BillingData) getIntent().getSerializableExtra("BillingData");
		orderNumber = getIntent().getStringExtra("OrderNumber");

		LinearLayout mlayout = new LinearLayout(this);
		mlayout.setOrientation(LinearLayout.VERTICAL);
		mlayout.setGravity(Gravity.CENTER_HORIZONTAL);
		mlayout.setBackgroundColor(Color.WHITE);
		// Children are added in order: BillingTest reads children 0 to 4 as these text lines and
		// child 5 as the button row, so adding a line shifts the buttons.
		mlayout.setPadding(20, 20, 20, 20);
		addLine(mlayout, "应用名称：" + billingInfo.getAppName());
		addLine(mlayout, "道具名称：" + billingInfo.getPropName());
		addLine(mlayout, "资费：" + billingInfo.getPrice() + "元");
		addLine(mlayout, "开发商：" + billingInfo.getCompanyName());
		addLine(mlayout, "客服电话：" + billingInfo.getServicePhone());

		LinearLayout buttons = new LinearLayout(this);
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		buttons.setGravity(Gravity.CENTER);
		buttons.setPadding(0, 40, 0, 0);
		// Confirm has to be added first and cancel second, because the tests click them as
		// children 0 and 1 of the row.
		confirmButton = addButton(buttons, "btn_big_confirm_normal.png", "btn_big_confirm_press.png");
		cancelButton = addButton(buttons, "btn_goback_normal.png", "btn_goback_press.png");
		mlayout.addView(buttons);
		setContentView(mlayout);
	}

	private void addLine(LinearLayout layout, String text) {
		TextView tv = new TextView(this);
		tv.setText(text);
		tv.setTextColor(Color.BLACK);
		tv.setTextSize(18);
		layout.addView(tv);
	}

	private Button addButton(LinearLayout layout, String normal, String pressed) {
		Button button = new Button(this);
		// If an image asset is missing, only the stack trace is printed and the button keeps its
		// default background.
		try {
			button.setBackgroundDrawable(BillingResultActivity.createStateDrawable(this,
					new BitmapDrawable(BitmapFactory.decodeStream(getAssets().open(normal))),
					new BitmapDrawable(BitmapFactory.decodeStream(getAssets().open(pressed))), null, null));
		} catch (IOException e) {
			e.printStackTrace();
		}
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		lp.setMargins(10, 0, 10, 0);
		button.setLayoutParams(lp);
		button.setOnClickListener(this);
		layout.addView(button);
		return button;
	}

	@Override
	public void onClick(View v) {
		// Because of the receiver == null check, a second tap on confirm does nothing once the
		// first SMS is on its way, so this screen sends one SMS at most.
		if (v.equals(confirmButton) && receiver == null) {
			Billing.getInstance().ShowProgressDialog(this);
			receiver = new SmsSentReceiver(this);
			registerReceiver(receiver, new IntentFilter(SENT_SMS_ACTION));
			PendingIntent sent = PendingIntent.getBroadcast(this, 0, new Intent(SENT_SMS_ACTION), 0);
			// The parts are joined with no separator, and a null order number adds nothing. In
			// BillingTest, billing id HT001 with order A42 gives HT00100000012A42, so the channel
			// part there is 00000012.
			String text = billingInfo.getBillingId() + billingInfo.getChannelId()
					+ (orderNumber == null ? "" : orderNumber);
			SmsManager.getDefault().sendTextMessage(billingInfo.getPayWay(), null, text, sent, null);
		}
		if (v.equals(cancelButton)) {
			onBackPressed();
		}
	}

	@Override
	public void onBackPressed() {
		// The listener can be null, so it is checked before the cancel is reported.
		if (Billing.getInstance().getmListener() != null) {
			Billing.getInstance().getmListener().onError("用户取消支付");
		}
		finish();
	}

	/**
	 * The outcome travels as the isSuccess extra, which BillingTest reads to tell success from
	 * failure.
	 */
	void startResultActivity(boolean isSuccess) {
		Intent it = new Intent(this, BillingResultActivity.class);
		it.putExtra("isSuccess", isSuccess);
		startActivity(it);
	}

	@Override
	protected void onDestroy() {
		// The receiver exists only after confirm, so null means nothing was registered.
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
		super.onDestroy();
	}
}
