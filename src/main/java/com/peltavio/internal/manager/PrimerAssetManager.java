/*
 * Reads the app's bundled defaults from the PMRDefault folder of the assets. It reports whether a
 * named image exists under that folder's images subfolder, requires the default JSON file to be
 * present, and loads that file as a JSONObject. All lookups go through the AssetManager of the
 * Resources given at construction.
 */
package com.peltavio.internal.manager;

import android.content.ContentResolver;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;

import com.peltavio.internal.exception.PMRIllegalStateException;
import com.peltavio.internal.utils.log.PrimerLog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class PrimerAssetManager {
    public static final String PRIMER_ASSET_DIR = "PMRDefault";
    public static final String PRIMER_DEFAULT_JSON_FILE_NAME = "PMRDefault.json";
    public static final String LOCAL_IMAGES_PATH = ContentResolver.SCHEME_FILE + "://" +
          "/android_asset/primer/images/";
    public static final String DEFAULT_JSON_FILE_PATH = PRIMER_ASSET_DIR + File.separator +
          PRIMER_DEFAULT_JSON_FILE_NAME;
    private String TAG = "PrimerAssetManager";
    private final Resources mResources;

    public PrimerAssetManager(Resources resources) {
        mResources = resources;
    }

    /**
     * Opens the asset only to learn whether it exists, then closes it at once. A null path, a
     * missing file or any other IOException yields false, and that includes openFd failing on a
     * compressed asset.
     */
    public boolean containsImage(String relativePath) {
        boolean containsImageFile = false;
        if (relativePath != null) {
            try {
                AssetFileDescriptor assetFileDescriptor = mResources.getAssets()
                      .openFd(PRIMER_ASSET_DIR + File.separator + "images" + File.separator + relativePath);
                if (assetFileDescriptor != null) {
                    containsImageFile = true;
                    assetFileDescriptor.close();
                }
            } catch (IOException ignore) {
            }
        }

        return containsImageFile;
    }

    /**
     * Fails fast at setup: a missing default JSON becomes a PMRIllegalStateException that names
     * the expected path.
     */
    public void ensureDefaultsInPlace() {
        try {
            // open, not openFd, which can't open a compressed asset
            mResources.getAssets().open(DEFAULT_JSON_FILE_PATH).close();
        } catch (IOException e) {
            throw new PMRIllegalStateException("You need to put "
                  + "PMRDefaults folder into assets. "
                  + "(" + "ASSETS" + "/" + DEFAULT_JSON_FILE_PATH + ")", e);
        }
    }

    public JSONObject getDefaultJsonResponse() {
        InputStream is = null;
        try {
            is = mResources.getAssets().open(DEFAULT_JSON_FILE_PATH);
            byte[] buffer = new byte[is.available()];
            is.read(buffer);

            String json = new String(buffer, "UTF-8");
            return new JSONObject(json);
        } catch (IOException | JSONException e) {
            // On a read or parse failure the exception is only logged, without its stack trace,
            // and the method falls through to return null, so callers must handle null.
            PrimerLog.e(TAG, "Exception trying to read Default launch JSON");
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ignore) {
                }
            }
        }

        return null;
    }
}
