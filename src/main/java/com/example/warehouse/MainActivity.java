/*
 * Single-screen stock lookup for handheld tablets. On the first launch in a process, a background
 * task fills the shared static bookList from a web endpoint, falling back to a bundled asset file,
 * while onCreate names the device from its Wi-Fi MAC address. A barcode can arrive in three ways:
 * typed into the field and tapped, typed and confirmed with a button, or returned by an external
 * scanning activity. Each is normalized (a leading zero dropped from 13-digit scans, the "011"
 * case prefix rewritten) and passed to lookup. A hit from a field tap or a scan replaces the
 * one-item cart through deleteCart, addToCart and displayCart, which share the static cart list
 * and counters. That state outlives activity recreation, so only the first onCreate resets it and
 * starts the download.
 */
package com.example.warehouse;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

import javax.net.ssl.HttpsURLConnection;

public class MainActivity extends Activity {
    /**
     * Log tag built from the class name; it is used only by the debug line that reports a scanned
     * barcode and its format.
     */
    private static final String TAG = MainActivity.class.getName();
    /**
     * Request code for the external scanner; onActivityResult uses it to tell a scan result apart
     * from a return from SalesData.
     */
    private static final int REQUEST_CODE_SCAN = 1405;
    /**
     * Request code for the SalesData screen; its result is only logged, whether or not it is
     * RESULT_OK.
     */
    private static final int REQUEST_SALES_DATA = 5577;


    /**
     * Scratch value: loadBookData stores in it the position of "$" in each price field, and first
     * open resets it to 0, so it carries no meaning between records.
     */
    static int count;
    /**
     * Set to 0 on first open and passed as the second argument of every lookup call in this class.
     */
    static int index;
    /**
     * bookList position of the most recent hit, or 999999 when the last lookup failed; first open
     * seeds it with that marker, and every caller compares against the same number.
     */
    static int lastFound;
    /**
     * Number of leading shoppingCartArray entries that count as cart contents. displayCart reads
     * positions 0 to this value minus one, addToCart inserts at this position and then increments
     * it, and deleteCart sets it back to 0.
     */
    static int shoppingCartIndex;
    /**
     * Set to 1 by the typed-price button and reset to 0 by deleteCart; it is passed on to
     * displayCart together with typedPriceItemsIndex.
     */
    static int typedPriceItemsFlag;
    static int typedPriceItemsIndex;

    /**
     * Fields of the record being loaded. LoadBookDataTask assigns it on its background thread
     * right before each loadBookData call, which reads it, so the assignment must always come
     * first.
     */
    String [] parts;
    /**
     * Holds bookList positions. deleteCart inserts 999999 at the front, so entries past
     * shoppingCartIndex can be markers or older positions, and only the first shoppingCartIndex
     * entries are meaningful.
     */
    public static ArrayList<Integer>shoppingCartArray = new ArrayList<>();
    /**
     * Formatted display lines that displayCart clears and rebuilds on each call; line i belongs to
     * cart position i.
     */
    public static ArrayList<String> editArray = new ArrayList<>();
    /**
     * Filled on the background thread and read on the UI thread; every change here and every
     * lookup lock MainActivity.class. When the web load succeeds, position 0 holds the "11111"
     * header entry.
     */
    public static ArrayList<BookInfo> bookList = new ArrayList<>();

    /**
     * Set to 1 when a lookup runs or a scan starts, to 2 when the typed-price button is pressed,
     * and to 0 when a scan returns without RESULT_OK.
     */
    static int newData = 0;
    /**
     * Created on the first successful scan and reused after that; onDestroy releases it when it
     * exists.
     */
    private ToneGenerator toneGen;

    /**
     * Last scanned barcode after normalization; it feeds lookup and the not-found message.
     */
    String scannedBarcode = " ";

    // used to only download data the first time the app is opened
    static boolean firstTimeOpenFlag = true;
    /**
     * Static, so a new random UUID is made only once per process, inside the first-open branch,
     * and it keeps the placeholder " " until then.
     */
    public static String deviceId = " ";
    /**
     * Holds the raw Wi-Fi MAC string after first open, replaced by a "Tablet N" label when the
     * address is in the table below.
     */
    public static String uniqueAddress = " ";

    Button okButton;
    Button typedDataButton;
    Button typedPriceButton;
    Button salesDataButton;

    /**
     * Endpoint that LoadBookDataTask posts to; the reply must have the "records&&status" shape
     * that doInBackground parses.
     */
    String current_data_url = "https://warehouse-data.example/inventory/php_test/zbookGetLatestData_test.php";


