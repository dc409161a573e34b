/*
 * MIDlet entry point that records the display and device details in AppState before creating the
 * controller. It reads the platform id and name, overrides the id to 12 for Sagem user agents,
 * sets per-model quirk flags, marks low-memory devices and probes optional APIs. The controller is
 * created last, so these flags are already set when it builds its screens.
 */
package bridano;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Main extends MIDlet {
    public Main() {
        // Application startup code.
        
        AppState.midlet = this;
        AppState.screens = new ScreenSwitcher(Display.getDisplay(this));
        AppState.platformId = DeviceUtil.getPlatformId();
        String platform = DeviceUtil.getPlatform();
        
        String userAgent = this.getAppProperty("User-Agent") != null ? this.getAppProperty("User-Agent") : "";
        
        // The user agent is lower-cased so the match ignores case; a missing property becomes an
        // empty string.
        if (userAgent.toLowerCase().indexOf("sagem") != -1) {
            // Sagem devices.
            AppState.platformId = 12;
        }
        // The WAP profile is read but its value is not used.
        if (this.getAppProperty("x-wap-profile") != null) {
            this.getAppProperty("x-wap-profile");
        }
        if (AppState.platformId == 0) {
            AppState.fullScreenQuirk = true;
            // Nokia 6230i is extra tall.
            if (platform.indexOf("6230i") != -1) {
                AppState.model6230i = true;
                AppState.tallScreen = true;
            }
        }
        else if (AppState.platformId == 10) {
            AppState.fullScreenQuirk = true;
        }
        else if (AppState.platformId == 4) {
            if (platform.indexOf("SGH-D500") != -1) {
                AppState.modelSgh = true;
            }
        }
        else if (AppState.platformId == 3) {
            if (platform.indexOf("K700") != -1) {
                AppState.modelK700 = true;
            }
        }
        else if (AppState.platformId == 3) {
            if (platform.indexOf("P9") != -1) {
                AppState.modelP9 = true;
            }
        }
        // Set low memory device flag.
        if (DeviceUtil.getTotalMemory() < 800 << 10) {
            AppState.lowMemory = true;
        }
        // Check for optional APIs.
        AppState.fileConnectionSupported = DeviceUtil.hasClass("javax.microedition.io.file.FileConnection");
        AppState.wavSupported = SoundPlayer.isWavSupported();
        new AppController(AppState.screens); // Create app controller and initialize static instances.
    }
    
    public void destroyApp(boolean unconditional) {
    }
    
    public void pauseApp() {
    }
    
    public void startApp() {
        DeviceUtil.showDisplay();
    }
}
