/*
 * Writes short MP3 files with chosen tags for tests: a fixed frame is repeated to reach the
 * length, then jaudiotagger reopens the file and writes the tags.
 */
package com.nortatro.phone;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Writes silent MP3 files for the tests: constant 128 kbit/s, 44.1 kHz frames (26 ms each),
 * tagged with jaudiotagger.
 */
public final class Songs {

    private Songs() {
    }

    /** Writes dir/name.mp3 of about the given seconds; null tags are left out. */
    public static File write(File dir, String name, int seconds, String title, String artist,
                             String album, String track) throws Exception {
        dir.mkdirs();
        File f = new File(dir, name + ".mp3");
        // Only the four header bytes are set; the rest of the frame stays zero.
        byte[] frame = new byte[417];
        frame[0] = (byte) 0xFF;
        frame[1] = (byte) 0xFB;
        frame[2] = (byte) 0x90;
        frame[3] = (byte) 0xC4;
        try (FileOutputStream out = new FileOutputStream(f)) {
            // At 1152 samples per frame and 44100 Hz, 3 seconds gives 132300 / 1152 = 114 by
            // integer division, plus one, so 115 frames.
            for (int i = 0; i < seconds * 44100 / 1152 + 1; i++) {
                out.write(frame);
            }
        }
        AudioFile audio = AudioFileIO.read(f);
        Tag tag = audio.getTagOrCreateAndSetDefault();
        String[] values = {title, artist, album, track};
        FieldKey[] keys = {FieldKey.TITLE, FieldKey.ARTIST, FieldKey.ALBUM, FieldKey.TRACK};
        for (int i = 0; i < keys.length; i++) {
            // A null value skips that field entirely instead of writing an empty one.
            if (values[i] != null) {
                tag.setField(keys[i], values[i]);
            }
        }
        audio.commit();
        return f;
    }
}
