/*
 * Shows a list of File objects as a grid of RecyclerView items: a directory gets a folder icon and
 * its count of non-hidden entries, and any other file gets a downsampled thumbnail and its size.
 * Each bind also writes the shared path into an outside TextView and passes the item's
 * multi-select marker to the listener, which decides how the marker looks. Clicks and long clicks
 * go to the listener with the bound File, its position and the item's selection marker view, so
 * all selection state lives outside the adapter. The list is held by reference, so a caller that
 * changes it must notify the adapter, as the menu helpers do.
 */
package com.zenveto.easyimagecompressor.Adapters;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenveto.easyimagecompressor.Helpers.HelperMethods;
import com.zenveto.easyimagecompressor.Listener.OnFileSelectedListener;
import com.zenveto.easyimagecompressor.R;

import java.io.File;
import java.util.List;

public class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder>{
    Context context;
    TextView filePathText;
    /**
     * Written into filePathText on every bind, so the label always shows the same folder path.
     */
    String path;
    /**
     * The caller's list, not a copy: the menu helpers set and remove entries in it at a position,
     * then notify this adapter.
     */
    private List<File> fileList;
    private OnFileSelectedListener listener;

    public MyAdapter(Context context, List<File> fileList,TextView filePathText, String path,OnFileSelectedListener onFileSelectedListener) {
        this.context=context;
        this.filePathText=filePathText;
        this.path=path;
        this.fileList=fileList;
        listener =onFileSelectedListener;
    }

    @NonNull
    @Override
    public MyAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater =LayoutInflater.from(context);
        View view=layoutInflater.inflate(R.layout.recycler_item,parent,false);

        return  new ViewHolder(view);

    }

    @Override
    public void onBindViewHolder(@NonNull MyAdapter.ViewHolder holder, int position) {

        File selectedFile = fileList.get(position);
        holder.textView.setText(selectedFile.getName());
        holder.textView.setSelected(true);
        filePathText.setText(path);
        // Each bind hands over this item's marker view, so the listener can show or hide it for
        // the current multi-select mode.
        listener.onMultiSelectionOnOff(holder.textViewMultiSelectionOn);

        if(selectedFile.isDirectory()){
            holder.imageView.setImageResource(R.drawable.ic_baseline_folder_24);
            int count=0;
            File[] files=selectedFile.listFiles();
            // listFiles() returns null for unreadable directories
            if(files!=null){
                for(File singleFile: files){
                    if(!singleFile.isHidden()){
                        count++;
                    }
                }
            }
            // Counts subfolders as well as files, so a folder holding "a.jpg", "sub" and
            // ".nomedia" shows "2 Files".
            holder.textViewSize.setText(String.valueOf(count) + " Files");

        }else {
            // Decoded at a fraction of its size near the item's width, not at full size.
            // decodeFile returns null for a file it cannot decode, which leaves the icon empty.
            BitmapFactory.Options options = HelperMethods.getWidthAndHeight(null, selectedFile, context);
            options.inJustDecodeBounds = false;
            // The container width is a pixel value set when the holder was made. For example, a
            // 4000 px wide image in a 353 px container gives 11, which the decoder rounds down to
            // a power of two, 8. An image narrower than the container gives 0, which the decoder
            // treats as 1.
            options.inSampleSize = options.outWidth / holder.imageViewContainer.getLayoutParams().width;
            holder.imageView.setImageBitmap(BitmapFactory.decodeFile(selectedFile.getAbsolutePath(), options));
            holder.textViewSize.setText("Size: " + Formatter.formatShortFileSize(context,(selectedFile.length())));
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The marker view is passed along so the listener can toggle the selection look of
                // this item.
                listener.onFileClicked(selectedFile,holder.textViewSelected);
            }
        });

        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes the long press, so a plain click does not fire as well.
                listener.onFileLongClicked(selectedFile,position,v,holder.textViewSelected);
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        return fileList.size();
    }


    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type, so a holder made for one position is only reused
        // for that same position. onCreateViewHolder ignores the type, so every item still uses
        // the same layout.
        return position;
    }

    /**
     * Looks up the item's views once per holder and sizes the image container to one grid column,
     * the width that onBindViewHolder divides by.
     */
    public static  class ViewHolder extends RecyclerView.ViewHolder {
        TextView textView, textViewSize,textViewSelected,textViewMultiSelectionOn;
        ImageView imageView;
        LinearLayout imageViewContainer;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            textView=itemView.findViewById(R.id.file_name_text_view);
            textViewSize=itemView.findViewById(R.id.file_size_text_view);
            textViewSelected=itemView.findViewById(R.id.textview_multi_select);
            textViewMultiSelectionOn=itemView.findViewById(R.id.textview_multi_select_option_on);
            imageView=itemView.findViewById(R.id.icon_view);
            imageViewContainer=itemView.findViewById(R.id.image_container);
            //set item width according to number of columns
            HelperMethods.setRecyclerViewItemWidth(imageViewContainer);

        }
    }

}
