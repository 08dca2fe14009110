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
     * The listener receives onFail or onSuccess once, from onPostExecute on the UI thread.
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
                // The failure is kept for onPostExecute, which reports it on the UI thread.
                this.e = e;
                try { br.close(); } catch (IOException ignored) { }
                return null;
            } catch (NullPointerException e2) {
                this.e = e2;
                return null;
            }
        } else {
            return null;
        }
    }

    @Override
    protected void onPostExecute(String result) {
        // The field e holds a read failure from doInBackground.
        if(e != null){
            fileListener.onFail(e);
        } else {
            fileListener.onSuccess(result);
        }
    }
}
