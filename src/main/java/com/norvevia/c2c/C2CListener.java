package com.norvevia.c2c;

/**
 * Receives what C2CHandle delivers: events, commands and media frames. Override only the ones you
 * need; the others do nothing.
 */
public abstract class C2CListener {

    protected void receiveMessage(C2CEvent event) {
    }

    protected void receiveCommand(C2CChannel channel, C2CCommand command) {
    }

    protected void receiveAudio(BaseAudioFrame frame) {
    }

    protected void receiveVideo(BaseVideoFrame frame) {
    }
}
