package com.evtalor.ezywatermarklite.zxing;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import net.glxn.qrgen.core.AbstractQRCode;
import net.glxn.qrgen.core.exception.QRGenerationException;
import net.glxn.qrgen.core.image.ImageType;

/**
 * Android QR code builder on top of QRGen's core: QRCode.from(text), then the chained settings of
 * AbstractQRCode (image type, size, hints) plus withColor, and finally bitmap(), file() or stream().
 * The matrix comes from ZXing's QRCodeWriter; each module is painted in the "on" colour and the
 * background in the "off" colour.
 */
public class QRCode extends AbstractQRCode {

    private final String text;
    private int onColor = Color.BLACK;
    private int offColor = Color.WHITE;

    protected QRCode(String text) {
        this.text = text;
        qrWriter = new QRCodeWriter();
    }

    public static QRCode from(String text) {
        return new QRCode(text);
    }

    @Override
    public QRCode to(ImageType type) {
        super.to(type);
        return this;
    }

    @Override
    public QRCode withSize(int width, int height) {
        super.withSize(width, height);
        return this;
    }

    public QRCode withColor(int onColor, int offColor) {
        this.onColor = onColor;
        this.offColor = offColor;
        return this;
    }

    /**
     * The QR code as an ARGB bitmap of the requested size.
     */
    public Bitmap bitmap() {
        try {
            BitMatrix matrix = createMatrix(text);
            int width = matrix.getWidth();
            int height = matrix.getHeight();
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    pixels[y * width + x] = matrix.get(x, y) ? onColor : offColor;
                }
            }
            return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        } catch (WriterException e) {
            throw new QRGenerationException("Failed to create QR image from text due to underlying exception", e);
        }
    }

    @Override
    public File file() {
        try {
            return writeToFile(createTempFile());
        } catch (IOException e) {
            throw new QRGenerationException("Failed to create QR image file", e);
        }
    }

    @Override
    public File file(String name) {
        try {
            return writeToFile(createTempFile(name));
        } catch (IOException e) {
            throw new QRGenerationException("Failed to create QR image file", e);
        }
    }

    private File writeToFile(File file) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            writeToStream(out);
        }
        return file;
    }

    @Override
    protected void writeToStream(OutputStream stream) throws IOException {
        Bitmap bitmap = bitmap();
        switch (imageType) {
            case JPG:
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                break;
            case BMP:
                BmpUtil.save(bitmap, stream);
                break;
            default:
                // PNG, and GIF too: Android has no GIF encoder.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
    }
}
