/*
 * Start only opens the path, ignoring width and height; stop closes it once.
 */
package jp.co.cyberagent.android.gpuimage;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stand-in for a movie writer filter that no served GPUImage holds. Its encoder, fed by the GL
 * renderer, can't run here: it passes frames through as a plain filter, creates the file at the
 * path on start and closes it on stop, writing no frames.
 */
public class GPUImageMovieWriter extends GPUImageFilter {

    private FileOutputStream output;

    public void startRecording(String path, int width, int height) {
        try {
            output = new FileOutputStream(path);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public void stopRecording() {
        try {
            if (output != null) {
                output.close();
                output = null;
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
