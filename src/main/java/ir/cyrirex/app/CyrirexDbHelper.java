/*
 * Keeps customers and their salon bookings in a local SQLite database and returns rows as JSON for
 * the rest of the app. SQLiteOpenHelper opens the file lazily on the first getWritableDatabase or
 * getReadableDatabase call, runs onCreate when the file is new, and runs onUpgrade when
 * DATABASE_VERSION is raised. Customers and bookings are not linked by a key. Bookings point to a
 * customer only through the customer_phone text, which getCustomerBookings matches against the
 * phone passed in.
 */
package ir.cyrirex.app;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.json.JSONArray;
import org.json.JSONObject;

public class CyrirexDbHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "cyrirex_local.db";
    /**
     * Raising this number triggers onUpgrade on existing installs, which wipes both tables.
     */
    private static final int DATABASE_VERSION = 1;

    public CyrirexDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The unique phone and ref_code columns are what saveCustomer's replace-on-conflict
        // matches against.
        db.execSQL("CREATE TABLE IF NOT EXISTS customers (" +
            "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "name TEXT NOT NULL, " +
            "phone TEXT NOT NULL UNIQUE, " +
            "area TEXT, " +
            "wallet_balance INTEGER DEFAULT 100000, " +
            "ref_code TEXT UNIQUE, " +
            "created_at TIMESTAMP DEFAULT CURRENT_TIMESTAMP" +
            ");");

        db.execSQL("CREATE TABLE IF NOT EXISTS bookings (" +
            "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "salon_name TEXT NOT NULL, " +
            "service_title TEXT NOT NULL, " +
            "service_price INTEGER NOT NULL, " +
            "deposit_amount INTEGER DEFAULT 0, " +
            "remaining_amount INTEGER DEFAULT 0, " +
            "payment_method TEXT DEFAULT 'pay_at_salon', " +
            "tracking_code TEXT NOT NULL UNIQUE, " +
            "status TEXT DEFAULT 'confirmed', " +
            "customer_name TEXT NOT NULL, " +
            "customer_phone TEXT NOT NULL, " +
            "notes TEXT, " +
            "created_at TIMESTAMP DEFAULT CURRENT_TIMESTAMP" +
            ");");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Both tables are dropped rather than migrated, so every stored customer and booking is
        // lost before onCreate rebuilds the empty schema.
        db.execSQL("DROP TABLE IF EXISTS customers");
        db.execSQL("DROP TABLE IF EXISTS bookings");
        onCreate(db);
    }

    /**
     * A clash on either the unique phone or the unique ref_code deletes the old row and inserts a
     * fresh one, giving it a new id and a new created_at. The wallet value is always written
     * explicitly, so the column default of 100000 does not apply through this method.
     */
    public void saveCustomer(String name, String phone, String area, int walletBalance, String refCode) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("phone", phone);
        values.put("area", area);
        values.put("wallet_balance", walletBalance);
        values.put("ref_code", refCode);
        db.insertWithOnConflict("customers", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Returns null when no customer has this phone. The keys "wallet" and "refCode" differ from
     * the column names.
     */
    public JSONObject getCustomer(String phone) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT name, phone, area, wallet_balance, ref_code FROM customers WHERE phone = ? LIMIT 1", new String[]{phone});
        JSONObject json = null;
        if (cursor.moveToFirst()) {
            json = new JSONObject();
            try {
                json.put("name", cursor.getString(0));
                json.put("phone", cursor.getString(1));
                json.put("area", cursor.getString(2));
                json.put("wallet", cursor.getInt(3));
                json.put("refCode", cursor.getString(4));
            } catch (Exception e) { }
        }
        cursor.close();
        return json;
    }

    /**
     * Returns the new row id, or -1 if the insert fails, for example on a repeated tracking_code
     * or a null in a NOT NULL column. A null method or status is stored as NULL, not as the column
     * default.
     */
    public long insertBooking(String salonName, String serviceTitle, int servicePrice, int deposit, int remaining, String method, String trackingCode, String status, String customerName, String customerPhone, String notes) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("salon_name", salonName);
        values.put("service_title", serviceTitle);
        values.put("service_price", servicePrice);
        values.put("deposit_amount", deposit);
        values.put("remaining_amount", remaining);
        values.put("payment_method", method);
        values.put("tracking_code", trackingCode);
        values.put("status", status);
        values.put("customer_name", customerName);
        values.put("customer_phone", customerPhone);
        values.put("notes", notes);
        return db.insert("bookings", null, values);
    }

    /**
     * Newest bookings come first because ids only grow under AUTOINCREMENT. When nothing matches,
     * the result is an empty array, not null. Unlike getCustomer, the keys here repeat the column
     * names.
     */
    public JSONArray getCustomerBookings(String phone) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT id, salon_name, service_title, service_price, deposit_amount, remaining_amount, payment_method, tracking_code, status, created_at FROM bookings WHERE customer_phone = ? ORDER BY id DESC", new String[]{phone});
        JSONArray array = new JSONArray();
        while (cursor.moveToNext()) {
            try {
                JSONObject obj = new JSONObject();
                obj.put("id", cursor.getLong(0));
                obj.put("salon_name", cursor.getString(1));
                obj.put("service_title", cursor.getString(2));
                obj.put("service_price", cursor.getInt(3));
                obj.put("deposit_amount", cursor.getInt(4));
                obj.put("remaining_amount", cursor.getInt(5));
                obj.put("payment_method", cursor.getString(6));
                obj.put("tracking_code", cursor.getString(7));
                obj.put("status", cursor.getString(8));
                obj.put("created_at", cursor.getString(9));
                array.put(obj);
            } catch (Exception e) { }
        }
        cursor.close();
        return array;
    }
}
