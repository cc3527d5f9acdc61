/*
 * Robolectric tests that drive MainActivity through its WebView clients, options menu, back key
 * and JavaScript bridge, then check the URL the browser last loaded, the intents started, and the
 * dialogs, toasts and vibration that result. Each test builds its own activity with start(), which
 * runs the whole create-to-resume sequence. Any setup that onCreate must see has to happen before
 * start(): save() writes SET.TXT first, and networkOff() clears the network first. click() calls
 * shouldOverrideUrlLoading directly, so link handling is tested without any page being loaded.
 */
package example.iwork;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.webkit.JsResult;
import android.webkit.WebView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String SITE = "http://www.timecard-service.example/system/iwork/";
    private static final String LOGIN = "https://www.timecard-service.example/system/iwork/login.asp?";
    /**
     * Expected login for saved settings "A" and "B": the first field goes in s0, the second in s1,
     * and s2=T and s3=auto are always appended.
     */
    private static final String LOGIN_A_B = LOGIN + "s0=A&s1=B&s2=T&s3=auto";
    private static final String LINE = "https://line.me/ti/p/%40example_account";

    private static MainActivity start() {
        // setupActivity runs create, start, resume and visible, so by the time this returns,
        // onCreate has already checked the network and loaded its first URL.
        return Robolectric.setupActivity(MainActivity.class);
    }

    private static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * MODE_PRIVATE truncates the file, so each call replaces the saved settings and does not
     * append to them.
     */
    private static void save(String line) throws Exception {
        try (FileOutputStream out = context().openFileOutput("SET.TXT", Context.MODE_PRIVATE)) {
            out.write(line.getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void networkOff() {
        // With no active network info, the activity sees no connection both at start and when a
        // page-progress callback arrives.
        shadowOf((ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    private static ShadowWebView browser(MainActivity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.mybrowser));
    }

    private static MainActivity clickLink(String url) {
        return click(start(), url);
    }

    private static MainActivity click(MainActivity activity, String url) {
        WebView view = activity.findViewById(R.id.mybrowser);
        // Requiring true means the activity consumed the URL itself; callers then look for the
        // side effect: an intent, a toast, vibration or a new load.
        assertTrue(browser(activity).getWebViewClient().shouldOverrideUrlLoading(view, url));
        return activity;
    }

    private static Intent started(MainActivity activity) {
        // Each call removes the intent it returns and gives null when none is queued, so the menu
        // test reads each item's intent in turn.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static Vibrator vibrator() {
        return (Vibrator) context().getSystemService(Context.VIBRATOR_SERVICE);
    }

    private static AlertDialog latestDialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    private static void assertNoNetworkDialog() {
        AlertDialog dialog = latestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("雲端打卡鐘", shadowOf(dialog).getTitle().toString());
        assertEquals("網路無法使用,請開啟網路", shadowOf(dialog).getMessage().toString());
        assertEquals("確定", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        // Not cancelable, so the user can only dismiss the dialog with the OK button.
        assertFalse(shadowOf(dialog).isCancelable());
    }

    @Test
    public void startsOnSetPageWithoutSettings() {
        MainActivity activity = start();
        assertEquals(SITE + "set.asp", browser(activity).getLastLoadedUrl());
    }

    @Test
    public void startsLoggedInWithSavedSettingsAndFallsBackOnALineWithoutComma() throws Exception {
        // Worked case: "A, B" gives s0=A and s1=B, so the space after the comma is dropped; "A"
        // has no comma and falls back to the settings page.
        save("A, B\n");
        assertEquals(LOGIN_A_B, browser(start()).getLastLoadedUrl());
        save("A\n");
        assertEquals(SITE + "set.asp", browser(start()).getLastLoadedUrl());
    }

    @Test
    public void startWithoutNetworkShowsDialogAndLoadsNothing() {
        networkOff();
        MainActivity activity = start();
        assertNoNetworkDialog();
        // A null last URL proves that no page was requested at all when the network is down at
        // start.
        assertNull(browser(activity).getLastLoadedUrl());
    }

    @Test
    public void progressShowsInTitleAndNetworkLossBringsDialog() {
        MainActivity activity = start();
        WebView view = activity.findViewById(R.id.mybrowser);
        browser(activity).getWebChromeClient().onProgressChanged(view, 40);
        // Below 100 the title shows the percentage; at 100 it returns to the app name.
        assertEquals("目前載入...40%", activity.getTitle().toString());
        browser(activity).getWebChromeClient().onProgressChanged(view, 100);
        assertEquals("雲端打卡鐘", activity.getTitle().toString());
        // No dialog before the network is cut, so the one checked next can only come from the
        // progress callback rechecking the network.
        assertNull(ShadowAlertDialog.getLatestDialog());
        networkOff();
        browser(activity).getWebChromeClient().onProgressChanged(view, 10);
        assertNoNetworkDialog();
    }

    @Test
    public void javaScriptAlertShowsDialogWhoseOkConfirms() {
        MainActivity activity = start();
        // A one-element array lets the receiver lambda record the result while staying effectively
        // final.
        boolean[] confirmed = {false};
        JsResult result = new JsResult(r -> confirmed[0] = r.getResult());
        WebView view = activity.findViewById(R.id.mybrowser);
        assertTrue(browser(activity).getWebChromeClient().onJsAlert(view, SITE, "打卡完成", result));
        AlertDialog dialog = latestDialog();
        assertEquals("JavaScript Dialog", shadowOf(dialog).getTitle().toString());
        assertEquals("打卡完成", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The positive button's click is delivered through the main looper, so it must be idled
        // before the JsResult can be confirmed.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(confirmed[0]);
    }

    @Test
    public void telLinkDials() {
        Intent intent = started(clickLink("tel:0212345678"));
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("tel:0212345678", intent.getDataString());
    }

    @Test
    public void geoLinkShowsMap() {
        Intent intent = started(clickLink("geo:Taipei"));
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The text after "geo:" becomes the map query: "geo:Taipei" opens "geo:0,0?q=Taipei".
        assertEquals("geo:0,0?q=Taipei", intent.getDataString());
    }

    @Test
    public void shockLinkVibratesPattern() {
        clickLink("myshock:");
        // The pattern alternates off and on times: a 10 ms wait, 300 ms on, 30 ms off, then 300 ms
        // on.
        assertArrayEquals(new long[] {10, 300, 30, 300}, shadowOf(vibrator()).getPattern());
    }

    @Test
    public void soundLinkPlaysNotification() {
        // Without media info for a source, the shadow player would reject whatever data source the
        // activity sets.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        AudioManager audio = (AudioManager) context().getSystemService(Context.AUDIO_SERVICE);
        // The ring stream is set to full volume first, so the result does not depend on the
        // emulated device's default ring level.
        audio.setStreamVolume(AudioManager.STREAM_RING, audio.getStreamMaxVolume(AudioManager.STREAM_RING), 0);
        clickLink("mysound:");
        // The last player created is checked, since only the newest one belongs to this click.
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(players.size() - 1).getState());
    }

    @Test
    public void toastLinkShowsCentredToast() {
        clickLink("mytoast:打卡");
        // The toast adds 成功 to the text after the scheme, so "打卡" becomes "打卡成功".
        assertEquals("打卡成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Gravity.CENTER, ShadowToast.getLatestToast().getGravity());
    }

    @Test
    public void setLinkSavesDecodedLoginAndLogsIn() throws Exception {
        MainActivity activity = clickLink("myset:%E7%8E%8B%20A,B");
        String saved = Files.readString(context().getFileStreamPath("SET.TXT").toPath());
        // The link text is URL-decoded before saving: "%E7%8E%8B%20A,B" is stored as "王 A,B" plus
        // the platform line separator.
        assertEquals("王 A,B" + System.lineSeparator(), saved);
        assertEquals("資料儲存成功！", ShadowToast.getTextOfLatestToast());
        // The login URL encodes s0 again, so "王 A" appears as "%E7%8E%8B%20A".
        assertEquals(LOGIN + "s0=%E7%8E%8B%20A&s1=B&s2=T&s3=auto", browser(activity).getLastLoadedUrl());
        click(activity, "myset:C");
        // A value with no comma is not saved; the file keeps the earlier contents.
        assertEquals(saved, Files.readString(context().getFileStreamPath("SET.TXT").toPath()));
    }

    @Test
    public void checkLinkLogsInOnlyWithSavedSettings() throws Exception {
        MainActivity activity = clickLink("mychk1:");
        // With no SET.TXT yet, the check link sends the user to the settings page instead of
        // logging in.
        assertEquals(SITE + "set.asp", browser(activity).getLastLoadedUrl());
        save("A,B\n");
        click(activity, "mychk1:");
        assertEquals(LOGIN_A_B, browser(activity).getLastLoadedUrl());
    }

    @Test
    public void otherLinkLoadsInBrowser() {
        MainActivity activity = clickLink(SITE + "card.asp");
        assertEquals(SITE + "card.asp", browser(activity).getLastLoadedUrl());
        // Ordinary links still return true, but they load in the same WebView and start no intent.
        assertNull(started(activity));
    }

    @Test
    public void menuSharesRatesOpensLineAndExits() {
        MainActivity activity = start();
        RoboMenu menu = new RoboMenu(activity);
        // RoboMenu collects the inflated items; the checks below depend on their order, indexes 0
        // to 3.
        activity.onCreateOptionsMenu(menu);
        assertEquals(4, menu.size());

        assertEquals("分享給好友", menu.getItem(0).getTitle().toString());
        activity.onOptionsItemSelected(menu.getItem(0));
        Intent chooser = started(activity);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("「雲端打卡鐘」分享方式：", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        // The chooser wraps the real share intent, which carries the store link as plain text.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://play.google.com/store/apps/details?id=example.iwork", share.getStringExtra(Intent.EXTRA_TEXT));

        assertEquals("幫作者評分", menu.getItem(1).getTitle().toString());
        activity.onOptionsItemSelected(menu.getItem(1));
        assertEquals("market://details?id=example.iwork", started(activity).getDataString());

        assertEquals("LINE 討論區", menu.getItem(2).getTitle().toString());
        activity.onOptionsItemSelected(menu.getItem(2));
        assertEquals(LINE, started(activity).getDataString());

        MenuItem exit = menu.getItem(3);
        assertEquals("離開程式", exit.getTitle().toString());
        assertFalse(activity.isFinishing());
        activity.onOptionsItemSelected(exit);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void firstBackPressOnlyToasts() {
        MainActivity activity = start();
        // The first back press is consumed and only warns; the activity stays open.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals("再按一次將退出程式", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void pageScriptExitClosesActivity() {
        MainActivity activity = start();
        Object bridge = browser(activity).getJavascriptInterface("android");
        // The bridge registered as "android" is the activity itself, so page scripts call its
        // public methods directly.
        assertSame(activity, bridge);
        ((MainActivity) bridge).myexit("");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void myPhoneDials() {
        MainActivity activity = start();
        activity.myPhone("0212345678");
        Intent intent = started(activity);
        // Unlike a tel: link, which uses ACTION_VIEW, myPhone opens the dialer with ACTION_DIAL.
        assertEquals(Intent.ACTION_DIAL, intent.getAction());
        assertEquals("tel:0212345678", intent.getDataString());
    }

    @Test
    public void myMapShowsPlace() {
        MainActivity activity = start();
        activity.myMap("Taipei");
        assertEquals("geo:0,0?q=Taipei", started(activity).getDataString());
    }

    @Test
    public void mylineOpensLinePage() {
        MainActivity activity = start();
        activity.myline("");
        Intent intent = started(activity);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(LINE, intent.getDataString());
    }

    @Test
    public void myShock2VibratesBriefly() {
        start().myShock2("");
        // myShock2 makes a single 20 ms vibration, not a pattern.
        assertEquals(20, shadowOf(vibrator()).getMilliseconds());
    }

    @Test
    public void myScanStartsQrScanner() {
        MainActivity activity = start();
        activity.myScan("");
        var request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.google.zxing.client.android.SCAN", request.intent.getAction());
        assertEquals("QR_CODE_MODE", request.intent.getStringExtra("SCAN_MODE"));
        // The scan is started for a result with request code 1.
        assertEquals(1, request.requestCode);
    }

    @Test
    public void startInitialisesAdsAndLoadsBanner() {
        // The static is cleared first, so the non-null check proves that this start called
        // initialize, not an earlier test.
        MobileAds.appId = null;
        MainActivity activity = start();
        assertNotNull(MobileAds.appId);
        // loadedRequest is the stub's record of loadAd, so non-null means onCreate requested a
        // banner.
        assertNotNull(((AdView) activity.findViewById(R.id.adView)).loadedRequest);
    }
}
