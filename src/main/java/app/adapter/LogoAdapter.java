/*
 * Binds logo choices to image tiles and reports taps. Each bind reads the caller's list by
 * position, sets the tile's image from the model's resource id and gives the tile a click that
 * passes that model to the OnLogoClickListener.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galtetor.scanner.R;
import com.galtetor.scanner.model.LogoListModel;

import java.util.List;

/**
 * Logo choices of the settings bottom sheet; a tap hands the chosen logo to the listener.
 */
public class LogoAdapter extends RecyclerView.Adapter<LogoAdapter.ViewHolder> {

    private final List<LogoListModel> logos;
    private final Context context;
    /**
     * Called from every tile's click without a null check, so a non-null listener is required.
     */
    private final OnLogoClickListener listener;

    public LogoAdapter(List<LogoListModel> logos, Context context, OnLogoClickListener listener) {
        this.logos = logos;
        this.context = context;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_logo, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        LogoListModel logo = logos.get(position);
        holder.logo.setImageResource(logo.getImage());
        // The captured model is the one bound now, so a reused tile reports the logo it currently
        // shows.
        holder.itemView.setOnClickListener(v -> listener.onLogoClick(logo));
    }

    @Override
    public int getItemCount() {
        return logos.size();
    }

    /**
     * The bottom sheet's host implements this to apply the chosen logo.
     */
    public interface OnLogoClickListener {
        void onLogoClick(LogoListModel logo);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView logo;

        ViewHolder(View itemView) {
            super(itemView);
            logo = itemView.findViewById(R.id.imgLogo);
        }
    }
}
