// Stand-in for Fast Android Networking's com.androidnetworking.common.ANRequest and its builders
// (not served by a registry). Requests run through HttpURLConnection on a small pool of
// background threads, higher Priority first; every listener is called on the main thread.
package com.androidnetworking.common;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.DownloadListener;
import com.androidnetworking.interfaces.DownloadProgressListener;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.androidnetworking.interfaces.UploadProgressListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

public class ANRequest {
    private static final AtomicLong SEQUENCE = new AtomicLong();
    private static final ThreadPoolExecutor EXECUTOR = new ThreadPoolExecutor(3, 3, 0,
            TimeUnit.SECONDS, new PriorityBlockingQueue<Runnable>(), r -> {
        Thread t = new Thread(r, "ANRequest");
        t.setDaemon(true);
        return t;
    });

    private final Builder<?> b;
    private UploadProgressListener uploadProgressListener;
    private DownloadProgressListener downloadProgressListener;

    private ANRequest(Builder<?> builder) {
        this.b = builder;
    }

    public ANRequest setUploadProgressListener(UploadProgressListener listener) {
        this.uploadProgressListener = listener;
        return this;
    }

    public ANRequest setDownloadProgressListener(DownloadProgressListener listener) {
        this.downloadProgressListener = listener;
        return this;
    }

    /** Sends the request; the answer must be a JSON object, else onError with "parseError". */
    public void getAsJSONObject(final JSONObjectRequestListener listener) {
        submit(() -> {
            try {
                String body = new String(execute(null), StandardCharsets.UTF_8);
                final JSONObject json;
                try {
                    json = new JSONObject(body);
                } catch (JSONException e) {
                    throw new ANError("parseError", 0, body, e);
                }
                deliver(() -> listener.onResponse(json));
            } catch (final ANError e) {
                deliver(() -> listener.onError(e));
            }
        });
    }

    /** Saves the answer as dirPath/fileName; a failed download leaves no file behind. */
    public void startDownload(final DownloadListener listener) {
        submit(() -> {
            try {
                execute(new File(b.dirPath, b.fileName));
                deliver(listener::onDownloadComplete);
            } catch (final ANError e) {
                deliver(() -> listener.onError(e));
            }
        });
    }

    private void submit(Runnable work) {
        EXECUTOR.execute(new Task(b.priority, SEQUENCE.getAndIncrement(), work));
    }

    private static void deliver(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /** Returns the body, or writes it to saveTo (and returns null). */
    private byte[] execute(File saveTo) throws ANError {
        HttpURLConnection c = null;
        try {
            String url = b.url;
            if (!b.query.isEmpty()) url += (url.contains("?") ? "&" : "?") + encode(b.query);
            c = (HttpURLConnection) new URL(url).openConnection();
            c.setConnectTimeout(15000);
            c.setReadTimeout(30000);
            if (b.form != null) {
                byte[] body = encode(b.form).getBytes(StandardCharsets.UTF_8);
                c.setRequestMethod("POST");
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
                c.setFixedLengthStreamingMode(body.length);
                try (OutputStream out = c.getOutputStream()) {
                    out.write(body);
                }
            } else if (b.files != null) {
                writeMultipart(c);
            }
            int code = c.getResponseCode();
            if (code >= 400) {
                InputStream err = c.getErrorStream();
                String body = err == null ? "" : new String(readAll(err), StandardCharsets.UTF_8);
                throw new ANError("responseFromServerError", code, body, null);
            }
            try (InputStream in = c.getInputStream()) {
                if (saveTo == null) return readAll(in);
                download(in, c.getContentLengthLong(), saveTo);
                return null;
            }
        } catch (IOException e) {
            throw new ANError("connectionError", 0, null, e);
        } finally {
            if (c != null) c.disconnect();
        }
    }

    private void download(InputStream in, long total, File saveTo) throws IOException {
        File dir = saveTo.getParentFile();
        if (dir != null) dir.mkdirs();
        try (OutputStream out = new FileOutputStream(saveTo)) {
            byte[] buf = new byte[4096];
            long done = 0;
            for (int n; (n = in.read(buf)) != -1; ) {
                out.write(buf, 0, n);
                done += n;
                if (downloadProgressListener != null) {
                    final long sofar = done;
                    deliver(() -> downloadProgressListener.onProgress(sofar, total));
                }
            }
        } catch (IOException e) {
            saveTo.delete();
            throw e;
        }
    }

    private void writeMultipart(HttpURLConnection c) throws IOException {
        String boundary = "ANBoundary" + System.nanoTime();
        Map<byte[], File> parts = new LinkedHashMap<>(); // part head -> file (null: head is whole part)
        for (Map.Entry<String, String> e : b.multipart.entrySet()) {
            parts.put(utf8("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
                    + "\"\r\nContent-Type: text/plain; charset=utf-8\r\n\r\n" + e.getValue() + "\r\n"), null);
        }
        for (Map.Entry<String, File> e : b.files.entrySet()) {
            File f = e.getValue();
            String type = URLConnection.guessContentTypeFromName(f.getName());
            parts.put(utf8("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
                    + "\"; filename=\"" + f.getName() + "\"\r\nContent-Type: "
                    + (type != null ? type : "application/octet-stream") + "\r\n\r\n"), f);
        }
        byte[] end = utf8("--" + boundary + "--\r\n");
        long total = end.length;
        for (Map.Entry<byte[], File> p : parts.entrySet()) {
            total += p.getKey().length + (p.getValue() != null ? p.getValue().length() + 2 : 0);
        }
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        c.setFixedLengthStreamingMode(total);
        long sent = 0;
        try (OutputStream out = c.getOutputStream()) {
            for (Map.Entry<byte[], File> p : parts.entrySet()) {
                out.write(p.getKey());
                sent += p.getKey().length;
                if (p.getValue() == null) continue;
                try (InputStream in = new FileInputStream(p.getValue())) {
                    byte[] buf = new byte[8192];
                    for (int n; (n = in.read(buf)) != -1; ) {
                        out.write(buf, 0, n);
                        sent += n;
                        uploadProgress(sent, total);
                    }
                }
                out.write(utf8("\r\n"));
                sent += 2;
            }
            out.write(end);
            uploadProgress(total, total);
        }
    }

    private void uploadProgress(final long sent, final long total) {
        final UploadProgressListener l = uploadProgressListener;
        if (l != null) deliver(() -> l.onProgress(sent, total));
    }

    private static byte[] utf8(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    private static String encode(Map<String, String> params) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (sb.length() > 0) sb.append('&');
            sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
        }
        return sb.toString();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) != -1; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** Queue entry: higher priority first, then first come first served. */
    private static class Task implements Runnable, Comparable<Task> {
        final Priority priority;
        final long sequence;
        final Runnable work;

