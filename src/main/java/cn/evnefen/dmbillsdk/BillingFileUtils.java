/*
 * Static file helpers that read a bundled asset as text, test that a path is an existing regular
 * file, and write text to a path once. keyFilePath is built from the external storage directory
 * when the class loads.
 */
package cn.evnefen.dmbillsdk;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

public class BillingFileUtils
{
  public static String keyFilePath = Environment.getExternalStorageDirectory() + File.separator + "cert/dbbillkey";

  public static String readAssetText(Context context, String fileName,
    boolean autoNewLine)
  {
    // Lines are joined; with autoNewLine a "\n" follows every line, so lines "a" and "b" give
    // "a\nb\n", and without it "ab". Any exception gives null.
    StringBuffer buf = new StringBuffer();
    try
    {
      InputStream is = context.getResources().getAssets().open(fileName);
      if (is != null) {
        InputStreamReader isr = new InputStreamReader(is);
        BufferedReader br = new BufferedReader(isr);
        String nextLine;
        while ((nextLine = br.readLine()) != null) {
          buf.append(nextLine);
          if (autoNewLine)
            buf.append("\n");
        }
        br.close();
        isr.close();
        is.close();
        return buf.toString(); }
    } catch (Exception e) {
      e.printStackTrace();
    }

    return null;
  }

  public static boolean fileExists(String filepath) {
    File file = new File(filepath);

    return (file.exists()) && (file.isFile());
  }

  // writes only when the file does not exist yet; returns true if written
  public static boolean writeFile(String filePath, String content) {
    boolean flag = false;
    // Returns false without writing when storage is not mounted, when the file already exists, or
    // when any step throws.
    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
      try {
        File file = new File(filePath);
        if (!file.exists()) {
          file.getParentFile().mkdirs();
          file.createNewFile();
          FileOutputStream fileOutputStream = new FileOutputStream(
            file);
          fileOutputStream.write(content.getBytes());
          fileOutputStream.close();

          flag = true;
        }
      } catch (Exception e) {
      }
    }
    return flag;
  }
}
