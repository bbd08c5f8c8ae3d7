/*
 * Loads the saved activity history. run reads one ComponentWeight from the activity, time and
 * weight attributes of each historical-record element in the model's history file. It then holds
 * the model's historyLock while it puts them in the model's list and prunes it, and posts
 * updateActivities to the model's handler. PersistHistoryTask writes the same element and
 * attribute names and reads historicalRecords under the same lock, so the two must be changed
 * together.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the model's history file into its historical records, ahead of any added since, then
 * has the activities resorted on the main thread. A missing file means no history yet.
 */
final class AudioController implements Runnable {
    /**
     * Owns the records list, history lock, file name, context and handler that run uses.
     */
    final ActivityHistoryModel model;

    /**
     * What PlayerRefreshRunnable refreshes; nothing sets it.
     */
    Player audio;

    interface Player {
        void startPlaylistExpand();

        void refreshPlaylistState();
    }

    AudioController(ActivityHistoryModel model, byte marker) {
        this.model = model;
    }

    @Override
    public final void run() {
        // Records are gathered in a local list so that historyLock is held only for the short
        // merge below, not for the file read.
        List records = new ArrayList();
        try {
            FileInputStream in = model.context.openFileInput(model.historyFileName);
            try {
                XmlPullParser parser = Xml.newPullParser();
                parser.setInput(in, null);
                // Walks every parse event up to END_DOCUMENT and acts only on historical-record
                // start tags, so the root element and any other tags are skipped.
                for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                    if (type == XmlPullParser.START_TAG && "historical-record".equals(parser.getName())) {
                        records.add(new ComponentWeight(parser.getAttributeValue(null, "activity"),
                                Long.parseLong(parser.getAttributeValue(null, "time")),
                                Float.parseFloat(parser.getAttributeValue(null, "weight"))));
                    }
                }
            } finally {
                // Closes the file whether parsing finishes or throws.
                in.close();
            }
        } catch (FileNotFoundException e) {
            // A missing file leaves the model's records as they are and posts no update.
            return;
        } catch (XmlPullParserException | IOException e) {
            // Any records parsed before the error are still merged below.
            Log.e(ActivityHistoryModel.LOG_TAG, "Error reading historical record file: " + model.historyFileName, e);
        }
        synchronized (model.historyLock) {
            // Inserting at index 0 puts the file's older records before any record added in memory
            // while the file was being read.
            model.historicalRecords.addAll(0, records);
            model.pruneHistory();
        }
        // The activity list is rebuilt on the handler's thread, after the lock is released.
        model.handler.post(model::updateActivities);
    }
}
