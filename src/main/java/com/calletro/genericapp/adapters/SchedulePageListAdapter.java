/*
 * Binds one day of a channel's schedule. Each row shows a start time, name and description.
 * APProgramDateUtils and DateUtil decide the program's state on every bind: the program on air
 * gets a selected look, a marker and a progress bar, and future programs show a reminder icon.
 * Because the state is recomputed on every bind, rebinding the rows through updatePosition keeps
 * the marks current.
 */
package com.calletro.genericapp.adapters;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calletro.genericapp.R;
import com.calletro.genericapp.contstants.GenericAppConstants;
import com.calletro.genericapp.utils.APProgramDateUtils;
import com.calletro.genericapp.utils.GenericDateUtil;
import com.calletro.genericapp.utils.ImageHoldersUtil;
import com.calletro.genericapp.utils.ProgramReminderUtil;
import com.calletro.genericapp.views.CustomProgressBar;
import com.calletro.loader.image.ImageLoader.ImageHolder;
import com.calletro.model.APProgram;
import com.calletro.util.DateUtil;
import com.calletro.util.OSUtil;

import java.util.List;

/**
 * One day of a channel's programs: start time, name and description. The program on air is marked
 * (row selected, "now" marker and progress); programs to come show their reminder state.
 */
public class SchedulePageListAdapter extends BaseAdapter {

    private final Activity activity;
    private final List<APProgram> programs;

    public SchedulePageListAdapter(Activity activity, List<APProgram> programs) {
        this.activity = activity;
        this.programs = programs;
    }

    /**
     * The row at this position (or the time) changed, e.g. its reminder was set: rebinds the rows,
     * which also moves the "now" mark.
     */
    public void updatePosition(int position) {
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return programs != null ? programs.size() : 0;
    }

    @Override
    public APProgram getItem(int position) {
        return programs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = OSUtil.getLayoutInflater(activity).inflate(R.layout.epg_schedule_list_item, parent, false);
        }
        APProgram program = getItem(position);
        // The state is read once and drives the on-air mark, the progress bar and the reminder
        // icon.
        DateUtil.ProgramState state = DateUtil.getProgramState(program);

        ((TextView) view.findViewById(R.id.epg_program_time))
                .setText(GenericDateUtil.parseProgramTime(DateUtil.getOrderDate(program.getStarts_at())));
        ((TextView) view.findViewById(R.id.epg_program_title)).setText(program.getName());
        TextView description = view.findViewById(R.id.epg_program_description);
        // A missing description becomes empty text, so a recycled row does not keep an old one.
        description.setText(program.getDescription() != null ? program.getDescription() : "");

        boolean onAir = state == DateUtil.ProgramState.ON_AIR;
        // Both states are set so the row's background selector can match either one.
        view.setSelected(onAir);
        view.setActivated(onAir);
        view.findViewById(R.id.epg_program_now_marker).setVisibility(onAir ? View.VISIBLE : View.INVISIBLE);
        CustomProgressBar progress = view.findViewById(R.id.epg_program_progress);
        // The bar uses a 0–100 scale; rows not on air hide it with GONE, so they take no space for
        // it.
        if (onAir) {
            progress.setMax(100);
            progress.setProgress(APProgramDateUtils.getProgress(program));
            progress.setVisibility(View.VISIBLE);
        } else {
            progress.setVisibility(View.GONE);
        }

        ImageView reminder = view.findViewById(R.id.epg_program_reminder);
        // Only programs still to come get a reminder icon, whose image reflects whether a reminder
        // is set; past and on-air rows hide it while keeping its space.
        if (state == DateUtil.ProgramState.FUTURE) {
            ImageHolder holder = ImageHoldersUtil.createProgramHolder(program, null, "");
            Drawable image = ProgramReminderUtil.getReminderStateImage(holder, GenericAppConstants.ReminderScreenType.EPG);
            reminder.setImageDrawable(image);
            reminder.setVisibility(View.VISIBLE);
        } else {
            reminder.setVisibility(View.INVISIBLE);
        }
        return view;
    }
}
