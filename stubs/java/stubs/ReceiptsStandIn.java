/*
 * Stand-in for the receipts server's SOAP service (receipts.example/pal/receipts2/soap-server.php,
 * through StandInServer). UploadReceipt keeps the receipt and answers with a new receipt id;
 * UpdateReceipt adds the signature and the address to send it to for an id it gave (200 OK), and
 * answers a fault holding "Error" for any other id. Nothing is e-mailed: sentTo tells where a
 * receipt would have gone.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ReceiptsStandIn implements HttpHandler {
    private static final String ENVELOPE = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
            + "<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\" "
            + "xmlns:ns1=\"http://northamericanbancard.com/JALROREX/SOAP/Receipts\"><SOAP-ENV:Body>%s</SOAP-ENV:Body></SOAP-ENV:Envelope>";

    private static final Map<String, String> receipts = new HashMap<>();
    private static final Map<String, String> sentTo = new HashMap<>();
    private static int nextReceiptId = 5000;

    /** Where the receipt with this id was sent, or null. */
    public static synchronized String sentTo(String receiptId) {
        return sentTo.get(receiptId);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String request = StandInServer.read(exchange);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        // Faults also go out with status 200, while SOAP 1.1 over HTTP sends a fault with status
        // 500.
        StandInServer.reply(exchange, 200, String.format(ENVELOPE, answer(request)));
    }

    private static synchronized String answer(String request) {
        if (request.contains("<ns1:UploadReceipt>")) {
            String id = String.valueOf(++nextReceiptId);
            receipts.put(id, request);
            return "<ns1:UploadReceiptResponse><ns1:receipt_id>" + id + "</ns1:receipt_id></ns1:UploadReceiptResponse>";
        }
        if (request.contains("<ns1:UpdateReceipt>")) {
            String id = field(request, "receipt_id");
            if (receipts.containsKey(id)) {
                sentTo.put(id, field(request, "email_to"));
                return "<ns1:UpdateReceiptResponse><ns1:status>sent</ns1:status></ns1:UpdateReceiptResponse>";
            }
            return "<SOAP-ENV:Fault><faultcode>SOAP-ENV:Client</faultcode><faultstring>Error: unknown receipt "
                    + id + "</faultstring></SOAP-ENV:Fault>";
        }
        return "<SOAP-ENV:Fault><faultcode>SOAP-ENV:Client</faultcode><faultstring>Error: unknown request</faultstring></SOAP-ENV:Fault>";
    }

    private static String field(String request, String name) {
        Matcher m = Pattern.compile("<ns1:" + name + ">(.*?)</ns1:" + name + ">", Pattern.DOTALL).matcher(request);
        return m.find() ? m.group(1) : "";
    }
}
