/*
 * Shows the sticker images of one asset folder in a grid and hands the tapped one back through a
 * static field. onCreate lists the folder, sizes the thumbnail cache to match, and installs the
 * adapter. The adapter decodes each thumbnail at half size once and keeps it, while a tap decodes
 * the same file at full size. The caller must read selectedSticker after RESULT_OK, since the next
 * pick replaces it.
 */
package com.fenlavan.video.maker.activities;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import androidx.databinding.DataBindingUtil;

import app.databinding.layout.GridBaseBinding;

import com.fenlavan.video.maker.R;

import java.io.IOException;
import java.io.InputStream;

/**
 * Lists the stickers in assets/stickers/<extra "folderName"> as a grid. A tap puts the sticker in
 * selectedSticker and returns RESULT_OK; back returns RESULT_CANCELED.
 */
public class StickerListActivity extends Activity {

    /**
     * The sticker picked last; read by the caller in onActivityResult.
     */
    public static Bitmap selectedSticker;

    private String folder;
    /**
     * Starts empty so a failed listing leaves a grid with no items instead of a null array.
     */
    private String[] stickerNames = new String[0];
    /**
     * Thumbnail cache indexed like stickerNames and filled lazily by getView.
     */
    private Bitmap[] thumbs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GridBaseBinding binding = DataBindingUtil.setContentView(this, R.layout.lay_sticker_grid);
        folder = "stickers/" + getIntent().getStringExtra("folderName");
        try {
            stickerNames = getAssets().list(folder);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Sized after listing so every grid position has a slot.
        thumbs = new Bitmap[stickerNames.length];
        binding.ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        binding.gridView.setAdapter(new StickerAdapter());
        binding.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Full-size decode for the result; a file that cannot be read leaves the activity
                // open so another can be tapped.
                selectedSticker = loadSticker(position, 1);
                if (selectedSticker != null) {
                    setResult(RESULT_OK);
                    finish();
                }
            }
        });
    }

    /**
     * Decodes sticker number position, at 1/sampleSize of its size; null if it cannot be read.
     */
    private Bitmap loadSticker(int position, int sampleSize) {
        try {
            InputStream in = getAssets().open(folder + "/" + stickerNames[position]);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // A sample size of 2 halves each side, so a 400x400 sticker decodes to 200x200.
            options.inSampleSize = sampleSize;
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            return bitmap;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private class StickerAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return stickerNames.length;
        }

        @Override
        public Object getItem(int position) {
            return stickerNames[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView iv = (ImageView) convertView;
            if (iv == null) {
                // A 90 dp square: at a density of 2.0 that is 180 pixels.
                int size = (int) (90 * getResources().getDisplayMetrics().density);
                iv = new ImageView(StickerListActivity.this);
                iv.setLayoutParams(new AbsListView.LayoutParams(size, size));
                iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
                iv.setPadding(8, 8, 8, 8);
            }
            // Each thumbnail is decoded once and kept, so scrolling back does not read the asset
            // again; a failed decode stays null and is tried again next time.
            if (thumbs[position] == null) {
                thumbs[position] = loadSticker(position, 2);
            }
            iv.setImageBitmap(thumbs[position]);
            return iv;
        }
    }
}
