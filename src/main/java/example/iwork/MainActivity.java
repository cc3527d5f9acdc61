/*
 * Hosts the time-card web app in a WebView beside a banner ad. At start it checks connectivity,
 * then builds a login request from the two comma-separated values in the private file SET.TXT, or
 * falls back to the setup page when that file can't be read. Pages talk back to the activity by
 * navigating to custom schemes such as myset:, mytoast: or mysound:, which the last WebViewClient
 * catches and routes to the my* methods. SET.TXT is the shared state: mySET rewrites it, and
 * mySET, myCHK1 and onCreate read its first line to rebuild the login request. The no-network
 * dialog built here is reused while pages load, so the app stops if the connection drops.
 */
package example.iwork;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class MainActivity extends Activity {
    AdView adView = null;
    /**
     * Holds the last toast shown by myToast or mySET; each call replaces it.
     */
    public Toast tmsg;
    /**
     * Each menu constant serves as group, item id and sort order in onCreateOptionsMenu.
     */
    private static final int MENU_ITEM_SHARE = 2;
    private static final int MENU_ITEM_RATE = 4;
    private static final int MENU_ITEM_LINE = 8;
    private static final int MENU_ITEM_EXIT = 9;
    /**
     * Time in milliseconds of the last Back press that showed the exit hint; starting at 0 means
     * the first press always shows it.
     */
    private long exitTime = 0;
    /**
     * Private app file holding one line of the form first,second, written by mySET and read back
     * to build the login query.
     */
    private static final String SET_FILE = "SET.TXT";

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        MobileAds.initialize(this, "YOUR_ADMOB_APP_ID");
        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // The only button ends the activity and the process, and setCancelable(false) stops Back
        // from dismissing it.
        final AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle("雲端打卡鐘");
        dialog.setMessage("網路無法使用,請開啟網路");
        dialog.setIcon(R.drawable.qa);
        dialog.setCancelable(false);
        dialog.setPositiveButton("確定", new DialogInterface.OnClickListener() {
                   @Override
         public void onClick(final DialogInterface dialog, int which) {
           finish();        // 結束目前的 Activity
                   System.exit(0);
         }
                               });
        // Created once so the progress callback can test isShowing() and avoid stacking copies of
        // the dialog.
        final AlertDialog noNetwork = dialog.create();

        ConnectivityManager conMgr =  (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = conMgr.getActiveNetworkInfo();
         // Connectivity is checked once here; without it the WebView is never set up.
         if (networkInfo != null && networkInfo.isAvailable()) {
            String myURL = "";

        try
             {
                 //如果SET.TXT檔案存在且非空
                 FileInputStream fIS = openFileInput(SET_FILE);
                 BufferedReader bfR = new BufferedReader(new InputStreamReader(fIS));
                 // Only the first line is used; for example 'A01, bob' gives S1 'A01' and S2 'bob'
                 // after trim, each percent-encoded into s0 and s1 of the login query.
                 String line = bfR.readLine();
                 bfR.close();
                 if (line != null)
                 {
                     String[] aryS = line.split(",");
                     String S1 = aryS[0].trim();
                     String S2 = aryS[1].trim();
                     myURL = "https://www.timecard-service.example/system/iwork/login.asp?s0="+Uri.encode(S1)+"&s1="+Uri.encode(S2)+"&s2=T&s3=auto";
                 }
             }
         catch (Exception ex)
             {
                    // Any failure lands here, such as SET.TXT not existing yet or a line without a
                    // comma making aryS[1] out of range, so the user is sent to the setup page
                    // instead.
                    myURL = "http://www.timecard-service.example/system/iwork/set.asp";
             }

        final WebView myBrowser = findViewById(R.id.mybrowser);
        myBrowser.setWebViewClient(new WebViewClient());
        myBrowser.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress)
                {
                 ConnectivityManager conMgr =  (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
                 NetworkInfo networkInfo = conMgr.getActiveNetworkInfo();
                   // Re-checked on every progress step so a connection lost while loading still
                   // stops the app; the isShowing test keeps a single dialog on screen.
                   if ((networkInfo == null || !networkInfo.isAvailable()) && !noNetwork.isShowing()) {
                   noNetwork.show();}
                   
                   // Progress runs from 0 to 100, e.g. 45 shows the title with 45%; at 100 the
                   // normal title returns.
                   MainActivity.this.setTitle("目前載入..."+progress + "%"); //Get the current % and put it on the title bar.
                if (progress == 100)
                    {
                     MainActivity.this.setTitle("雲端打卡鐘");
                 }
             }

                @Override
                public boolean onJsAlert(WebView view, String url, String message, final JsResult result)
                {
                    // Replaces the WebView's alert with a native dialog; result.confirm() must run
                    // on OK or the page's script stays blocked on the alert, and returning true
                    // tells the WebView the alert was handled.
                    new AlertDialog.Builder(MainActivity.this)
                            .setTitle("JavaScript Dialog")
                            .setMessage(message)
                            .setPositiveButton(android.R.string.ok,
                                    new AlertDialog.OnClickListener()
                                    {
                                        public void onClick(DialogInterface dialog, int which)
                                        {

                                            result.confirm();
                                        }
                                    })
                            .setCancelable(false)
                            .create()
                            .show();
                    return true;

                }
        });
        WebSettings websettings = myBrowser.getSettings();
        websettings.setSupportZoom(true); // 支援縮放
        websettings.setJavaScriptEnabled(true);
        // Exposes this activity to page scripts under the name android; only methods marked
        // @JavascriptInterface, here myexit, are callable that way.
        myBrowser.addJavascriptInterface(this, "android");
        myBrowser.setWebViewClient(new WebViewClient());
            myBrowser.loadUrl(myURL);
        // This client replaces the plain ones set above and decides every later navigation; every
        // branch returns true, so custom-scheme addresses are never loaded as pages.
        myBrowser.setWebViewClient(new WebViewClient() {
                   @Override
              public boolean shouldOverrideUrlLoading(WebView view, String url) {
                          // tel: links are handed to whatever app views that number.
                          if (url.startsWith("tel:"))
                          {
                                Intent intent = new Intent(Intent.ACTION_VIEW,
                                        Uri.parse(url));
                                startActivity(intent);
                         }
                          else if (url.startsWith("geo:"))
                         {
                             String str = "";
                             // For example 'geo:park' becomes the map query 'geo:0,0?q=park'.
                             str = url.replace("geo:", "");
                             Intent intent = new Intent(Intent.ACTION_VIEW,
                                     Uri.parse("geo:0,0?q="+str));
                                startActivity(intent);
                         }
                        else if (url.startsWith("myshock:"))
                        {
                            // The argument is not used; these calls just vibrate or play the
                            // notification sound.
                            myShock("OK");
                        }
                        else if (url.startsWith("mysound:"))
                        {
                            mySound("OK");
                        }
                        else if (url.startsWith("mytoast:"))
                        {
                            String str = "";
                            // myToast appends a fixed success suffix, so 'mytoast:Clock in' shows
                            // 'Clock in成功'.
                            str = url.replace("mytoast:", "");
                           myToast(str);
                        }
                        else if (url.startsWith("myset:"))
                        {
                            String str = "";
                            str = url.replace("myset:", "");
                            // At least two comma-separated parts are needed and extra parts are
                            // dropped; for 'myset:A%2001,bob' the values decode to 'A 01' and
                            // 'bob' before mySET stores them.
                            String[] aryS = str.split(",");
                            if (aryS.length < 2) return true;
                            String w1 = aryS[0].trim();
                            String w2 = aryS[1].trim();
                            w1 = Uri.decode(w1);
                            w2 = Uri.decode(w2);
                           mySET(w1, w2);
                       }
                        else if (url.startsWith("mychk1:"))
                        {
                            String str = "";
                            str = url.replace("mychk1:", "");
                            // Reloads the login page from the values saved in SET.TXT.
                            myCHK1(str);
                        }
                      else
                         {
                                // Ordinary links load in this same WebView rather than in an
                                // external browser.
                                view.loadUrl(url);
                         }
                         return true;
                }
            });

		}
		else
		{
               // Without a network only the exit dialog is shown.
               dialog.show();
		}

}

    /**
     * Items appear in the order share, rate, discussion, exit, following their order argument.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(2, MENU_ITEM_SHARE, 2, "分享給好友");
        menu.add(4, MENU_ITEM_RATE, 4, "幫作者評分");
        menu.add(8, MENU_ITEM_LINE, 8, "LINE 討論區");
        menu.add(9, MENU_ITEM_EXIT, 9, "離開程式");
        return super.onCreateOptionsMenu(menu);
    }
 
    /**
     * Each case starts an outside activity or finishes this one, and the call still passes to the
     * superclass afterwards.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
 
        case MENU_ITEM_SHARE:
                       Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                       sharingIntent.setType("text/plain");
                       String shareBody = "https://play.google.com/store/apps/details?id=example.iwork";
                       sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                       startActivity(Intent.createChooser(sharingIntent, "「雲端打卡鐘」分享方式："));

            break;

        case MENU_ITEM_RATE:
                       Uri uri = Uri.parse("market://details?id=example.iwork");
         Intent gotoMarket = new Intent(Intent.ACTION_VIEW,uri);
         startActivity(gotoMarket);
            
            break;

        case MENU_ITEM_LINE://LINE 討論區
                Uri uri1 = Uri.parse("https://line.me/ti/p/%40example_account");
         Intent gotomyline = new Intent(Intent.ACTION_VIEW,uri1);
         startActivity(gotomyline);            
                break;
        

        case MENU_ITEM_EXIT:

        	finish();
 
            break;
        }
        return super.onOptionsItemSelected(item);
    }
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction()==KeyEvent.ACTION_DOWN) {
            // A press more than 2000 ms after the last hint shows the hint again and records the
            // time; presses at 5000 and 6200 ms exit, while 5000 then 7500 ms only repeats the
            // hint.
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(getApplicationContext(), "再按一次將退出程式",
                        Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                finish();
                System.exit(0);
            }
            // Returning true consumes Back so the default handling doesn't close the activity.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    public void myPhone(String phone) {
        Uri uri = Uri.parse("tel:"+ phone);
        // ACTION_DIAL opens the dialer with the number filled in but doesn't place the call.
        Intent gotodial = new Intent(Intent.ACTION_DIAL,uri);
        startActivity(gotodial);

    }
    
    public void myMap(String place) {
        // Same query form as the geo: branch in onCreate.
        Uri uri = Uri.parse("geo:0,0?q="+ place);
        Intent gotomap = new Intent(Intent.ACTION_VIEW,uri);
        startActivity(gotomap);
    }

    public void myline(String toast) {

        Uri uri = Uri.parse("https://line.me/ti/p/%40example_account");
        Intent gotomyline = new Intent(Intent.ACTION_VIEW,uri);
        startActivity(gotomyline);

    }

    public void myShock(String toast) {
        Vibrator vibrator;
        vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
        // Waits 10 ms, vibrates 300, pauses 30, vibrates 300; repeat index -1 plays the pattern
        // once.
        vibrator.vibrate(new long[]{10, 300, 30, 300}, -1);
    }
    public void myShock2(String toast) {
        Vibrator vibrator;
        vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
        // A single 20 ms buzz.
        vibrator.vibrate(20);
    }
    public void mySound(String toast) {

        // Plays the device's default notification sound.
        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
        r.play();
       }

    public void myToast(String toast) {
        tmsg = Toast.makeText(getApplicationContext(),toast+"成功", Toast.LENGTH_LONG);
        tmsg.setGravity(Gravity.CENTER, 0, 0);
        tmsg.show();
       }

    public void myScan(String toast) {

  // Asks an external barcode scanner for a QR code, using request code 1.
  Intent intent = new Intent("com.google.zxing.client.android.SCAN");
  intent.putExtra("SCAN_MODE", "QR_CODE_MODE");
  startActivityForResult(intent, 1);
        }
    public void mySET(String S1, String S2) {

        // Deleting first means MODE_APPEND starts from an empty file, so SET.TXT only ever holds
        // the newly written line.
        deleteFile(SET_FILE);
        // msg keeps the failure text unless every write step completes.
        String msg = "存檔失敗！";
        try
            {
                FileOutputStream fOS = openFileOutput(SET_FILE, MODE_APPEND);
                BufferedWriter bfW = new BufferedWriter(new OutputStreamWriter(fOS));
                bfW.write(S1 + "," + S2);
                bfW.newLine();
                bfW.close();
                msg = "資料儲存成功！";
            }
        catch (Exception ex)
            {
            }
        tmsg = Toast.makeText(this.getApplicationContext(), msg, Toast.LENGTH_LONG);
        tmsg.setGravity(Gravity.CENTER, 0, 0);
        tmsg.show();

        // Reads the file back rather than reusing S1 and S2, so the login uses what was stored; a
        // value containing a comma, such as S1 'a,b', would come back as s0 'a' and s1 'b'.
        try
           {
                //如果SET.TXT檔案存在且非空
               FileInputStream fIS = openFileInput(SET_FILE);
               BufferedReader bfR = new BufferedReader(new InputStreamReader(fIS));
               String line = bfR.readLine();
               bfR.close();
               if (line != null)
               {
                   String[] aryS = line.split(",");
                   String s0 = aryS[0].trim();
                   String s1 = aryS[1].trim();
                   WebView myBrowser = findViewById(R.id.mybrowser);
                   myBrowser.loadUrl("https://www.timecard-service.example/system/iwork/login.asp?s0="+Uri.encode(s0)+"&s1="+Uri.encode(s1)+"&s2=T&s3=auto");
               }
           }
         catch (Exception ex)
          {

           }

                    }
		/**
		 * Rebuilds the login request from SET.TXT's first line, as onCreate does; any read or
		 * split failure is swallowed and the current page stays.
		 */
		public void myCHK1(String S1) {

			        try
			           {
			                //如果SET.TXT檔案存在且非空
			               FileInputStream fIS = openFileInput(SET_FILE);
			               BufferedReader bfR = new BufferedReader(new InputStreamReader(fIS));
			               String line = bfR.readLine();
			               bfR.close();
			               if (line != null)
			               {
			                   String[] aryS = line.split(",");
			                   String S1a = aryS[0].trim();
			                   String S2 = aryS[1].trim();
			                   WebView myBrowser = findViewById(R.id.mybrowser);
			                   myBrowser.loadUrl("https://www.timecard-service.example/system/iwork/login.asp?s0="+Uri.encode(S1a)+"&s1="+Uri.encode(S2)+"&s2=T&s3=auto");
			               }
			           }
			         catch (Exception ex)
			          {

			           }

			                    }		
		/**
		 * The only method page scripts can call through the android bridge; it finishes the
		 * activity without ending the process.
		 */
		@JavascriptInterface
		public void myexit(String toast) {
		    finish();
		               }



}
