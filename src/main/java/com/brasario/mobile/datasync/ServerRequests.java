/*
 * Account helpers: a regex check of email format with its error dialog, a user-existence request
 * that pings the API first when no token is held, a Google sign-in trigger, and an email/password
 * login parsed into a UserSession. Results reach callers through the Logger or ResultListener they
 * pass in.
 */
package com.brasario.mobile.datasync;

import com.brasario.mobile.Activity.BaseActivity;
import com.brasario.mobile.Activity.GoogleSignInActivity;
import com.brasario.mobile.Client.ApiClient;
import com.brasario.mobile.Client.HttpRequestTask;
import com.brasario.mobile.Client.ServiceCallback;
import com.brasario.mobile.Client.json.JsonParseTask;
import com.brasario.mobile.Client.json.ParseCallback;
import com.brasario.mobile.Data.DataStorage;
import com.brasario.mobile.R;
import com.brasario.mobile.callback2.ResultListener;
import com.brasario.mobile.model.UserSession;
import com.brasario.mobile.text.Logger;
import com.loopj.android.http.RequestParams;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ServerRequests {


    public void showInvalidEmailError(BaseActivity a)
    {
        a.showOkDialog(a.getResources().getString(R.string.error), a.getResources().getString(R.string.invalid_email));
    }

    public boolean isValidEmail(String email)
    {
        Pattern pattern = Pattern.compile("[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,6}");

        Matcher matcher=pattern.matcher(email);

        if(!matcher.matches())
        {
            return false;

        }

        return true;
    }

    public void checkUserExists(final String email, final Logger listener)
    {
        final  HttpRequestTask task =new HttpRequestTask(listener,ApiClient.baseUrl + "user_check");
        if(ApiClient.getTokenHeaderName()==null||ApiClient.getToken()==null)
        {

            // Without a token header name or token, the request is sent only from the ping's
            // message callback. A ping error goes to the caller's listener, and the request is
            // then never sent.
            ApiClient.ping(new Logger() {
                @Override
                public void logMessages(int level, String TAG, String... data) {
                    task.execute(new RequestParams("lang", BaseActivity.language,"platform_id","4", "v", DataStorage.getAppVersion(), "email", email));

                }

                @Override
                public void logThrowable(int level, String TAG, Throwable t) {
                    listener.logThrowable(level,TAG,t);
                }
            });
        }else {
            task.execute(new RequestParams("lang", BaseActivity.language, "platform_id", "4", "v", DataStorage.getAppVersion(), "email", email));

        }



    }

    public void postCallback(final ResultListener resultListener, final GoogleSignInActivity googleSignInActivity)
    {
        // With no activity there is nothing to sign in with, so the listener gets code 500 and an
        // empty message.
        if(googleSignInActivity == null ){
            // notify caller
            if(resultListener!=null) {
                resultListener.onError(500,"");
            }
            return;
        }

        // The listener is stored before signIn is posted so the sign-in result can reach it. The
        // Handler binds to the calling thread's Looper and runs signIn after the current message.
        googleSignInActivity.signInListener = resultListener;
        new android.os.Handler().post(new Runnable() {
            @Override
            public void run() {
                googleSignInActivity.signIn();
            }
        });



    }

    public void fetchAccount(String email, String password, final ResultListener resultListener)
    {
        // Newline characters are removed from the password. The message callback is the success
        // path, and the throwable callback becomes onError with its level and tag.
        ApiClient.LogInApi.logIn(email, password.replaceAll("\\n",""), new Logger() {
            @Override
            public void logMessages(int level, String TAG, String... data) {

                JsonParseTask parseTask=new JsonParseTask(UserSession.class,false);

                parseTask.setCallback(new ParseCallback<UserSession>() {
                    @Override
                    public void onSuccess(UserSession result) {
                        // The two checks are complementary. With a listener set, a missing session
                        // or token gives onError(200, ""), a session with a token gives onResult,
                        // and never both.
                        if((result==null||result.getToken()==null)&&resultListener!=null) {
                            resultListener.onError(200,"");
                        }
                        if(result!=null&&result.getToken()!=null&&resultListener != null)
                        {
                            resultListener.onResult(result);
                        }
                    }

                    @Override
                    public void onFailure(Exception exception) {
                        if(resultListener!=null) {
                            resultListener.onError(500, TAG);
                        }

                    }
                });
                // the response body arrives in the second argument
                ServiceCallback.executeTask(parseTask,new Object[]{TAG});

            }

            @Override
            public void logThrowable(int level, String TAG, Throwable t) {
                if(resultListener != null) {
                    resultListener.onError(level, TAG);
                }

            }
        });
    }


}
