/*
 * Presents a details row from one APAtomEntry, inflating a caller-chosen layout and filling its
 * title, subtitle and description views. Binding accepts either a row wrapping an entry or the
 * entry itself. Each text view is shown with its value, or hidden with GONE when the value is
 * empty, and views missing from the layout are skipped. Unbinding clears the texts and the
 * background image so a recycled holder does not keep the last entry's content.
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
import com.calletro.util.OSUtil;
import com.calletro.util.StringUtil;

public class APDetailsPresenter extends RowPresenter {

    private static final String TAG = APDetailsPresenter.class.getSimpleName();

    /**
     * Layout resource inflated for every row; it may omit any of the four views looked up by the
     * holder.
     */
    private int layoutId;


    public APDetailsPresenter(int layoutId){
        this.layoutId = layoutId;
    }

    @Override
    protected RowPresenter.ViewHolder createRowViewHolder(ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, so layout params from the XML root are not resolved against
        // the row container.
        ViewGroup v = (ViewGroup) inflater.inflate(layoutId,null);

        int screenWidth = OSUtil.getScreenWidth(parent.getContext());

        // Forces the parent container to the full screen width each time a holder is created.
        parent.getLayoutParams().width  = screenWidth;

        // Runs on every holder creation, although the setting applies to the presenter as a whole.
        setSelectEffectEnabled(false);

        return new APDetailsViewHolder(v);
    }

    @Override
    protected void onBindRowViewHolder(RowPresenter.ViewHolder holder, Object item) {

        APAtomEntry entry = null;

        if(item != null){
            // Any Row is read as an APRow to get its entry; items of other types leave entry null.
            if(item instanceof Row){
                entry = ((APRow) item).getEntry();

            }else if(item instanceof APAtomEntry){
                entry = (APAtomEntry) item;
            }
        }

        // With no entry, the holder keeps whatever visibility and text it had before.
        if(entry != null){

            APDetailsViewHolder apDetailsViewHolder = (APDetailsViewHolder) holder;

            if (!StringUtil.isEmpty(entry.getTitle())) {
                if(apDetailsViewHolder.titleView != null) {
                    apDetailsViewHolder.titleView.setVisibility(View.VISIBLE);
                    apDetailsViewHolder.titleView.setText(entry.getTitle());
                }
            } else {
                if(apDetailsViewHolder.titleView != null) {
                    apDetailsViewHolder.titleView.setVisibility(View.GONE);
                }
            }

            // The show name becomes the subtitle only if it is non-empty and differs from the
            // title ignoring case; e.g. show "News" with title "news" hides the subtitle.
            String showName = entry.getExtension("show_name", String.class);

            if (!StringUtil.isEmpty(showName) && !showName.equalsIgnoreCase(entry.getTitle()) ) {
                if(apDetailsViewHolder.subTitle != null) {
                    apDetailsViewHolder.subTitle.setVisibility(View.VISIBLE);
                    apDetailsViewHolder.subTitle.setText(showName);
                }
            } else {
                if(apDetailsViewHolder.subTitle != null) {
                    apDetailsViewHolder.subTitle.setVisibility(View.GONE);
                }
            }

            if (!StringUtil.isEmpty(entry.getSummary())) {
                if(apDetailsViewHolder.description != null) {
                    apDetailsViewHolder.description.setVisibility(View.VISIBLE);
                    apDetailsViewHolder.description.setText(entry.getSummary());
                }
            } else {
                if(apDetailsViewHolder.description != null) {
                    apDetailsViewHolder.description.setVisibility(View.GONE);
                }
            }
        }

        // Called after the views are filled, and also when no entry was found.
        super.onBindRowViewHolder(holder, item);
    }

    /**
     * Visibility is left as the last bind set it; the next bind with an entry sets it again.
     */
    @Override
    protected void onUnbindRowViewHolder(RowPresenter.ViewHolder holder) {

        APDetailsViewHolder viewHolder = (APDetailsViewHolder)holder;

        if(viewHolder.titleView != null) {
            viewHolder.titleView.setText(null);
        }
        if(viewHolder.subTitle != null) {
            viewHolder.subTitle.setText(null);
        }
        if(viewHolder.description != null) {
            viewHolder.description.setText(null);
        }
        if(viewHolder.bgImageView != null) {
            // The image is not loaded by this presenter's bind, only cleared here.
            viewHolder.bgImageView.setImageDrawable(null);
        }
    }



    public class APDetailsViewHolder extends RowPresenter.ViewHolder {

        TextView titleView;
        TextView subTitle;
        TextView description;
        ImageView bgImageView;

        public APDetailsViewHolder(View itemView) {
            super(itemView);

            // Each lookup returns null when the layout lacks that id, which is why every use
            // checks for null.
            this.titleView = (TextView) itemView.findViewById(R.id.item_primary_text);
            this.subTitle = (TextView) itemView.findViewById(R.id.item_secondary_text);
            this.description = (TextView) itemView.findViewById(R.id.item_description_text);
            this.bgImageView = (ImageView) itemView.findViewById(R.id.main_image);



        }
    }
}
