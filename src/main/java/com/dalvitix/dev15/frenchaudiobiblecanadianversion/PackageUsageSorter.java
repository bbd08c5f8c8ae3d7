/*
 * Reorders a list of WeightedResolveInfo by usage history. Each entry is keyed by its package
 * name, and its weight is rebuilt from the history records. The list is then sorted in place by
 * its natural order.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class PackageUsageSorter implements PairResultListener {
	/**
	 * Reusable package-name lookup, cleared at the start of each onResult.
	 */
	private final Map entries;
	final ActivityHistoryModel host;

	private PackageUsageSorter(final ActivityHistoryModel model) {
		host = model;
		entries = new HashMap();
	}

    PackageUsageSorter(final ActivityHistoryModel model, final byte marker) {
		this(model);
	}

	@Override
	public final void onResult(final List resolveInfos,
			final List unordered) {
		final Map map = entries;
		map.clear();

		int count = resolveInfos.size();
		for (int i = 0; i < count; i++) {
			final WeightedResolveInfo info = (WeightedResolveInfo) resolveInfos
					.get(i);
			info.weight = 0.0F;
			// Duplicate package names keep only the later entry in the map, so the earlier entry
			// stays at weight 0.
			map.put(info.resolveInfo.activityInfo.packageName, info);
		}

		float weight = 1.0F;
		// Walks the history from its last record back. Each matched record adds its weight times a
		// factor that starts at 1 and shrinks by 0.95 per match; unmatched records leave the
		// factor alone. For example, records A(1), B(1), A(1) give A 1 + 0.9025 = 1.9025 and B
		// 0.95.
		for (int i = unordered.size() - 1; i >= 0; i--) {
			final ComponentWeight item = (ComponentWeight) unordered.get(i);
			final WeightedResolveInfo info = (WeightedResolveInfo) map
					.get(item.component.getPackageName());
			if (info != null) {
				info.weight = info.weight + weight * item.weight;
				weight *= 0.95F;
			}
		}

		Collections.sort(resolveInfos);
	}
}
