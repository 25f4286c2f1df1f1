// Stand-in for the media-player controller library (served by no registry): only the members the
// device-link core calls.
package controller;

import java.util.concurrent.Future;

import playback.SeekMode;
import playback.StatusListener;

/** A media player on another device; each command answers with a future. */
public interface Player {

    interface Result extends Future {

        /** Calls the callback once the result is ready. */
        void whenDone(ResultCallback callback);
    }

    interface ResultCallback {
        void futureIsNow(Result result);
    }

    String getName();

    String getId();

    Result seek(SeekMode mode, long position);

    Result getStatus();

    Result getPosition();

    Result getMediaInfo();

    Result getDuration();

    Result pause();

    Result play();

    Result stop();

    Result setMediaSource(String mediaLoc, String mediaType, boolean autoPlay, boolean doLoop);

    Result addStatusListener(StatusListener listener);

    Result removeStatusListener(StatusListener listener);
}
