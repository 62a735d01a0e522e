/*
 * Robolectric tests of the share screen that drive ShareActivity through its buttons, dialogs and
 * broadcasts. They check the intents it starts, the prefs it writes, the file it saves and the
 * views it shows. setUp writes a 400x200 red PNG whose path the intent carries, fills the editor
 * screens' static fields, and resets IabHelper's item and purchase answer. Each action is followed
 * by idle to run main-looper work, and background work is waited on through awaitWorker. Saves are
 * checked by reading the picture file back: a width of 100 means a save happened, and 400 means
 * the original is untouched.
 */
package com.fendelin.Effaceurdefond;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.fendelin.Effaceurdefond.util.IabHelper;
import com.irisstudio.adslibrary.Ads_init;
import com.irisstudio.adslibrary.MoreAppAd;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    Application app;
    SharedPreferences prefs;
    /**
     * The save writes over this file in place, which is why the save tests read it back to see the
     * result.
     */
    File picture;

    @Before
    public void setUp() throws IOException {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        picture = png("picture.png", 400, 200, Color.RED);
        // What the editor screens hand on: a blue selected picture and a cut-out whose left half is opaque
        EraserActivity.selectedImageUri = Uri.fromFile(png("selected.png", 100, 100, Color.BLUE));
        // Equal to the selected picture's 100-pixel width; the save tests expect the saved picture
        // to be 100 wide.
        FeatherActivity.dimension = 100;
        FeatherActivity.bitmap = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
        // Columns 0 to 24 are opaque black and the rest stays transparent. In a 100-wide save,
        // x=10 lies under opaque mask pixels and x=90 does not, which is why the save test expects
        // blue at x=10 and white at x=90.
        for (int x = 0; x < 25; x++)
            for (int y = 0; y < 50; y++)
                FeatherActivity.bitmap.setPixel(x, y, Color.BLACK);
        // Reset before every test: no price or description for the item, and a purchase that comes
        // back unpaid.
        IabHelper.setItem(MyBilling.SKU_REMOVE_ADS, null, null);
        IabHelper.setPaid(false);
    }

    /**
     * Writes a solid-color PNG of the given size into the per-test temporary folder.
     */
    File png(String name, int width, int height, int color) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(folder.getRoot(), name);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    /**
     * The plain start carries only the picture path; some tests add showTbg or fromAddBackground
     * to it.
     */
    Intent intent() {
        return new Intent(app, ShareActivity.class).putExtra("path", picture.getPath());
    }

    ActivityController<ShareActivity> controller(Intent intent) {
        // setup takes the activity through creation to a visible, resumed state; idle then runs
        // whatever the screen queued on the main looper while starting.
        ActivityController<ShareActivity> controller = Robolectric.buildActivity(ShareActivity.class, intent).setup();
        idle();
        return controller;
    }

    ShareActivity start() {
        return controller(intent()).get();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void click(Object window, int id) {
        // Looks the id up in the view tree of an activity or a dialog; any other kind of window
        // fails the cast.
        View view = window instanceof Activity ? ((Activity) window).findViewById(id) : ((Dialog) window).findViewById(id);
        view.performClick();
        idle();
    }

    static void clickButton(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        idle();
    }

    /** Waits for the worker behind the latest (progress) dialog to dismiss it, then runs what that triggers. */
    static void awaitWorker() throws InterruptedException {
        Dialog progress = ShadowDialog.getLatestDialog();
        // Polls for up to 500 rounds of 20 ms, about ten seconds. Each round idles so that
        // main-looper tasks queued by the worker can run. After the last round it returns anyway
        // and leaves the outcome to the assertions that follow.
        for (int i = 0; i < 500 && progress.isShowing(); i++) {
            Thread.sleep(20);
            idle();
        }
        // A final idle runs whatever the dismissal set off, such as a toast or the share chooser.
        idle();
    }

    void goOffline() {
        // With no active network info, the screen counts as offline, as the banner and video tests
        // expect.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    void disableAds() {
        // The same pref that MyBilling sets after a paid purchase.
        prefs.edit().putBoolean("isAdsDisabled", true).commit();
    }

    Bitmap saved() throws IOException {
        FileInputStream in = new FileInputStream(picture);
        Bitmap bitmap = BitmapFactory.decodeStream(in);
        in.close();
        return bitmap;
    }

    static Bitmap shown(ImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    @Test
    public void showsThePictureNoWiderThanTheScreen() {
        ShareActivity activity = start();
        Bitmap shown = shown(activity.findViewById(R.id.image));
        // The 400x200 picture is shown at screen width and keeps its 2:1 aspect; on a
        // 320-pixel-wide screen, for example, it would be 320x160.
        assertEquals(app.getResources().getDisplayMetrics().widthPixels, shown.getWidth());
        assertEquals(shown.getWidth() / 2, shown.getHeight());
        assertSame(activity.ttf, ((TextView) activity.findViewById(R.id.txt_toolbar)).getTypeface());
    }

    @Test
    public void transparentResultIsTiledAndOffersNothing() {
        // showTbg gives the picture a tiled backdrop of the same size, hides the watermark bar and
        // keeps the offer dialog from opening.
        ShareActivity activity = controller(intent().putExtra("showTbg", true)).get();
        Bitmap tiles = shown(activity.findViewById(R.id.tbg_img));
        assertEquals(activity.imageBit.getWidth(), tiles.getWidth());
        assertEquals(activity.imageBit.getHeight(), tiles.getHeight());
        assertEquals(0xFFB0BEC5, tiles.getPixel(tiles.getWidth() - 1, tiles.getHeight() - 1));
        assertEquals(View.GONE, activity.findViewById(R.id.rwm_rel).getVisibility());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void backFinishes() {
        ShareActivity activity = start();
        click(activity, R.id.btn_back);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void homeGoesBackToMainActivity() {
        ShareActivity activity = start();
        click(activity, R.id.btn_home);
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // Only these two bits are compared, so other flags may also be set.
        int flags = Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP;
        assertEquals(flags, home.getFlags() & flags);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void sharesThePictureThenShowsTheInterstitial() throws Exception {
        ShareActivity activity = start();
        click(activity, R.id.btn_share);
        // Sharing runs in the background behind a progress dialog, and the chooser is started only
        // after awaitWorker sees that dialog dismissed.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        awaitWorker();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        assertEquals("Effaceur de fond", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(
                "https://play.google.com/store/apps/details?id=com.fendelin.Effaceurdefond"));
        assertEquals(Uri.fromFile(picture), send.getParcelableExtra(Intent.EXTRA_STREAM));
        // Showing the interstitial uses it up, so no ad is left loaded after sharing.
        assertFalse(activity.mInterstitialAd.isLoaded());
    }

    @Test
    public void moreOpensTheDevelopersPage() {
        ShareActivity activity = start();
        click(activity, R.id.btn_more);
        Intent more = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, more.getAction());
        assertEquals("https://play.google.com/store/apps/developer?id=Sample+Developer", more.getDataString());
    }

    /**
     * Opens the rating dialog and declines it; the latest alert after that is the feedback dialog.
     */
    AlertDialog rateNo(ShareActivity activity) {
        click(activity, R.id.btn_rate);
        clickButton(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void rateOpensTheStoreOrAsksForFeedback() {
        ShareActivity activity = start();
        ShadowActivity shadow = shadowOf(activity);
        click(activity, R.id.btn_rate);
        clickButton(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals("https://play.google.com/store/apps/details?id=com.fendelin.Effaceurdefond",
                shadow.getNextStartedActivity().getDataString());

        AlertDialog feedback = rateNo(activity);
        assertEquals(app.getString(R.string.sugg_msg), shadowOf(feedback).getMessage());
        clickButton(feedback, AlertDialog.BUTTON_POSITIVE);
        Intent mail = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertTrue(mail.getDataString().startsWith("mailto:feedback@studio.example?"));

        // From here on, starting an intent that no activity handles fails, so sending feedback
        // cannot find a mail app and the screen shows the email error toast instead.
        shadowOf(app).checkActivities(true);
        clickButton(rateNo(activity), AlertDialog.BUTTON_POSITIVE);
        assertEquals(app.getString(R.string.email_error), ShadowToast.getTextOfLatestToast());

        // Declining the feedback dialog as well still ends with the interstitial shown and used
        // up.
        clickButton(rateNo(activity), AlertDialog.BUTTON_NEGATIVE);
        assertFalse(activity.mInterstitialAd.isLoaded());
    }

    @Test
    public void offerOpensByItselfWithTheStoredPrice() {
        ShareActivity activity = start();
        // The offer opens without a tap; with no stored price, it reads Unknown.
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(offer.isShowing());
        assertEquals("Price: Unknown", ((TextView) offer.findViewById(R.id.price)).getText().toString());
        offer.dismiss();
        // These prefs are written after start, yet the reopened offer shows them, so the offer
        // reads the prefs each time it opens.
        prefs.edit().putString("price", "2,49 €").putString("description", "No watermark, no ads").commit();
        click(activity, R.id.removewatermark);
        offer = ShadowDialog.getLatestDialog();
        assertEquals("Price: 2,49 €", ((TextView) offer.findViewById(R.id.price)).getText().toString());
        assertEquals("No watermark, no ads", ((TextView) offer.findViewById(R.id.price_detail)).getText().toString());
    }

    @Test
    public void dontKeepsTheOfferFromOpeningByItself() {
        start();
        CheckBox dont = ShadowDialog.getLatestDialog().findViewById(R.id.dont);
        // Each click toggles the pref, and the third click leaves it true for the next start.
        dont.performClick();
        assertTrue(prefs.getBoolean("dont", false));
        dont.performClick();
        assertFalse(prefs.getBoolean("dont", true));
        dont.performClick();
        // Forgets earlier dialogs, so a null latest dialog after the second start means that no
        // dialog opened.
        ShadowDialog.reset();
        start();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void watchingTheVideoSavesWithoutWatermark() throws Exception {
        start();
        // No thanks leads to a second dialog that offers the video. Once loaded, the video plays
        // through at once and gives its reward, which starts the save.
        click(ShadowDialog.getLatestDialog(), R.id.no_thanks);
        click(ShadowDialog.getLatestDialog(), R.id.watch_ad);
        awaitWorker();
        assertEquals("Saved " + picture.getPath(), ShadowToast.getTextOfLatestToast());
        assertEquals(100, saved().getWidth());
    }

    @Test
    public void watchingOfflineAsksToCheckTheConnection() {
        start();
        // Goes offline after start but before the click, so the connection check happens at the
        // moment the video is requested.
        goOffline();
        click(ShadowDialog.getLatestDialog(), R.id.no_thanks);
        click(ShadowDialog.getLatestDialog(), R.id.watch_ad);
        assertEquals(app.getString(R.string.check_internet), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    /**
     * Taps buy, then hands the purchase screen's result back to the activity. Whether the purchase
     * counts as paid comes from IabHelper.setPaid, not from resultCode.
     */
    void buy(ShareActivity activity, int resultCode) {
        click(ShadowDialog.getLatestDialog(), R.id.buy);
        ShadowActivity.IntentForResult purchase = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(purchase.intent, resultCode, null);
        idle();
    }

    @Test
    public void unpaidPurchaseChangesNothing() throws IOException {
        ShareActivity activity = start();
        buy(activity, Activity.RESULT_CANCELED);
        assertFalse(prefs.getBoolean("isAdsDisabled", false));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rwm_rel).getVisibility());
        // A width of 400 is the untouched original: nothing was saved over it.
        assertEquals(400, saved().getWidth());
    }

    @Test
    public void paidPurchaseSavesWithoutWatermark() throws Exception {
        ShareActivity activity = start();
        // Must be set before the result comes back, because the paid answer is read at that
        // moment.
        IabHelper.setPaid(true);
        buy(activity, Activity.RESULT_OK);
        assertTrue(prefs.getBoolean("isAdsDisabled", false));
        assertEquals(View.GONE, activity.findViewById(R.id.rwm_rel).getVisibility());
        awaitWorker();
        assertEquals(100, saved().getWidth());
    }

    @Test
    public void broadcastAloneChangesNothing() {
        ShareActivity activity = start();
        Dialog offer = ShadowDialog.getLatestDialog();
        // Without the isAdsDisabled flag, the broadcast neither closes the offer nor hides the
        // watermark bar.
        app.sendBroadcast(new Intent("Remove_Watermark"));
        idle();
        assertSame(offer, ShadowDialog.getLatestDialog());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rwm_rel).getVisibility());
    }

    /** The save as a registered purchase starts it: the flag is set and the broadcast arrives. */
    void saveByPurchase() throws InterruptedException {
        // Sets the flag first, as a paid purchase does, so that the broadcast is acted on.
        disableAds();
        app.sendBroadcast(new Intent("Remove_Watermark"));
        idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        awaitWorker();
    }

    @Test
    public void savesTheSelectedPictureCutOutOnWhite() throws Exception {
        ShareActivity activity = start();
        saveByPurchase();
        Bitmap saved = saved();
        assertEquals(100, saved.getWidth());
        assertEquals(Color.BLUE, saved.getPixel(10, 50));
        assertEquals(Color.WHITE, saved.getPixel(90, 50));
        assertEquals("Saved " + picture.getPath(), ShadowToast.getTextOfLatestToast());
        // After the save, the preview shows the 100-pixel saved picture.
        assertEquals(100, shown(activity.findViewById(R.id.image)).getWidth());
    }

    @Test
    public void savesTheNewBackgroundResultAsItIs() throws Exception {
        AddBackgroundActivity.resultBitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        AddBackgroundActivity.resultBitmap.eraseColor(Color.GREEN);
        // With fromAddBackground, the save writes AddBackgroundActivity.resultBitmap at its own
        // 60x40 size, not the cut-out.
        controller(intent().putExtra("fromAddBackground", true));
        saveByPurchase();
        Bitmap saved = saved();
        assertEquals(60, saved.getWidth());
        assertEquals(Color.GREEN, saved.getPixel(30, 20));
    }

    @Test
    public void savedPictureIsShownWhenTheFirstOneCouldNotBeRead() throws Exception {
        // Empties the picture file, so the read at start finds nothing to decode; the save still
        // succeeds, and the preview then shows the saved picture.
        new FileOutputStream(picture).close();
        ShareActivity activity = start();
        saveByPurchase();
        assertEquals("Saved " + picture.getPath(), ShadowToast.getTextOfLatestToast());
        assertEquals(100, shown(activity.findViewById(R.id.image)).getWidth());
    }

    @Test
    public void failedSaveSaysSo() throws Exception {
        // A selected picture that does not exist makes the save fail and leaves the 400-pixel
        // original in place.
        EraserActivity.selectedImageUri = Uri.fromFile(new File(folder.getRoot(), "missing.png"));
        start();
        saveByPurchase();
        assertEquals(app.getString(R.string.error_on_save), ShadowToast.getTextOfLatestToast());
        assertEquals(400, saved().getWidth());
    }

    @Test
    public void bannerHidesOfflineAtStartAndOnceAdsAreDisabled() {
        // This screen starts online, so its banner is visible. Going offline affects only the next
        // start, and this screen sees the disabled flag only when it resumes.
        ActivityController<ShareActivity> online = controller(intent());
        assertEquals(View.VISIBLE, online.get().findViewById(R.id.adView).getVisibility());
        goOffline();
        assertEquals(View.GONE, start().findViewById(R.id.adView).getVisibility());
        disableAds();
        // Pausing and resuming makes the screen check the flag again without a restart.
        online.pause().resume();
        assertEquals(View.GONE, online.get().findViewById(R.id.adView).getVisibility());
    }

    @Test
    public void nothingLoadsWhenAdsAreDisabledAtStart() {
        disableAds();
        ShareActivity activity = start();
        // With ads disabled before start, no interstitial is created at all.
        assertNull(activity.mInterstitialAd);
        assertEquals(View.GONE, activity.findViewById(R.id.rwm_rel).getVisibility());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void moreAppsLoadUnderAStyledHeader() {
        ShareActivity activity = start();
        assertTrue(Ads_init.isMoreAppsLoaded());
        assertSame(activity.ttf, MoreAppAd.otherapps.getTypeface());
    }

    @Test
    public void storesThePriceAndDescriptionFromTheStore() {
        // Set before start, because the price query runs while the screen starts.
        IabHelper.setItem(MyBilling.SKU_REMOVE_ADS, "1,99 €", "Without watermark or ads");
        start();
        assertEquals("1,99 €", prefs.getString("price", null));
        assertEquals("Without watermark or ads", prefs.getString("description", null));
    }

    @Test
    public void destroyDuringAPurchaseReleasesEverything() {
        ActivityController<ShareActivity> controller = controller(intent());
        // The purchase never gets its result, so the screen is destroyed mid-purchase. Destroy
        // must still recycle the preview and unregister the receiver.
        click(ShadowDialog.getLatestDialog(), R.id.buy);
        Bitmap preview = controller.get().imageBit;
        controller.pause().stop().destroy();
        assertTrue(preview.isRecycled());
        assertFalse(shadowOf(app).hasReceiverForIntent(new Intent("Remove_Watermark")));
    }

    @Test
    @Config(qualifiers = "xxhdpi")
    public void dpToPixelsFollowsTheDensity() {
        // xxhdpi has density 3, so 10 dp becomes 30 pixels.
        assertEquals(30f, ShareActivity.convertDpToPixel(10, app), 0f);
    }

    @Test
    public void resampleShrinksOnlyWiderPicturesFromPathsAndFileUris() throws IOException {
        // A bare path has no scheme, so it is read as a file. For a width of 150, the sample size
        // doubles to 2 because 400/2 = 200 ≥ 150, then stops because 400/4 = 100 < 150. That
        // decodes 200x100, which is then scaled to 150 wide with height round(100*150/200) = 75.
        Bitmap wide = ImageUtils.getResampleImageBitmap(Uri.parse(picture.getPath()), app, 150);
        assertEquals(150, wide.getWidth());
        assertEquals(75, wide.getHeight());
        // Here 400/2 = 200 < 1000, so the sample size stays 1, and the 400-wide bitmap is already
        // narrow enough to be returned unscaled.
        Bitmap narrow = ImageUtils.getResampleImageBitmap(Uri.fromFile(picture), app, 1000);
        assertEquals(400, narrow.getWidth());
        assertEquals(200, narrow.getHeight());
    }
}
