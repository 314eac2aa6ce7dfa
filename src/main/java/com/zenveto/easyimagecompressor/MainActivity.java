/*
 * Lets the user take or pick one image, copies it into a hidden .temp folder under the public
 * Pictures/EasyImageCompressor folder, optionally sends it to an external crop activity, and then
 * compresses it into that public folder at a chosen JPEG-style quality and a chosen integer scale
 * divisor. Control runs chooseImagePicker, then captureImage or openGallery, then the
 * launchGetImageActivity callback, optionally onCropImage and the crop callback, then
 * SetTextAndRemoveTextOnChange, and finally the compress button. These steps hand work to one
 * another only through shared fields: actionCode, imageFileName, imageUri, originalImage, the
 * original dimensions and compressedImage.
 */
package com.zenveto.easyimagecompressor;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageDecoder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.format.Formatter;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.zenveto.easyimagecompressor.Compressor.Compressor;
import com.zenveto.easyimagecompressor.Helpers.DialogAlert;
import com.zenveto.easyimagecompressor.Helpers.HelperMethods;
import com.zenveto.easyimagecompressor.Helpers.OpenSpecificFolder;
import com.zenveto.easyimagecompressor.Helpers.SingleMediaScanner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MainActivity extends AppCompatActivity{

    ImageView imgOriginal, imgCompressed;
    TextView txtOriginal, txtCompressed, txtQuality;
    SeekBar seekBar, seekBarSize;
    Button btnPick, btnCompress, btnOpenCompressedImage, btnOpenFolder;
    /**
     * originalImage is the temp copy being worked on, compressedImage is non-null only after a
     * successful compression of the current image, and tempDir is the .temp folder inside path.
     */
    File originalImage, compressedImage, tempDir;

    /**
     * Accumulated display rotation in degrees for imgOriginal; reset to 0 whenever a new camera or
     * gallery pick starts.
     */
    int fbRotate = 0;
    FloatingActionButton fbRotation;

    TextView txtOriginalHeigth, txtOriginalWidth;
    TextView txtCompressedHeight, txtCompressedWidth;
    TextView txtSeekbarSize;
    TextView seekbarChangedImageDetails;

    /**
     * The original's height and width, read from imageUri; the size seekbar divides both of these
     * to get the target dimensions.
     */
    int originalImgHeight, originalImgWidth;
    int compressImgHeight, compressImgWidth;

    Animation slideLeft,slideRight;

    /**
     * Public output folder; compressed files land here, while intermediate copies go into its
     * .temp subfolder.
     */
    File path = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),"EasyImageCompressor");
    private static String filepath;

    /**
     * The order here matters: onRequestPermissionsResult reads grantResults[0], [1] and [2] as
     * camera, write and read in exactly this order.
     */
    private String[] PERMISSIONS;

    String currentVersion="";

    RelativeLayout layoutOriginalImg,layoutCompressedImg;
    LinearLayout layoutImageViewBackground;

    Toolbar toolbar;

    String imageFileName;
    Uri  imageUri;

    /**
     * Records which picker was launched, so the shared result callback knows whether the image is
     * already on disk (camera) or must first be copied from a content Uri (gallery).
     */
    int actionCode;
    int actionGallery = 1;
    int actionCamera = 2;

    /**
     * How many steps below the maximum the size seekbar starts; 1 means progress 30 of 31, which
     * halves the dimensions.
     */
    int setDefaultSeekbarSizeInt = 1;

    /**
     * Toggled by the crop_image menu item; when true, every successful pick is followed by
     * onCropImage.
     */
    boolean isCropImage = true;
    /**
     * Crop output Uri used only on API levels below 24, where the crop writes to a new file rather
     * than overwriting the picked one.
     */
    Uri imageUri_crop;

    /**
     * One launcher serves both camera and gallery; registerForActivityResult must run during
     * construction, which is why it is a field initialiser and not created in a click handler.
     */
    ActivityResultLauncher<Intent> launchGetImageActivity = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        Intent data = result.getData();
                        // The compressed pane is hidden on every successful pick, so a previous
                        // result is never shown beside a new original.
                        btnCompress.setVisibility(View.VISIBLE);
                        btnOpenCompressedImage.setVisibility(View.VISIBLE);
                        layoutCompressedImg.setVisibility(View.GONE);
                        layoutImageViewBackground.setVisibility(View.GONE);
                        fbRotation.setEnabled(true);

                        // For the camera, the capture intent was given imageUri as EXTRA_OUTPUT,
                        // so the photo is expected in the temp file named by imageFileName and no
                        // data Uri is read.
                        if(actionCode==actionCamera) {
                            File photoFile = getPhotoFileUri(imageFileName);
                            if (photoFile.exists()) {
                                Bitmap bmp = BitmapFactory.decodeFile(photoFile.getAbsolutePath());
                                imgOriginal.setImageBitmap(bmp);
                                originalImage = new File(String.valueOf(photoFile));
                                if(isCropImage)
                                     onCropImage();
                            }
                        }
                        // For the gallery, data.getData() is the picked content Uri; it is copied
                        // into a temp file so the camera and gallery paths end up working on a
                        // local file in the same way.
                        if(actionCode==actionGallery) {
                            if (data != null) {
                                imageUri = data.getData();

                                if (HelperMethods.isSupportedImage(MainActivity.this, imageUri)) {
                                    // Sets imageFileName and rewrites imageUri to point at the new
                                    // temp copy; it must run before getPhotoFileUri below, which
                                    // builds the path from imageFileName.
                                    saveBitmapFileToIntermediate(imageUri);
                                    File photoFile = getPhotoFileUri(imageFileName);
                                    if (photoFile.exists()) {
                                        Bitmap bmp = BitmapFactory.decodeFile(photoFile.getAbsolutePath());
                                        imgOriginal.setImageBitmap(bmp);
                                        originalImage = new File(String.valueOf(photoFile));
                                        if (isCropImage)
                                            onCropImage();
                                    }
                                }
                                else{
                                    // show alert that this file is not supported
                                    new DialogAlert(MainActivity.this, "! File Not Supported", "\nSelected file is not supported\nPlease select a supported image\n").myDialog();
                                }
                        }
                        }
                        // Runs even when a crop was just launched, so the panel first shows the
                        // uncropped dimensions; the crop callback calls it again once the cropped
                        // file exists.
                        SetTextAndRemoveTextOnChange();
                    } else {
                        Toast.makeText(MainActivity.this, "No image selected!", Toast.LENGTH_SHORT).show();
                    }
                }
            });

    /**
     * Handles the crop activity's result by reloading the file named by imageFileName, which by
     * then holds the crop output: the same temp file on API 24 and later, or the newly named file
     * on older versions.
     */
    ActivityResultLauncher<Intent> cropActivityResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult resultFromCrop) {
                    Log.w("resultcode: ",String.valueOf(resultFromCrop.getResultCode())+"/"+Activity.RESULT_OK);
                    // If the crop is cancelled, nothing is reset and the uncropped temp copy
                    // loaded earlier stays as originalImage.
                    if (resultFromCrop.getResultCode() == Activity.RESULT_OK) {
                        File photoFile = getPhotoFileUri(imageFileName);
                        if (photoFile.exists()) {
                            Bitmap bmp = BitmapFactory.decodeFile(photoFile.getAbsolutePath());
                            imgOriginal.setImageBitmap(bmp);
                            originalImage = new File(String.valueOf(photoFile));
                        }

                        Log.w("OriginalImage_result: ",imageUri.toString());
                        SetTextAndRemoveTextOnChange();
                    } else {
                        Toast.makeText(MainActivity.this, "Image is not cropped", Toast.LENGTH_LONG).show();
                    }
                }
            });

    /**
     * Wires up every view and listener, creates the output and temp folders and sets the default
     * seekbar positions; all later work starts from these listeners.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        HelperMethods helperMethods = new HelperMethods(MainActivity.this);
        helperMethods.askPermission();
        helperMethods.updateAppVersion(currentVersion);

        // Requested together as one group with request code 1 by btnPick, btnOpenFolder and the
        // original-image pane.
        PERMISSIONS  = new String[]{
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
        };

        imgOriginal = (ImageView) findViewById(R.id.imgOriginal);
        imgCompressed = (ImageView) findViewById(R.id.imgCompressed);
        txtOriginal = (TextView) findViewById(R.id.txtOriginal);
        txtCompressed = (TextView) findViewById(R.id.txtCompressed);
        txtQuality = (TextView) findViewById(R.id.txtQuality);
        seekBar = (SeekBar) findViewById(R.id.seekQuality);
        btnPick = (Button)findViewById(R.id.btnPick);
        btnCompress = (Button)findViewById(R.id.btnCompress);
        btnOpenCompressedImage = (Button) findViewById(R.id.btnOpenImage);
        btnOpenFolder = (Button) findViewById(R.id.btnOpenFolder);

        txtOriginalHeigth = (TextView) findViewById(R.id.txtOriginalHeight);
        txtOriginalWidth = (TextView) findViewById(R.id.txtOriginalWidth);

        txtCompressedHeight = (TextView) findViewById(R.id.txtCompressedHeight);
        txtCompressedWidth = (TextView) findViewById(R.id.txtCompressedWidth);

        seekBarSize = (SeekBar) findViewById(R.id.seekSize);
        txtSeekbarSize = (TextView) findViewById(R.id.txtSize);
        seekbarChangedImageDetails = (TextView) findViewById(R.id.seekbarChangedImageDetails);

        layoutOriginalImg = (RelativeLayout) findViewById(R.id.layout_original_img);
        layoutCompressedImg = (RelativeLayout) findViewById(R.id.layout_compressed_img);
        layoutImageViewBackground = (LinearLayout) findViewById(R.id.imageViewBackground);

        fbRotation = (FloatingActionButton) findViewById(R.id.fbRotate);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        slideLeft = AnimationUtils.loadAnimation(this, R.anim.slide_left);
        slideRight = AnimationUtils.loadAnimation(this, R.anim.slide_right);

        // filepath is static and is set from path here; getPhotoFileUri and the Compressor
        // destination both depend on it being set before any pick.
        filepath = path.getAbsolutePath();
        tempDir = new File(filepath + "/.temp/");

        if (!path.exists()) {
            path.mkdirs();
        }
        if (!tempDir.exists()) {
            tempDir.mkdirs();
        }

        // Default quality is 80; the listener that would update txtQuality is not attached yet, so
        // the label is set by hand on the next lines.
        seekBar.setProgress(80);
        // Size seekbar range 0 to 31; the divisor is max minus progress plus 1, so progress 31
        // keeps full size and progress 0 divides by 32.
        seekBarSize.setMax(31);
        seekBarSize.setProgress(seekBarSize.getMax()-setDefaultSeekbarSizeInt);
        txtQuality.setText("Quality: " + seekBar.getProgress());

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                txtQuality.setText("Quality: " + progress);
                seekbarChangedImageDetails.setVisibility(View.VISIBLE);
                seekbarChangedImageDetails.setText("Quality: " + progress);
                seekBar.setMax(100);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) { }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                seekbarChangedImageDetails.setVisibility(View.INVISIBLE);
            }
        });

        seekBarSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Example: with max 31 and progress 28 the divisor is 4, so a 4000 by 3000
                // original gives 1000 by 750; integer division drops any remainder.
                int divisor = seekBar.getMax()-progress+1;
                compressImgWidth = originalImgWidth/divisor;
                compressImgHeight = originalImgHeight/divisor;
                txtSeekbarSize.setText("Width: " + compressImgWidth + " and Height: " + compressImgHeight);
                seekBar.setMax(31);

                // The floating details text appears while dragging and is hidden again on release
                // by onStopTrackingTouch.
                seekbarChangedImageDetails.setVisibility(View.VISIBLE);
                seekbarChangedImageDetails.setText("Width: " + compressImgWidth + " and Height: " + compressImgHeight);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) { }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                seekbarChangedImageDetails.setVisibility(View.INVISIBLE);
            }
        });

        btnPick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker opens only once all three permissions are held; otherwise the user is
                // asked and must tap again after answering.
                if (!hasPermissions(MainActivity.this, PERMISSIONS)) {
                    ActivityCompat.requestPermissions(MainActivity.this, PERMISSIONS, 1);
                }
                else {
                    chooseImagePicker();
                }
            }
        });

        btnCompress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // originalImage is null both before any pick and after
                // SetTextAndRemoveTextOnChange cleared it because the image had no readable
                // dimensions.
                if(originalImage == null){
                    Toast.makeText(MainActivity.this, "Please Pick a supported Image first!", Toast.LENGTH_SHORT).show();
                }
                else {
                    int quality = seekBar.getProgress();
                    // Same divisor as the size seekbar listener, recomputed from the current
                    // progress so the value is right even if the listener never fired.
                    int width = originalImgWidth/((seekBarSize.getMax()-seekBarSize.getProgress())+1);
                    int height = originalImgHeight/((seekBarSize.getMax()-seekBarSize.getProgress())+1);

                    // compressing
                    try {
                        compressedImage = new Compressor(MainActivity.this)
                                .setMaxWidth(width)
                                .setMaxHeight(height)
                                .setQuality(quality)
                                .setCompressFormat(HelperMethods.getBitmapCompressFormat(originalImage))
                                .setDestinationDirectoryPath(filepath)
                                .compressToFile(originalImage);

                        // The result shown is read back as the file in filepath carrying the
                        // original's name, not from the returned compressedImage.
                        File destFile = new File(filepath , originalImage.getName());
                        Bitmap bmp = BitmapFactory.decodeFile(destFile.getAbsolutePath());
                        imgCompressed.setImageBitmap(bmp);
                        txtCompressed.setText("Size: " + Formatter.formatShortFileSize(MainActivity.this , destFile.length()));
                        // The helper is called twice, once per dimension, with a File and a null
                        // Uri, which is the reverse of how the original's dimensions are read.
                        int compressedHeight = HelperMethods.getWidthAndHeight(null, destFile, MainActivity.this).outHeight;
                        int compressedWidth = HelperMethods.getWidthAndHeight(null, destFile, MainActivity.this).outWidth;
                        txtCompressedHeight.setText("Height: " + compressedHeight);
                        txtCompressedWidth.setText("Width: " + compressedWidth);
                        Toast.makeText(MainActivity.this, "Image Compressed Successfully", Toast.LENGTH_SHORT).show();

                        // Asks the media scanner to index the output folder and the temp original
                        // so gallery apps can see them.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(path)));
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(originalImage)));

                    } catch (IOException e) {
                        e.printStackTrace();
                        Toast.makeText(MainActivity.this, "Error while compressing " + e, Toast.LENGTH_SHORT).show();
                    }

                    // These lines sit after the catch, so the compressed pane slides in and the
                    // size label is refreshed even when compression threw.
                    layoutCompressedImg.setVisibility(View.VISIBLE);
                    layoutCompressedImg.startAnimation(slideLeft);
                    setSeekbarwidthAndHeigthText();
                }
            }
        });

        btnOpenCompressedImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the output that shares the current original's name; compressedImage is
                // reset to null for every new image, so an older result is not opened.
                if( compressedImage!=null){
                    new SingleMediaScanner(MainActivity.this, new File(path , originalImage.getName()));
                }
                else{
                    Toast.makeText(MainActivity.this, "You haven't compressed any files yet", Toast.LENGTH_LONG).show();
                }
            }
        });

        btnOpenFolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!hasPermissions(MainActivity.this, PERMISSIONS)) {
                    ActivityCompat.requestPermissions(MainActivity.this, PERMISSIONS, 1);
                }
                else {
                    // When the folder is missing, this tap only creates it, and the explorer opens
                    // on the next tap.
                    if (!path.exists()) {
                        path.mkdirs();
                    } else {
                        new OpenSpecificFolder(MainActivity.this).openFileExplorer();
                    }
                }
            }
        });

       // Tapping the original image pane behaves exactly like btnPick.
       layoutOriginalImg.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View view) {
               if (!hasPermissions(MainActivity.this, PERMISSIONS)) {
                   ActivityCompat.requestPermissions(MainActivity.this, PERMISSIONS, 1);
               }
               else {
                   chooseImagePicker();
               }
           }
       });

       layoutCompressedImg.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View view) {
               if( compressedImage!=null){
                   new SingleMediaScanner(MainActivity.this, new File(path , originalImage.getName()));
               }
               else{
                   Toast.makeText(MainActivity.this, "You haven't compressed any files yet", Toast.LENGTH_LONG).show();
               }
           }
       });

       fbRotation.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View view) {
               // Only the on-screen view is turned, in 90 degree steps; the file passed to
               // Compressor is unchanged, so compression ignores this rotation.
               imgOriginal.setRotation(fbRotate+90);
               fbRotate+=90;
           }
       });

    }

    /**
     * Removes the intermediate copies in .temp when the activity is destroyed; any failure is only
     * logged so teardown still finishes.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // clear cache
        try {
            HelperMethods.deleteTempFiles(tempDir);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int itemId = item.getItemId();
        // Shares a plain-text message built from the app name and this package's store listing.
        if (itemId == R.id.menu_item_share) {
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("text/plain");
            share.putExtra(Intent.EXTRA_SUBJECT, "Sharing URL");
            share.putExtra(Intent.EXTRA_TEXT, "Hey check out " + getApplicationContext().getText(R.string.app_name) + "App at: https://play.google.com/store/apps/details?id=" + getPackageName());
            startActivity(Intent.createChooser(share, "Share this App"));
            return true;
        }

        if (itemId == R.id.crop_image) {
            // Flips both the menu check mark and isCropImage, so the two always agree after a tap.
            if(item.isChecked()){
                isCropImage = false;
                item.setChecked(false);
            }
            else{
                isCropImage = true;
                item.setChecked(true);
            }
            return true;
        }

        if (itemId == R.id.about_us) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.app_name);
            builder.setIcon(R.mipmap.ic_launcher);
            builder.setMessage(getApplicationContext().getText(R.string.app_name) + "\nApp version - 1.9")
                    .setNeutralButton("Ok",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
            // Create and show the AlertDialog
            builder.create().show();
            return true;
        }

        // finishAffinity closes this activity and every activity below it in the same task, ending
        // the app's visible stack.
        if (itemId == R.id.exit) {
            finishWithDelay();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void finishWithDelay() {
        finishAffinity();
    }

    /**
     * Returns false on the first permission not granted; a null context or null array counts as
     * all granted.
     */
    private boolean hasPermissions(Context context, String... permissions) {
        if (context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Reports each of the three permissions separately; indices 0 to 2 rely on every request using
     * the PERMISSIONS array in its declared order.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(MainActivity.this, "Camera Permission is granted", Toast.LENGTH_SHORT).show();
                }
                else { Toast.makeText(MainActivity.this, "Camera Permission is denied", Toast.LENGTH_SHORT).show();}

                if(grantResults[1] == PackageManager.PERMISSION_GRANTED){
                    Toast.makeText(MainActivity.this, "Write External Storage Permission is granted", Toast.LENGTH_SHORT).show();
                }
                else { Toast.makeText(MainActivity.this, "Write External Storage Permission is denied", Toast.LENGTH_SHORT).show();}

                if(grantResults[2] == PackageManager.PERMISSION_GRANTED){
                    Toast.makeText(MainActivity.this, "Read External Storage Permission is granted", Toast.LENGTH_SHORT).show();
                }
                else { Toast.makeText(MainActivity.this, "Read External Storage Permission is denied", Toast.LENGTH_SHORT).show();}
                break;
            default:
                break;
        }
    }

    /**
     * Resets rotation and launches the system image picker; if no app handles ACTION_PICK, nothing
     * is launched and no message is shown.
     */
    public void openGallery(){
        actionCode = actionGallery;
        imgOriginal.setRotation(0);
        fbRotate = 0;
        Intent intentGallery = new Intent( Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        if (intentGallery.resolveActivity(getPackageManager())!= null){
            launchGetImageActivity.launch(intentGallery);
        }
    }

    /**
     * Prepares a temp file named after the current time to the second plus .jpg and asks a camera
     * app to write the photo there.
     */
    public void captureImage(){
        actionCode = actionCamera;
        imgOriginal.setRotation(0);
        fbRotate = 0;
        SimpleDateFormat s = new SimpleDateFormat("yyyyMMdd_HHmmss");
        imageFileName = s.format(new Date()) + ".jpg";
        File photoFile = getPhotoFileUri(imageFileName);

        // wrap File object into a content provider
        // required for API >= 24
        if (Build.VERSION.SDK_INT >= 24) {
            imageUri = FileProvider.getUriForFile(MainActivity.this, getApplicationContext().getPackageName() + ".provider", photoFile);
        }
        else {
            imageUri = Uri.fromFile(photoFile);
        }

        Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        // Verify that the intent will resolve to an activity
        if (intentCamera.resolveActivity(getPackageManager()) != null) {
            launchGetImageActivity.launch(intentCamera);
        }
        else { Toast.makeText(this,"There is no app to support this action", Toast.LENGTH_SHORT).show(); }
    }

    /**
     * Starts an external crop activity on imageUri and chooses where its output goes; the crop
     * callback then reloads the file named by imageFileName.
     */
    private void onCropImage() {
        List list;
        if (Build.VERSION.SDK_INT >= 24) {
            // Grants access to a fixed camera package first, then again below to whichever package
            // actually resolves the crop intent.
            grantUriPermission("com.android.camera", imageUri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            //call the standard crop action intent (the user device may not support it)
            Intent cropIntent = new Intent("com.android.camera.action.CROP");
            //indicate image type and Uri
            cropIntent.setDataAndType(imageUri, "image/*");

            // Only the first matching activity is used: it gets the Uri grants and is set as the
            // explicit component; with no match a toast is shown and no crop runs.
            list = getPackageManager().queryIntentActivities(cropIntent, 0);
            int size = 0;
            if (list != null && !list.isEmpty()) {
                grantUriPermission(((ResolveInfo) list.get(0)).activityInfo.packageName, imageUri,
                        Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                size = list.size();
            }

            if (size == 0) {
                Toast.makeText(this, "Error, wasn't taken image!", Toast.LENGTH_SHORT).show();
            } else {
                cropIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                cropIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                cropIntent.putExtra("crop", "true");
                cropIntent.putExtra("scale", true);

                // The output Uri is rebuilt for the same temp file that was the input, so on this
                // path the crop overwrites the picked image in place.
                File photoFile = getPhotoFileUri(imageFileName);
                imageUri = FileProvider.getUriForFile(MainActivity.this, getApplicationContext().getPackageName() + ".provider", photoFile);
                cropIntent.putExtra("return-data", false);
                cropIntent.putExtra("output", imageUri);
                cropIntent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());

                // A copy of the intent is addressed by explicit component to the first resolver,
                // so no chooser is shown.
                Intent i = new Intent(cropIntent);
                ResolveInfo res = (ResolveInfo) list.get(0);

                i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                i.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                grantUriPermission(res.activityInfo.packageName, imageUri,
                        Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                i.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
                cropActivityResultLauncher.launch(i);
            }
        }
        else {
            // Below API 24 a fresh timestamped name is set before launching, so the crop writes a
            // new file and the callback, reading imageFileName, loads that new file instead of the
            // input.
            imageFileName = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) +".jpg" ;
            imageUri_crop = Uri.fromFile(getPhotoFileUri(imageFileName));

            Intent cropIntent = new Intent("com.android.camera.action.CROP");
            cropIntent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            cropIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            cropIntent.setDataAndType(imageUri, "image/*");

            cropIntent.putExtra("crop", "true");
            cropIntent.putExtra("scale", true);
            cropIntent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
            cropIntent.putExtra("noFaceDetection", true);
            cropIntent.putExtra("return-data", false);
            cropIntent.putExtra("output", imageUri_crop);

            // Here resolveActivity decides whether any crop activity exists; if none does, the
            // user is told and the uncropped image stays in use.
            if (cropIntent.resolveActivity(getPackageManager()) != null) {
                cropActivityResultLauncher.launch(cropIntent);
                Log.w("cropActivityResult: ","cropActivityResultLauncher");
            }
            else { Toast.makeText(this,"There is no app that support this action", Toast.LENGTH_SHORT).show();
                Log.w("cropActivityResult: ","There is no app that support this action");
            }

        }
    }

    /**
     * Shows the target size for the current seekbar position using the same divisor formula as the
     * compress button.
     */
    private void setSeekbarwidthAndHeigthText(){
        txtSeekbarSize.setText("Width: "+originalImgWidth/((seekBarSize.getMax()-seekBarSize.getProgress())+1)
                        +" and Height: "+originalImgHeight/((seekBarSize.getMax()-seekBarSize.getProgress())+1));
    }

    /**
     * Ensures both folders exist, then shows a small dialog whose two choices start the camera or
     * gallery flow and dismiss the dialog.
     */
    public void chooseImagePicker(){
        if (!path.exists()) {
            path.mkdirs();
        }
        if (!tempDir.exists()) {
            tempDir.mkdirs();
        }

        android.app.AlertDialog.Builder builderImagePicker = new android.app.AlertDialog.Builder(this);
        View viewImagePicker = getLayoutInflater().inflate(R.layout.alertdialog_image_picker, null);
        builderImagePicker.setCancelable(true);
        builderImagePicker.setView(viewImagePicker);

        LinearLayout imageViewCamera = (LinearLayout) viewImagePicker.findViewById(R.id.imageViewCamera);
        LinearLayout imageViewGallery = (LinearLayout) viewImagePicker.findViewById(R.id.imageViewGallery);

        android.app.AlertDialog alertDialogImagePicker = builderImagePicker.create();
        alertDialogImagePicker.show();

        imageViewCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                captureImage();
                alertDialogImagePicker.dismiss();
            }
        });

        imageViewGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openGallery();
                alertDialogImagePicker.dismiss();
            }
        });
    }

    /**
     * Picks a start step from the smaller image side: both at least 2000 gives 4, 1500 gives 3,
     * 1000 gives 2, 500 gives 1, and anything else gives 0. For example 1200 and 1600 fail the
     * 1500 test and give 2, so progress becomes 29 and the divisor 3.
     */
    public void DefaultSeekbarSizeInt(int x,int y){
        if (x >= 500 && y >= 500) {
            if(x >= 1000 && y >= 1000) {
                if(x >= 1500 && y >= 1500) {
                    if(x >= 2000 && y >= 2000) {
                        setDefaultSeekbarSizeInt = 4;
                    }
                    else setDefaultSeekbarSizeInt = 3;
                }
                else setDefaultSeekbarSizeInt = 2;
            }
            else setDefaultSeekbarSizeInt = 1;
        }
        else setDefaultSeekbarSizeInt = 0;
        // Setting progress fires the size listener, which recomputes the compressed dimensions and
        // shows the floating details text; the next line hides that text again because no drag is
        // in progress.
        seekBarSize.setProgress(seekBarSize.getMax()-setDefaultSeekbarSizeInt);
        seekbarChangedImageDetails.setVisibility(View.INVISIBLE);
    }

    /**
     * Refreshes the original's size and dimensions after each pick or crop and resets the size
     * seekbar default; it reads dimensions from imageUri, so that field must already point at the
     * current image.
     */
    public void SetTextAndRemoveTextOnChange(){
            originalImgHeight = HelperMethods.getWidthAndHeight(imageUri, null, MainActivity.this).outHeight;
            originalImgWidth = HelperMethods.getWidthAndHeight(imageUri, null, MainActivity.this).outWidth;
        // Any earlier output belongs to the previous image, so the open buttons refuse until this
        // one is compressed.
        compressedImage = null;
        // Only when both dimensions are zero or less is the image treated as unreadable: labels
        // are cleared, originalImage is dropped so compression is refused, and a placeholder icon
        // is shown.
        if(originalImgWidth <= 0 && originalImgHeight <= 0){
            txtOriginal.setText("Size: ");
            txtOriginalHeigth.setText("Height: ");
            txtOriginalWidth.setText("width: ");
            originalImage = null;
            imgOriginal.setImageResource(R.drawable.icon200);

        }
        else{
            // originalImage.length() is the temp copy's byte count, shown in a short
            // human-readable form by Formatter.
            txtOriginal.setText("Size: " + Formatter.formatShortFileSize(MainActivity.this, originalImage.length()));
            txtOriginalHeigth.setText("Height: " + originalImgHeight);
            txtOriginalWidth.setText("width: " + originalImgWidth);
            setSeekbarwidthAndHeigthText();
            DefaultSeekbarSizeInt(originalImgHeight,originalImgWidth);
        }
        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(path)));
    }

    /**
     * Decodes the picked image, re-encodes it at quality 94 into a new timestamped temp file with
     * the source's extension, and points imageFileName and imageUri at that copy. Any failure is
     * only logged, so callers must check that the file exists.
     */
    private void saveBitmapFileToIntermediate(Uri sourceFileUri) {
        // recover bitmap from source
        try {
            Bitmap bitmap = loadFromUri(sourceFileUri);

            // generate new filename
            SimpleDateFormat s = new SimpleDateFormat("yyyyMMdd_HHmmss");
            // The extension comes from the source Uri, so the helper that picks the compress
            // format from the file sees the same type as the source.
            imageFileName = s.format(new Date()) + HelperMethods.getExtensionFromUri(this, sourceFileUri);
            File photoFile = getPhotoFileUri(imageFileName);
            // wrap File object into a content provider
            // required for API >= 24
            if (Build.VERSION.SDK_INT >= 24) {
                imageUri = FileProvider.getUriForFile(MainActivity.this, getApplicationContext().getPackageName() + ".provider", photoFile);
            }
            else {
                imageUri = Uri.fromFile(photoFile);
            }

            try (OutputStream out = new FileOutputStream(photoFile)) {
                bitmap.compress(HelperMethods.getBitmapCompressFormat(photoFile) , 94, out);
            }

        } catch (Exception exception) {
            exception.printStackTrace();
        }

    }

    /**
     * Decodes a content Uri into a Bitmap, with ImageDecoder above API 27 and MediaStore.getBitmap
     * otherwise; it returns null when the read throws IOException.
     */
    public Bitmap loadFromUri(Uri photoUri) {
        Bitmap image = null;
        try {
            // check version of Android on device
            if(Build.VERSION.SDK_INT > 27){
                // on newer versions of Android, use the new decodeBitmap method
                ImageDecoder.Source source = ImageDecoder.createSource(getContentResolver(), photoUri);
                image = ImageDecoder.decodeBitmap(source);
            }else{
                // support older versions of Android by using getBitmap
                image = MediaStore.Images.Media.getBitmap(getContentResolver(), photoUri);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return image;
    }

    // Returns the File for a photo stored on disk given the fileName
    public File getPhotoFileUri(String fileName) {
        // Only the public folder is created here, not .temp, and the returned File is just a path;
        // nothing is written to disk by this method.
        if (!path.exists() && !path.mkdirs()) {
            Log.w("EasyImageCompressor", "failed to create directory");
        }

        // Return the file target for the photo based on filename
        File file = new File(filepath + "/.temp/" +fileName);
        return file;
    }

}
