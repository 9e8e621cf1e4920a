/*
 * Stand-in for the payment gateway's ProcessCreditCard service (secure.dataxchange.biz and
 * secure.gateway.example, through StandInServer). It decides each request from the request's own
 * values and keeps what it issued: Sale and Auth need credentials, a card number that passes the
 * Luhn check (a swiped card's number is read from its encrypted track, see CardReaderSignal) and
 * an amount above zero, and the same card, amount and invoice again is a duplicate unless forced;
 * Force, Void and Return must name a PNRef it issued that is not voided, Force an Auth, Void one
 * with nothing returned against it, and Return no more than is left of a sale. Replies are the gateway's flat XML.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

final class GatewayStandIn implements HttpHandler {

    /** A transaction the gateway approved. */
    private static final class Issued {
        String type;
        String pan;
        BigDecimal amount;
        BigDecimal left;
        String invoice;
        boolean voided;
        boolean forced;
    }

    private final Map<String, Issued> issued = new HashMap<>();
    private int nextPnRef = 1000;

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : StandInServer.read(exchange).split("&")) {
            int at = pair.indexOf('=');
            if (at > 0) {
                form.put(URLDecoder.decode(pair.substring(0, at), "UTF-8"), URLDecoder.decode(pair.substring(at + 1), "UTF-8"));
            }
        }
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        StandInServer.reply(exchange, 200, process(form));
    }

    private String process(Map<String, String> form) {
        String type = form.getOrDefault("TransType", "");
        if (form.getOrDefault("GlobalUserName", "").isEmpty() || form.getOrDefault("GlobalPassword", "").isEmpty()) {
            return response("1", "User Authentication Failed", "Invalid Login Information", null);
        }
        BigDecimal amount = amount(form.getOrDefault("Amount", ""));
        switch (type) {
            case "Sale":
            case "Auth":
                return newCharge(type, form, amount);
            case "Force":
            case "Void":
            case "Return":
                return followUp(type, form.getOrDefault("PNRef", ""), amount);
            default:
                return response("1000", "Invalid Transaction Type", type, null);
        }
    }

    private String newCharge(String type, Map<String, String> form, BigDecimal amount) {
        String pan = form.getOrDefault("CardNum", "");
        String magData = form.getOrDefault("MagData", "");
        if (!magData.isEmpty()) {
            // NAB2@<format>@HEX@<ksn>@<encrypted track>; the track reads ";PAN=YYMM...?"
            String[] fields = magData.split("@");
            String track = fields.length == 5 ? CardReaderSignal.decryptTrack(fields[3], fields[4]) : "";
            pan = track.startsWith(";") && track.indexOf('=') > 0 ? track.substring(1, track.indexOf('=')) : "";
        }
        if (!luhn(pan)) {
            return response("12", "Declined", "Invalid Card Number", null);
        }
        if (amount == null || amount.signum() <= 0) {
            return response("4", "Invalid Amount", "INVLD AMOUNT", null);
        }
        String invoice = form.getOrDefault("InvNum", "");
        if (!form.getOrDefault("ExtData", "").contains("<Force>T</Force>")) {
            for (Issued earlier : issued.values()) {
                if (earlier.type.equals(type) && earlier.pan.equals(pan) && earlier.amount.compareTo(amount) == 0
                        && earlier.invoice.equals(invoice) && !earlier.voided) {
                    return response("110", "Duplicate Transaction", "Duplicate Transaction", null);
                }
            }
        }
        return approve(type, pan, amount, invoice);
    }

    private String followUp(String type, String pnRef, BigDecimal amount) {
        Issued original = issued.get(pnRef);
        if (original == null || original.voided) {
            return response("19", "Original Transaction ID Not Found", "Original Transaction ID Not Found", null);
        }
        if (type.equals("Void")) {
            if (original.left.compareTo(original.amount) < 0) {
                return response("12", "Declined", "Returns Made Against Transaction", null);
            }
            original.voided = true;
            return approve("Void", original.pan, original.amount, original.invoice);
        }
        if (amount == null || amount.signum() <= 0) {
            return response("4", "Invalid Amount", "INVLD AMOUNT", null);
        }
        if (type.equals("Force")) {
            if (!original.type.equals("Auth") || original.forced) {
                return response("19", "Original Transaction ID Not Found", "Not An Open Authorization", null);
            }
            original.forced = true;
            return approve("Sale", original.pan, amount, original.invoice);
        }
        if (original.type.equals("Auth") || original.type.equals("Void") || original.type.equals("Return")) {
            return response("19", "Original Transaction ID Not Found", "Not A Sale", null);
        }
        if (amount.compareTo(original.left) > 0) {
            return response("12", "Declined", "Return Amount Exceeds Original", null);
        }
        original.left = original.left.subtract(amount);
        return approve("Return", original.pan, amount, original.invoice);
    }

    private String approve(String type, String pan, BigDecimal amount, String invoice) {
        Issued transaction = new Issued();
        transaction.type = type;
        transaction.pan = pan;
        transaction.amount = amount;
        transaction.left = amount;
        transaction.invoice = invoice;
        String pnRef = String.valueOf(++nextPnRef);
        issued.put(pnRef, transaction);
        String authCode = String.format("%06d", (nextPnRef * 7919) % 1000000);
        return response("0", "Approved", "AP", "<AuthCode>" + authCode + "</AuthCode><PNRef>" + pnRef + "</PNRef>"
                + "<ExtData>CardType=" + cardType(pan) + ",BatchNum=1</ExtData>");
    }

    private static String response(String result, String respMsg, String message, String more) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<Response xmlns=\"http://TPISoft.com/SmartPayments/\">"
                + "<Result>" + result + "</Result><RespMSG>" + respMsg + "</RespMSG><Message>" + message + "</Message>"
                + (more == null ? "" : more) + "</Response>";
    }

    private static BigDecimal amount(String text) {
        try {
            return new BigDecimal(text.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** The card types as the library's search offers them. */
    private static String cardType(String pan) {
        if (pan.startsWith("4")) {
            return "Visa";
        } else if (pan.startsWith("34") || pan.startsWith("37")) {
            return "Amex";
        } else if (pan.startsWith("6")) {
            return "Discover";
        }
        return "MasterCard";
    }

    static boolean luhn(String pan) {
        if (!pan.matches("[0-9]{13,19}")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < pan.length(); i++) {
            int digit = pan.charAt(pan.length() - 1 - i) - '0';
            if (i % 2 == 1) {
                digit = digit * 2 > 9 ? digit * 2 - 9 : digit * 2;
            }
            sum += digit;
        }
        return sum % 10 == 0;
    }
}
