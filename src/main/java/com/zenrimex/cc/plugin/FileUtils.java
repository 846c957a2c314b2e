package com.zenrimex.cc.plugin;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.security.MessageDigest;

/**
 * File helpers for uploads and the signature image.
 */
final class FileUtils {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    private FileUtils() {
    }

    /**
     * MD5 of the whole file as 32 lower-case hex digits, read in a stream; null if the file cannot
     * be read.
     */
    static String getFileMd5Code(String path) {
        if (path == null) {
            return null;
        }
        try (InputStream in = new FileInputStream(path)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
            byte[] md5 = digest.digest();
            char[] hex = new char[md5.length * 2];
            for (int i = 0; i < md5.length; i++) {
                hex[i * 2] = HEX[(md5[i] >> 4) & 0x0f];
                hex[i * 2 + 1] = HEX[md5[i] & 0x0f];
            }
            return new String(hex);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Reads up to blockSize bytes from offset. The array has the length actually read, so the
     * last block is shorter. null when nothing can be read (bad offset or size, read error).
     */
    static byte[] getBlock(long offset, File file, int blockSize) {
        if (file == null || offset < 0 || blockSize <= 0) {
            return null;
        }
        try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
            long remain = raf.length() - offset;
            if (remain <= 0) {
                return null;
            }
            byte[] block = new byte[(int) Math.min(blockSize, remain)];
            raf.seek(offset);
            raf.readFully(block);
            return block;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Writes the bitmap as JPEG to path, replacing any existing file. JPEG has no alpha, so a
     * transparent bitmap (a signature) is laid on white first.
     *
     * @return true when the file was written
     */
    static boolean saveBitmapFile(Bitmap bitmap, String path) {
        if (bitmap == null || path == null) {
            return false;
        }
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            return false;
        }
        Bitmap opaque = bitmap;
        if (bitmap.hasAlpha()) {
            opaque = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(opaque);
            canvas.drawColor(Color.WHITE);
            canvas.drawBitmap(bitmap, 0, 0, null);
        }
        try (OutputStream out = new FileOutputStream(file, false)) {
            boolean ok = opaque.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            return ok;
        } catch (IOException e) {
            return false;
        } finally {
            if (opaque != bitmap) {
                opaque.recycle();
            }
        }
    }
}
