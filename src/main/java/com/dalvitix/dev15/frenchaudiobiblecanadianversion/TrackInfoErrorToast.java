/*
 * Removes dialog 3 on Audio40971 and shows a long toast saying the track info could not be read;
 * it touches the UI, so it has to run on the main thread.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.widget.Toast;

// Referenced classes of package com.dalvitix.dev15.frenchaudiobiblecanadianversion:
//            Audio40971

final class TrackInfoErrorToast
    implements Runnable
{

    final Audio40971 audio;

    @Override
    public final void run()
    {
        audio.removeDialog(3);
        Toast.makeText(audio, R.string.unable_to_get_track_info, 1).show();
    }

    TrackInfoErrorToast(Audio40971 audio1)
    {
        audio = audio1;
    }
}
