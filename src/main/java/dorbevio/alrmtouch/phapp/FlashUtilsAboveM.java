package dorbevio.alrmtouch.phapp;

import android.content.Context;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.os.Build;

/**
 * Drives the torch through the old Camera API; stopping goes through a CameraManager if one is
 * held.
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
     * opens the camera and turns the flash on in torch mode
     */
    public void startFlashBlink(int flashOn, int flashOff) {
            Camera camera = Camera.open();
            Camera.Parameters p = camera.getParameters();

            p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            camera.setParameters(p);

            camera.startPreview();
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
