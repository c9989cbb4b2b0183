package com.velnovex.DangdutMP3Terbaru2020Offline;

import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes the file at the given path off the main thread, then tells its listener on the main
 * thread whether that worked.
 */
class FileDeleteTask extends AsyncTask<String, Void, Boolean> {

    interface DeleteTaskListener {
        void onDeleteFinished(boolean succeeded);
    }

    private final DeleteTaskListener listener;

    FileDeleteTask(DeleteTaskListener listener) {
        this.listener = listener;
    }

    @Override
    protected Boolean doInBackground(String... paths) {
        return new File(paths[0]).delete();
    }

    @Override
    protected void onPostExecute(Boolean succeeded) {
        listener.onDeleteFinished(succeeded);
    }
}
