/*
 * Holds one ImageDescriptor per url in a map guarded by the manager's lock. getOrCreate adds a
 * descriptor and decodes its cache file at once when it exists; startDownload then posts load to
 * the IoThread, which downloads into the file if it is missing, decodes it and posts the outcome
 * back to the model's handler. There the loading flag is cleared and, on success, the drawable is
 * stored and observers are notified. clear and onLowMemory drop the map but not the files, so the
 * next getOrCreate decodes from disk again.
 */
package com.dorritor.global.models.global;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;

import com.dorritor.global.GlobalConfig;
import com.dorritor.global.R;
import com.dorritor.global.models.IoThread;
import com.dorritor.global.models.ModelBase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Images by url. Each is downloaded once into its cache file, on the IoThread, and decoded from
 * that file; a loaded image is notified to the observers as Message{what = msg_drawable, arg1 =
 * tag id, arg2 = id, obj = Drawable, data = the descriptor's data}.
 */
public class ImageManager extends ModelBase {

    private final Context context_;
    /**
     * Keyed by the full url; a second caller with the same url gets the first descriptor, with the
     * cache file, tag id and id given by its creator.
     */
    private final Map<String, ImageDescriptor> images_ = new HashMap<String, ImageDescriptor>();

    public ImageManager(Context context) {
        context_ = context.getApplicationContext();
    }

    /** @return the descriptor of url, null when it has none (yet or since clear()). */
    public synchronized ImageDescriptor tryGet(String url) {
        return images_.get(url);
    }

    public ImageDescriptor getOrCreate(String url, String cachePath, int tagId, int id) {
        return getOrCreate(url, new File(cachePath), tagId, id);
    }

    /**
     * @return the descriptor of url; a new one holds the image of its cache file when that exists
     */
    public synchronized ImageDescriptor getOrCreate(String url, File cacheFile, int tagId, int id) {
        ImageDescriptor desc = images_.get(url);
        if (desc == null) {
            desc = new ImageDescriptor(url, cacheFile, tagId, id);
            // Decodes on the calling thread while the manager lock is held, so a large cached file
            // makes this call slow.
            if (cacheFile.isFile()) {
                desc.drawable_ = desc.decode();
            }
            images_.put(url, desc);
        }
        return desc;
    }

    /** Forgets every image held in memory; the cache files stay. */
    public synchronized void clear() {
        images_.clear();
    }

    @Override
    public void onLowMemory() {
        // Descriptors still held by callers keep their drawables; only the map forgets them.
        clear();
    }

    /**
     * One image: its url, cache file and the tag id and id its notification carries.
     */
    public class ImageDescriptor {
        private final String url_;
        private final File cacheFile_;
        private final int tagId_;
        private final int id_;
        /**
         * volatile because it is written on the handler's thread and may be read from others;
         * loading_ is read and written under the descriptor's lock instead.
         */
        private volatile Drawable drawable_;
        /**
         * Attached to the notification when the result is posted, so it must be set before the
         * load finishes.
         */
        private Bundle data_;
        /**
         * 0 means no limit in that direction; see sampleSize.
         */
        private int expectedWidthIn640px_;
        private int expectedHeightIn640px_;
        private boolean loading_ = false;

        ImageDescriptor(String url, File cacheFile, int tagId, int id) {
            url_ = url;
            cacheFile_ = cacheFile;
            tagId_ = tagId;
            id_ = id;
        }

        public String getUrl() {
            return url_;
        }

        /** @return the image, null until it is loaded. */
        public Drawable getDrawable() {
            return drawable_;
        }

        public void setData(Bundle data) {
            data_ = data;
        }

        /** The width the image is shown at, in px of a 640 px wide screen; a bigger image is scaled down when decoded. */
        public void setExpectedWidthIn640px(int width) {
            expectedWidthIn640px_ = width;
        }

        public void setExpectedHeightIn640px(int height) {
            expectedHeightIn640px_ = height;
        }

        /**
         * Loads the image on the IoThread: from the cache file when it is there, else downloads it
         * into the cache file first. Does nothing while loading or once loaded.
         */
        public synchronized void startDownload() {
            // loading_ is reset after a failure, so a later call retries; a loaded image is never
            // fetched again.
            if (loading_ || drawable_ != null) {
                return;
            }
            loading_ = true;
            IoThread.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    load();
                }
            });
        }

        private void load() {
            Drawable drawable = null;
            try {
                // An existing cache file is decoded without downloading.
                if (!cacheFile_.isFile()) {
                    download();
                }
                drawable = decode();
            } catch (IOException e) {
                e.printStackTrace();
            }
            final Drawable result = drawable;
            // The outcome is applied on the model's handler, so flag, drawable and notification
            // change on one thread.
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    synchronized (ImageDescriptor.this) {
                        loading_ = false;
                    }
                    if (result != null) {
                        drawable_ = result;
                        Message msg = Message.obtain(getHandler(), R.id.msg_drawable, tagId_, id_, result);
                        msg.setData(data_);
                        setChanged();
                        notifyObservers(msg);
                    }
                }
            });
        }

        private void download() throws IOException {
            HttpURLConnection connection = (HttpURLConnection) new URL(url_).openConnection();
            // Timeout in ms from the api timeout in seconds, for example 30 s gives 30000 ms, used
            // for both connect and read.
            int timeout = GlobalConfig.getApiTimeoutInSeconds() * 1000;
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            try {
                // Any status but 200 fails the download; the message names the code and url.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new IOException("HTTP " + connection.getResponseCode() + " from " + url_);
                }
                File dir = cacheFile_.getParentFile();
                if (dir != null) {
                    dir.mkdirs();
                }
                // Writing to a .tmp file and renaming it means a download cut short never leaves a
                // partial file at the cache path for load to decode.
                File tmp = new File(cacheFile_.getPath() + ".tmp");
                InputStream in = connection.getInputStream();
                OutputStream out = new FileOutputStream(tmp);
                try {
                    byte[] buf = new byte[8192];
                    int n;
                    // read returns -1 at the end; the loop also stops on 0, which InputStream only
                    // returns for an empty buffer.
                    while ((n = in.read(buf)) > 0) {
                        out.write(buf, 0, n);
                    }
                } finally {
                    out.close();
                    in.close();
                }
                // A failed rename deletes the temporary file and fails the load.
                if (!tmp.renameTo(cacheFile_)) {
                    tmp.delete();
                    throw new IOException("cannot write " + cacheFile_);
                }
            } finally {
                connection.disconnect();
            }
        }

        /** @return the image of the cache file, scaled down to the expected size, null when unreadable. */
        private Drawable decode() {
            // The first pass reads only the size without allocating pixels, so the sample size is
            // known before the real decode.
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(cacheFile_.getPath(), bounds);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize(bounds.outWidth, bounds.outHeight);
            Bitmap bitmap = BitmapFactory.decodeFile(cacheFile_.getPath(), options);
            // decodeFile gives null for a missing or undecodable file, and then no drawable is
            // made.
            return bitmap != null ? new BitmapDrawable(context_.getResources(), bitmap) : null;
        }

        /**
         * Doubles the sample while the image halved once more still reaches the wanted size in
         * every direction that has one; both wanted sizes are scaled by screen width, and with
         * both at 0 the sample stays 1. On a 1080 px wide screen a wanted width of 320 gives
         * 320*1080/640 = 540; a 2400 px image passes 2400/2 = 1200 and 2400/4 = 600 but not 2400/8
         * = 300, so the sample is 4.
         */
        private int sampleSize(int width, int height) {
            int screenWidth = context_.getResources().getDisplayMetrics().widthPixels;
            int wantedWidth = expectedWidthIn640px_ * screenWidth / 640;
            int wantedHeight = expectedHeightIn640px_ * screenWidth / 640;
            int sample = 1;
            while ((wantedWidth > 0 && width / (sample * 2) >= wantedWidth || wantedWidth <= 0)
                    && (wantedHeight > 0 && height / (sample * 2) >= wantedHeight || wantedHeight <= 0)
                    && (wantedWidth > 0 || wantedHeight > 0)) {
                sample *= 2;
            }
            return sample;
        }
    }
}
