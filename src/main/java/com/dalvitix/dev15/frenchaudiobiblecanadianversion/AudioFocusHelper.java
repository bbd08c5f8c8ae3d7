/*
 * Wraps AudioManager focus calls for AudioService. requestFocus and abandonFocus return true only
 * when the system answers AUDIOFOCUS_REQUEST_GRANTED, and each focus change is mapped to a
 * FocusState and passed to service.onFocusChanged.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.content.Context;
import android.media.AudioManager;

/**
 * Requests and gives up audio focus for the playback service, and tells it when focus changes.
 */
class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {
    private final AudioService service;
    private final AudioManager audioManager;

    AudioFocusHelper(AudioService service) {
        this.service = service;
        audioManager = (AudioManager) service.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Asks for lasting focus (AUDIOFOCUS_GAIN) on the given stream, with this object as the
     * listener that later hears the changes.
     */
    boolean requestFocus(int streamType) {
        return audioManager.requestAudioFocus(this, streamType, AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    boolean abandonFocus() {
        return audioManager.abandonAudioFocus(this) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // A transient loss that allows ducking becomes NoFocusCanDuck, and every other value,
        // including AUDIOFOCUS_LOSS and AUDIOFOCUS_LOSS_TRANSIENT, becomes NoFocusNoDuck.
        if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
            service.onFocusChanged(FocusState.Focused);
        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
            service.onFocusChanged(FocusState.NoFocusCanDuck);
        } else {
            service.onFocusChanged(FocusState.NoFocusNoDuck);
        }
    }
}
