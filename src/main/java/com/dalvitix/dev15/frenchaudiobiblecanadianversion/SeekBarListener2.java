/*
 * Seeks Audio40971's playback service when the user drags the seek bar, and sets the time text to
 * the dragged position. Progress changes made by code arrive with fromUser false and are ignored,
 * so position updates never cause a seek.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.widget.SeekBar;

// Referenced classes of package com.dalvitix.dev15.frenchaudiobiblecanadianversion:
//            Audio40971

final class SeekBarListener2
    implements android.widget.SeekBar.OnSeekBarChangeListener
{

    final Audio40971 audio;

    @Override
    public final void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser)
    {
        if(fromUser && audio.audioService != null)
        {
            // When canSeek is false, the time text still follows the thumb but no seek happens.
            if(audio.canSeek())
                audio.audioService.seekTo(progress);
            audio.setTimeText(Audio40971.formatTime(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekbar)
    {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekbar)
    {
    }

    SeekBarListener2(Audio40971 audio1)
    {
        audio = audio1;
    }
}
