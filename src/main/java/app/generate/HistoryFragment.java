/*
 * Lists one history table at a time and lets the user open or delete rows. The switch button sets
 * tabPosition, getTableName maps it to a table, and loadHistory refills historyItems from
 * HistoryRepository and redraws; onResume also runs it. Taps come through
 * RecyclerItemClickListener: outside a selection they open ResultActivity, and inside one they
 * toggle ids in selectedIds, which the adapter reads to colour rows. The action mode's delete item
 * asks for confirmation, deleteSelected removes each selected id, and ending the mode always
 * clears the selection.
 */
package app.generate;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galtetor.scanner.R;
import com.galtetor.scanner.activity.ResultActivity;
import com.galtetor.scanner.model.HistoryModel;
import com.galtetor.scanner.utils.SwitchMultiButton;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import app.data.HistoryRepository;
import app.qrcode.AppUtils;
import app.qrcode.DialogBuilder;
import app.qrcode.RecyclerItemClickListener;

/**
 * History tab: the GenerateHistory (tab 0) or ScanHistory (tab 1) rows, newest first. A tap opens
 * the row in ResultActivity; a long press starts an action mode in which taps select rows for
 * deletion.
 */
public class HistoryFragment extends Fragment {

    /**
     * Null while no selection is in progress. MainActivity finishes it when the page changes.
     */
    public ActionMode actionMode;
    /**
     * Same numbers as the "switchbtn_position" extra: 0 = generate, 1 = scan.
     */
    public int tabPosition = 0;
    /**
     * Holds the current table's rows in display order. Positions from the touch listener index
     * into this list, and the adapter reads it directly, so it must only change together with a
     * notify call.
     */
    public final List<HistoryModel> historyItems = new ArrayList<>();
    /**
     * Ids of the selected rows, so a selection survives a reload of the list.
     */
    public final Set<Integer> selectedIds = new LinkedHashSet<>();
    /**
     * Created in onCreateView, so loadHistory must not run before the view exists; onResume always
     * comes after onCreateView.
     */
    public HistoryAdapter adapter;
    public TextView emptyView;

    public HistoryFragment() {

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_history, container, false);

        SwitchMultiButton switchButton = view.findViewById(R.id.switchButtonHistory);
        switchButton.setTabTexts(getString(R.string.history_tab_generate), getString(R.string.history_tab_scan));
        switchButton.setOnSwitchListener((position, tabText) -> {
            // Ending the mode before switching clears the selection, so ids picked in one table
            // are never deleted from the other.
            if (actionMode != null)
                actionMode.finish();
            tabPosition = position;
            loadHistory();
        });

        emptyView = view.findViewById(R.id.txtHistoryEmpty);
        RecyclerView recyclerView = view.findViewById(R.id.recyclerViewHistory);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        adapter = new HistoryAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(requireContext(), recyclerView,
                new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View itemView, int position) {
                        // A negative position is dropped here because historyItems.get would throw
                        // on it.
                        if (position < 0)
                            return;
                        if (actionMode != null)
                            toggleSelection(position);
                        else
                            openResult(historyItems.get(position));
                    }

