package com.ixlador.videospeedfastslow;

/** Holds the path of the video an editing screen plays. */
public class VideoSource {

    private String path;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
