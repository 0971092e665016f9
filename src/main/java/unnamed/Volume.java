package unnamed;

import javax.microedition.media.control.VolumeControl;

class Volume {
    // 0..100, in steps of 10 from the menus.
    static int volume = 0;

    /**
     * Sets the playing tune's volume.
     */
    static void apply() {
        if (GameState.player != null) {
            ((VolumeControl) GameState.player.getControl("VolumeControl")).setLevel(volume);
        }
    }
}
