/*
 * Image and file utilities used across the app. They turn a content URI into a file path through
 * the media store, read image bounds without decoding any pixels, pick a compress format and
 * extension from a file name, delete a directory tree, size grid items from screen width and
 * orientation, and request storage and camera permissions. getPath returns "Not found" instead of
 * null, so getExtensionFromUri and isSupportedImage always have a name to build a File from. The
 * instance methods use the constructor's Context, and getDisplayWidth and updateAppVersion cast it
 * to Activity, so it must be an Activity there.
 */
package com.zenveto.easyimagecompressor.Helpers;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.LinearLayout;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class HelperMethods {
    Context context;
    public HelperMethods(Context context) {
        this.context = context;
    }
    public void  askPermission(){
        // Asks for storage and camera permissions together. The outcome report is ignored, so
        // callers cannot learn from here which permissions were granted.
        Dexter.withContext(context)
                .withPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA
                )

                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport multiplePermissionsReport) {
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> list, PermissionToken permissionToken) {
                        // Continuing the token lets the system permission dialog appear again
                        // instead of leaving the request pending.
                        permissionToken.continuePermissionRequest();
                    }
                }).check();
    }

    //get path from URI
    public static String getPath(Context context, Uri uri) {
        String result = null;
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = context.getContentResolver().query(uri, proj, null, null, null);
        if (cursor != null) {
            // An empty cursor skips this step, and result stays null until it is turned into "Not
            // found" below.
            if (cursor.moveToFirst()) {
                int column_index = cursor.getColumnIndexOrThrow(proj[0]);
                result = cursor.getString(column_index);
            }
            cursor.close();
        }
        if (result == null) {
            result = "Not found";
        }
        return result;
    }

    //get width and height
    public static BitmapFactory.Options getWidthAndHeight(Uri imageUri, File imageFile,Context context){
        BitmapFactory.Options options=new BitmapFactory.Options();
        // Bounds-only decoding fills in outWidth and outHeight without building a bitmap. If the
        // stream cannot be opened, the exception is caught and the options come back without a
        // positive width.
        options.inJustDecodeBounds =true;
        // A given URI takes priority; otherwise the file is opened through a file: URI built from
        // imageFile.
        try (InputStream stream = context.getContentResolver().openInputStream(imageUri!=null ? imageUri : Uri.fromFile(imageFile))) {
            BitmapFactory.decodeStream(stream,null,options);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return options;
    }

    //get bitmap compress format based on file name
    public static Bitmap.CompressFormat getBitmapCompressFormat(File selectedImageFile){
        Bitmap.CompressFormat compressFormat;
        // Only all-lowercase or all-uppercase suffixes match, so "a.PNG" gives PNG, while "a.Png",
        // "a.jpeg" and "a.gif" all fall through to JPEG.
        if (selectedImageFile.toString().endsWith(".png") || selectedImageFile.toString().endsWith(".PNG")) {
            compressFormat = Bitmap.CompressFormat.PNG;
        } else if (selectedImageFile.toString().endsWith(".webp") || selectedImageFile.toString().endsWith(".WEBP")) {
            compressFormat = Bitmap.CompressFormat.WEBP;
        } else compressFormat = Bitmap.CompressFormat.JPEG;
        return compressFormat;
    }

    //delete temp files
    public static boolean deleteTempFiles(File directory){
        if(directory.isDirectory() && directory.exists()){
            File[] files= directory.listFiles();
            if(files!=null){
                for(File file:files){
                    if(file.isDirectory()){
                        // The recursive call empties the subdirectory and then deletes the
                        // subdirectory itself.
                        deleteTempFiles(file);
                    }else{
                        file.delete();
                    }
                }
            }
        }
        // The directory is deleted last, after its contents, because File.delete fails on a
        // non-empty directory. The result reports only this final delete. A plain file skips the
        // loop and is deleted here.
        return directory.delete();
    }

    //get the image extension
    public static String getExtensionFromUri(Context context, Uri uri){
        // If the path could not be found, "Not found" has no dot, so the extension is "".
        return getExtension(new File(getPath(context,uri)).getName());
    }

    // Returns from the last dot of the file name, including it, e.g. "photo.jpg" gives ".jpg". A
    // name with no dot gives "".
    public static String getExtension(String fileName){
        return fileName.lastIndexOf(".") < 0 ? "" : fileName.substring(fileName.lastIndexOf("."));
    }

    //get app real current version
    public void updateAppVersion(String currentVersion) {
        try {
            PackageInfo packageInfo = context.getApplicationContext().getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            // The parameter is overwritten with the installed versionName. If the lookup fails,
            // the caller's value is passed on unchanged.
            currentVersion = packageInfo.versionName;
            Log.e("Current Version", "::" + currentVersion);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        new GetVersionCode((Activity) context , currentVersion)
                .execute();
    }

    //change number of column on orientation change
    static public int numberOfColumnOnOrientationChange(Context context) {
        Configuration configuration = context.getResources().getConfiguration();
        //Number of column you want disply in sceen
        int numberOfColumn = configuration.orientation == Configuration.ORIENTATION_PORTRAIT ? 3 : 4;
        return numberOfColumn;
    }

    //get screen size
    public int getDisplayWidth() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.widthPixels;
    }

    //adjust number of column width screen width
    public static void setRecyclerViewItemWidth(LinearLayout linearLayout) {
        int padding = 10; //Padding of linearlayout
        int screenWidth = new HelperMethods(linearLayout.getContext()).getDisplayWidth() - (padding * 2);
        // For example, on a 1080 px wide portrait screen: (1080 - 20) / 3 = 353 px per item. The
        // padding is in raw pixels.
        int itemDimension = screenWidth / numberOfColumnOnOrientationChange(linearLayout.getContext());
        // Replaces the container's layout params outright, fixing the width and letting the height
        // wrap.
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(itemDimension, LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    //check image width if it's not available on local then set supported false else get width and height of selected image
    public static boolean isSupportedImage(Context context, Uri imagePath){
        // The URI is first turned into a file path. A "Not found" path, or a file the decoder
        // cannot read, leaves outWidth at zero or below, so the method returns false.
        BitmapFactory.Options options=getWidthAndHeight(null, new File(getPath(context,imagePath)),context);
        if(options.outWidth<=0){
            return false;
        }else{
            return true;
        }
    }
}
