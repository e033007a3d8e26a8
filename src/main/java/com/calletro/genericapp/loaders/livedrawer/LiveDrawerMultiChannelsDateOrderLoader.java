package com.calletro.genericapp.loaders.livedrawer;

import com.calletro.genericapp.utils.ImageHoldersUtil;
import com.calletro.loader.image.ImageLoader.ImageHolder;
import com.calletro.model.APProgram;
import com.calletro.util.DateUtil;

import java.io.Serializable;
import java.util.Comparator;
import java.util.Date;

/**
 * Live drawer flavor 2: the programs of all channels ordered by start time (earliest first), then
 * by channel id, instead of by channel.
 */
public class LiveDrawerMultiChannelsDateOrderLoader extends LiveDrawerLoader {

    @Override
    protected Comparator<ImageHolder> getCompareFunction() {
        final Comparator<ImageHolder> byChannel = super.getCompareFunction();
        return new Comparator<ImageHolder>() {
            @Override
            public int compare(ImageHolder lhs, ImageHolder rhs) {
                long left = getStartTime(lhs);
                long right = getStartTime(rhs);
                if (left != right) {
                    return left < right ? -1 : 1;
                }
                return byChannel.compare(lhs, rhs);
            }
        };
    }

    /**
     * The program's start in milliseconds; programs without a readable start sort last.
     */
    private static long getStartTime(ImageHolder holder) {
        Serializable model = holder.getSerializable(ImageHoldersUtil.MODEL_KEY);
        if (model instanceof APProgram) {
            Date start = DateUtil.getOrderDate(((APProgram) model).getStarts_at());
            if (start != null) {
                return start.getTime();
            }
        }
        return Long.MAX_VALUE;
    }
}
