package bridano;

final class Vibrator
{

    public static void vibrate(int duration)
    {
        AppContext.device.vibrator.vibrate(duration);
    }
}
