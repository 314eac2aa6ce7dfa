/*
 * Drives MainActivity end to end with Robolectric and native graphics. The tests cover start-up,
 * picking from the camera and the gallery, the crop step, the seekbars and compressing. They also
 * cover opening results, rotation, the menu, permission results, the update check and clean-up on
 * close. Images come from Apps and reach the app through the intents and content Uris another app
 * would use, and the tests read back labels, toasts, dialogs and started intents. Each test starts
 * from Apps.device with the store at the installed version, so no update dialog appears unless a
 * test lists a newer one.
 */
package com.zenveto.easyimagecompressor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.format.Formatter;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.karumi.dexter.DexterActivity;
import com.zenveto.easyimagecompressor.Helpers.HelperMethods;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {
    @Before
    public void setUp() throws Exception {
        Apps.device(BuildConfig.VERSION_NAME);
    }

    private static File temp(String suffix) {
        // The first working copy in .temp with that ending. It fails with an exception when there
        // is none.
        return new File(Apps.out, ".temp").listFiles((dir, name) -> name.endsWith(suffix))[0];
    }

    @Test
    public void startShowsTheScreenMakesTheFoldersAndAsksForPermissions() {
        // Denied before the screen starts, so start-up must ask for them.
        shadowOf(Apps.app).denyPermissions(Apps.PERMISSIONS);
        MainActivity a = Apps.main();
        assertEquals("Image Compressor", a.getSupportActionBar().getTitle());
        assertEquals("Quality: 80", Apps.text(a, R.id.txtQuality));
        SeekBar size = a.findViewById(R.id.seekSize);
        // With no image picked, the size bar sits one step below its maximum.
        assertEquals(size.getMax() - 1, size.getProgress());
        assertTrue(new File(Apps.out, ".temp").isDirectory());
        // The request runs in DexterActivity, so that activity is built from the started intent to
        // read what it asked for.
        ActivityController<DexterActivity> dexter = Robolectric.buildActivity(DexterActivity.class, shadowOf(a).getNextStartedActivity()).setup();
        assertTrue(Arrays.asList(shadowOf(dexter.get()).getLastRequestedPermission().requestedPermissions).containsAll(Arrays.asList(Apps.PERMISSIONS)));
        // Destroyed so the permission screen does not carry over into later work.
        dexter.destroy();
    }

    @Test
    public void cameraPhotoIsShownWithItsSizeAndTheDefaultSizeStep() throws Exception {
        MainActivity a = Apps.main();
        Apps.camera(a, 1200, 900);
        assertNotNull(((ImageView) a.findViewById(R.id.imgOriginal)).getDrawable());
        assertEquals(View.GONE, a.findViewById(R.id.imageViewBackground).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.btnCompress).getVisibility());
        assertEquals("Size: " + Formatter.formatShortFileSize(a, temp(".jpg").length()), Apps.text(a, R.id.txtOriginal));
        assertEquals("Height: 900", Apps.text(a, R.id.txtOriginalHeight));
        assertEquals("width: 1200", Apps.text(a, R.id.txtOriginalWidth));
        // The shorter side of 900 gives step 1, which halves 1200 by 900. Step 3 divides by 4, as
        // the seekbar test shows.
        assertEquals("Width: 600 and Height: 450", Apps.text(a, R.id.txtSize));
    }

    @Test
    public void galleryImagesAreCopiedIntoTempAndShown_otherFilesAreRefused() throws Exception {
        MainActivity a = Apps.main();
        File pictures = Apps.out.getParentFile();
        // a name without an extension is copied too
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Apps.gallery(a, Apps.image(pictures, "scan", 640, 480)).getData());
        assertEquals("width: 640", Apps.text(a, R.id.txtOriginalWidth));
        Apps.gallery(a, Apps.image(pictures, "photo.jpg", 1200, 900));
        assertEquals("width: 1200", Apps.text(a, R.id.txtOriginalWidth));
        Apps.gallery(a, Apps.image(pictures, "drawing.png", 800, 600));
        assertEquals("Height: 600", Apps.text(a, R.id.txtOriginalHeight));
        assertEquals("width: 800", Apps.text(a, R.id.txtOriginalWidth));
        assertEquals("Size: " + Formatter.formatShortFileSize(a, temp(".png").length()), Apps.text(a, R.id.txtOriginal));
        // The working copies keep each image's pixel size.
        assertEquals(600, HelperMethods.getWidthAndHeight(null, temp(".png"), a).outHeight);
        assertEquals(900, HelperMethods.getWidthAndHeight(null, temp(".jpg"), a).outHeight);

        File notes = new File(pictures, "notes.txt");
        java.nio.file.Files.write(notes.toPath(), "not an image".getBytes());
        Apps.gallery(a, notes);
        // Data that does not decode is refused with a dialog.
        assertTrue(Apps.dialog().contains("! File Not Supported|\nSelected file is not supported"));
    }

    @Test
    public void cropAppResultIsReloaded_uncheckedCropSkipsIt_noCropAppToasts() throws Exception {
        MainActivity a = Apps.main();
        Apps.camera(a, 1200, 900);
        // Cropping is on by default; with no crop app installed, the camera result ends in this
        // toast.
        assertEquals("Error, wasn't taken image!", ShadowToast.getTextOfLatestToast());

        Apps.installs("com.android.camera.action.CROP", null, "image/*");
        Apps.camera(a, 1200, 900);
        // The crop request is started after the camera result, and the cropped image is written to
        // its "output" Uri.
        Intent crop = shadowOf(a).getNextStartedActivityForResult().intent;
        try (OutputStream stream = Apps.app.getContentResolver().openOutputStream(crop.getParcelableExtra("output"))) {
            Apps.write(stream, new File("crop.jpg"), 400, 300);
        }
        shadowOf(a).receiveResult(crop, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        // The cropped 400 by 300 image replaces the photo.
        assertEquals("width: 400", Apps.text(a, R.id.txtOriginalWidth));

        ((Toolbar) a.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.crop_image, 0);
        // The crop menu item turned cropping off, so no crop is started and the photo's own size
        // shows.
        Apps.camera(a, 1200, 900);
        assertNull(shadowOf(a).getNextStartedActivityForResult());
        assertEquals("width: 1200", Apps.text(a, R.id.txtOriginalWidth));
    }

    @Test
    public void seekbarsUpdateTheirLabelsAndTheOverlay() throws Exception {
        MainActivity a = Apps.main();
        Apps.camera(a, 1200, 900);
        ((SeekBar) a.findViewById(R.id.seekQuality)).setProgress(50);
        // The label and the overlay show the same text.
        assertEquals("Quality: 50", Apps.text(a, R.id.txtQuality));
        assertEquals("Quality: 50", Apps.text(a, R.id.seekbarChangedImageDetails));
        // progress 28 of 31 divides by 4
        ((SeekBar) a.findViewById(R.id.seekSize)).setProgress(28);
        // 1200 by 900 divided by 4 gives 300 by 225.
        assertEquals("Width: 300 and Height: 225", Apps.text(a, R.id.txtSize));
        assertEquals("Width: 300 and Height: 225", Apps.text(a, R.id.seekbarChangedImageDetails));
        assertEquals(View.VISIBLE, a.findViewById(R.id.seekbarChangedImageDetails).getVisibility());
    }

    @Test
    public void defaultSizeStepGrowsPer500PixelsOfTheShorterSide() {
        MainActivity a = Apps.main();
        SeekBar size = a.findViewById(R.id.seekSize);
        // The step is the shorter side divided by 500, capped at 4. For example, 6000 by 4000
        // gives 8, capped to 4, and 1999 gives 3.
        int[][] cases = {{499, 4000, 0}, {500, 500, 1}, {4000, 999, 1}, {1000, 1000, 2}, {1500, 4000, 3}, {1999, 1999, 3}, {2000, 2000, 4}, {6000, 4000, 4}};
        for (int[] c : cases) {
            a.DefaultSeekbarSizeInt(c[0], c[1]);
            // The step counts down from the bar's maximum.
            assertEquals(c[0] + "x" + c[1], size.getMax() - c[2], size.getProgress());
        }
        // Setting the default step does not show the overlay.
        assertEquals(View.INVISIBLE, a.findViewById(R.id.seekbarChangedImageDetails).getVisibility());
    }

    @Test
    public void compressWritesTheShownSizeAtTheChosenQualityIntoTheOutputFolder() throws Exception {
        MainActivity a = Apps.main();
        a.findViewById(R.id.btnCompress).performClick();
        // Compressing before any pick only toasts.
        assertEquals("Please Pick a supported Image first!", ShadowToast.getTextOfLatestToast());

        Apps.camera(a, 1200, 900);
        ((SeekBar) a.findViewById(R.id.seekQuality)).setProgress(50);
        a.findViewById(R.id.btnCompress).performClick();
        // The output takes the working copy's name inside the output folder.
        File output = new File(Apps.out, temp(".jpg").getName());
        BitmapFactory.Options bounds = HelperMethods.getWidthAndHeight(null, output, a);
        assertEquals("image/jpeg", bounds.outMimeType);
        assertEquals(600, bounds.outWidth);
        // 1200 by 900 at step 1 comes out at the shown 600 by 450.
        assertEquals(450, bounds.outHeight);
        long atHalfQuality = output.length();
        // Quality 50 makes it smaller than the copy written at 95.
        assertTrue(atHalfQuality < temp(".jpg").length());
        assertEquals("Size: " + Formatter.formatShortFileSize(a, atHalfQuality), Apps.text(a, R.id.txtCompressed));
        assertEquals("Height: 450", Apps.text(a, R.id.txtCompressedHeight));
        assertEquals("Width: 600", Apps.text(a, R.id.txtCompressedWidth));
        assertEquals(View.VISIBLE, a.findViewById(R.id.layout_compressed_img).getVisibility());

        ((SeekBar) a.findViewById(R.id.seekQuality)).setProgress(100);
        // The same name is written again, so the file is overwritten and grows at quality 100.
        a.findViewById(R.id.btnCompress).performClick();
        assertTrue(output.length() > atHalfQuality);

        Apps.gallery(a, Apps.image(Apps.out.getParentFile(), "drawing.png", 800, 600));
        a.findViewById(R.id.btnCompress).performClick();
        // A PNG source stays PNG.
        assertEquals("image/png", HelperMethods.getWidthAndHeight(null, new File(Apps.out, temp(".png").getName()), a).outMimeType);
        temp(".png").delete();
        a.findViewById(R.id.btnCompress).performClick();
        // With its working copy deleted the image cannot be read, and the exception's text reaches
        // the toast.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error while compressing java.io.IOException"));
    }

    @Test
    public void openCompressedImageScansItAndViewsItsMediaUri() throws Exception {
        MainActivity a = Apps.main();
        // 300 by 200 has a shorter side under 500, so it keeps its full size.
        Apps.camera(a, 300, 200);
        a.findViewById(R.id.btnOpenImage).performClick();
        // Opening before any compress only toasts.
        assertEquals("You haven't compressed any files yet", ShadowToast.getTextOfLatestToast());

        a.findViewById(R.id.btnCompress).performClick();
        a.findViewById(R.id.btnOpenImage).performClick();
        // Opening scans the output first and then views it through a Uri that maps back to the
        // output file.
        Intent view = Apps.scanned();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(new File(Apps.out, temp(".jpg").getName()).getPath(), HelperMethods.getPath(a, view.getData()));
        a.findViewById(R.id.layout_compressed_img).performClick();
        // Tapping the compressed preview opens the same Uri.
        assertEquals(view.getData(), Apps.scanned().getData());

        // an unreadable pick clears the compressed image with the original
        File notes = new File(Apps.out, "notes.txt");
        java.nio.file.Files.write(notes.toPath(), "not an image".getBytes());
        Apps.gallery(a, notes);
        a.findViewById(R.id.btnOpenImage).performClick();
        assertEquals("You haven't compressed any files yet", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rotateTurnsThePreviewOnceAnImageIsPicked() throws Exception {
        MainActivity a = Apps.main();
        // Rotation stays disabled until an image is picked.
        assertFalse(a.findViewById(R.id.fbRotate).isEnabled());
        Apps.camera(a, 300, 200);
        a.findViewById(R.id.fbRotate).performClick();
        a.findViewById(R.id.fbRotate).performClick();
        // Each tap turns the preview by 90 degrees, so two taps give 180.
        assertEquals(180f, a.findViewById(R.id.imgOriginal).getRotation(), 0);
    }

    @Test
    public void openFolderListsTheOutputFolder() {
        MainActivity a = Apps.main();
        a.findViewById(R.id.btnOpenFolder).performClick();
        Intent list = shadowOf(a).getNextStartedActivity();
        assertEquals(FileListActivity.class.getName(), list.getComponent().getClassName());
        // The list screen is given the output folder as its "path" extra.
        assertEquals(Apps.out.getPath(), list.getStringExtra("path"));
    }

    @Test
    public void menuSharesTheAppShowsAboutAndExits() {
        MainActivity a = Apps.main();
        Menu menu = ((Toolbar) a.findViewById(R.id.toolbar)).getMenu();
        menu.performIdentifierAction(R.id.menu_item_share, 0);
        Intent share = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // Sharing goes through a chooser, and the shared text ends with the package's store id.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("?id=" + a.getPackageName()));
        menu.performIdentifierAction(R.id.about_us, 0);
        // The about dialog lists the version.
        assertTrue(Apps.dialog().contains("App version - 1.9"));
        menu.performIdentifierAction(R.id.exit, 0);
        assertTrue(a.isFinishing());
    }

    @Test
    public void eachPermissionResultGetsItsOwnToast() {
        MainActivity a = Apps.main();
        shadowOf(Apps.app).denyPermissions(Apps.PERMISSIONS);
        a.findViewById(R.id.btnPick).performClick();
        // The tap asks for the denied permissions, and the test answers with two grants and one
        // denial.
        ShadowActivity.PermissionsRequest request = shadowOf(a).getLastRequestedPermission();
        a.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertTrue(ShadowToast.showedToast("Camera Permission is granted"));
        assertTrue(ShadowToast.showedToast("Write External Storage Permission is granted"));
        // One toast per permission in request order, so the denied read comes last.
        assertEquals("Read External Storage Permission is denied", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void newerStoreVersionOffersTheUpdate_sameOrUnreachableShowNothing() throws Exception {
        Apps.main();
        // The listing reports the installed version, so no dialog shows.
        assertNull(ShadowDialog.getLatestDialog());
        Apps.store.stop();
        Apps.main();
        // A stopped listing cannot be read, so no dialog shows either.
        assertNull(ShadowDialog.getLatestDialog());

        // Resets the device with a listing at 2.0, newer than the installed version.
        Apps.device("2.0");
        Apps.main();
        assertTrue(Apps.dialog().contains("Version 2.0"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the button's click run before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent view = shadowOf(Apps.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The Update button views the listing address followed by the package name.
        assertEquals(Apps.store.url() + "com.zenveto.easyimagecompressor", view.getDataString());
    }

    @Test
    public void closingTheScreenDeletesTheWorkingCopies() throws Exception {
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        Apps.camera(screen.get(), 300, 200);
        // Destroying the screen is expected to remove the .temp folder of working copies.
        screen.destroy();
        assertFalse(new File(Apps.out, ".temp").exists());
        // The output folder itself stays.
        assertTrue(Apps.out.isDirectory());
    }
}
