/*
 * Asks the static_data endpoint for shared app data, sending the stored data hash along with
 * language, platform and app version. When no token header name or token is set, it pings
 * ApiClient first and sends from the ping callback.
 */
package com.brasario.mobile.search;

import com.brasario.mobile.Activity.BaseActivity;
import com.brasario.mobile.Client.ApiClient;
import com.brasario.mobile.Client.HttpRequestTask;
import com.brasario.mobile.Data.DataStorage;
import com.brasario.mobile.text.Logger;
import com.loopj.android.http.RequestParams;

public class StaticDataRequest implements Request {

    /**
     * Sent as the data_hash parameter on each fetch, and kept as given until setDataHash replaces
     * it.
     */
    private String dataHash = "";

    public void setDataHash(String dataHash) {
        this.dataHash = dataHash;
    }

    @Override
    public void fetch(Logger logger) {
        if(ApiClient.getTokenHeaderName() == null || ApiClient.getToken() == null)
            ApiClient.ping(new Logger() {
                // Sends the request on any message from ping; dataHash is read at that moment.
                @Override
                public void logMessages(int messages, String test, String... msg) {
                    new HttpRequestTask(logger, ApiClient.baseUrl + "static_data")
                            .execute(new RequestParams("lang", BaseActivity.language,
                                    "platform_id", "4",
                                    "v", DataStorage.getAppVersion(),
                                    "data_hash", dataHash));
                }

                @Override
                public void logThrowable(int message, String test, Throwable t) {
                    logger.logThrowable(message, test, t);
                }
            });
        else
            new HttpRequestTask(logger, ApiClient.baseUrl + "static_data")
                    .execute(new RequestParams("lang", BaseActivity.language,
                        "platform_id", "4",
                        "v", DataStorage.getAppVersion(),
                        "data_hash", dataHash));
    }
}
