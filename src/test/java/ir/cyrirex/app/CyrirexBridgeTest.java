/*
 * Checks the bridge against the real SQLite store under Robolectric: each test starts
 * MainActivity, takes the object it registered on its WebView, and calls it as the page would.
 * Results are read back through the bridge's JSON strings or by querying the customers table
 * directly. Booking ids start at 1 in each test, so no rows carry over between tests.
 */
package ir.cyrirex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Calls the bridge that the started main screen registered on its WebView, as the page does. */
@RunWith(RobolectricTestRunner.class)
public class CyrirexBridgeTest {

    private CyrirexBridge bridge;

    @Before
    public void startMainScreen() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The cast holds because the activity hands addJavascriptInterface a CyrirexBridge, which
        // the shadow keeps under the name the page uses.
        bridge = (CyrirexBridge) shadowOf((WebView) activity.findViewById(R.id.mainWebView))
            .getJavascriptInterface("CyrirexBridge");
    }

    private static SQLiteDatabase store() {
        // A second helper on the same application context reads the database that the activity's
        // bridge writes.
        return new CyrirexDbHelper(RuntimeEnvironment.getApplication()).getReadableDatabase();
    }

    private long book(String trackingCode) {
        // Every booking uses the same customer phone, so getCustomerBookings on that phone sees
        // all of them; only the tracking code varies.
        return bridge.insertBooking("Rose Salon", "Haircut", 300000, 50000, 250000, "online",
            trackingCode, "confirmed", "Sara", "09120000001", null);
    }

    @Test
    public void savesCustomer() {
        bridge.saveCustomer("Sara", "09120000001", "North", 100000, "REF1");

        Cursor row = store().rawQuery("SELECT name, area, wallet_balance, ref_code FROM customers WHERE phone = ?",
            new String[]{"09120000001"});
        row.moveToFirst();
        assertEquals("Sara", row.getString(0));
        assertEquals("North", row.getString(1));
        assertEquals(100000, row.getInt(2));
        assertEquals("REF1", row.getString(3));
        row.close();
    }

    @Test
    public void looksUpCustomerAsJson() throws Exception {
        bridge.saveCustomer("Sara", "09120000001", "North", 120000, "REF1");

        JSONObject customer = new JSONObject(bridge.getCustomer("09120000001"));
        assertEquals("Sara", customer.getString("name"));
        assertEquals("North", customer.getString("area"));
        // The JSON names the balance wallet and the code refCode, while the table columns are
        // wallet_balance and ref_code.
        assertEquals(120000, customer.getInt("wallet"));
        assertEquals("REF1", customer.getString("refCode"));
    }

    @Test
    public void recordsBookingAndReturnsItsId() {
        assertEquals(1, book("TRK-1"));
        assertEquals(2, book("TRK-2"));
    }

    @Test
    public void listsBookingsNewestFirst() throws Exception {
        book("TRK-1");
        book("TRK-2");

        JSONArray bookings = new JSONArray(bridge.getCustomerBookings("09120000001"));
        assertEquals(2, bookings.length());
        // Booking JSON keeps the column names, such as tracking_code and service_price, and puts
        // the later insert first.
        assertEquals("TRK-2", bookings.getJSONObject(0).getString("tracking_code"));
        assertEquals("TRK-1", bookings.getJSONObject(1).getString("tracking_code"));
        assertEquals(300000, bookings.getJSONObject(1).getInt("service_price"));
    }

    @Test
    public void unknownPhoneHasNoCustomerAndNoBookings() {
        assertNull(bridge.getCustomer("09999999999"));
        // An unknown phone gets the string [] for bookings but null for the customer.
        assertEquals("[]", bridge.getCustomerBookings("09999999999"));
    }

    @Test
    public void repeatedTrackingCodeIsRefused() throws Exception {
        book("TRK-1");

        // The duplicate insert returns -1 and leaves the first row in place, so the list still has
        // one entry.
        assertEquals(-1, book("TRK-1"));
        assertEquals(1, new JSONArray(bridge.getCustomerBookings("09120000001")).length());
    }

    @Test
    public void savingSamePhoneAgainKeepsOneCustomerWithNewValues() throws Exception {
        bridge.saveCustomer("Sara", "09120000001", "North", 100000, "REF1");
        bridge.saveCustomer("Sara K", "09120000001", "South", 80000, "REF1");

        // Saving the same phone twice replaces the row instead of adding a second one.
        assertEquals(1, DatabaseUtils.queryNumEntries(store(), "customers"));
        JSONObject customer = new JSONObject(bridge.getCustomer("09120000001"));
        assertEquals("Sara K", customer.getString("name"));
        assertEquals(80000, customer.getInt("wallet"));
    }
}
