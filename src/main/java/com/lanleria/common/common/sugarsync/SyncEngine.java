package com.lanleria.common.common.sugarsync;

import android.os.AsyncTask;

import com.lanleria.common.common.RestClient;

import java.net.URLConnection;

/**
 * Downloads an update package. UPDATES_ADDRESS + updateInfo + "/" returns the package's file names,
 * one per line; each file is then read from that same address + its name. LogProgress and
 * FileDownloaded are called on the background thread; LoadDataCompleted is called once, on the UI
 * thread, after the last file.
 */
public class SyncEngine {

    private static final String UPDATES_ADDRESS = "http://updates.example/";
    private static final int TIMEOUT_MS = 30000;

    public interface LoadDataCompletedDelegate {
        void LoadDataCompleted(LoadDataResult result);
    }

    public interface FileDownlaodedDelegate {
        void FileDownloaded(String fileName, String mediaType, byte[] fileContents);
    }

    public interface LogProgressDelegate {
        void LogProgress(String logText);
    }

    public LoadDataCompletedDelegate LoadDataCompleted;
    public FileDownlaodedDelegate FileDownloaded;
    public LogProgressDelegate LogProgress;

    private LoadDataTask task;

    /**
     * folderName is where the caller stores the files; the engine only hands them over.
     */
    public void LoadData(String updateInfo, String folderName) {
        task = new LoadDataTask();
        task.execute(UPDATES_ADDRESS + updateInfo + "/");
    }

    /**
     * Files still arriving are dropped and LoadDataCompleted reports IsCancelled.
     */
    public void CancelProcess() {
        task.cancel(false);
    }

    private class LoadDataTask extends AsyncTask<String, Void, LoadDataResult> {

        @Override
        protected LoadDataResult doInBackground(String... params) {
            LoadDataResult result = new LoadDataResult();
            try {
                LogProgress.LogProgress("Retrieving update contents...");
                RestClient client = new RestClient(params[0]);
                client.Execute(RestClient.RequestMethod.GET, TIMEOUT_MS);
                String[] lines = client.getResponseAsString().split("\n");

                for (int i = 0; i < lines.length && !isCancelled(); i++) {
                    String fileName = lines[i].trim();
                    if (fileName.length() == 0)
                        continue;
                    LogProgress.LogProgress("Downloading " + fileName + "...");
                    downloadFile(params[0], fileName);
                }
            } catch (Exception ex) {
                result.Error = ex;
            }
            return result;
        }

        private void downloadFile(String baseUrl, String fileName) throws Exception {
            RestClient client = new RestClient(baseUrl + fileName);
            client.Execute(RestClient.RequestMethod.GET, TIMEOUT_MS);
            String mediaType = client.getContentType();
            if (mediaType == null)
                mediaType = URLConnection.guessContentTypeFromName(fileName);
            if (!isCancelled())
                FileDownloaded.FileDownloaded(fileName, mediaType, client.getResponse());
        }

        @Override
        protected void onPostExecute(LoadDataResult result) {
            LoadDataCompleted.LoadDataCompleted(result);
        }

        /**
         * Called instead of onPostExecute once cancel has been requested, with a null result if
         * the task never started.
         */
        @Override
        protected void onCancelled(LoadDataResult result) {
            LoadDataResult cancelled = new LoadDataResult();
            cancelled.IsCancelled = true;
            LoadDataCompleted.LoadDataCompleted(cancelled);
        }
    }
}
