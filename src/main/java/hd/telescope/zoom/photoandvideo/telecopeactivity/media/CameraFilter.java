/*
 * A GPUImageFilter subclass that adds only a static accessor for CameraController.encodedValue.
 */
package hd.telescope.zoom.photoandvideo.telecopeactivity.media;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class CameraFilter extends GPUImageFilter {
    public static String getEncodedValue() {
        return CameraController.encodedValue;
    }
}