    /**
     * Wires the views and listeners on every creation, but downloads data and identifies the
     * device only on the first creation in the process; later creations, such as after a rotation,
     * just redraw the cart from the static state.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);


        Log.v("In OnCreate", "In on create........");

        // These ids must exist in activity_main, because the listeners below are attached without
        // null checks.
        okButton = findViewById(R.id.ok);
        typedDataButton = findViewById(R.id.typed_data);
        typedPriceButton = findViewById(R.id.typed_price);
        salesDataButton = findViewById(R.id.sales_data);
        final EditText editText5 = findViewById(R.id.barcode_field);

        // to hide virtual key board located here
        InputMethodManager inputManager =
                (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // HIDE_IMPLICIT_ONLY hides the keyboard only when it was shown implicitly;
        // getCurrentFocus() must return a view here for the token call to work.
        inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                InputMethodManager.HIDE_IMPLICIT_ONLY);


        // Logic structure set up to only download data the 1st time the app is opened
        // after that bypass downloading the data.

        if (firstTimeOpenFlag) {
            Log.v("FIRST TIME ", "First time open flag on");
            // Cleared before anything else, so any later onCreate in this process takes the redraw
            // branch instead of starting a second download.
            firstTimeOpenFlag = false;
            shoppingCartIndex = 0;
            count = 0;
            index = 0;
            // 999999 is the not-found marker that lookup returns, so lastFound starts in the
            // nothing-found state.
            lastFound = 999999;
            typedPriceItemsFlag = 0;
            typedPriceItemsIndex = 0;
            // read data file in background
            LoadBookDataTask loadBookDataTask = new LoadBookDataTask();
            // execute runs doInBackground off the UI thread and onCreate carries on, so the user
            // can scan while bookList is still empty; the scan path checks the size, and the typed
            // paths simply get a not-found answer.
            loadBookDataTask.execute();

            // give this instance of this app a random unique deviceId
            UUID id = UUID.randomUUID();
            // Random version-4 UUID rendered in its 36-character string form.
            deviceId = id.toString();
            Log.v("DEVICEID = ", deviceId);

            // find the mac address for this tablet and map it to a tablet name
            // ==============================================================================
            WifiManager manager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
            // The address comes back as a colon-separated hex string, and the chain below compares
            // it as text.
            WifiInfo info = manager.getConnectionInfo();
            uniqueAddress = info.getMacAddress();
            Log.v("UNIQUEADDRESS= ", uniqueAddress);


            Log.v("UNIQUEADDRESS= ", uniqueAddress);

            // Exact, case-sensitive string match, and the first equal entry wins; an address that
            // is not listed falls through to the final else, which only logs, so uniqueAddress
            // keeps the raw address.
            if (uniqueAddress.equals("78:59:5E:8A:E1:7F")) {
                uniqueAddress = "Tablet 1";
                Log.v("debug", "Tablet 1");
            }
            else if (uniqueAddress.equals("78:59:5E:89:A0:0F")) {
                uniqueAddress = "Tablet 2";
                Log.v("debug", "Tablet 2");
            }
            else if (uniqueAddress.equals("78:59:5E:89:A0:1D")) {
                uniqueAddress = "Tablet 3";
                Log.v("debug", "Tablet 3");
            }
            else if (uniqueAddress.equals("08:08:C2:1B:90:AB")) {
                uniqueAddress = "Tablet 4";
                Log.v("debug", "Tablet 4");
            }
            else if (uniqueAddress.equals("78:59:5E:89:80:DB")) {
                uniqueAddress = "Tablet 5";
                Log.v("debug", "Tablet 5");
            }
            else if (uniqueAddress.equals("08:08:C2:1B:90:9B")) {
                uniqueAddress = "Tablet 6";
                Log.v("debug", "Tablet 6");
            }
            else if (uniqueAddress.equals("78:59:5E:8A:E1:87")) {
                uniqueAddress = "Tablet 7";
                Log.v("debug", "Tablet 7");
            }
            else if (uniqueAddress.equals("78:59:5E:8A:E1:73")) {
                uniqueAddress = "Tablet 8";
                Log.v("debug", "Tablet 8");
            }
            else if (uniqueAddress.equals("08:08:C2:15:79:63")) {
                uniqueAddress = "Tablet 9";
                Log.v("debug", "Tablet 9");
            }

            else if (uniqueAddress.equals("78:59:5E:8A:A4:69")) {
                uniqueAddress = "Tablet 11";
                Log.v("debug", "Tablet 11");
            }
            else if (uniqueAddress.equals("78:59:5E:89:D5:21")) {
                uniqueAddress = "Tablet 12";
                Log.v("debug", "Tablet 12");
            }
            else if (uniqueAddress.equals("78:59:5E:89:D5:1B")) {
                uniqueAddress = "Tablet 13";
                Log.v("debug", "Tablet 13");
            }
            else if (uniqueAddress.equals("78:59:5E:8A:A5:F5")) {
                uniqueAddress = "Tablet 14";
                Log.v("debug", "Tablet 14");
            }
            else if (uniqueAddress.equals("08:08:C2:1B:90:5D")) {
                uniqueAddress = "Tablet 15";
                Log.v("debug", "Tablet 15");
            }
            else if (uniqueAddress.equals("78:59:5E:89:B8:6D")) {
                uniqueAddress = "Tablet 16";
                Log.v("debug", "Tablet 16");
            }
            else if (uniqueAddress.equals("08:08:C2:1B:90:83")) {
                uniqueAddress = "Tablet 17";
                Log.v("debug", "Tablet 17");
            }
            else if (uniqueAddress.equals("08:08:C2:18:EA:CD")) {
                uniqueAddress = "Tablet 18";
                Log.v("debug", "Tablet 18");
            }
            else if (uniqueAddress.equals("08:08:C2:18:7F:94")) {
                uniqueAddress = "Tablet 19";
                Log.v("debug", "Tablet 19");
            }
            else if (uniqueAddress.equals("78:59:5E:89:A4:D3")) {
                uniqueAddress = "Tablet 20";
                Log.v("debug", "Tablet 20");
            }
            else if (uniqueAddress.equals("08:08:C2:1D:1E:64")) {
                uniqueAddress = "Tablet 21";
                Log.v("debug", "Tablet 21");
            }
            else if (uniqueAddress.equals("78:59:5E:89:85:F5")) {
                uniqueAddress = "Tablet 22";
                Log.v("debug", "Tablet 22");
            }

            else if (uniqueAddress.equals("08:08:C2:18:EA:E1")) {
                uniqueAddress = "Tablet 23";
                Log.v("debug", "Tablet 23");
            }

            else if (uniqueAddress.equals("08:08:C2:1B:90:A5")) {
                uniqueAddress = "Tablet 24";
                Log.v("debug", "Tablet 24");
            }
            else if (uniqueAddress.equals("78:59:5E:8A:A5:EF")) {
                uniqueAddress = "Tablet 25";
                Log.v("debug", "Tablet 25");
            }
            else if (uniqueAddress.equals("78:59:5E:89:A2:4F")) {
                uniqueAddress = "Tablet 26";
                Log.v("debug", "Tablet 26");
            }
            else if (uniqueAddress.equals("78:59:5E:88:61:F4")) {
                uniqueAddress = "Tablet 27";
                Log.v("debug", "Tablet 27");
            }
            else if (uniqueAddress.equals("08:08:C2:1B:90:9F")) {
                uniqueAddress = "Tablet 28";
                Log.v("debug", "Tablet 28");
            }
            else if (uniqueAddress.equals("78:59:5E:8A:A4:49")) {
                uniqueAddress = "Tablet 29";
                Log.v("debug", "Tablet 29");
            }
            else if (uniqueAddress.equals("08:08:C2:15:7F:63")) {
                uniqueAddress = "Tablet 30";
                Log.v("debug", "Tablet 30");
            }
            else if (uniqueAddress.equals("78:59:5E:8A:A7:2F")) {
                uniqueAddress = "Tablet 31";
                Log.v("debug", "Tablet 31");
            }
            else if (uniqueAddress.equals("78:59:5E:8A:D5:4D")) {
                uniqueAddress = "Tablet 32";
                Log.v("debug", "Tablet 32");
            }
            else if (uniqueAddress.equals("78:59:5E:89:D5:27")) {
                uniqueAddress = "Tablet 33";
                Log.v("debug", "Tablet 33");
            }
            else if (uniqueAddress.equals("08:08:C2:1B:90:BD")) {
                uniqueAddress = "Tablet 34";
                Log.v("debug", "Tablet 34");
            }
            else if (uniqueAddress.equals("08:08:C2:19:C1:54")) {
                uniqueAddress = "Tablet 35";
                Log.v("debug", "Tablet 35");
            }
            else if (uniqueAddress.equals("78:59:5E:8A:D5:B7")) {
                uniqueAddress = "Tablet 36";
                Log.v("debug", "Tablet 36");
            }
            else if (uniqueAddress.equals("08:08:C2:1B:90:D3")) {
                uniqueAddress = "Tablet 37";
                Log.v("debug", "Tablet 37");
            }
            else if (uniqueAddress.equals("08:08:C2:1B:90:6F")) {
                uniqueAddress = "Tablet 38";
                Log.v("debug", "Tablet 38");
            }
            else if (uniqueAddress.equals("78:59:5E:8A:D5:A7")) {
                uniqueAddress = "Tablet 39";
                Log.v("debug", "Tablet 39");
            }
            else if (uniqueAddress.equals("08:08:C2:1B:90:5F")) {
                uniqueAddress = "Tablet 40";
                Log.v("debug", "Tablet 40");
            }
            else if (uniqueAddress.equals("78:59:5E:8A:D5:5B")) {
                uniqueAddress = "Tablet 41";
                Log.v("debug", "Tablet 41");
            }
            else if (uniqueAddress.equals("78:59:5E:8A:D5:BD")) {
                uniqueAddress = "Tablet 42";
                Log.v("debug", "Tablet 42");
            }
            else if (uniqueAddress.equals("78:59:5E:89:D5:2D")) {
                uniqueAddress = "Tablet 43";
                Log.v("debug", "Tablet 43");
            }
            else if (uniqueAddress.equals("78:59:5E:89:4D:71")) {
                uniqueAddress = "Tablet 44";
                Log.v("debug", "Tablet 44");
            }
            else if (uniqueAddress.equals("08:08:C2:19:FE:93")) {
                uniqueAddress = "Tablet 45";
                Log.v("debug", "Tablet 45");
            }
            else if (uniqueAddress.equals("78:59:5E:8A:A7:35")) {
                uniqueAddress = "Tablet 46";
                Log.v("debug", "Tablet 46");
            }
            else if (uniqueAddress.equals("78:59:5E:89:A2:39")) {
                uniqueAddress = "Tablet 47";
                Log.v("debug", "Tablet 47");
            }
            else if (uniqueAddress.equals("08:08:C2:19:FE:8F")) {
                uniqueAddress = "Tablet 48";
                Log.v("debug", "Tablet 48");
            }
            else if (uniqueAddress.equals("78:59:5E:8A:A6:D1")) {
                uniqueAddress = "Tablet 49";
                Log.v("debug", "Tablet 49");
            }
            else if (uniqueAddress.equals("78:59:5E:89:B8:CB")) {
                uniqueAddress = "Tablet 50";
                Log.v("debug", "Tablet 50");
            }

            else if (uniqueAddress.equals("08:08:C2:18:EA:CB")) {
                uniqueAddress = "Tablet 10";
                Log.v("debug", "Tablet 10");
            }

            else if (uniqueAddress.equals("04:65:0a:a7:12:76")) {
                // This entry and the next few are written in lower-case hex, so they match only
                // when the reported string uses lower case too, because equals does not fold case.
                uniqueAddress = "Tablet 51";
                Log.v("debug", "Tablet 51");
            }

            else if (uniqueAddress.equals("f0:f4:ab:c3:5e:09")) {
                uniqueAddress = "Tablet 52";
                Log.v("debug", "Tablet 52");
            }

            else if (uniqueAddress.equals("18:81:54:d8:18:c2")) {
                uniqueAddress = "Tablet 53";
                Log.v("debug", "Tablet 53");
            }

            else if (uniqueAddress.equals("dc:0f:08:91:0b:69")) {
                uniqueAddress = "Tablet 54";
                Log.v("debug", "Tablet 54");
            }

            else if (uniqueAddress.equals("68:96:10:03:5e:30")) {
                uniqueAddress = "Tablet 55";
                Log.v("debug", "Tablet 55");
            }

            else if (uniqueAddress.equals("50:32:75:AF:D6:D5")) {
                uniqueAddress = "Tablet 56";
                Log.v("debug", "Tablet 56");
            }

            else if (uniqueAddress.equals("50:32:75:AF:B5:53")) {
                uniqueAddress = "Tablet 57";
                Log.v("debug", "Tablet 57");
            }

            else if (uniqueAddress.equals("50:32:75:AF:AE:E5")) {
                uniqueAddress = "Tablet 58";
                Log.v("debug", "Tablet 58");
            }

            else if (uniqueAddress.equals("64:B3:10:D4:01:8E")) {
                uniqueAddress = "Tablet 59";
                Log.v("debug", "Tablet 59");
            }

            else if (uniqueAddress.equals("B8:57:D8:FE:66:65")) {
                uniqueAddress = "Tablet 60";
                Log.v("debug", "Tablet 60");
            }

            else if (uniqueAddress.equals("BC:E6:3F:2C:A7:B6")) {
                uniqueAddress = "Tablet 61";
                Log.v("debug", "Tablet 61");
            }

            else if (uniqueAddress.equals("B8:57:D8:F6:38:35")) {
                uniqueAddress = "Tablet 62";
                Log.v("debug", "Tablet 62");
            }

            else if (uniqueAddress.equals("E8:3A:12:1F:54:03")) {
                uniqueAddress = "Tablet 63";
                Log.v("debug", "Tablet 63");
            }

            else if (uniqueAddress.equals("02:00:00:00:00:00")) {
                uniqueAddress = "Tablet 64";
                Log.v("debug", "Tablet 64");
            }

            else if (uniqueAddress.equals("78:F7:BE:EB:D8:3A")) {
                uniqueAddress = "Tablet 65";
                Log.v("debug", "Tablet 65");
            }

            else if (uniqueAddress.equals("94:35:0A:8D:C9:01")) {
                uniqueAddress = "Tablet 66";
                Log.v("debug", "Tablet 66");
            }

            else if (uniqueAddress.equals("F0:6B:CA:DD:58:C3")) {
                uniqueAddress = "Tablet 67";
                Log.v("debug", "Tablet 67");
            }

            else if (uniqueAddress.equals("30:19:66:E1:25:90")) {
                uniqueAddress = "Tablet 68";
                Log.v("debug", "Tablet 68");
            }

            else if (uniqueAddress.equals("E4:92:FB:44:F5:B0")) {
                uniqueAddress = "Tablet 69";
                Log.v("debug", "Tablet 69");
            }

            else if (uniqueAddress.equals("94:35:0A:88:5B:FD")) {
                uniqueAddress = "Tablet 70";
                Log.v("debug", "Tablet 70");
            }

            else if (uniqueAddress.equals("30:D6:C9:06:ED:BF")) {
                uniqueAddress = "Tablet 71";
                Log.v("debug", "Tablet 71");
            }

            else if (uniqueAddress.equals("00:E3:B2:CA:BC:39")) {
                uniqueAddress = "Tablet 72";
                Log.v("debug", "Tablet 72");
            }

            else if (uniqueAddress.equals("C8:14:79:58:54:C8")) {
                uniqueAddress = "Tablet 73";
                Log.v("debug", "Tablet 73");
            }

            else if (uniqueAddress.equals("00:E3:B2:D8:F2:31")) {
                uniqueAddress = "Tablet 74";
                Log.v("debug", "Tablet 74");
            }

            else if (uniqueAddress.equals("CC:07:AB:B0:0A:22")) {
                uniqueAddress = "Tablet 75";
                Log.v("debug", "Tablet 75");
            }

            else if (uniqueAddress.equals("34:AA:8B:01:E3:29")) {
                uniqueAddress = "Tablet 76";
                Log.v("debug", "Tablet 76");
            }

            else if (uniqueAddress.equals("E4:40:E2:2B:CD:B5")) {
                uniqueAddress = "Tablet 77";
                Log.v("debug", "Tablet 77");
            }

            else if (uniqueAddress.equals("30:19:66:E0:BD:6C")) {
                uniqueAddress = "Tablet 78";
                Log.v("debug", "Tablet 78");
            }

            else if (uniqueAddress.equals("30:19:66:CD:06:47")) {
                uniqueAddress = "Tablet 79";
                Log.v("debug", "Tablet 79");
            }

            else if (uniqueAddress.equals("08:FC:88:77:28:2A")) {
                uniqueAddress = "Tablet 80";
                Log.v("debug", "Tablet 80");
            }

            else if (uniqueAddress.equals("90:06:28:1A:31:C3")) {
                uniqueAddress = "Tablet 81";
                Log.v("debug", "Tablet 81");
            }

            else if (uniqueAddress.equals("AC:AF:B9:74:89:50")) {
                uniqueAddress = "Tablet 82";
                Log.v("debug", "Tablet 82");
            }

            else if (uniqueAddress.equals("5C:51:81:7C:FB:D5")) {
                uniqueAddress = "Tablet 83";
                Log.v("debug", "Tablet 83");
            }

            else if (uniqueAddress.equals("5C:51:81:7C:FB:DB")) {
                uniqueAddress = "Tablet 84";
                Log.v("debug", "Tablet 84");
            }

            else if (uniqueAddress.equals("5C:51:81:7C:FB:E3")) {
                uniqueAddress = "Tablet 85";
                Log.v("debug", "Tablet 85");
            }

            else if (uniqueAddress.equals("5C:51:81:7C:FD:13")) {
                uniqueAddress = "Tablet 86";
                Log.v("debug", "Tablet 86");
            }

            else if (uniqueAddress.equals("5C:51:81:73:B9:BF")) {
                uniqueAddress = "Tablet 87";
                Log.v("debug", "Tablet 87");
            }

            else if (uniqueAddress.equals("78:A8:73:73:DD:FE")) {
                uniqueAddress = "Tablet 88";
                Log.v("debug", "Tablet 88");
            }

            else if (uniqueAddress.equals("3C:F7:A4:2B:8C:1D")) {
                uniqueAddress = "Tablet 89";
                Log.v("debug", "Tablet 89");
            }

            else if (uniqueAddress.equals("3C:F7:A4:09:CC:83")) {
                uniqueAddress = "Tablet 90";
                Log.v("debug", "Tablet 90");
            }

            else if (uniqueAddress.equals("3C:F7:A4:2B:8F:CF")) {
                uniqueAddress = "Tablet 91";
                Log.v("debug", "Tablet 91");
            }

            else if (uniqueAddress.equals("3C:F7:A4:09:CA:37")) {
                uniqueAddress = "Tablet 92";
                Log.v("debug", "Tablet 92");
            }

            else if (uniqueAddress.equals("3C:F7:A4:24:90:27")) {
                uniqueAddress = "Tablet 93";
                Log.v("debug", "Tablet 93");
            }

            else if (uniqueAddress.equals("3C:F7:A4:09:CC:81")) {
                uniqueAddress = "Tablet 94";
                Log.v("debug", "Tablet 94");
            }

            else if (uniqueAddress.equals("3C:F7:A4:2B:92:F3")) {
                uniqueAddress = "Tablet 95";
                Log.v("debug", "Tablet 95");
            }

            else if (uniqueAddress.equals("3C:F7:A4:09:CA:91")) {
                uniqueAddress = "Tablet 96";
                Log.v("debug", "Tablet 96");
            }

            else if (uniqueAddress.equals("3C:F7:A4:09:CD:BD")) {
                uniqueAddress = "Tablet 97";
                Log.v("debug", "Tablet 97");
            }

            else if (uniqueAddress.equals("3C:F7:A4:24:8D:77")) {
                uniqueAddress = "Tablet 98";
                Log.v("debug", "Tablet 98");
            }

            else if (uniqueAddress.equals("E0:AA:96:6C:66:64")) {
                uniqueAddress = "Tablet 99";
                Log.v("debug", "Tablet 99");
            }

            else if (uniqueAddress.equals("C0:D3:C0:5C:E2:97")) {
                uniqueAddress = "Tablet 100";
                Log.v("debug", "Tablet 100");
            }

            else if (uniqueAddress.equals("C0:D3:C0:5C:E4:03")) {
                uniqueAddress = "Tablet 101";
                Log.v("debug", "Tablet 101");
            }

            else if (uniqueAddress.equals("E0:AA:96:6C:6A:2C")) {
                uniqueAddress = "Tablet 102";
                Log.v("debug", "Tablet 102");
            }

            else if (uniqueAddress.equals("E0:AA:96:6C:6F:C8")) {
                uniqueAddress = "Tablet 103";
                Log.v("debug", "Tablet 103");
            }

            else if (uniqueAddress.equals("C0:D3:C0:5C:E5:F3")) {
                uniqueAddress = "Tablet 104";
                Log.v("debug", "Tablet 104");
            }

            else if (uniqueAddress.equals("E0:AA:96:6C:6C:F6")) {
                uniqueAddress = "Tablet 105";
                Log.v("debug", "Tablet 105");
            }

            else if (uniqueAddress.equals("E0:AA:96:6C:6D:E2")) {
                uniqueAddress = "Tablet 106";
                Log.v("debug", "Tablet 106");
            }

            else if (uniqueAddress.equals("E0:AA:96:6C:63:28")) {
                uniqueAddress = "Tablet 107";
                Log.v("debug", "Tablet 107");
            }

            else if (uniqueAddress.equals("E0:AA:96:6C:6E:BC")) {
                uniqueAddress = "Tablet 108";
                Log.v("debug", "Tablet 108");
            }

            else if (uniqueAddress.equals("E0:AA:96:6C:63:3C")) {
                uniqueAddress = "Tablet 109";
                Log.v("debug", "Tablet 109");
            }

            else if (uniqueAddress.equals("E0:AA:96:6C:6A:D6")) {
                uniqueAddress = "Tablet 110";
                Log.v("debug", "Tablet 110");
            }

            else if (uniqueAddress.equals("E0:AA:96:6C:6A:C0")) {
                uniqueAddress = "Tablet 111";
                Log.v("debug", "Tablet 111");
            }

            else if (uniqueAddress.equals("E0:AA:96:6C:6A:E8")) {
                uniqueAddress = "Tablet 112";
                Log.v("debug", "Tablet 112");
            }

            else if (uniqueAddress.equals("E0:AA:96:6C:69:0C")) {
                uniqueAddress = "Tablet 113";
                Log.v("debug", "Tablet 113");
            }

            else if (uniqueAddress.equals("D0:B1:28:89:14:BB")) {
                uniqueAddress = "Tablet 114";
                Log.v("debug", "Tablet 114");
            }

            else if (uniqueAddress.equals("E0:AA:96:6C:62:56")) {
                uniqueAddress = "Tablet 115";
                Log.v("debug", "Tablet 115");
            }

            else if (uniqueAddress.equals("D0:B1:28:89:19:E1")) {
                uniqueAddress = "Tablet 116";
                Log.v("debug", "Tablet 116");
            }

            else if (uniqueAddress.equals("E0:AA:96:6C:63:BA")) {
                uniqueAddress = "Tablet 117";
                Log.v("debug", "Tablet 117");
            }

            else if (uniqueAddress.equals("D0:B1:28:89:13:05")) {
                uniqueAddress = "Tablet 118";
                Log.v("debug", "Tablet 118");
            }

            else if (uniqueAddress.equals("E0:AA:96:6C:66:E6")) {
                uniqueAddress = "Tablet 119";
                Log.v("debug", "Tablet 119");
            }

            else if (uniqueAddress.equals("BC:54:51:E4:19:48")) {
                uniqueAddress = "Tablet 120";
                Log.v("debug", "Tablet 120");
            }

            else if (uniqueAddress.equals("BC:54:51:E4:19:40")) {
                uniqueAddress = "Tablet 121";
                Log.v("debug", "Tablet 121");
            }

            else if (uniqueAddress.equals("BC:54:51:E4:18:DE")) {
                uniqueAddress = "Tablet 122";
                Log.v("debug", "Tablet 122");
            }

            else if (uniqueAddress.equals("BC:54:51:E4:17:E0")) {
                uniqueAddress = "Tablet 123";
                Log.v("debug", "Tablet 123");
            }

            else if (uniqueAddress.equals("BC:54:51:E4:18:56")) {
                uniqueAddress = "Tablet 124";
                Log.v("debug", "Tablet 124");
            }

            else if (uniqueAddress.equals("BC:54:51:BD:1E:1E")) {
                uniqueAddress = "Tablet 125";
                Log.v("debug", "Tablet 125");
            }

            else if (uniqueAddress.equals("BC:54:51:D7:9A:1C")) {
                uniqueAddress = "Tablet 126";
                Log.v("debug", "Tablet 126");
            }

            else if (uniqueAddress.equals("BC:54:51:BD:1E:32")) {
                uniqueAddress = "Tablet 127";
                Log.v("debug", "Tablet 127");
            }

            else if (uniqueAddress.equals("BC:54:51:D7:9E:BA")) {
                uniqueAddress = "Tablet 128";
                Log.v("debug", "Tablet 128");
            }

            else if (uniqueAddress.equals("BC:54:51:BD:1E:80")) {
                uniqueAddress = "Tablet 129";
                Log.v("debug", "Tablet 129");
            }

            else if (uniqueAddress.equals("BC:54:51:68:86:82")) {
                uniqueAddress = "Tablet 130";
                Log.v("debug", "Tablet 130");
            }

            else if (uniqueAddress.equals("BC:54:51:68:94:3C")) {
                uniqueAddress = "Tablet 131";
                Log.v("debug", "Tablet 131");
            }

            else if (uniqueAddress.equals("BC:54:51:68:8F:B6")) {
                uniqueAddress = "Tablet 132";
                Log.v("debug", "Tablet 132");
            }

            else if (uniqueAddress.equals("BC:54:51:68:8F:DA")) {
                uniqueAddress = "Tablet 133";
                Log.v("debug", "Tablet 133");
            }

            else if (uniqueAddress.equals("BC:54:51:68:8A:8A")) {
                uniqueAddress = "Tablet 134";
                Log.v("debug", "Tablet 134");
            }

            else if (uniqueAddress.equals("9C:E0:63:0F:D9:98")) {
                uniqueAddress = "Tablet 135";
                Log.v("debug", "Tablet 135");
            }

            else if (uniqueAddress.equals("E0:AA:96:6C:66:9A")) {
                uniqueAddress = "Tablet 136";
                Log.v("debug", "Tablet 136");
            }

            else if (uniqueAddress.equals("58:C5:CB:26:5F:15")) {
                uniqueAddress = "Tablet 137";
                Log.v("debug", "Tablet 137");
            }

            else if (uniqueAddress.equals("E0:AA:96:6C:63:9E")) {
                uniqueAddress = "Tablet 138";
                Log.v("debug", "Tablet 138");
            }

            else if (uniqueAddress.equals("E0:AA:96:6C:64:68")) {
                uniqueAddress = "Tablet 139";
                Log.v("debug", "Tablet 139");
            }

            else if (uniqueAddress.equals("E0:AA:96:6C:63:A2")) {
                uniqueAddress = "Tablet 140";
                Log.v("debug", "Tablet 140");
            }

            else if (uniqueAddress.equals("E0:AA:96:6C:64:5C")) {
                uniqueAddress = "Tablet 141";
                Log.v("debug", "Tablet 141");
            }

            else if (uniqueAddress.equals("9C:E0:63:0F:DB:5E")) {
                uniqueAddress = "Tablet 142";
                Log.v("debug", "Tablet 142");
            }

            else if (uniqueAddress.equals("58:C5:CB:2A:CC:95")) {
                uniqueAddress = "Tablet 143";
                Log.v("debug", "Tablet 143");
            }

            else if (uniqueAddress.equals("E0:AA:96:6C:66:A6")) {
                uniqueAddress = "Tablet 144";
                Log.v("debug", "Tablet 144");
            }

            else if (uniqueAddress.equals("3C:F7:A4:B5:DE:1D")) {
                uniqueAddress = "Tablet 145";
                Log.v("debug", "Tablet 145");
            }

            else if (uniqueAddress.equals("3C:F7:A4:B5:DA:91")) {
                uniqueAddress = "Tablet 146";
                Log.v("debug", "Tablet 146");
            }

            else if (uniqueAddress.equals("08:78:08:31:B5:E4")) {
                uniqueAddress = "Tablet 147";
                Log.v("debug", "Tablet 147");
            }

            else if (uniqueAddress.equals("BC:54:51:FB:BF:A0")) {
                uniqueAddress = "Tablet 148";
                Log.v("debug", "Tablet 148");
            }

            else if (uniqueAddress.equals("BC:54:51:E4:11:70")) {
                uniqueAddress = "Tablet 149";
                Log.v("debug", "Tablet 149");
            }

            else if (uniqueAddress.equals("BC:54:51:E4:1C:AE")) {
                uniqueAddress = "Tablet 150";
                Log.v("debug", "Tablet 150");
            }

            else if (uniqueAddress.equals("BC:54:51:E4:1C:12")) {
                uniqueAddress = "Tablet 151";
                Log.v("debug", "Tablet 151");
            }

            else if (uniqueAddress.equals("3C:F7:A4:C5:96:B7")) {
                uniqueAddress = "Tablet 152";
                Log.v("debug", "Tablet 152");
            }

            else if (uniqueAddress.equals("BC:54:51:F0:56:C2")) {
                uniqueAddress = "Tablet 153";
                Log.v("debug", "Tablet 153");
            }

            else if (uniqueAddress.equals("3C:F7:A4:D3:E5:B1")) {
                uniqueAddress = "Tablet 154";
                Log.v("debug", "Tablet 154");
            }

            else if (uniqueAddress.equals("08:78:08:31:B8:A6")) {
                uniqueAddress = "Tablet 155";
                Log.v("debug", "Tablet 155");
            }

            else if (uniqueAddress.equals("3C:F7:A4:C5:99:87")) {
                uniqueAddress = "Tablet 156";
                Log.v("debug", "Tablet 156");
            }

            else if (uniqueAddress.equals("BC:54:51:F0:57:90")) {
                uniqueAddress = "Tablet 157";
                Log.v("debug", "Tablet 157");
            }

            else if (uniqueAddress.equals("BC:54:51:E4:1A:FA")) {
                uniqueAddress = "Tablet 158";
                Log.v("debug", "Tablet 158");
            }

            else if (uniqueAddress.equals("BC:54:51:D7:92:A8")) {
                uniqueAddress = "Tablet 159";
                Log.v("debug", "Tablet 159");
            }

            else if (uniqueAddress.equals("BC:54:51:E4:1C:1E")) {
                uniqueAddress = "Tablet 160";
                Log.v("debug", "Tablet 160");
            }

            else if (uniqueAddress.equals("3C:F7:A4:C5:9B:05")) {
                uniqueAddress = "Tablet 161";
                Log.v("debug", "Tablet 161");
            }

            else if (uniqueAddress.equals("BC:54:51:E4:13:58")) {
                uniqueAddress = "Tablet 162";
                Log.v("debug", "Tablet 162");
            }

            else if (uniqueAddress.equals("BC:54:51:E4:11:66")) {
                uniqueAddress = "Tablet 163";
                Log.v("debug", "Tablet 163");
            }

            else if (uniqueAddress.equals("BC:54:51:E4:11:C6")) {
                uniqueAddress = "Tablet 164";
                Log.v("debug", "Tablet 164");
            }

            else if (uniqueAddress.equals("BC:54:51:E4:10:2E")) {
                uniqueAddress = "Tablet 165";
                Log.v("debug", "Tablet 165");
            }

            else if (uniqueAddress.equals("BC:54:51:E4:27:CC")) {
                uniqueAddress = "Tablet 166";
                Log.v("debug", "Tablet 166");
            }

            else if (uniqueAddress.equals("08:78:08:31:C8:5C")) {
                uniqueAddress = "Tablet 167";
                Log.v("debug", "Tablet 167");
            }

            else if (uniqueAddress.equals("68:5A:CF:5D:A5:26")) {
                uniqueAddress = "Tablet 168";
                Log.v("debug", "Tablet 168");
            }

            else if (uniqueAddress.equals("3C:F7:A4:6A:10:C5")) {
                uniqueAddress = "Tablet 169";
                Log.v("debug", "Tablet 169");
            }

            else if (uniqueAddress.equals("68:5A:CF:4F:82:90")) {
                uniqueAddress = "Tablet 170";
                Log.v("debug", "Tablet 170");
            }

            else if (uniqueAddress.equals("68:5A:CF:5D:A3:14")) {
                uniqueAddress = "Tablet 171";
                Log.v("debug", "Tablet 171");
            }

            else if (uniqueAddress.equals("68:5A:CF:4F:71:00")) {
                uniqueAddress = "Tablet 172";
                Log.v("debug", "Tablet 172");
            }

            else if (uniqueAddress.equals("68:5A:CF:4F:82:3C")) {
                uniqueAddress = "Tablet 173";
                Log.v("debug", "Tablet 173");
            }

            else if (uniqueAddress.equals("3C:F7:A4:31:E9:59")) {
                uniqueAddress = "Tablet 174";
                Log.v("debug", "Tablet 174");
            }

            else if (uniqueAddress.equals("68:5A:CF:5D:A3:16")) {
                uniqueAddress = "Tablet 175";
                Log.v("debug", "Tablet 175");
            }

            else if (uniqueAddress.equals("68:5A:CF:4F:70:FE")) {
                uniqueAddress = "Tablet 176";
                Log.v("debug", "Tablet 176");
            }

            else if (uniqueAddress.equals("68:5A:CF:5D:AC:34")) {
                uniqueAddress = "Tablet 177";
                Log.v("debug", "Tablet 177");
            }

            else if (uniqueAddress.equals("68:5A:CF:4F:81:FA")) {
                uniqueAddress = "Tablet 178";
                Log.v("debug", "Tablet 178");
            }

            else if (uniqueAddress.equals("68:5A:CF:4F:81:62")) {
                uniqueAddress = "Tablet 179";
                Log.v("debug", "Tablet 179");
            }

            else if (uniqueAddress.equals("3C:DC:BC:8C:C3:47")) {
                uniqueAddress = "Tablet 180";
                Log.v("debug", "Tablet 180");
            }

            else if (uniqueAddress.equals("A4:6C:F1:37:33:8C")) {
                uniqueAddress = "Tablet 181";
                Log.v("debug", "Tablet 181");
            }

            else if (uniqueAddress.equals("A4:6C:F1:37:33:98")) {
                uniqueAddress = "Tablet 182";
                Log.v("debug", "Tablet 182");
            }

            else if (uniqueAddress.equals("A4:6C:F1:37:2E:24")) {
                uniqueAddress = "Tablet 183";
                Log.v("debug", "Tablet 183");
            }

            else if (uniqueAddress.equals("A4:6C:F1:37:33:D4")) {
                uniqueAddress = "Tablet 184";
                Log.v("debug", "Tablet 184");
            }

            else if (uniqueAddress.equals("D4:E6:B7:DE:F8:A5")) {
                uniqueAddress = "Tablet 185";
                Log.v("debug", "Tablet 185");
            }

            else if (uniqueAddress.equals("D4:E6:B7:DF:01:A3")) {
                uniqueAddress = "Tablet 186";
                Log.v("debug", "Tablet 186");
            }

            else if (uniqueAddress.equals("D4:E6:B7:DE:FE:F9")) {
                uniqueAddress = "Tablet 187";
                Log.v("debug", "Tablet 187");
            }

            else
                Log.v("debug", "no Tablet match");
            //====================================================================================



            String msgLineFirstTimeOpen = "Retrieving Data.  Please wait for complete message...";

            // Enlarges the toast text by taking the toast's view as a LinearLayout whose first
            // child is the message TextView and setting it to 50; the same pattern recurs for
            // every large toast in this class.
            Toast toastFirstTimeOpen = Toast.makeText(getApplicationContext(), msgLineFirstTimeOpen, Toast.LENGTH_LONG);
            LinearLayout linearLayout1 = (LinearLayout) toastFirstTimeOpen.getView();
            TextView messageTextView = (TextView) linearLayout1.getChildAt(0);
            messageTextView.setTextSize(50);
            toastFirstTimeOpen.show();
        }

        else {
            // not the first time open
            Log.v("NOT FIRST ", "Not first time open");
            // Redraws the cart from the static cart list and counters, which still hold the state
            // from before the activity was recreated.
            TextView displayText1 = findViewById(R.id.shopping_cart_display_area);
            displayCart(displayText1, typedPriceItemsFlag, typedPriceItemsIndex);
        }

        Log.v("debug", "1");

        // Handles the keyboard's action key for the barcode field; only IME_ACTION_DONE gets
        // special treatment.
        editText5.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                Log.v("MainActivity", "setoneditoractionListener and actionId = " + actionId);
                if (actionId == EditorInfo.IME_ACTION_DONE) {

                    // to hide virtual key board
                    InputMethodManager inputManagerDone =
                            (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManagerDone.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_IMPLICIT_ONLY);
                    Log.v("MainActivity", "*********user hit done !!!  ");
                }
                // Returning false leaves the event unconsumed, so the default editor action
                // handling still runs after the keyboard is hidden.
                return false;
            }
        });


        // Tapping the field itself acts as a submit: input longer than three characters is looked
        // up and, on a hit, replaces the cart; shorter input only toggles the keyboard.
        editText5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Log.v("1", "1--edittext5 onclicklistener");
                // The check uses the trimmed length, but the untrimmed text is at least as long,
                // so the substring(0,3) below always has four or more characters to work with.
                if (editText5.getText().toString().trim().length() > 3) { // minimum barcode size to look up
                    String typedISBN2 = editText5.getText().toString();
                    Log.v("typedISBN2= ", typedISBN2);

                    // CASE ISBNS ----------------------------------------------
                    System.out.println("typedISBN2 substring 0-2 = " +typedISBN2.substring(0,2));
                    // Input starting with "011" is rewritten by checkCaseISBN before lookup, for
                    // example "011123456789" becomes "123456782", and the rewritten form is also
                    // what the not-found message shows.
                    if (typedISBN2.substring(0,3).equals("011") ) {  // CASE ISBN -  if first three digits are 011 it is a case book. modify barcode
                        typedISBN2 = checkCaseISBN(typedISBN2);
                        System.out.println("returned from checkCaseISBN and new typedISBN2 = " + typedISBN2);
                    }
                    //---------------------------------------------------------

                    Log.v("debug", "calling lookup");
                    newData = 1;
                    System.out.println("calling lookup and typedISBN2 = " +typedISBN2);
                    // lookup also writes its result text into editText5, whether it finds a match
                    // or not.
                    lastFound = lookup(typedISBN2, index, lastFound, editText5);
                    Log.v("lastFound= ", Integer.toString(lastFound));
                    // A hit leaves exactly one cart item. deleteCart sets the count to 0 and puts
                    // 999999 at position 0, addToCart inserts the hit at position 0 and sets the
                    // count to 1, and displayCart then draws only position 0.
                    if (lastFound != 999999) { // found, so it replaces the shopping cart contents
                        Log.v("Scanned...", "going to add to cart");
                        TextView displayText2 = findViewById(R.id.shopping_cart_display_area);
                        Log.v("Warehouse", " calling delete cart 1");
                        deleteCart();
                        addToCart(lastFound, displayText2);
                        Log.v("Scanned...", "going to displaycart");
                        displayCart(displayText2, typedPriceItemsFlag, typedPriceItemsIndex);
                        Log.v("Return From ", "Scan and setting edittext field ... ");
                        // Re-enables and refocuses the field. clearFocus followed by requestFocus
                        // gives the field focus again so the next entry goes into it.
                        EditText editText1 = findViewById(R.id.barcode_field);
                        // reset the field so it is ready for the next entry
                        editText1.setFocusableInTouchMode(true);
                        Log.v("1","1");
                        editText1.setFocusable(true);
                        Log.v("2","2");
                        editText1.setEnabled(true);
                        Log.v("3","3");
                        editText1.setClickable(true);
                        Log.v("4","4");
                        editText1.clearFocus();
                        Log.v("5","5");
                        editText1.requestFocus();
                        Log.v("6","6");

                        // Clears the match text that lookup put into the field, leaving it empty
                        // for the next barcode.
                        editText1.setText("");

                        InputMethodManager inputManager =
                                (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        // Flag 0 hides the keyboard however it was shown, unlike the
                        // HIDE_IMPLICIT_ONLY call in onCreate.
                        inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                    } else {
                        // The message uses typedISBN2, so for a case barcode it shows the
                        // rewritten form rather than what was typed.
                        String msgLine1 = "**** ".concat(typedISBN2).concat(" was not found ****");
                        Toast toast1 = Toast.makeText(getApplicationContext(), msgLine1, Toast.LENGTH_LONG);
                        LinearLayout linearLayout1 = (LinearLayout) toast1.getView();
                        TextView messageTextView1 = (TextView) linearLayout1.getChildAt(0);
                        messageTextView1.setTextSize(50);
                        toast1.show();

                        // reset the field so a new barcode can be entered
                        editText5.setFocusableInTouchMode(true);
                        Log.v("1","1");
                        editText5.setFocusable(true);
                        Log.v("2","2");
                        editText5.setEnabled(true);
                        Log.v("3","3");
                        editText5.setClickable(true);
                        Log.v("4","4");
                        editText5.clearFocus();
                        Log.v("5","5");
                        editText5.requestFocus();
                        Log.v("6","6");
                        editText5.setText("");
                    }
                } else {
                    // For three characters or fewer nothing is looked up; the tap just toggles the
                    // soft keyboard, forcing it to show when it is hidden.
                    Log.v("MainActivity", "In else statement...did keyboard go away??");
                    ((InputMethodManager)
                            getSystemService(Context.INPUT_METHOD_SERVICE))
                            .toggleSoftInput(InputMethodManager.SHOW_FORCED,
                                    InputMethodManager.HIDE_IMPLICIT_ONLY);
                    Log.v("MainActivity", "in else statement...did keyboard appear?????????????");
                }
            }
        }); // end of editText5.setClickListener statement

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cart is emptied before the scanner starts, so a cancelled scan leaves an
                // empty cart; a successful scan fills it again in onActivityResult.
                deleteCart();
                // Implicit intent for an external scanner app. If no installed app handles this
                // action, startActivityForResult throws ActivityNotFoundException.
                final Intent intent = new Intent("com.visionsmarts.pic2shop.SCAN");
                startActivityForResult(intent, REQUEST_CODE_SCAN);
                newData = 1;
            }});

        typedDataButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Local lookup that shadows the final editText5 of onCreate; both refer to the
                // same barcode_field view.
                EditText editText5 = findViewById(R.id.barcode_field);
                editText5.clearFocus();
                editText5.requestFocus();
                String typedISBN = editText5.getText().toString();


                // Same rules as the field tap: more than three trimmed characters, and the "011"
                // prefix rewritten through checkCaseISBN.
                if (editText5.getText().toString().trim().length() > 3) { // less than or equal to 3 digits is too short to lookup
                    Log.v("typedISBN= ", typedISBN);

                    // CASE BOOKS -------------------------------------------------
                    System.out.println("typedISBN substring 0-2 = " +typedISBN.substring(0,2));
                    if (typedISBN.substring(0,3).equals("011") ) {  // if first three digits are 011 it is a case book. modify barcode
                        typedISBN = checkCaseISBN(typedISBN);
                        System.out.println("returned from checkCaseISBN and new typedISBN = " + typedISBN);
                    }
                    //-------------------------------------------------------------------


                    Log.v("debug", "calling lookup");
                    System.out.println("eButton--calling lookup and typedISBN = " +typedISBN);
                    newData = 1;
                    // Unlike the field tap, a hit here does not touch the cart; the only visible
                    // result is the barcode, title and price that lookup writes into the field.
                    lastFound = lookup(typedISBN, index, lastFound, editText5);
                    Log.v("lastFound= ", Integer.toString(lastFound));

                    // Runs when nothing matches, including while bookList is still empty during
                    // the first load, since lookup then returns 999999 straight away.
                    if (lastFound == 999999) {
                        String msgLine3 = "**** ".concat(typedISBN).concat(" was not found ****");
                        Toast toast3 = Toast.makeText(getApplicationContext(), msgLine3, Toast.LENGTH_LONG);
                        LinearLayout linearLayout3 = (LinearLayout) toast3.getView();
                        TextView messageTextView3 = (TextView) linearLayout3.getChildAt(0);
                        messageTextView3.setTextSize(50);
                        toast3.show();

                        // reset the field so a new barcode can be entered
                        editText5.setFocusableInTouchMode(true);
                        editText5.setFocusable(true);
                        editText5.setEnabled(true);
                        editText5.setClickable(true);

                        editText5.clearFocus();
                        editText5.requestFocus();
                        editText5.setText("");
                    }
                }
            } // end of onclick for button 3 (typed data)
        }); // end of setOnclick for button 3 (typed data)

        // Prepares the field for a typed price: clears it, shows the keyboard and sets
        // typedPriceItemsFlag to 1 and newData to 2; no lookup or cart change happens here.
        typedPriceButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {

                EditText editText5 = findViewById(R.id.barcode_field);
                editText5.clearFocus();
                editText5.requestFocus();
                editText5.setText("");

                InputMethodManager inputManager =
                        (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // Flag 0 asks for the keyboard explicitly for the field that was just focused.
                inputManager.showSoftInput(editText5, 0);
                Log.v("debug", "fbutton after edittext");

                typedPriceItemsFlag = 1;
                newData = 2;
            } // end of onclick for button 4 (TYPED PRICE)
        }); // end of setOnClick for button 4 (TYPED PRICE)

        // button to go to sales database data
        final Context activity = this;
        // Opens SalesData with REQUEST_SALES_DATA; the captured activity context is needed because
        // "this" inside the listener is the listener object.
        salesDataButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(activity, SalesData.class);  // SalesData is a screen displays data
                startActivityForResult(intent, REQUEST_SALES_DATA);
            }
        });


    }// end of onCreate

    protected void onDestroy() {
        super.onDestroy();
        // Frees the tone generator's native audio resources; it is null when no successful scan
        // happened during this instance.
        if (toneGen != null) toneGen.release();

    }

    /**
     * Only logs; the app's state survives recreation through static fields, not through the
     * Bundle.
     */
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Log.v("debug", "in onrestoreInstanceSTate");
        if (savedInstanceState != null) {
            Log.v("Restore", "not null");

        }
    }

    /**
     * Nothing is written to the Bundle, so recreation depends entirely on the static fields
     * keeping their values.
     */
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        Log.v("debug", "in onSaveInstanceSTate");
        if (savedInstanceState != null) {
            Log.v("SaveInstance", "SAVE not null");

        }
    }

    protected void onPause() {
        super.onPause();
        Log.v("debug", "in onpause");
    }

    protected void onRestart() {
        super.onRestart();
        Log.v("debug", "in onrestart");
    }
    protected void onResume() {
        super.onResume();
        Log.v("debug", "in onresume");
    }

    /**
     * Handles results from the scanner and from SalesData; any other request code falls through
     * both branches and is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        Log.v("OnActivityResult", "in onactivityresult");
        String barcodeFormat;
        if (requestCode == REQUEST_CODE_SCAN) {
            if (resultCode == RESULT_OK) {
                // The scanner returns the code under the "BARCODE" extra and its symbology under
                // "format"; the format is only logged.
                String barcode = data.getStringExtra("BARCODE");
                barcodeFormat = data.getStringExtra("format");
                Log.d(TAG, "Scanned barcode: " + barcode + " of format: " + barcodeFormat);
                Log.v("MainActivity", "scanned barcode = " + barcode);

                // ===========================================================
                // chop off a leading zero of a 13 digit barcode to match
                //   ISBN barcodes stored in database
                Log.v("MainActivity", "barcode.length ==" + barcode.length());
                // A 13-digit scan with a leading zero loses that zero, for example "0123456789012"
                // becomes "123456789012"; 13-digit scans that start with another digit, and all
                // other lengths, pass through unchanged.
                if (barcode.length() == 13) {
                    Log.v("MainActivity", "barcode length == 13");
                    Log.v("MainActivity", "barcode.substring(0,1) = " + barcode.substring(0,1));
                    if (barcode.substring(0,1).equals("0")) {
                        barcode = barcode.substring(1);
                        Log.v("MainActivity", "chopped off zero so now barcode = " + barcode);
                    }
                }
                // =========================================================

                System.out.println("barcode substring 0-2 = " +barcode.substring(0,2));
                // Assumes the scanner returned at least three characters, since substring(0,3)
                // needs them; the "011" rewrite is the same one the typed paths apply.
                if (barcode.substring(0,3).equals("011") ) {  // if first three digits are 011 it is a case book. modify barcode
                    barcode = checkCaseISBN(barcode);
                    System.out.println("returned from checkCaseISBN and new barcode = " + barcode);
                }

                scannedBarcode = barcode;
                EditText editText5 = findViewById(R.id.barcode_field);
                editText5.setText(barcode);
                // don't lookup a barcode if data is still loading!!!!
                if (bookList.size() == 0) {
                    Log.v("debug", "bookList size is 0");
                } else {
                    Log.v("debug", "calling lookup");
                    // A hit takes the same one-item cart path as the field tap: deleteCart, then
                    // addToCart at position 0, then displayCart.
                    lastFound = lookup(scannedBarcode, index, lastFound, editText5);
                    if (lastFound != 999999) {
                        TextView displayText2 = findViewById(R.id.shopping_cart_display_area);
                        Log.v("Warehouse", " calling delete cart 2");
                        deleteCart();
                        Log.v("Scanned...", "going to add to cart");
                        addToCart(lastFound, displayText2);
                        Log.v("Scanned...", "going to displaycart");
                        displayCart(displayText2, typedPriceItemsFlag, typedPriceItemsIndex);
                        Log.v("Return From ", "Scan and setting edittext field ... ");
                        EditText editText1 = findViewById(R.id.barcode_field);
                        // reset the field so it is ready for the next scan
                        editText1.setFocusableInTouchMode(true);
                        Log.v("1","1");
                        editText1.setFocusable(true);
                        Log.v("2","2");
                        editText1.setEnabled(true);
                        Log.v("3","3");
                        editText1.setClickable(true);
                        Log.v("4","4");
                        Log.v("5","5");
                        editText1.requestFocus();
                        Log.v("6","6");

                        editText1.setText("");


                        InputMethodManager inputManager =
                                (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        // Flag 1 is SHOW_IMPLICIT, so the keyboard comes up for the next entry but
                        // can be dismissed by the system.
                        inputManager.showSoftInput(editText1, 1);

                        // play a short tone to confirm the scan
                        if (toneGen == null) toneGen = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 100);
                        // The generator is made on the notification stream at volume 100 the first
                        // time it is needed; each hit plays the acknowledge tone for 10 ms.
                        toneGen.startTone(ToneGenerator.TONE_PROP_ACK,10);
                        newData = 1;
                    }
                    else {
                        // Shows the normalized barcode, after leading-zero removal and any case
                        // rewrite, not the raw scan.
                        String msgLine2 = "**** ".concat(scannedBarcode).concat(" was not found ****");
                        Toast toast2 = Toast.makeText(getApplicationContext(), msgLine2, Toast.LENGTH_LONG);
                        LinearLayout linearLayout2 = (LinearLayout) toast2.getView();
                        TextView messageTextView2 = (TextView) linearLayout2.getChildAt(0);
                        messageTextView2.setTextSize(50);
                        toast2.show();

                        // reset the field so scanning can continue
                        editText5.setFocusableInTouchMode(true);
                        Log.v("1","1");
                        editText5.setFocusable(true);
                        Log.v("2","2");
                        editText5.setEnabled(true);
                        Log.v("3","3");
                        editText5.setClickable(true);
                        Log.v("4","4");

                        editText5.clearFocus();
                        Log.v("5","5");
                        editText5.requestFocus();
                        Log.v("6","6");
                        editText5.setText("");
                    }
                }
            } else {
                Log.v("ERROR!", "Error returning from scan or hit back button");
                // RESULT_CANCELED (for example the back button) or any other code leaves the cart
                // emptied by the OK button and sets newData to 0.
                newData = 0;
            }
        } // end of if for REQUEST_CODE_SCAN

        else if (requestCode == REQUEST_SALES_DATA) {
            // Both outcomes are only logged; returning from SalesData changes no state here.
            if (resultCode == RESULT_OK) {
                System.out.println("return from request_sales_data and OK");

            }
            else {
                System.out.println("return from request_sales_data and NOT OK");
            }
        }
    }
    /**
     * Inserts rather than appends: the bookList position goes in at shoppingCartIndex and anything
     * already there shifts right. This stays in bounds because shoppingCartIndex never exceeds the
     * list size.
     */
    public static void addToCart( int index, TextView displayText3) {
        shoppingCartArray.add(shoppingCartIndex, Integer.valueOf(index));

        System.out.println("shoppingCartArray = " +  String.valueOf(shoppingCartArray.get(shoppingCartIndex)));
        shoppingCartIndex++;
        // In each path shown here displayCart runs right after, and its setText(" ") replaces this
        // header text.
        displayText3.setText("Contents of Shopping Cart");
    }

    /**
     * Rebuilds the display from scratch: resets the TextView, clears editArray, then formats each
     * of the first shoppingCartIndex cart entries from bookList and appends it; nothing past that
     * count is read.
     */
    public static void displayCart(TextView displayText4, int typedPriceItemsFlag, int typedPriceItemsIndex) {
        displayText4.setText(" ");
        editArray.clear();
        String formatString;
        int bookInfoIndex;

        for (int i = 0; i < shoppingCartIndex; i++) {
            Log.v("shoppingcart", Integer.toString(i));
            bookInfoIndex = shoppingCartArray.get(i);
            // The first argument joins barcode, status and title with newline-plus-indent
            // separators and is left-padded to 50 characters as a whole. The rest joins as "\n
            // $", price, five spaces and section with single spaces between, so price "4.99" and
            // section "B3" end the entry as "    $ 4.99       B3".
            formatString = String.format("%-50s %s %s %s %s", bookList.get(bookInfoIndex).barcode
                    + "\n     " + bookList.get(bookInfoIndex).status
                    + "\n     " + bookList.get(bookInfoIndex).title, "\n    $", bookList.get(bookInfoIndex).price,
                    "     ", bookList.get(bookInfoIndex).section);
            editArray.add(formatString);
            // editArray.get(i) is the line added just before, because the list was cleared at the
            // start of the method and grows by one per loop pass.
            displayText4.append(editArray.get(i));
        }

        Log.v("after for i", "for i loop");
    }

    /**
     * Linear scan over bookList, and the first entry whose barcode equals the input wins, so later
     * duplicates are never reached. Returns that entry's index, or 999999 when nothing matches.
     * Every caller treats 999999 as the not-found marker, so the value must stay in step with
     * them. The match compares the whole string exactly, with no trimming and no case folding.
     * Synchronized on the class, as are the load's changes to bookList, so a scan never sees the
     * list cleared or grown half-way.
     */
    public static synchronized int lookup(String scannedBarcode, int bookDataIndex, int lastBookFound , EditText editText2){
        // Stays true until a match is found; the loop stops on the first hit, so x then holds that
        // position.
        boolean NOT_FOUND = true;
        int x = 0;
        while (x < bookList.size() && NOT_FOUND) {
            if (bookList.get(x).barcode.equals(scannedBarcode)) {
                NOT_FOUND = false;
                lastBookFound = x;
                // On a hit the field shows barcode, title and price separated by four spaces each,
                // for example "9781234567897    Some Title    4.99".
                String resultText2 = new StringBuilder(scannedBarcode).append("    ").append(bookList.get(x).title).append("    ").append(bookList.get(x).price).toString();
                editText2.setText(resultText2);
            }
            else
                x++;
        }
        if  (NOT_FOUND)
        {
            String resultText2 = new StringBuilder(scannedBarcode).append("    ").append("ITEM NOT FOUND").toString();
            editText2.setText(resultText2);
            // On a miss the field shows the input followed by "ITEM NOT FOUND", and the incoming
            // lastBookFound value is discarded in favour of the marker.
            lastBookFound = 999999;
        }
        return lastBookFound;
    }

    /**
     * Empties the cart without shortening the list: the count goes to 0 and a 999999 marker is put
     * at position 0, and displayCart never reads past the count, so old entries stay unread. Both
     * typed-price counters are reset too.
     */
    public static void deleteCart() {
        System.out.println("in deleteCart");
        shoppingCartArray.add(0, Integer.valueOf(999999));
        shoppingCartIndex = 0;
        typedPriceItemsFlag = 0;
        typedPriceItemsIndex = 0;
    }
    /**
     * Rewrites a case barcode for lookup: drops the first three characters and replaces the last
     * character with its digit plus 3, mod 10. The input needs at least four characters, so that
     * something is left after the prefix.
     */
    public static String checkCaseISBN(String updatedBarcode) {
        // CASE BOOK ==============================================
        // this only changes the barcode in program variable space, not
        // in the database where the same barcode is used as a single item barcode


        updatedBarcode = updatedBarcode.substring(3); // chop off the 011 prefix
        // find the last digit and map it to a new digit = last digit + 3 mod 10
        String newDigitString =  updatedBarcode.substring(updatedBarcode.length() - 1);
        System.out.println("found case barcode and last digit = " + newDigitString);
        // Maps digit d to (d + 3) mod 10, so 0 becomes 3 and 9 becomes 2; a last character that is
        // not a digit matches no branch and stays as it is.
        if (newDigitString.equals("0")) {
            newDigitString = "3";
        }
        else if (newDigitString.equals("1")) {
            newDigitString = "4";
        } else if (newDigitString.equals("2")) {
            newDigitString = "5";
        } else if (newDigitString.equals("3")) {
            newDigitString = "6";
        } else if (newDigitString.equals("4")) {
            newDigitString = "7";
        } else if (newDigitString.equals("5")) {
            newDigitString = "8";
        } else if (newDigitString.equals("6")) {
            newDigitString = "9";
        } else if (newDigitString.equals("7")) {
            newDigitString = "0";
        } else if (newDigitString.equals("8")) {
            newDigitString = "1";
        } else if (newDigitString.equals("9")) {
            newDigitString = "2";
        }

        // Joins everything but the last character with the new digit, so the length is unchanged;
        // "123456789" becomes "123456782".
        updatedBarcode = new StringBuilder().append(updatedBarcode.substring(0, updatedBarcode.length()-1)).append(newDigitString).toString();
        System.out.println("just trimmed updatedBarcode and now = " + updatedBarcode);

        return updatedBarcode;
    }

    /**
     * Shows Message in a long toast with the same 50-size enlarged text used elsewhere in this
     * class.
     */
    public void alertMessage (String Message) {
        Log.v("debug", "in alertMessage");
        Toast toast = Toast.makeText(getApplicationContext(), Message, Toast.LENGTH_LONG);
        LinearLayout linearLayout = (LinearLayout) toast.getView();
        TextView messageTextView = (TextView) linearLayout.getChildAt(0);
        messageTextView.setTextSize(50);
        toast.show();
    }

    /**
     * Builds one BookInfo from parts. parts must already hold at least nine "|"-separated fields,
     * otherwise indexing throws. The callers split with a limit of -1, so blank last fields are
     * kept as empty strings. Empty fields get placeholders: "----" for
     * text, "0" for price and reading level, "---" for series, and an all-zero 13-character
     * barcode.
     */
    public void loadBookData(){
        // publisher is never assigned for loaded rows, so it stays null as a Java field default;
        // only the header entry built in doInBackground sets it.
        BookInfo newItem = new BookInfo();
        if (parts[0].length() < 1) {
            newItem.barcode = "0000000000000";
        } else {
            newItem.barcode = parts[0];
        }
        // parts[1] (publisher) is skipped
        if (parts[2].length() < 1) {
            newItem.title = "----";
        } else {
            newItem.title = parts[2];
        }
        if (parts[3].length() < 1) {
            newItem.section = "----";
        } else {
            newItem.section = parts[3];
        }
        if (parts[4].length() < 1) {
            newItem.status = "----";
        } else {
            newItem.status = parts[4];
        }
        if (parts[5].length() < 1) {
            newItem.price = "0";
        } else {
            // indexOf finds the first "$" anywhere in the field, not only at the start, and the
            // static count field holds its position.
            count = parts[5].indexOf("$");
            // strip a leading $ so prices are stored as plain numbers
            if (count != -1) { // found a $ sign
                if (parts[5].length() < 2) { // might contain a simple $ and nothing else...blank
                    newItem.price = "0";
                } else {
                    // Keeps everything after the first "$", so "$12.50" is stored as "12.50"; a
                    // price without "$" is stored exactly as read.
                    newItem.price = parts[5].substring(count + 1);
                }
            } else {
                newItem.price = parts[5];
            }

        }
        if (parts[6].length() < 1) {
            newItem.author = "----";
        } else {
            newItem.author = parts[6];
        }
        if (parts[7].length() < 1) {
            newItem.series = "---";
        } else {
            newItem.series = parts[7];
        }
        if (parts[8].length() < 1) {
            newItem.readingLevel = "0";
        } else {
            newItem.readingLevel = parts[8];
        }
        // Takes the same class lock as the static synchronized lookup, so a lookup never runs
        // while an item is being added.
        synchronized (MainActivity.class) { bookList.add(newItem); }
    }


    /**
     * Inner, non-static task: it writes the activity's parts field and calls getAssets, so it
     * holds a reference to the MainActivity that started it.
     */
    private class LoadBookDataTask extends AsyncTask<String, String, String> {


        /**
         * Nothing to prepare; the "Retrieving Data" toast is shown by onCreate itself.
         */
        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... params) {
            // Set to 1 by a non-success reply or by any exception, and when set, everything loaded
            // from the web is dropped for the asset file.
            int dataFileErrorFlag = 0;
            // Clears any earlier data under the class lock, so a running lookup sees either the
            // old list or an empty one.
            synchronized (MainActivity.class) { bookList.clear(); }
            HttpsURLConnection conn = null;
            try {

                Log.v("LoadBookDataTask", "in try and reading data from mysql!");

                URL url = new URL(current_data_url);
                conn = (HttpsURLConnection) url.openConnection();
                System.out.println("=====================> connection = " +conn);
                // Replaces the connection's socket factory with a MySSLSocketFactory wrapped
                // around the default one, before connect.
                conn.setSSLSocketFactory(new MySSLSocketFactory(conn.getSSLSocketFactory()));
                System.out.println("====================> set socket factory with mysocket factory...goes to mysocketfactory 1");


                String result = "";
                // Waits up to 60 s between reads and 15 s to connect; a timeout raises an
                // IOException, which sends the load to the asset fallback.
                conn.setReadTimeout(60000);
                System.out.println("====================> set timeout");
                conn.setConnectTimeout(15000);
                System.out.println("====================> set connect timeout");
                conn.setDoInput(true);
                System.out.println("====================> set doinput to true");
                // With doOutput set, HttpsURLConnection sends the request as a POST carrying the
                // form body written below.
                conn.setDoOutput(true);
                System.out.println("====================> set dooutput to true");
                conn.connect();


                String whichApp = "warehouse";
                OutputStream outputStream = conn.getOutputStream();
                BufferedWriter bufferedWriter = new BufferedWriter(
                        new OutputStreamWriter(outputStream, "UTF-8"));
                // The form body is the single pair "app=warehouse", URL-encoded as UTF-8.
                String post_data = URLEncoder.encode("app", "UTF-8") + "=" + URLEncoder.encode(whichApp, "UTF-8");

                bufferedWriter.write(post_data);

                bufferedWriter.flush();
                // Closing the writer ends the request body; the response is read only after that.
                bufferedWriter.close();
                outputStream.close();

                System.out.println("====================> not null and about to open inputstream");
                // The body is sent as UTF-8, but the reply is decoded with the device's default
                // charset.
                InputStreamReader responseReader = new InputStreamReader(conn.getInputStream(), Charset.defaultCharset());
                System.out.println("====================> inputstream opened");
                BufferedReader in = new BufferedReader(responseReader);
                System.out.println("====================> opened bufferedreader");
                String line;

                // Lines are joined with no separator, so line breaks in the reply disappear;
                // records must therefore be separated by "@@" and not by newlines.
                while ((line = in.readLine()) != null) {
                    result += line;
                }
                System.out.println("getlatestdata result line = " + result);
                // "\\&&" matches the literal "&&", so a reply like "rowA@@rowB&&Success" gives the
                // records in [0] and the status in [1]. A reply without "&&" has no [1], and
                // reading it throws, which the generic catch turns into the asset fallback.
                String mySQLData[] = result.split("\\&&"); // split into data & success/failure

                System.out.println("mySQLData[0] = " +mySQLData[0]);
                System.out.println("mySQLData[1] = " +mySQLData[1]);
                // Default array, replaced only on a successful reply.
                String mySQLData2[] = " | ".split("|");
                // Success needs "Success" somewhere in the status part and a non-empty data part;
                // the data part is then split into records on "@@".
                if ((mySQLData[1].contains("Success")) && (mySQLData[0].length() > 0)){
                    mySQLData2 = mySQLData[0].split("@@");
                    System.out.println("got data successfully!");
                    System.out.println("formatted mySQLData[0] = " +mySQLData2[0]);
                    System.out.println("formatted mySQLData[1] = " +(mySQLData2.length > 1 ? mySQLData2[1] : ""));
                    System.out.println("size of formatted mySQLData aray = " +mySQLData2.length);
                    System.out.println("last item in formatted mySQLData array = " +mySQLData2[mySQLData2.length-1]);

                } else {  // server did not report success
                    System.out.println("FAIL getting mysql data...use tablet data");
                    dataFileErrorFlag = 1; // then it will read data from the tablet data file
                }

                // Header entry placed at position 0 before the records; its title carries the load
                // time, which onPostExecute shows, and its barcode "11111" can be looked up like
                // any other.
                BookInfo firstItem = new BookInfo();
                firstItem.barcode = "11111";
                firstItem.publisher = "----";
                firstItem.title = "Database Warehouse " + new Date();
                firstItem.section = "----";
                firstItem.status = "CUR";
                firstItem.price = "0";
                firstItem.author = "----";
                firstItem.series = "---";
                firstItem.readingLevel = "0";
                synchronized (MainActivity.class) { bookList.add(firstItem); }
                int iMySQL = 0;
                // load each record; fields are separated by |

                System.out.println("==========> about to read data from mysql and 1st read line = " +result);
                for (iMySQL = 0; iMySQL < mySQLData2.length; iMySQL++) {
                    // "\\|" splits on a literal pipe, and the limit -1 keeps trailing empty
                    // fields. A record with fewer than nine fields makes loadBookData throw, which
                    // is caught below and drops all web data for the asset file.
                    parts = mySQLData2[iMySQL].split("\\|", -1);
                    loadBookData();

                }

                responseReader.close();
                in.close();
                conn.disconnect();
                System.out.println("==========>  LoadBookDataTask using web data ***********************************");
            } catch (IOException e) {
                // I/O failures such as timeouts, connection errors or HTTP error responses switch
                // to the asset file.
                dataFileErrorFlag = 1;
                System.out.println("==========> LoadBookDataTask error reading mysql database --I/O Exception " + e);
                e.printStackTrace();
            }catch (Exception e) {
                // Any other exception, including index errors from a malformed reply or record,
                // also switches to the asset file.
                dataFileErrorFlag = 1;
                System.out.println("==========> LoadBookDataTask error reading mysql database");
            } finally {
                // Runs on every exit from the try, including after the normal disconnect above and
                // after exceptions.
                if (conn != null) conn.disconnect();
            }

            // the web data failed or an exception occurred while reading it
            if (dataFileErrorFlag == 1) {
                // Drops the header and any records already added from the web, so the list holds
                // only asset data.
                synchronized (MainActivity.class) { bookList.clear(); }
                // read data from the assets folder as a backup
                System.out.println("==========> LoadBookDataTask using assets data ***********************************");
                AssetManager assetManager = getAssets();
                InputStream input;
                try {

                    // Bundled asset with one record per line, using the same nine-field pipe
                    // format as the web records.
                    input = assetManager.open("productwarehouse.txt");
                    InputStreamReader inputStreamReader = new InputStreamReader(input);
                    BufferedReader in = new BufferedReader(inputStreamReader, 8*1024);
                    String line = in.readLine();
                    System.out.println("==========>  about to read ASSETS file data and 1st read line = " +line);
                    while (line != null) {
                        // Same split rule as the web path. An IOException here stops the load with
                        // whatever rows were added so far, and no header entry is added in this
                        // path.
                        parts = line.split("\\|", -1);
                        loadBookData();
                        line = in.readLine();
                    }
                    inputStreamReader.close();
                    input.close();
                    in.close();
                }
                catch (IOException e) {
                    e.printStackTrace();
                    Log.v("ERROR!", "Couldn't read productwarehouse.txt");
                }
            }
            // Returns "OK" whatever happened; onPostExecute does not inspect the result.
            return "OK";
        }

        /**
         * Runs on the UI thread after the load and reports completion with the title of bookList
         * entry 0: the timestamped header after a web load, or the first asset row after the
         * fallback.
         */
        @Override
        protected void onPostExecute(String result) {

            Log.v("POSTEXECUTE:  ", "posting data complete message");
            super.onPostExecute(result);
            Toast toastDataMsg = Toast.makeText(getApplicationContext(), "Data Download Complete--".concat(bookList.get(0).title), Toast.LENGTH_LONG);
            LinearLayout linearLayout1 = (LinearLayout) toastDataMsg.getView();
            TextView messageTextView = (TextView) linearLayout1.getChildAt(0);
            // Gives the completion toast its own background and text colours and a size of 30, so
            // it looks different from the size-50 status toasts.
            messageTextView.setBackgroundColor(Color.parseColor("#B0E0E6"));
            messageTextView.setTextColor(Color.parseColor("#000000"));
            messageTextView.setTextSize(30);
            toastDataMsg.show();
        }
    }
    /**
     * One catalogue record, with every field kept as a String exactly as loaded; price holds no
     * "$", and barcode is what lookup compares against.
     */
    final class BookInfo {

        public String barcode;
        public String publisher;
        public String title;
        public String section;
        public String status;
        public String price;
        public String author;
        public String series;
        public String readingLevel;


    }


}// end of main
