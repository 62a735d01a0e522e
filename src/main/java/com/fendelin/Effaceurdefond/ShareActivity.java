/*
 * Shows the finished image stored at the file path passed in the "path" extra, with share, rate,
 * more-apps, home and back actions. Banner, interstitial and rewarded video ads load only while
 * the "isAdsDisabled" preference is false. To drop the watermark, go_premium_dialog offers a
 * purchase through MyBilling, or on "no thanks" removewatermark_dialog offers a rewarded video. A
 * "Remove_Watermark" broadcast (with the preference set) or a reward starts saveImageWithProgress.
 * It rebuilds the image from static bitmaps held by AddBackgroundActivity or FeatherActivity,
 * overwrites the file at path on a worker thread, then reloads the preview. The receiver and
 * MyBilling are set up in onCreate and torn down in onDestroy.
 */
package com.fendelin.Effaceurdefond;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.irisstudio.adslibrary.Ads_init;
import com.irisstudio.adslibrary.MoreAppAd;
import com.fendelin.Effaceurdefond.util.IabHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The activity is its own RewardedVideoAdListener, so the reward callbacks for mAd arrive in the
 * on... methods near the end of the class.
 */
public class ShareActivity extends Activity implements RewardedVideoAdListener {
    /**
     * Preview bitmap, resampled from path to the screen width. It stays null when decoding fails,
     * is also shown in the premium dialog, and is recycled in onDestroy.
     */
    Bitmap imageBit;
    /**
     * remove_ad_pref, preferences and pref all point at the same default SharedPreferences.
     * Between them they read the keys "isAdsDisabled", "dont", "price" and "description".
     */
    SharedPreferences remove_ad_pref;
    InterstitialAd mInterstitialAd;
    ImageView image;
    RelativeLayout tbg, main_rel;
    AdView mAdView;
    SharedPreferences preferences;
    MyBilling myBilling;
    ImageButton home, share, more, rate, removewatermark;
    TextView headertext;
    Typeface ttf;
    /**
     * Used both as a Uri string for decoding and as a plain File path for sharing and saving.
     */
    String path;
    /**
     * Comes from the "showTbg" extra. When true it hides the remove-watermark row, tiles a
     * background behind the preview and suppresses the automatic premium dialog.
     */
    private boolean isTransparent = false;
    /**
     * Comes from the "fromAddBackground" extra. It selects which static source bitmap
     * saveWithoutWatermark rebuilds from.
     */
    private boolean fromAddBackground = false;
    SharedPreferences sharedpreferences;

    private static final String MyPREFERENCES = "WatermarkPrefs";
    /**
     * Written by the save worker thread just before it dismisses the progress dialog, and read
     * afterwards by that dialog's dismiss listener on the UI thread.
     */
    private boolean isSaved = false;

    /**
     * Built only when ads were enabled at onCreate; otherwise it stays null.
     */
    private RewardedVideoAd mAd;
    SharedPreferences pref;

    // Saves the image without watermark once the remove-ads purchase is registered
    private BroadcastReceiver removewatermark_update = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The broadcast alone does nothing. The preference must already read true when it
            // arrives, or no save happens and the row stays visible.
            if (remove_ad_pref.getBoolean("isAdsDisabled", false)) {
                saveImageWithProgress();
                // Hiding the row removes the button that reopens the premium offer once the image
                // has been saved.
                findViewById(R.id.rwm_rel).setVisibility(View.GONE);
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature must be requested before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_share);

        mAdView = findViewById(R.id.adView);
        remove_ad_pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // All ad objects are created inside this branch. With ads disabled, mInterstitialAd and
        // mAd stay null, which is why the interstitial code further down checks the same
        // preference first.
        if (!remove_ad_pref.getBoolean("isAdsDisabled", false)) {

            AdRequest adRequest = new AdRequest.Builder().build();

            mAdView.loadAd(adRequest);
            mInterstitialAd = new InterstitialAd(this);
            mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
            requestNewInterstitial();
            // The banner request is still sent, but the view is hidden when no network is
            // connected at creation time.
            if (!isNetworkAvailable()) {
                mAdView.setVisibility(View.GONE);
            }
            mAd = MobileAds.getRewardedVideoAdInstance(this);
            mAd.setRewardedVideoAdListener(this);
            loadRewardedVideoAd();

        }

