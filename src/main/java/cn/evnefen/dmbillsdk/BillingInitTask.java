/*
 * Runs Billing.init's background step. It first copies the bundled key asset to keyFilePath if
 * that file is absent. With no config loaded, it decrypts the config asset and hands it, with the
 * billing's handler, to ConfigParser. With a config already loaded, it checks the app id and
 * reports the result. Listener callbacks here run on this worker thread.
 */
package cn.evnefen.dmbillsdk;

import java.io.ByteArrayInputStream;
import java.io.IOException;

class BillingInitTask implements Runnable
{
  final Billing billing;

  BillingInitTask(Billing billing)
  {
    this.billing = billing;
  }

  @Override
  public void run()
  {
    // copy the bundled key file to external storage on first run
    if (!BillingFileUtils.fileExists(BillingFileUtils.keyFilePath))
    {
      String dbkey = BillingFileUtils.readAssetText(this.billing.context, 
        "dbbillkey", true);
      // The task stops on an error only when the asset was read and the write failed; an
      // unreadable asset lets config loading go on.
      if ((dbkey != null) && 
        (!BillingFileUtils.writeFile(BillingFileUtils.keyFilePath, 
        dbkey)) && (this.billing.listener != null))
      {
        this.billing.listener.onError("保存dbbillkey文件出错!");
        return;
      }
    }

    if (this.billing.config == null) {
      // Any exception while reading, decrypting or parsing is reported as a parse error; this
      // branch itself never calls onCompleteInit.
      try {
        String cfdata = BillingFileUtils.readAssetText(this.billing.context, 
          "config", 
          false);
        cfdata = CipherUtil.decrypt(cfdata, "CONFIG_KEY");
        ByteArrayInputStream configStream = new ByteArrayInputStream(
          cfdata.getBytes());
        if (configStream == null) {
          if (this.billing.listener != null)
            this.billing.listener.onError("配置文件不存在!");
        }
        else {
          ConfigParser.parse(configStream, this.billing.handler);
          configStream.close();
        }
      }
      catch (IOException e) {
        e.printStackTrace();
        if (this.billing.listener != null)
          this.billing.listener.onError("解析配置文件出错!"); 
      }
      catch (Exception e) {
    	  e.printStackTrace();
    	  if (this.billing.listener != null)
              this.billing.listener.onError("解析配置文件出错!");
      }
    }
    else if (!this.billing.config.matchesAppId(this.billing.appId)) {
      if (this.billing.listener != null) {
        this.billing.config = null;
        this.billing.listener.onError("配置文件跟AppId不匹配!");
      }
    }
    else{
      if (this.billing.listener != null)
        this.billing.listener.onCompleteInit();
    }
  }
}
