/*
 * Ticket calls to the server: fetch one ticket, list the user's tickets, and buy a ticket. Each
 * method checks ApiClient first: without a token header name or token, it calls ping and sends
 * from the ping callback; otherwise it sends at once. Ping errors reach the caller's Logger
 * unchanged. fetchTicket takes the buyer id and token as arguments, while the other two read them
 * from UserSession.loadSession. Only fetchUserTickets stores its task in the shared
 * ApiClient.request field.
 */
package com.brasario.mobile.search;

import android.content.Context;

import com.brasario.mobile.Activity.BaseActivity;
import com.brasario.mobile.Client.ApiClient;
import com.brasario.mobile.Client.HttpRequestTask;
import com.brasario.mobile.Data.DataStorage;
import com.brasario.mobile.text.Logger;
import com.brasario.mobile.model.UserSession;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class TicketService {

    /**
     * Every argument is sent as a query parameter exactly as given; no session lookup happens
     * here.
     */
    public void fetchTicket(final String ticketId, final String token, final String buyerId, final Logger logger) {
        if(ApiClient.getTokenHeaderName() == null || ApiClient.getToken() == null)
            ApiClient.ping(new Logger() {
                @Override
                public void logMessages(int messages, String test, String... msg) {
                    new HttpRequestTask(logger, ApiClient.baseUrl + "ticket")
                            .execute(new RequestParams("lang", BaseActivity.language,
                                    "platform_id", "4",
                                    "v", DataStorage.getAppVersion(),
                                    "buyer_id", buyerId,
                                    "token", token,
                                    "ticket_id", ticketId));
                }

                @Override
                public void logThrowable(int message, String test, Throwable t) {
                    logger.logThrowable(message, test, t);
                }
            });
        else
            new HttpRequestTask(logger, ApiClient.baseUrl + "ticket")
                    .execute(new RequestParams("lang", BaseActivity.language,
                            "platform_id", "4",
                            "v", DataStorage.getAppVersion(),
                            "buyer_id", buyerId,
                            "token", token,
                            "ticket_id", ticketId));
    }

    /**
     * Without a session, the buyer id and token stay as empty strings. With a session, they come
     * from the session user's id and the session token.
     */
    public void fetchUserTickets(Context context, final Logger logger) {
        String buyerId = "";
        String token = "";
        if(UserSession.loadSession(context) != null) {
            buyerId = UserSession.loadSession(context).getUser().getId();
            token = UserSession.loadSession(context).getToken();
        }

        // Final copies, because the anonymous ping callback cannot capture buyerId and token,
        // which are reassigned above.
        final String tmpBuyerId = buyerId;
        final String tmpToken = token;

        if(ApiClient.getTokenHeaderName() == null || ApiClient.getToken() == null)
            ApiClient.ping(new Logger() {
                @Override
                public void logMessages(int messages, String test, String... msg) {
                    // Kept in the static ApiClient.request field, which the next fetchUserTickets
                    // call overwrites with its own task.
                    ApiClient.request = new HttpRequestTask(logger, ApiClient.baseUrl + "user_tickets");
                    ApiClient.request.execute(new RequestParams("lang", BaseActivity.language,
                            "platform_id", "4",
                            "v", DataStorage.getAppVersion(),
                            "buyer_id", tmpBuyerId,
                            "token", tmpToken));
                }

                @Override
                public void logThrowable(int message, String test, Throwable t) {
                    logger.logThrowable(message, test, t);
                }
            });
        else {
            ApiClient.request = new HttpRequestTask(logger, ApiClient.baseUrl + "user_tickets");
            ApiClient.request.execute(new RequestParams("lang", BaseActivity.language,
                    "platform_id", "4",
                    "v", DataStorage.getAppVersion(),
                    "buyer_id", tmpBuyerId,
                    "token", tmpToken));
        }
    }

    public void purchaseTicket(Context context, String ticketTypeId, String departureStationId,
                                  String destinationStationId, String singleRouteId, String singleRouteDate,
                                  String returnRouteId, String returnRouteDate, final Logger logger){
        // A one-way purchase passes null for the return route, and both return id and date are
        // then sent as "0". For example, returnRouteId null and returnRouteDate null send
        // return_route_id=0 and return_route_date=0.
        String tmpReturnRouteId = returnRouteId == null ? "0" : returnRouteId;
        String tmpReturnRouteDate = returnRouteDate == null ? "0" : returnRouteDate;

        // With no session or a null token, an empty token is sent. With no session, the buyer id
        // sent is "0"; a session whose user is missing sends the null id of a fresh User.
        String token = UserSession.loadSession(context) == null || UserSession.loadSession(context).getToken() == null ? "" : UserSession.loadSession(context).getToken();
        String buyerId = UserSession.loadSession(context) == null ? "0" : UserSession.loadSession(context).getUser().getId();

        // These nine values form the POST body, while lang, platform_id and v go in the
        // RequestParams passed to execute.
        final List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("buyer_id", buyerId));
        params.add(new BasicNameValuePair("token", token));
        params.add(new BasicNameValuePair("ticket_type_id", ticketTypeId));
        params.add(new BasicNameValuePair("departure_station_id", departureStationId));
        params.add(new BasicNameValuePair("destination_station_id", destinationStationId));
        params.add(new BasicNameValuePair("single_route_id", singleRouteId));
        params.add(new BasicNameValuePair("return_route_id", tmpReturnRouteId));
        params.add(new BasicNameValuePair("single_route_date", singleRouteDate));
        params.add(new BasicNameValuePair("return_route_date", tmpReturnRouteDate));

        // The task is built before the token check, so the body is fixed at call time even when
        // ping delays the send.
        final HttpRequestTask task = new HttpRequestTask(logger, ApiClient.baseUrl + "ticket", "POST", params);

        if(ApiClient.getTokenHeaderName() == null || ApiClient.getToken() == null)
            ApiClient.ping(new Logger() {
                @Override
                public void logMessages(int messages, String test, String... msg) {
                    task.execute(new RequestParams("lang", BaseActivity.language,
                            "platform_id", "4",
                            "v", DataStorage.getAppVersion()));
                }

                @Override
                public void logThrowable(int message, String test, Throwable t) {
                    // If ping fails, the purchase is never executed, and the caller only sees the
                    // error.
                    logger.logThrowable(message, test, t);
                }
            });
        else
            task.execute(new RequestParams("lang", BaseActivity.language,
                    "platform_id", "4",
                    "v", DataStorage.getAppVersion()));
    }
}
