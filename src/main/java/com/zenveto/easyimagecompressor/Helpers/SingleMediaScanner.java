package com.zenveto.easyimagecompressor.Helpers;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.widget.Toast;

import java.io.File;

/**
 * Scans one file into the media store, then opens the scanned item in a viewer.
 */
public class SingleMediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {
    private MediaScannerConnection mMs;
    private File mFile;
    private Context mContext;

    public SingleMediaScanner(Context context, File f) {
        mFile = f;
        mContext=context;
        mMs = new MediaScannerConnection(context, this);
        // The scan starts in onMediaScannerConnected, which connect may call before it returns.
        mMs.connect();
    }

    public void onMediaScannerConnected() {
        if(mFile.exists()){
            mMs.scanFile(mFile.getAbsolutePath(), null);
        }else {
            Toast.makeText(mContext,"Image is not available.\nMay be deleted or renamed",Toast.LENGTH_SHORT).show();
            mMs.disconnect();
        }

    }

    public void onScanCompleted(String path, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(uri);
        try {
            mContext.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No viewer, or a failed scan that gave no uri.
            Toast.makeText(mContext,"Cannot open the file",Toast.LENGTH_SHORT).show();
        }
        // Disconnects only after the scan result arrives and the viewer is launched or refused.
        mMs.disconnect();
    }
}
