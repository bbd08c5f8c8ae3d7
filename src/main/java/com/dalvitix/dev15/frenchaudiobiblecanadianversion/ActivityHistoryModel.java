/*
 * Keeps, for each history file, the list of activities that can handle an intent and a history of
 * which ones were chosen, and orders that list by the history. getInstance hands out one shared
 * model per file name. setIntent fills the activity list from the package manager. chooseActivity
 * and setDefaultActivity add weighted records; each add trims the history, submits a task to the
 * background executor and re-sorts the list. historyLock guards both lists and the readRequired,
 * historyRead and historyChanged flags, and observers hear of each re-sort through
 * DataSetObservable.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.DataSetObservable;
import android.os.Handler;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

class ActivityHistoryModel extends DataSetObservable {
    /**
     * Cap on stored records; pruneHistory cuts the list back to this length after each add.
     */
    private static final int DEFAULT_HISTORY_MAX_LENGTH = 50;
    static final String LOG_TAG = ActivityHistoryModel.class.getSimpleName();
    private static final Object INSTANCE_LOCK;
    /**
     * Maps each file name to its model; lookups and inserts happen only under INSTANCE_LOCK.
     */
    private static final Map MODELS;
    /**
     * A single worker thread, so the history tasks submitted here run one at a time in the order
     * submitted.
     */
    private static final Executor HISTORY_EXECUTOR;
    final Object historyLock;
    private final List activities;
    /**
     * Records in arrival order: add appends and pruning removes at index 0, so index 0 is the
     * oldest.
     */
    final List historicalRecords;
    private Intent intent;
    private ChooseActivityListener listener;
    private PairResultListener sortingPolicy;
    private int historySize;
    private boolean readRequired;
    private boolean historyRead;
    boolean historyChanged;
    final Context context;
    final String historyFileName;
    final Handler handler;

    private ActivityHistoryModel(Context context, String fileName) {
        this.historyLock = new Object();
        this.activities = new ArrayList();
        this.historicalRecords = new ArrayList();
        this.sortingPolicy = new PackageUsageSorter(this, (byte) 0);
        this.historySize = DEFAULT_HISTORY_MAX_LENGTH;
        // Both flags start true, so the first getInstance call for this file passes its check and
        // sets historyRead.
        this.readRequired = true;
        this.historyRead = false;
        this.historyChanged = true;
        this.handler = new Handler();
        this.context = context.getApplicationContext();
        // Appends the extension unless the name is empty or already has it, so "share" becomes
        // "share.xml"; null and "" are kept as given, and then no background task is ever
        // submitted.
        if (!TextUtils.isEmpty(fileName) && !fileName.endsWith(".xml")) {
            this.historyFileName = fileName + ".xml";
        } else {
            this.historyFileName = fileName;
        }
    }

    // One model per history file; the first request schedules reading the stored history.
    public static ActivityHistoryModel getInstance(Context context, String fileName) {
        ActivityHistoryModel model;
        synchronized (INSTANCE_LOCK) {
            model = (ActivityHistoryModel) MODELS.get(fileName);
            if (model == null) {
                model = new ActivityHistoryModel(context, fileName);
                MODELS.put(fileName, model);
            }

            // Lock order is INSTANCE_LOCK, then historyLock. The task is submitted only when
            // readRequired and historyChanged are both set, and readRequired is cleared so that
            // repeat calls do not queue it again.
            synchronized (model.historyLock) {
                if (model.readRequired && model.historyChanged) {
                    model.readRequired = false;
                    model.historyRead = true;
                    if (!TextUtils.isEmpty(model.historyFileName)) {
                        ActivityHistoryModel.HISTORY_EXECUTOR.execute(new AudioController(model, (byte) 0));
                    }
                }
            }
        }
        return model;
    }

    /**
     * ArrayList.add returns true, so the body always runs: it marks the history changed, trims it,
     * submits the save and re-sorts the activities.
     */
    private boolean addHistoricalRecord(ComponentWeight aRecord) {
        synchronized (this.historyLock) {
            boolean result = this.historicalRecords.add(aRecord);
            if (result) {
                this.historyChanged = true;
                // Trimming before the save keeps the stored history at or below historySize
                // records.
                this.pruneHistory();
                // Taking historyLock again is allowed because Java monitors are reentrant.
                synchronized (this.historyLock) {
                    // Models are only built in getInstance, and its first check always sets
                    // historyRead, so models obtained there pass this test.
                    if (!this.historyRead) {
                        throw new IllegalStateException("No preceding call to #readHistoricalData");
                    }

                    if (this.historyChanged) {
                        // historyChanged was set just above, so a save is submitted on every add;
                        // readRequired is set again for the check in getInstance.
                        this.historyChanged = false;
                        this.readRequired = true;
                        if (!TextUtils.isEmpty(this.historyFileName)) {
                            ActivityHistoryModel.HISTORY_EXECUTOR.execute(new PersistHistoryTask(this, (byte) 0));
                        }
                    }
                }

                this.updateActivities();
            }

            return result;
        }
    }

    /**
     * Lets the sorting policy reorder activities against a read-only view of the history, then
     * calls onChanged on registered observers; does nothing when there is no sorter or no
     * activity.
     */
    final void updateActivities() {
        synchronized (this.historyLock) {
            if ((this.sortingPolicy != null) && (!this.activities.isEmpty())) {
                this.sortingPolicy.onResult(this.activities, Collections.unmodifiableList(this.historicalRecords));
                this.notifyChanged();
            }

        }
    }

    // Drops the oldest records beyond the maximum history size.
    final void pruneHistory() {
        // Takes no lock of its own; the call in addHistoricalRecord already holds historyLock.
        // With the cap of 50 and 53 records, three removals at index 0 drop the three oldest.
        List records = this.historicalRecords;
        int excessRecordCount = records.size() - this.historySize;
        if (excessRecordCount > 0) {
            this.historyChanged = true;
            int i;
            for (i = 0; i < excessRecordCount; ++i) {
                records.remove(0);
            }
        }
    }

    public final int getActivityCount() {
        int result;
        synchronized (this.historyLock) {
            result = this.activities.size();
        }

        return result;
    }

    /**
     * Matches by reference rather than equals, so only ResolveInfo objects handed out by this
     * model are found; any other returns -1.
     */
    public final int getActivityIndex(ResolveInfo resolveInfo) {
        List list = this.activities;
        int count = list.size();
        int i;
        for (i = 0; i < count; ++i) {
            if (((WeightedResolveInfo) list.get(i)).resolveInfo == resolveInfo) {
                return i;
            }
        }

        return -1;
    }

    public final ResolveInfo getActivity(int index) {
        synchronized (this.historyLock) {
            return ((WeightedResolveInfo) this.activities.get(index)).resolveInfo;
        }
    }

    /**
     * Setting the same intent reference does nothing. A new intent rebuilds the list from the
     * package manager query (flags 0) and re-sorts it; a null intent leaves the list empty and
     * notifies observers.
     */
    public final void setIntent(Intent intent) {
        synchronized (this.historyLock) {
            if (this.intent != intent) {
                this.intent = intent;
                this.activities.clear();
                if (this.intent != null) {
                    List<ResolveInfo> acts = this.context.getPackageManager().queryIntentActivities(this.intent, 0);
                    int activityCount = acts.size();
                    int i = 0;
                    while (i < activityCount) {
                        ResolveInfo ri = acts.get(i);
                        this.activities.add(new WeightedResolveInfo(this, ri));
                        ++i;
                    }

                    this.updateActivities();
                } else {
                    this.notifyChanged();
                }
            }

        }
    }

    public final void setChooseActivityListener(ChooseActivityListener listener) {
        this.listener = listener;
    }

    /**
     * Builds an explicit copy of the current intent aimed at the chosen activity. A listener that
     * returns true takes over: null is returned and nothing is recorded. Otherwise a record of
     * weight 1 is added. An index outside the list throws IndexOutOfBoundsException.
     */
    public final Intent chooseActivity(int index) {
        WeightedResolveInfo selectedWRI = (WeightedResolveInfo) this.activities.get(index);
        ComponentName compName = new ComponentName(selectedWRI.resolveInfo.activityInfo.packageName, selectedWRI.resolveInfo.activityInfo.name);
        Intent chosenActivityIntent = new Intent(this.intent);
        chosenActivityIntent.setComponent(compName);
        if (this.listener != null) {
            new Intent(chosenActivityIntent);
            if (this.listener.onChooseActivity()) {
                return null;
            }
        }

        this.addHistoricalRecord(new ComponentWeight(compName, System.currentTimeMillis(), 1f));
        return chosenActivityIntent;
    }

    /**
     * Gives the first entry in the current sorted order, or null when no activities are loaded.
     */
    public final ResolveInfo getDefaultActivity() {
        synchronized (this.historyLock) {
            if (!this.activities.isEmpty()) {
                return ((WeightedResolveInfo) this.activities.get(0)).resolveInfo;
            }
        }

        return null;
    }

    /**
     * The weight is 5 plus the gap between the first entry's weight and the target's weight: a
     * first entry at 3.0 and a target at 1.0 give 7.0. The weight is 1.0 only when the first entry
     * is null.
     */
    public final void setDefaultActivity(int activityIndex) {
        WeightedResolveInfo toWRI = (WeightedResolveInfo) this.activities.get(activityIndex);
        WeightedResolveInfo fromWRI = (WeightedResolveInfo) this.activities.get(0);
        float weight = fromWRI != null ? 5f + (fromWRI.weight - toWRI.weight) : 1f;
        ComponentName chosenComponentName = new ComponentName(toWRI.resolveInfo.activityInfo.packageName, toWRI.resolveInfo.activityInfo.name);
        this.addHistoricalRecord(new ComponentWeight(chosenComponentName, System.currentTimeMillis(), weight));
    }

    static {
        INSTANCE_LOCK = new Object();
        MODELS = new HashMap();
        HISTORY_EXECUTOR = Executors.newSingleThreadExecutor();
    }
}
