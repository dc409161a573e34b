package bridano;

import javax.microedition.midlet.MIDlet;

/**
 * Static holder of the running MIDlet, its screen switcher and the device flags that Main sets at
 * start-up.
 */
final class AppState {
    /**
     * Plain public statics with no checks: anything may write them, and a read before Main sets
     * them gives null, 0 or false.
     */
    public static MIDlet midlet;
    public static ScreenSwitcher screens;
    public static int platformId;
    public static boolean fullScreenQuirk;
    public static boolean model6230i;
    public static boolean tallScreen;
    public static boolean modelSgh;
    public static boolean modelK700;
    public static boolean modelP9;
    public static boolean lowMemory;
    public static boolean fileConnectionSupported;
    public static boolean wavSupported;

    // Read by the widgets but never set, so they stay false.
    public static boolean skipLogo;
    public static boolean imagesDisabled;
    public static boolean icqSounds;
    public static boolean approximateAscent;
    public static boolean useSpacing;
    public static boolean textSpacing;
    public static boolean adjustBaseline;
    public static boolean extraSpacing;
    public static boolean spacingEnabled;
}
