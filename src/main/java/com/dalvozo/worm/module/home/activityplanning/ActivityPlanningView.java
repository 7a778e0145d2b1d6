/*
 * Shows an activity notice in a dialog. showNotice fills the title, button text, image and button
 * background from a NoticeInfo and keeps its id and type. The submit button later uses them to
 * close the dialog and, for the coin type, request the reward. initView must run before any notice
 * is shown, because it inflates the layout, builds the placeholders and finds the views that
 * showNotice and setFail write to.
 */
package com.dalvozo.worm.module.home.activityplanning;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.dalvozo.worm.R;
import com.dalvozo.worm.base.DialogContainerView;
import com.dalvozo.worm.dialog.DialogManager;
import com.dalvozo.worm.helper.dialog.DialogHelper;
import com.dalvozo.worm.module.net.handler.ActivityPlanningHandler;
import com.dalvozo.worm.module.net.handler.CoinRewardHandler;
import com.dalvozo.worm.request.ApiRequests;
import com.dalvozo.worm.util.DensityUtils;
import app.ui.drawable.TextDrawable;
import com.squareup.picasso.Picasso;

public class ActivityPlanningView extends DialogContainerView implements View.OnClickListener {

    /**
     * Both placeholders are built once in initPlaceholders and reused as the first image, for a
     * null URL, and as Picasso's placeholder and error images.
     */
    private Drawable loadingDrawable;
    private Drawable failedDrawable;
    private TextView titleView;
    private ImageView imageView;
    private TextView button;

    /**
     * Set only by showNotice with non-null info and read by submit; they stay 0 if no notice was
     * bound.
     */
    private int activityId;
    private int activityType;

    public ActivityPlanningView(Context context) {
        super(context);
        initView();
    }

    /**
     * Closes the dialog before anything else, so the progress and result dialogs appear without
     * it; other types only close.
     */
    private void submit() {
        int activityType = this.activityType;
        close();
        // only type 2 claims a reward for the activity
        if (activityType == ActivityPlanningHandler.NoticeInfo.TYPE_COIN) {
            DialogManager dialogManager = new DialogManager();
            // The progress dialog is dismissed in onSuccess, which the handler also calls with its
            // own message when the request fails.
            dialogManager.showDialog(getContext(), null, true);
            // The request uses the activityId saved in showNotice, and the result message appears
            // in a simple dialog with a single OK button.
            ApiRequests.getCoin(activityId, new CoinRewardHandler.Callback() {
                @Override
                public void onSuccess(@NonNull String message) {
                    dialogManager.dismissDialog();
                    DialogHelper.showSimpleDialog(getContext(), message, "OK", null);
                }
            });
        }
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.dialog_ppom, this);
        findViewById(R.id.clDismiss).setOnClickListener(this);
        findViewById(R.id.btn_submit).setOnClickListener(this);
        // Must run before the loading placeholder is set below, or the image view would get a null
        // drawable.
        initPlaceholders();
        titleView = findViewById(R.id.tv_title);
        imageView = findViewById(R.id.iv);
        button = findViewById(R.id.btn_submit);

        imageView.setImageDrawable(loadingDrawable);
    }

    private void initPlaceholders() {
        // Both drawables are 417 by 198 dp rounded rectangles with 14 dp text and 5 dp corners on
        // the bg_inf color, and differ only in their text.
        loadingDrawable = TextDrawable.builder().style()
                .width(DensityUtils.dpToPx(getContext(), 417))
                .height(DensityUtils.dpToPx(getContext(), 198))
                .fontSize(DensityUtils.dpToPx(getContext(), 14))
                .shape()
                .roundRect(
                        "Loading image",
                        getContext().getResources().getColor(R.color.bg_inf),
                        DensityUtils.dpToPx(getContext(), 5)
                );
        failedDrawable = TextDrawable.builder().style()
                .width(DensityUtils.dpToPx(getContext(), 417))
                .height(DensityUtils.dpToPx(getContext(), 198))
                .fontSize(DensityUtils.dpToPx(getContext(), 14))
                .shape()
                .roundRect(
                        "Failed to load image",
                        getContext().getResources().getColor(R.color.bg_inf),
                        DensityUtils.dpToPx(getContext(), 5)
                );
    }

    public void showNotice(ActivityPlanningHandler.NoticeInfo info) {
        // Null info only swaps in the failure image; title, button, id and type keep their earlier
        // values.
        if (info == null) {
            setFail("");
            return;
        }

        activityType = info.type;
        activityId = info.activityId;
        titleView.setText(info.title);
        // A null button text keeps whatever text the layout or an earlier notice set.
        if (info.btnText != null)
            button.setText(info.btnText);
        // Without a URL no load starts. Otherwise Picasso shows the loading drawable until the
        // image arrives, or the failure drawable if it can't load.
        if (info.imageUrl == null) {
            imageView.setImageDrawable(failedDrawable);
        } else {
            Picasso.with(getContext())
                    .load(info.imageUrl)
                    .placeholder(loadingDrawable)
                    .error(failedDrawable)
                    .into(imageView);
        }

        // Types 1 and 2 share the wallet-recharge background and any other type gets the chalk
        // one; this only styles the button, while submit decides on its own which type claims a
        // reward.
        switch (info.type) {
            case 1:
            case 2:
                button.setBackgroundResource(R.drawable.bg_shape_wallet_recharge_submit);
                break;
            default:
                button.setBackgroundResource(R.drawable.bg_shape_chalk_submit);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        int resId = v.getId();
        if (resId == R.id.clDismiss) {
            close();
        } else if (resId == R.id.btn_submit) {
            submit();
        }
    }

    /**
     * The message is not shown; only the failure placeholder replaces the image.
     */
    public void setFail(String msg) {
        imageView.setImageDrawable(failedDrawable);
    }

}
