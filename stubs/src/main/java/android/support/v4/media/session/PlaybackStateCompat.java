// Stand-in for the Android support library's PlaybackStateCompat: wraps the platform
// PlaybackState.
package android.support.v4.media.session;

import android.media.session.PlaybackState;

public class PlaybackStateCompat {
    public static final int STATE_PLAYING = PlaybackState.STATE_PLAYING;

    final PlaybackState playbackState;

    PlaybackStateCompat(PlaybackState playbackState) {
        this.playbackState = playbackState;
    }

    public static class Builder {
        private final PlaybackState.Builder builder = new PlaybackState.Builder();

        public Builder setState(int state, long position, float playbackSpeed) {
            builder.setState(state, position, playbackSpeed);
            return this;
        }

        public PlaybackStateCompat build() {
            return new PlaybackStateCompat(builder.build());
        }
    }
}
