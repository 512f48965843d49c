/*
 * Supplies meeting-type rows to a spinner, binding each row's icon resource and title by position
 * from the caller's list.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galtetor.scanner.R;
import com.galtetor.scanner.model.MeetingModel;

import java.util.List;

/**
 * Spinner rows of the meeting types: icon and name. Reads the caller's list directly, so items
 * added to it after construction show too.
 */
public class MeetingSpinnerAdapter extends BaseAdapter {

    private final Context context;
    private final List<MeetingModel> meetings;

    public MeetingSpinnerAdapter(Context context, List<MeetingModel> meetings) {
        this.context = context;
        this.meetings = meetings;
    }

    @Override
    public int getCount() {
        return meetings.size();
    }

    @Override
    public MeetingModel getItem(int position) {
        return meetings.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids stay tied to a row only while the list keeps its
        // order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row from the spinner is reused and a new one is inflated only when none is
        // offered; the icon and title views are looked up again on every call, so a reused row
        // always gets the current item.
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_meeting_spinner, parent, false);
        MeetingModel meeting = meetings.get(position);
        ((ImageView) view.findViewById(R.id.imgMeeting)).setImageResource(meeting.getImage());
        ((TextView) view.findViewById(R.id.txtMeeting)).setText(meeting.getTitle());
        return view;
    }
}
