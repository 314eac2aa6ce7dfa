/*
 * Sets up the Robolectric device shared by the tests and drives the app the way a user and other
 * apps would. device must run first in each test's setup: it resets the storage folder, grants
 * permissions, registers MediaProvider, starts a StoreListing and points the update check at it.
 * The other helpers build activities and answer the camera and gallery requests. They also read
 * text back from views and dialogs, and idle loopers so that queued results arrive.
 */
package com.zenveto.easyimagecompressor;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.internal.os.BackgroundThread;
import com.zenveto.easyimagecompressor.Helpers.HelperMethods;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import standin.MediaProvider;
import standin.StoreListing;

/** Shared by the tests: the device, the stand-ins, and the other apps that the app starts. */
class Apps {
    /**
     * The three permissions granted in device; tests that need them refused deny this same array.
     */
    static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    static Application app;
    static File out;
    static MediaProvider media;
    static StoreListing store;

    /** A device whose user granted the permissions, with the store listing the given version. */
    static void device(String storeVersion) throws IOException {
        app = RuntimeEnvironment.getApplication();
        // One folder for all tests, as FileProvider keeps the roots that it first saw.
        File storage = new File("target/storage").getAbsoluteFile();
        // Empties the folder left by earlier tests so each test starts with no files.
        HelperMethods.deleteTempFiles(storage);
        // Both the external storage root and the public folders point here, so
        // Pictures/EasyImageCompressor lands inside it.
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        ShadowEnvironment.setExternalStoragePublicDirectory(storage.toPath());
        out = new File(storage, "Pictures/EasyImageCompressor");
        shadowOf(app).grantPermissions(PERMISSIONS);
        media = MediaProvider.register();
        // store is static and outlives a test, so the previous listing is stopped before a new one
        // starts.
        if (store != null) store.stop();
        store = new StoreListing(storeVersion);
        // The update check builds its address from this property plus the package name, so it
        // reads this listing.
        System.setProperty("store.url", store.url());
        // The update check's background step runs at once; its result waits for the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    static MainActivity main() {
        // setup takes the activity through creation up to resumed and visible.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static FileListActivity list(File folder) {
        return Robolectric.buildActivity(FileListActivity.class, new Intent(app, FileListActivity.class).putExtra("path", folder.getPath())).setup().get();
    }

    /** Lets another app answer the action, on data of that scheme or type (or none). */
    static void installs(String action, String scheme, String type) throws Exception {
        // The action doubles as the class name, so each action gets its own activity in
        // "other.app".
        ComponentName other = new ComponentName("other.app", action);
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // With a scheme or type, only intents carrying matching data resolve. For example,
        // ACTION_PICK with "content" matches a pick whose data is a content Uri.
        if (scheme != null) filter.addDataScheme(scheme);
        if (type != null) filter.addDataType(type);
        // addActivityIfNotPresent lets a test call installs more than once for the same action.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(other);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(other, filter);
    }

    static File image(File dir, String name, int width, int height) throws IOException {
        dir.mkdirs();
        File file = new File(dir, name);
        try (OutputStream stream = new FileOutputStream(file)) {
            write(stream, file, width, height);
        }
        return file;
    }

    static void write(OutputStream stream, File name, int width, int height) throws IOException {
        int[] pixels = new int[width * height];
        for (int i = 0; i < pixels.length; i++) {
            int x = i % width, y = i / width;
            // Red steps by 7 per column and green by 13 per row, and blue comes from x XOR y, each
            // wrapped into 0 to 255. Pixel x 3, y 2 is rgb(21, 26, 1).
            pixels[i] = Color.rgb(x * 7 % 256, y * 13 % 256, (x ^ y) % 256);
        }
        // Only the name's ending chooses the format, through the app's own helper, so "x.jpg"
        // gives JPEG; the quality is fixed at 95.
        Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888).compress(HelperMethods.getBitmapCompressFormat(name), 95, stream);
    }

    /** Picks an image through the picker dialog: the camera app writes one to EXTRA_OUTPUT. */
    static void camera(MainActivity activity, int width, int height) throws Exception {
        // Without a matching activity the camera choice would have nothing to start.
        installs(MediaStore.ACTION_IMAGE_CAPTURE, null, null);
        activity.findViewById(R.id.btnPick).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.imageViewCamera).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The photo goes to the Uri that the app passed in EXTRA_OUTPUT, where a camera app would
        // write it.
        Uri output = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream stream = app.getContentResolver().openOutputStream(output)) {
            write(stream, new File("x.jpg"), width, height);
        }
        shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, null);
        // Idling the main looper lets the activity finish handling the result before the test
        // reads the screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks the file through the picker dialog: the gallery answers with its media Uri. */
    static Intent gallery(MainActivity activity, File file) throws Exception {
        installs(Intent.ACTION_PICK, "content", null);
        activity.findViewById(R.id.btnPick).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.imageViewGallery).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        // MediaProvider's scan call returns the file's content Uri under EXTRA_STREAM, and that
        // Uri is handed back as the pick's result data.
        Uri uri = media.call(MediaStore.SCAN_FILE_CALL, file.getPath(), null).getParcelable(Intent.EXTRA_STREAM);
        shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, new Intent().setData(uri));
        shadowOf(Looper.getMainLooper()).idle();
        // Returned so tests can check what the pick asked for.
        return intent;
    }

    /** Waits for the media scan that SingleMediaScanner started, and returns what it opened. */
    static Intent scanned() {
        // getNextStartedActivity returns null when nothing was opened.
        shadowOf(BackgroundThread.get().getLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** All the words that the latest dialog shows. */
    static String dialog() {
        StringBuilder words = new StringBuilder();
        collect(ShadowDialog.getLatestDialog().getWindow().getDecorView(), words);
        return words.toString();
    }

    /**
     * Depth-first search that checks the view itself before its children and returns the first
     * match, or null.
     */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    private static void collect(View view, StringBuilder words) {
        // Only shown TextViews count, buttons included. Each is followed by '|', so tests can
        // match runs like "|2 files|Folder|".
        if (view instanceof TextView && view.isShown()) {
            words.append(((TextView) view).getText()).append('|');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), words);
            }
        }
    }
}
