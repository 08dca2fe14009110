/*
 * Sends requests to a mobile travel API through HttpRequestTask, with each endpoint method
 * building form body pairs plus query parameters (language, platform id "4", app version) and
 * appending a path to baseUrl. Before sending, every endpoint method checks getTokenHeaderName()
 * and getToken(); because the header name is a constant, this reduces to whether a token has been
 * stored with setToken. When no token is held, the method calls ping and sends the real request
 * only when ping's logger receives logMessages, while logThrowable is forwarded to the caller's
 * logger. Results and errors reach callers only through the Logger they pass in, and token,
 * headers and request are static state shared by every caller.
 */
package com.brasario.mobile.Client;

import android.content.Context;

import com.brasario.mobile.Activity.BaseActivity;
import com.brasario.mobile.Data.DataStorage;
import com.brasario.mobile.model.UserSession;
import com.brasario.mobile.text.Logger;
import com.brasario.mobile.widget.TravellerForm;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ApiClient {

	/**
	 * One shared instance for the whole app; being public and static, any class can reach it
	 * through ApiClient.gson.
	 */
	public static Gson gson = new Gson();
	/**
	 * Static, so it is shared by every endpoint method; while it is null, each endpoint method
	 * pings before sending its request.
	 */
	private static String token;

	private static void init() {

	}

	public static void setToken(String value) {
		token = value;
	}

	public static String getToken() {
		return token;
	}

	/**
	 * Endpoint paths are appended directly to this string, so it must keep its trailing slash or
	 * the URLs run together.
	 */
	public static String baseUrl = "https://travel-api.example/api/mobile/v2/";

	public static String getBaseUrl() {
		return baseUrl;
	}

	public static class StationApi {

		/**
		 * The hash is sent as stations_hash; the query is built identically in both branches so
		 * the request is the same whether or not a ping came first.
		 */
		public static void getStations(final String statsHash, final Logger logger) {

			if (getTokenHeaderName() != null && getToken() != null) {
				HttpRequestTask task = new HttpRequestTask(logger, baseUrl + "stations");
				RequestParams params = new RequestParams("lang", BaseActivity.language, "platform_id", "4", "v", DataStorage.getAppVersion(), "stations_hash", statsHash);
				task.execute(params);
			} else {
				// No session token yet: ping first, then send the request
				ApiClient.ping(new Logger() {
					@Override
					public void logThrowable(int id, String message, Throwable t) {
						logger.logThrowable(id, message, t);
					}

					@Override
					public void logMessages(int id, String message, String... params) {
						HttpRequestTask task = new HttpRequestTask(logger, baseUrl + "stations");
						RequestParams queryParams = new RequestParams("lang", BaseActivity.language, "platform_id", "4", "v", DataStorage.getAppVersion(), "stations_hash", statsHash);
						task.execute(queryParams);
					}
				});
			}
		}
	}

	public static class SignUpApi {

		/**
		 * Sends type_id "1" in both the body and the query, which the log-in methods also use for
		 * email and password accounts.
		 */
		public static void signUp(String email, String username, String textpassword, Logger logger) {

			String password = textpassword;

			// Escape literal percent signs before sending
			if (password.contains("%")) {
				password = password.replace("%", "%25");
			}

			init();
			List<NameValuePair> params = new ArrayList<>();
			params.add(new BasicNameValuePair("email", email));
			params.add(new BasicNameValuePair("password", password));
			params.add(new BasicNameValuePair("type_id", "1"));
			params.add(new BasicNameValuePair("full_name", username));

			if (getTokenHeaderName() != null && getToken() != null) {
				HttpRequestTask task = new HttpRequestTask(logger, baseUrl + "user_sign_up", "POST", params);
				RequestParams queryParams = new RequestParams("lang", BaseActivity.language, "platform_id", "4", "v", DataStorage.getAppVersion(), "type_id", "1");
				task.execute(queryParams);
			} else {
				// params is captured by the callback, so the same body list built above is sent
				// after the ping completes.
				ApiClient.ping(new Logger() {
					@Override
					public void logThrowable(int id, String message, Throwable t) {
						logger.logThrowable(id, message, t);
					}

					@Override
					public void logMessages(int id, String message, String... p) {
						HttpRequestTask task = new HttpRequestTask(logger, baseUrl + "user_sign_up", "POST", params);
						RequestParams queryParams = new RequestParams("lang", BaseActivity.language, "platform_id", "4", "v", DataStorage.getAppVersion(), "type_id", "1");
						task.execute(queryParams);
					}
				});
			}

		}

		/**
		 * Sends type_id "2" in the body together with the Google id and access token instead of a
		 * password.
		 */
		public static void signUpWithGoogle(String email, String name, String id, String accessToken, Logger logger) {

			init();
			List<NameValuePair> params = new ArrayList<>();
			params.add(new BasicNameValuePair("email", email));
			params.add(new BasicNameValuePair("google_id", id));
			params.add(new BasicNameValuePair("full_name", name));
			params.add(new BasicNameValuePair("google_access_token", accessToken));
			params.add(new BasicNameValuePair("type_id", "2"));

			if (getTokenHeaderName() != null && getToken() != null) {
				HttpRequestTask task = new HttpRequestTask(logger, baseUrl + "user_sign_up", "POST", params);
				// This direct branch builds its query without type_id, unlike the one sent after a
				// ping below.
				RequestParams queryParams = new RequestParams("lang", BaseActivity.language, "platform_id", "4", "v", DataStorage.getAppVersion());
				task.execute(queryParams);
			} else {
				ApiClient.ping(new Logger() {
					@Override
					public void logThrowable(int id, String message, Throwable t) {
						logger.logThrowable(id, message, t);
					}

					@Override
					public void logMessages(int id, String message, String... p) {
						HttpRequestTask task = new HttpRequestTask(logger, baseUrl + "user_sign_up", "POST", params);
						RequestParams queryParams = new RequestParams("lang", BaseActivity.language, "platform_id", "4", "v", DataStorage.getAppVersion(), "type_id", "2");
						task.execute(queryParams);
					}
				});
			}

		}

	}

	public static class LogInApi {

		/**
		 * Same body shape as signUp minus full_name, with the same percent escaping applied to the
		 * password.
		 */
		public static void logIn(String email, String textpassword, Logger logger) {

			init();
			String password = textpassword;

			// Escape literal percent signs before sending
			if (password.contains("%")) {
				password = password.replace("%", "%25");
			}
			List<NameValuePair> params = new ArrayList<>();
			params.add(new BasicNameValuePair("email", email));
			params.add(new BasicNameValuePair("password", password));
			params.add(new BasicNameValuePair("type_id", "1"));

			if (getTokenHeaderName() != null && getToken() != null) {
				HttpRequestTask task = new HttpRequestTask(logger, baseUrl + "user_log_in", "POST", params);
				RequestParams queryParams = new RequestParams("lang", BaseActivity.language, "platform_id", "4", "v", DataStorage.getAppVersion(), "type_id", "1");
				task.execute(queryParams);
			} else {
				ApiClient.ping(new Logger() {
					@Override
					public void logThrowable(int id, String message, Throwable t) {
						logger.logThrowable(id, message, t);
					}

					@Override
					public void logMessages(int id, String message, String... p) {
						HttpRequestTask task = new HttpRequestTask(logger, baseUrl + "user_log_in", "POST", params);
						RequestParams queryParams = new RequestParams("lang", BaseActivity.language, "platform_id", "4", "v", DataStorage.getAppVersion(), "type_id", "1");
						task.execute(queryParams);
					}
				});
			}
		}

		/**
		 * The token parameter here is the Google access token sent as google_access_token; it is
		 * not the session token held by ApiClient.
		 */
		public static void logInWithGoogle(String email, String id, String token, Logger logger) {

			init();
			List<NameValuePair> params = new ArrayList<>();
			params.add(new BasicNameValuePair("email", email));
			params.add(new BasicNameValuePair("google_id", id));
			params.add(new BasicNameValuePair("type_id", "2"));
			params.add(new BasicNameValuePair("google_access_token", token));

			if (getTokenHeaderName() != null && getToken() != null) {
				HttpRequestTask task = new HttpRequestTask(logger, baseUrl + "user_log_in", "POST", params);
				RequestParams queryParams = new RequestParams("lang", BaseActivity.language, "platform_id", "4", "v", DataStorage.getAppVersion(), "type_id", "2");
				task.execute(queryParams);
			} else {
				ApiClient.ping(new Logger() {
					@Override
					public void logThrowable(int id, String message, Throwable t) {
						logger.logThrowable(id, message, t);
					}

					@Override
					public void logMessages(int id, String message, String... p) {
						HttpRequestTask task = new HttpRequestTask(logger, baseUrl + "user_log_in", "POST", params);
						RequestParams queryParams = new RequestParams("lang", BaseActivity.language, "platform_id", "4", "v", DataStorage.getAppVersion(), "type_id", "2");
						task.execute(queryParams);
					}
				});
			}

		}

	}

	public static class TicketApi {

		/**
		 * Each step has its own try block so a failure to disconnect still lets cancel run;
		 * exceptions from either are swallowed, and nothing happens while request is null.
		 */
		public static void cancelRequests() {

			if (request != null) {
				try {
					request.connection.disconnect();
				} catch (Exception ex) {

				}
				try {
					request.cancel(true);
				} catch (Exception ex) {

				}
			}

		}

		/**
		 * Sends buyer_id, token and ticket_id both as the DELETE body and again as query
		 * parameters.
		 */
		public static void deleteTicket(Context context, String ticketId, String buyerId, final Logger logger) {

			// Falls back to an empty string when no saved session exists, so the token pair is
			// still sent, just empty.
			final String token = UserSession.loadSession(context) != null ? UserSession.loadSession(context).getToken() : "";

			final List<NameValuePair> params = new ArrayList<>();
			params.add(new BasicNameValuePair("buyer_id", buyerId));
			params.add(new BasicNameValuePair("token", token));
			params.add(new BasicNameValuePair("ticket_id", ticketId));

			if (getTokenHeaderName() != null && getToken() != null) {
				final HttpRequestTask task = new HttpRequestTask(logger, baseUrl + "ticket", "DELETE", params);
				RequestParams queryParams = new RequestParams("lang", BaseActivity.language, "platform_id", "4", "v", DataStorage.getAppVersion(), "buyer_id", buyerId, "token", token, "ticket_id", ticketId);
				task.execute(queryParams);
			} else {
				ApiClient.ping(new Logger() {
					@Override
					public void logThrowable(int id, String message, Throwable t) {
						logger.logThrowable(id, message, t);
					}

					@Override
					public void logMessages(int id, String message, String... p) {
						final HttpRequestTask task = new HttpRequestTask(logger, baseUrl + "ticket", "DELETE", params);
						RequestParams queryParams = new RequestParams("lang", BaseActivity.language, "platform_id", "4", "v", DataStorage.getAppVersion(), "buyer_id", buyerId, "token", token, "ticket_id", ticketId);
						task.execute(queryParams);
					}
				});
			}

		}

		/**
		 * Only forms that are not editable are sent, and i counts just those, so indices stay
		 * contiguous: for forms [editable, locked, locked] the body holds passengers[0] and
		 * passengers[1].
		 */
		public static void addPassengers(String ticketId, ArrayList<TravellerForm> forms, Logger logger) {

			init();
			final List<NameValuePair> params = new ArrayList<>();

			try {
				params.add(new BasicNameValuePair("ticket_id", ticketId));
			} catch (Exception ex) {
				return;
			}

			int i = 0;
			for (TravellerForm form : forms) {
				if (!form.isEditable()) {
					params.add(new BasicNameValuePair("passengers[" + i + "][first_name]", form.getFirstName().getText().toString()));
					params.add(new BasicNameValuePair("passengers[" + i + "][last_name]", form.getLastName().getText().toString()));
					params.add(new BasicNameValuePair("passengers[" + i + "][single_passenger_group_id]", form.getOutboundType()));
					// A missing return type is sent as "0" so every included passenger carries
					// both group id keys.
					if (form.getReturnType() != null) {
						params.add(new BasicNameValuePair("passengers[" + i + "][return_passenger_group_id]", form.getReturnType()));
					} else {
						params.add(new BasicNameValuePair("passengers[" + i + "][return_passenger_group_id]", "0"));
					}
					i++;
				}
			}

			// The task is built once, before the branch, and the same instance is executed either
			// directly or from the ping callback.
			final HttpRequestTask task = new HttpRequestTask(logger, baseUrl + "ticket_passengers", "POST", params);

			if (getTokenHeaderName() != null && getToken() != null) {
				RequestParams queryParams = new RequestParams("lang", BaseActivity.language, "platform_id", "4", "v", DataStorage.getAppVersion());
				task.execute(queryParams);
			} else {
				ApiClient.ping(new Logger() {
					@Override
					public void logThrowable(int id, String message, Throwable t) {
						logger.logThrowable(id, message, t);
					}

					@Override
					public void logMessages(int id, String message, String... p) {
						RequestParams queryParams = new RequestParams("lang", BaseActivity.language, "platform_id", "4", "v", DataStorage.getAppVersion());
						task.execute(queryParams);
					}
				});
			}
		}

		/**
		 * Removes one passenger per call, identified by the form's fare code under the single key
		 * passengers[0].
		 */
		public static void removePassenger(String ticketId, TravellerForm traveller, Logger logger) {

			init();
			final List<NameValuePair> params = new ArrayList<>();
			params.add(new BasicNameValuePair("ticket_id", ticketId));
			// A null fare code from the form is passed straight into the pair without a check.
			params.add(new BasicNameValuePair("passengers[0]", traveller.getFareCode()));

			final HttpRequestTask task = new HttpRequestTask(logger, baseUrl + "ticket_passengers", "DELETE", params);

			if (getTokenHeaderName() != null && getToken() != null) {
				RequestParams queryParams = new RequestParams("lang", BaseActivity.language, "platform_id", "4", "v", DataStorage.getAppVersion());
				task.execute(queryParams);
			} else {
				ApiClient.ping(new Logger() {
					@Override
					public void logThrowable(int id, String message, Throwable t) {
						logger.logThrowable(id, message, t);
					}

					@Override
					public void logMessages(int id, String message, String... p) {
						RequestParams queryParams = new RequestParams("lang", BaseActivity.language, "platform_id", "4", "v", DataStorage.getAppVersion());
						task.execute(queryParams);
					}
				});
			}

		}

	}

	/**
	 * Posts an empty body with the extra constructor flag set to true, and reports straight to the
	 * logger it is given; the endpoint methods pass a wrapper here that sends their request from
	 * logMessages.
	 */
	public static void ping(final Logger logger) {
		final HttpRequestTask task = new HttpRequestTask(logger, baseUrl + "ping", "POST", new ArrayList<NameValuePair>(), true);
		RequestParams queryParams = new RequestParams("lang", BaseActivity.language, "platform_id", "4", "v", DataStorage.getAppVersion());
		task.execute(queryParams);
	}

	/**
	 * Always returns the same constant, so the null test on it in each endpoint method never
	 * decides the branch on its own.
	 */
	public static String getTokenHeaderName() {
		return "X-TOKEN";
	}

	public static HashMap<String, String> headers = new HashMap<>();

	/**
	 * The task cancelRequests stops; it is public and static, so it is shared by every caller.
	 */
	public static HttpRequestTask request;

}
