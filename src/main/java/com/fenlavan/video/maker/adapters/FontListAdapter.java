/*
 * Shows a list of the bundled font assets, one row per font, with each row's label reading "Hello
 * World" in that font. The static path array is the only data source. The count, the item and each
 * row's typeface all index into it by position, and the typeface is loaded from the app's assets
 * through the context stored at construction.
 */
package com.fenlavan.video.maker.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenlavan.video.maker.R;

public class FontListAdapter extends BaseAdapter {

    /**
     * Paths are relative to the assets folder, as Typeface.createFromAsset expects. A font's index
     * here is both its row position and its item id. Because the array is public and static, every
     * instance shares it.
     */
    public static String[] fontPaths = {
            "font/Fortunaschwein_complete.ttf", "font/VTKS_SummerLAnd.ttf",
            "font/Montez_Regular.ttf", "font/Popcorn_NOT_included.ttf",
            "font/the_unseen.ttf", "font/adamwarrenpro.ttf", "font/poilettaper.ttf",
            "font/razor_keen.ttf",
            "font/PG_Roof_Runners_active.ttf", "font/Wesley__.ttf",
            "font/RhumbaScriptNF.ttf",
            "font/Lemonade_Stand_D.otf", "font/PoiretOne_Regular.ttf",
            "font/Qwigley_Regular.ttf",
            "font/Onciale_PhF01.ttf", "font/EuphoriaScript_Regular.ttf",
            "font/constant.ttf",
            "font/Kaibon.otf", "font/Streetwear.otf", "font/kosalsayshy.ttf",
            "font/Andhyta.ttf",
            "font/hoffm___.ttf", "font/Trubble.ttf", "font/JeanSunHo.ttf",
            "font/AlphaThin.ttf",

    };
    private LayoutInflater inflater;
    private Context context;

    public FontListAdapter(Context activeContex) {
        // The inflater is looked up once here, so getView can inflate rows without querying the
        // system service each time.
        inflater = (LayoutInflater) activeContex
                .getSystemService(activeContex.LAYOUT_INFLATER_SERVICE);
        context = activeContex;
    }

    @Override
    public int getCount() {
        return fontPaths.length;
    }

    @Override
    public Object getItem(int position) {
        return fontPaths[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        // A new row is inflated on every call, replacing whatever view the list passed in.
        view = inflater.inflate(R.layout.row_fontlist, null);

        FontViewHolder viewHolder = new FontViewHolder();
        viewHolder.label = (TextView) view.findViewById(R.id.tvFontList);

        viewHolder.label.setText("Hello World");

        String fontPath = fontPaths[position];

        // A typeface is created from the assets each time a row is bound. If it comes back null,
        // the label keeps the layout's own face.
        Typeface tf = Typeface.createFromAsset(context.getAssets(), fontPath);
        if (tf != null) {
            viewHolder.label.setTypeface(tf);
        }
        return view;
    }

    private class FontViewHolder {
        TextView label;
    }
}
