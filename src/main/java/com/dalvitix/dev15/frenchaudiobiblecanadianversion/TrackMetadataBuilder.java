/*
 * Collects six tag values through chained setters and turns them into a TrackMetadata. A value
 * never set stays null, and each build() call creates a new object from the values held at that
 * moment.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

public final class TrackMetadataBuilder {

    private String title;
    private String artist;
    private String album;
    private String year;
    private String duration;
    private String genre;

    public TrackMetadataBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public TrackMetadataBuilder setArtist(String artist) {
        this.artist = artist;
        return this;
    }

    public TrackMetadataBuilder setAlbum(String album) {
        this.album = album;
        return this;
    }

    public TrackMetadataBuilder setYear(String year) {
        this.year = year;
        return this;
    }

    public TrackMetadataBuilder setDuration(String duration) {
        this.duration = duration;
        return this;
    }

    public TrackMetadataBuilder setGenre(String genre) {
        this.genre = genre;
        return this;
    }

    /**
     * Returns a fresh object even when nothing was set, never the shared TrackMetadata.empty()
     * instance.
     */
    public TrackMetadata build() {
        return new TrackMetadata(title, artist, album, year, duration, genre);
    }
}
