// Stand-in for the Umeng share SDK's image media (com.umeng.socialize.media.UMImage): it keeps the
// image file it was made from.
package com.umeng.socialize.media;

import android.content.Context;

import java.io.File;

public class UMImage {

    private final File file;

    public UMImage(Context context, File file) {
        this.file = file;
    }

    public File getFile() {
        return file;
    }
}
