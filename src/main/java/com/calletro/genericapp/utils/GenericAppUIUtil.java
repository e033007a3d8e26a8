package com.calletro.genericapp.utils;

import android.app.Activity;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.calletro.genericapp.contstants.GenericAppConstants;
import com.calletro.genericapp.interfaces.OnReminderSetListener;
import com.calletro.loader.image.ImageLoader.ImageHolder;
import com.calletro.model.APProgram;
import com.calletro.util.DateUtil;
import com.calletro.util.OSUtil;
import com.calletro.util.StringUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * View helpers of the generic screens.
 */
public class GenericAppUIUtil {

    /**
     * Query parameter of a link that asks for the web view without its top bar:
     * "...?show_top_bar=false".
     */
    public static final String SHOW_TOP_BAR_PARAM = "show_top_bar";

    /**
     * Height of a small list row (a channel row): a tenth of the screen height, at least 56dp.
     */
    public static double getSmallCellHeight(Activity activity) {
        int minimum = OSUtil.convertDPToPixels(56);
        int screenHeight = activity != null ? OSUtil.getActivityDisplayHeight(activity) : 0;
        return Math.max(minimum, screenHeight / 10.0);
    }

    /**
     * A web link opens with the web view's top bar unless it says show_top_bar=false.
     */
    public static boolean shouldOpenWebViewWithTopBar(String url) {
        if (StringUtil.isEmpty(url)) {
            return true;
        }
        try {
            String value = Uri.parse(url).getQueryParameter(SHOW_TOP_BAR_PARAM);
            return !"false".equalsIgnoreCase(value);
        } catch (UnsupportedOperationException e) {
            // not a hierarchical URI
            return true;
        }
    }

    /**
     * Plain web pages (http or https) open in the app's own web view; other schemes (app links,
     * mailto, market, ...) are handed to the system.
     */
    public static boolean shouldOpenLinkInFragments(String url) {
        if (StringUtil.isEmpty(url)) {
            return false;
        }
        String scheme = Uri.parse(url.trim()).getScheme();
        if (scheme == null) {
            return false;
        }
        scheme = scheme.toLowerCase(Locale.ENGLISH);
        return "http".equals(scheme) || "https".equals(scheme);
    }

    /**
     * The views under root (root included) whose tag equals tag.
     */
    public static List<View> getViewsByTag(View root, String tag) {
        List<View> views = new ArrayList<>();
        collectViewsByTag(root, tag, views);
        return views;
    }

    private static void collectViewsByTag(View view, String tag, List<View> views) {
        if (view == null) {
            return;
        }
        Object viewTag = view.getTag();
        if (viewTag != null && viewTag.equals(tag)) {
            views.add(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectViewsByTag(group.getChildAt(i), tag, views);
            }
        }
    }

    /**
     * Paints the views with the colour: the text of text views, the background of other views.
     * The colour 0 ("no colour", see ColorUtil.getColorFromString) leaves them as they are.
     */
    public static void setViewColor(List<View> views, int color) {
        if (views == null || color == Color.TRANSPARENT) {
            return;
        }
        for (View view : views) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(color);
            } else if (view != null) {
                view.setBackgroundColor(color);
            }
        }
    }

    /**
     * The program's details in a dialog: name, airing time and description. A program still to
     * come gets a button that sets or removes its reminder (ProgramReminderUtil); the listener then
     * gets the new state. cellView and clickedView are the tapped cell and button (may be null).
     */
    public static void showNewIntermediateDialog(final Activity activity, View cellView, View clickedView,
                                                 final ImageHolder holder, final OnReminderSetListener listener,
                                                 final GenericAppConstants.ReminderScreenType screenType) {
        if (activity == null || activity.isFinishing() || holder == null) {
            return;
        }
        StringBuilder message = new StringBuilder();
        Object model = holder.getSerializable(ImageHoldersUtil.MODEL_KEY);
        if (model instanceof APProgram) {
            APProgram program = (APProgram) model;
            Date start = DateUtil.getOrderDate(program.getStarts_at());
            Date end = DateUtil.getOrderDate(program.getEnds_at());
            if (start != null) {
                message.append(GenericDateUtil.parseProgramTime(start));
                if (end != null) {
                    message.append(" - ").append(GenericDateUtil.parseProgramTime(end));
                }
            }
        }
        String description = holder.getExtension(ImageHoldersUtil.DESCRIPTION);
        if (StringUtil.isNotEmpty(description)) {
            if (message.length() > 0) {
                message.append("\n\n");
            }
            message.append(description);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(holder.getTitle())
                .setMessage(message.toString())
                .setNegativeButton(android.R.string.cancel, null);
        if (DateUtil.ProgramState.FUTURE.name().equals(holder.getExtension(ImageHoldersUtil.PROGRAM_STATE))) {
            final boolean isSet = ProgramReminderUtil.isReminderSetForProgram(holder);
            builder.setPositiveButton(isSet ? "Remove reminder" : "Remind me", (dialog, which) -> {
                boolean isReminder;
                if (isSet) {
                    ProgramReminderUtil.removeReminderForProgram(activity, holder);
                    isReminder = false;
                } else {
                    isReminder = ProgramReminderUtil.createReminderForProgram(activity, holder);
                }
                if (listener != null) {
                    listener.onClicked(isReminder);
                }
            });
        }
        builder.show();
    }
}
