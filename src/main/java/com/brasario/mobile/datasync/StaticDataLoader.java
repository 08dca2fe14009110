/*
 * Keeps the app-wide AppConfig in step between a cached JSON file in app storage and a remote
 * request. A refresh first reads and parses the cached file, installs it as the AppConfig instance
 * and hands its hash to the request. It then fetches from the request; a fetched config replaces
 * the instance and is written back to the file. A config counts as usable only when its success
 * URL is non-null.
 */
package com.brasario.mobile.datasync;

import android.content.Context;

import com.brasario.mobile.Client.ServiceCallback;
import com.brasario.mobile.Client.json.JsonParseTask;
import com.brasario.mobile.Client.json.ParseCallback;
import com.brasario.mobile.Data.AddDataToFile;
import com.brasario.mobile.Data.DataStorage;
import com.brasario.mobile.Data.FileListener;
import com.brasario.mobile.Data.GetDataFromFile;
import com.brasario.mobile.callback2.BooleanListener;
import com.brasario.mobile.callback2.Callback;
import com.brasario.mobile.model.AppConfig;
import com.brasario.mobile.search.Request;
import com.brasario.mobile.search.StaticDataRequest;

import java.io.File;

public class StaticDataLoader {

    /**
     * Source of the remote config. When it is null, the fetch step sends nothing.
     */
    private Request dataSource;

    public StaticDataLoader(Request s){
        dataSource = s;
    }

    public void refreshStaticData(final Context context, final Callback callback) {
        loadStaticData(context, new BooleanListener() {
            @Override
            public void onToggle(boolean success) {
                // Runs no matter what the cache load reported, so the remote fetch happens on
                // success and on failure alike.
                fetchStaticData(context,callback);
            }
        });
    }

    private void fetchStaticData(final Context context,final Callback listener) {
        if(dataSource != null)
        {
            dataSource.fetch(new ServiceCallback<AppConfig>(AppConfig.class) {
                @Override
                public void onResponse(int level, AppConfig obj, String... data) {
                    boolean hasData = obj != null && obj.getSuccessUrl() != null;
                    if(hasData) {
                        // The first extra string from the callback is kept as the config's data
                        // hash. The config is installed and persisted only when it is usable, and
                        // the callback fires in every case.
                        obj.setDataHash(data[0]);
                        AppConfig.setInstance(obj);
                        saveStaticData(context);

                    }
                    listener.onDone();
                }

                @Override
                public void onError(int level, String TAG, Throwable t) {
                   listener.onDone();
                }
            });

        }
    }

    private void notifyDataUpdated() {
        // Only a StaticDataRequest can carry the hash; other Request types are left unchanged.
        // AppConfig's instance must already be set, as it is at the only call site.
        if(dataSource instanceof  StaticDataRequest)
        {
            ((StaticDataRequest) dataSource).setDataHash(AppConfig.getInstance().getDataHash());
        }
    }

     void saveStaticData(Context context)
    {

        // loadStaticData reads this same path, so the two must stay in sync.
        File file= new File(context.getFilesDir() + "/static_data.txt");
        try {
            if(!file.exists()){
                file.createNewFile();
            }
            AddDataToFile task =new AddDataToFile(AppConfig.class, AppConfig.getInstance(), file,true,true, new FileListener() {
                @Override
                public void onSuccess(Object data) { }
                @Override
                public void onFail(Exception exception) {}
            });
            // The write is queued on the shared data pool rather than done here, and its outcome
            // does not reach the caller.
            DataStorage.getDataPool().addTask(task);
        } catch (Exception eye){}

    }


    void loadStaticData(final Context context, final BooleanListener listener)
    {

        final File file= new File(context.getFilesDir() +"/static_data.txt");
        // Reading the file and parsing it are two background tasks chained through callbacks. A
        // read failure reports false without any parsing.
        GetDataFromFile loadDataTask=new GetDataFromFile(file, new FileListener() {
            @Override
            public void onSuccess(Object data)  {
                parseData((String) data);
            }

            @Override
            public void onFail(Exception exception) {
                listener.onToggle(false);
            }

            public void parseData(String data)
            {
                JsonParseTask parseDataTask =new JsonParseTask(AppConfig.class);
                parseDataTask.setCallback(new ParseCallback<AppConfig>() {

                    @Override
                    public void onSuccess(AppConfig result) {
                        boolean hasData = result != null && result.getSuccessUrl() != null;
                        if(hasData) {
                            AppConfig.setInstance(result);
                            // The request sends the hash of the config just loaded from the file.
                            notifyDataUpdated();
                            listener.onToggle(true);
                        } else{
                            listener.onToggle(false);
                        }
                    }

                    @Override
                    public void onFailure(Exception exception) {
                        listener.onToggle(false);

                    }
                });

                ServiceCallback.executeTask(parseDataTask, new Object[]{data});
            }
        });
        ServiceCallback.executeTask(loadDataTask, new Void[0]);


    }
}