        MoreAppAd moreAppAd = findViewById(R.id.moreAppAd);
        // Uses the already-loaded more-apps content when it exists; otherwise it requests it for
        // this package before loading.
        if (Ads_init.isMoreAppsLoaded()) {
            moreAppAd.load();
        } else {
            moreAppAd.requestandload(getPackageName());
        }
        MoreAppAd.otherapps.setBackgroundResource(R.drawable.header_shadow_background);

        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Billing is created before the receiver is registered. onActivityResult and onDestroy
        // both assume myBilling is non-null.
        myBilling = new MyBilling(ShareActivity.this);
        myBilling.onCreate();
        registerReceiver(removewatermark_update, new IntentFilter("Remove_Watermark"));

        image = findViewById(R.id.image);
        tbg = findViewById(R.id.tbg);
        home = findViewById(R.id.btn_home);
        share = findViewById(R.id.btn_share);
        more = findViewById(R.id.btn_more);
        rate = findViewById(R.id.btn_rate);
        removewatermark = findViewById(R.id.removewatermark);

        headertext = findViewById(R.id.headertext);
        // The asset font is loaded once here, and the same Typeface is reused for the toolbar, the
        // more-apps view and every dialog below.
        ttf = Typeface.createFromAsset(getAssets(), "cinzel-decorative-bold.ttf");
        TextView tv = findViewById(R.id.txt_toolbar);
        tv.setTypeface(ttf);
        MoreAppAd.otherapps.setTypeface(ttf);
        MoreAppAd.settypeface(ttf, 0);
        MoreAppAd.settextcolor(0xFF263238);
        Intent intent = getIntent();
        path = intent.getStringExtra("path");
        isTransparent = intent.getBooleanExtra("showTbg", false);
        fromAddBackground = intent.getBooleanExtra("fromAddBackground", false);

        // A transparent result never shows the remove-watermark row, regardless of purchase state.
        if (isTransparent)
            findViewById(R.id.rwm_rel).setVisibility(View.GONE);

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        // Screen width in pixels, used as the target size when resampling the image for the
        // preview.
        final int sw = displaymetrics.widthPixels;

