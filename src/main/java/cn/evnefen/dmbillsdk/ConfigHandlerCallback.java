package cn.evnefen.dmbillsdk;

import android.os.Handler;
import android.os.Message;

/**
 * Takes the parsed config on the main thread, stores it and checks it against the app id, as
 * BillingInitTask does for a config that is already loaded.
 */
class ConfigHandlerCallback implements Handler.Callback {
	final Billing billing;

	ConfigHandlerCallback(Billing billing) {
		this.billing = billing;
	}

	@Override
	public boolean handleMessage(Message msg) {
		AppConfig config = (AppConfig) msg.obj;
		if (!config.matchesAppId(billing.appId)) {
			billing.config = null;
			if (billing.listener != null) {
				billing.listener.onError("配置文件跟AppId不匹配!");
			}
		} else {
			billing.config = config;
			if (billing.listener != null) {
				billing.listener.onCompleteInit();
			}
		}
		return true;
	}
}
