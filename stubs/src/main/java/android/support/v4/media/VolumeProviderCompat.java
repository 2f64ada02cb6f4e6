// Stand-in for the Android support library's VolumeProviderCompat: hands on to a platform
// VolumeProvider that passes volume key presses to onAdjustVolume.
package android.support.v4.media;

import android.media.VolumeProvider;

public abstract class VolumeProviderCompat {
    public static final int VOLUME_CONTROL_RELATIVE = VolumeProvider.VOLUME_CONTROL_RELATIVE;

    private final VolumeProvider volumeProvider;

    public VolumeProviderCompat(int volumeControl, int maxVolume, int currentVolume) {
        volumeProvider = new VolumeProvider(volumeControl, maxVolume, currentVolume) {
            @Override
            public void onAdjustVolume(int direction) {
                VolumeProviderCompat.this.onAdjustVolume(direction);
            }
        };
    }

    public void onAdjustVolume(int direction) {
    }

    public VolumeProvider getVolumeProvider() {
        return volumeProvider;
    }
}
