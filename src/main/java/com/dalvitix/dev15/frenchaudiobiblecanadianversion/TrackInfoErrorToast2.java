/*
 * Removes dialog 3 on Audio40972 and shows a long toast reporting that the track info could not be
 * read; it needs the main thread, since it changes dialogs and shows a toast.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.widget.Toast;

// Referenced classes of package com.dalvitix.dev15.frenchaudiobiblecanadianversion:
//            Audio40972

final class TrackInfoErrorToast2
    implements Runnable
{

    final Audio40972 audio;

    @Override
    public final void run()
    {
        audio.removeDialog(3);
        Toast.makeText(audio, R.string.unable_to_get_track_info, 1).show();
    }

    TrackInfoErrorToast2(Audio40972 audio1)
    {
        audio = audio1;
    }
}
