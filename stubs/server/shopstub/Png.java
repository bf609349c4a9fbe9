// Stand-in for the shop's HTTP API server, which can't be had here: a tiny PNG writer for the images it serves (catalogue pictures, QR codes), without java.awt.
package shopstub;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

final class Png {
    private Png() {
    }

    interface Pixels {
        /** 0xRRGGBB of pixel (x, y). */
        int rgb(int x, int y);
    }

    static byte[] encode(int width, int height, Pixels pixels) {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
            byte[] row = new byte[1 + width * 3];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    int c = pixels.rgb(x, y);
                    row[1 + x * 3] = (byte) (c >> 16);
                    row[2 + x * 3] = (byte) (c >> 8);
                    row[3 + x * 3] = (byte) c;
                }
                z.write(row); // filter byte 0 = none
            }
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(width).putInt(height)
                .put((byte) 8).put((byte) 2).put((byte) 0).put((byte) 0).put((byte) 0).array()); // 8-bit RGB
        chunk(out, "IDAT", raw.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
        out.writeBytes(t);
        out.writeBytes(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    /** A picture standing for one catalogue image: a colour from its path, with a diagonal band. */
    static byte[] picture(String key, int size) {
        int h = key.hashCode();
        int base = 0x404040 | (h & 0xbfbfbf);
        return encode(size, size, (x, y) -> Math.abs(x - y) < size / 8 ? 0xffffff : base);
    }

    /** QR code of text, size x size pixels, margin in modules, level one of L M Q H. */
    static byte[] qr(String text, int size, int margin, String level) throws WriterException {
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size, Map.of(
                EncodeHintType.CHARACTER_SET, "UTF-8",
                EncodeHintType.MARGIN, margin,
                EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.valueOf(level)));
        return encode(m.getWidth(), m.getHeight(), (x, y) -> m.get(x, y) ? 0x000000 : 0xffffff);
    }
}
