/*
 * Presents a preview row for one APAtomEntry, taken from a row, a bare entry or a Card, by filling
 * a date line, title and description in a caller-chosen layout. The date comes from the order_date
 * extension or else the entry's update time, and is shown only for channel and video entries.
 * Empty values hide their view, and views absent from the layout are skipped. Unbinding clears the
 * texts and the background image so recycled holders start blank.
 */
package com.calletro.genericapp.androidTv.presenters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;

import com.calletro.atom.model.APAtomEntry;
import com.calletro.genericapp.R;
import com.calletro.genericapp.androidTv.models.APRow;
import com.calletro.genericapp.androidTv.models.Card;
import com.calletro.util.DateUtil;
import com.calletro.util.OSUtil;
import com.calletro.util.StringUtil;

import java.util.Date;

public class PreviewPresenter extends RowPresenter {

    private static final String TAG = APDetailsPresenter.class.getSimpleName();

    private int layoutId;
    /**
     * Extension key read first for the displayed date.
     */
    private static final String ORDER_DATE_KEY = "order_date";

    public PreviewPresenter(int layoutId) {
        this.layoutId = layoutId;
    }

    @Override
    protected RowPresenter.ViewHolder createRowViewHolder(ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, so the root's XML layout params are not resolved against the
        // row container.
        ViewGroup v = (ViewGroup) inflater.inflate(layoutId, null);

        int screenWidth = OSUtil.getScreenWidth(parent.getContext());

        // Each new holder stretches the parent container to the full screen width.
        parent.getLayoutParams().width = screenWidth;

        setSelectEffectEnabled(false);

        return new APPreviewViewHolder(v);
    }

    @Override
    protected void onBindRowViewHolder(RowPresenter.ViewHolder holder, Object item) {

        APAtomEntry entry = null;

        if (item != null) {
            // Any Row is read as an APRow; other item types leave entry null, and the bind then
            // only calls super.
            if (item instanceof Row) {
                entry = ((APRow) item).getEntry();

            } else if (item instanceof APAtomEntry) {
                entry = (APAtomEntry) item;
            } else if (item instanceof Card) {
                entry = ((Card) item).getEntry();
            }
        }

        // With no entry, the views keep the visibility and text they already had.
        if (entry != null) {

            APPreviewViewHolder apDetailsViewHolder = (APPreviewViewHolder) holder;

            String entryDate = entry.getExtension(ORDER_DATE_KEY, String.class);

            // fall back to the update date when no order date is set
            if (StringUtil.isEmpty(entryDate)) {
                entryDate = entry.getUpdated();
            }

            // Both conditions must hold: e.g. a VIDEO entry with an empty order date but a
            // non-empty updated value still shows a date, while any other type hides the date
            // line.
            if (((entry.getType() == APAtomEntry.Type.CHANNEL) || (entry.getType() == APAtomEntry.Type.VIDEO)) && StringUtil.isNotEmpty(entryDate)) {
                if (apDetailsViewHolder.dateText != null) {

                    apDetailsViewHolder.dateText.setVisibility(View.VISIBLE);

                    // The stored string is parsed by DateUtil.getOrderDate and formatted again
                    // with group_chatDF.
                    Date entryDateObject = DateUtil.getOrderDate(entryDate);

                    String datePreFixText = StringUtil.getTextFromKey("date_prefix_text");
                    // A non-empty prefix gets one trailing space, e.g. "Aired" becomes "Aired "
                    // before the date; an empty prefix adds nothing.
                    datePreFixText = StringUtil.isNotEmpty(datePreFixText) ? datePreFixText + " " : "";
                    apDetailsViewHolder.dateText.setText(datePreFixText + DateUtil.group_chatDF.format(entryDateObject));
                }
            } else {
                if (apDetailsViewHolder.dateText != null) {
                    apDetailsViewHolder.dateText.setVisibility(View.GONE);
                }
            }

            if (!StringUtil.isEmpty(entry.getTitle())) {
                if (apDetailsViewHolder.titleView != null) {
                    apDetailsViewHolder.titleView.setVisibility(View.VISIBLE);
                    apDetailsViewHolder.titleView.setText(entry.getTitle());
                }
            } else {
                if (apDetailsViewHolder.titleView != null) {
                    apDetailsViewHolder.titleView.setVisibility(View.GONE);
                }
            }

            if (!StringUtil.isEmpty(entry.getSummary())) {
                if (apDetailsViewHolder.description != null) {
                    apDetailsViewHolder.description.setVisibility(View.VISIBLE);
                    apDetailsViewHolder.description.setText(entry.getSummary());
                }
            } else {
                if (apDetailsViewHolder.description != null) {
                    apDetailsViewHolder.description.setVisibility(View.GONE);
                }
            }
        }

        // Runs after the views are filled, and also when no entry was found.
        super.onBindRowViewHolder(holder, item);
    }

    /**
     * Visibility is left as the last bind set it; only the texts and the image are cleared.
     */
    @Override
    protected void onUnbindRowViewHolder(RowPresenter.ViewHolder holder) {

        APPreviewViewHolder viewHolder = (APPreviewViewHolder) holder;

        if (viewHolder.titleView != null) {
            viewHolder.titleView.setText(null);
        }

        if (viewHolder.dateText != null) {
            viewHolder.dateText.setText(null);
        }
        if (viewHolder.description != null) {
            viewHolder.description.setText(null);
        }
        if (viewHolder.bgImageView != null) {
            viewHolder.bgImageView.setImageDrawable(null);
        }
    }

    public class APPreviewViewHolder extends RowPresenter.ViewHolder {

        TextView titleView;
        TextView dateText;
        TextView description;
        ImageView bgImageView;

        public APPreviewViewHolder(View itemView) {
            super(itemView);

            this.titleView = (TextView) itemView.findViewById(R.id.item_primary_text);
            // The id comes from a name lookup; findViewById gives null when the layout lacks that
            // view, and every use of dateText checks for this.
            this.dateText = (TextView) itemView.findViewById(OSUtil.getResourceId("item_date_text"));
            this.description = (TextView) itemView.findViewById(R.id.item_description_text);
            this.bgImageView = (ImageView) itemView.findViewById(R.id.main_image);
        }
    }
}
