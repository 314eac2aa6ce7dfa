/*
 * Shows a folder's subfolders and image files as a grid, where tapping a subfolder opens it in a
 * new instance of this screen and a long press or the menu toggle starts multi-selection. Each
 * call to displayFiles rebuilds fileList from disk and hands it to a new MyAdapter, while
 * multiSelectFileList holds the user's picks. The bottom bar runs share, delete, detail and rename
 * on those picks through RecyclerMenuMethods, passing fileList, an index into it and the adapter.
 * isMultiSelection decides whether a tap opens an entry or toggles its selection, and
 * disableMultiSelection resets the picks and the listing.
 */
package com.zenveto.easyimagecompressor;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationBarView;
import com.zenveto.easyimagecompressor.Adapters.MyAdapter;
import com.zenveto.easyimagecompressor.Helpers.HelperMethods;
import com.zenveto.easyimagecompressor.Helpers.RecyclerMenuMethods;
import com.zenveto.easyimagecompressor.Helpers.SingleMediaScanner;
import com.zenveto.easyimagecompressor.Listener.OnFileSelectedListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class FileListActivity extends AppCompatActivity implements OnFileSelectedListener {
    BottomNavigationView bottomNavigationView;
    /**
     * Rebuilt by every displayFiles call; the same list object goes to the adapter and to the
     * delete and rename helpers, so indexes taken from it match the rows on screen.
     */
    private List<File> fileList;
    TextView filePathText;
    File filepath;
    boolean isMultiSelection = false;
    /**
     * Files the user has picked in multi-selection mode; each file appears at most once because
     * addSelectedFilesInList toggles rather than appends.
     */
    private List<File> multiSelectFileList;
    private MyAdapter myAdapter;
    String path;
    private RecyclerView recyclerView;
    Animation slideDown;
    Animation slideUp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_list);
        this.recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        TextView nofilesTextView = (TextView) findViewById(R.id.nofiles_textview);
        this.filePathText = (TextView) findViewById(R.id.path_textview);
        // The folder to list comes only from the "path" extra, which is set by onFileClicked for
        // subfolders.
        this.path = getIntent().getStringExtra("path");
        this.filepath = new File(this.path);
        File[] filesInFolder = this.filepath.listFiles();
        // For an empty or unreadable folder this returns early, leaving the animations, bottom bar
        // and selection list null; the null checks in disableMultiSelection depend on that.
        if (filesInFolder != null && filesInFolder.length != 0) {
            this.slideUp = AnimationUtils.loadAnimation(this, R.anim.slide_up);
            this.slideDown = AnimationUtils.loadAnimation(this, R.anim.slide_down);
            bottomNavigationVies();
            // INVISIBLE, not GONE, so the message still keeps its layout space.
            nofilesTextView.setVisibility(View.INVISIBLE);
            this.multiSelectFileList = new ArrayList<>();
            displayFiles();
            return;
        }
        nofilesTextView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs after onCreate too, so the listing is rebuilt on every return to this screen, such
        // as coming back from a subfolder. The rebuilt rows show no selection, so a multi-selection
        // is left too.
        disableMultiSelection();
    }

    @Override
    public void onBackPressed() {
        if (this.isMultiSelection) {
            disableMultiSelection();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.recycler_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the multi-selection item is handled here; its checked state records the mode, so a
        // second tap turns it off.
        if (item.getItemId() != R.id.multiply_image_selection) {
            return super.onOptionsItemSelected(item);
        }
        if (item.isChecked()) {
            item.setChecked(false);
            disableMultiSelection();
        } else {
            item.setChecked(true);
            enableMultiSelection();
        }
        return true;
    }

    // Visible subfolders first, then image files
    public ArrayList<File> findFiles(File folder) {
        // An unreadable folder, where listFiles returns null, gives an empty list rather than an
        // error.
        ArrayList<File> arrayList = new ArrayList<>();
        File[] filesList = folder.listFiles();
        if (filesList == null) {
            return arrayList;
        }
        for (File singleFile : filesList) {
            if (singleFile.isDirectory() && !singleFile.isHidden()) {
                arrayList.add(singleFile);
            }
        }
        for (File singleFile : filesList) {
            // Matches files by suffix only, without the dot, and case-insensitively.
            if (singleFile.isFile() && (singleFile.getName().toLowerCase().endsWith("jpeg") || singleFile.getName().toLowerCase().endsWith("jpg") || singleFile.getName().toLowerCase().endsWith("png") || singleFile.getName().toLowerCase().endsWith("webp"))) {
                arrayList.add(singleFile);
            }
        }
        return arrayList;
    }

    public void displayFiles() {
        int numberOfColumns = HelperMethods.numberOfColumnOnOrientationChange(this);
        this.recyclerView.setHasFixedSize(true);
        this.recyclerView.setLayoutManager(new GridLayoutManager(this, numberOfColumns));
        this.recyclerView.setNestedScrollingEnabled(false);
        this.fileList = new ArrayList<>();
        this.fileList.addAll(findFiles(this.filepath));
        // Ascending by modification time. Collections.sort is stable and reverse flips ties too,
        // so the folders-first order from findFiles survives only among entries with equal times;
        // a folder at time 100 and an image at 200 end up as [image, folder].
        Collections.sort(this.fileList, new Comparator<File>() {
            @Override
            public int compare(File o1, File o2) {
                return new Date(o1.lastModified()).compareTo(new Date(o2.lastModified()));
            }
        });
        // Newest first
        Collections.reverse(this.fileList);
        // A new adapter is made on each rebuild, so any selection marks on the old rows are
        // dropped with it.
        this.myAdapter = new MyAdapter(this, this.fileList, this.filePathText, this.path, this);
        this.recyclerView.setAdapter(this.myAdapter);
        this.myAdapter.notifyDataSetChanged();
    }

    @Override
    public void onFileClicked(File clickedFile, TextView textView) {
        // In multi-selection mode a tap only toggles the entry, even for a folder.
        if (this.isMultiSelection) {
            addSelectedFilesInList(clickedFile, textView);
        } else if (clickedFile.isDirectory()) {
            Intent intent = new Intent(this, FileListActivity.class);
            // Opens the subfolder in a new activity; this screen keeps its own path.
            intent.putExtra("path", clickedFile.getAbsolutePath());
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else {
            try {
                // The file's parent path is shown in the path text, and a File rebuilt from that
                // parent and the name is passed to SingleMediaScanner; any exception on the way is
                // reported with a toast.
                File parentPath = new File(clickedFile.getAbsolutePath()).getParentFile();
                this.filePathText.setText(parentPath.toString());
                new SingleMediaScanner(this, new File(parentPath, clickedFile.getName()));
            } catch (Exception e) {
                Toast.makeText(this, "Cannot open the file", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onFileLongClicked(File clickedFile, int position, View view, TextView textView) {
        // Turns the mode on before the toggle, so the first long-pressed entry becomes the first
        // pick.
        enableMultiSelection();
        addSelectedFilesInList(clickedFile, textView);
    }

    @Override
    public void onMultiSelectionOnOff(TextView textView) {
        // Shows the given row view only while multi-selection is on and removes it from layout
        // otherwise.
        if (this.isMultiSelection) {
            textView.setVisibility(View.VISIBLE);
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    public void addSelectedFilesInList(File clickedFile, TextView textView) {
        // frequency above zero works as a membership test: a file already picked is removed and
        // its marker hidden, otherwise it is added and marked.
        if (Collections.frequency(this.multiSelectFileList, clickedFile) > 0) {
            this.multiSelectFileList.remove(clickedFile);
            textView.setVisibility(View.GONE);
        } else {
            this.multiSelectFileList.add(clickedFile);
            textView.setVisibility(View.VISIBLE);
        }
        // The bar slides up only when the picks go from none to some; for example picking A shows
        // it, picking B leaves it alone, and un-picking both hides it with the slide-down
        // animation.
        if (this.multiSelectFileList.size() > 0) {
            if (this.bottomNavigationView.getVisibility() == View.GONE) {
                this.bottomNavigationView.setVisibility(View.VISIBLE);
                this.bottomNavigationView.startAnimation(this.slideUp);
                return;
            }
            return;
        }
        this.bottomNavigationView.setVisibility(View.GONE);
        this.bottomNavigationView.startAnimation(this.slideDown);
    }

    public void bottomNavigationVies() {
        this.bottomNavigationView = (BottomNavigationView) findViewById(R.id.bottom_navigation);
        this.bottomNavigationView.setItemHorizontalTranslationEnabled(true);
        this.bottomNavigationView.setOnItemSelectedListener(new NavigationBarView.OnItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                int id = item.getItemId();
                RecyclerMenuMethods recyclerMenuMethods = new RecyclerMenuMethods();
                if (id == R.id.action_bottom_share) {
                    recyclerMenuMethods.shareMultipleFiles(FileListActivity.this.multiSelectFileList, FileListActivity.this);
                    return true;
                }
                if (id == R.id.action_bottom_delete) {
                    if (FileListActivity.this.multiSelectFileList.size() == 1) {
                        // The index is looked up in fileList so the helper can drop that row from
                        // the list and adapter; the selection is then emptied.
                        recyclerMenuMethods.deleteSingleFile(FileListActivity.this, FileListActivity.this.multiSelectFileList.get(0), FileListActivity.this.fileList, FileListActivity.this.fileList.indexOf(FileListActivity.this.multiSelectFileList.get(0)), FileListActivity.this.myAdapter);
                        FileListActivity.this.multiSelectFileList.clear();
                    } else {
                        // Any selection size other than one takes this path; the count in the
                        // toast is read before deleteMultipleFiles runs, and displayFiles then
                        // reloads the folder from disk.
                        Toast.makeText(FileListActivity.this, FileListActivity.this.multiSelectFileList.size() + " files deleted", Toast.LENGTH_SHORT).show();
                        recyclerMenuMethods.deleteMultipleFiles(FileListActivity.this.multiSelectFileList, FileListActivity.this.myAdapter);
                        FileListActivity.this.displayFiles();
                    }
                    return true;
                }
                if (id == R.id.action_bottom_detail) {
                    // Exactly one pick shows single-file details, two or more show combined
                    // details, and no picks do nothing.
                    if (FileListActivity.this.multiSelectFileList.size() == 1) {
                        recyclerMenuMethods.detailsSingleFile(FileListActivity.this, FileListActivity.this.multiSelectFileList.get(0));
                    } else if (!FileListActivity.this.multiSelectFileList.isEmpty()) {
                        recyclerMenuMethods.detailsMultiSelectFile(FileListActivity.this, FileListActivity.this.multiSelectFileList);
                    }
                    return true;
                }
                if (id == R.id.action_bottom_rename) {
                    // Rename needs exactly one pick; its current position in fileList is passed
                    // along so the helper can update that row.
                    if (FileListActivity.this.multiSelectFileList.size() == 1) {
                        File oldFile = FileListActivity.this.multiSelectFileList.get(0);
                        recyclerMenuMethods.fileRename(FileListActivity.this, oldFile, FileListActivity.this.multiSelectFileList, FileListActivity.this.fileList, FileListActivity.this.fileList.indexOf(oldFile), FileListActivity.this.myAdapter);
                    } else {
                        Toast.makeText(FileListActivity.this, "Please select single file to Rename", Toast.LENGTH_SHORT).show();
                    }
                    return true;
                }
                // Ids this bar does not handle fall through to the activity's own menu handling.
                return FileListActivity.super.onOptionsItemSelected(item);
            }
        });
    }

    private void enableMultiSelection() {
        this.isMultiSelection = true;
        // Redraws every row so the adapter picks up the new mode.
        this.myAdapter.notifyDataSetChanged();
    }

    private void disableMultiSelection() {
        this.isMultiSelection = false;
        // Null only when onCreate found an empty folder and never created the list.
        if (this.multiSelectFileList != null) {
            this.multiSelectFileList.clear();
        }
        // Rebuilds the listing from disk with a new adapter, so every selection mark on screen
        // goes away.
        displayFiles();
        // Hides the bar only when it is showing, so the slide-down does not play on a bar that is
        // already gone.
        if (this.bottomNavigationView != null && this.bottomNavigationView.getVisibility() == View.VISIBLE) {
            this.bottomNavigationView.setVisibility(View.GONE);
            this.bottomNavigationView.startAnimation(this.slideDown);
        }
    }
}
