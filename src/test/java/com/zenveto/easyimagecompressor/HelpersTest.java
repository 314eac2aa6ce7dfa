/*
 * Checks the helper classes one at a time on the Robolectric device. It covers choosing a compress
 * format from a file name and deleting folders recursively. It also covers reading image bounds
 * without leaving the file open, the three ways OpenSpecificFolder opens the output folder, and
 * ProgressbarTask showing its bar only while it runs.
 */
package com.zenveto.easyimagecompressor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.view.View;
import android.widget.ProgressBar;

import com.zenveto.easyimagecompressor.AsyncTask.ProgressbarTask;
import com.zenveto.easyimagecompressor.Helpers.HelperMethods;
import com.zenveto.easyimagecompressor.Helpers.OpenSpecificFolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
    @Before
    public void setUp() throws Exception {
        Apps.device(BuildConfig.VERSION_NAME);
    }

    @Test
    public void compressFormatFollowsTheNameEnding() {
        // Only an all-lowercase or all-uppercase ending picks PNG or WEBP. The mixed case "d.Png"
        // and a bare "png" with no dot fall back to JPEG.
        String[][] cases = {{"a.png", "PNG"}, {"a.PNG", "PNG"}, {"b.webp", "WEBP"}, {"b.WEBP", "WEBP"}, {"c.jpg", "JPEG"}, {"d.Png", "JPEG"}, {"png", "JPEG"}};
        for (String[] c : cases) {
            // The file name is the assertion message, so a failure names the case.
            assertEquals(c[0], Bitmap.CompressFormat.valueOf(c[1]), HelperMethods.getBitmapCompressFormat(new File("/x/" + c[0])));
        }
    }

    @Test
    public void deleteTempFilesEmptiesNestedFoldersThenDeletesTheFolder() throws Exception {
        File temp = new File(Apps.out, ".temp");
        new File(temp, "a/b").mkdirs();
        new File(temp, "a/b/c.jpg").createNewFile();
        new File(temp, "d.jpg").createNewFile();
        // Deletes nested folders and their files, then the folder itself, and reports true.
        assertTrue(HelperMethods.deleteTempFiles(temp));
        assertFalse(temp.exists());
        assertTrue(Apps.out.exists());
        // A folder that is already gone gives false.
        assertFalse(HelperMethods.deleteTempFiles(temp));
        File plain = new File(Apps.out, "plain.jpg");
        plain.createNewFile();
        // A plain file is deleted too and gives true.
        assertTrue(HelperMethods.deleteTempFiles(plain));
    }

    @Test
    public void widthAndHeightAreReadAndTheFileIsClosed() throws Exception {
        File image = Apps.image(Apps.out, "bounds.png", 30, 20);
        assertEquals(30, HelperMethods.getWidthAndHeight(null, image, Apps.app).outWidth);
        // The bounds can be read from a Uri or from a File, with null for the other.
        assertEquals(20, HelperMethods.getWidthAndHeight(Uri.fromFile(image), null, Apps.app).outHeight);
        // Each entry in /proc/self/fd links to a file the process holds open. None resolving to
        // the image shows that both reads closed it.
        for (File descriptor : new File("/proc/self/fd").listFiles()) {
            assertNotEquals(image.getCanonicalPath(), descriptor.getCanonicalPath());
        }
    }

    @Test
    public void openSpecificFolderOtherWaysStartTheirPickers() throws Exception {
        MainActivity a = Apps.main();
        OpenSpecificFolder open = new OpenSpecificFolder(a);
        // Registers the Pictures folder as external storage so the folder picker can be started on
        // it.
        ShadowEnvironment.addExternalDir(Apps.out.getParent());
        Apps.installs(Intent.ACTION_PICK, "content", "image/*");
        open.openFolder();
        Intent pick = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertTrue((pick.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The path handed to the pick ends with a slash.
        assertEquals(Apps.out.getPath() + "/", pick.getStringExtra("path"));
        open.openDirectory();
        Intent tree = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, tree.getAction());
        // The initial tree location is the output folder's path relative to primary storage.
        assertEquals("primary:Pictures/EasyImageCompressor", DocumentsContract.getDocumentId(tree.getParcelableExtra(DocumentsContract.EXTRA_INITIAL_URI)));
        open.openDirectoryOld();
        Intent content = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, content.getAction());
        assertEquals(Apps.out.getPath(), content.getData().getPath());
    }

    @Test
    public void progressbarShowsOnlyWhileTheTaskRuns() {
        ProgressBar bar = new ProgressBar(Apps.app);
        // The executor set in device runs the background step at once, but the post-execute step
        // waits for the main looper.
        new ProgressbarTask(bar).execute();
        assertEquals(View.VISIBLE, bar.getVisibility());
        shadowOf(Looper.getMainLooper()).idle();
        // Idling runs the post-execute step, which hides the bar.
        assertEquals(View.GONE, bar.getVisibility());
    }
}
