// Backend replacement: the files the server serves under /media/ (uploads kept as sent, and its
// own placeholders: solid-colour PNG images and MP4 videos of one frame a second it writes itself).
package backend;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class Media {

    static class File {
        final String contentType;
        final byte[] bytes;

        File(String contentType, byte[] bytes) {
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    private static final int VIDEO_WIDTH = 64;
    private static final int VIDEO_HEIGHT = 48;

    private final String base;
    private final Map<String, File> files = new ConcurrentHashMap<>();

    Media(String base) {
        this.base = base;
    }

    File get(String name) {
        return files.get(name);
    }

    /** Keeps the bytes and answers the URL they are served at. */
    String put(String name, String contentType, byte[] bytes) {
        String clean = name.replaceAll("[^A-Za-z0-9._-]", "_");
        files.put(clean, new File(contentType, bytes));
        return base + "/media/" + clean;
    }

    static String extension(String fileName, String contentType) {
        int dot = fileName == null ? -1 : fileName.lastIndexOf('.');
        if (dot >= 0 && dot < fileName.length() - 1) {
            return fileName.substring(dot + 1).toLowerCase();
        }
        if (contentType != null && contentType.startsWith("video/")) {
            return "mp4";
        }
        return contentType != null && contentType.contains("png") ? "png" : "jpg";
    }

    String solidPng(String name, int width, int height, int rgb) {
        return put(name + ".png", "image/png", png(width, height, rgb));
    }

    String solidMp4(String name, int rgb) {
        return put(name + ".mp4", "video/mp4", mp4(rgb, 1, 1));
    }

    // PNG: one IHDR, one IDAT of unfiltered RGB rows, IEND.
    static byte[] png(int width, int height, int rgb) {
        try {
            byte[] row = new byte[1 + width * 3];
            for (int x = 0; x < width; x++) {
                row[1 + x * 3] = (byte) (rgb >> 16);
                row[2 + x * 3] = (byte) (rgb >> 8);
                row[3 + x * 3] = (byte) rgb;
            }
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            for (int y = 0; y < height; y++) {
                raw.write(row);
            }
            Deflater deflater = new Deflater();
            deflater.setInput(raw.toByteArray());
            deflater.finish();
            ByteArrayOutputStream packed = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            while (!deflater.finished()) {
                packed.write(buffer, 0, deflater.deflate(buffer));
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            ByteArrayOutputStream header = new ByteArrayOutputStream();
            DataOutputStream h = new DataOutputStream(header);
            h.writeInt(width);
            h.writeInt(height);
            h.write(new byte[]{8, 2, 0, 0, 0});
            chunk(out, "IHDR", header.toByteArray());
            chunk(out, "IDAT", packed.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        d.writeInt(data.length);
        d.write(name);
        d.write(data);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        d.writeInt((int) crc.getValue());
    }

    // MP4: one H.264 Baseline IDR frame of I_PCM macroblocks (raw samples) every frameSeconds.
    public static byte[] mp4(int rgb, int seconds, int frameSeconds) {
        int r = (rgb >> 16) & 0xff;
        int g = (rgb >> 8) & 0xff;
        int b = rgb & 0xff;
        int y = clamp(16 + (66 * r + 129 * g + 25 * b) / 256);
        int u = clamp(128 + (-38 * r - 74 * g + 112 * b) / 256);
        int v = clamp(128 + (112 * r - 94 * g - 18 * b) / 256);

        Bits sps = new Bits();
        sps.bits(66, 8).bits(0xc0, 8).bits(30, 8).ue(0).ue(0).ue(2).ue(1).bits(0, 1)
                .ue(VIDEO_WIDTH / 16 - 1).ue(VIDEO_HEIGHT / 16 - 1).bits(1, 1).bits(1, 1).bits(0, 1).bits(0, 1).trailing();
        Bits pps = new Bits();
        pps.ue(0).ue(0).bits(0, 1).bits(0, 1).ue(0).ue(0).ue(0).bits(0, 1).bits(0, 2).se(0).se(0).se(0)
                .bits(0, 1).bits(0, 1).bits(0, 1).trailing();
        byte[] spsNal = nal(0x67, sps.bytes());
        byte[] ppsNal = nal(0x68, pps.bytes());

        try {
            // Each frame is a sample of its own; neighbouring IDR frames differ in idr_pic_id.
            ByteArrayOutputStream samples = new ByteArrayOutputStream();
            int[] sizes = new int[seconds / frameSeconds];
            for (int frame = 0; frame < sizes.length; frame++) {
                Bits slice = new Bits();
                slice.ue(0).ue(7).ue(0).bits(0, 4).ue(frame % 2).bits(0, 1).bits(0, 1).se(0);
                int macroblocks = (VIDEO_WIDTH / 16) * (VIDEO_HEIGHT / 16);
                for (int mb = 0; mb < macroblocks; mb++) {
                    slice.ue(25).align();
                    for (int i = 0; i < 256; i++) {
                        slice.bits(y, 8);
                    }
                    for (int i = 0; i < 64; i++) {
                        slice.bits(u, 8);
                    }
                    for (int i = 0; i < 64; i++) {
                        slice.bits(v, 8);
                    }
                }
                slice.trailing();
                byte[] sliceNal = nal(0x65, slice.bytes());
                sizes[frame] = sliceNal.length + 4;
                samples.write(concat(ints(sliceNal.length), sliceNal));
            }
            byte[] ftyp = box("ftyp", concat("isom".getBytes(StandardCharsets.US_ASCII), ints(0x200),
                    "isomiso2avc1mp41".getBytes(StandardCharsets.US_ASCII)));
            byte[] moov = moov(spsNal, ppsNal, sizes, 1000 * frameSeconds, 0);
            int offset = ftyp.length + moov.length + 8;
            moov = moov(spsNal, ppsNal, sizes, 1000 * frameSeconds, offset);
            byte[] mdat = box("mdat", samples.toByteArray());
            return concat(ftyp, moov, mdat);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The movie box for samples of frameMillis each, in one chunk at the offset. */
    private static byte[] moov(byte[] sps, byte[] pps, int[] sizes, int frameMillis, int offset) throws IOException {
        int duration = frameMillis * sizes.length;
        byte[] matrix = ints(0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000);
        byte[] mvhd = full("mvhd", 0, concat(ints(0, 0, 1000, duration, 0x10000), new byte[]{1, 0}, new byte[10],
                matrix, new byte[24], ints(2)));
        byte[] tkhd = full("tkhd", 3, concat(ints(0, 0, 1, 0, duration, 0, 0), new byte[8], matrix,
                ints(VIDEO_WIDTH << 16, VIDEO_HEIGHT << 16)));
        byte[] mdhd = full("mdhd", 0, concat(ints(0, 0, 1000, duration), new byte[]{0x55, (byte) 0xc4, 0, 0}));
        byte[] hdlr = full("hdlr", 0, concat(ints(0), "vide".getBytes(StandardCharsets.US_ASCII), new byte[12],
                "VideoHandler\0".getBytes(StandardCharsets.US_ASCII)));
        byte[] vmhd = full("vmhd", 1, new byte[8]);
        byte[] dinf = box("dinf", full("dref", 0, concat(ints(1), full("url ", 1, new byte[0]))));
        ByteArrayOutputStream avcC = new ByteArrayOutputStream();
        avcC.write(new byte[]{1, 66, (byte) 0xc0, 30, (byte) 0xff, (byte) 0xe1});
        avcC.write(new byte[]{(byte) (sps.length >> 8), (byte) sps.length});
        avcC.write(sps);
        avcC.write(new byte[]{1, (byte) (pps.length >> 8), (byte) pps.length});
        avcC.write(pps);
        byte[] compressor = new byte[32];
        byte[] avc1 = box("avc1", concat(new byte[6], new byte[]{0, 1}, new byte[16],
                new byte[]{0, (byte) VIDEO_WIDTH, 0, (byte) VIDEO_HEIGHT}, ints(0x480000, 0x480000, 0),
                new byte[]{0, 1}, compressor, new byte[]{0, 0x18, (byte) 0xff, (byte) 0xff}, box("avcC", avcC.toByteArray())));
        byte[] stsz = full("stsz", 0, concat(ints(0, sizes.length), ints(sizes)));
        byte[] stbl = box("stbl", concat(full("stsd", 0, concat(ints(1), avc1)), full("stts", 0, ints(1, sizes.length, frameMillis)),
                full("stsc", 0, ints(1, 1, sizes.length, 1)), stsz, full("stco", 0, ints(1, offset))));
        byte[] minf = box("minf", concat(vmhd, dinf, stbl));
        byte[] trak = box("trak", concat(tkhd, box("mdia", concat(mdhd, hdlr, minf))));
        return box("moov", concat(mvhd, trak));
    }

    private static byte[] nal(int header, byte[] payload) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(header);
        int zeros = 0;
        for (byte b : payload) {
            if (zeros == 2 && (b & 0xff) <= 3) {
                out.write(3);
                zeros = 0;
            }
            out.write(b);
            zeros = b == 0 ? zeros + 1 : 0;
        }
        return out.toByteArray();
    }

    private static int clamp(int value) {
        return Math.max(16, Math.min(235, value));
    }

    private static byte[] box(String type, byte[] content) throws IOException {
        return concat(ints(content.length + 8), type.getBytes(StandardCharsets.US_ASCII), content);
    }

    private static byte[] full(String type, int flags, byte[] content) throws IOException {
        return box(type, concat(ints(flags), content));
    }

    private static byte[] ints(int... values) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(out);
        for (int value : values) {
            d.writeInt(value);
        }
        return out.toByteArray();
    }

    private static byte[] concat(byte[]... parts) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.write(part);
        }
        return out.toByteArray();
    }

    /** An H.264 RBSP bit writer: fixed bits and Exp-Golomb codes. */
    private static class Bits {
        private final ByteArrayOutputStream out = new ByteArrayOutputStream();
        private int current;
        private int count;

        Bits bits(int value, int n) {
            for (int i = n - 1; i >= 0; i--) {
                current = (current << 1) | ((value >> i) & 1);
                if (++count == 8) {
                    out.write(current);
                    current = 0;
                    count = 0;
                }
            }
            return this;
        }

        Bits ue(int value) {
            int code = value + 1;
            int length = 32 - Integer.numberOfLeadingZeros(code);
            bits(0, length - 1);
            return bits(code, length);
        }

        Bits se(int value) {
            return ue(value <= 0 ? -2 * value : 2 * value - 1);
        }

        Bits align() {
            while (count != 0) {
                bits(0, 1);
            }
            return this;
        }

        Bits trailing() {
            bits(1, 1);
            return align();
        }

        byte[] bytes() {
            return out.toByteArray();
        }
    }
}
