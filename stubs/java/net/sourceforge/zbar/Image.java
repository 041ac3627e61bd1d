// Stand-in for ZBar's Android binding (net.sourceforge.zbar.Image): an image to scan, its size
// and crop; its data is read as "Y800" (8-bit luminance, the leading plane of a camera preview frame).
package net.sourceforge.zbar;

public class Image {

    private final int width_;
    private final int height_;
    private byte[] data_;
    private int cropX_;
    private int cropY_;
    private int cropWidth_;
    private int cropHeight_;

    /**
     * This stub ignores format and always reads the data as Y800, while ZBar's Image keeps the
     * format it is given.
     */
    public Image(int width, int height, String format) {
        width_ = width;
        height_ = height;
        cropWidth_ = width;
        cropHeight_ = height;
    }

    public void setData(byte[] data) {
        data_ = data;
    }

    /**
     * Limits scanning to a rectangle; as ZBar does, the rectangle is clamped to the image.
     */
    public void setCrop(int x, int y, int width, int height) {
        final int left = Math.min(Math.max(x, 0), width_);
        final int top = Math.min(Math.max(y, 0), height_);
        cropX_ = left;
        cropY_ = top;
        cropWidth_ = Math.max(0, Math.min(x + width, width_) - left);
        cropHeight_ = Math.max(0, Math.min(y + height, height_) - top);
    }

    public int getWidth() {
        return width_;
    }

    public byte[] getData() {
        return data_;
    }

    public int[] getCrop() {
        return new int[] {cropX_, cropY_, cropWidth_, cropHeight_};
    }
}
