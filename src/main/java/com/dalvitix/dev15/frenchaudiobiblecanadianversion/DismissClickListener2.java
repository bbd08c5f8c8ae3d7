/*
 * Clears trackInfoShown on an Audio40988 whenever any button of the dialog is clicked; the button
 * id is ignored.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.content.DialogInterface;

final class DismissClickListener2 implements DialogInterface.OnClickListener {
    final Audio40988 audio;
    DismissClickListener2(final Audio40988 activity) {
        audio = activity;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int id) {
        audio.trackInfoShown = false;
    }
}
