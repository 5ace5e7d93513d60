/*
 * Plain stand-in for Cassette's SoundFile, for this project: the sound device is not rebuilt.
 * The constructor opens the asset, so a missing sound fails; play, loop and stop keep the state.
 */
package cassette.audiofiles;

import java.io.IOException;
import java.io.InputStream;

import processing.core.PApplet;

public class SoundFile {
    public final String path;
    public boolean playing, looping;

    public SoundFile(PApplet sketch, String path) {
        this.path = path;
        try (InputStream in = sketch.getActivity().getAssets().open(path)) {
            in.read();
        } catch (IOException e) {
            throw new RuntimeException("Sound not found: " + path, e);
        }
    }

    public void play() {
        playing = true;
    }

    public void loop() {
        playing = true;
        looping = true;
    }

    public void stop() {
        playing = false;
        looping = false;
    }
}
