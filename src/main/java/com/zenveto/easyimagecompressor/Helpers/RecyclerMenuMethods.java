/*
 * File actions behind the grid's menus: details dialogs for one or several files, rename, sharing
 * through the system chooser, and deletion. Rename and single delete change the caller's fileList
 * at the given position and notify the adapter, so the grid stays in step with the disk without a
 * reload. Deleting several files removes each success from the selection list and refreshes the
 * adapter. The dialog methods cast the Context to Activity to inflate their layouts, and sharing
 * on Android N and later needs a FileProvider registered under the package name plus ".provider".
 */
package com.zenveto.easyimagecompressor.Helpers;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;
import android.text.format.Formatter;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.zenveto.easyimagecompressor.Adapters.MyAdapter;
import com.zenveto.easyimagecompressor.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class RecyclerMenuMethods {
    //details single file
    public void detailsSingleFile(Context context, File file){
        AlertDialog.Builder detailsDialog=new AlertDialog.Builder(context);
        View view=((Activity) context).getLayoutInflater().inflate(R.layout.item_details_dialog,null);
        detailsDialog.setView(view);

        //init view
        TextView textViewName=view.findViewById(R.id.details_dialog_file_name);
        textViewName.setText(file.getName());
        TextView textViewSize=view.findViewById(R.id.details_dialog_file_size);
        textViewSize.setText( Formatter.formatShortFileSize(context,file.length()));

        //get width and height
        TextView textViewWnH=view.findViewById(R.id.details_dialog_file_wnh);
        BitmapFactory.Options options= HelperMethods.getWidthAndHeight(null,file,context);
        // The width and height come from a bounds-only decode, so no bitmap is built just to fill
        // in the dialog.
        textViewWnH.setText(options.outWidth+" X "+options.outHeight);

        TextView textViewModify = view.findViewById(R.id.details_dialog_file_modify);
        long fileLastModified = file.lastModified() ;
        Date date = new Date(fileLastModified) ;
        // Uses the default locale for the month name, with two spaces between the date and the
        // time.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd MMM yyyy  HH:mm:ss") ;
        String strDate= simpleDateFormat.format(date) ;
        textViewModify.setText(strDate);

        TextView textViewPath = view.findViewById(R.id.details_dialog_file_path);
        textViewPath.setText(file.getAbsolutePath());

        detailsDialog.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                detailsDialog.setCancelable(true);
            }
        });
        detailsDialog.create().show();
    }

    //details multiple
    public void detailsMultiSelectFile(Context context, List<File> multiSelectFileList){
        AlertDialog.Builder detailsDialog=new AlertDialog.Builder(context);
        View view=((Activity) context).getLayoutInflater().inflate(R.layout.item_multi_select_details_dialog,null);
        detailsDialog.setView(view);

        //init view
        TextView textViewSize = view.findViewById(R.id.details_dialog_file_size);
        long totalFilesLength = 0;
        for(File file:multiSelectFileList){
            // Sums the File.length values of the selected entries, formatted below as one total.
            totalFilesLength+=file.length();
        }
        textViewSize.setText(Formatter.formatShortFileSize(context,totalFilesLength));

        TextView textViewTotalFiles = view.findViewById(R.id.details_dialog_total_files);
        textViewTotalFiles.setText(multiSelectFileList.size() + " files");

        TextView textViewPath = view.findViewById(R.id.details_dialog_file_path);
        // Shows the parent folder of the first selected file as the location for the whole
        // selection, so the list must not be empty.
        String path=multiSelectFileList.get(0).getAbsolutePath();
        File file2=new File(path);
        File parent=file2.getParentFile();

        textViewPath.setText(parent.toString());

        detailsDialog.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                detailsDialog.setCancelable(true);
            }
        });
        detailsDialog.create().show();
    }

    //rename single file
    public void fileRename(final Context context, final File file, final List<File> multiSelectFileList, final List<File> fileList, final int position, final MyAdapter myAdapter){
        AlertDialog.Builder renameDialog =new AlertDialog.Builder(context);
        renameDialog.setTitle("Rename File: " );
        final EditText name=new EditText(context);
        renameDialog.setView(name);
        renameDialog.setPositiveButton("Ok",new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // For a file, the typed text is the base name only, because the old extension is
                // added below. A directory takes the text exactly as typed.
                String newName=name.getEditableText().toString();
                String extension="";//extension of any selected file

                File newFile;
                File currentFile=new File(file.getAbsolutePath());
                if(file.isDirectory()){
                    newFile=new File(file.getParentFile(), newName);
                }
                else {
                    // A file keeps its old extension: typing "cat" for "dog.jpg" gives "cat.jpg".
                    // A file name with no dot has none.
                    extension=HelperMethods.getExtension(file.getName());
                    newFile=new File(file.getParentFile(), newName+extension);
                }

                // The duplicate check looks at the entries in fileList, not at the disk. Keeping
                // the current name, such as "dog" for "dog.jpg", counts one match and is refused.
                if(!newName.equals("") && countDuplicateName(file,newName,fileList)==0 ){
                    if(currentFile.renameTo(newFile)){
                        // The entry is replaced at the same position, so only that one item is
                        // rebound to show its new name.
                        fileList.set(position,newFile);
                        myAdapter.notifyItemChanged(position);
                        multiSelectFileList.clear();
                        Toast.makeText(context,"Renamed",Toast.LENGTH_SHORT).show();
                    }else {
                        Toast.makeText(context,"Couldn't Rename! ",Toast.LENGTH_SHORT).show();
                    }
                }
                else {
                    DialogAlert dialogAlert;
                    if(newName.equals("")){
                        dialogAlert=new DialogAlert(context,"File Name Required!","Empty field not allowed. Please write a name of file");
                    }else {
                        // The message shows the full name that was tried, including the kept
                        // extension.
                        dialogAlert=new DialogAlert(context,"Rename Failed!",newName+extension+" name already exist in this location");
                    }

                    dialogAlert.myDialog();
                }
            }
        });
        renameDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                renameDialog.setCancelable(true);
            }
        });
        renameDialog.create().show();
    }
    //count for duplicate name
    public int countDuplicateName(File file,String newName, List<File> fileList ){
        String extension="";//extension of any selected file
        if(!file.isDirectory()){
            extension=HelperMethods.getExtension(file.getName());
        }

        String path=file.getAbsolutePath();
        File file2=new File(path);
        File parent=file2.getParentFile();

        // Builds the File the rename would produce. For example, "cat" for /pics/dog.jpg gives
        // /pics/cat.jpg.
        File tempName=new File(parent,newName+extension);

        // Collections.frequency compares with File.equals, which matches on the abstract path.
        return Collections.frequency(fileList,tempName);
    }

    //share Single file
    public void shareSingleFile(Context context, File file){
        String name=file.getName();
        Intent intent=new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("image/*");
        Uri uri;
        // From Android N, passing a file: URI to another app throws FileUriExposedException, so a
        // content URI from the FileProvider is used instead.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            uri= FileProvider.getUriForFile(context,context.getApplicationContext().getPackageName()+".provider",file);
        }
        else{
            uri=Uri.fromFile(file);
        }
        intent.putExtra(Intent.EXTRA_STREAM,uri);
        context.startActivity(Intent.createChooser(intent,"Share"+ name ));
    }

    //share Multiple file
    public void  shareMultipleFiles(List<File> multiSelectFileList, Context context){
        Intent intent=new Intent();
        intent.setAction(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("image/*");
        List<Uri> files = new ArrayList<>();
        Uri uri=null;
        // Loops over a copy of the selection, so the caller's list is only read here.
        for(File file: new ArrayList<>(multiSelectFileList)){
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                uri= FileProvider.getUriForFile(context,context.getApplicationContext().getPackageName()+".provider",file);
            }
            else{
                uri=Uri.fromFile(file);
            }
            files.add(uri);
        }
        // The cast holds because files was created as an ArrayList, and Uri is Parcelable.
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, (ArrayList<? extends Parcelable>) files);
        context.startActivity(Intent.createChooser(intent,"Share Multiple Files"));
    }

    //delete single file
    public void deleteSingleFile(Context context,final File file, List<File> fileList, int position,MyAdapter myAdapter){

        // The list and the adapter change only when the delete succeeds. A failed delete leaves
        // both untouched and shows no message.
        if (file.delete()){
            Toast.makeText(context,file.getName()+" is deleted",Toast.LENGTH_SHORT).show();
            fileList.remove(position);
            // For example, deleting position 2 of 5 leaves 4 entries, so the following call
            // rebinds the range (2, 2), the two items that moved up.
            myAdapter.notifyItemRemoved(position);
            // rebind the following items so their stored positions are updated
            myAdapter.notifyItemRangeChanged(position,fileList.size()-position);
        }

    }

    //delete  multiple file selected
    public void deleteMultipleFiles(List<File> multiSelectFileList,MyAdapter myAdapter){

        // Loops over a copy because removing from multiSelectFileList while looping over it
        // directly would throw ConcurrentModificationException.
        for(File file: new ArrayList<>(multiSelectFileList)){
            if(file.delete()){
                // Only files that were deleted leave the selection; files that failed stay in it.
                // The adapter is refreshed after each success.
                multiSelectFileList.remove(file);
                myAdapter.notifyDataSetChanged();
            }
        }

    }
}
