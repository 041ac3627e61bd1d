// Stand-in for the Metaio AR SDK's com.metaio.tools.io.AssetsManager: copies the app's assets to
// files the engine can open by path (under getFilesDir()/metaio_assets) and gives those paths.
package com.metaio.tools.io;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

public class AssetsManager {

    private static final String TAG = "MetaioStandIn";

    private static final Map<String, String> paths_ = new HashMap<String, String>();

    private AssetsManager() {
    }

    public static void extractAllAssets(Context context, boolean overwrite) throws IOException {
        final File root = new File(context.getFilesDir(), "metaio_assets");
        synchronized (paths_) {
            extract(context.getAssets(), "", root, overwrite);
        }
    }

    /**
     * @return the absolute path of the extracted asset, null when there is no such asset
     */
    public static String getAssetPath(String assetName) {
        synchronized (paths_) {
            return paths_.get(assetName);
        }
    }

    private static void extract(AssetManager assets, String dir, File root, boolean overwrite) throws IOException {
        final String[] names = assets.list(dir);
        if (names == null) {
            return;
        }
        for (String name : names) {
            final String path = dir.length() == 0 ? name : dir + "/" + name;
            final String[] children = assets.list(path);
            if (children != null && children.length > 0) {
                extract(assets, path, root, overwrite);
                continue;
            }
            final File out = new File(root, path);
            if (overwrite || !out.isFile()) {
                InputStream in;
                try {
                    in = assets.open(path);
                } catch (IOException e) {
                    // an empty directory, not a file
                    continue;
                }
                out.getParentFile().mkdirs();
                final OutputStream os = new FileOutputStream(out);
                try {
                    final byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        os.write(buffer, 0, n);
                    }
                } finally {
                    os.close();
                    in.close();
                }
            }
            paths_.put(path, out.getAbsolutePath());
            Log.v(TAG, "asset " + path + " -> " + out);
        }
    }
}
