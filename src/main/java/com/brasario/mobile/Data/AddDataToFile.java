/*
 * Writes one value to a file on a background thread: with String as the class it writes
 * toString(), otherwise the value's JSON from a plain Gson. The value comes from the first execute
 * argument if there is one, else from the constructor. The file can be emptied first and is then
 * opened for appending or overwriting. The task returns the written value, or null on any failure,
 * and onPostExecute turns null into onFail with a generic exception.
 */
package com.brasario.mobile.Data;

import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

//Can write any type of data (String, object, Array, ArrayList) to text file, if clazz is not String pass object type, otherwise pass String

public class AddDataToFile<T> extends AsyncTask<T, Void, T> {

    //Can write any type of data (string, object, array list) to text file, if clazz is not String pass object type, otherwise pass String
    //T = object type, for example: AddDataToFile<Ticket> addDataToFile, i.e. "String" otherwise
    Class<T> clazz;
    /**
     * Target file; missing parent directories are created before writing.
     */
    File mFile;
    boolean mAppend;
    T data;
    Exception e;
    /**
     * Truncates the file before the write; combined with mAppend true, as setTickets uses it, the
     * file ends up holding only the new value.
     */
    boolean clearFile;
    /**
     * AddDataPool replaces this with a wrapper that also advances its queue.
     */
    FileListener<T> fileListener;

    private static String TAG = "AddDataToFile";

    public AddDataToFile(Class<T> clazz, File mFile, boolean clearFile, boolean mAppend, FileListener fileListener) {
        this.mFile = mFile;
        this.mAppend = mAppend;
        this.fileListener = fileListener;
        this.clearFile = clearFile;
        this.clazz = clazz;
    }

    public AddDataToFile(Class<T> clazz, T data, File mFile, boolean clearFile, boolean mAppend, FileListener fileListener) {
        this.mFile = mFile;
        this.mAppend = mAppend;
        this.fileListener = fileListener;
        this.data = data;
        this.clearFile = clearFile;
        this.clazz = clazz;
    }

    /**
     * With no listener, onPostExecute returns at once, so the outcome goes unreported.
     */
    public AddDataToFile(Class<T> clazz, File mFile, boolean clearFile, boolean mAppend) {
        this.mFile = mFile;
        this.mAppend = mAppend;
        this.fileListener = null;
        this.clearFile = clearFile;
        this.clazz = clazz;
    }

    // You can pass data when creating AddDataToFile object, or when calling execute method i.e. taskObject.execute(data)
    @Override
    protected T doInBackground(T... input) {

        try {
            if (mFile != null) {
                FileWriter fileWriter;

                if (!mFile.getParentFile().exists()) {
                    mFile.getParentFile().mkdirs();
                }

                if (mFile.exists() || mFile.createNewFile()) {

                    if (this.clearFile) {

                        fileWriter = new FileWriter(mFile);
                        fileWriter.write("");
                        fileWriter.flush();
                        fileWriter.close();
                    }
                    // Clearing has already happened at this point, so a clearing task with no data
                    // still leaves the file empty and reports failure.
                    if (input == null || input.length == 0 || input[0] == null) {
                        if (data == null) {
                            return null;
                        }
                    } else {
                        data = input[0];
                    }

                    fileWriter = new FileWriter(mFile, mAppend);

                    String inputString = "";

                    if (clazz == String.class) {
                        inputString = data.toString();
                    } else {
                        // A new Gson without GsonProvider's exclusion strategy, so fields lacking
                        // @SerializedName are written too.
                        Gson gsonObject = new Gson();

                        try {
                            inputString = gsonObject.toJson(data);
                        } catch (JsonSyntaxException e) {
                            handleException(e);
                        } catch (JsonIOException e) {
                            handleException(e);
                        } catch (JsonParseException e) {
                            handleException(e);
                        } catch (IllegalArgumentException e) {
                            handleException(e);
                        }
                    }

                    // If serialization threw, inputString is still empty and the task returns
                    // null.
                    if (inputString != null && !inputString.equals("")) {
                        fileWriter.write(inputString);

                        fileWriter.flush();
                        fileWriter.close();

                        return data;
                    }
                }
                return null;
            } else {
                return null;
            }
        } catch (IOException e1) {
            // Any IO failure, such as a file that can't be created, ends in null and so in onFail.
            e1.printStackTrace();
            return null;
        }
    }

    // Has no effect.
    public void addFileListener(FileListener fileListener) {}

    @Override
    protected void onPostExecute(T t) {
        if (fileListener == null) return;

        if (t != null) {
            fileListener.onSuccess(t);
        } else {
            fileListener.onFail(new Exception("Error adding data to file"));
        }
    }

    /**
     * Records the exception; onPostExecute does not read it, so failure shows only through the
     * null result.
     */
    private void handleException(Exception e) {
        Log.e(TAG, "Error deserializating JSON!", e);
        this.e = e;
    }

}
