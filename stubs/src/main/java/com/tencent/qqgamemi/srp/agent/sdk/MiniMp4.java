/*
 * Part of the libMMCodecSdk stand-in (see ShadowMMCodecSdk): writes and reads the small mp4 files
 * that the stand-in recorder and cutter leave. Each file is a real ISO-BMFF box tree (ftyp, moov
 * with mvhd and one video trak/tkhd) that carries the video's duration and size but no samples.
 */
package com.tencent.qqgamemi.srp.agent.sdk;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

public final class MiniMp4 {
    private static final int TIMESCALE = 1000;

    private MiniMp4() {
    }

    /** Writes an mp4 of the given duration (ms) and size; returns false when it can't. */
    public static boolean write(String path, long durationMs, int width, int height) {
        File file = new File(path);
        File dir = file.getParentFile();
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            return false;
        }
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                out.write(build(durationMs, width, height));
            } finally {
                out.close();
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** The bytes of an mp4 of the given duration (ms) and size. */
    public static byte[] build(long durationMs, int width, int height) {
        try {
            ByteArrayOutputStream mvhd = new ByteArrayOutputStream();
            DataOutputStream d = new DataOutputStream(mvhd);
            d.writeInt(0); // version, flags
            d.writeInt(0); // creation time
            d.writeInt(0); // modification time
            d.writeInt(TIMESCALE);
            d.writeInt((int) durationMs);
            d.writeInt(0x00010000); // rate 1.0
            d.writeShort(0x0100); // volume 1.0
            d.write(new byte[10]);
            writeMatrix(d);
            d.write(new byte[24]);
            d.writeInt(2); // next track id

            ByteArrayOutputStream tkhd = new ByteArrayOutputStream();
            DataOutputStream t = new DataOutputStream(tkhd);
            t.writeInt(3); // version 0, flags enabled | in movie
            t.writeInt(0);
            t.writeInt(0);
            t.writeInt(1); // track id
            t.writeInt(0);
            t.writeInt((int) durationMs);
            t.write(new byte[8]);
            t.writeShort(0); // layer
            t.writeShort(0); // alternate group
            t.writeShort(0); // volume (video)
            t.writeShort(0);
            writeMatrix(t);
            t.writeInt(width << 16);
            t.writeInt(height << 16);

            byte[] trak = box("trak", box("tkhd", tkhd.toByteArray()));
            byte[] moov = box("moov", concat(box("mvhd", mvhd.toByteArray()), trak));
            byte[] ftyp = box("ftyp", new byte[] { 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm', 'm', 'p', '4', '1' });
            return concat(ftyp, moov);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Reads {duration ms, width, height} from an mp4's mvhd and first tkhd; null when the file
     * is missing or holds no moov.
     */
    public static long[] read(String path) {
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        try {
            RandomAccessFile f = new RandomAccessFile(path, "r");
            try {
                long[] info = new long[] { -1, 0, 0 };
                scan(f, 0, f.length(), info);
                return info[0] < 0 ? null : info;
            } finally {
                f.close();
            }
        } catch (IOException e) {
            return null;
        }
    }

    private static void scan(RandomAccessFile f, long start, long end, long[] info) throws IOException {
        long pos = start;
        while (pos + 8 <= end) {
            f.seek(pos);
            long size = f.readInt() & 0xffffffffL;
            byte[] type = new byte[4];
            f.readFully(type);
            String name = new String(type, "ISO-8859-1");
            if (size < 8 || pos + size > end) {
                return;
            }
            if (name.equals("moov") || name.equals("trak")) {
                scan(f, pos + 8, pos + size, info);
            } else if (name.equals("mvhd")) {
                int version = f.readInt() >>> 24;
                if (version == 1) {
                    f.skipBytes(16);
                    long timescale = f.readInt() & 0xffffffffL;
                    info[0] = f.readLong() * 1000 / Math.max(1, timescale);
                } else {
                    f.skipBytes(8);
                    long timescale = f.readInt() & 0xffffffffL;
                    info[0] = (f.readInt() & 0xffffffffL) * 1000 / Math.max(1, timescale);
                }
            } else if (name.equals("tkhd") && info[1] == 0) {
                int version = f.readInt() >>> 24;
                f.skipBytes(version == 1 ? 32 : 20);
                f.skipBytes(8 + 8 + 36);
                info[1] = f.readInt() >>> 16;
                info[2] = f.readInt() >>> 16;
            }
            pos += size;
        }
    }

    private static void writeMatrix(DataOutputStream d) throws IOException {
        int[] m = { 0x00010000, 0, 0, 0, 0x00010000, 0, 0, 0, 0x40000000 };
        for (int v : m) {
            d.writeInt(v);
        }
    }

    private static byte[] box(String type, byte[] payload) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(out);
        d.writeInt(payload.length + 8);
        d.writeBytes(type);
        d.write(payload);
        return out.toByteArray();
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] r = new byte[a.length + b.length];
        System.arraycopy(a, 0, r, 0, a.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }
}
