/*
 * Shows the more-apps list, one cell of logo and name per app. The holder looks up both views
 * once. Each bind sets the name and asks the process-wide Universal Image Loader singleton to load
 * the logo address into that cell's ImageView. The singleton is configured with default settings
 * by whichever adapter is built first. The list is kept by reference, so position and count always
 * come from the caller's current list.
 */
package hd.telescope.zoom.photoandvideo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import hd.telescope.zoom.photoandvideo.Model.MoreAppModel;
import hd.telescope.zoom.photoandvideo.R;

import java.util.ArrayList;

/**
 * One cell per app, in list order, with the app's logo and name.
 */
public class MoreAppAdapter extends RecyclerView.Adapter<MoreAppAdapter.AppViewHolder> {

    private final ArrayList<MoreAppModel> apps;
    private final ImageLoader imageLoader = ImageLoader.getInstance();

    public MoreAppAdapter(Context context, ArrayList<MoreAppModel> apps) {
        this.apps = apps;
        // The isInited check means only the first adapter built configures the singleton; later
        // adapters reuse its existing configuration.
        if (!imageLoader.isInited()) {
            imageLoader.init(ImageLoaderConfiguration.createDefault(context));
        }
    }

    @Override
    public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating from the parent's context, not a stored one, is why the constructor's context
        // is needed only to configure the loader.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_more_app, parent, false);
        return new AppViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(AppViewHolder holder, int position) {
        MoreAppModel app = apps.get(position);
        holder.name.setText(app.getAppName());
        // displayImage loads asynchronously, so the name appears at once and the logo appears when
        // its address has been fetched.
        imageLoader.displayImage(app.getLogo(), holder.logo);
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    static class AppViewHolder extends RecyclerView.ViewHolder {
        ImageView logo;
        TextView name;

        AppViewHolder(View itemView) {
            super(itemView);
            logo = itemView.findViewById(R.id.imgAppLogo);
            name = itemView.findViewById(R.id.txtAppName);
        }
    }
}
