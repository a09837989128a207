/*
 * Plain mutable holder for one music track's fields, each read and written through its own getter
 * and setter with no checks and no defaults beyond Java's.
 */
package com.evbeto.mainpro.equalizer.entity;

/**
 * One row of the media store's music, as EQService.initData reads it.
 */
public class Media {
    /**
     * Unset ints read 0 and unset strings read null, so a consumer can't tell a missing value from
     * a real zero or empty field.
     */
    private int id;
    private String title;
    private String data;
    private int duration;
    private int albumID;
    private String artist;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getAlbumID() {
        return albumID;
    }

    public void setAlbumID(int albumID) {
        this.albumID = albumID;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }
}
