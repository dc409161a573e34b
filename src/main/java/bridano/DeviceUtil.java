package bridano;

import java.io.DataInputStream;
import java.util.Enumeration;
import java.util.Random;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

// Utility class that contains methods to perform special functions (accessing
// the filesystem, opening a browser etc.) using system-specific
// API's.

final class DeviceUtil {

  // Exit the application
  public static void exitApp() {
    AppState.midlet.notifyDestroyed();
  }

  // Returns the path separator character used for file and directory names.
  public static String getPathSeparator() {
    return ("/");
  }

  // Lists the available roots of the filesystem
  public static int listRoots(ObjectList aList) {
    int resultCode = 0;
    try {
      // The list is cleared before anything else, so on failure it holds only the roots read up to
      // that point.
      aList.removeAllElements();
      Enumeration rootsEnum = FileSystemRegistry.listRoots();
      while (rootsEnum != null && rootsEnum.hasMoreElements()) {
        aList.addElement((String)rootsEnum.nextElement());
      }
    }
    catch (Throwable th) {
      resultCode = -1;
    }
    return (resultCode);
  }

  // Lists the contents of the given directory
  public static int listDirectory(String aPath, ObjectList aList) {
    int resultCode = 0;
    FileConnection fileConn = null;
    try {
      aList.removeAllElements();
      // If list or close fails, -1 is returned; the connection is closed in any case.
      fileConn = (FileConnection)Connector.open(new StringBuffer().append("file:///").append(aPath).toString());
      Enumeration entries = fileConn.list();
      while (entries != null && entries.hasMoreElements()) {
        aList.addElement((String)entries.nextElement());
      }
      fileConn.close();
    }
    catch (Throwable th) {
      resultCode = -1;
    }
    finally {
      try {if (fileConn != null) {fileConn.close();}} catch (Throwable t) {}
    }
    return (resultCode);
  }

  // Returns the size of the given file
  public static int getFileSize(String aPath) {
    int resultCode = 0;
    FileConnection fileConn = null;
    try {
      fileConn = (FileConnection)Connector.open(new StringBuffer().append("file:///").append(aPath).toString());
      // Sizes above the int range are truncated by the cast; -1 means failure.
      resultCode = (int)fileConn.fileSize();
      fileConn.close();
    }
    catch (Throwable th) {
      resultCode = -1;
    }
    finally {
      try {if (fileConn != null) {fileConn.close();}} catch (Throwable t) {}
    }
    return (resultCode);
  }

  // Indicates whether the file system methods in this module are supported.
  // Always true.
  public static boolean isAvailable() {
    return true;
  }

  // Returns the current thread
  public static Thread currentThread() {
    return (Thread.currentThread());
  }

  // Returns the system time in milliseconds
  public static long currentTimeMillis() {
    return (System.currentTimeMillis());
  }

  // Hide active (visible) display
  public static void hideDisplay () {

    // Set display to no screen to hide the current active screen
    AppState.screens.display.setCurrent(null);
  }

  // Show pending screen
  public static void showDisplay () {

    // Set current display to the stored display object
    AppState.screens.display.setCurrent(AppState.screens.getCurrent());
  }

  // Open the browser
  public static void openUrl(String aUrl) {
    try {
      String url = aUrl;
      if(!url.toLowerCase().startsWith("http") &&
         !url.toLowerCase().startsWith("file")) {
        url = new StringBuffer().append("http://").append(url).toString();
      }
      AppState.midlet.platformRequest(url);
    }
    catch (Throwable t) {}
  }

  // Returns the platform name
  public static String getPlatform() {
    return (getProperty("microedition.platform"));
  }

  // Return a numeric constant which specifies the platform/machine,
  // or -1 if it is not recognised.
  public static int getPlatformId() {
    // A missing property reads as an empty string, so this call never fails on null.
    String platform = getProperty("microedition.platform").toLowerCase();
    int result = -1;
    // Detect platform
    if (platform.startsWith("vs")) {
      result = 11;
    } else if (platform.startsWith("rim wireless")) {
      result = 10;
    } else if (platform.indexOf("sagem") != -1) {
      result = 12;
    } else if (platform.indexOf("nokia") != -1 ||
      platform.equals("siemens_sx1") ||
      platform.equals("sendo x") ||
      platform.equals("panasonic x700")) {
      result = 0;
    } else if (platform.indexOf("palm") != -1) {
      result = 7;
    }  else if (platform.indexOf("intent jte") != -1) {
      result = 14;
    } else {
      if (DeviceUtil.hasClass("com.siemens.mp.lcdui.Image")) {
        result = 2;
      } else if (platform.indexOf("sonyericsson") != -1 ||
        platform.equals("symbian os") ||
        DeviceUtil.hasClass("com.sonyericsson.IMEI") ||
        DeviceUtil.hasClass("com.sonyericsson.imei")) {
        result = 3;
      } else {
        if (DeviceUtil.hasClass(
          "com.motorola.phonebook.PhoneBookRecord") ||
          DeviceUtil.hasClass("com.motorola.Dialer") ||
          DeviceUtil.hasClass("com.motorola.phone.Dialer") ||
          DeviceUtil.hasClass("com.motorola.graphics.j3d.Light") ||
          DeviceUtil.hasClass(
          "com.motorola.lwt.ComponentScreen") ||
          DeviceUtil.hasClass("com.motorola.game.GameScreen") ||
          DeviceUtil.hasClass("com.motorola.funlight.FunLight") ||
          DeviceUtil.hasClass("com.motorola.multimedia.Lighting") ||
          DeviceUtil.hasClass("com.motorola.io.ConnectorEvent") ||
          DeviceUtil.hasClass(
          "com.motorola.extensions.ScalableJPGImage") ||
          (getProperty("batterylevel").length() > 0) ||
          (getProperty("BatteryLevel").length() > 0)) {

          result = 1;
        } else if (DeviceUtil.hasClass("com.samsung.util.AudioClip") ||
          DeviceUtil.hasClass("com.samsung.util.LCDLight") ||
          DeviceUtil.hasClass("com.samsung.util.SM") ||
          DeviceUtil.hasClass("com.samsung.util.SMS") ||
          DeviceUtil.hasClass("com.samsung.util.Vibration")) {

          result = 4;
        } else if (platform.startsWith("sunmicrosystem")) {
          result = 15;
        }
      }
    }
    return (result);
  }

