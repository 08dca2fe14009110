/*
 * Shows a ticket PDF for the signed-in buyer inside a WebView and can save the same PDF to
 * external storage. onCreate checks the intent for a ticket_id and calls loadTicket. loadTicket
 * picks the ticket or info service, builds a signed service URL that it keeps as downloadUrl, and
 * loads it through the PDF viewer. After each page finishes, injected JavaScript reports the
 * body's child count to JsInterface, which reloads the viewer while the page is empty. The
 * download button asks for the storage permission where needed and runs DownloadTicketTask. That
 * task streams downloadUrl to a file named after the ticket code and reports the result in a
 * toast.
 */
package com.brasario.mobile.Activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.brasario.mobile.Data.Constants;
import com.brasario.mobile.Data.DataStorage;
import com.brasario.mobile.R;
import com.brasario.mobile.model.Ticket;
import com.brasario.mobile.model.UserSession;
import com.brasario.mobile.text.Utilities;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.NoSuchAlgorithmException;

public class WebFullTicketActivity extends BaseActivity {
    private WebView webView;
    private String viewerUrl;
    ImageView downloadButton;
    String downloadUrl;
    private Bundle extras;
    /**
     * True when the info PDF is shown instead of the ticket. It changes the toolbar title and the
     * downloaded file name.
     */
    boolean isInfo;
    String ticketId;
    private RelativeLayout rootLayout;
    /**
     * Either ticket_get_pdf or ticket_get_info_pdf, chosen in loadTicket from the "ticket" extra.
     */
    String service;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("service", service);
        outState.putString("ticketId", ticketId);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // onRestoreInstanceState runs after onCreate, so non-null saved values replace those
        // loadTicket read from the extras.
        if (savedInstanceState.getString("service") != null) {
            service = savedInstanceState.getString("service");
        }
        if (savedInstanceState.getString("ticketId") != null) {
            ticketId = savedInstanceState.getString("ticketId");
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // 43534534 is the request code the download button passes to requestPermissions. The
        // download starts only if the storage permission appears in the result as granted.
        if (requestCode == 43534534) {
            for (int i = 0; i < permissions.length; i++) {
                String permission = permissions[i];
                int grantResult = grantResults[i];
                if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    if (grantResult == PackageManager.PERMISSION_GRANTED) {
                        WebFullTicketActivity.DownloadTicketTask t = new WebFullTicketActivity.DownloadTicketTask();
                        t.execute();
                    } else {

                        showWrongDialog(getResources().getString(R.string.no_permission_to_download_file));
                    }
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // A "successful" extra means the screen follows a purchase, so the bought ticket is
            // titled. Otherwise the clicked ticket is titled, with " info" added for the info PDF.
            // Any exception, such as null extras after onCreate returned early or a missing
            // ticket, falls back to the generic ticket title.
            if (!extras.containsKey("successful")) {
                if (!isInfo) {
                    setupToolbar(DataStorage.getClicked_ticket().getTicketCode());
                } else {
                    setupToolbar(DataStorage.getClicked_ticket().getTicketCode() + " " + getResources().getString(R.string.info).toLowerCase());
                }
            } else {
                setupToolbar(DataStorage.getCurrentlyBoughtTicket().getTicketCode());
            }
        } catch (Exception e) {
            setupToolbar(getResources().getString(R.string.ticket));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Passing null means the base class restores nothing from the saved bundle.
        super.onCreate(null);
        setContentView(R.layout.activity_webfullticket);
        downloadButton = (ImageView) findViewById(R.id.download_button);


        rootLayout = (RelativeLayout) findViewById(R.id.root_relative);
        Intent intent = getIntent();
        if (intent == null) {
            showNoTicketMessage();
            return;
        }

        extras = intent.getExtras();
        if (extras == null) {
            showNoTicketMessage();
            return;
        } else {
            // Without ticket_id, no URL can be built, so an error dialog is shown and the download
            // button gets no listener.
            if (!extras.containsKey("ticket_id")) {
                showNoTicketMessage();
                return;
            }
            loadTicket(extras);
        }

        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The runtime permission check applies only from API 23. Older versions download
                // at once.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ActivityCompat.checkSelfPermission(WebFullTicketActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                43534534);
                    } else {
                        WebFullTicketActivity.DownloadTicketTask t = new WebFullTicketActivity.DownloadTicketTask();
                        t.execute();
                    }
                } else {
                    WebFullTicketActivity.DownloadTicketTask t = new WebFullTicketActivity.DownloadTicketTask();
                    t.execute();
                }
            }
        });
    }

    private void loadTicket(Bundle extras) {

        if (extras == null) {
            showWrongDialog();
            return;
        }
        ticketId = extras.getString("ticket_id");
        if (extras.getBoolean("ticket")) {
            service = "ticket_get_pdf";
            isInfo = false;
        } else {
            service = "ticket_get_info_pdf";
            isInfo = true;
        }
        webView = findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        // The URL needs a logged-in buyer. If no session is stored, clearDataAndRestart runs
        // instead of loading anything.
        if (UserSession.loadSession(this) != null && service != null && ticketId != null) {
            // With ticket 123 and buyer 45, this gives
            // ...?service=ticket_get_pdf&platform_id=4&ticket_id=123&buyer_id=45&print_hash=,
            // followed by the SHA-1 hex of "123-45-" plus a fixed suffix.
            viewerUrl = Constants.ticketServiceUrl + "?service=" + service +
                    "&platform_id=4&ticket_id=" + ticketId + "&buyer_id=" + UserSession.loadSession(this).getUser().getId() + "&print_hash=";


            try {
                viewerUrl = viewerUrl + Utilities.sha1Hex(ticketId + "-" + UserSession.loadSession(this).getUser().getId() + "-PRINT_HASH_SALT");
                // downloadUrl is set only when hashing succeeds. If hashing fails it stays null,
                // new URL throws in the task, and the user sees the download error toast.
                downloadUrl = viewerUrl;
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }


            // The service URL is percent-encoded so that its own ? and & stay inside the viewer's
            // url parameter instead of splitting the outer query.
            viewerUrl = Constants.pdfViewerUrl + "?embedded=true&url=" + Uri.encode(viewerUrl);
            showLoader(loaderView);
            webView.addJavascriptInterface(new WebFullTicketActivity.JsInterface(), "jsInterface");
            webView.setWebViewClient(new WebViewClient() {

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    // The script passes document.body.childNodes.length to JsInterface.childCount,
                    // which reloads the viewer when the count is 0.
                    super.onPageFinished(view, url);

                    android.os.Handler mHdler = new android.os.Handler(getMainLooper());
                    mHdler.post(new Runnable() {

                        @Override
                        public void run() {
                            hideLoader(loaderView);
                            webView.loadUrl("javascript: var count = document.body.childNodes; " +
                                    "jsInterface.childCount(count.length);");

                        }
                    });
                }
            });
            // Hides the loader after 7000 ms even if no page has finished by then.
            new android.os.Handler(getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    hideLoader(loaderView);
                }

            }, 7000);
            webView.loadUrl(viewerUrl);
        } else {
            clearDataAndRestart();
        }
    }


    private void showNoTicketMessage() {
        showWrongDialog();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id){
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs on a background thread and shows a cancelable spinner while it works. doInBackground
     * returns null on success, or the exception text on failure, and onPostExecute turns that into
     * a toast.
     */
    public class DownloadTicketTask extends AsyncTask<String, String, String> {

        InputStream input;
        OutputStream output;
        HttpURLConnection connection;
        URL url = null;

        @Override
        protected String doInBackground(String... params) {
            return download(params);
        }

        @Override
        protected void onPostExecute(String result) {
            progressDialog.dismiss();
            showResult(result);
        }


        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(WebFullTicketActivity.this);
            progressDialog.setMessage(getResources().getString(R.string.downloading_ticket));
            progressDialog.setIndeterminate(true);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(true);
            progressDialog.show();
        }

        protected void showResult(String result) {
            // After a purchase the bought ticket is shown, as in the toolbar, not the clicked one.
            Ticket ticket = extras.containsKey("successful") ? DataStorage.getCurrentlyBoughtTicket() : DataStorage.getClicked_ticket();
            if (result != null) {
                Toast.makeText(WebFullTicketActivity.this, getResources().getString(R.string.download_error), Toast.LENGTH_LONG)
                        .show();
            } else {
                if (!isInfo) {
                    Toast.makeText(WebFullTicketActivity.this, getResources().
                            getString(R.string.the_ticket_downloaded, ticket.getTicketCode() + ".pdf"),
                            Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(WebFullTicketActivity.this, getResources().
                            getString(R.string.the_ticket_downloaded, ticket.getTicketCode() + "_"
                                    + getResources().getString(R.string.info).toLowerCase() + ".pdf"), Toast.LENGTH_LONG).show();
                }

            }
        }

        protected String download(String... sParams) {
            try {
                // A new connection and new streams are opened on every execute, and the finally
                // block below closes them.
                url = new URL(downloadUrl);
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();

                input = connection.getInputStream();
                Ticket ticket = extras.containsKey("successful") ? DataStorage.getCurrentlyBoughtTicket() : DataStorage.getClicked_ticket();

                if (!isInfo) {
                    // The file goes to the root of external storage as <ticketCode>.pdf, or as
                    // <ticketCode>_<info>.pdf for the info PDF. These are the same names
                    // showResult reports.
                    output = new FileOutputStream(Environment.getExternalStorageDirectory().getPath() + "/" + ticket.getTicketCode() + ".pdf");
                } else {
                    output = new FileOutputStream(Environment.getExternalStorageDirectory().getPath() + "/" + ticket.getTicketCode() + "_" +
                            getResources().getString(R.string.info).toLowerCase() + ".pdf");
                }
                byte data[] = new byte[4096];
                int count;
                // Copies in chunks of 4096 bytes until read returns -1. A cancelled task stops
                // early, and AsyncTask then does not call onPostExecute, so no toast appears.
                while ((count = input.read(data)) != -1) {
                    if (isCancelled()) {
                        input.close();
                        return null;
                    }
                    output.write(data, 0, count);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.d("logged", "exception je " + e.getMessage());
                return e.toString();
            } finally {
                // Close errors are ignored so that an earlier exception's return value is kept.
                // The connection is disconnected even when a stream was never opened.
                try {
                    if (output != null)
                        output.close();
                    if (input != null)
                        input.close();
                } catch (IOException ignored) {
                }

                if (connection != null)
                    connection.disconnect();
            }
            return null;
        }
    }

    public class JsInterface {
        @JavascriptInterface
        public void childCount(final int count) {
            if (count == 0) {
                android.os.Handler mHdler = new android.os.Handler(getMainLooper());
                mHdler.post(new Runnable() {
                    @Override
                    public void run() {
                        showLoader(loaderView);
                        webView.loadUrl(viewerUrl);

                    }
                });
            }
        }
    }
}
