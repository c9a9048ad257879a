/*
 * Start screen that reads a saved premium flag, shows a splash, starts the ad SDK only for
 * non-premium users, sets up in-app billing and wires six buttons. Billing setup runs
 * asynchronously: on success it queries the inventory, whose listener refreshes isPremium, while a
 * completed purchase of the ads-free item sets the flag and saves it. Gallery and camera picks
 * come back through onActivityResult, which gives the billing helper first refusal, then decodes
 * the picture into the static image field and starts MainActivity. The static preferences and flag
 * are reachable from other activities once this onCreate has run.
 */
package com.lorlatro.backgroundremover;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;
import com.startapp.android.publish.banner.Banner;
import com.startapp.android.publish.splash.SplashConfig;
import com.lorlatro.backgroundremover.util.IabHelper;
import com.lorlatro.backgroundremover.util.IabResult;
import com.lorlatro.backgroundremover.util.Inventory;
import com.lorlatro.backgroundremover.util.Purchase;

import java.io.File;
import java.io.IOException;

public class FirstActivity extends AppCompatActivity implements View.OnClickListener{

    /**
     * Static so the picture survives the switch to MainActivity; it is assigned just before that
     * activity starts, and a failed gallery decode leaves it null.
     */
    public static Bitmap image;
    /**
     * Request codes 1 and 2 tell the two picker results apart in onActivityResult and differ from
     * the purchase request code 1001, which the billing helper consumes.
     */
    private static final int SELECT_PICTURE = 1;
    private static final int TAKE_PICTURE = 2;
    private ImageButton btnadsfree,btngallery,btncamera,btnshare,btnhelp,btnrate;
    private ProgressDialog progressDialog;
    MarshMallowPermission marshMallowPermission;

    private IabHelper mHelper;
    private final String ADS_FREE="ads_free_version";

    /**
     * Set from the saved preference at startup, overwritten by the inventory query, and set true
     * after a successful purchase.
     */
    public  static  boolean isPremium=false;



    private StartAppAd startAppAd=new StartAppAd(this);

    /**
     * Assigned in onCreate; getData, including calls from Help, needs that assignment to have
     * happened first.
     */
    public static SharedPreferences backgroundremoverPref;

    /**
     * Only ever stores true, so once saved the premium state survives restarts; commit writes
     * synchronously.
     */
    public void saveData()
    {
        SharedPreferences.Editor editor= backgroundremoverPref.edit();
        editor.putBoolean("isPremium",true);
        editor.commit();
    }

