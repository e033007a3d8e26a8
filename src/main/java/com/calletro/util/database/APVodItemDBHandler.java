package com.calletro.util.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

/**
 * The last playback position per VOD item, in the VOD_ITEM table that APDBHandler creates
 * (model_id, name, current_pos, duration). Cursors from get() have the columns in that order, so
 * column 2 is the position.
 */
public class APVodItemDBHandler extends APDBHandler {

    static final String TABLE = "VOD_ITEM";
    public static final String CURRENT_POSITION = "current_pos";
    public static final String DURATION = "duration";

    private static final String[] ALL_COLUMNS = {MODEL_ID, NAME, CURRENT_POSITION, DURATION};

    private APVodItemDBHandler(Context context) {
        super(context);
    }

    /**
     * Opens a writable handler; close() it when done.
     */
    public static APVodItemDBHandler init(Context context) {
        APVodItemDBHandler handler = new APVodItemDBHandler(context);
        handler.open();
        return handler;
    }

    /**
     * The row of the item (empty when it has none).
     */
    public Cursor get(String id) {
        return db.query(TABLE, ALL_COLUMNS, MODEL_ID + " = ?", new String[]{id}, null, null, null);
    }

    /**
     * @return the new row id, or -1 when the insert fails
     */
    public long insert(String id, String name, long duration, int position) {
        ContentValues cv = new ContentValues();
        cv.put(MODEL_ID, id);
        cv.put(NAME, name != null ? name : "");
        cv.put(DURATION, duration);
        cv.put(CURRENT_POSITION, position);
        return db.insert(TABLE, null, cv);
    }

    /**
     * @return the number of rows changed
     */
    public int update(String id, int position) {
        ContentValues cv = new ContentValues();
        cv.put(CURRENT_POSITION, position);
        return db.update(TABLE, cv, MODEL_ID + " = ?", new String[]{id});
    }

    public int delete(String id) {
        return db.delete(TABLE, MODEL_ID + " = ?", new String[]{id});
    }
}
