// Stand-in for the Metaio AR SDK's com.metaio.sdk.jni.IGeometry: a 3D object bound to a
// coordinate system, here a movie plane. It keeps its state; nothing is drawn.
package com.metaio.sdk.jni;

public class IGeometry {

    private final String moviePath_;

    private String movieTexture_;

    private boolean moviePlaying_;

    private boolean visible_ = true;

    private float scale_ = 1.0f;

    private int coordinateSystemId_ = 1;

    IGeometry(String moviePath) {
        moviePath_ = moviePath;
    }

    /**
     * transparent is ignored, and any non-null path counts as success whether or not the file
     * exists.
     */
    public boolean setMovieTexture(String path, boolean transparent) {
        movieTexture_ = path;
        return path != null;
    }

    public void setScale(float scale) {
        scale_ = scale;
    }

    public void setCoordinateSystemID(int coordinateSystemId) {
        coordinateSystemId_ = coordinateSystemId;
    }

    public void setVisible(boolean visible) {
        visible_ = visible;
    }

    public void startMovieTexture(boolean loop) {
        // loop is ignored.
        moviePlaying_ = movieTexture_ != null;
    }

    public void stopMovieTexture() {
        moviePlaying_ = false;
    }

    public void removeMovieTexture() {
        moviePlaying_ = false;
        movieTexture_ = null;
    }

    @Override
    public String toString() {
        return "IGeometry[" + moviePath_ + ", cos " + coordinateSystemId_ + ", scale " + scale_
                + ", visible " + visible_ + ", playing " + moviePlaying_ + "]";
    }
}
