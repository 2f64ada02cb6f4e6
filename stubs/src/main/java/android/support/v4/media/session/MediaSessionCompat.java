// Stand-in for the Android support library's MediaSessionCompat: hands on to the platform
// MediaSession.
package android.support.v4.media.session;

import android.content.Context;
import android.media.session.MediaSession;
import android.support.v4.media.VolumeProviderCompat;

public class MediaSessionCompat {
    public static final int FLAG_HANDLES_MEDIA_BUTTONS = MediaSession.FLAG_HANDLES_MEDIA_BUTTONS;
    public static final int FLAG_HANDLES_TRANSPORT_CONTROLS = MediaSession.FLAG_HANDLES_TRANSPORT_CONTROLS;

    private final MediaSession session;

    public MediaSessionCompat(Context context, String tag) {
        session = new MediaSession(context, tag);
    }

    public void setFlags(int flags) {
        session.setFlags(flags);
    }

    /**
     * A null state throws NullPointerException here, whereas the support library passes null on to
     * the platform session.
     */
    public void setPlaybackState(PlaybackStateCompat state) {
        session.setPlaybackState(state.playbackState);
    }

    public void setPlaybackToRemote(VolumeProviderCompat volumeProvider) {
        session.setPlaybackToRemote(volumeProvider.getVolumeProvider());
    }

    public void setActive(boolean active) {
        session.setActive(active);
    }

    public void release() {
        session.release();
    }
}
