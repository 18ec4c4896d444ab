/*
 * Saves a bitmap to a PNG in the creations folder. onPreExecute shows a progress dialog on the UI
 * thread before the background work starts. doInBackground writes the file and returns it, or null
 * on an I/O error. onPostExecute then dismisses the dialog and shows a toast with the path or a
 * failure message.
 */
package com.km.healingbrush.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Toast;

import com.km.healingbrush.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes the image as a PNG named by the time of saving into the creations folder, in the
 * background, then tells the user where it went.
 */
public class SaveTask extends AsyncTask<Void, Void, File> {

    private Activity mActivity;
    private Bitmap mBitmap;
    private ProcessProgressDialog mProgressDialog;

    public SaveTask(Activity activity, Bitmap bitmap) {
        mActivity = activity;
        mBitmap = bitmap;
    }

    @Override
    protected void onPreExecute() {
        mProgressDialog = new ProcessProgressDialog(mActivity);
    }

    @Override
    protected File doInBackground(Void... params) {
        // The string resource is appended as text to the storage directory path, not added as a
        // child, so it must supply its own leading separator.
        File folder = new File(Environment.getExternalStorageDirectory()
                + mActivity.getString(R.string.image_path));
        folder.mkdirs();
        // The name is the current time in milliseconds followed by Constant.FILE_EXTENSION.
        File file = new File(folder, System.currentTimeMillis() + Constant.FILE_EXTENSION);
        try (FileOutputStream out = new FileOutputStream(file)) {
            mBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            return file;
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(File file) {
        mProgressDialog.dismissDialog();
        Toast.makeText(mActivity, file != null ? "Saved to " + file.getPath() : "Save failed!!",
                Toast.LENGTH_SHORT).show();
    }
}
