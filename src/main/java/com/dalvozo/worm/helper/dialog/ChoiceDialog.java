/*
 * Builds and shows a list-style choice dialog from code. A vertical LinearLayout becomes the
 * content of a CenteredDialog, holding an optional title row and then one clickable row per
 * string, with thin grey lines between them. Tapping a row dismisses the dialog and reports that
 * row's index to the listener. When the dialog is cancelable, touching outside it or tapping a
 * non-row part of the layout closes it with no report. The two private builders append views
 * straight into the passed layout, so the order of calls in show fixes the order on screen.
 */
package com.dalvozo.worm.helper.dialog;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvozo.worm.R;
import com.dalvozo.worm.module.game.util.DisplayUtil;

/**
 * 选择弹出框
 */
public class ChoiceDialog {

    /**
     * Receives the zero-based position of the tapped row in the items array.
     */
    public interface ChoiceListener {
        void onSelected(int index);
    }

    /**
     * items must be non-null, and an empty array gives a dialog with no rows to choose from. title
     * is used only when hasTitle is true, and a null title is shown as empty text.
     */
    public static void show(Context context, String[] items, boolean hasTitle,
                            String title, boolean cancelable, final ChoiceListener listener) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        final CenteredDialog dialog = new CenteredDialog(context, R.style.MyDialogNoTitle);
        dialog.setContentView(layout);
        dialog.setCanceledOnTouchOutside(cancelable);
        dialog.setHalfWidth();
        if (hasTitle) {
            TextView titleView = createTitleView(context, layout);
            titleView.setText(title == null ? "" : title);
        }

        int n = items.length;
        for (int i = 0; i < n; i++) {
            // The last row is flagged so it gets no separator below it and, under a title, the
            // bottom-rounded background.
            boolean isLast = i == n - 1;
            TextView item = createItemView(context, layout, isLast, hasTitle);
            item.setText(items[i]);
            // The loop variable is copied into a final local so that each anonymous listener
            // captures its own index.
            final int index = i;
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is dismissed first, so the listener is called after the dialog
                    // has been asked to close.
                    dialog.dismiss();
                    listener.onSelected(index);
                }
            });
        }
        if (cancelable) {
            // Rows consume their own clicks, so this handler fires only for taps on the title, the
            // separators or other layout area that is not a row.
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
        dialog.show();
    }

    /**
     * Appends one row to the layout and, unless it is the last row, a 0.5 dp separator after it.
     * It returns the row so the caller can set its text and click handling. Example: three items
     * under a title give row, line, row, line, row, and only the third row uses the bottom-rounded
     * background.
     */
    private static TextView createItemView(Context context, LinearLayout layout, boolean isLast, boolean hasTitle) {
        TextView view = new TextView(context);
        view.setTextColor(Color.rgb(51, 51, 51));
        view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        view.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        view.setPadding(DisplayUtil.dpToPx(15), 0, 0, 0);
        view.setBackgroundResource(hasTitle && isLast ? R.drawable.rect_radius_5_bottom
                : R.drawable.rect_radius_5);
        layout.addView(view, hasTitle ? new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(60))
                : new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(60)));
        if (!isLast) {
            ImageView hline = new ImageView(context);
            hline.setBackgroundColor(Color.rgb(221, 220, 224));
            layout.addView(hline, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(0.5f)));
        }
        return view;
    }

    /**
     * Appends a white title row with rounded top corners and 12 dp vertical padding, then always a
     * separator beneath it, so the first item needs no line of its own above it.
     */
    private static TextView createTitleView(Context context, LinearLayout layout) {
        TextView view = new TextView(context);
        view.setTextColor(Color.WHITE);
        view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        view.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        view.setPadding(DisplayUtil.dpToPx(15), DisplayUtil.dpToPx(12), 0, DisplayUtil.dpToPx(12));
        view.setBackgroundResource(R.drawable.rect_radius_5_top);
        layout.addView(view, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        ImageView hline = new ImageView(context);
        hline.setBackgroundColor(Color.rgb(221, 220, 224));
        layout.addView(hline, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(0.5f)));
        return view;
    }
}
