package com.iceteck.silicompressorr;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Stand-in for the video compressor (com.iceteck.silicompressorr): the video is handed on as it is,
 * copied into the destination folder.
 */
public class SiliCompressor {
    private SiliCompressor() {
    }

    public static SiliCompressor with(Context context) {
        return new SiliCompressor();
    }

    public String compressVideo(String source, String destinationDir, int width, int height, int bitrate) throws IOException {
        File src = new File(source);
        File dst = new File(destinationDir, "compressed_" + src.getName());
        Files.copy(src.toPath(), dst.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return dst.getPath();
    }
}
