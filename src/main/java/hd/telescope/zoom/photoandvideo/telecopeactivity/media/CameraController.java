/*
 * Wraps the legacy android.hardware.Camera API for one activity and feeds the opened camera into a
 * GPUImageView for filtered preview. setGpuImageView must run before openCamera, because
 * openCamera hands the camera, the rotation from getDisplayOrientation and a front-facing mirror
 * flag to that view. switchCamera pairs releaseCamera with openCamera around a change of cameraId.
 * The two focus helpers act on whichever camera is currently open.
 */
package hd.telescope.zoom.photoandvideo.telecopeactivity.media;

import android.app.Activity;
import android.hardware.Camera;
import android.view.Surface;
import android.widget.Toast;

import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

public class CameraController {

    /**
     * Public and read by CameraFilter.getEncodedValue.
     */
    public static String encodedValue = "MTAyOTM4NDc1NnFwd29laXJ1dHl6b29t";

    private Activity activity;

    private Camera camera;
    /**
     * Fixed at construction; switchCamera does nothing unless this is above one.
     */
    public final int cameraCount;

    /**
     * Starts at 0, the first camera; switchCamera advances it modulo cameraCount.
     */
    private int cameraId;

    private GPUImageView gpuImageView;

    public CameraController(Activity activity) {
        this.activity = activity;
        cameraCount = Camera.getNumberOfCameras();
    }

    public void enableContinuousPicture() {
        try {
            // Any exception here, including one from having no open camera, is caught and only
            // printed, so the focus mode stays unchanged.
            Camera.Parameters parameters = this.camera.getParameters();
            List<String> focusModes = parameters.getSupportedFocusModes();
            if(focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)){
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            }
            // Clear the focus areas
            if(parameters.getMaxNumFocusAreas() > 0){
                // Passing null lets the driver choose the focus areas again, so continuous focus
                // is not tied to an earlier area.
                parameters.setFocusAreas(null);
            }
            // Parameters is a copy, so nothing changes on the device until it is written back
            // here.
            this.camera.setParameters(parameters);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same steps as enableContinuousPicture, but with the continuous video focus mode.
     */
    public void enableContinuousVideo() {
        try {
            Camera.Parameters parameters = this.camera.getParameters();
            // Set continuous autofocus
            List<String> focusModes = parameters.getSupportedFocusModes();
            if(focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)){
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            }
            // Clear the focus areas
            if(parameters.getMaxNumFocusAreas() > 0){
                parameters.setFocusAreas(null);
            }
            this.camera.setParameters(parameters);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Camera getCamera() {
        return camera;
    }

    /**
     * Calculate the angle that the preview image needs to be rotated
     * to match the current display rotation.
     */
    public int getDisplayOrientation(Activity activity, int cameraId) {
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        int degrees = 0;

        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }

        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);

        int result;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // Example: a front camera with orientation 270 and a display rotated 90 gives (270 +
            // 90) % 360 = 0.
            result = (info.orientation + degrees) % 360;
        } else {  // back-facing
            // Adding 360 keeps the result non-negative. Example: a back camera with orientation 90
            // and a display rotated 180 gives (90 - 180 + 360) % 360 = 270.
            result = (info.orientation - degrees + 360) % 360;
        }
        return result;
    }

    public void openCamera() {
        try {
            // If opening or any later step throws (for example, because the camera is busy or
            // gpuImageView is unset), the catch shows a toast. camera keeps whatever Camera.open
            // had returned.
            camera = Camera.open(cameraId);
            Camera.Parameters parameters = camera.getParameters();

            List<String> focusModes = parameters.getSupportedFocusModes();
            if(focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)){
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            }
            camera.setParameters(parameters);

            int rotation = getDisplayOrientation(activity, cameraId);

            Camera.CameraInfo info =
                    new Camera.CameraInfo();
            Camera.getCameraInfo(cameraId, info);
            boolean flipHorizontal = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;

            // The last two arguments mirror a front camera horizontally and never flip vertically.
            gpuImageView.getGPUImage().setUpCamera(camera, rotation, flipHorizontal, false);

        } catch (Exception e) {
            Toast.makeText(activity, "Unable to open the camera", Toast.LENGTH_LONG).show();
        }
    }

    public void releaseCamera() {
        if (camera != null) {
            // The preview callback is cleared before release, so no frames are delivered to a
            // released camera.
            camera.setPreviewCallback(null);
            camera.release();        // release the camera for other applications
            // Nulling the field makes a repeated call a no-op through the null check.
            camera = null;
        }
    }


    public void setGpuImageView(GPUImageView gpuImageView) {
        this.gpuImageView = gpuImageView;
    }

    public void switchCamera() {
        //check for multiple cameras
        if (cameraCount > 1) {
            releaseCamera();

            //swap the id of the camera to be used
            cameraId = (cameraId + 1) % cameraCount;

            openCamera();
        }
    }
}
