/*
 * Drives FileListActivity with Robolectric and native graphics over a folder of generated images.
 * setUp fills the output folder with four images of different formats, a subfolder, hidden entries
 * and a text file. It stamps their modification times a minute apart so the grid order is fixed.
 * The helpers idle the main looper before reading rows, switch the bottom bar and fill the rename
 * dialog. The tests cover listing and opening, selection mode, the bottom bar's share, detail,
 * rename and delete, and the per-item popup menu.
 */
package com.zenveto.easyimagecompressor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.zenveto.easyimagecompressor.Adapters.MyAdapter;
import com.zenveto.easyimagecompressor.Helpers.HelperMethods;
import com.zenveto.easyimagecompressor.Helpers.PopUpMenuHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FileListActivityTest {
    File folder, sub, old, mid, png, webp;

    @Before
    public void setUp() throws Exception {
        // The listing reports the installed version, so no update dialog shows up among the
        // dialogs that the tests read.
        Apps.device(BuildConfig.VERSION_NAME);
        folder = Apps.out;
        long now = System.currentTimeMillis();
        // The only large image, so the thumbnail check has something to shrink.
        old = Apps.image(folder, "old.jpg", 1600, 1200);
        mid = Apps.image(folder, "mid.JPG", 64, 48);
        png = Apps.image(folder, "drawing.png", 64, 48);
        webp = Apps.image(folder, "new.webp", 64, 48);
        sub = new File(folder, "sub");
        Apps.image(sub, "a.jpg", 8, 8);
        // The hidden file, the hidden folder and notes.txt are all expected to stay out of the
        // grid.
        Apps.image(sub, ".hidden.jpg", 8, 8);
        Apps.image(new File(folder, ".hidden"), "b.jpg", 8, 8);
        new File(folder, "notes.txt").createNewFile();
        // Stamped after all writes, since writing a.jpg into sub would change sub's time. old gets
        // now minus 5 minutes and sub now minus 1, so newest first is sub, new.webp, drawing.png,
        // mid.JPG, old.jpg.
        File[] byAge = {old, mid, png, webp, sub};
        for (int i = 0; i < byAge.length; i++) {
            byAge[i].setLastModified(now - 60000 * (byAge.length - i));
        }
    }

    /**
     * Idles first so the RecyclerView lays out; only rows that are laid out have a view holder.
     */
    private static View row(FileListActivity a, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        return ((RecyclerView) a.findViewById(R.id.recycler_view)).findViewHolderForAdapterPosition(position).itemView;
    }

    private static String name(View row) {
        return ((TextView) row.findViewById(R.id.file_name_text_view)).getText().toString();
    }

    /**
     * Selecting an item runs its listener as a tap would.
     */
    private static void bar(FileListActivity a, int item) {
        ((BottomNavigationView) a.findViewById(R.id.bottom_navigation)).setSelectedItemId(item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void rename(FileListActivity a, String newName) {
        bar(a, R.id.action_bottom_rename);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The rename dialog's only EditText takes the new name without its extension.
        Apps.find(dialog.getWindow().getDecorView(), EditText.class).setText(newName);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void gridShowsVisibleFoldersAndImagesNewestFirst_andOpensThem() {
        FileListActivity a = Apps.list(folder);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < ((RecyclerView) a.findViewById(R.id.recycler_view)).getAdapter().getItemCount(); i++) {
            names.add(name(row(a, i)));
        }
        assertEquals(Arrays.asList("sub", "new.webp", "drawing.png", "mid.JPG", "old.jpg"), names);
        // A folder's row counts its files. sub holds a.jpg and .hidden.jpg but shows 1, so hidden
        // files are not counted.
        assertEquals("1 Files", ((TextView) row(a, 0).findViewById(R.id.file_size_text_view)).getText().toString());
        assertTrue(((TextView) row(a, 1).findViewById(R.id.file_size_text_view)).getText().toString().startsWith("Size: "));
        // a photo's thumbnail is decoded near the item's width, not at full size
        Bitmap thumbnail = ((BitmapDrawable) ((ImageView) row(a, 4).findViewById(R.id.icon_view)).getDrawable()).getBitmap();
        // Row 4 is old.jpg, 1600 wide at full size.
        assertTrue(thumbnail.getWidth() < 2 * row(a, 4).findViewById(R.id.image_container).getLayoutParams().width);
        assertEquals(View.INVISIBLE, a.findViewById(R.id.nofiles_textview).getVisibility());

        row(a, 0).performClick();
        // A folder opens another list screen on the folder's absolute path.
        assertEquals(sub.getAbsolutePath(), shadowOf(a).getNextStartedActivity().getStringExtra("path"));
        row(a, 1).performClick();
        // An image is scanned first and then viewed through a Uri that maps back to the file.
        Intent view = Apps.scanned();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(webp.getPath(), HelperMethods.getPath(a, view.getData()));
        // The grid is not refreshed here, so row 1 still points at the deleted file.
        webp.delete();
        row(a, 1).performClick();
        assertEquals("Image is not available.\nMay be deleted or renamed", ShadowToast.getTextOfLatestToast());
        // From here a startActivity that no activity resolves throws, which the app is expected to
        // turn into the toast below.
        shadowOf(Apps.app).checkActivities(true);
        row(a, 2).performClick();
        assertNull(Apps.scanned());
        assertEquals("Cannot open the file", ShadowToast.getTextOfLatestToast());

        // This path holds no files, so the empty text shows.
        FileListActivity empty = Apps.list(new File(folder, ".hidden/empty"));
        assertEquals(View.VISIBLE, empty.findViewById(R.id.nofiles_textview).getVisibility());
    }

    @Test
    public void longPressOrMenuTogglesSelection_backLeavesIt() {
        FileListActivity a = Apps.list(folder);
        View bottom = a.findViewById(R.id.bottom_navigation);
        // A long press selects row 1, marks the other rows as selectable and shows the bottom bar.
        row(a, 1).performLongClick();
        assertEquals(View.VISIBLE, row(a, 1).findViewById(R.id.textview_multi_select).getVisibility());
        assertEquals(View.VISIBLE, row(a, 2).findViewById(R.id.textview_multi_select_option_on).getVisibility());
        assertEquals(View.VISIBLE, bottom.getVisibility());
        // Tapping the only selected row clears it and hides the bar, while selection mode stays
        // on.
        row(a, 1).performClick();
        assertEquals(View.GONE, bottom.getVisibility());
        // Back while in selection mode leaves the mode instead of finishing.
        a.onBackPressed();
        assertFalse(a.isFinishing());
        assertEquals(View.GONE, row(a, 2).findViewById(R.id.textview_multi_select_option_on).getVisibility());

        Menu menu = Apps.find(a.getWindow().getDecorView(), Toolbar.class).getMenu();
        // The menu item turns selection mode on without a long press, and a tap then selects.
        menu.performIdentifierAction(R.id.multiply_image_selection, 0);
        row(a, 2).performClick();
        assertEquals(View.VISIBLE, row(a, 2).findViewById(R.id.textview_multi_select).getVisibility());
        assertEquals(View.VISIBLE, bottom.getVisibility());
        // A second toggle turns the mode off, so the next back finishes the screen.
        menu.performIdentifierAction(R.id.multiply_image_selection, 0);
        assertEquals(View.GONE, bottom.getVisibility());
        a.onBackPressed();
        assertTrue(a.isFinishing());

        FileListActivity empty = Apps.list(new File(folder, ".hidden/empty"));
        menu = Apps.find(empty.getWindow().getDecorView(), Toolbar.class).getMenu();
        // Three toggles on an empty list end with the mode on, so back only leaves it.
        menu.performIdentifierAction(R.id.multiply_image_selection, 0);
        menu.performIdentifierAction(R.id.multiply_image_selection, 0);
        menu.performIdentifierAction(R.id.multiply_image_selection, 0);
        empty.onBackPressed();
        assertFalse(empty.isFinishing());
    }

    @Test
    public void bottomBarSharesDetailsAndDeletesTheSelection() {
        FileListActivity a = Apps.list(folder);
        // Selects rows 1 and 2, new.webp and drawing.png.
        row(a, 1).performLongClick();
        row(a, 2).performClick();
        bar(a, R.id.action_bottom_share);
        // Sharing goes through a chooser, which wraps the send intent in EXTRA_INTENT.
        Intent share = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        assertEquals(2, share.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
        bar(a, R.id.action_bottom_detail);
        assertTrue(Apps.dialog().contains("|2 files|Folder|" + folder.getPath() + "|"));
        bar(a, R.id.action_bottom_rename);
        assertEquals("Please select single file to Rename", ShadowToast.getTextOfLatestToast());
        bar(a, R.id.action_bottom_delete);
        assertEquals("2 files deleted", ShadowToast.getTextOfLatestToast());
        assertFalse(webp.exists() || png.exists());

        // After the delete the rows are sub, mid.JPG and old.jpg, so row 2 is old.jpg.
        row(a, 2).performLongClick();
        bar(a, R.id.action_bottom_detail);
        assertTrue(Apps.dialog().contains("|old.jpg|"));
        assertTrue(Apps.dialog().contains("|1600 X 1200|"));
        bar(a, R.id.action_bottom_delete);
        assertFalse(old.exists());
        assertEquals(2, ((RecyclerView) a.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        // nothing is left selected to detail
        Dialog shown = ShadowDialog.getLatestDialog();
        // The delete cleared the selection, so detail shows no new dialog.
        bar(a, R.id.action_bottom_detail);
        assertSame(shown, ShadowDialog.getLatestDialog());
    }

    @Test
    public void renameKeepsTheExtensionAndRefusesEmptyOrTakenNames() throws Exception {
        // Times of 0 and 1000 ms put both files after old.jpg: rows 5 and 6 are scanjpg and
        // taken.jpg.
        Apps.image(folder, "taken.jpg", 8, 8).setLastModified(0);
        Apps.image(folder, "scanjpg", 8, 8).setLastModified(1000);
        FileListActivity a = Apps.list(folder);
        row(a, 4).performLongClick();
        rename(a, "");
        assertTrue(Apps.dialog().contains("File Name Required!|Empty field not allowed. Please write a name of file|"));
        // The extension comes from old.jpg, so "taken" clashes with taken.jpg.
        rename(a, "taken");
        assertTrue(Apps.dialog().contains("Rename Failed!|taken.jpg name already exist in this location"));
        rename(a, "kept");
        assertFalse(old.exists());
        assertTrue(new File(folder, "kept.jpg").exists());
        // The renamed file keeps its place in the grid.
        assertEquals("kept.jpg", name(row(a, 4)));
        // a name without an extension gets none
        row(a, 5).performClick();
        rename(a, "scanned");
        assertTrue(new File(folder, "scanned").exists());
    }

    @Test
    public void popUpMenuDeletesSharesAndDetailsItsFile() {
        FileListActivity a = Apps.list(folder);
        List<File> files = new ArrayList<>(Arrays.asList(old, mid));
        // A separate adapter over a two-file list, so the menu's effect on the list can be read
        // directly.
        MyAdapter adapter = new MyAdapter(a, files, new TextView(a), folder.getPath(), a);
        PopUpMenuHelper.popUpMenuWindow(a, old, new ArrayList<>(), files, 0, adapter, row(a, 0));
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Items are chosen by index: 3 shows details, 2 shares and 0 deletes.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(3));
        assertTrue(Apps.dialog().contains("|old.jpg|"));
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(2));
        assertEquals(Intent.ACTION_SEND, ((Intent) shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(0));
        assertFalse(old.exists());
        // Delete removes the file from disk and from the list passed in.
        assertEquals(Arrays.asList(mid), files);
    }
}
