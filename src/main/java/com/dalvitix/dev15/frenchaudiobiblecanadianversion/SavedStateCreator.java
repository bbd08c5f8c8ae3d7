/*
 * Serves as SlidingPanelSavedState.CREATOR. createFromParcel goes through the package-visible
 * (Parcel, byte) constructor because the one-argument constructor is private, and newArray sizes
 * arrays for the framework.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Creates SlidingPanelSavedState from a parcel.
 */
final class SavedStateCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel parcel) {
        return new SlidingPanelSavedState(parcel, (byte) 0);
    }

    @Override
    public final Object[] newArray(int size) {
        return new SlidingPanelSavedState[size];
    }
}
