/*
 * Keeps the SDK's billing state in one lazily created instance. init stores the listener, app id,
 * an eight-character channel id and a context, then either reports completion at once or starts a
 * BillingInitTask thread, which reads these fields and passes the handler to the config parser.
 * Order works only once config is set; it checks the ids, the config and the event id in turn,
 * then starts DialogActivity with a BillingData extra. The progress dialog helpers hold at most
 * one dialog reference.
 */
package cn.evnefen.dmbillsdk;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

public class Billing {
	Context context;
	String appId;
	private String channelId;
	BillingListener listener;
	AppConfig config = null;
	private static Billing instance = null;
	private ProgressDialog progressDialog = null;

	Handler handler = new Handler(new ConfigHandlerCallback(this));

	public void Order(Context context, String eventId, String orderNumber) {
		this.context = context;
		// Each failed check reports through the listener, if one is set, and returns without
		// starting anything.
		if ((this.appId == null) || (this.channelId == null)) {
			if (listener != null){
				this.listener.onError("未实例初始化,AppID或者ChannelId为空!");
			}
			return;
		}

		if (this.config == null) {
			if (listener != null){
				this.listener.onError("没有初始化或者初始化失败!");
			}
			return;
		}

		if (!this.config.getPricingPoints().containsKey(eventId)) {
			if (listener != null){
				this.listener.onError("未找到该计费点信息!");
			}
			return;
		}

		PricingPoint pp = this.config.getPricingPoints().get(eventId);

		Intent it = new Intent(context, DialogActivity.class);
		it.putExtra("BillingData", new BillingData(this.config.getAppName(), this.channelId, this.config.getServicePhone(), this.config.getCompanyName(),
				this.config.getPayWay(), pp));

		// The order number is optional; the two-argument overload passes null, and then no extra
		// is added.
		if (orderNumber != null) {
			it.putExtra("OrderNumber", orderNumber);
		}
		context.startActivity(it);
	}

	public void Order(Context context, String pricePointKey) {
		Order(context, pricePointKey, null);
	}

	private Billing() {
	}

	public static Billing getInstance() {
		if (instance == null) {
			synchronized (Billing.class) {
				if (instance == null) {
					instance = new Billing();
				}
			}
		}
		return instance;
	}

	public void ShowProgressDialog(Context context) {
		if (progressDialog == null) {
			progressDialog = ProgressDialog.show(context, null, "正在计费....");
		}
	}

	public void dismissProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	
	public boolean isProgressDialogShowing() {
		if (progressDialog != null) {
			return progressDialog.isShowing();
		}
		return false;
	}

	public BillingListener getmListener() {
		return listener;
	}

	public void init( String appId, String channelId, Context context, BillingListener listener) {
		this.listener = listener;
		this.appId = appId;

		// channel id is left-padded with zeros to 8 characters
		if ((channelId == null) || (channelId.equals(""))) {
			this.channelId = "00000000";
		} else if (channelId.length() > 8) {
			if (this.listener != null) {
				this.listener.onError("渠道号太长!");
			}
			return;
		} else {
			StringBuffer sb = new StringBuffer(channelId);
			// Inserts only the first 8 - length zeros, so "123" becomes "00000123".
			sb.insert(0, "00000000", 0, 8 - channelId.length());
			this.channelId = sb.toString();
		}
		this.context = context;
		// The background task runs when the key file is missing or no config is loaded; otherwise
		// completion is reported on the calling thread.
		if (!BillingFileUtils.fileExists(BillingFileUtils.keyFilePath) || (this.config == null)) {
			new Thread(new BillingInitTask(this)).start();
		} else {
			if (this.listener != null){
				this.listener.onCompleteInit();
			}
		}	
	}
}
