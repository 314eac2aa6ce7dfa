package com.zenveto.easyimagecompressor.Listener;

import android.view.View;
import android.widget.TextView;

import java.io.File;

/**
 * Callbacks hand over the tapped row's own views, so the implementer can restyle them directly on
 * selection.
 */
public interface OnFileSelectedListener {
//interface that receives file selection by user

    void onFileLongClicked(File file, int positionImg, View mainLayout, TextView tvSelected);
    /* called if user has performed a long click on a file for multi-selection and file selection.*/

    void onFileClicked(File file, TextView tvSelected);
    //called if user has performed click for file selection

    void onMultiSelectionOnOff(TextView tvMultiSelectionOn);

    }
