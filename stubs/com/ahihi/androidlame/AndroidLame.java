/*
 * Stand-in for com.ahihi.androidlame.AndroidLame, an outside MP3 encoder that no registry serves,
 * handing the encoding to jump3r's LameEncoder over 16-bit signed little-endian PCM.
 */
package com.ahihi.androidlame;

import de.sciss.jump3r.lowlevel.LameEncoder;
import de.sciss.jump3r.mp3.ID3Tag;
import de.sciss.jump3r.mp3.LameGlobalFlags;

import java.lang.reflect.Field;

import javax.sound.sampled.AudioFormat;

public class AndroidLame {
    private final LameEncoder encoder;
    private final int channels;

    AndroidLame(a builder) {
        channels = builder.outChannels;
        AudioFormat source = new AudioFormat(builder.inSampleRate, 16, channels, true, false);
        encoder = new LameEncoder(source, builder.outBitrate,
                builder.mode == a.a_2.MONO ? LameEncoder.CHANNEL_MODE_MONO : LameEncoder.CHANNEL_MODE_JOINT_STEREO,
                LameEncoder.QUALITY_MIDDLE, false);
        if (builder.year != null) {
            // LameEncoder keeps its flags and tag writer to itself and sets up no tag: an ID3v1 tag
            // with the year is set up here, and written when the stream finishes.
            try {
                Field flags = LameEncoder.class.getDeclaredField("gfp");
                Field tag = LameEncoder.class.getDeclaredField("id3");
                flags.setAccessible(true);
                tag.setAccessible(true);
                LameGlobalFlags gfp = (LameGlobalFlags) flags.get(encoder);
                ID3Tag id3 = (ID3Tag) tag.get(encoder);
                id3.id3tag_init(gfp);
                id3.id3tag_v1_only(gfp);
                id3.id3tag_set_year(gfp, builder.year);
                gfp.write_id3tag_automatic = true;
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Encodes the first samples of each channel (one array alone for mono) and returns the MP3
     * bytes written to mp3buf.
     */
    public int a(short[] left, short[] right, int samples, byte[] mp3buf) {
        byte[] pcm = new byte[samples * channels * 2];
        int i = 0;
        for (int s = 0; s < samples; s++) {
            i = put(pcm, i, left[s]);
            if (channels == 2) {
                i = put(pcm, i, right[s]);
            }
        }
        return encode(pcm, mp3buf);
    }

    /**
     * Encodes the first samples of each channel from one interleaved array (left, right, left ...
     * in stereo) and returns the MP3 bytes written to mp3buf.
     */
    public int a(short[] interleaved, int samples, byte[] mp3buf) {
        byte[] pcm = new byte[samples * channels * 2];
        for (int s = 0, i = 0; s < samples * channels; s++) {
            i = put(pcm, i, interleaved[s]);
        }
        return encode(pcm, mp3buf);
    }

    private int encode(byte[] pcm, byte[] mp3buf) {
        int written = 0;
        int chunk = encoder.getPCMBufferSize();
        byte[] out = new byte[encoder.getMP3BufferSize()];
        for (int offset = 0; offset < pcm.length; offset += chunk) {
            int n = encoder.encodeBuffer(pcm, offset, Math.min(chunk, pcm.length - offset), out);
            System.arraycopy(out, 0, mp3buf, written, n);
            written += n;
        }
        return written;
    }

    private static int put(byte[] pcm, int i, short sample) {
        pcm[i] = (byte) sample;
        pcm[i + 1] = (byte) (sample >> 8);
        return i + 2;
    }

    // Flushes the last frames into mp3buf and returns their bytes.
    public int a(byte[] mp3buf) {
        return encoder.encodeFinish(mp3buf);
    }

    public void a() {
        encoder.close();
    }
}
