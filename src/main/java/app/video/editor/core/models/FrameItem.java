package app.video.editor.core.models;

/**
 * One entry of a frame strip: path is "assets://frame/<name>", "file://<filesDir>/VideoFrame/<name>/frame.png"
 * or the remote "<server>/frames/<name>/thumb.png". isAsset is false only for remote frames, which are
 * downloaded when tapped.
 */
public class FrameItem {
    public String path;
    public boolean isAsset;

    public FrameItem(String path, boolean isAsset) {
        this.path = path;
        this.isAsset = isAsset;
    }
}
