package com.zenveto.easyimagecompressor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
        String[][] cases = {{"a.png", "PNG"}, {"a.PNG", "PNG"}, {"b.webp", "WEBP"}, {"b.WEBP", "WEBP"}, {"c.jpg", "JPEG"}, {"d.Png", "JPEG"}, {"png", "JPEG"}};
        for (String[] c : cases) {
            assertEquals(c[0], Bitmap.CompressFormat.valueOf(c[1]), HelperMethods.getBitmapCompressFormat(new File("/x/" + c[0])));
        }
    }

    @Test
    public void deleteTempFilesEmptiesNestedFoldersThenDeletesTheFolder() throws Exception {
        File temp = new File(Apps.out, ".temp");
        new File(temp, "a/b").mkdirs();
        new File(temp, "a/b/c.jpg").createNewFile();
        new File(temp, "d.jpg").createNewFile();
        assertTrue(HelperMethods.deleteTempFiles(temp));
        assertFalse(temp.exists());
        assertTrue(Apps.out.exists());
        assertFalse(HelperMethods.deleteTempFiles(temp));
        File plain = new File(Apps.out, "plain.jpg");
        plain.createNewFile();
        assertTrue(HelperMethods.deleteTempFiles(plain));
    }

    @Test
    public void openSpecificFolderOtherWaysStartTheirPickers() throws Exception {
        MainActivity a = Apps.main();
        OpenSpecificFolder open = new OpenSpecificFolder(a);
        ShadowEnvironment.addExternalDir(Apps.out.getParent());
        Apps.installs(Intent.ACTION_PICK, "content", "image/*");
        open.openFolder();
        Intent pick = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(Apps.out.getPath() + "/", pick.getStringExtra("path"));
        open.openDirectory();
        Intent tree = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, tree.getAction());
        assertEquals(Apps.out.getPath(), tree.<Uri>getParcelableExtra(DocumentsContract.EXTRA_INITIAL_URI).getPath());
        open.openDirectoryOld();
        Intent content = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, content.getAction());
        assertEquals(Apps.out.getPath(), content.getData().getPath());
    }

    @Test
    public void progressbarShowsOnlyWhileTheTaskRuns() {
        ProgressBar bar = new ProgressBar(Apps.app);
        new ProgressbarTask(bar).execute();
        assertEquals(View.VISIBLE, bar.getVisibility());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, bar.getVisibility());
    }
}
