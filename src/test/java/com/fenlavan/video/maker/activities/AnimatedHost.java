package com.fenlavan.video.maker.activities;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Host and test-data pieces for the animated video tests: MediaPlayer media info read from the file
 * itself (ffprobe), photos, tones and frames made on the spot, a frame server, ffprobe output.
 */
final class AnimatedHost {

    private AnimatedHost() {
    }

    /** MediaPlayer gets the real length of any audio file it is given, as a device would. */
    static void mediaInfoFromFiles() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            try {
                Field field = DataSource.class.getDeclaredField("dataSource");
                field.setAccessible(true);
                File file = new File((String) field.get(source));
                if (!file.isFile()) {
                    return null;
                }
                String seconds = run("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0", file.getPath());
                return new ShadowMediaPlayer.MediaInfo((int) (Double.parseDouble(seconds.trim()) * 1000), 0);
            } catch (Exception e) {
                return null;
            }
        });
    }

    /** A photo: background colour with a disc of another colour. */
    static File photo(File file, int background, int disc, int width, int height) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(background);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(disc);
        canvas.drawCircle(width / 2f, height / 2f, Math.min(width, height) / 3f, paint);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** A sine tone of the given length, as an mp3. */
    static File tone(File file, int seconds) throws IOException, InterruptedException {
        file.getParentFile().mkdirs();
        run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "sine=frequency=440:duration=" + seconds, file.getPath());
        return file;
    }

    /** ffprobe's view of a file: one line per stream (type, width and height, duration), then the duration. */
    static String probe(File file) throws IOException, InterruptedException {
        return run("ffprobe", "-v", "error", "-show_entries", "format=duration:stream=codec_type,width,height,duration",
                "-of", "csv=p=0", file.getPath());
    }

    static String run(String... command) throws IOException, InterruptedException {
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        StringBuilder out = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
            String line;
            while ((line = reader.readLine()) != null) {
                out.append(line).append('\n');
            }
        }
        process.waitFor();
        return out.toString();
    }

    /** A 300 x 300 frame overlay as PNG: an opaque border of the given colour round a clear window. */
    static byte[] framePng(int border) {
        Bitmap frame = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        frame.eraseColor(border);
        for (int y = 30; y < 270; y++) {
            frame.setPixels(new int[240], 0, 240, 30, y, 240, 1);
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        frame.compress(Bitmap.CompressFormat.PNG, 100, png);
        return png.toByteArray();
    }

    /**
     * The frame server (frame_server_url, this machine) for one frame: the frames/ folder's index
     * page lists it; its folder holds frame.png, thumb.png and dimen.txt.
     */
    static AutoCloseable frameServer(String name, byte[] png) throws IOException {
        HttpServer server = HttpServer.create();
        for (int i = 0; server.getAddress() == null; i++) {
            try {
                server.bind(new InetSocketAddress("127.0.0.1", 8089), 0);
            } catch (java.net.BindException e) {
                // Another test's frame server still holds the port.
                if (i == 100) throw e;
                try { Thread.sleep(200); } catch (InterruptedException stop) { throw new IOException(stop); }
            }
        }
        server.createContext("/frames/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            byte[] body = path.endsWith(".png") ? png : path.endsWith("dimen.txt") ? "5 5 5 5".getBytes()
                    : ("<a href=\"" + name + "/\">" + name + "/</a>").getBytes();
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return () -> server.stop(0);
    }

    /** Runs the code with System.exit stopped; the SecurityException that stopped it, or null. */
    static Throwable exitOf(Runnable code) {
        SecurityManager host = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            @Override
            public void checkPermission(java.security.Permission permission) {
            }
        });
        Throwable exit = null;
        try {
            code.run();
        } catch (RuntimeException e) {
            exit = e;
        } finally {
            System.setSecurityManager(host);
        }
        while (exit != null && !(exit instanceof SecurityException)) {
            exit = exit.getCause();
        }
        return exit;
    }
}
