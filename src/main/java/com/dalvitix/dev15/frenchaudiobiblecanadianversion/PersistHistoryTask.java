/*
 * Saves the history that AudioController loads. Inside a historical-records root it writes one
 * historical-record element per record, with activity, time and weight attributes. Changing the
 * element or attribute names here requires the same change in AudioController.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlSerializer;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes the model's historical records to its history file, from a copy taken under the lock.
 */
final class PersistHistoryTask implements Runnable {
    final ActivityHistoryModel model;

    PersistHistoryTask(ActivityHistoryModel model, byte marker) {
        this.model = model;
    }

    @Override
    public final void run() {
        List records;
        synchronized (model.historyLock) {
            // Copying under historyLock lets other threads change the list while the slow file
            // write runs without the lock.
            records = new ArrayList(model.historicalRecords);
        }
        try {
            // MODE_PRIVATE replaces the file's previous contents.
            FileOutputStream out = model.context.openFileOutput(model.historyFileName, Context.MODE_PRIVATE);
            try {
                XmlSerializer serializer = Xml.newSerializer();
                serializer.setOutput(out, null);
                serializer.startDocument("UTF-8", true);
                serializer.startTag(null, "historical-records");
                for (int i = 0; i < records.size(); i++) {
                    ComponentWeight record = (ComponentWeight) records.get(i);
                    serializer.startTag(null, "historical-record");
                    // The flattened component string is what AudioController later passes back to
                    // ComponentWeight.
                    serializer.attribute(null, "activity", record.component.flattenToString());
                    // Written with String.valueOf, which Long.parseLong and Float.parseFloat read
                    // back in AudioController.
                    serializer.attribute(null, "time", String.valueOf(record.time));
                    serializer.attribute(null, "weight", String.valueOf(record.weight));
                    serializer.endTag(null, "historical-record");
                }
                serializer.endTag(null, "historical-records");
                serializer.endDocument();
            } finally {
                // Closes the file even if serialization throws; the IOException is then only
                // logged.
                out.close();
            }
        } catch (IOException e) {
            Log.e(ActivityHistoryModel.LOG_TAG, "Error writing historical record file: " + model.historyFileName, e);
        }
    }
}
