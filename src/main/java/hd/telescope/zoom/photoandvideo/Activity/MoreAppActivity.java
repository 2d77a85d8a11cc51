/*
 * Lists other apps read from a JSON string held in PreferenceStore, and turns the back button into
 * a two-step share and more-apps prompt. onCreate shows a spinner and starts LoadAppsTask. The
 * task parses the JSON into the apps list in the background and builds the grid in onPostExecute.
 * Tapping a grid cell opens that entry's app_link. Pressing back opens a non-cancelable share
 * dialog, whose No button leads to a second dialog with Yes, No and home choices.
 */
package hd.telescope.zoom.photoandvideo.Activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import hd.telescope.zoom.photoandvideo.Model.MoreAppModel;
import hd.telescope.zoom.photoandvideo.R;
import hd.telescope.zoom.photoandvideo.adapter.MoreAppAdapter;
import hd.telescope.zoom.photoandvideo.common.PreferenceStore;
import hd.telescope.zoom.photoandvideo.common.RecyclerTouchListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MoreAppActivity extends AppCompatActivity {
    private RecyclerView appsRecycler;
    private Context context;
    /**
     * Filled by LoadAppsTask and read by both the adapter and the tap handler, so a tap position
     * indexes the same entries the grid shows.
     */
    private ArrayList<MoreAppModel> apps = new ArrayList<>();
    private PreferenceStore settings;
    private ProgressDialog progressDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_app);
        appsRecycler = findViewById(R.id.moreapprec);
        context = this;
        settings = new PreferenceStore(context);
        // With an empty list, the grid is built only after the background load finishes, in
        // onPostExecute.
        if (apps.size() == 0) {
            showProgress("Please Wait...");
            new LoadAppsTask().execute();
        }
        else {
            setupRecycler();
        }
        // A tap opens the entry's link with ACTION_VIEW; if no installed app handles it, a short
        // toast is shown instead.
        appsRecycler.addOnItemTouchListener(new RecyclerTouchListener(getApplicationContext(), new RecyclerTouchListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse(apps.get(position).getAppLink())));
                } catch (ActivityNotFoundException anfe) {
                    Toast.makeText(context, "No app can open this link", Toast.LENGTH_SHORT).show();
                }
            }
        }));
    }

    /**
     * A non-static inner class, so it can reach settings, apps and the progress dialog of this
     * activity.
     */
    public class LoadAppsTask extends AsyncTask<Void, Void, Void> {
        String json = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            // Null or empty JSON adds no entries, and the grid is then built empty.
            json = settings.getMoreAppsJson();
            try {
                dismissProgress();
                if (json != null && !json.equalsIgnoreCase("")) {
                    // Each element must be an object with app_name, app_link, package_name and
                    // app_logo as strings. A missing key throws and ends the loop, and entries
                    // added before it stay in the list.
                    JSONArray appsArray = new JSONArray(json);
                    for (int i = 0; i < appsArray.length(); i++) {
                        JSONObject appObject = appsArray.getJSONObject(i);
                        MoreAppModel appModel = new MoreAppModel();
                        appModel.setAppName(appObject.getString("app_name"));
                        appModel.setAppLink(appObject.getString("app_link"));
                        appModel.setPackageName(appObject.getString("package_name"));
                        appModel.setLogo(appObject.getString("app_logo"));
                        apps.add(appModel);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Runs on the UI thread after the parse, so the adapter is created with the filled
            // list.
            setupRecycler();
        }
    }
    private void setupRecycler() {
        // Three columns, vertical; a new adapter is created on each call.
        appsRecycler.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
        MoreAppAdapter appsAdapter = new MoreAppAdapter(this, apps);
        appsRecycler.setAdapter(appsAdapter);
    }
    private void showMoreAppsDialog() {
        // Reached from the No button of the share dialog.
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Not cancelable, so the dialog closes only through one of its buttons.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialogmore);
        TextView dialogText = dialog.findViewById(R.id.txtdialog);
        ImageView homeBtn = dialog.findViewById(R.id.btnhome);
        dialogText.setText("Do You Want To More Apps?");
        Button yesBtn = dialog.findViewById(R.id.btn_yes);
        Button noBtn = dialog.findViewById(R.id.btn_no);
        dialog.show();
        yesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If no app can open the link, a toast is shown; the dialog closes either way and
                // the screen stays open.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/developer?id=Example+Studio")));
                } catch (android.content.ActivityNotFoundException anfe) {
                    Toast.makeText(context, "No app can open this link", Toast.LENGTH_SHORT).show();
                }
                dialog.dismiss();
            }
        });
        noBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // No closes this screen, while the home button goes to StartActivity instead.
                finish();
            }
        });
        homeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(context, StartActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }
    @Override
    public void onBackPressed() {
        // Back never closes the screen directly. It opens a share prompt that wires only Yes and
        // No.
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog);
        TextView text = dialog.findViewById(R.id.txtdialog);
        text.setText("Do You want share app?");
        Button yesBtn = dialog.findViewById(R.id.btn_yes);
        Button noBtn = dialog.findViewById(R.id.btn_no);
        dialog.show();
        yesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shares plain text through a chooser. The text is the app description, then a
                // store details prefix, then this app's package name.
                Intent i = new Intent();
                i.setAction(Intent.ACTION_SEND);
                String shareText = "HD Telescope Zoom Photo And Camera\nThis Application uses digital zoom, so effect depends on your camera resolution, and framerate on the processor.  check below link ";
                shareText = shareText + "\nhttp://play.google.com/store/apps/details?id=";
                shareText = shareText + getPackageName();
                i.putExtra(Intent.EXTRA_TEXT, shareText);
                i.setType("text/plain");
                startActivity(Intent.createChooser(i, "share"));
                dialog.dismiss();
            }
        });
        noBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // No leads to the second, more-apps dialog rather than leaving the screen.
                showMoreAppsDialog();
            }
        });
    }
    protected void showProgress(String msg) {
        // Creates a new dialog on each call. dismissProgress closes whichever was shown last and
        // does nothing if none was.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(msg);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }
    protected void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }
}
