/*
 * View state carrying one extra int, written after the superclass state and read back in that same
 * order.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

class SlidingPanelSavedState extends View.BaseSavedState {

    public static final Parcelable.Creator CREATOR = new SavedStateCreator();
    int savedValue;

    private SlidingPanelSavedState(Parcel parcel) {
        super(parcel);

        savedValue = parcel.readInt();
    }

    /**
     * Package-visible entry point for SavedStateCreator; the byte only tells it apart from the
     * private constructor.
     */
    SlidingPanelSavedState(Parcel parcel, byte byte0) {
        this(parcel);
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        super.writeToParcel(parcel, i);
        parcel.writeInt(savedValue);
    }

}
