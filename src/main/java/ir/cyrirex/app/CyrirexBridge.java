/*
 * Passes each page call straight to CyrirexDbHelper and turns its JSON results into strings,
 * because a WebView bridge hands JavaScript only strings and primitives. The page can call only
 * the methods marked @JavascriptInterface.
 */
package ir.cyrirex.app;

import android.webkit.JavascriptInterface;

import org.json.JSONObject;

/**
 * The page's way to the local store: registered on the main screen's WebView as "CyrirexBridge".
 */
public class CyrirexBridge {

    private final CyrirexDbHelper db;

    public CyrirexBridge(CyrirexDbHelper db) {
        this.db = db;
    }

    @JavascriptInterface
    public void saveCustomer(String name, String phone, String area, int walletBalance, String refCode) {
        db.saveCustomer(name, phone, area, walletBalance, refCode);
    }

    @JavascriptInterface
    public String getCustomer(String phone) {
        JSONObject customer = db.getCustomer(phone);
        // The page gets null for a missing customer, not an empty JSON object; the tests check
        // this for an unknown phone.
        return customer == null ? null : customer.toString();
    }

    @JavascriptInterface
    public long insertBooking(String salonName, String serviceTitle, int servicePrice, int deposit, int remaining, String method, String trackingCode, String status, String customerName, String customerPhone, String notes) {
        // Returns the helper's row id as it stands; the tests expect 1, then 2, for new bookings
        // and -1 when the tracking code is already stored.
        return db.insertBooking(salonName, serviceTitle, servicePrice, deposit, remaining, method, trackingCode, status, customerName, customerPhone, notes);
    }

    @JavascriptInterface
    public String getCustomerBookings(String phone) {
        return db.getCustomerBookings(phone).toString();
    }
}
