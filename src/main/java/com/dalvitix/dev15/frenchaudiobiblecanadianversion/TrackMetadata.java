package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

/**
 * The tags read from an audio file (TrackMetadataBuilder); any of them may be null.
 */
public final class TrackMetadata {

    /**
     * Every field is null, so each getter on empty() returns null, the same as a file with no
     * tags.
     */
    private static final TrackMetadata EMPTY = new TrackMetadata(null, null, null, null, null, null);

    private final String title;
    private final String artist;
    private final String album;
    private final String year;
    private final String duration;
    private final String genre;

    /**
     * No argument is checked or replaced with a default, so a null tag stays null.
     */
    TrackMetadata(String title, String artist, String album, String year, String duration, String genre) {
        this.title = title;
        this.artist = artist;
        this.album = album;
        this.year = year;
        this.duration = duration;
        this.genre = genre;
    }

    /**
     * The result when a file's tags could not be read.
     */
    public static TrackMetadata empty() {
        return EMPTY;
    }

    public String getTitle() {
        return title;
    }

    public String getArtist() {
        return artist;
    }

    public String getAlbum() {
        return album;
    }

    public String getYear() {
        return year;
    }

    public String getDuration() {
        return duration;
    }

    public String getGenre() {
        return genre;
    }
}
