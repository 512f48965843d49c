/*
 * Binds feature models to grid tiles and forwards taps on them. Each bind reads the caller's list
 * by position and sets a click that passes that tile's model to the OnFeatureClickListener, which
 * decides what the tap opens.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galtetor.scanner.R;
import com.galtetor.scanner.model.FeatureModel;

import java.util.List;

/**
 * Tiles of the Generate grid: icon and name; a tap hands the tile's model to the listener.
 */
public class FeatureAdapter extends RecyclerView.Adapter<FeatureAdapter.ViewHolder> {

    private final Context context;
    private final List<FeatureModel> features;
    /**
     * Called from every tile's click without a null check, so a non-null listener is required.
     */
    private final OnFeatureClickListener listener;

    public FeatureAdapter(Context context, List<FeatureModel> features, OnFeatureClickListener listener) {
        this.context = context;
        this.features = features;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with the context given to the constructor, not the parent's.
        View view = LayoutInflater.from(context).inflate(R.layout.item_feature, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        FeatureModel feature = features.get(position);
        holder.icon.setImageResource(feature.getIcon());
        holder.name.setText(feature.getName());
        // The lambda captures the model bound now, so a recycled tile reports the feature it
        // currently shows.
        holder.itemView.setOnClickListener(v -> listener.onFeatureClick(feature));
    }

    @Override
    public int getItemCount() {
        return features.size();
    }

    /**
     * The host screen implements this to react to a chosen feature.
     */
    public interface OnFeatureClickListener {
        void onFeatureClick(FeatureModel featureModel);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;

        ViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.imgFeature);
            name = itemView.findViewById(R.id.txtFeature);
        }
    }
}
