package com.telvozo.pos.util;

import com.telvozo.pos.forms.AppLocal;

import java.io.File;

/**
 * Files of the data folder (images of the catalogue: images/products, images/catagories, images/options,
 * images/supplements, images/photosPub).
 */
public class FilerUtils {

    private static FilerUtils instance;

    public static synchronized FilerUtils getInstance() {
        if (instance == null) {
            instance = new FilerUtils();
        }
        return instance;
    }

    public File getFileFullPath(String path) {
        return new File(AppLocal.DATA_FOLDER, path);
    }
}
