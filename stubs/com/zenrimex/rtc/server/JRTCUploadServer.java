// Stand-in for the upload platform of the outside RTC SDK's cloud: a small real HTTP server on 127.0.0.1 (an
// ephemeral port) that stores uploaded files in a temporary folder. Two kinds of upload:
// - files: POST /upload, multipart/form-data with fields token, offset, size, hash (and others) and one part "file"
//   holding a block; the block is written at its offset and {"ret":0} is answered. The file was announced first
//   (request), and its completion is checked against size and MD5 (complete).
// - the signature image: POST /sign/<image|video>?...&fileSize=N&offset=O with header "token" and the raw bytes as
//   the body, written at the offset.
package com.zenrimex.rtc.server;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class JRTCUploadServer {

    static final int DEFAULT_BLOCK_SIZE = 64 * 1024;
    private static final Pattern FIELD_NAME = Pattern.compile("; name=\"([^\"]*)\"");

    /** One file being uploaded (or the signature image). */
    static final class Upload {
        final String token = UUID.randomUUID().toString();
        final String oid;
        final String name;
        final String md5;
        final boolean sign;
        long size;
        long received;
        File file;

        Upload(String oid, String name, String md5, long size, File file, boolean sign) {
            this.oid = oid;
            this.name = name;
            this.md5 = md5;
            this.size = size;
            this.file = file;
            this.sign = sign;
        }
    }

    private final ServerSocket socket;
    private final File dir;
    private final Map<String, Upload> uploads = new HashMap<>();
    private int counter;
    int blockSize = DEFAULT_BLOCK_SIZE;
    private int errorRet;
    private String errorMsg;
    private int errorAfter;
    private Upload lastSign;

    JRTCUploadServer() throws IOException {
        socket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        dir = Files.createTempDirectory("jrtc-uploads").toFile();
        Thread thread = new Thread(this::acceptLoop, "jrtc-upload-server");
        thread.setDaemon(true);
        thread.start();
    }

    String url(String path) {
        return "http://127.0.0.1:" + socket.getLocalPort() + path;
    }

    File getDir() {
        return dir;
    }

    /** Finds the upload of the same file (to resume it) or starts a new one. */
    synchronized Upload request(String name, String md5, long size) {
        for (Upload u : uploads.values()) {
            if (!u.sign && u.name.equals(name) && u.size == size && sameMd5(u.md5, md5)) {
                return u;
            }
        }
        File file = new File(dir, new File(name).getName());
        file.delete();
        Upload u = new Upload("oid-" + (++counter), name, md5, size, file, false);
        uploads.put(u.token, u);
        return u;
    }

    /** Checks a finished upload; returns null when it is whole, or what is wrong. */
    synchronized String complete(String serverOid, long size, String md5) {
        for (Upload u : uploads.values()) {
            if (!u.sign && u.oid.equals(serverOid)) {
                if (size != u.size || u.received != u.size || u.file.length() != u.size) {
                    return "size mismatch: " + u.file.length() + " of " + size + " bytes held";
                }
                try {
                    return sameMd5(md5(u.file), md5) ? null : "md5 mismatch";
                } catch (IOException e) {
                    return "cannot read the stored file: " + e.getMessage();
                }
            }
        }
        return "unknown upload " + serverOid;
    }

    /** Opens an upload for a signature image; its token is the sign uuid, its oid the file uid. */
    synchronized Upload expectSign() {
        Upload u = new Upload("sign-" + (++counter), "", "", 0, null, true);
        uploads.put(u.token, u);
        return u;
    }

    synchronized File getSignImage() {
        return lastSign != null ? lastSign.file : null;
    }

    synchronized void setError(int ret, String msg, int afterBlocks) {
        errorRet = ret;
        errorMsg = msg;
        errorAfter = afterBlocks;
    }

    synchronized void clear() {
        uploads.clear();
        lastSign = null;
        errorRet = 0;
        blockSize = DEFAULT_BLOCK_SIZE;
        deleteAll(dir);
    }

    private static void deleteAll(File folder) {
        File[] files = folder.listFiles();
        if (files != null) {
            for (File f : files) {
                deleteAll(f);
                f.delete();
            }
        }
    }

    private void acceptLoop() {
        while (!socket.isClosed()) {
            try {
                Socket connection = socket.accept();
                Thread thread = new Thread(() -> handle(connection), "jrtc-upload-connection");
                thread.setDaemon(true);
                thread.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void handle(Socket connection) {
        try (Socket s = connection) {
            InputStream in = new BufferedInputStream(s.getInputStream());
            String[] requestLine = readLine(in).split(" ");
            Map<String, String> headers = new HashMap<>();
            for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
                int colon = line.indexOf(':');
                headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
            }
            byte[] body = new byte[Integer.parseInt(headers.getOrDefault("content-length", "0"))];
            for (int n = 0; n < body.length; ) {
                int read = in.read(body, n, body.length - n);
                if (read < 0) {
                    throw new IOException("body cut short");
                }
                n += read;
            }
            String target = requestLine[1];
            String reply;
            if (target.startsWith("/upload")) {
                reply = block(headers.get("content-type"), body);
            } else if (target.startsWith("/sign/")) {
                reply = sign(target, headers.get("token"), body);
            } else {
                reply = ret(404, "no such path " + target);
            }
            byte[] out = reply.getBytes(StandardCharsets.UTF_8);
            OutputStream os = s.getOutputStream();
            os.write(("HTTP/1.1 200 OK\r\nContent-Type: application/json\r\nContent-Length: " + out.length
                    + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            os.write(out);
            os.flush();
        } catch (IOException | RuntimeException e) {
            // A broken request or connection gets no answer; the client sees the error.
        }
    }

    private synchronized String block(String contentType, byte[] body) throws IOException {
        int b = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (b < 0) {
            return ret(400, "not multipart/form-data");
        }
        Map<String, String> fields = new HashMap<>();
        byte[] data = null;
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split(Pattern.quote("--" + contentType.substring(b + 9)))) {
            int headEnd = part.indexOf("\r\n\r\n");
            Matcher name = FIELD_NAME.matcher(headEnd < 0 ? "" : part.substring(0, headEnd));
            if (!name.find()) {
                continue;
            }
            String value = part.substring(headEnd + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            if ("file".equals(name.group(1))) {
                data = value.getBytes(StandardCharsets.ISO_8859_1);
            } else {
                fields.put(name.group(1), value);
            }
        }
        Upload u = uploads.get(fields.get("token"));
        if (u == null || u.sign) {
            return ret(1, "invalid token");
        }
        long offset = Long.parseLong(fields.get("offset"));
        if (data == null) {
            return ret(2, "no file part");
        }
        if (Long.parseLong(fields.get("size")) != u.size || !sameMd5(u.md5, fields.get("hash"))) {
            return ret(3, "size or hash differs from the announced file");
        }
        if (offset > u.received || offset + data.length > u.size) {
            return ret(4, "block at " + offset + " does not follow the " + u.received + " bytes held");
        }
        if (errorRet != 0) {
            if (errorAfter > 0) {
                errorAfter--;
            } else {
                int r = errorRet;
                errorRet = 0;
                return ret(r, errorMsg);
            }
        }
        write(u.file, offset, data);
        u.received = Math.max(u.received, offset + data.length);
        return "{\"ret\":0}";
    }

    private synchronized String sign(String target, String token, byte[] body) throws IOException {
        Upload u = uploads.get(token);
        if (u == null || !u.sign) {
            return ret(1, "invalid token");
        }
        Map<String, String> query = new HashMap<>();
        int q = target.indexOf('?');
        for (String pair : q < 0 ? new String[0] : target.substring(q + 1).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), decode(pair.substring(eq + 1)));
            }
        }
        long offset = Long.parseLong(query.getOrDefault("offset", "0"));
        if (offset > u.received) {
            return ret(4, "data at " + offset + " does not follow the " + u.received + " bytes held");
        }
        if (u.file == null) {
            String name = query.get("fileName");
            File signDir = new File(dir, "sign");
            signDir.mkdirs();
            u.file = new File(signDir, name == null || name.isEmpty() ? u.oid + ".jpg" : new File(name).getName());
            u.file.delete();
        }
        write(u.file, offset, body);
        u.received = offset + body.length;
        u.size = Long.parseLong(query.getOrDefault("fileSize", String.valueOf(u.received)));
        lastSign = u;
        return "{\"ret\":0,\"fileUid\":\"" + u.oid + "\",\"received\":" + u.received + "}";
    }

    private static String ret(int ret, String msg) {
        return "{\"ret\":" + ret + ",\"msg\":\"" + msg.replace("\"", "'") + "\"}";
    }

    private static void write(File file, long offset, byte[] data) throws IOException {
        try (RandomAccessFile f = new RandomAccessFile(file, "rw")) {
            f.seek(offset);
            f.write(data);
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c = in.read(); c != '\n'; c = in.read()) {
            if (c < 0) {
                throw new IOException("connection closed");
            }
            if (c != '\r') {
                line.write(c);
            }
        }
        return new String(line.toByteArray(), StandardCharsets.ISO_8859_1);
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    /** Compares two MD5 hex strings by value, so case and dropped leading zeros do not matter. */
    private static boolean sameMd5(String a, String b) {
        try {
            return a != null && b != null && new BigInteger(a, 16).equals(new BigInteger(b, 16));
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private static String md5(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
                digest.update(buffer, 0, n);
            }
            return String.format("%032x", new BigInteger(1, digest.digest()));
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }
}
