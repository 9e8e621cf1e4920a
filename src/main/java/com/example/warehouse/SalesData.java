/*
 * Shows the sales records fetched from the warehouse data server. onCreate marks the result as
 * canceled and starts a background task. doInBackground posts the request, reads the whole reply
 * and splits it into records or returns null. onPostExecute, on the UI thread, then either lists
 * the records and sets RESULT_OK or shows the unavailable message and leaves the result canceled.
 */
package com.example.warehouse;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;

import javax.net.ssl.HttpsURLConnection;

/**
 * Shows the sales records from the warehouse data server, one line per record. The result is
 * RESULT_OK once the records are shown, RESULT_CANCELED when they could not be had.
 */
public class SalesData extends Activity {
    String sales_data_url = "https://warehouse-data.example/inventory/php_test/zbookGetSalesData_test.php";

    TextView salesRecords;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sales_data);
        salesRecords = findViewById(R.id.sales_records);
        // Set before loading starts, so leaving the screen before the records arrive, or after a
        // failed load, reports RESULT_CANCELED.
        setResult(RESULT_CANCELED);
        new SalesDataRunner().execute();
    }

    /**
     * Loads the records off the UI thread the way MainActivity loads the inventory: a POST of
     * app=warehouse, answered with "<records>&&<status>", records separated by "@@".
     */
    private class SalesDataRunner extends AsyncTask<String, String, String[]> {

        @Override
        protected String[] doInBackground(String... params) {
            try {
                URL url = new URL(sales_data_url);
                HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
                conn.setSSLSocketFactory(new MySSLSocketFactory(conn.getSSLSocketFactory()));
                // The read timeout is 60 s and the connect timeout 15 s; either one expiring
                // throws an IOException, which ends in the null return below.
                conn.setReadTimeout(60000);
                conn.setConnectTimeout(15000);
                conn.setDoInput(true);
                // Turning on output makes the request a POST, and the form body is written before
                // the reply is read.
                conn.setDoOutput(true);

                BufferedWriter bufferedWriter = new BufferedWriter(
                        new OutputStreamWriter(conn.getOutputStream(), "UTF-8"));
                bufferedWriter.write(URLEncoder.encode("app", "UTF-8") + "=" + URLEncoder.encode("warehouse", "UTF-8"));
                bufferedWriter.close();

                StringBuilder result = new StringBuilder();
                BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream(), Charset.defaultCharset()));
                String line;
                // readLine drops the line breaks, so a reply spread over several lines is joined
                // with nothing between the lines.
                while ((line = in.readLine()) != null) {
                    result.append(line);
                }
                in.close();
                conn.disconnect();

                // The regex "\\&&" matches the two characters "&&". For example,
                // "a|b@@c|d&&Success" splits into "a|b@@c|d" and "Success", and the records become
                // "a|b" and "c|d".
                String[] salesData = result.toString().split("\\&&");
                // A reply with no "&&", a status without "Success" or an empty record part is not
                // used, and the task returns null.
                if (salesData.length > 1 && salesData[1].contains("Success") && salesData[0].length() > 0) {
                    return salesData[0].split("@@");
                }
                Log.v("SalesData", "server did not report success: " + result);
            } catch (IOException e) {
                Log.v("SalesData", "error reading sales data " + e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String[] records) {
            if (records == null) {
                salesRecords.setText(R.string.sales_unavailable);
                return;
            }
            StringBuilder lines = new StringBuilder();
            for (String record : records) {
                // Each "|" between a record's fields becomes four spaces, so "a|b" is shown as "a
                // b".
                lines.append(record.replace("|", "    ")).append("\n");
            }
            salesRecords.setText(lines.toString());
            setResult(RESULT_OK);
        }
    }
}
