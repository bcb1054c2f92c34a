package com.ixlador.videospeedfastslow;

import android.graphics.Typeface;

/**
 * Values the screens share: the chosen video, the speed level, the file to preview, the typeface
 * of the custom views, and the store links.
 */
public class AppConfig {

    public static Typeface typeface = Typeface.SANS_SERIF;

    // Set by the video list; read by both editing screens.
    public static String selectedVideoPath;

    // 1 to 6, set by the speed spinner; picks the ffmpeg command.
    public static int speedLevel = 1;

    // Set when a new video is saved; played by VideoPreViewActivity.
    public static String previewVideoPath;

    public static String appLink = "market://details?id=com.ixlador.videospeedfastslow";

    public static String moreAppsLink = "market://search?q=com.ixlador";

    // The app link is appended to it when shared.
    public static String shareMessage = "Make fast motion and slow motion copies of your videos: ";
}
