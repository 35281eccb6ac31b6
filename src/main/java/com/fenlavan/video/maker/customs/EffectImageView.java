package com.fenlavan.video.maker.customs;

import android.content.Context;
import android.widget.ImageView;

/**
 * The image view over the editor's frame that shows an effect or colour-filter preview.
 */
public class EffectImageView extends ImageView {

    public EffectImageView(Context context) {
        super(context);
    }
}
