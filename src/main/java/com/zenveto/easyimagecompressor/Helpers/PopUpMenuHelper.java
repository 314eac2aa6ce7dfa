/*
 * Shows a popup of four text items anchored at the pressed view and sends the chosen title to the
 * matching RecyclerMenuMethods action for the file. Delete and rename receive the caller's list,
 * the position and the adapter, so they can change the list in place and notify the grid. Rename
 * also gets the multi-select list, which it clears after a successful rename. Titles are matched
 * by their literal strings, so the menu text and the checks below must change together.
 */
package com.zenveto.easyimagecompressor.Helpers;

import android.content.Context;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.zenveto.easyimagecompressor.Adapters.MyAdapter;

import java.io.File;
import java.util.List;

public class PopUpMenuHelper {

    public static void popUpMenuWindow(final Context context, final File file, final List<File> multiSelectFileList , final List<File> fileList, final int position, final MyAdapter myAdapter, View v){
        // Creating the instance of PopupMenu
        PopupMenu popup = new PopupMenu(context,  v);
        popup.getMenu().add("DELETE");
        popup.getMenu().add("RENAME");
        popup.getMenu().add("SHARE");
        popup.getMenu().add("DETAILS");

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getTitle().equals("DELETE")) {
                    new RecyclerMenuMethods()
                            .deleteSingleFile(context,file,fileList,position,myAdapter
                            );
                }

                if (item.getTitle().equals("SHARE")) {

                    new RecyclerMenuMethods()
                            .shareSingleFile(context, file);
                }

                if (item.getTitle().equals("DETAILS")) {
                    new RecyclerMenuMethods()
                            .detailsSingleFile(context, file
                            );
                }

                if (item.getTitle().equals("RENAME")) {

                    new RecyclerMenuMethods()
                            .fileRename(context, file, multiSelectFileList,fileList,position,myAdapter
                    );
                }
                // Every item click is reported as handled.
                return true;
            }
        });

        popup.show(); //showing popup menu
    }
}
