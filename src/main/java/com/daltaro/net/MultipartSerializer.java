/*
 * Builds a multipart/form-data body for MultipartPost. Callers set the text fields and the files
 * by field name, and write then streams each text part, then each file part, then the closing
 * boundary, in that order. Text parts are sent as UTF-8 plain text, and each file part gets a
 * content type guessed from its file name. Both maps are read only when write runs.
 */
package com.daltaro.net;

import android.net.Uri;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.util.Map;

/**
 * Writes a multipart/form-data body: one part per text field, then one per file. The boundary is
 * the one ApiRequest declares in the Content-Type header.
 */
public class MultipartSerializer {

    static final String BOUNDARY = "514y481u1830l";
    private static final String LINE_END = "\r\n";
    private static final String TWO_HYPHENS = "--";

    private Map<String, String> postData;
    /** Field name to local file path. */
    private Map<String, String> uploadFiles;

    public void setPostData(Map<String, String> postData) {
        this.postData = postData;
    }

    public void setUploadFiles(Map<String, String> uploadFiles) {
        this.uploadFiles = uploadFiles;
    }

    /**
     * Fields whose value is null are left out. A file path may also be a file:// URI.
     */
    void write(DataOutputStream out) throws IOException {
        if (postData != null) {
            for (Map.Entry<String, String> entry : postData.entrySet()) {
                if (entry.getValue() == null) {
                    continue;
                }
                writeAscii(out, TWO_HYPHENS + BOUNDARY + LINE_END);
                // Names and values from the caller go out as UTF-8 bytes. writeAscii keeps only
                // the low byte of each char, so it is used only for fixed markup.
                writeUtf8(out, "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINE_END);
                writeAscii(out, "Content-Type: text/plain; charset=UTF-8" + LINE_END + LINE_END);
                writeUtf8(out, entry.getValue());
                writeAscii(out, LINE_END);
            }
        }
        if (uploadFiles != null) {
            for (Map.Entry<String, String> entry : uploadFiles.entrySet()) {
                if (entry.getValue() == null) {
                    continue;
                }
                File file = toFile(entry.getValue());
                // An unknown extension gives null here, and the part then falls back to
                // application/octet-stream.
                String contentType = URLConnection.guessContentTypeFromName(file.getName());
                writeAscii(out, TWO_HYPHENS + BOUNDARY + LINE_END);
                writeUtf8(out, "Content-Disposition: form-data; name=\"" + entry.getKey()
                        + "\"; filename=\"" + file.getName() + "\"" + LINE_END);
                writeAscii(out, "Content-Type: " + (contentType != null ? contentType : "application/octet-stream")
                        + LINE_END + LINE_END);
                // A missing or unreadable file throws IOException here, after this part's headers
                // have already been written.
                copy(file, out);
                writeAscii(out, LINE_END);
            }
        }
        // The closing boundary ends with two extra hyphens, and it is written even when both maps
        // are null.
        writeAscii(out, TWO_HYPHENS + BOUNDARY + TWO_HYPHENS + LINE_END);
        out.flush();
    }

    private static File toFile(String path) {
        if (path.startsWith("file:")) {
            return new File(Uri.parse(path).getPath());
        }
        return new File(path);
    }

    private static void copy(File file, DataOutputStream out) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            // Copies in 8 KB chunks, and the finally closes the input even if a write fails.
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            in.close();
        }
    }

    private static void writeAscii(DataOutputStream out, String text) throws IOException {
        out.writeBytes(text);
    }

    private static void writeUtf8(DataOutputStream out, String text) throws IOException {
        out.write(text.getBytes("UTF-8"));
    }
}
