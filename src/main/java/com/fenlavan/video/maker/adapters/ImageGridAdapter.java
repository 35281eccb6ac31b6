/*
 * Fills a rearrangeable grid of chosen photos, through BaseDynamicGridAdapter, with square
 * thumbnails that each carry edit and delete buttons. Thumbnails load through the Universal Image
 * Loader with options built once in the constructor and the scale type the activity sets. Edit
 * clears the loader's caches and hands the position and path to the hosting
 * ImageArrangeGridActivity. Delete asks for confirmation, removes the entry at that index from the
 * grid and from the AppState lists, and restarts the activity. Both actions cast the context to
 * ImageArrangeGridActivity, so the adapter must be created with that activity.
 */
package com.fenlavan.video.maker.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenlavan.video.maker.R;
import com.fenlavan.video.maker.activities.ImageArrangeGridActivity;
import com.fenlavan.video.maker.helpers.AppState;
import com.fenlavan.video.maker.helpers.dynamicgrid.BaseDynamicGridAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.util.List;

public class ImageGridAdapter extends BaseDynamicGridAdapter {
    Context context;
    private DisplayImageOptions displayOptions;
    /**
     * Shared singleton loader, which has to be initialised elsewhere before the first getView
     * displays an image.
     */
    public ImageLoader imageLoader  = ImageLoader.getInstance();

    /**
     * Applied to each thumbnail on every bind, so a setScaleType call shows as rows are drawn
     * again.
     */
    private ImageView.ScaleType scaleType = ImageView.ScaleType.CENTER_INSIDE;

    /**
     * Holds one grid cell's views. It is made once per inflated view and bound again with a new
     * path and position when the view is reused.
     */
    class ImageRowHolder {
        TextView deleteButton;
        TextView editButton;
        RelativeLayout layout;
        ImageView thumbnail;

        /**
         * The position is captured at bind time, and the deletion uses that index, so the lists
         * must not shift between the bind and the tap.
         */
        class DeleteClickListener implements View.OnClickListener {
            final int position;

            DeleteClickListener(int position) {
                this.position = position;
            }

            /**
             * Nothing is removed unless the user confirms with OK.
             */
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ImageGridAdapter.this.context);
                builder.setMessage("Are you sure to delete this Image?");
                builder.setPositiveButton("OK", new DeleteConfirmListener());
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
                builder.create().show();
            }

            /**
             * Deletes the file if the app made it, then removes the same index from getItems(), AppState.selectedImages and
             * AppState.originalImagePaths. All three lists must stay index-aligned, or later positions
             * point at the wrong image.
             */
            class DeleteConfirmListener implements DialogInterface.OnClickListener {
                public void onClick(DialogInterface dialogInterface, int i) {
                    deleteFile(AppState.selectedImages.get(DeleteClickListener.this.position));
                    ImageGridAdapter.this.getItems().remove(DeleteClickListener.this.position);
                    AppState.selectedImages.remove(DeleteClickListener.this.position);
                    AppState.originalImagePaths.remove(DeleteClickListener.this.position);
                    notifyDataSetChanged();
                    Toast.makeText(ImageGridAdapter.this.context, "Delete Successfully", Toast.LENGTH_SHORT).show();
                    dialogInterface.dismiss();
                    // ImageArrangeGridActivity is started again after the lists have changed, and
                    // this one closes, so Back does not come to its stale title and scale mode.
                    Intent intent = new Intent(ImageGridAdapter.this.context, ImageArrangeGridActivity.class);
                    context.startActivity(intent);
                    ((ImageArrangeGridActivity) context).finish();

                }
            }
        }

        private ImageRowHolder(View view) {
            this.thumbnail = (ImageView) view.findViewById(R.id.ivThumbImg);
            this.layout = (RelativeLayout) view.findViewById(R.id.relative);
            this.editButton = (TextView) view.findViewById(R.id.tv_edit);
            this.deleteButton =  (TextView) view.findViewById(R.id.tv_delete);
            view.findViewById(R.id.relativeonbtn);
        }

        void bind(String path, int position) {
            Uri uri = Uri.parse("file://" + path);
            this.thumbnail.setScaleType(ImageGridAdapter.this.scaleType);
            // Each cell is a square half the screen wide. With AppState.displayWidth = 1080, the
            // cell is 540x540 px.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(AppState.displayWidth / 2, AppState.displayWidth / 2);
            this.layout.setLayoutParams(layoutParams);

            ImageGridAdapter.this.imageLoader.displayImage(uri.toString(), this.thumbnail, ImageGridAdapter.this.displayOptions);
            this.editButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Clearing both caches makes the next display read the file from disk instead
                    // of reusing a cached bitmap for the same URI.
                    ImageGridAdapter.this.imageLoader.clearMemoryCache();
                    ImageGridAdapter.this.imageLoader.clearDiskCache();
                    ((ImageArrangeGridActivity) ImageGridAdapter.this.context).requestEditImage(position, path);
                }
            });
            this.deleteButton.setOnClickListener(new DeleteClickListener(position));
        }
    }

    /**
     * columnCount goes to the grid base class. The options cache in memory and on disk, stretch
     * the decoded image exactly to the view, use RGB_565 (2 bytes per pixel instead of 4) and
     * follow EXIF rotation.
     */
    public ImageGridAdapter(Context context, List<?> items, int columnCount) {
        super(context, items, columnCount);
        DisplayImageOptions.Builder displayOptionsBuilder = new DisplayImageOptions.Builder();
        displayOptionsBuilder.cacheInMemory(true);
        displayOptionsBuilder.cacheOnDisk(true);
        displayOptionsBuilder.imageScaleType(ImageScaleType.EXACTLY_STRETCHED);
        displayOptionsBuilder.cacheInMemory(true);
        displayOptionsBuilder.cacheOnDisk(true);
        displayOptionsBuilder.bitmapConfig(Bitmap.Config.RGB_565);
        displayOptionsBuilder.considerExifParams(true);
        this.displayOptions = displayOptionsBuilder.build();
        this.context = context;


    }

    private void deleteFile(String str) {
        File file = new File(str);
        // Only the app's own copies under <app_name>/ (edited photos) are deleted; a photo picked
        // from the gallery is only taken out of the arrangement. The list entries go either way.
        if (file.exists() && str.contains("/" + context.getString(R.string.app_name) + "/")) {
            file.delete();
        }
    }

    public void setScaleType(ImageView.ScaleType scaleType) {
        this.scaleType = scaleType;
    }

    /**
     * A row is inflated and tagged with its holder only when no view is offered for reuse.
     * getItem(i).toString() is taken as the image path.
     */
    public View getView(final int i, View view, ViewGroup viewGroup) {
        ImageRowHolder imageRowHolder;
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.row_lvselect_list, null);
            imageRowHolder = new ImageRowHolder(view);
            view.setTag(imageRowHolder);
        } else {
            imageRowHolder = (ImageRowHolder) view.getTag();
        }
        imageRowHolder.bind(getItem(i).toString(), i);
        return view;
    }
}