        main_rel = findViewById(R.id.main_rel);
        // Deferred with post so it runs on the UI thread after main_rel is attached. Decoding
        // therefore happens on the UI thread, and onCreate returns before it does.
        main_rel.post(new Runnable() {

            @Override
            public void run() {

                try {
                    // On IOException, imageBit keeps its null value and the URI fallback below is
                    // used instead.
                    imageBit = ImageUtils.getResampleImageBitmap(Uri.parse(path), ShareActivity.this, sw);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (imageBit != null) {
                    image.setImageBitmap(imageBit);
                    if (isTransparent) {
                        ImageView iv = findViewById(R.id.tbg_img);
                        // Tiles R.drawable.tbg1 to exactly the preview bitmap's width and height,
                        // so the background lines up under the image.
                        iv.setImageBitmap(ImageUtils.getTiledBitmap(ShareActivity.this, R.drawable.tbg1, imageBit.getWidth(), imageBit.getHeight()));
                    }
                } else {
                    try {
                        // Fallback when resampling gave no bitmap: the ImageView decodes the URI
                        // itself, at no controlled size.
                        image.setImageURI(Uri.parse(path));

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Decides whether the premium offer opens automatically. For example, with
                // isAdsDisabled false, showTbg false and "dont" false, the dialog appears every
                // time this screen opens. Checking "dont" or having a transparent result skips it.
                if (remove_ad_pref.getBoolean("isAdsDisabled", false)) {
                    findViewById(R.id.rwm_rel).setVisibility(View.GONE);
                } else {
                    if (isTransparent || pref.getBoolean("dont", false))
                        return;
                    go_premium_dialog();
                }

            }
        });

        findViewById(R.id.btn_back).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        home.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // CLEAR_TOP together with SINGLE_TOP returns to an existing MainActivity, removing
                // the activities above it instead of stacking a new copy.
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });

        share.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Non-cancelable progress dialog. Its dismissal, done by the worker below, is what
                // triggers the interstitial in the listener.
                final ProgressDialog ringProgressDialog = ProgressDialog.show(
                        ShareActivity.this, "", getString(R.string.plzwait), true);
                ringProgressDialog.setCancelable(false);
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            Intent intent = new Intent(Intent.ACTION_SEND);
                            File file = new File(path);
                            intent.setType("image/*");
                            intent.putExtra(
                                    Intent.EXTRA_SUBJECT,
                                    getResources().getString(
                                            R.string.app_name));
                            // The message reads sharetext, a space, app_name, ". ", then
                            // sharetext1. The store URL is appended with no separator, so any
                            // spacing before it has to come from sharetext1.
                            String shareText = getResources().getString(
                                    R.string.sharetext)
                                    + " "
                                    + getResources().getString(
                                    R.string.app_name)
                                    + ". "
                                    + getResources().getString(
                                    R.string.sharetext1);
                            shareText = shareText
                                    + "https://play.google.com/store/apps/details?id="
                                    + "com.fendelin.Effaceurdefond";
                            intent.putExtra(Intent.EXTRA_TEXT, shareText);
                            intent.putExtra(Intent.EXTRA_STREAM,
                                    Uri.fromFile(file));
                            startActivity(Intent
                                    .createChooser(
                                            intent,
                                            getString(R.string.shareusing)));

                        } catch (Exception e) {
                        }
                        // Reached whether or not the chooser started, because every exception
                        // above is swallowed. The dismiss listener therefore runs in both cases.
                        ringProgressDialog.dismiss();
                    }
                }).start();
                ringProgressDialog.setOnDismissListener(new OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Ad fallback order: this screen's own interstitial if loaded, else the
                        // library's interstitial if loaded, else a request to the library so one
                        // is ready next time.
                        if (!remove_ad_pref.getBoolean("isAdsDisabled", false)) {
                            if (mInterstitialAd.isLoaded()) {
                                mInterstitialAd.show();
                            } else if (Ads_init.isLoaded()) {
                                Ads_init.showInterstitialAd(getApplicationContext());
                            } else {
                                new Ads_init().loadInterstitialAds(getPackageName());
                            }
                        }
                    }
                });
            }
        });

        more.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                String url = "https://play.google.com/store/apps/developer?id=Sample+Developer";
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });

        rate.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Picks the DeviceDefault dialog theme on ICE_CREAM_SANDWICH and later, and the
                // plain dialog theme below that.
                final AlertDialog alertDialog = new AlertDialog.Builder(
                        ShareActivity.this,
                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH ? android.R.style.Theme_DeviceDefault_Dialog
                                : android.R.style.Theme_Dialog).create();
                alertDialog.setTitle(getResources().getString(R.string.rate_us));
                alertDialog.setIcon(R.drawable.icon);
                alertDialog.setMessage(getResources().getString(R.string.rate_msg));
                alertDialog.setButton(getResources().getString(R.string.yes1),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {

                                // "Yes" opens this app's store listing in whatever app handles the
                                // URL.
                                String url = "https://play.google.com/store/apps/details?id=com.fendelin.Effaceurdefond";
                                Intent i = new Intent(Intent.ACTION_VIEW);
                                i.setData(Uri.parse(url));
                                startActivity(i);
                                dialog.cancel();

                            }
                        });
                // "No" opens a second dialog asking for suggestions, then cancels this one.
                alertDialog.setButton2(getResources().getString(R.string.no1),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                final AlertDialog alertDialog = new AlertDialog.Builder(
                                        ShareActivity.this,
                                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH ? android.R.style.Theme_DeviceDefault_Dialog
                                                : android.R.style.Theme_Dialog)
                                        .create();

                                alertDialog.setMessage(getResources().getString(R.string.sugg_msg));
                                alertDialog.setButton(getResources().getString(R.string.yes1),
                                        new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {

                                                // Subject and body are Uri-encoded, so spaces and
                                                // punctuation in the string resources survive inside
                                                // the mailto query.
                                                String mailto = "mailto:feedback@studio.example?cc=&subject="
                                                        + Uri.encode(getResources().getString(R.string.app_name))
                                                        + "&body="
                                                        + Uri.encode(getResources().getString(R.string.email_msg));

                                                Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                                                emailIntent.setData(Uri.parse(mailto));
                                                // A device with no app for ACTION_SENDTO gets a
                                                // toast instead of a crash.
                                                try {
                                                    startActivity(emailIntent);
                                                } catch (ActivityNotFoundException e) {
                                                    Toast.makeText(ShareActivity.this, getResources().getString(R.string.email_error), Toast.LENGTH_SHORT).show();
                                                }
                                                dialog.cancel();

                                            }
                                        });
                                alertDialog.setButton2(getResources().getString(R.string.no1),
                                        new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {
                                                // Declining to send a suggestion uses the same
                                                // interstitial fallback chain as sharing.
                                                if (!remove_ad_pref.getBoolean("isAdsDisabled", false)) {
                                                    if (mInterstitialAd.isLoaded()) {
                                                        mInterstitialAd.show();
                                                    } else if (Ads_init.isLoaded()) {
                                                        Ads_init.showInterstitialAd(getApplicationContext());
                                                    } else {
                                                        new Ads_init().loadInterstitialAds(getPackageName());
                                                    }
                                                }
                                                dialog.cancel();
                                            }
                                        });
                                // The animation style must be set before show for the window to
                                // use it.
                                alertDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_;
                                alertDialog.show();
                                dialog.cancel();



                            }
                        });
                alertDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_;
                alertDialog.show();

            }
        });

        // The manual button opens the offer even when the "dont" preference is set.
        removewatermark.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                go_premium_dialog();
            }
        });

    }

    /**
     * Returns true only when there is an active network and it reports connected. No active
     * network gives false.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Second-stage offer, reached from "no thanks" in go_premium_dialog, that trades a rewarded
     * video for the save.
     */
    public void removewatermark_dialog() {
        final Dialog dialog = new Dialog(
                ShareActivity.this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        dialog.setContentView(R.layout.remove_watermark_dialog);
        // Uses the with-ads animation style only while the banner is visible.
        if (mAdView.getVisibility() == View.VISIBLE)
            dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimTheme_withads;
        else
            dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimTheme;
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int h = displaymetrics.heightPixels;
        int w = displaymetrics.widthPixels;
        // Full screen width and half the screen height. For example, on a 1080×1920 display the
        // dialog is 1080×960.
        dialog.getWindow().getAttributes().width = w;
        dialog.getWindow().getAttributes().height = h / 2;

        TextView header_text = dialog.findViewById(R.id.headertext);
        header_text.setTypeface(ttf);

        TextView remove_watermark_msg = dialog.findViewById(R.id.remove_watermark_msg);
        remove_watermark_msg.setTypeface(ttf);

        Button no_thanks = dialog.findViewById(R.id.no_thanks);
        no_thanks.setTypeface(ttf);
        no_thanks.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        Button watch_ad = dialog.findViewById(R.id.watch_ad);
        watch_ad.setTypeface(ttf);
        watch_ad.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Three outcomes. Network and a loaded ad shows the video, and the reward later
                // arrives in onRewarded. Network with no loaded ad shows a message and starts a
                // reload. No network shows the same message without reloading.
                if (isNetworkAvailable()) {
                    if (mAd.isLoaded()) {
                        mAd.show();
                    } else {
                        final AlertDialog alertDialog = new AlertDialog.Builder(
                                ShareActivity.this,
                                android.R.style.Theme_DeviceDefault_Dialog_NoActionBar)
                                .create();
                        alertDialog.setMessage(getResources().getString(R.string.check_internet));
                        alertDialog.setButton(getResources().getString(R.string.ok),
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        // Dismisses the alert through its captured reference as
                                        // well as through the callback's own dialog argument.
                                        alertDialog.dismiss();
                                        dialog.dismiss();
                                    }
                                });
                        alertDialog.show();
                        loadRewardedVideoAd();
                    }
                    // The offer closes in both network branches, whether the video started or the
                    // message was shown.
                    dialog.dismiss();
                } else {
                    final AlertDialog alertDialog = new AlertDialog.Builder(
                            ShareActivity.this,
                            android.R.style.Theme_DeviceDefault_Dialog_NoActionBar)
                            .create();
                    alertDialog.setMessage(getResources().getString(R.string.check_internet));
                    alertDialog.setButton(getResources().getString(R.string.ok),
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    alertDialog.dismiss();
                                    dialog.dismiss();
                                }
                            });
                    alertDialog.show();
                }

            }
        });
        dialog.show();
    }

    /**
     * Saves off the UI thread behind a non-cancelable progress dialog. The result comes back
     * through isSaved, and the dismiss listener reports it.
     */
    private void saveImageWithProgress() {
        final ProgressDialog ringProgressDialog = ProgressDialog.show(
                ShareActivity.this, "", getString(R.string.save_image_), true);
        ringProgressDialog.setCancelable(false);
        // Reset before the worker starts, so an earlier successful save cannot make a failed one
        // report success.
        isSaved = false;
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    isSaved = saveWithoutWatermark();
                    // Keeps the progress dialog up for at least about one second, even when the
                    // save finishes faster.
                    Thread.sleep(1000);
                } catch (Exception e) {
                }
                // Dismissing from the worker fires the listener below, which then reads isSaved.
                ringProgressDialog.dismiss();
            }
        }).start();
        ringProgressDialog.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // On success the toast shows the saved path and the preview is reloaded from the
                // rewritten file.
                if (isSaved) {
                    Toast.makeText(getApplicationContext(),
                            getResources().getString(R.string.saved)
                                    + " " + path, Toast.LENGTH_SHORT).show();
                    try {
                        // Reloads the rewritten file at the width of the bitmap shown now, so the
                        // preview keeps its size, or at the screen width, as the first load did, when
                        // that load failed. This reads imageBit before replacing it.
                        imageBit=ImageUtils.getResampleImageBitmap(Uri.parse(path), ShareActivity.this,imageBit != null ? imageBit.getWidth() : getResources().getDisplayMetrics().widthPixels);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // Same URI fallback as the first load, used if the reload gave no bitmap.
                    if (imageBit != null) {
                        image.setImageBitmap(imageBit);
                    } else {
                        try {
                            image.setImageURI(Uri.parse(path));

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    Toast.makeText(getApplicationContext(),
                            getResources().getString(R.string.error_on_save),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Rebuilds the image from static bitmaps kept by the editing activities and writes it over
     * path as PNG. Returns true only after the stream is closed and the scan broadcast is sent.
     */
    private boolean saveWithoutWatermark() {
        Bitmap bmp;
        if (fromAddBackground) {
            // A mutable copy, so the recycle at the end frees the copy and leaves
            // AddBackgroundActivity.resultBitmap untouched.
            bmp = AddBackgroundActivity.resultBitmap.copy(
                    AddBackgroundActivity.resultBitmap.getConfig(), true);
        } else {
            // Feather path: copy FeatherActivity.bitmap, reload the image at
            // EraserActivity.selectedImageUri at FeatherActivity.dimension, scale the copy to that
            // image's size, and combine the two with ImageUtils.bitmapmasking.
            bmp = FeatherActivity.bitmap.copy(FeatherActivity.bitmap.getConfig(),
                    true);
            try {
                Bitmap bmp_mask = ImageUtils.getResampleImageBitmap(
                        EraserActivity.selectedImageUri, ShareActivity.this,
                        FeatherActivity.dimension);
                // Both inputs to bitmapmasking must share one size. For example, with a 1080×1440
                // reload, the copy is scaled to 1080×1440 first.
                bmp = Bitmap.createScaledBitmap(bmp, bmp_mask.getWidth(),
                        bmp_mask.getHeight(), true);
                bmp = ImageUtils.bitmapmasking(bmp_mask, bmp);
                bmp_mask.recycle();
                Bitmap b = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(),
                        bmp.getConfig());
                // Draws the masked result over solid white, so its transparent pixels are saved as
                // white.
                Canvas canvas = new Canvas(b);
                canvas.drawColor(Color.WHITE);
                canvas.drawBitmap(bmp, 0, 0, null);
                bmp = b;
            }catch (OutOfMemoryError ex) {
                ex.printStackTrace();
                Log.i("texting", "In OutOfMemoryError " + ex.getMessage());
                return false;
            } catch (Exception ex) {
                ex.printStackTrace();
                return false;
            }
        }
        File pictureFile = new File(path);
        FileOutputStream ostream;
        try {
            // An existing file is overwritten in place; a missing one is created first.
            if (!pictureFile.exists()) {
                pictureFile.createNewFile();
            }
            ostream = new FileOutputStream(pictureFile);
            // PNG is lossless, so the quality value 100 has no effect on the output.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, ostream);

            ostream.flush();
            ostream.close();
            bmp.recycle();
            // Asks the media scanner to index the rewritten file so other apps see the new
            // content.
            sendBroadcast(new Intent(
                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
                    .fromFile(pictureFile)));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached when any step of creating, writing or closing the file throws.
        return false;
    }

    /**
     * Scales dp by densityDpi / 160. For example, 10 dp at 480 dpi gives 10 × 3 = 30 px.
     */
    public static float convertDpToPixel(float dp, Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return dp * (metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every activity result to MyBilling so the purchase flow it launched can
        // complete.
        myBilling.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Hides the banner on return once the preference reads true, including after a purchase
        // made while this screen was paused.
        if (remove_ad_pref.getBoolean("isAdsDisabled", false)) {
            mAdView.setVisibility(View.GONE); // remove ad view
        }
    }

    @Override
    protected void onDestroy() {
        // Frees the preview bitmap. The premium dialog shows the same bitmap, so nothing may draw
        // it after this point.
        if (imageBit != null) {
            imageBit.recycle();
            imageBit = null;
        }
        try {
            // Billing teardown can throw while an async operation is still running; that is logged
            // and teardown continues.
            myBilling.onDestroy();
        } catch (IabHelper.IabAsyncInProgressException e) {
            e.printStackTrace();
        }
        // Pairs with the registration in onCreate. Skipping it would leak the receiver past this
        // activity.
        unregisterReceiver(removewatermark_update);
        super.onDestroy();
    }

    /**
     * Called once from onCreate, and only when ads are enabled, since mInterstitialAd exists only
     * then.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Runs at creation, after each video closes, and when the watch button finds nothing loaded.
     */
    private void loadRewardedVideoAd() {
        mAd.loadAd("ca-app-pub-0000000000000000/0000000000", new AdRequest.Builder().build());
    }

    @Override
    public void onRewardedVideoAdLoaded() {

    }

    @Override
    public void onRewardedVideoAdOpened() {

    }

    @Override
    public void onRewardedVideoStarted() {

    }

    @Override
    public void onRewardedVideoAdClosed() {
        // Preloads the next video so a later tap can show one without waiting.
        loadRewardedVideoAd();
    }

    @Override
    public void onRewarded(RewardItem rewardItem) {

        // Earning the reward triggers the same save as the purchase broadcast, but without
        // checking the ads preference.
        saveImageWithProgress();

    }

    @Override
    public void onRewardedVideoAdLeftApplication() {

    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int i) {

    }


    /**
     * Full-screen purchase offer that shows the current preview. Price and description come from
     * the "price" and "description" preferences, with "Unknown" and an empty string when they are
     * missing.
     */
    public void go_premium_dialog() {
        final Dialog dialog = new Dialog(ShareActivity.this, android.R.style.Theme_Holo_Light_NoActionBar_Fullscreen);
        dialog.setContentView(R.layout.remove_watermart_and_ads);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int h = displaymetrics.heightPixels;
        int w = displaymetrics.widthPixels;
        dialog.getWindow().getAttributes().width = w;
        dialog.getWindow().getAttributes().height = h;

        ImageView imageView = dialog.findViewById(R.id.imgView);
        imageView.setImageBitmap(imageBit);

        TextView header_text = dialog.findViewById(R.id.headertext);
        header_text.setTypeface(ttf);

        TextView remove_watermark_msg = dialog.findViewById(R.id.remove_watermark_msg);
        remove_watermark_msg.setTypeface(ttf);

        TextView price = dialog.findViewById(R.id.price);
        price.setText(getResources().getString(R.string.price)+" "+preferences.getString("price", "Unknown"));
        price.setTypeface(ttf);

        TextView price_detail = dialog.findViewById(R.id.price_detail);
        price_detail.setText(preferences.getString("description", ""));
        price_detail.setTypeface(ttf);

        CheckBox dont = dialog.findViewById(R.id.dont);
        dont.setTypeface(ttf);
        // The checkbox mirrors "dont", and each click writes the new state synchronously with
        // commit. When set, onCreate stops opening this dialog automatically.
        dont.setChecked(pref.getBoolean("dont", false));
        dont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (((CheckBox) v).isChecked()) {
                    SharedPreferences.Editor ed = pref.edit();
                    ed.putBoolean("dont", true);
                    ed.commit();

                } else {
                    SharedPreferences.Editor ed = pref.edit();
                    ed.putBoolean("dont", false);
                    ed.commit();
                }
            }
        });

        Button no_thanks = dialog.findViewById(R.id.no_thanks);
        no_thanks.setTypeface(ttf);
        no_thanks.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Declining the purchase leads straight to the rewarded-video offer.
                removewatermark_dialog();
                dialog.dismiss();
            }
        });

        Button buy = dialog.findViewById(R.id.buy);
        buy.setTypeface(ttf);
        buy.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes at once. The image is saved only if the "Remove_Watermark"
                // broadcast later arrives with isAdsDisabled set.
                myBilling.purchaseRemoveAds();
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
