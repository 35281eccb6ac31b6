/*
 * Lists saved videos in a recycler view, one row per stored content URI string. Each row has a
 * rounded thumbnail, the media store file name, and share and delete buttons. Delete asks for
 * confirmation, removes the file, and rescans its path. It then removes the entry from
 * MyCreationFragment2's static URL list and refreshes that class's static adapter, rather than
 * this instance. The class also holds a Handler and a runnable that, when run, drops its own
 * pending posts and opens MainActivity.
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
import android.os.Handler;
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
import com.fenlavan.video.maker.activities.MainActivity;
import com.fenlavan.video.maker.fragments.MyCreationFragment2;
import com.fenlavan.video.maker.helpers.AppState;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.File;
import java.util.ArrayList;

public class VideoListHandlerAdapter extends RecyclerView.Adapter
        <VideoListHandlerAdapter.VideoListHandlerViewHolder> {

    private Context context;
    /**
     * Created in the constructor, so it is tied to the looper of the thread that built the
     * adapter.
     */
    private Handler handler;
    private ImageLoader imageLoader;
    /**
     * Each entry is a content URI string. It serves as the thumbnail source and as the URI parsed
     * for sharing, deleting and labelling.
     */
    private ArrayList<String> videoPaths;
    /**
     * Used only to turn a tapped row view into its adapter position.
     */
    private RecyclerView recyclerView;
    private HandlerItemClickListener listener;
    private ProgressDialog progressDialog;

    /**
     * Starts MainActivity from the adapter's context when the handler runs it.
     */
    private Runnable redirectRunnable = new Runnable() {
        @Override
        public void run() {
            // If the runnable was posted more than once, the first run removes the other pending
            // copies, so MainActivity opens only once.
            handler.removeCallbacks(redirectRunnable);
            Intent start = new Intent(context, MainActivity.class);
            context.startActivity(start);
        }
    };

    public VideoListHandlerAdapter(Context active, ImageLoader imageLoader, ArrayList<String> videoPaths, RecyclerView rv) {
        this.context = active;
        this.imageLoader = imageLoader;
        this.videoPaths = videoPaths;
        this.recyclerView = rv;
        handler = new Handler();
    }

    private String getFileName(String filePath) {
        // Keeps the part after the last slash, so /storage/Movies/clip.mp4 gives clip.mp4. split
        // drops a trailing empty piece, so /a/b/ gives b.
        String[] strings = filePath.split("/");
        return strings[strings.length - 1];
    }

    @Override
    public int getItemCount() {
        return videoPaths.size();
    }

    /**
     * Returns null if the query gives no cursor or zero rows. The cursor is closed before
     * returning.
     */
    public String getPathFromUri(Uri uri) {
        String[] projection = {MediaStore.Video.Media.DATA};
        Cursor cursor = context.getContentResolver().
                query(uri, projection, null, null, null);
        if (cursor != null) {
            String path = null;
            if (cursor.moveToFirst()) {
                // Throws if the result lacks the data column, rather than returning -1.
                path = cursor.getString
                        (cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
            }
            cursor.close();
            return path;
        }
        return null;
    }

    @Override
    public void onBindViewHolder(VideoListHandlerViewHolder holder, int position) {
        DisplayImageOptions.Builder optionsBuilder = new DisplayImageOptions.Builder();
        // The corner radius is a fiftieth of the screen width, using integer division. A 720-pixel
        // display gives 720 / 50 = 14 pixels.
        optionsBuilder.displayer(new RoundedBitmapDisplayer(AppState.displayWidth / 50));
        // The placeholder is transparent and caching uses both memory and disk. RGB_565 stores two
        // bytes per pixel instead of four, halving thumbnail memory.
        optionsBuilder.showImageOnLoading(android.R.color.transparent);
        optionsBuilder.cacheInMemory(true);
        optionsBuilder.cacheOnDisk(true);
        optionsBuilder.bitmapConfig(Bitmap.Config.RGB_565);
        DisplayImageOptions options = optionsBuilder.build();

        // The image loader receives the stored URI string as-is.
        imageLoader.displayImage(videoPaths.get(position), holder.thumbnail, options);
        holder.thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The stored string is treated as a content URI, and the label shows the file name of its
        // MediaStore path (empty when the media store no longer has it).
        String path = getPathFromUri(Uri.parse(videoPaths.get(position)));
        holder.nameView.setText(path != null ? getFileName(path) : "");



        holder.shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The URI is parsed again at click time from the entry at the position captured
                // when the row was bound.
                Uri uri = Uri.parse(videoPaths.get(position));
                Intent share = new Intent(Intent.ACTION_SEND);

                share.putExtra(Intent.EXTRA_SUBJECT, "Video Maker");
                share.setType("video/*");
                share.putExtra(Intent.EXTRA_STREAM, uri);
                share.putExtra(Intent.EXTRA_TEXT, "video");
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
                                // The path is looked up when the user confirms, so the file
                                // removed is the one the media store maps the URI to at that
                                // moment.
                                Uri uri = Uri.parse(videoPaths.get(position));
                                String filePath = getPathFromUri(uri);
                                File videoFile = filePath != null ? new File(filePath) : null;
                                // The list entry is removed only if the file existed; otherwise
                                // (no file, or no media store row) the dialog just closes.
                                if (videoFile != null && videoFile.exists()) {
                                    // A file that can't be deleted keeps its entry too.
                                    if (!videoFile.delete()) {
                                        dialog.dismiss();
                                        return;
                                    }

                                    // Rescanning the deleted path lets the media store bring its
                                    // entry for that file up to date.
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
                                    // The removal goes to MyCreationFragment2's static list and
                                    // static adapter. This adapter's own list changes only if it
                                    // is that same list object.
                                    MyCreationFragment2.videoUrls.remove(position);
                                    MyCreationFragment2.videoAdapter.notifyDataSetChanged();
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

    public void setItemClickListener(VideoListHandlerAdapter.HandlerItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public VideoListHandlerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View itemView = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.row_video_list, parent, false);
        // The position is resolved at tap time and can be RecyclerView.NO_POSITION during a layout
        // change, which is passed on as is. The listener must be set before any tap.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int position = recyclerView.getChildAdapterPosition(itemView);
                listener.onItemClick(position);
            }
        });
        return new VideoListHandlerViewHolder(itemView);
    }

    /**
     * Holds the row views that binding fills in: the thumbnail, the name label and the two
     * buttons.
     */
    public class VideoListHandlerViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        TextView nameView;
        TextView deleteButton, shareButton;

        public VideoListHandlerViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.ivVideolistImage);
            ImageView play = itemView.findViewById(R.id.ivthumbplay);
            RelativeLayout rl_tab = itemView.findViewById(R.id.rl_tab);
            FrameLayout playframe = itemView.findViewById(R.id.frameVidelistPlay);

            nameView = itemView.findViewById(R.id.video_name);
            deleteButton = itemView.findViewById(R.id.delete_btn);
            shareButton = itemView.findViewById(R.id.share_btn);


        }
    }

    /**
     * Receives the adapter position of a tapped row.
     */
    public interface HandlerItemClickListener {
        void onItemClick(int position);
    }
}
