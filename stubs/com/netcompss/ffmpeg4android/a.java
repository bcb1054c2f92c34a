// Stand-in for ffmpeg4android (not served by any registry): thrown when a command fails validation.
package com.netcompss.ffmpeg4android;

public class a extends Exception {

    public a(String message) {
        super(message);
    }
}
