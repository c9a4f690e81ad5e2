// Stands in for Luban (top.zibin.luban), the image compressor: re-encodes the image as JPEG with Bitmap.compress.
package top.zibin.luban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Unlike Luban, which compresses on a background thread, this stub decodes the full-size image and
 * writes it as JPEG. It skips Luban's downscaling to a computed size and its rotation by the
 * image's EXIF orientation.
 */
public class Luban {

    private static final int QUALITY = 60;

    public static Builder with(Context context) {
        return new Builder();
    }

    public static class Builder {
        private String path;
        /**
         * Starts at 0, so unless ignoreBy is called every non-empty file is re-encoded, whereas
         * Luban by default passes on images of up to 100 KB unchanged.
         */
        private int ignoreSizeKb;
        private String targetDir;
        private OnCompressListener listener;

        public Builder load(String path) {
            this.path = path;
            return this;
        }

        /** Images of at most this many KB are passed on as they are. */
        public Builder ignoreBy(int sizeKb) {
            this.ignoreSizeKb = sizeKb;
            return this;
        }

        public Builder setTargetDir(String targetDir) {
            this.targetDir = targetDir;
            return this;
        }

        public Builder setCompressListener(OnCompressListener listener) {
            this.listener = listener;
            return this;
        }

        /** Compresses on the calling thread and then reports to the listener. */
        public void launch() {
            listener.onStart();
            File result;
            try {
                result = compress();
            } catch (Exception e) {
                listener.onError(e);
                return;
            }
            listener.onSuccess(result);
        }

        private File compress() throws IOException {
            File source = new File(path);
            if (source.length() <= ignoreSizeKb * 1024L) {
                return source;
            }
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            if (bitmap == null) {
                throw new IOException("cannot decode image " + path);
            }
            File dir = new File(targetDir);
            dir.mkdirs();
            File target = File.createTempFile("luban", ".jpg", dir);
            try (OutputStream out = new FileOutputStream(target)) {
                if (!bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, out)) {
                    throw new IOException("cannot compress image " + path);
                }
            } finally {
                bitmap.recycle();
            }
            return target;
        }
    }
}
