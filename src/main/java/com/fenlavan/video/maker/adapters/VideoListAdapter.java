/*
 * Lists saved videos in a recycler view, one row per stored content URI string. Each row has a
 * rounded thumbnail, the file name resolved through the media store, and share and delete buttons.
 * Delete asks for confirmation, removes the file from storage, asks the media scanner to rescan
 * its path, then drops the entry from the adapter's list and redraws. A tap on a row is turned
 * into an adapter position through the recycler view and handed to the item click listener.
 */
package com.fenlavan.video.maker.adapters;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenlavan.video.maker.R;
import com.fenlavan.video.maker.fragments.MyCreationFragment;
import com.fenlavan.video.maker.helpers.AppState;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.File;
import java.util.ArrayList;

public class VideoListAdapter extends RecyclerView.Adapter
        <VideoListAdapter.VideoListViewHolder> {

    private Context context;
    private ImageLoader imageLoader;
    /**
     * Each entry is a content URI string. It is loaded as the thumbnail source, parsed for sharing
     * and deleting, and resolved to a file path for the label.
     */
    private ArrayList<String> videoPaths;
    /**
     * Used only to map a tapped row view back to its adapter position.
     */
    private RecyclerView recyclerView;
    private ItemClickListener listener;
    private ProgressDialog progressDialog;

    public VideoListAdapter(Context active, ImageLoader imageLoader, ArrayList<String> videoPaths, RecyclerView rv) {
        this.context = active;
        this.imageLoader = imageLoader;
        this.videoPaths = videoPaths;
        this.recyclerView = rv;
    }

    private String getFileName(String filePath){
        // Returns whatever follows the last slash, so /storage/Movies/clip.mp4 gives clip.mp4. A
        // trailing slash is dropped by split, so /a/b/ gives b.
        String[] strings = filePath.split("/");
        return strings[strings.length-1];
    }

    @Override
    public int getItemCount() {
        return videoPaths.size();
    }

    public String getPathFromUri(Uri uri) {
        // Only the data column is requested, and the first row's value is the file path. Null
        // comes back when the query yields no cursor or no rows, and the cursor is closed before a
        // found path is returned.
        String[] projection = {MediaStore.Video.Media.DATA};
        Cursor cursor = context.getContentResolver().
                query(uri, projection, null, null, null);
        if (cursor != null) {
            String path = null;
            if (cursor.moveToFirst()) {
                // getColumnIndexOrThrow throws if the result has no data column, rather than
                // returning -1.
                path = cursor.getString
                        (cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
            }
            cursor.close();
            return path;
        }
        return null;
    }

    @Override
    public void onBindViewHolder(VideoListViewHolder holder, int position) {
        DisplayImageOptions.Builder optionsBuilder = new DisplayImageOptions.Builder();
        // The corner radius scales with screen width. On a 1080-pixel display it is 1080 / 50 = 21
        // pixels, since the division is integer.
        optionsBuilder.displayer(new RoundedBitmapDisplayer(AppState.displayWidth / 50));
        // Uses a transparent placeholder while loading and caches both in memory and on disk.
        // RGB_565 uses two bytes per pixel instead of four, which halves thumbnail memory.
        optionsBuilder.showImageOnLoading(android.R.color.transparent);
        optionsBuilder.cacheInMemory(true);
        optionsBuilder.cacheOnDisk(true);
        optionsBuilder.bitmapConfig(Bitmap.Config.RGB_565);
        DisplayImageOptions options = optionsBuilder.build();

        // The stored URI string is passed to the image loader unchanged as the image source.
        imageLoader.displayImage(videoPaths.get(position), holder.thumbnail, options);
        holder.thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The stored string is parsed as a content URI, and the row label is the last segment of
        // the file path it resolves to (empty when the media store no longer has it).
        String path=getPathFromUri(Uri.parse(videoPaths.get(position)));
        holder.nameView.setText(path != null ? getFileName(path) : "");



        holder.shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Uri uri = Uri.parse(videoPaths.get(position));
                // The attached stream is the video's content URI. The text joins two app strings
                // with a store link built from this app's package name.
                Intent share = new Intent(Intent.ACTION_SEND);

                share.putExtra(Intent.EXTRA_SUBJECT, "Video Maker");
                share.setType("video/*");
                share.putExtra(Intent.EXTRA_STREAM, uri);
                share.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.share_msg) + " "
                        + context.getString(R.string.app_name)
                        + " using this link and make beautiful video: "
                        + "https://play.google.com/store/apps/details?id="
                        + context.getPackageName());
                Intent chooser = Intent.createChooser(share, "Where to Share?");
                // NEW_TASK lets the chooser start even when the stored context is not an activity.
                chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(chooser);
            }
        });

        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage("Are you sure want to delete this video?");
                builder.setPositiveButton(
                        "OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // The URI is resolved again when the user confirms, so the file
                                // removed is whatever the media store maps it to at that moment.
                                Uri uri = Uri.parse(videoPaths.get(position));
                                String filePath=getPathFromUri(uri);
                                File videoFile = filePath != null ? new File(filePath) : null;
                                // Nothing is removed from the list unless the file existed; a
                                // missing file or media store row leaves the row in place and only
                                // closes the dialog.
                                if (videoFile != null && videoFile.exists()) {
                                    // A file that can't be deleted keeps its row too.
                                    if (!videoFile.delete()){
                                        dialog.dismiss();
                                        return;
                                    }

                                    // Rescanning the now-missing path lets the media store update
                                    // its record of the file.
                                    MediaScannerConnection.scanFile(context,
                                            new String[]{filePath}, null, null);

                                    progressDialog = new ProgressDialog(context);
                                    progressDialog.setMessage("Deleting Video...");
                                    progressDialog.show();
                                    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                                    progressDialog.setCancelable(false);
                                    progressDialog.setCanceledOnTouchOutside(false);
                                    progressDialog.getVolumeControlStream();
                                    progressDialog.dismiss();
                                    // The entry is removed from this adapter's own list (the
                                    // calling fragment's static list) at the bound position.
                                    videoPaths.remove(position);
                                    // A full refresh rebinds every row, so the positions captured
                                    // by each row's click listeners match the shortened list.
                                    notifyDataSetChanged();
                                }
                                dialog.dismiss();
                            }
                        });

                builder.setNegativeButton(
                        "Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });

                builder.create().show();
            }
        });
    }

    public void setItemClickListener(VideoListAdapter.ItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public VideoListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View itemView = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.row_video_list, parent, false);
        // The position is looked up at tap time, so it follows items that have moved since
        // binding. During a layout change it can be RecyclerView.NO_POSITION, which is passed on
        // unchanged. The listener must be set before any tap.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int position = recyclerView.getChildAdapterPosition(itemView);
                listener.onItemClick(position);
            }
        });
        return new VideoListViewHolder(itemView);
    }

    /**
     * Caches the row views that binding writes to: the thumbnail, the name label and the two
     * buttons.
     */
    public class VideoListViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        TextView nameView;
        TextView deleteButton, shareButton;

        public VideoListViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.ivVideolistImage);
            RelativeLayout rl_tab = itemView.findViewById(R.id.rl_tab);
            ImageView play = itemView.findViewById(R.id.ivthumbplay);
            FrameLayout playframe = itemView.findViewById(R.id.frameVidelistPlay);

            nameView = itemView.findViewById(R.id.video_name);
            deleteButton = itemView.findViewById(R.id.delete_btn);
            shareButton = itemView.findViewById(R.id.share_btn);
        }
    }
    /**
     * Receives the adapter position of a tapped row, as reported by the recycler view.
     */
    public interface ItemClickListener {
        void onItemClick(int position);
    }
}