                    @Override
                    public void onItemLongClick(View itemView, int position) {
                        if (position < 0)
                            return;
                        // The first long press starts the mode, and the toggle that follows
                        // selects the pressed row; while the mode is active a long press toggles
                        // like a tap.
                        if (actionMode == null)
                            actionMode = ((AppCompatActivity) requireActivity()).startSupportActionMode(actionModeCallback);
                        toggleSelection(position);
                    }
                }));
        return view;
    }

    /**
     * Reloads here so that a row deleted from the result screen is gone on return.
     */
    @Override
    public void onResume() {
        super.onResume();
        loadHistory();
    }

    public String getTableName() {
        // Uses the same names as HistoryRepository.GENERATE_TABLE and SCAN_TABLE; any position
        // other than 0 reads the scan table.
        return tabPosition == 0 ? "GenerateHistory" : "ScanHistory";
    }

    @SuppressLint("NotifyDataSetChanged")
    public void loadHistory() {
        historyItems.clear();
        // getInstance returns the cached helper for this application, so calling it on every
        // reload opens nothing new.
        historyItems.addAll(HistoryRepository.getInstance(requireContext(), AppUtils.getDatabaseName()).getAll(getTableName()));
        // The whole list is replaced, so the full redraw is needed; single-row notifications would
        // not match the new contents.
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(historyItems.isEmpty() ? View.VISIBLE : View.GONE);
    }

    public void openResult(HistoryModel item) {
        Intent intent = new Intent(requireActivity(), ResultActivity.class);
        // The tab number goes along so the result screen knows which table the row came from.
        intent.putExtra("item_click_data", item);
        intent.putExtra("switchbtn_position", tabPosition);
        startActivity(intent);
    }

    /**
     * Unselecting the last selected row ends the action mode.
     */
    public void toggleSelection(int position) {
        // Ids are used instead of positions. remove returns false when the id was not selected, so
        // one call both selects and unselects: a first tap on the row with id 7 adds 7, and a
        // second tap removes it.
        Integer id = historyItems.get(position).getId();
        if (!selectedIds.remove(id))
            selectedIds.add(id);
        adapter.notifyItemChanged(position);
        // startSupportActionMode can return null; in that case only the row colour changes and no
        // title or finish follows.
        if (actionMode == null)
            return;
        if (selectedIds.isEmpty())
            actionMode.finish();
        else
            actionMode.setTitle(String.valueOf(selectedIds.size()));
    }

    public void confirmDelete() {
        // Cancelling only closes the dialog; the action mode and its selection stay as they were.
        DialogBuilder.showConfirm(requireActivity())
                .setTitle(getString(R.string.history_delete))
                .setMessage(getString(R.string.history_delete_msg))
                .setPositiveText(getString(R.string.history_delete))
                .setNegativeText(getString(android.R.string.cancel))
                .setConfirmListeners(new DialogBuilder.ConfirmListener() {
                    @Override
                    public void onPositive() {
                        deleteSelected();
                    }

                    @Override
                    public void onNegative() {
                    }
                })
                .show();
    }

    public void deleteSelected() {
        HistoryRepository repository = HistoryRepository.getInstance(requireContext(), AppUtils.getDatabaseName());
        // Deletes from the table of the current tab. The switch listener ends the mode before a
        // tab changes, so the selected ids always belong to this table.
        for (Integer id : selectedIds)
            repository.deleteById(id, getTableName());
        // Ending the mode clears selectedIds in onDestroyActionMode, so this must come after the
        // delete loop.
        if (actionMode != null)
            actionMode.finish();
        // Reloads from the database, so the deleted rows disappear and the empty text shows when
        // nothing is left.
        loadHistory();
    }

    public final ActionMode.Callback actionModeCallback = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.menu_history_action, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // The menu is fixed once created, so there is nothing to update.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            if (item.getItemId() == R.id.action_delete_history) {
                confirmDelete();
                return true;
            }
            return false;
        }

        @SuppressLint("NotifyDataSetChanged")
        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Runs however the mode ends (back, the close button or finish()), so clearing the
            // selection here covers every exit.
            actionMode = null;
            selectedIds.clear();
            adapter.notifyDataSetChanged();
        }
    };

    public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.ViewHolder> {

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_history, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            HistoryModel item = historyItems.get(position);
            // The row stores the full resource name (package:drawable/name), not the id.
            String imageName = item.getImageName();
            // With only a full name, getIdentifier resolves it and returns 0 when the name is
            // unknown; a null name also gives 0, and setImageResource(0) leaves the icon empty.
            int icon = imageName == null ? 0 : getResources().getIdentifier(imageName, null, null);
            holder.icon.setImageResource(icon);
            holder.type.setText(item.getType());
            holder.name.setText(item.getName());
            // Both branches set a colour because holders are reused; without the transparent
            // branch, a recycled row would keep the highlight of an earlier selected row.
            holder.itemView.setBackgroundColor(selectedIds.contains(item.getId())
                    ? ContextCompat.getColor(holder.itemView.getContext(), R.color.history_selected)
                    : Color.TRANSPARENT);
        }

        @Override
        public int getItemCount() {
            return historyItems.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            final ImageView icon;
            final TextView type;
            final TextView name;

            ViewHolder(View itemView) {
                super(itemView);
                icon = itemView.findViewById(R.id.imgHistoryIcon);
                type = itemView.findViewById(R.id.txtHistoryType);
                name = itemView.findViewById(R.id.txtHistoryName);
            }
        }
    }
}
