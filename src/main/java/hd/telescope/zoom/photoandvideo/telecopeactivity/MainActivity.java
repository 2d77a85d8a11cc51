/*
 * Runs a camera screen that shows the live preview through a GPU filter chain of scale, exposure,
 * optional zero saturation and a movie writer, so digital zoom, brightness and black-and-white
 * apply to the preview, saved photos and recorded video alike. Held plus and minus buttons step
 * zoom and exposure, and tapping the preview runs an autofocus pass. The capture button or either
 * volume key saves a frame, while the record button toggles an MP4 recording with a running
 * duration label. onResume builds a new preview view, opens the camera and rebuilds the filter
 * chain, and onPause undoes this, stopping any recording first. Opening the gallery needs a
 * network connection and may first show an interstitial ad, with adClosed keeping onResume from
 * rebuilding the camera while that hand-off runs.
 */
package hd.telescope.zoom.photoandvideo.telecopeactivity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.opengl.Matrix;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import hd.telescope.zoom.photoandvideo.Activity.Category_Activity;
import hd.telescope.zoom.photoandvideo.R;
import hd.telescope.zoom.photoandvideo.common.LoadingDialog;
import hd.telescope.zoom.photoandvideo.common.NetworkChecker;
import hd.telescope.zoom.photoandvideo.common.PreferenceStore;
import hd.telescope.zoom.photoandvideo.telecopeactivity.media.CameraController;
import hd.telescope.zoom.photoandvideo.telecopeactivity.media.PhotoFileList;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.cyberagent.android.gpuimage.GPUImageExposureFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageMovieWriter;
import jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageTransformFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView recordButton;
    private ImageView captureButton;
    private ImageView switchCameraButton;
    private RelativeLayout rootLayout;
    private GPUImageView gpuImageView;
    private TextView colorButton;
    private TextView bwButton;
    private ImageView focusImage;
    private ImageView flashButton;
    /**
     * True from ACTION_DOWN until ACTION_UP or ACTION_CANCEL on a zoom or exposure button;
     * holdRepeat reads it to decide whether to keep repeating.
     */
    boolean touching = false;
    BroadcastReceiver receiver = new NoopReceiver();
    /**
     * Amount added or removed per repeat; it grows by 0.1 every 100 ms while a button is held and
     * drops back to 0.1 once the hold ends.
     */
    float stepSize = 0.1f;
    View.OnTouchListener touchListener = new ButtonTouchListener();
    /**
     * Gates tap-to-focus in TapListener; set back to true on every ACTION_UP.
     */
    private boolean touchEnabled = true;
    private View animView;
    private ProgressBar zoomBar;
    private ProgressBar ampBar;
    private CameraController cameraController;

    /**
     * Value fed to the exposure filter, kept within -2 to 5 by setExposure.
     */
    private float exposure = 0;
    /**
     * Scale applied by the transform filter: the part of the zoom the camera hardware does not
     * provide, or 1 when the hardware covers it.
     */
    private float zoomScale = 1;
    /**
     * Requested zoom factor, kept within 1 to 30 by setZoom and shown as the "N.Nx" label.
     */
    private float zoom = 1;
    private TextView durationText;
    private TextView exposurePercentText;
    private TextView zoomText;
    /**
     * Seconds counted by the duration task; written on the timer thread and read on the UI thread.
     */
    private long elapsedSeconds = 0;
    private Handler handler = new Handler();

    private TimerTask durationTask;
    private View bottomBar;
    /**
     * These fields point to the filters of the chain currently on the preview; setColorFilter and
     * setBwFilter replace all of them each time.
     */
    private GPUImageTransformFilter transformFilter;
    private GPUImageExposureFilter exposureFilter;
    private GPUImageFilter filterGroup;
    private GPUImageMovieWriter movieWriter;
    private boolean flashOn;
    private OrientationEventListener orientationListener;
    /**
     * Rounded device orientation in degrees, set by orientationListener to 0, 90 or 270.
     */
    private int orientation;
    /**
     * Screen size in pixels from readScreenSize, used as the recording size; toggleRecording may
     * lower it to 720 by 1280.
     */
    private int screenWidth;
    private int screenHeight;
    //file
    File outputFile;

    private Timer timer;
    private boolean recording = false;
    /**
     * Set by the capture button; a grant with request code 100 only leads to a capture when this
     * is true.
     */
    private Boolean captureRequested = false;
    private ImageView galleryButton;

    private ImageLoader imageLoader;

    private PreferenceStore adConfig;
    private NetworkChecker networkChecker;

    private LoadingDialog loadingDialog;

    InterstitialAd interstitialAd;
    AdRequest adRequest;

    /**
     * True from a gallery tap until openGallery runs, so a failed or missing ad still leads to the
     * gallery.
     */
    private boolean galleryPending = false;
    /**
     * While true, onResume skips rebuilding the preview and reopening the camera; it is set before
     * the ad or gallery is shown and cleared in openGallery.
     */
    private boolean adClosed = false;

    /**
     * One shared instance, so focusAt can cancel a pending hide with removeCallbacks.
     */
    private Runnable hideFocusTask = new HideFocusTask();



    /**
     * Drives hold-to-repeat for the zoom and exposure buttons; it always consumes the event so the
     * button keeps receiving the gesture.
     */
    class ButtonTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touching = true;
                    // The first step is applied at once on press.
                    holdRepeat(v);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    touching = false;
                    break;
            }
            return true;
        }
    }


    // Repeats the button's step while it is held, growing the step each time
    private void holdRepeat(final View v) {

        if (touching) {
            switch (v.getId()) {
                case R.id.btnAmpPlus:
                    setExposure(exposure + stepSize);
                    break;
                case R.id.btnAmpMinus:
                    setExposure(exposure - stepSize);
                    break;
                case R.id.btnZoomPlus:
                    setZoom(zoom + stepSize);
                    break;
                case R.id.btnZoomMinus:
                    setZoom(zoom - stepSize);
                    break;
                default:
                    break;
            }
            // The repeat keeps posting itself until ACTION_UP or ACTION_CANCEL clears touching.
            // Nothing else stops it.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    // The step grows before the next call, so a hold applies 0.1, 0.2, 0.3, 0.4
                    // and the first four steps move the value by 1.0.
                    stepSize += 0.1;

                    holdRepeat(v);
                }
            }, 100);
        } else {
            // Reached by the pending repeat after the finger lifts, so the next press starts again
            // from 0.1.
            stepSize = 0.1f;
        }
    }

    /**
     * Turns the torch off and swaps the icon; it does nothing if the flash is already off or no
     * camera is open.
     */
    private void turnFlashOff() {
        if (flashOn) {
            if (cameraController.getCamera() != null) {
                flashButton.setImageResource(R.drawable.flash_off);
                Camera.Parameters params = cameraController.getCamera().getParameters();
                params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                cameraController.getCamera().setParameters(params);
                flashOn = false;
                refreshFlash();
            }
        }
    }

    /**
     * TORCH mode keeps the light on during preview and recording, not only at capture. A failing
     * camera call is logged and leaves flashOn false.
     */
    private void turnFlashOn() {
        try {
            if (!flashOn) {
                if (cameraController.getCamera() != null) {
                    flashButton.setImageResource(R.drawable.flash_on);

                    Camera.Parameters params =
                            cameraController.getCamera().getParameters();
                    params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                    cameraController.getCamera().setParameters(params);
                    flashOn = true;
                    refreshFlash();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void refreshFlash() {
    }

    /**
     * Splits the zoom between camera zoom and GPU scale. Below the last hardware ratio, the index
     * from findZoomIndex is used and the GPU scale is 1. At the last ratio the GPU scale makes up
     * the rest, e.g. zoom 10 with a top ratio of 400 gives a scale of 10 / 4.0 = 2.5.
     */
    private void applyZoom() {
        try {
            Camera.Parameters params = cameraController.getCamera().getParameters();

            if (params.isZoomSupported()) {
                List<Integer> ratios = params.getZoomRatios();

                // A missing ratio list is treated as a single 1x ratio, so findZoomIndex returns 0
                // and the whole zoom becomes GPU scale.
                if (ratios == null || ratios.size() == 0) {
                    ratios = new ArrayList<>();
                    ratios.add(100);
                }

                int zoomIdx = findZoomIndex(ratios);

                // setParameters is called only when the index changes, so hold repeats within the
                // same step leave the camera alone.
                if (params.getZoom() != zoomIdx) {
                    params.setZoom(zoomIdx);
                    cameraController.getCamera().setParameters(params);
                }

                if (zoomIdx < (ratios.size() - 1)) {
                    zoomScale = 1.0f;
                } else {
                    zoomScale = zoom / (ratios.get(zoomIdx) / 100.0f);
                }

            }
        } catch (Exception e) {
            // On a failed camera call zoomScale keeps the full zoom that setZoom set, as it also
            // does when zoom is unsupported, so the GPU scale does all of it.
            e.printStackTrace();
        }

        // Uniform scale on all three axes; since the transform filter comes before the movie
        // writer, recordings get the same zoom.
        float[] transform = new float[16];
        Matrix.setIdentityM(transform, 0);
        Matrix.scaleM(transform, 0, zoomScale, zoomScale, zoomScale);
        transformFilter.setTransform3D(transform);

        zoomText.setText(String.format(Locale.US, "%.1fx", zoom));

        // Zoom 1 to 30 maps to progress 0 to 290, e.g. 2.5x gives 15; the cast truncates.
        int progress = (int) ((zoom - 1.0f) * 10);

        zoomBar.setProgress(progress);
    }

    /**
     * Runs after a tap-focus pass. It returns the camera to the continuous mode that matches the
     * recording state, shows the result icon and hides it a second later.
     */
    class FocusCallback implements Camera.AutoFocusCallback {

        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            if (recording) {
                cameraController.enableContinuousVideo();
            } else {
                cameraController.enableContinuousPicture();
            }
            focusImage.setImageResource(
                    success ? R.drawable.focus_succeed : R.drawable.focus_failed);
            handler.postDelayed(hideFocusTask, 1000);
        }
    }

    class TapListener implements View.OnTouchListener {

        private float downX;
        private float downY;

        /**
         * Largest movement in pixels, on each axis, for a press and release to count as a tap.
         */
        private int touchSlop = 200;

        /**
         * The bound is inclusive: a move of exactly 200 px still counts as a tap.
         */
        private boolean isTapWithin(float x1, float x2, float y1, float y2) {
            float dx = Math.abs(x1 - x2);
            float dy = Math.abs(y1 - y2);
            return !(dx > touchSlop) && !(dy > touchSlop);
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Without a camera the event is not consumed.
            if (cameraController.getCamera() == null) {

                return false;
            }
            // Only single-finger gestures can focus.
            if (event.getPointerCount() == 1 && touchEnabled) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = event.getX();
                        downY = event.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                        if (isTapWithin(downX, event.getX(), downY, event.getY())) {
                            focusAt(event);
                        }
                        break;
                }
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {
                touchEnabled = true;
            }
            return true;
        }
    }

    /**
     * Centres the focus marker on the touch point and runs one autofocus pass in AUTO mode. The
     * touch point only positions the marker; the only parameter changed here is the focus mode.
     * Removing hideFocusTask first keeps an earlier pass from hiding the new marker.
     */
    void focusAt(MotionEvent event) {
        if (cameraController.getCamera() != null) {
            handler.removeCallbacks(hideFocusTask);
            focusImage.setX(event.getX() - (focusImage.getWidth() / 2));
            focusImage.setY(event.getY() - (focusImage.getHeight() / 2));
            focusImage.setImageResource(R.drawable.focus);
            focusImage.setVisibility(View.VISIBLE);
            try {
                Camera camera = cameraController.getCamera();
                camera.cancelAutoFocus();
                Camera.Parameters params = camera.getParameters();
                if (!params.getFocusMode().contentEquals(
                        Camera.Parameters.FOCUS_MODE_AUTO)) {
                    params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                }
                camera.cancelAutoFocus();
                camera.setParameters(params);
                // autoFocus needs the preview running, so it is restarted before the pass.
                camera.startPreview();
                Camera.AutoFocusCallback callback = new FocusCallback();
                camera.autoFocus(callback);
            } catch (Exception e) {

                e.printStackTrace();
                // A failure shows the failed icon and hides it after a second, the same as a
                // failed focus pass.
                focusImage.setImageResource(R.drawable.focus_failed);
                handler.postDelayed(hideFocusTask, 1000);
            }
        }
    }

    class HideFocusTask implements Runnable {

        @Override
        public void run() {
            focusImage.setVisibility(View.GONE);
        }
    }

    /**
     * Clamps to -2..5, applies the value to the filter, and maps it to bar progress 0..70 and a
     * percent of that range. Exposure 0 gives progress 20 and 2000 / 70, shown as "28.6%";
     * exposure 5 gives 70 and exactly 100, shown as "100%".
     */
    public void setExposure(float value) {
        exposure = value;
        if (exposure > 5.0f) {
            exposure = 5.0f;
        } else if (exposure < -2) {
            exposure = -2;
        }
        exposureFilter.setExposure(exposure);

        // The cast truncates toward zero.
        int progress = (int) ((exposure + 2.0f) * 10);

        ampBar.setProgress(progress);

        float percent = progress * 100;

        percent = percent / 70;

        if (percent == 100) {
            exposurePercentText.setText("100%");
        } else {


            exposurePercentText.setText(String.format(Locale.US, "%.1f%%", percent));

        }
    }

    /**
     * Clamps to 1..30 and starts with the whole zoom as GPU scale; applyZoom then moves as much of
     * it as it can to the camera.
     */
    public void setZoom(float z) {
        zoom = z;
        if (zoom > 30) {
            zoom = 30;
        } else if (zoom < 1) {
            zoom = 1;
        }
        zoomScale = zoom;
        applyZoom();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int action = event.getAction();
        int keyCode = event.getKeyCode();
        switch (keyCode) {

            case KeyEvent.KEYCODE_VOLUME_UP:
                if (action == KeyEvent.ACTION_DOWN) {
                    capturePhoto();
                }
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (action == KeyEvent.ACTION_DOWN) {
                    capturePhoto();
                }
                return true;
            default:
                return super.dispatchKeyEvent(event);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature has to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main);




        readScreenSize();
        loadingDialog = new LoadingDialog(this);
        Log.e("mainactivity", "onCreate: ");


        adConfig = new PreferenceStore(this);
        networkChecker = new NetworkChecker(this);

        // onResume replaces this view through addPreviewView before the camera is opened.
        gpuImageView = new GPUImageView(this);
        durationText = findViewById(R.id.txtDuration);
        animView = findViewById(R.id.viewAnim);
        rootLayout = findViewById(R.id.layRoot);
        focusImage = findViewById(R.id.imgFocus);
        colorButton = findViewById(R.id.btnColorCamera);
        bwButton = findViewById(R.id.btnBW);
        captureButton = findViewById(R.id.btnCapture);
        recordButton = findViewById(R.id.btnRecord);
        galleryButton = findViewById(R.id.imgGallery);
        switchCameraButton = findViewById(R.id.swithcamera);

        bottomBar = findViewById(R.id.bottomBar);

        exposurePercentText = findViewById(R.id.txtExpPercent);
        zoomText = findViewById(R.id.txtZoom);
        zoomBar = findViewById(R.id.zoomBar);
        ampBar = findViewById(R.id.ampBar);

        flashButton = findViewById(R.id.flash);
        flashButton.setOnClickListener(this);
        flashButton.setImageResource(R.drawable.flash_off);

        colorButton.setOnClickListener(this);
        captureButton.setOnClickListener(this);
        recordButton.setOnClickListener(this);
        bwButton.setOnClickListener(this);
        galleryButton.setOnClickListener(this);

        findViewById(R.id.btnZoomPlus).setOnTouchListener(touchListener);
        findViewById(R.id.btnZoomMinus).setOnTouchListener(touchListener);
        findViewById(R.id.btnAmpPlus).setOnTouchListener(touchListener);
        findViewById(R.id.btnAmpMinus).setOnTouchListener(touchListener);

        // Colour mode is the starting filter; onResume reads the buttons' selection to choose the
        // chain.
        colorButton.setSelected(true);

        cameraController = new CameraController(this);
        switchCameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cameraController.switchCamera();
            }
        });

        // Buckets the sensor angle: [45, 135) gives 90, [135, 225) gives 0, [225, 315) gives 270,
        // and anything below 45 or from 315 up gives 0. For example, 200 degrees gives 0 and 100
        // gives 90.
        orientationListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int orientation) {
                if (orientation == ORIENTATION_UNKNOWN) {
                    return;
                }

                if (orientation < 360 - 45 && orientation >= 45) {
                    if (orientation >= 90 - 45 && orientation < 90 + 45) {
                        MainActivity.this.orientation = 90;
                    } else if (orientation >= 180 - 45 && orientation < 180 + 45) {
                        MainActivity.this.orientation = 0;
                    } else if (orientation >= 270 - 45 && orientation < 270 + 45) {
                        MainActivity.this.orientation = 270;
                    }
                } else {
                    MainActivity.this.orientation = 0;
                }
            }
        };

        // One timer thread serves the whole life of the activity and is cancelled in onDestroy.
        timer = new Timer();

        // The interstitial exists only when an ad unit id is stored; loadAd and
        // showInterstitialOrGallery check the same id first.
        if (!adConfig.getInterstitialAdsId().equalsIgnoreCase("")) {
            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId(adConfig.getInterstitialAdsId());
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    // When an ad was shown, closing it is what opens the gallery.
                    adClosed = true;
                    openGallery();
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                }
            });
            loadAd();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the timer thread, so no duration task runs after the activity is gone.
        timer.cancel();
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The flash is turned off while the camera is still open, and any recording is stopped so
        // its file is finished and listed. Only then are the camera released and the preview view
        // removed; onResume adds a new one.
        turnFlashOff();
        if (recording) {
            toggleRecording();
        }

        stopTimer();
        cameraController.releaseCamera();

        gpuImageView.onPause();
        rootLayout.removeView(gpuImageView);

        orientationListener.disable();
    }

    /**
     * Cancels the duration task and resets the label. It does nothing if no task is running, so a
     * second call is harmless.
     */
    void stopTimer() {
        if (durationTask != null) {
            elapsedSeconds = 0;
            durationText.setText("00:00:00");
            durationTask.cancel();
            durationTask = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Any denied permission makes the whole request count as denied; an empty result array
        // leaves it granted.
        boolean granted = true;
        for (int r : grantResults) {
            if (r != PackageManager.PERMISSION_GRANTED) {
                granted = false;
                break;
            }
        }

        // Code 100 is used both for the camera request in onResume and for the storage request in
        // hasStoragePermission. The delayed capture runs only if the capture button set
        // captureRequested.
        if (requestCode == 100) {
            if (granted) {
                new Handler().postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {
                                if (gpuImageView != null && captureRequested) {
                                    capturePhoto();
                                }
                            }
                        },
                        1000);
            }
        } else if (requestCode == 200) {
            // Code 200 comes from hasRecordPermission; once it is granted, recording starts one
            // second later.
            if (granted) {
                new Handler().postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {
                                if (gpuImageView != null) {
                                    toggleRecording();
                                }
                            }
                        },
                        1000);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e("resume", "onResume: ");
        if (!adClosed) {
            // The preview view is added before the permission check, so it is in place even when
            // the method returns early to ask for the camera.
            addPreviewView();

            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED) {

                ActivityCompat.requestPermissions(MainActivity.this,
                        new String[]{Manifest.permission.CAMERA},
                        100);

                return;
            }

            try {
                cameraController.openCamera();

                // Passing true keeps the zoom and exposure chosen before the pause.
                if (bwButton.isSelected()) {
                    setBwFilter(true);
                } else {
                    setColorFilter(true);
                }

                if (orientationListener.canDetectOrientation()) {
                    orientationListener.enable();
                }

                // Reloads the shared photo list so the gallery button shows the newest file.
                PhotoFileList photoList = PhotoFileList.getInstance();
                photoList.loadPhotos();

                loadThumbnail(false);
            } catch (Exception e) {
                // Any failure in opening the camera or building the filters is only logged.
                Log.e("resume", "onResume: catch", e);
            }
        }
    }

    @Override
    public void onBackPressed() {

        // Back goes to the category screen and finishes this one, instead of returning to whatever
        // was below.
        Intent intent = new Intent(MainActivity.this, Category_Activity.class);
        startActivity(intent);
        finish();
    }

    private void saveCapture() {
        // Saves the filtered frame at the view's size into the pictures folder named after the
        // app, with the current time in milliseconds as the file name; the listener then records
        // the file.
        gpuImageView.saveToPictures(
                getString(R.string.app_name), System.currentTimeMillis() + ".jpg", gpuImageView.getWidth(),
                gpuImageView.getHeight(),
                new GPUImageView.OnPictureSavedListener() {
                    @Override
                    public void onPictureSaved(Uri uri) {
                        PhotoFileList photoList = PhotoFileList.getInstance();
                        // The link is the photo's media row; the row gives the photo's file.
                        File photo = new File(getRealPath(getApplication(), uri));
                        photoList.addPath(photo.getPath());
                        loadThumbnail(true);


                        // Registers the saved photo in the media store; insertMedia falls back to
                        // a media scan if the insert fails.
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Images.Media.TITLE,
                                getString(R.string.app_name));
                        values.put(
                                MediaStore.Images.Media.DESCRIPTION, getString(R.string.app_name));
                        values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
                        // The bucket is the photo's folder: the hash of its lower-cased path, and
                        // its lower-cased name.
                        values.put(
                                MediaStore.Images.Media.BUCKET_ID,
                                photo.getParentFile().toString().toLowerCase(Locale.US).hashCode());
                        values.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                                photo.getParentFile().getName().toLowerCase(Locale.US));
                        values.put(MediaStore.Images.Media.DATA, photo.getAbsolutePath());
                        insertMedia(photo, values);
                    }
                });
    }

    /**
     * Returns the DATA column of the uri's first row and closes the cursor in every case. The uri
     * must resolve to at least one row with that column, or the call throws.
     */
    public String getRealPath(Context context, Uri fileUri) {
        String realPath;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(fileUri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
            int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA);
            cursor.moveToFirst();
            realPath = cursor.getString(columnIndex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return realPath;
    }

    /**
     * Tries a direct media store insert first. Only when that throws is the file handed to the
     * media scanner, whose completion is ignored.
     */
    private void insertMedia(File photoFile, ContentValues values) {
        boolean inserted = false;
        try {
            getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            inserted = true;
        } catch (Exception e) {

        }
        if (!inserted) {
            try {
                MediaScannerConnection.scanFile(
                        this,
                        new String[]{photoFile.getAbsolutePath()},
                        null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            @Override
                            public void onScanCompleted(String path, Uri uri) {
                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A new view is created on every resume because onPause removes the old one. Index 0 puts it
     * behind all other children, so the controls stay on top.
     */
    void addPreviewView() {
        gpuImageView = new GPUImageView(this);
        rootLayout.addView(gpuImageView, 0, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));

        cameraController.setGpuImageView(gpuImageView);

        gpuImageView.setOnTouchListener(new TapListener());
    }

    /**
     * Without storage permission the call only asks for it, and the grant callback captures later.
     * While recording, the frame is saved at once without refocusing. Otherwise one autofocus pass
     * runs first unless continuous-picture focus is on, and the photo is saved whether focus
     * succeeded or not.
     */
    private void capturePhoto() {
        if (!hasStoragePermission()) {
            return;
        }
        if (recording) {
            saveCapture();
            return;
        }
        try {
            Camera.Parameters params = cameraController.getCamera().getParameters();
            if (!params.getFocusMode().equals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                cameraController.getCamera().autoFocus(new Camera.AutoFocusCallback() {
                    @Override
                    public void onAutoFocus(boolean success, Camera camera) {
                        saveCapture();
                    }
                });
            } else {
                saveCapture();
            }
        } catch (Exception e) {
            // Any camera error, including no open camera, still saves the current frame.
            saveCapture();
        }
    }

    /**
     * When storage is not granted, this asks for it with request code 100 and returns false.
     */
    private boolean hasStoragePermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            ActivityCompat.requestPermissions(MainActivity.this, new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
            return false;
        }
    }

    /**
     * Both storage and audio are needed. If either is missing, both are asked for with request
     * code 200 and false is returned.
     */
    private boolean hasRecordPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                        == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            ActivityCompat.requestPermissions(MainActivity.this, new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.RECORD_AUDIO
            }, 200);
        }
        return false;
    }

    /**
     * Shows the newest file of the shared list on the gallery button; with no files the button
     * keeps its current image. The loader is initialised on each call.
     */
    private void loadThumbnail(boolean animate) {
        PhotoFileList photoList = PhotoFileList.getInstance();
        String latestUri = photoList.getLatestUri();

        if (latestUri != null) {
            imageLoader = ImageLoader.getInstance();
            imageLoader.init(ImageLoaderConfiguration.createDefault(this));
            imageLoader.displayImage(latestUri, galleryButton);
        }
    }

    /**
     * Finds the pair of neighbouring ratios (hundredths, 100 = 1x) that brackets zoom and returns
     * the lower index. With ratios 100, 150, 200, 400: zoom 1.7 gives 1, zoom 1.5 matches the
     * first pair and gives 0, and zoom 5 brackets nothing and gives the last index, 3.
     */
    private int findZoomIndex(List<Integer> ratios) {
        for (int i = 0; i < ratios.size() - 1; i++) {
            double min = ratios.get(i) / 100.0;
            double max = ratios.get(i + 1) / 100.0;

            if (min <= zoom && zoom <= max) {
                return i;
            }
        }
        return ratios.size() - 1;
    }

    /**
     * Called once, in onCreate.
     */
    public void readScreenSize() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }


    /**
     * Type 1 gives a .jpg path and type 2 an .mp4 path in the app's folder under the public
     * pictures directory, named by the current second. Any other type, a folder that cannot be
     * made, or an error gives null. Two calls in the same second return the same name.
     */
    private File createOutputFile(int type) {
        try {
            File folder = new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES), getString(R.string.app_name));

            if (folder.exists() || folder.mkdirs()) {
                String stamp =
                        new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());

                if (type == 1) {
                    return new File(folder.getPath() + File.separator + stamp + ".jpg");
                } else if (type == 2) {
                    return new File(folder.getPath() + File.separator + stamp + ".mp4");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Counts gallery openings so a new ad is loaded on every second one: the first opening moves
     * it to 1, and the second resets it to 0 and calls loadAd.
     */
    int galleryCount = 0;

    private void openGallery() {
        // Both flags are cleared before leaving, so returning from the gallery rebuilds the
        // preview in onResume.
        galleryPending = false;

        if (galleryCount == 1) {
            galleryCount = 0;
            loadAd();
        } else {
            galleryCount++;
        }
        adClosed = false;
        startActivity(new Intent(this, GalleryActivity.class));
    }

    /**
     * When storage or audio is missing, this only asks for permissions; the grant handler calls it
     * again. On the start path any exception, including a null output file, is logged and leaves
     * recording false.
     */
    private void toggleRecording() {
        try {
            if (hasRecordPermission()) {
                if (recording) {
                    recording = false;
                    movieWriter.stopRecording();
                    // The finished file goes into the shared list before the thumbnail is
                    // reloaded.
                    PhotoFileList.getInstance().addFile(outputFile);

                    // The thumbnail is loaded now and again after one second.
                    new Handler().postDelayed(
                            new Runnable() {
                                @Override
                                public void run() {
                                    loadThumbnail(false);
                                }
                            },
                            1000);

                    loadThumbnail(true);
                    stopTimer();
                    galleryButton.setEnabled(true);
                    colorButton.setEnabled(true);
                    bwButton.setEnabled(true);
                    durationText.setVisibility(View.GONE);

                    // The same media store fields as for photos, here written to the video table.
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Video.Media.TITLE, getString(R.string.app_name));
                    values.put(MediaStore.Video.Media.DESCRIPTION, getString(R.string.app_name));
                    values.put(MediaStore.Video.Media.DATE_TAKEN, System.currentTimeMillis());
                    values.put(
                            MediaStore.Video.Media.BUCKET_ID, outputFile.getParentFile().toString().toLowerCase(Locale.US).hashCode());
                    values.put(MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
                            outputFile.getParentFile().getName().toLowerCase(Locale.US));
                    values.put(MediaStore.Video.Media.DATA, outputFile.getAbsolutePath());
                    getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                } else {
                    // The flag is set and the buttons below are disabled only after a successful
                    // start.
                    outputFile = createOutputFile(2);
                    try {
                        movieWriter.startRecording(outputFile.getAbsolutePath(), screenWidth,
                                screenHeight);
                    } catch (Exception e) {

                        Log.e("exce", "exce");

                        // A failed start on a screen wider than 1000 px retries at 720 by 1280,
                        // e.g. 1080 by 2340 becomes 720 by 1280. Narrower screens retry at the
                        // same size, and a second failure reaches the outer catch. The reduced
                        // size stays for later recordings.
                        if (screenWidth > 1000) {
                            screenWidth = 720;
                            screenHeight = 1280;
                        }

                        movieWriter.startRecording(outputFile.getAbsolutePath(), screenWidth,
                                screenHeight);
                    }
                    recording = true;

                    // The filter buttons stay disabled while recording because switching filters
                    // replaces movieWriter, the writer holding the open recording.
                    galleryButton.setEnabled(false);
                    colorButton.setEnabled(false);
                    bwButton.setEnabled(false);
                    startTimer();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the label and counts seconds with a fresh task that first fires one second after start
     * and then every second.
     */
    void startTimer() {
        durationText.setVisibility(View.VISIBLE);
        // A tick that ran on the timer thread as the last counter stopped may have counted after
        // stopTimer's reset, so each counter starts from zero here.
        elapsedSeconds = 0;

        if (durationTask != null) {
            durationTask.cancel();
        }

        durationTask =
                new TimerTask() {

                    @Override
                    public void run() {

                        elapsedSeconds = elapsedSeconds + 1;

                        // The label is a view, so it is updated on the UI thread.
                        runOnUiThread(new TimerUpdate());
                    }

                    class TimerUpdate implements Runnable {

                        @Override
                        public void run() {
                            try {
                                // Splits the count, e.g. 3725 s gives 1 hour, 2 minutes and 5
                                // seconds, shown as "1:02:05". Minutes and seconds are padded to
                                // two digits; hours are not.
                                long hours = elapsedSeconds / 3600;

                                long minutes =
                                        (elapsedSeconds - (3600 * hours)) / 60;
                                long seconds =
                                        elapsedSeconds - ((3600 * hours) + (60 * minutes));

                                String hoursStr = String.valueOf(hours);
                                String minutesStr = minutes < 10
                                        ? String.format(Locale.US, "0%d", minutes)
                                        : String.valueOf(minutes);
                                String secondsStr = seconds < 10
                                        ? String.format(Locale.US, "0%d", seconds)
                                        : String.valueOf(seconds);

                                durationText.setText(
                                        hoursStr + ":" + minutesStr + ":" + secondsStr);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                };

        timer.schedule(durationTask, 1000, 1000);
    }


    /**
     * Builds the colour chain of transform, exposure and movie writer, with the writer last so
     * recordings include zoom and exposure. New filters start at scale 1 and exposure 0, so with
     * restore the stored values are applied again; every caller passes true.
     */
    private void setColorFilter(boolean restore) {

        List<GPUImageFilter> filters = new LinkedList<GPUImageFilter>();

        transformFilter = new GPUImageTransformFilter();
        filters.add(transformFilter);

        exposureFilter = new GPUImageExposureFilter(0.0f);
        filters.add(exposureFilter);

        movieWriter = new GPUImageMovieWriter();
        filters.add(movieWriter);

        filterGroup = new GPUImageFilterGroup(filters);

        gpuImageView.setFilter(filterGroup);

        if (restore) {
            setZoom(zoom);
            setExposure(exposure);
        } else {
            setZoom(1);
            setExposure(0);
        }
    }


    /**
     * The same chain with a saturation filter at 0 after exposure, which renders the image in
     * black and white.
     */
    private void setBwFilter(boolean restore) {
        List<GPUImageFilter> filters = new LinkedList<>();
        transformFilter = new GPUImageTransformFilter();
        filters.add(transformFilter);
        exposureFilter = new GPUImageExposureFilter(0.0f);
        filters.add(exposureFilter);
        filters.add(new GPUImageSaturationFilter(0.0f));
        movieWriter = new GPUImageMovieWriter();
        filters.add(movieWriter);
        filterGroup = new GPUImageFilterGroup(filters);
        gpuImageView.setFilter(filterGroup);
        if (restore) {
            setZoom(this.zoom);
            setExposure(this.exposure);
            return;
        }
        setZoom(1.0f);
        setExposure(0.0f);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.btnColorCamera:
                colorButton.setSelected(true);
                bwButton.setSelected(false);
                setColorFilter(true);
                break;
            case R.id.btnBW:
                colorButton.setSelected(false);
                bwButton.setSelected(true);
                setBwFilter(true);
                break;
            case R.id.btnCapture:
                cameraController.enableContinuousPicture();
                captureRequested = true;
                capturePhoto();
                break;
            case R.id.btnRecord:
                cameraController.enableContinuousVideo();
                toggleRecording();
                break;
            case R.id.flash:
                if (flashOn) {
                    turnFlashOff();
                } else {
                    turnFlashOn();
                }
                break;
            case R.id.imgGallery:

                // The gallery is reached only with a network connection; the ad flow starts after
                // this check.
                if (networkChecker.isNetworkAvailable()) {

                    galleryPending = true;
                    delayedAdFlow();

                } else {
                    Toast.makeText(MainActivity.this, "Network is not available..!", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    /**
     * Shows the loading dialog for two seconds, then shows the ad or opens the gallery.
     */
    private void delayedAdFlow() {
        loadingDialog.show();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadingDialog.dismiss();
                showInterstitialOrGallery();
            }
        }, 2000);
    }

    private void showInterstitialOrGallery() {


        // adClosed is set before either branch, so onResume does not rebuild the camera during the
        // hand-off. With a loaded ad the gallery opens from onAdClosed; otherwise it opens here at
        // once.
        adClosed = true;
        if (!adConfig.getInterstitialAdsId().equalsIgnoreCase("")) {
            if (interstitialAd != null && interstitialAd.isLoaded()) {
                interstitialAd.show();
            } else {
                if (galleryPending) {
                    openGallery();
                }
            }
        } else {
            if (galleryPending) {
                openGallery();
            }
        }
    }

    public void loadAd() {
        // Starts a load only when the network is up, an ad unit id is stored, and no ad is loading
        // or already loaded, so repeated calls do not stack requests.
        if (networkChecker.isNetworkAvailable() && !adConfig.getInterstitialAdsId().equalsIgnoreCase("")) {

            if (!interstitialAd.isLoading() && !interstitialAd.isLoaded()) {
                adRequest = new AdRequest.Builder().build();
                interstitialAd.loadAd(adRequest);
            }
        }
    }

    /**
     * Ignores every broadcast it receives.
     */
    class NoopReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

}
