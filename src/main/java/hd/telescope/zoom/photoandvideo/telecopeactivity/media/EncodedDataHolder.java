/*
 * Returns the current value of PhotoFileList.encodedData through a static getter.
 */
package hd.telescope.zoom.photoandvideo.telecopeactivity.media;

public class EncodedDataHolder {

    public static String getEncodedData() {
        return PhotoFileList.encodedData;
    }
}
