// Stand-in for AndroidMp3Recorder's MP3Recorder (microphone, not rebuilt): stop() writes the file given, silent MP3 frames as long as the recording lasted
package com.czt.mp3recorder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class MP3Recorder {
    /** one MPEG-1 Layer III frame, 128 kbit/s, 44.1 kHz, mono: 1152 samples of silence */
    private static final byte[] FRAME = new byte[417];
    static {
        FRAME[0] = (byte) 0xFF;
        FRAME[1] = (byte) 0xFB;
        FRAME[2] = (byte) 0x90;
        FRAME[3] = (byte) 0xC0;
    }

    private final File file;
    private long started;

    public MP3Recorder(File file) { this.file = file; }

    public void start() { started = System.currentTimeMillis(); }

    public void stop() {
        if (started == 0) return;
        long frames = Math.max(1, (System.currentTimeMillis() - started) * 44100 / 1152 / 1000);
        started = 0;
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            for (long i = 0; i < frames; i++) out.write(FRAME);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
