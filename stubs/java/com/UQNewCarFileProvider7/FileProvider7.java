// Stand-in for FileProvider7 (com.UQNewCarFileProvider7): content uris for the app's files, handed
// on to androidx.core's FileProvider under the authority <package>.android7.fileprovider, whose
// paths are res/xml/file_paths.xml.
package com.UQNewCarFileProvider7;

import android.content.Context;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

public class FileProvider7 {
    public static Uri getUriForFile(Context context, File file) {
        return FileProvider.getUriForFile(context, context.getPackageName() + ".android7.fileprovider", file);
    }
}
