/*
 * Grid adapter for downloadable themes, where each TemaObject row shows a name, a network image
 * loaded through Volley, and an install button. Pressing install starts a DownloadTask that saves
 * the file at the theme's image URL to a folder on external storage while a progress dialog tracks
 * the download. When the dialog reaches its maximum, the saved path is written to shared
 * preferences under tema_bg. SplashActivity is then started and the current activity is finished.
 */
package pelbelia.mobi.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import pelbelia.mobi.R;
import pelbelia.mobi.SplashActivity;
import pelbelia.mobi.object.TemaObject;
import pelbelia.mobi.utils.CustomVolleyRequest;

public class TemasAdapter extends ArrayAdapter<TemaObject> {
    /**
     * Name of the folder under the external storage root where downloads are written; the path
     * stored in preferences is built from it as well.
     */
    public static final String SDCARD_DIR_NAME = "pelbeLia";


    /**
     * Assigned in getView; DownloadTask reads it when a download completes, and the button that
     * starts a task exists only after getView has run.
     */
    private SharedPreferences preferences;

    private int layoutResourceId;

    private Context context;
    private ArrayList<TemaObject> temas = new ArrayList<>();
    private ImageLoader imageLoader;

    public TemasAdapter(Context mContext, int layoutResourceId,
                        ArrayList<TemaObject> temas) {
        super(mContext, layoutResourceId, temas);
        this.layoutResourceId = layoutResourceId;
        this.context = mContext;
        this.temas = temas;
    }

    /**
     * Replaces the contents with a copy of the given list. clear and addAll update ArrayAdapter's
     * own list, which notifies observers by default, while the copy keeps temas matching for
     * getView.
     */
    public void setGridData(ArrayList<TemaObject> temas) {
        this.temas = new ArrayList<>(temas);
        this.clear();
        this.addAll(this.temas);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        TemaHolder holder = null;
        preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(layoutResourceId, parent, false);
            holder = new TemaHolder();
            holder.titleView = (TextView) row.findViewById(R.id.tv_tema);
            holder.iconView = (NetworkImageView) row.findViewById(R.id.img_icon);


            holder.installButton = (Button) row.findViewById(R.id.btnInstall);
            row.setTag(holder);
        } else {
            holder = (TemaHolder) row.getTag();
        }

        // Rows are read from the temas field and not through getItem, so that field must hold the
        // same items as the adapter.
        final TemaObject tema = this.temas.get(position);

        imageLoader = CustomVolleyRequest.getInstance(this.context).getImageLoader();

        // The icon URL goes both to a direct ImageLoader request and to the NetworkImageView
        // itself. The request's listener shows the launcher icon while loading and an alert icon
        // on error.
        imageLoader.get(tema.getImg(), ImageLoader.getImageListener(holder.iconView,
                R.drawable.ic_launcher, android.R.drawable.ic_dialog_alert));

        holder.iconView.setImageUrl(tema.getImg(), imageLoader);


        holder.titleView.setText(tema.getName());


        holder.installButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Each click makes a new task, because an AsyncTask instance can be executed only
                // once.
                DownloadTask task = new DownloadTask();
                task.execute(tema.getImg());

            }
        });


        return row;
    }


    static class TemaHolder {
        TextView titleView;
        NetworkImageView iconView;
        Button installButton;
    }


    class DownloadTask extends AsyncTask<String, Integer, Long> {
        String fileName;
        ProgressDialog progressDialog;

        public DownloadTask() {
            // The dialog is built with the adapter's context, so that context must be able to host
            // a dialog, as an Activity can.
            progressDialog = new ProgressDialog(context);
        }

        protected Long doInBackground(String... urls) {
            Long result = null;
            InputStream input = null;
            OutputStream output = null;
            try {
                URL url = new URL(urls[0]);
                URLConnection connection = url.openConnection();
                connection.connect();
                String fileExtension = MimeTypeMap.getFileExtensionFromUrl(urls[0]);
                // The file name is guessed from the URL and its extension, and it is kept in
                // fileName for the preference written on completion.
                String name = URLUtil.guessFileName(urls[0], null, fileExtension);

                // getContentLength returns -1 when the server sends no length; in that case total
                // is never below it and no progress is published during the copy.
                int lengthOfFile = connection.getContentLength();
                fileName = name;
                String PATH = Environment.getExternalStorageDirectory() + "/" + SDCARD_DIR_NAME + "/";
                File file = new File(PATH);

                // mkdir creates only the last folder level; if the folder cannot be made, opening
                // the output stream throws and the method returns null.
                if (!file.exists()) {
                    file.mkdir();

                }

                input = new BufferedInputStream(url.openStream());
                output = new FileOutputStream(PATH + name);

                byte data[] = new byte[1024];
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    total += count;
                    // Progress is published only while total is below the length, so the loop
                    // itself never reports 100; 512 of 2048 bytes, for example, reports 25. The
                    // final 100 comes from onPostExecute.
                    if (total < lengthOfFile) {
                        long progress = (total * 100) / lengthOfFile;
                        publishProgress((int) progress);
                    }
                    output.write(data, 0, count);
                }

                output.flush();
                output.close();
                input.close();
                // result stays null after any exception, and onPostExecute treats that as a
                // failure.
                result = total;

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (output != null) {
                        output.close();
                    }
                    if (input != null) {
                        input.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(Long result) {
            // On success the dialog is pushed to its maximum, which starts the completion path in
            // updateProgress.
            if (result != null) {
                updateProgress(progressDialog.getMax());
            } else {
                progressDialog.dismiss();
                Toast.makeText(context, "Falha ao baixar o tema", Toast.LENGTH_SHORT).show();
            }
        }

        protected void onProgressUpdate(Integer... values) {
            updateProgress(values);

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage("Downloading");
            progressDialog.setIndeterminate(false);
            progressDialog.setMax(100);
            progressDialog.setCancelable(true);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.show();
        }

        /**
         * Runs on the UI thread, called from both onProgressUpdate and onPostExecute. Only a value
         * equal to the maximum of 100 dismisses the dialog, stores the theme path and opens
         * SplashActivity.
         */
        protected void updateProgress(Integer... values) {
            progressDialog.setProgress(values[0]);
            if (progressDialog.getProgress() == progressDialog.getMax()) {
                progressDialog.dismiss();

                Toast.makeText(context, "Tema Definido", Toast.LENGTH_SHORT).show();
                String defaultUri = Uri.parse("android.resource://app.tubemusic.videoplayer/drawable/bg_5").toString();

                Log.d("ThemeDebug", "TEMA :" + preferences.getString("tema_bg", defaultUri));
                // The stored value is the absolute path of the downloaded file: the storage root,
                // then pelbeLia, then the guessed file name.
                preferences.edit().putString("tema_bg", Environment.getExternalStorageDirectory() + "/" + SDCARD_DIR_NAME + "/" + fileName).commit();
                // Opens SplashActivity and finishes the current screen; the cast requires the
                // adapter's context to be an Activity.
                Intent i = new Intent(context, SplashActivity.class);
                context.startActivity(i);
                ((Activity) context).finish();
            }
        }


    }
}
