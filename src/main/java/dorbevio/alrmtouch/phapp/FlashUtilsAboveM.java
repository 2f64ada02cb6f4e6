package dorbevio.alrmtouch.phapp;

import android.content.Context;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.os.Build;

/**
 * Blinks the torch through the CameraManager of the context; stopping turns it off through the
 * same CameraManager.
 */
public class FlashUtilsAboveM {
    /**
     * Static, so each new instance replaces the context held for all instances.
     */
    private static  Context mContext;
    private volatile CameraManager camManager = null;
    public static Camera cam;

    public FlashUtilsAboveM(Context fragmentContext) {
        mContext = fragmentContext;
    }

    /***
     * one blink: the torch is lit for flashOn ms, then dark for flashOff ms
     */
    public void startFlashBlink(int flashOn, int flashOff) {
        try {
            camManager = (CameraManager) mContext.getSystemService(Context.CAMERA_SERVICE);
            String cameraId = camManager.getCameraIdList()[0];
            camManager.setTorchMode(cameraId, true);
            Thread.sleep(flashOn);
            camManager.setTorchMode(cameraId, false);
            Thread.sleep(flashOff);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /***
     * turns the torch off through the camera manager, if one is held
     */
    public void stopFlashBlink() {
        try {
            if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (camManager != null) {
                    String[] list = null;
                    try {
                        list = camManager.getCameraIdList();
                        if (list != null && list.length > 0) {
                            camManager.setTorchMode(list[0], false);
                        }
                    } catch (CameraAccessException e) {
                        e.printStackTrace();
                    }

                    camManager = null;
                }

            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
