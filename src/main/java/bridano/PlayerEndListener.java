package bridano;

import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

/**
 * Small listener that stops playback on end of media.
 */
final class PlayerEndListener
implements PlayerListener {
    /** Owner receiving stop callbacks when playback ends. */
    private SoundPlayer owner;

    /**
     * Creates a listener tied to the supplied playback owner.
     */
    public PlayerEndListener(SoundPlayer parent) {
        this.owner = parent;
    }

    /**
     * Observes player lifecycle events and stops playback when the end of the
     * media is reached.
     */
    public final void playerUpdate(Player player, String event, Object data) {
        // The event is compared by reference; this works because the platform passes the
        // END_OF_MEDIA constant itself.
        if (event == PlayerListener.END_OF_MEDIA) {
            // Called on the media event thread; stopPlayback() then closes and clears the owner's
            // player.
            owner.stopPlayback();
        }

    }
}
