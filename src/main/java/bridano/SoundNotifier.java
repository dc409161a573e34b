/*
 * Sound and vibration alerts happen in two steps. playMessageSound and playAlertSound only record
 * a request in the static pending fields, and playPending later carries it out. A newer request
 * made before playPending replaces the earlier one, so only the last is played. playPending copies
 * and then clears the fields, so each request is acted on at most once. The SoundPlayer is created
 * on first use and kept, and stopSound does nothing until then.
 */
package bridano;

final class SoundNotifier
{
  private static Vibrator vibrator = null;
  private static SoundPlayer player = null;

  static String pendingSound = "";
  static int pendingVolume = 0;
  static int pendingVibration = 0;
  static int pendingRepeats = 0;
  static int pendingDelay = 0;

  public static void playPending()
  {
    String sound = pendingSound;
    int volume = pendingVolume;
    int vibration = pendingVibration;
    int repeats = pendingRepeats;
    int delay = pendingDelay;

    pendingSound = "";
    pendingVolume = 0;
    pendingVibration = 0;
    pendingRepeats = 1;
    pendingDelay = 0;

    // Volume 0 or an empty name skips the sound; vibration is checked separately, so a silent
    // request can still vibrate.
    if (volume > 0 && sound.length() > 0)
    {
      if (player == null)
      {
        player = new SoundPlayer();
      }
      
      player.enqueue(sound,volume,true,repeats,delay);
    }
    
    if (vibration > 0)
    {
      if (vibrator == null)
      {
        vibrator = new Vibrator();
      }
      Vibrator.vibrate(vibration);
    }
  }

  private static void setPending(String sound, int volume, int vibration, int repeats, int delay)
  {
    pendingSound = sound;
    pendingVolume = volume;
    pendingVibration = vibration;
    pendingRepeats = repeats;
    pendingDelay = delay;
  }

  private static void queueSound(String sound, int volume, int vibration)
  {
    setPending(sound, volume, vibration, 1, 0);
  }

  public static void playMessageSound(int style)
  {
    String sound = "message.mid";

    // Style 3 picks an alternate wav file, but only while AppState.icqSounds is set.
    if (style == 3 && AppState.icqSounds)
    {
      sound = "icq_im.wav";
    }

    if (sound.length() > 0)
    {
      // Vibration is 500 ms when enabled, otherwise 0, which skips it.
      queueSound(DeviceUtil.getPathSeparator()+sound, Settings.volumeChat, Settings.vibrateChat ? 500 : 0);
    }
  }

  public static void playAlertSound(int style)
  {
    String sound = "message.mid";

    if (style == 3 && AppState.icqSounds)
    {
      sound = "icq_im.wav";
    }

    if (sound.length() > 0)
    {
      // Popup alerts use the popup volume and vibration settings instead of the chat ones.
      queueSound(DeviceUtil.getPathSeparator()+sound, Settings.volumePopup, Settings.vibratePopup ? 500 : 0);
    }
  }

  public static void stopSound()
  {
    if (player != null)
    {
      player.stopPlayback();
    }
  }
}
