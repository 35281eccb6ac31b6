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
import com.fenlavan.video.maker.helpers.dynamicgrid.b_2;

import java.io.File;
import java.util.List;

/**
 * Grid adapter for the chosen images. Each cell shows a thumbnail with edit and delete buttons.
 */
public class ImageGridAdapter extends b_2 {
    Context context;
    private c.c.a.b.c_2 displayOptions;
    public c.c.a.b.d_2 imageLoader  = c.c.a.b.d_2.d();

    private ImageView.ScaleType scaleType = ImageView.ScaleType.CENTER_INSIDE;

    class ImageRowHolder {
        TextView deleteButton;
        TextView editButton;
        RelativeLayout layout;
        ImageView thumbnail;

        class DeleteClickListener implements View.OnClickListener {
            final int position;

            DeleteClickListener(int position) {
                this.position = position;
            }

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
             * Deletes the file, then removes the same index from c(), AppState.imagePaths and
             * AppState.imageList. All three lists must stay index-aligned, or later positions
             * point at the wrong image.
             */
            class DeleteConfirmListener implements DialogInterface.OnClickListener {
                public void onClick(DialogInterface dialogInterface, int i) {
                    // The path is read before any removal, because removing shifts every later
                    // index down by one.
                    deleteFile(AppState.imagePaths.get(DeleteClickListener.this.position));
                    ImageGridAdapter.this.c().remove(DeleteClickListener.this.position);
                    AppState.imagePaths.remove(DeleteClickListener.this.position);
                    AppState.imageList.remove(DeleteClickListener.this.position);
                    notifyDataSetChanged();
                    // 0 is Toast.LENGTH_SHORT.
                    Toast.makeText(ImageGridAdapter.this.context, "Delete Successfully", 0).show();
                    dialogInterface.dismiss();
                    // ImageArrangeGridActivity is started again after the lists have changed.
                    Intent intent = new Intent(ImageGridAdapter.this.context, ImageArrangeGridActivity.class);
                    context.startActivity(intent);

                }
            }
        }

        private ImageRowHolder(View view) {
            this.thumbnail = (ImageView) view.findViewById(R.id.ivThumbImg);
            this.layout = (RelativeLayout) view.findViewById(R.id.relative);
            this.editButton = (TextView) view.findViewById(R.id.tv_edit);
            this.deleteButton =  (TextView) view.findViewById(R.id.tv_delete);
            // The result of this lookup is not stored.
            view.findViewById(R.id.relativeonbtn);
        }

        void bind(String str, int i) {
            Uri parse = Uri.parse("file://" + str);
            this.thumbnail.setScaleType(ImageGridAdapter.this.scaleType);
            // Each cell is a square half the screen wide. With AppState.screenWidth = 1080, the
            // cell is 540x540 px.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(AppState.screenWidth / 2, AppState.screenWidth / 2);
            this.layout.setLayoutParams(layoutParams);

            ImageGridAdapter.this.imageLoader.a(parse.toString(), this.thumbnail, ImageGridAdapter.this.displayOptions);
            this.editButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    ImageGridAdapter.this.imageLoader.a();
                    ImageGridAdapter.this.imageLoader.b();
                    ((ImageArrangeGridActivity) ImageGridAdapter.this.context).requestEditImage(i, str);
                }
            });
            // The delete listener keeps the position from this bind, and rebinding replaces it.
            this.deleteButton.setOnClickListener(new DeleteClickListener(i));
        }
    }

    public ImageGridAdapter(Context context2, List<?> list, int i) {
        super(context2, list, i);
        c.c.a.b.c_2.b_2 displayOptionsBuilder = new c.c.a.b.c_2.b_2();
        displayOptionsBuilder.a(true);
        displayOptionsBuilder.b(true);
        displayOptionsBuilder.a(c.c.a.b.j.d_2.EXACTLY_STRETCHED);
        displayOptionsBuilder.a(true);
        displayOptionsBuilder.b(true);
        // RGB_565 stores 2 bytes per pixel instead of the 4 used by ARGB_8888, and it has no
        // alpha.
        displayOptionsBuilder.a(Bitmap.Config.RGB_565);
        displayOptionsBuilder.c(true);
        this.displayOptions = displayOptionsBuilder.a();
        this.context = context2;


    }

    private void deleteFile(String str) {
        File file = new File(str);
        // A missing file is skipped. The result of delete() is not checked, and the list entries
        // are removed either way.
        if (file.exists()) {
            file.delete();
        }
    }

    public void setScaleType(ImageView.ScaleType scaleType2) {
        this.scaleType = scaleType2;
    }

    public View getView(final int i, View view, ViewGroup viewGroup) {
        ImageRowHolder imageRowHolder;
        if (view == null) {
            // The view is inflated with a null parent, so layout params from the row's root XML
            // are not applied. bind() sets them explicitly.
            view = LayoutInflater.from(b()).inflate(R.layout.row_lvselect_list, null);
            imageRowHolder = new ImageRowHolder(view);
            view.setTag(imageRowHolder);
        } else {
            imageRowHolder = (ImageRowHolder) view.getTag();
        }
        imageRowHolder.bind(getItem(i).toString(), i);
        return view;
    }
}
