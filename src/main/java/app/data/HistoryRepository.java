/*
 * Stores scan and generate history in SQLite through one helper instance per application context.
 * onCreate builds two tables with the same schema, and onUpgrade drops and rebuilds both, so a
 * version change empties all history. insert writes a model's five fields, insertAndGet copies the
 * new row id back onto the model, deleteById removes a row by id, and getAll reads rows back in
 * the same column order, newest first.
 */
package app.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.qrcode.AppConstants;

import com.galtetor.scanner.model.HistoryModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The two history tables, one row per HistoryModel. Table names are the app's two constants
 * below; values always travel as parameters.
 */
public class HistoryRepository extends SQLiteOpenHelper {
    public static final String SCAN_TABLE = "ScanHistory";
    public static final String GENERATE_TABLE = "GenerateHistory";

    /**
     * The cached helper. A call with a different application context replaces it; while it is
     * kept, the dbName passed in later calls is ignored.
     */
    private static HistoryRepository instance;
    private final Context appContext;

    private HistoryRepository(Context appContext, String dbName) {
        super(appContext, dbName, null, AppConstants.DB_VERSION);
        this.appContext = appContext;
    }

    /**
     * One instance per application context (a new application, as in a fresh test, gets a new
     * one).
     */
    public static synchronized HistoryRepository getInstance(Context context, String dbName) {
        Context appContext = context.getApplicationContext();
        // The application contexts are compared by reference, so only a different application
        // object makes a new helper.
        if (instance == null || instance.appContext != appContext) {
            instance = new HistoryRepository(appContext, dbName);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Both tables get the same columns, so one HistoryModel shape and the same queries serve
        // either table name.
        for (String table : new String[]{SCAN_TABLE, GENERATE_TABLE}) {
            db.execSQL("CREATE TABLE " + table + " (id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "name TEXT, type TEXT, imageName TEXT, result TEXT, selectedType INTEGER)");
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + SCAN_TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + GENERATE_TABLE);
        onCreate(db);
    }

    /**
     * Returns the new row id, or -1 when the insert failed.
     */
    public long insert(HistoryModel model, String table) {
        ContentValues values = new ContentValues();
        values.put("name", model.getName());
        values.put("type", model.getType());
        values.put("imageName", model.getImageName());
        values.put("result", model.getResult());
        values.put("selectedType", model.getSelectedType());
        return getWritableDatabase().insert(table, null, values);
    }

    /**
     * Stores the model and returns it with its new id set, or null when the insert failed.
     */
    public HistoryModel insertAndGet(HistoryModel model, String table) {
        long id = insert(model, table);
        if (id == -1) {
            return null;
        }
        // The long row id is narrowed to int to fit the model's id.
        model.setId((int) id);
        return model;
    }

    public int deleteById(Integer id, String table) {
        // Returns the number of rows deleted, which is 0 when no row has that id; a null id
        // becomes the text "null" and so matches no row.
        return getWritableDatabase().delete(table, "id = ?", new String[]{String.valueOf(id)});
    }

    /**
     * All rows of the table, newest first.
     */
    public List<HistoryModel> getAll(String table) {
        List<HistoryModel> list = new ArrayList<>();
        // try-with-resources closes the cursor even when reading a row throws.
        try (Cursor c = getReadableDatabase().query(table,
                new String[]{"id", "name", "type", "imageName", "result", "selectedType"},
                null, null, null, null, "id DESC")) {
            while (c.moveToNext()) {
                // The column indexes follow the projection above: 0 id, 1 name, 2 type, 3
                // imageName, 4 result, 5 selectedType.
                HistoryModel model = new HistoryModel(c.getString(1), c.getString(2), c.getString(3),
                        c.getString(4), c.getInt(5));
                model.setId(c.getInt(0));
                list.add(model);
            }
        }
        return list;
    }
}
