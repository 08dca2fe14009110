/*
 * Links a ticket to a buyer's email by POSTing to ticket_buyer. The ticket id and email go to
 * HttpRequestTask as a name-value list for the POST body. Language, platform id and app version go
 * in the RequestParams passed to execute. A missing token header name or token makes it ping first
 * and post from the callback.
 */
package com.brasario.mobile.search;

import com.brasario.mobile.Activity.BaseActivity;
import com.brasario.mobile.Client.ApiClient;
import com.brasario.mobile.Client.HttpRequestTask;
import com.brasario.mobile.Data.DataStorage;
import com.brasario.mobile.text.Logger;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class TicketBuyerRequest {

    public void assignBuyer(final String ticketId, final String email, final Logger logger) {
        // Built before the token check so both paths send the same list. It is final so the ping
        // callback can use it.
        final List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("ticket_id", ticketId));
        params.add(new BasicNameValuePair("email", email));

        if(ApiClient.getTokenHeaderName() == null || ApiClient.getToken() == null)
            ApiClient.ping(new Logger() {
                @Override
                public void logMessages(int messages, String test, String... msg) {
                    new HttpRequestTask(logger, ApiClient.baseUrl + "ticket_buyer", "POST", params)
                            .execute(new RequestParams("lang", BaseActivity.language,
                                    "platform_id", "4",
                                    "v", DataStorage.getAppVersion()));
                }

                @Override
                public void logThrowable(int message, String test, Throwable t) {
                    // A ping error is passed on, and the POST is skipped.
                    logger.logThrowable(message, test, t);
                }
            });
        else
            new HttpRequestTask(logger, ApiClient.baseUrl + "ticket_buyer", "POST", params)
                    .execute(new RequestParams("lang", BaseActivity.language,
                            "platform_id", "4",
                            "v", DataStorage.getAppVersion()));
    }
}