    /**
     * Returns false when the key was never saved.
     */
    public static boolean getData()
    {
        return  backgroundremoverPref.getBoolean("isPremium",false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before getData below, which reads this field.
        backgroundremoverPref=getSharedPreferences("BackPref", Context.MODE_PRIVATE);

        // A stored premium flag skips ad SDK initialisation; the splash below is shown either way.
        if(getData())
        {
            isPremium=true;
        }
        else {
            StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID", true);
        }
        StartAppAd.showSplash(this, savedInstanceState,
                new SplashConfig()
                        .setTheme(SplashConfig.Theme.OCEAN)
                        .setAppName(getString(R.string.app_name))
                        .setLogo(R.drawable.logo)
                        .setOrientation(SplashConfig.Orientation.PORTRAIT)

        );
        setContentView(R.layout.activity_first);


        // Banners are hidden only when both views exist in the layout.
        if(getData())
        {
            Banner bottombanner=(Banner)findViewById(R.id.bottombanner);
            Banner topbanner=(Banner)findViewById(R.id.topbanner);
            if(topbanner!=null&&bottombanner!=null)
            {
                topbanner.hideBanner();
                bottombanner.hideBanner();
            }

        }

        btnrate = findViewById(R.id.rate);
        btnshare = findViewById(R.id.share);
        btnadsfree = findViewById(R.id.adsfree);
        btnhelp = findViewById(R.id.help);
        btngallery = findViewById(R.id.gallery);
        btncamera = findViewById(R.id.camera);
        btncamera.setOnClickListener(this);
        btnrate.setOnClickListener(this);
        btngallery.setOnClickListener(this);
        btnhelp.setOnClickListener(this);
        btnadsfree.setOnClickListener(this);
        btnshare.setOnClickListener(this);

       // The public key is handed to the billing helper along with this activity.
       String publickey=getResources().getString(R.string.iap);
        mHelper = new IabHelper(this, publickey);
        mHelper.enableDebugLogging(false);

        // Setup finishes asynchronously; on failure only a toast is shown and no inventory query
        // is made, so isPremium keeps the stored value.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                if (!result.isSuccess()) {
                    Toast.makeText(getApplicationContext(), "Problem Setting up in-app billing: " + result, Toast.LENGTH_SHORT).show();
                    return;
                }

                if (mHelper != null)
                    mHelper.queryInventoryAsync(mGotInventoryListener);
            }
        });

        marshMallowPermission=new MarshMallowPermission(this);
    }

    /**
     * Both this method and onUpgradeClicked call setWaitScreen(true); because setWaitScreen reuses
     * a single dialog, only one spinner is ever created.
     */
    private void initiateFor() {
        setWaitScreen(true);
        onUpgradeClicked();
    }


    private void onUpgradeClicked() {
        setWaitScreen(true);
        String payload = "";
        // The request code 1001 is what lets handleActivityResult recognise the purchase result,
        // and the empty payload is acceptable because verifyDeveloperPayload returns true.
        mHelper.launchPurchaseFlow(this, ADS_FREE, 1001,
                mPurchaseFinishedListener, payload);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // pass on the activity result to the helper for handling
        if ((mHelper != null) && !mHelper.handleActivityResult(requestCode, resultCode, data)) {
            // not handled by the billing helper, so handle it here
            super.onActivityResult(requestCode, resultCode, data);


            // Cancelled picks return without starting MainActivity.
            if (resultCode == RESULT_OK) {
                if (requestCode == SELECT_PICTURE) {
                    Bitmap bitmap = null;
                    Uri selectedImageUri = data.getData();
                    if (null != selectedImageUri) {

                        try {
                            // Loads the full-size image from the content Uri; an IOException
                            // leaves bitmap null, so MainActivity is not started.
                            bitmap = MediaStore.Images.Media
                                    .getBitmap(getContentResolver(), selectedImageUri);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        image = bitmap;
                        Intent intent = new Intent(this, MainActivity.class);
                        if (bitmap != null)
                            startActivity(intent);
                    }
                } else if (requestCode == TAKE_PICTURE) {
                    // Scans the external storage root for temp.jpg, the file pickFromCamera told
                    // the camera to write.
                    File f = new File(Environment.getExternalStorageDirectory()
                            .toString());
                    for (File temp : f.listFiles()) {
                        if (temp.getName().equals("temp.jpg")) {
                            f = temp;
                            break;
                        }
                    }
                    try {
                        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();

                        image = BitmapFactory.decodeFile(f.getAbsolutePath(),
                                bitmapOptions);

                        // The file is deleted once decoded, since the bitmap is already held in
                        // memory.
                        f.delete();
                        Intent intent = new Intent(this, MainActivity.class);
                        startActivity(intent);

                    } catch (Exception e) {

                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Runs after setup: isPremium becomes true only when the ads-free purchase is owned, and the
     * wait dialog is hidden on success.
     */
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inv) {
            if (mHelper == null)
                return;

            if (result.isFailure()) {
                Toast.makeText(getApplicationContext(), "Failed to query inventory: " + result, Toast.LENGTH_SHORT).show();
                return;
            }


            Purchase premiumPurchase = inv.getPurchase(ADS_FREE);
            // With no purchase found, isPremium becomes false even if the preference says true,
            // because the stored value is not changed here.
            isPremium=(premiumPurchase!=null&&verifyDeveloperPayload(premiumPurchase));

            setWaitScreen(false);

        }


    };

    /**
     * Accepts every purchase; the developer payload is read but not checked.
     */
    boolean verifyDeveloperPayload(Purchase p) {
        p.getDeveloperPayload();

        return true;
    }

    /**
     * Receives the result of the flow started in onUpgradeClicked; every failure path hides the
     * wait dialog before returning.
     */
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase info) {

            if (mHelper == null)
                return;

            if (result.isFailure()) {
                Toast.makeText(getApplicationContext(), "Error Purchasing: " + result, Toast.LENGTH_SHORT).show();
                setWaitScreen(false);
                return;
            }
            if (!verifyDeveloperPayload(info)) {
                Toast.makeText(getApplicationContext(), "Error Purchasing. Authenticity verification failed", Toast.LENGTH_SHORT).show();
                setWaitScreen(false);
                return;
            }


            // Only the ads-free item grants premium; saving it means the next launch skips ad
            // initialisation and hides the banners.
            if (info.getSku().equals(ADS_FREE)) {
                alert("Thankyou for Upgrading to Premium!");
                isPremium=true;
                setWaitScreen(false);
                saveData();

            }

        }
    };

    void setWaitScreen(boolean set) {
        // reuse the same dialog so a later call can hide the one that is showing
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setTitle("Initialising Purchase...");
            progressDialog.setMessage("Please Wait...");
            progressDialog.setCancelable(true);
        }

        // hide leaves the dialog object in place, so the next show reuses it.
        if (set) {
            progressDialog.show();
        } else {
            if (progressDialog.isShowing()) {
                progressDialog.hide();
            }
        }

    }




    void alert(String message) {
        AlertDialog.Builder bld = new AlertDialog.Builder(this);
        bld.setMessage(message);
        // A null listener means OK simply closes the dialog.
        bld.setNeutralButton("OK", null);
        bld.create().show();
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.rate:
            {
                // The market: scheme opens the store app; when no app handles it,
                // ActivityNotFoundException is caught and a toast is shown instead.
                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(getApplicationContext(), "Sorry, Google Play is required to rate this app", Toast.LENGTH_SHORT).show();
                }
            }
            break;
            case R.id.share:
            { Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                // Builds plain text with a store link for the app's own package, shown through a
                // chooser.
                String shareBody="Use this app to remove existing background in any of " +
                        "your image and replace background with another image\n Download Link:" +
                        "https://play.google.com/store/apps/details?id="+getPackageName();
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Background Changer");
                startActivity(Intent.createChooser(sharingIntent, "Share using"));
            }
            break;
            case R.id.adsfree:initiateFor();
                break;
            case R.id.help:startActivity(new Intent(this,Help.class));
                break;
            case R.id.gallery:pickFromGallery();
                break;
            case R.id.camera:pickFromCamera();
                break;
        }

    }

    /**
     * ACTION_GET_CONTENT for any image type returns a content Uri under SELECT_PICTURE.
     */
    private void pickFromGallery()
    {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent,
                "Select Picture"), SELECT_PICTURE);
    }

    /**
     * Each tap asks for at most one missing permission and returns, so the camera opens only on a
     * tap where both are already granted: for example, with camera granted and storage missing,
     * the first tap requests storage and the next tap launches the camera.
     */
    private void pickFromCamera()
    {
        if(!marshMallowPermission.checkPermissionForCamera())
        {
            marshMallowPermission.requestPermissionForCamera();
        }
        else if(!marshMallowPermission.checkPermissionForExternalStorage())
        {
            marshMallowPermission.requestPermissionForExternalStorage();
        }
        else {
            Intent intent = new Intent(
                    MediaStore.ACTION_IMAGE_CAPTURE);
            File f = new File(Environment
                    .getExternalStorageDirectory(), "temp.jpg");
            // The camera writes the picture to this file, which is why the TAKE_PICTURE branch
            // reads it from disk rather than from the result intent.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));

            startActivityForResult(intent, TAKE_PICTURE);
        }
    }

    /**
     * Has the same value, 1001, as the request code passed to launchPurchaseFlow.
     */
    private static final int RD_REQUEST=1001;
}