  // Returns the total memory on the device
  public static long getTotalMemory() {
    return (Runtime.getRuntime().totalMemory());
  }

  // Returns the free memory on the device
  public static long getFreeMemory() {
    System.gc(); // Run garbage collector first
    return (Runtime.getRuntime().freeMemory());
  }

  // Random generator to use to get random numbers
  private static Random random = null;

  // Returns a non-negative "random" number
  public static int nextRandom() {
    // If the random generator hasn't been created yet
    if (random == null) {
      // Create it based on the current time
      random = new Random(DeviceUtil.currentTimeMillis());
    }
    // The modulo maps Integer.MIN_VALUE (the only negative abs value) to 0
    return (Math.abs(random.nextInt()) % Integer.MIN_VALUE);
  }

  // Returns a system property if available, or an empty string
  private static String getProperty(String aProperty) {
    String result = null;
    try {
      result = System.getProperty(aProperty);
    } catch(Throwable t) {}
    // Check, if the result is null then call it a empty string
    if(result == null) {
      result = "";
    }
    return (result);
  }

  // Returns true if the given class is supported. A given class is "supported" if it can be found.
  // Access to the class is not required
  public static boolean hasClass(String aClassName) {
    try {
      // Try to load the class
      Class.forName(aClassName);
      return true;
    }
    // An error occurred loading this class
    catch(Throwable t) {}
    // The class was not found
    return false;
  }

  // Saves a record
  public static void saveRecord(String aRecordName, byte[] aData) {
    try {
      // The store is deleted first so that it holds exactly one record; a store that does not exist
      // yet, as at the first save, has nothing to delete. All other errors are ignored, so a failed
      // save passes without notice.
      try {RecordStore.deleteRecordStore(aRecordName);} catch (RecordStoreNotFoundException e) {}
      // Save it
      RecordStore recordStore = RecordStore.openRecordStore(aRecordName, true);
      recordStore.addRecord(aData, 0, aData.length);
      recordStore.closeRecordStore();
    }
    catch (Throwable t) {}
  }

  // Loads a previous saved record. Returns null if a error occurred
  public static byte[] loadRecord(String aRecordName) {
    byte[] result = null;
    try {
      // Opening with create set to true makes an empty store for an unknown name, which then
      // returns null.
      RecordStore recordStore = RecordStore.openRecordStore(aRecordName, true);
      RecordEnumeration recordEnum = recordStore.enumerateRecords(null, null, false);
      if(recordEnum.numRecords() > 0) {
        // Get the record
        result = recordEnum.nextRecord();
      }
      recordStore.closeRecordStore();
    }
    catch (Throwable t) {}
    return (result);
  }

  // Makes the current thread sleep for a certain amount of milliseconds
  public static void sleep(int aMilliseconds) {
    try {
      Thread.sleep(aMilliseconds);
    }
    catch(Throwable t) {}
  }

  // Loads an image from a url
  public static SpriteImage loadImage(String aUrl) {
    SpriteImage image  = null;
    // Open the  HTTP connection
    HttpConnection conn   = null;
    DataInputStream stream = null;

    try {
      conn = (HttpConnection)Connector.open(aUrl);
      int contentLength = (int)conn.getLength();
      // Only read when the length is known
      if (contentLength > 0) {
        stream = conn.openDataInputStream();
        byte[] iData = new byte[contentLength];
        stream.readFully(iData);
        image = SpriteImage.fromBytes(iData, 0, contentLength);
      }
    }
    catch (Throwable t) {
    }
    finally {
      // Cleanup
      try {if (stream != null) {stream.close();}} catch (Throwable t) {}
      try {if (conn != null) {conn.close();}} catch (Throwable t) {}
    }
    return (image);
  }

  // Parses a integer, returns 0 if it can't be parsed
  public static int parseInt(String aInt) {
    int resultCode = 0;
    try {
      // The value is parsed as a long and cast, so values beyond the int range wrap instead of
      // failing; for example 4294967297 gives 1.
      resultCode = (int)Long.parseLong(aInt);
    }
    catch (Throwable t) {}
    return (resultCode);
  }

}
