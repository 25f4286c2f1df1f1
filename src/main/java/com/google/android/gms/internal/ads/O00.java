/*
 * Static helpers that copy optional values into a MediaFormat.
 */
package com.google.android.gms.internal.ads;

import android.media.MediaFormat;

import java.nio.ByteBuffer;
import java.util.List;

public abstract class O00 {
    public static void b(MediaFormat format, List<byte[]> csdBuffers) {
        for (int i = 0; i < csdBuffers.size(); i++) {
            // Keys are numbered from zero, so two buffers become csd-0 and csd-1, each wrapped
            // without copying.
            format.setByteBuffer("csd-" + i, ByteBuffer.wrap(csdBuffers.get(i)));
        }
    }

    public static void a(MediaFormat format, String key, int value) {
        // A value of -1 leaves the key unset.
        if (value != -1) {
            format.setInteger(key, value);
        }
    }
}
