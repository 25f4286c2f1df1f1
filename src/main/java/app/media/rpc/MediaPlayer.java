package app.media.rpc;

import app.discovery2.DeviceCallback;

/**
 * Blocking media player operations. Any of them may throw MediaPlayerException or a Thrift error,
 * unchecked at the call site.
 */
public interface MediaPlayer {

    /**
     * Returns the current status summary of the media player.
     *
     * @return PlayerStatus instance.
     */
    PlayerStatus getStatus();

    long getPosition();

    /**
     * Any field of the returned info may be null, since fields that were not sent stay unset.
     */
    MediaInfo getMediaInfo();

    /**
     * These take and return nothing; a failure shows only as the thrown error.
     */
    void pause();

    void play();

    long getDuration();

    /**
     * @param callback the callback to add.
     */
    void addStatusCallback(DeviceCallback callback);

    /**
     * positionMilliseconds is sent as a 64-bit integer. seekMode is omitted from the request when
     * null.
     */
    void seek(PlayerSeekMode seekMode, long positionMilliseconds);

    /**
     * Sets the source of media.
     *
     * @param source the media source, e.g. url;
     * @param metadataJson the metadata json string;
     */
    void setMediaSource(String source, String metadataJson,
                        boolean autoPlay, boolean playInBg, String info);

    /**
     * @param callback the callback to remove.
     */
    void removeStatusCallback(DeviceCallback callback);

    void stop();

}
