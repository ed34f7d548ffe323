/*
 * Drives the camera flash as a torch through the legacy Camera API and shows its state on a given
 * image button. toggleFlash reads the button's Boolean tag. True opens the camera, sets torch mode
 * when it is supported and starts a preview on an off-screen texture. False turns the flash off
 * and releases the camera. The lightOn and previewOn flags guard the off path and the preview
 * calls, so each runs only after its matching start, and failures end in a short toast.
 */
package com.taltanex.assistivetouch.controlcenter;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Build;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.IOException;
import java.util.List;

public class Flash_Light_Activity {

    private static final String TAG = Flash_Light_Activity.class.getSimpleName();

    private static final String WAKE_LOCK_TAG = "TORCH_WAKE_LOCK";

    ImageView btnBack;
    private Camera mCamera;
    /**
     * Set only once torch mode is applied; while it is false, flashlightOFF does nothing.
     */
    private boolean lightOn;
    /**
     * True between startPreview and stopPreview, so neither preview call repeats.
     */
    private boolean previewOn;

    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    private Camera.Parameters p;
    private MediaPlayer mp;
    Context context;

    public Flash_Light_Activity(Context context) {
        this.context = context;
    }


    /**
     * Opens the first back-facing camera once; on failure mCamera stays null and flashlightON
     * shows the not-available toast.
     */
    private void getCamera() {
        if (mCamera == null) {
            try {
                mCamera = Camera.open();
            } catch (RuntimeException e) {
                Log.e(TAG, "Camera not found: " + e.getMessage());
            }
        }
    }

    private void flashlightON(ImageButton btnSwitch) {
        if (mCamera == null) {
            flashlightNotAvailable();
        } else {
            Camera.Parameters parameters = mCamera.getParameters();
            if (parameters == null) {
                return;
            }
            List<String> flashModes = parameters.getSupportedFlashModes();
            // The list of supported modes is null when the camera has no flash to switch.
            if (flashModes == null) {
                return;
            } else {
                String flashMode = parameters.getFlashMode();

                // Already in torch mode: nothing changes, and lightOn and the button background
                // keep their state.
                if (Camera.Parameters.FLASH_MODE_TORCH.equals(flashMode)) {
                    return;
                }
                if (flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                    mCamera.setParameters(parameters);
                    // The preview starts only after torch mode is set; releaseResources later ends
                    // it through stopPreview.
                    startPreview();
                    btnSwitch.setBackgroundResource(R.drawable.flash_light_blue);
                    lightOn = true;
                } else {
                    flashlightNotAvailable();
                    Log.e(TAG, "FLASH_MODE_TORCH not supported");
                }
            }
        }
    }

    private void flashlightOFF(ImageButton btnSwitch) {
        if (lightOn) {

            if (mCamera == null) {
                return;
            }
            Camera.Parameters parameters = mCamera.getParameters();
            if (parameters == null) {
                return;
            }
            List<String> flashModes = parameters.getSupportedFlashModes();
            String flashMode = parameters.getFlashMode();

            if (flashModes == null) {
                return;
            }
            if (!Camera.Parameters.FLASH_MODE_OFF.equals(flashMode)) {
                if (flashModes.contains(Camera.Parameters.FLASH_MODE_OFF)) {
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    mCamera.setParameters(parameters);
                    btnSwitch.setBackgroundResource(R.drawable.flash_light_white);
                    lightOn = false;
                } else {
                    flashlightNotAvailable();
                    Log.e(TAG, "FLASH_MODE_OFF not supported");
                }
            }
        }
    }

    private void flashlightNotAvailable() {
        Toast.makeText(context, "Sorry Flash light in not available", Toast.LENGTH_SHORT).show();
    }


    /**
     * Stops the preview before release, then drops the reference so that the next start opens the
     * camera again.
     */
    private void releaseResources(ImageButton btnSwitch) {
        if (mCamera != null) {
            btnSwitch.setImageResource(R.drawable.click_flash_light);
            stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    private void startPreview() {
        if (!previewOn && mCamera != null) {
            try {
                // The preview needs a target, so a SurfaceTexture not attached to any view stands
                // in for a surface; setPreviewTexture exists only from Honeycomb on.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    mCamera.setPreviewTexture(new SurfaceTexture(0));
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            mCamera.startPreview();
            previewOn = true;
        }

    }

    private void stopPreview() {
        if (previewOn && mCamera != null) {
            mCamera.stopPreview();
            previewOn = false;
        }
    }

    public void start() {
        getCamera();
    }

    public void stop(ImageButton btnSwitch) {
        releaseResources(btnSwitch);
    }

    public void toggleFlash(final ImageButton btnSwitch, final View rootView) {
        // The button's tag must hold a Boolean before this call, because a null tag fails the
        // unboxing with a NullPointerException.
        boolean isOn = (Boolean) btnSwitch.getTag();
        if (isOn) {
            start();
            flashlightON(btnSwitch);
        } else {
            flashlightOFF(btnSwitch);
            // Release follows the off switch, so the camera is not held until the next toggle.
            releaseResources(btnSwitch);
        }
    }
}
