/*
 * Runs the app under Robolectric with native graphics. It drives FirstActivity's buttons and
 * MainActivity's touch editor, then checks the results through shadows: started intents,
 * permission requests, toasts and dialogs. Each test begins from a fresh FirstActivity built in
 * start(). The editor tests replace it with a MainActivity over a 40 x 20 test image and use
 * helpers that aim touches at chosen bitmap pixels. FirstActivity.image is static, so the activity
 * under test reads whatever was assigned to it last.
 */
package com.lorlatro.backgroundremover;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.lorlatro.backgroundremover.util.IabResult;
import com.lorlatro.backgroundremover.util.Purchase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppTest {

    private Activity activity;
    private ImageView imageView;

    @Before
    public void start() {
        // setup() runs create, start and resume, so the layout and listeners are in place before a
        // test clicks anything.
        activity = Robolectric.buildActivity(FirstActivity.class).setup().get();
    }

    /**
     * Returns the next started intent, or null if there is none; each call consumes one entry from
     * the shadow's queue.
     */
    private Intent click(int id) {
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    private void assertEditorOpened() {
        // Consumes the next started intent, so it must come right after the result that should
        // open the editor.
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void startShowsHomeScreenAndHidesBannersOncePremiumIsSaved() {
        for (int id : new int[]{R.id.gallery, R.id.camera, R.id.help, R.id.share, R.id.rate, R.id.adsfree}) {
            assertNotNull(((ImageView) activity.findViewById(id)).getDrawable());
        }
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bottombanner).getVisibility());
        assertFalse(FirstActivity.isPremium);

        ((FirstActivity) activity).saveData();
        // A second start() builds a new activity, so the hidden top banner shows that the saved
        // flag is read back on creation.
        start();
        assertEquals(View.GONE, activity.findViewById(R.id.topbanner).getVisibility());
    }

    @Test
    public void galleryLoadsThePickedPictureIntoTheEditor() {
        Intent chooser = click(R.id.gallery);
        // The chooser wraps the pick intent in EXTRA_INTENT, so the MIME type is read from the
        // inner intent.
        assertEquals("image/*", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());

        // A result that carries no Uri must not open the editor; only the second result, which
        // carries data, does.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent());
        assertNull(shadowOf(activity).getNextStartedActivity());

        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
        assertEditorOpened();
    }

    @Test
    public void cameraAsksForPermissionsThenLoadsThePhotoIntoTheEditor() throws Exception {
        // The first click asks for the camera permission and, once that is granted, the second
        // asks for storage; only with both granted does the third click start the capture intent.
        for (String permission : new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}) {
            click(R.id.camera);
            assertEquals(permission, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
            shadowOf(activity.getApplication()).grantPermissions(permission);
        }
        Intent capture = click(R.id.camera);
        File photo = new File(Environment.getExternalStorageDirectory(), "temp.jpg");
        assertEquals(Uri.fromFile(photo), capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // Writes an 8 x 6 JPEG to the path named in EXTRA_OUTPUT, where the camera would write
            // its photo.
            Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 100, out);
        }

        // The data is null, so the photo must be read from the file; the width of 8 and the
        // deleted file confirm this.
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
        assertEditorOpened();
        assertEquals(8, FirstActivity.image.getWidth());
        assertFalse(photo.exists());
    }

    @Test
    public void rateOpensTheStoreOrSaysItIsMissing() {
        assertEquals("market://details?id=com.lorlatro.backgroundremover", click(R.id.rate).getDataString());
        // With checkActivities(true), starting an activity that nothing resolves throws instead of
        // being recorded, which leads to the missing-store toast.
        shadowOf(activity.getApplication()).checkActivities(true);
        click(R.id.rate);
        assertEquals("Sorry, Google Play is required to rate this app", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareOffersTheShareText() {
        Intent chooser = click(R.id.share);
        assertEquals("Share using", chooser.getStringExtra(Intent.EXTRA_TITLE));
        assertTrue(chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT).contains("of your image"));
    }

    @Test
    public void helpOpensTheHelpScreen() {
        Intent help = click(R.id.help);
        assertEquals(Help.class.getName(), help.getComponent().getClassName());
        Robolectric.buildActivity(Help.class, help).setup();
    }

    @Test
    public void adsFreeFailsUnpaidAndSavesPremiumWhenPaid() {
        // The billing stub fails every purchase flow, so this click shows the error toast and
        // leaves no dialog showing.
        click(R.id.adsfree);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error Purchasing: "));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        ((FirstActivity) activity).mPurchaseFinishedListener.onIabPurchaseFinished(new IabResult(0, "paid"), new Purchase() {
            @Override
            public String getSku() {
                return "ads_free_version";
            }
        });
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(FirstActivity.getData());
    }

    // 40 x 20 pixels: red where x < 10 or x >= 30, white between
    private void openEditor() {
        int[] pixels = new int[800];
        for (int i = 0; i < 800; i++) {
            pixels[i] = i % 40 < 10 || i % 40 >= 30 ? Color.RED : Color.WHITE;
        }
        // This must be set before MainActivity is built, because its onCreate copies
        // FirstActivity.image.
        FirstActivity.image = Bitmap.createBitmap(pixels, 40, 20, Bitmap.Config.ARGB_8888);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        imageView = activity.findViewById(R.id.image);
    }

    private void touch(int action, int x, int y) {
        // Aims at the pixel's centre and applies the forward image matrix, the reverse of onTouch.
        // After onTouch inverts and truncates, x = 2 becomes 2.5 in the view and maps back to
        // pixel 2.
        float[] point = {x + 0.5f, y + 0.5f};
        imageView.getImageMatrix().mapPoints(point);
        imageView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, point[0], point[1], 0));
    }

    private void tap(int x, int y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
    }

    private int pixel(int x, int y) {
        // Reads the bitmap the view shows now; redraw replaces that bitmap after each undo.
        return ((BitmapDrawable) imageView.getDrawable()).getBitmap().getPixel(x, y);
    }

    @Test
    public void tapRemovesTheConnectedRegionOfThatColourOnly() {
        openEditor();
        // y = 40 is past the 20 rows, so this tap is ignored and (2, 2) stays red.
        tap(20, 40);
        assertEquals(Color.RED, pixel(2, 2));

        // The fill clears the whole left band down to (9, 19) and stops at the white column x =
        // 10. The right band has the same colour but is not connected, so (35, 2) stays red.
        tap(2, 2);
        assertEquals(Color.TRANSPARENT, pixel(9, 19));
        assertEquals(Color.WHITE, pixel(10, 2));
        assertEquals(Color.RED, pixel(35, 2));
    }

    @Test
    public void eraserClearsAlongTheDrag() {
        openEditor();
        ((SeekBar) activity.findViewById(R.id.brush)).setProgress(4);
        click(R.id.eraser);
        // In eraser mode ACTION_DOWN only starts the path; the move then draws the stroke across
        // to x = 37.
        tap(2, 10);
        touch(MotionEvent.ACTION_MOVE, 37, 10);

        // Alpha 0 at (20, 10) shows that the stroke crossed the white middle band.
        assertEquals(0, Color.alpha(pixel(20, 10)));
        assertEquals(Color.WHITE, pixel(20, 2));
    }

    @Test
    public void undoBringsBackTheLastRemoval() {
        openEditor();
        tap(2, 2);
        tap(35, 2);
        // The first undo drops only the right-band removal, so the left band stays cleared.
        click(R.id.undo);
        assertEquals(Color.TRANSPARENT, pixel(2, 2));
        assertEquals(Color.RED, pixel(35, 2));
        // The second undo removes the left-band tap; the third finds the list empty and changes
        // nothing.
        click(R.id.undo);
        click(R.id.undo);
        assertEquals(Color.RED, pixel(2, 2));
    }

    @Test
    public void saveWritesAPngWithTheRemovedPixelsTransparent() {
        openEditor();
        tap(2, 2);
        click(R.id.save);
        // The saved file's path is taken from the success toast.
        File saved = new File(ShadowToast.getTextOfLatestToast().replace("Saved to ", ""));
        Bitmap png = BitmapFactory.decodeFile(saved.getPath());
        assertEquals(Color.TRANSPARENT, png.getPixel(2, 2));

        saved.delete();
        // Once the storage directory is gone, createTempFile throws and the second save shows the
        // failure toast.
        Environment.getExternalStorageDirectory().delete();
        click(R.id.save);
        assertEquals("Could not save the picture", ShadowToast.getTextOfLatestToast());
    }
}
