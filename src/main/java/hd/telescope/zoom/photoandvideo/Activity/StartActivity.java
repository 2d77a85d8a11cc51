/*
 * Shows the home layout and routes each of its five buttons to one shared click handler, which
 * starts the matching screen. This activity is not finished by any of that code, so it stays
 * underneath whatever screen it opens. The only state is the click wiring set up in onCreate. That
 * wiring must run after setContentView, because before then findViewById has no buttons to return.
 */
package hd.telescope.zoom.photoandvideo.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import hd.telescope.zoom.photoandvideo.R;
import hd.telescope.zoom.photoandvideo.digitalcompress.activity.about.AboutUsActivity;
import hd.telescope.zoom.photoandvideo.digitalcompress.activity.compass.CompassActivity;

/**
 * The launcher and home screen: one button each for the telescope, the compass, more apps, games
 * and about.
 */
public class StartActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        findViewById(R.id.btnTelescope).setOnClickListener(this);
        findViewById(R.id.btnCompass).setOnClickListener(this);
        findViewById(R.id.btnMoreApps).setOnClickListener(this);
        findViewById(R.id.btnGames).setOnClickListener(this);
        findViewById(R.id.btnAbout).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Buttons are told apart by view id alone; any other view that gets routed here falls to
        // the default branch and does nothing.
        switch (v.getId()) {
            case R.id.btnTelescope:
                // The telescope button leads to the category screen, not straight to a camera.
                startActivity(new Intent(this, Category_Activity.class));
                break;
            case R.id.btnCompass:
                startActivity(new Intent(this, CompassActivity.class));
                break;
            case R.id.btnMoreApps:
                startActivity(new Intent(this, MoreAppActivity.class));
                break;
            case R.id.btnGames:
                startActivity(new Intent(this, GamesActivity.class));
                break;
            case R.id.btnAbout:
                startActivity(new Intent(this, AboutUsActivity.class));
                break;
            default:
                break;
        }
    }
}
