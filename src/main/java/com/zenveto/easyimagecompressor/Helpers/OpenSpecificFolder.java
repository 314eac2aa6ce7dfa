package com.zenveto.easyimagecompressor.Helpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.provider.DocumentsContract;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.zenveto.easyimagecompressor.FileListActivity;

import java.io.File;

/**
 * Ways to open the app's Pictures/EasyImageCompressor folder.
 */
public class OpenSpecificFolder {
    File sdDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);// get public pictures directory
    File folder = new File(sdDir, "EasyImageCompressor");
    /**
     * Same folder as the folder field, as a string with a trailing slash.
     */
    String folderPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)+"/EasyImageCompressor/";

    Context context;
    public OpenSpecificFolder(Context context) {
        this.context = context;
    }

    //Solution One - open folder using third party file manager
    // This util method helps to start intent with the specific path
    public void openFolder() {
        // Without access this only opens the settings screen and returns. Below API 30 that screen
        // is not shown, so nothing happens.
        if(!checkPermission()){
            showPermissionDialog();
        }
        else{
            // The authority must match a FileProvider declared as "<package>.provider".
            // getUriForFile throws IllegalArgumentException for a folder outside its configured
            // paths.
            Uri uri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", folder);
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.putExtra("path", folderPath);
            intent.setDataAndType(uri, "image/*");
            intent.addFlags(
                    Intent.FLAG_GRANT_READ_URI_PERMISSION |
                            Intent.FLAG_GRANT_WRITE_URI_PERMISSION |
                            Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION |
                            Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Checking for a handler first avoids ActivityNotFoundException when no app accepts
            // the intent.
            if(intent.resolveActivity(context.getPackageManager())!=null){
                context.startActivity(intent);
            }else {
                Toast.makeText(context, "No Application to handle this opretion", Toast.LENGTH_LONG).show();
            }
        }
    }

    //Solution Two open folder using the system document tree picker
    public void openFolderSecond(){
        // getPrimaryStorageVolume and createOpenDocumentTreeIntent need API 29. On older versions
        // this method does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            StorageManager sm = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
            StorageVolume volume = sm.getPrimaryStorageVolume();
            Intent intent = volume.createOpenDocumentTreeIntent();
            String openUri = intent.getParcelableExtra(DocumentsContract.EXTRA_INITIAL_URI).toString();
            Log.d("openUriScheme", "INITIAL_URI scheme: " + openUri);

            //Set up a custom URI
            openUri = openUri.replace("/root/", "/document/");
            // %3A and %2F are URL-encoded ':' and '/', so the document id becomes
            // <volume>:Pictures/EasyImageCompressor.
            openUri = openUri + "%3APictures%2FEasyImageCompressor";
            Uri uri = Uri.parse(openUri);
            intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, uri);
            Log.d("openUri", "uri: " + uri.toString());
            // now start the intent
            ((Activity)context).startActivityForResult(intent, 123);
        }
    }

    //Solution Three open folder using  android local file manager using code
    public void openDirectory() {
        // The initial folder is given as a document of the primary storage volume.
        Uri uri = DocumentsContract.buildDocumentUri("com.android.externalstorage.documents", "primary:" + Environment.DIRECTORY_PICTURES + "/EasyImageCompressor");
        Log.d("openUri", "uri: " + uri.toString());
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, uri);
        // now start the intent
        ((Activity)context).startActivityForResult(intent, 123);
    }

    //Solution Four
    public void openDirectoryOld(){
        File rootFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);

        Uri uri = Uri.parse(new File(rootFolder, "EasyImageCompressor").getAbsolutePath());
        Log.d("openUri", "uri: " + uri.toString());
        // Let some other app pick content from the folder.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setDataAndType(uri, "*/*");
        // now start the intent, this will show some other app to handle the intent
        ((Activity)context).startActivityForResult(intent, 123);
    }

    // Open folder in the app's own file list activity
    public void openFileExplorer(){
        Intent intent= new Intent(context, FileListActivity.class);
        // The list screen receives the folder as the "path" extra.
        intent.putExtra("path", folder.getPath());
        context.startActivity(intent);

    }

    private boolean checkPermission(){
        // for android 11 and above
        if (Build.VERSION.SDK_INT >= 30){
            // From API 30 only all-files access counts. The runtime read and write grants are not
            // checked there.
            return Environment.isExternalStorageManager();
        } else {
            int write = ContextCompat.checkSelfPermission(context.getApplicationContext(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int read = ContextCompat.checkSelfPermission(context.getApplicationContext(), android.Manifest.permission.READ_EXTERNAL_STORAGE);

            return write == PackageManager.PERMISSION_GRANTED && read == PackageManager.PERMISSION_GRANTED;
        }
    }

    private  void showPermissionDialog(){
        // for android 11 and above
        if(Build.VERSION.SDK_INT >= 30){
            try {
                // Tries the app's own settings page first. If that fails, it falls back to the
                // general all-files-access list.
                Intent intent = new Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                intent.addCategory("android.intent.category.DEFAULT");
                intent.setData(Uri.parse(String.format("package:%s", context.getApplicationContext().getPackageName())));
                context.startActivity(intent);
            } catch (Exception e) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                context.startActivity(intent);
            }
        }
    }

}