        Task(Priority priority, long sequence, Runnable work) {
            this.priority = priority;
            this.sequence = sequence;
            this.work = work;
        }

        @Override
        public void run() {
            work.run();
        }

        @Override
        public int compareTo(Task o) {
            int byPriority = o.priority.compareTo(priority);
            return byPriority != 0 ? byPriority : Long.compare(sequence, o.sequence);
        }
    }

    /** The settings every request has; the tag is accepted as the app sets it, never used. */
    @SuppressWarnings("unchecked")
    public static class Builder<T extends Builder<T>> {
        final String url;
        final Map<String, String> query = new LinkedHashMap<>();
        Map<String, String> form;
        Map<String, String> multipart;
        Map<String, File> files;
        String dirPath;
        String fileName;
        Priority priority = Priority.MEDIUM;

        Builder(String url) {
            this.url = url;
        }

        public T addQueryParameter(String key, String value) {
            query.put(key, value);
            return (T) this;
        }

        /**
         * The tag is dropped, so no request can be found or cancelled by its tag here. In the
         * library, AndroidNetworking.cancel(tag) cancels the requests that carry that tag.
         */
        public T setTag(Object tag) {
            return (T) this;
        }

        public T setPriority(Priority priority) {
            this.priority = priority;
            return (T) this;
        }

        public ANRequest build() {
            return new ANRequest(this);
        }
    }

    public static class GetRequestBuilder extends Builder<GetRequestBuilder> {
        public GetRequestBuilder(String url) {
            super(url);
        }
    }

    public static class PostRequestBuilder extends Builder<PostRequestBuilder> {
        public PostRequestBuilder(String url) {
            super(url);
            form = new LinkedHashMap<>();
        }

        public PostRequestBuilder addBodyParameter(String key, String value) {
            form.put(key, value);
            return this;
        }
    }

    public static class MultiPartBuilder extends Builder<MultiPartBuilder> {
        public MultiPartBuilder(String url) {
            super(url);
            multipart = new LinkedHashMap<>();
            files = new LinkedHashMap<>();
        }

        public MultiPartBuilder addMultipartParameter(String key, String value) {
            multipart.put(key, value);
            return this;
        }

        public MultiPartBuilder addMultipartFile(String key, File file) {
            files.put(key, file);
            return this;
        }
    }

    public static class DownloadBuilder extends Builder<DownloadBuilder> {
        public DownloadBuilder(String url, String dirPath, String fileName) {
            super(url);
            this.dirPath = dirPath;
            this.fileName = fileName;
        }
    }
}
