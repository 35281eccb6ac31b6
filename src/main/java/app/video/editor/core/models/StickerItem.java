package app.video.editor.core.models;

import com.fenlavan.video.maker.customs.sticker.StickerTouchSingleFingerView;

/**
 * A sticker placed on the preview; its view holds the position, size and rotation drawn into every
 * exported slide.
 */
public class StickerItem {
    public StickerTouchSingleFingerView stickerView;
    public int index;

    public StickerItem(StickerTouchSingleFingerView stickerView, int index) {
        this.stickerView = stickerView;
        this.index = index;
    }
}
