/*
 * Binds a list of game names to a RecyclerView. Each cell is inflated from the item layout, and
 * its holder looks up the TextView once. On bind, the name at that position is set. The list is
 * kept by reference, so the count and texts follow the caller's list at the time of each call.
 */
package hd.telescope.zoom.photoandvideo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import hd.telescope.zoom.photoandvideo.R;

import java.util.List;

/**
 * One cell per game name.
 */
public class GameAdapter extends RecyclerView.Adapter<GameAdapter.GameViewHolder> {

    private final Context context;
    private final List<String> games;

    public GameAdapter(Context context, List<String> games) {
        this.context = context;
        this.games = games;
    }

    @Override
    public GameViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // With attachToRoot set to false, the RecyclerView attaches the cell itself, while the
        // parent's layout parameters still apply.
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_game, parent, false);
        return new GameViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(GameViewHolder holder, int position) {
        holder.name.setText(games.get(position));
    }

    @Override
    public int getItemCount() {
        return games.size();
    }

    static class GameViewHolder extends RecyclerView.ViewHolder {
        TextView name;

        GameViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.txtGameName);
        }
    }
}
