/*
 * Stand-in for the card payment gateway (a billing service, not rebuilt here). It takes the
 * payment page request and answers unpaid: the browser is sent on to the cancel URL. Only test
 * code sets it to paid, which marks the ticket paid on the travel API stand-in and sends the
 * browser to the success URL.
 */
package travelapi;

import java.util.Map;

public final class PaymentGateway {
    public static volatile boolean paid = false;

    private PaymentGateway() {
    }

    /** Where the payment page sends the browser for GET /ipg/pay?ticket_id&amount&success_url&cancel_url. */
    static String pay(TravelApiServer server, Map<String, String> query) {
        if (paid) {
            server.markPaid(query.get("ticket_id"));
            return query.get("success_url") + "?ticket_id=" + query.get("ticket_id");
        }
        return query.get("cancel_url") + "?ticket_id=" + query.get("ticket_id");
    }
}
