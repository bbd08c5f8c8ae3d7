/*
 * Pairs a resolved activity with a mutable weight so entries can be sorted heaviest first.
 * Equality and hashing use only the weight's bits, so two entries with equal weights are equal
 * whatever activity they hold.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.content.pm.ResolveInfo;

import java.math.BigDecimal;

public final class WeightedResolveInfo implements Comparable<Object> {
	
	final ActivityHistoryModel owner;
	
	public final ResolveInfo resolveInfo;
	
	public float weight;
	
	public WeightedResolveInfo(final ActivityHistoryModel model, final ResolveInfo info) {
		this.owner = model;
		this.resolveInfo = info;
	}

	@Override
	public final int compareTo(final Object that) {
		// For non-negative weights, float bit patterns order like the values, so this difference
		// gives descending order. For example, this=1.0 and that=2.0 give 0x40000000 - 0x3F800000
		// > 0, so 1.0 sorts after 2.0. A non-WeightedResolveInfo argument throws
		// ClassCastException.
		return Float.floatToIntBits(((WeightedResolveInfo) that).weight) 
			- Float.floatToIntBits(this.weight);
	}

	@Override
	public final boolean equals(final Object obj) {
		boolean retval = true;
		
		if (this == obj) {
			retval = true;
		} else if (obj == null) {
			retval = false;
		} else if (getClass() != obj.getClass()) {
			retval = false;
		} else {
			final WeightedResolveInfo other = (WeightedResolveInfo) obj;
			if (Float.floatToIntBits(weight)
					!= Float.floatToIntBits(other.weight)) {
				retval = false;
			}
		}
		
		return retval;
	}

	@Override
	public final int hashCode() {
		// This stays consistent with equals because both read only the weight's bit pattern.
		return 31 + Float.floatToIntBits(weight);
	}

	@Override
	public final String toString() {
		final StringBuilder result = new StringBuilder();
		
		result.append("[");
		result.append("resolveInfo:").append(resolveInfo.toString());
		// BigDecimal prints the float's exact binary value; for example, 0.1f shows as
		// 0.100000001490116119384765625.
		result.append("; weight:").append(new BigDecimal(weight));
		result.append("]");
		
		return result.toString();
	}
}
