package bridano;

final class SoundPlayer2
{
  private static Vibrator vibrator = null;
  private static SoundPlayer player = null;

  static String pendingSound = "";
  static int pendingDuration = 0;
  static int pendingVibration = 0;
  static int pendingVolume = 0;
  static int pendingOffset = 0;

  /**
   * Plays whatever was queued last and clears the queue first, so each request plays at most once
   * even if this runs again.
   */
  public static void playPending()
  {
    String sound = pendingSound;
    int duration = pendingDuration;
    int vibration = pendingVibration;
    int volume = pendingVolume;
    int offset = pendingOffset;

    pendingSound = "";
    pendingDuration = 0;
    pendingVibration = 0;
    pendingVolume = 1;
    pendingOffset = 0;

    // Nothing plays when the level is zero or no file name was queued.
    if (duration > 0 && sound.length() > 0)
    {
      if (player == null)
      {
        player = new SoundPlayer();
      }
      
      player.enqueue(sound,duration,true,volume,offset);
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

  /**
   * Overwrites any earlier request, so only the latest call before playPending takes effect.
   */
  private static void setPending(String sound, int duration, int vibration, int volume, int offset)
  {
    pendingSound = sound;
    pendingDuration = duration;
    pendingVibration = vibration;
    pendingVolume = volume;
    pendingOffset = offset;
  }

  private static void queueSound(String sound, int duration, int vibration)
  {
    setPending(sound, duration, vibration, 1, 0);
  }

  public static void playMessageSound(int style)
  {
    String sound = "message.mid";

    if (style == 3 && AppState.icqSounds)
    {
      sound = "icq_im.wav";
    }

    if (sound.length() > 0)
    {
      // The chat volume setting is passed as the duration argument. Vibration is 500 ms when
      // enabled, otherwise 0, which skips it.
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
