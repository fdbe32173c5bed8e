/*
 * scheduleForDelivery writes a row and posts at most one pending round to a private HandlerThread.
 * There, deliverPending reads each registered type's oldest rows up to the batch size and calls
 * that type's handler synchronously. Rows are deleted only for the packages a handler names in
 * onSuccess, and another round is posted while work may remain. mActive is set from callers'
 * threads by scheduleShutdown and wakeUp, and it gates both the posting and the running of rounds.
 */
package com.peltavio.internal.events;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.os.HandlerThread;

import com.peltavio.internal.events.core.Deliverable;
import com.peltavio.internal.events.core.DeliveryHandler;
import com.peltavio.internal.events.core.DeliveryListener;
import com.peltavio.internal.events.persistence.SendenPackage;
import com.peltavio.internal.events.util.Logger;
import com.peltavio.internal.events.util.SendenOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps deliverables in SQLite until the handler registered for their type has sent them. While
 * the app is in the foreground a worker thread hands them over in batches, one round every
 * delay; a package is deleted when its handler reports success and kept for the next round on
 * error.
 */
public class Senden {

    private static final String TAG = "Senden";
    private static final String DATABASE_NAME = "senden.db";
    private static final String TABLE = "packages";

    private final SendenOptions mOptions;
    private final Logger mLogger;
    private final SQLiteOpenHelper mDatabase;
    /**
     * Holds one handler per type. It is a concurrent map because callers register handlers while
     * rounds on the worker thread read them.
     */
    private final Map<String, DeliveryHandler> mHandlers = new ConcurrentHashMap<>();
    private final Handler mWorker;
    private volatile boolean mActive = true;

    private final Runnable mDeliveryRound = new Runnable() {
        @Override
        public void run() {
            deliverPending();
        }
    };

    public Senden(Context context, SendenOptions options) {
        mOptions = options;
        mLogger = new Logger(options);
        mDatabase = new SQLiteOpenHelper(context.getApplicationContext(), DATABASE_NAME, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // AUTOINCREMENT ids grow with each insert, so ordering by id delivers the oldest
                // rows first.
                db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " type TEXT NOT NULL, content TEXT NOT NULL)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        HandlerThread thread = new HandlerThread(TAG);
        thread.start();
        mWorker = new Handler(thread.getLooper());
    }

    /**
     * Registering a second handler for the same type replaces the first.
     */
    public void registerDeliveryHandler(DeliveryHandler handler) {
        handler.setLogger(mLogger);
        mHandlers.put(handler.getDeliverableType(), handler);
    }

    /** Keeps the deliverable and schedules a delivery round. */
    public void scheduleForDelivery(Deliverable deliverable) {
        persistDeliverable(deliverable);
        scheduleRound();
    }

    /** Keeps the deliverable for a later round. @return its row id. */
    public long persistDeliverable(Deliverable deliverable) {
        ContentValues values = new ContentValues();
        values.put("type", deliverable.getType());
        values.put("content", deliverable.getContent());
        // insert returns -1 when the row cannot be written, and that id is logged and returned as
        // is.
        long id = mDatabase.getWritableDatabase().insert(TABLE, null, values);
        mLogger.d(TAG, "persisted " + deliverable.getMetaData() + " as " + id);
        return id;
    }

    /** The app went to the background: no more rounds until wakeUp. */
    public void scheduleShutdown() {
        mActive = false;
        // Drops a round that is still waiting in the queue. A round already past its first check
        // runs to the end.
        mWorker.removeCallbacks(mDeliveryRound);
        mLogger.d(TAG, "shut down");
    }

    /** The app came to the foreground: what was kept is delivered. */
    public void wakeUp() {
        mActive = true;
        scheduleRound();
    }

    private void scheduleRound() {
        // At most one round waits at a time. With the default 5-second delay, ten calls within
        // those seconds post a single round 5000 ms out.
        if (mActive && !mWorker.hasCallbacks(mDeliveryRound)) {
            mWorker.postDelayed(mDeliveryRound, mOptions.getDelay() * 1000L);
        }
    }

    /** One round on the worker thread: a batch of each type to its handler. */
    void deliverPending() {
        // Covers a round that had already left the queue when scheduleShutdown ran.
        if (!mActive) {
            return;
        }
        boolean remaining = false;
        for (DeliveryHandler handler : mHandlers.values()) {
            List<SendenPackage> batch = query(handler.getDeliverableType());
            if (batch.isEmpty()) {
                continue;
            }
            // The array lets the listener record success. It is read right after deliver returns,
            // so a listener that answers later counts as undelivered.
            final boolean[] delivered = new boolean[1];
            handler.deliver(batch, new DeliveryListener() {
                @Override
                public void onSuccess(List<SendenPackage> deliveredPackages) {
                    delete(deliveredPackages);
                    delivered[0] = true;
                }

                @Override
                public void onError(List<SendenPackage> errorPackages) {
                    mLogger.w(TAG, errorPackages.size() + " packages kept for the next round");
                }
            });
            // Take a batch size of 30. A successful batch of 12 means the type is drained. A
            // successful batch of 30 may leave more rows behind, and an error or a missing answer
            // keeps the rows. Either of the last two asks for another round.
            remaining |= !delivered[0] || batch.size() == mOptions.getBatchSize();
        }
        // If every handler drained its type, no round is posted until the next scheduleForDelivery
        // or wakeUp.
        if (remaining) {
            scheduleRound();
        }
    }

    private List<SendenPackage> query(String type) {
        List<SendenPackage> packages = new ArrayList<>();
        Cursor cursor = mDatabase.getReadableDatabase().query(TABLE,
                new String[]{"id", "content"}, "type = ?", new String[]{type}, null, null,
                "id", String.valueOf(mOptions.getBatchSize()));
        try {
            while (cursor.moveToNext()) {
                packages.add(new SendenPackage(cursor.getLong(0), cursor.getString(1)));
            }
        } finally {
            cursor.close();
        }
        return packages;
    }

    /**
     * Only the packages named in onSuccess are removed, one row per statement. The rest of the
     * batch stays for the next round.
     */
    private void delete(List<SendenPackage> packages) {
        SQLiteDatabase db = mDatabase.getWritableDatabase();
        for (SendenPackage sendenPackage : packages) {
            db.delete(TABLE, "id = ?", new String[]{String.valueOf(sendenPackage.getId())});
        }
    }
}
