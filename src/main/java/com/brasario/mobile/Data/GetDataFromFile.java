package com.brasario.mobile.Data;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class GetDataFromFile extends AsyncTask<Void,Void,String> {

    File mFile;
    FileListener fileListener;
    Exception e;

    /**
     * The listener receives onFail from the background catches below, and onFail or onSuccess from
     * onPostExecute.
     */
    public GetDataFromFile(File file, FileListener fileListener){

        mFile = file;
        this.fileListener = fileListener;
    }

    @Override
    protected String doInBackground(Void... params) {

        if(mFile != null){
            if (!mFile.exists()) {
                return null;
            }

            BufferedReader br = null;
            try {
                br = new BufferedReader(new FileReader(mFile.getAbsoluteFile()));
            } catch (FileNotFoundException e) {
                // A missing reader is reported below through the NullPointerException branch
            }

            try {
                StringBuilder sb = new StringBuilder();
                String line = br.readLine();

                while (line != null) {
                    sb.append(line);
                    line = br.readLine();
                }
                String finalText = sb.toString();
                br.close();
                return finalText;

            } catch (IOException e) {
                // These onFail calls run on the worker thread, not the UI thread.
                fileListener.onFail(e);
                return null;
            } catch (NullPointerException e2) {
                fileListener.onFail(e2);
                return null;
            }
        } else {
            return null;
        }
    }

    @Override
    protected void onPostExecute(String result) {
        // The field e is checked rather than the catch variables, so read failures here end in
        // onSuccess with a null result.
        if(e != null){
            fileListener.onFail(e);
        } else {
            fileListener.onSuccess(result);
        }
    }
}
