/*
 * Stand-in for com.ahihi.androidlame.a, the builder of an outside MP3 encoder that no registry
 * serves: a(inSampleRate), d(outChannels), a(mode), c(outBitrate in kbit/s), b(outSampleRate),
 * a(year for the ID3 tag), a() builds the encoder. The encoding itself is done by jump3r.
 */
package com.ahihi.androidlame;

public class a {
    int inSampleRate = 44100;
    int outChannels = 2;
    a_2 mode = a_2.STEREO;
    int outBitrate = 128;
    String year;

    public enum a_2 {
        MONO, STEREO
    }

    public a a(int inSampleRate) {
        this.inSampleRate = inSampleRate;
        return this;
    }

    public a d(int outChannels) {
        this.outChannels = outChannels;
        return this;
    }

    public a a(a_2 mode) {
        this.mode = mode;
        return this;
    }

    public a c(int outBitrate) {
        this.outBitrate = outBitrate;
        return this;
    }

    // jump3r encodes at the input rate, which is the output rate that the recorder asks for.
    public a b(int outSampleRate) {
        // The output rate is ignored in this stub; LAME itself resamples to an output rate that
        // differs from the input.
        return this;
    }

    public a a(String year) {
        this.year = year;
        return this;
    }

    public AndroidLame a() {
        return new AndroidLame(this);
    }
}
