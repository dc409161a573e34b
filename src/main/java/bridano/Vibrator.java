/*
 * Vibrates the device for the given duration through the shared display held in AppState.screens.
 */
package bridano;

final class Vibrator
{

    public static void vibrate(int duration)
    {
        AppState.screens.display.vibrate(duration);
    }
}
