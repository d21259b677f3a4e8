/*
 * Downloads one PRN file per city into the app's private files directory in the background, then
 * notifies a listener on the UI thread. Each file is written first to <id>_temp.prn and renamed to
 * <id>.prn only after a complete download, so a failed download does not touch the city's existing
 * file. The source is the city's first listed PRN, or the given URL for every city when that URL
 * is non-empty. Failures are logged and sent to analytics but stop neither the loop nor the final
 * callback.
 */
package ro.elmerio.control.rest;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

import ro.elmerio.control.manager.AnalyticsManager;
import ro.elmerio.control.model.City;
import ro.elmerio.control.util.PrnUtils;

public class DownloadPrnFilesAsyncTask extends AsyncTask<Void, Void, Void>{

    private Activity activity;
    private OnDownloadFinished listener;
    private List<City> cities;
    /**
     * An empty string selects per-city PRNs; any other value is downloaded for every city. It must
     * not be null, since equals is called on it.
     */
    private String prnUrl;

    public DownloadPrnFilesAsyncTask(Activity activity, List<City> cities, OnDownloadFinished listener, String url) {
        this.activity = activity;
        this.listener = listener;
        this.cities = cities;
        prnUrl = url;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Void... arg0) {
        for(City city: cities) {
            // Use the city's first PRN unless an explicit URL was given
            String prnFile;
            if(prnUrl.equals("")) {
                List<String> availablePrns = PrnUtils.getPRNList(city);
                // Takes the first entry, so each city needs at least one PRN listed.
                prnFile = availablePrns.get(0);
            } else {
                prnFile = prnUrl;
            }

            File prnPath = new File(activity.getFilesDir(), city.getId() + "_temp.prn");

            // delete previous prn
            if (prnPath.exists()) {
                // Clears a temp file left by an earlier attempt before a new one is written.
                boolean isDeleted = prnPath.delete();
                Log.d("ControlApp", "File already exists, deleting ... " + isDeleted);
            }

            // download actual prn
            Log.d("ControlApp", "Download PRN - Try: " + prnFile);
            AnalyticsManager.getInstance().logKeyData("DOWNLOAD PRN", "Try downloading PRN with file " + prnFile);
            if(downloadFile(prnFile, prnPath)) {
                String destFileName = city.getId() + ".prn";
                // The rename result is only logged; a city id of 12 ends up as 12.prn.
                boolean isRenamed = prnPath.renameTo(new File(activity.getFilesDir(), destFileName));

                Log.d("ControlApp", "Done. (" + prnPath.getAbsolutePath() + ") renamed: " + isRenamed + " as " + destFileName);
                AnalyticsManager.getInstance().logKeyData("DOWNLOAD PRN", "SUCCESSFUL");
            } else {
                Log.d("ControlApp", "Error. ");
                AnalyticsManager.getInstance().logKeyData("DOWNLOAD PRN", "ERROR");
            }
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);

        // Runs once after every city has been tried, whatever the individual results were.
        if(listener != null) listener.onFinish();

        activity = null;

    }

    /**
     * Streams the URL's content into location and returns true only when the copy finished without
     * an IOException. A malformed URL, a connection or write failure, or a short body all yield
     * false, and a partial file may remain at location.
     */
    private static boolean downloadFile(String fileUrl, File location) {
        boolean fileExists = false;
        try {
            URL url = new URL(fileUrl);

            URLConnection connection = url.openConnection();
            int fileSize = connection.getContentLength();

            DataInputStream in = new DataInputStream(connection.getInputStream());
            try {
                Log.d("ControlApp", "Writing: " + location.getAbsolutePath());
                DataOutputStream out = new DataOutputStream(new FileOutputStream(location));
                try {
                    // create the buffer
                    byte[] buffer = new byte[8192];
                    long total = 0;
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                        total += read;
                    }

                    out.flush();

                    // getContentLength is -1 when the server sends no length, which skips this
                    // check; with a declared length of 5000 bytes and 4096 received, the download
                    // is rejected.
                    if (fileSize >= 0 && total < fileSize) {
                        throw new IOException("Incomplete download");
                    }
                } finally {
                    out.close();
                }
            } finally {
                in.close();
            }

            fileExists = true;
        } catch (IOException ignore) {
        }

        return fileExists;
    }


    /**
     * Called after all PRN downloads have finished.
     */
    public interface OnDownloadFinished {
        public void onFinish();
    }
}
