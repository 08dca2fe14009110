/*
 * Sends a route search for two station ids and a date to the search_routes endpoint. If ApiClient
 * has no token header name or no token yet, it first calls ApiClient.ping and sends the search
 * from the ping callback; otherwise it sends at once. The search's results and errors reach the
 * caller's Logger through HttpRequestTask.
 */
package com.brasario.mobile.search;

import com.brasario.mobile.Activity.BaseActivity;
import com.brasario.mobile.Client.ApiClient;
import com.brasario.mobile.Client.HttpRequestTask;
import com.brasario.mobile.Data.DataStorage;
import com.brasario.mobile.text.Logger;
import com.loopj.android.http.RequestParams;

public class RouteSearchRequest implements Request {
    public String departureStationId;
    public String destinationStationId;

    public String date;

    public RouteSearchRequest(String departureStationId, String destinationStationId, String date){
        this.departureStationId = departureStationId;
        this.destinationStationId = destinationStationId;
        this.date = date;
    }

    @Override
    public void fetch(Logger logger) {
        // In the ping path, the fields and BaseActivity.language are read only when the callback
        // runs. So if departureStationId changes after fetch but before ping answers, the new
        // value is the one sent.
        if(ApiClient.getTokenHeaderName() == null || ApiClient.getToken() == null)
            ApiClient.ping(new Logger() {
                // Any logMessages call from ping triggers the search, whatever its arguments.
                @Override
                public void logMessages(int messages, String test, String... msg) {
                    new HttpRequestTask(logger, ApiClient.baseUrl + "search_routes")
                            .execute(new RequestParams("lang", BaseActivity.language,
                                    "platform_id", "4",
                                    "v", DataStorage.getAppVersion(),
                                    "departure_station_id", departureStationId,
                                    "destination_station_id", destinationStationId,
                                    "date", date));
                }

                // A ping failure goes straight to the caller's logger, and no search is sent.
                @Override
                public void logThrowable(int message, String test, Throwable t) {
                    logger.logThrowable(message, test, t);
                }
            });
        else
            new HttpRequestTask(logger, ApiClient.baseUrl + "search_routes")
                    .execute(new RequestParams("lang", BaseActivity.language,
                            "platform_id", "4",
                            "v", DataStorage.getAppVersion(),
                            "departure_station_id", departureStationId,
                            "destination_station_id", destinationStationId,
                            "date", date));
    }
}
