package com.fenlavan.video.maker.customs.sticker;

/**
 * The tag of a sticker view: its position in AppState.stickers and its text (empty for an image
 * sticker).
 */
public class StickerInfo {
    public int index;
    public String text;

    public StickerInfo(int index, String text) {
        this.index = index;
        this.text = text;
    }
}
