/*
 * Shows the outcome of a mail reward claim. On success it shows a heading and a horizontal list of
 * the mail's attachments, and on failure a heading and the given message with the list hidden.
 * Clicks on the confirm button are throttled to one per 500 ms and go through ConfirmAction to
 * closeAndNotify, which closes the dialog and then runs the optional callback. The callback runs
 * at most once, whether through closeAndNotify or invokeCallback, since both clear it after
 * running it.
 */
package com.dalvozo.worm.module.home.mail;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvozo.worm.R;
import com.dalvozo.worm.base.DialogContainerView;
import com.dalvozo.worm.module.net.entity.MailInfo;
import com.dalvozo.worm.util.DensityUtils;
import app.ui.drawable.TextDrawable;
import com.jakewharton.rxbinding.view.RxView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

@SuppressLint("ViewConstructor")
public class MailRewardDialogView extends DialogContainerView {

    private RecyclerView annexList;
    private TextView messageView;
    private TextView statusView;
    /**
     * Optional follow-up action; set to null after its first run, so later confirms or an extra
     * invokeCallback do nothing.
     */
    private Runnable callback;

    public MailRewardDialogView(Context context, MailInfo mail, boolean success, String message, @Nullable Runnable callback) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.layout_mail_reward, this);
        annexList = findViewById(R.id.list);
        messageView = findViewById(R.id.tvMailContent);
        statusView = findViewById(R.id.tvMailTitle);
        this.callback = callback;

        // Exactly one layout is filled: message is used only on failure and mail only on success.
        if (success) showSuccess(mail);
        else showFailure(message);

        RxView.clicks(findViewById(R.id.tvConfirm))
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ConfirmAction(this));
    }

    private void showFailure(String message) {
        statusView.setText("领取失败");
        annexList.setVisibility(GONE);
        messageView.setText(message);
    }

    private void showSuccess(MailInfo mail) {
        statusView.setText("领取成功");
        // Success hides the message text; the list's visibility is not changed here, so it keeps
        // the layout's own setting.
        messageView.setVisibility(GONE);
        annexList.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        annexList.addItemDecoration(new SpacingDecoration());
        annexList.setAdapter(new RewardAdapter(mail.annexs));
    }

    /**
     * 关闭对话框，执行后续动作
     */
    public void closeAndNotify() {
        // Closes first and then runs the callback, so the follow-up action starts after close()
        // returns.
        close();
        if (callback != null) {
            callback.run();
            callback = null;
        }
    }

    /**
     * close and execute callback
     */
    void onConfirm(Void click) {
        closeAndNotify();
    }

    /**
     * Runs the pending callback without closing the dialog, under the same run-once rule as
     * closeAndNotify.
     */
    public void invokeCallback() {
        if (callback != null) {
            callback.run();
            callback = null;
        }
    }

    /**
     * Binds each rewarded attachment to one row of item_mail_reward_annex, with a new placeholder
     * drawable built on every call.
     */
    private class RewardAdapter extends BaseQuickAdapter<MailInfo.Annex, BaseViewHolder> {

        public RewardAdapter(List<MailInfo.Annex> data) {
            super(R.layout.item_mail_reward_annex, data);
        }

        private Drawable failedImage() {
            return TextDrawable.builder().style()
                    .width(DensityUtils.dpToPx(MailRewardDialogView.this.getContext(), 70))
                    .height(DensityUtils.dpToPx(MailRewardDialogView.this.getContext(), 70))
                    .fontSize(DensityUtils.dpToPx(MailRewardDialogView.this.getContext(), 10))
                    .textColor(getResources().getColor(R.color.bg_inf))
                    .shape()
                    .roundRect("Failed to load image",
                            MailRewardDialogView.this.getContext().getResources().getColor(R.color.img_txt),
                            DensityUtils.dpToPx(MailRewardDialogView.this.getContext(), 5)
                    );
        }

        private Drawable loadingImage() {
            return TextDrawable.builder().style()
                    .width(DensityUtils.dpToPx(MailRewardDialogView.this.getContext(), 70))
                    .height(DensityUtils.dpToPx(MailRewardDialogView.this.getContext(), 70))
                    .fontSize(DensityUtils.dpToPx(MailRewardDialogView.this.getContext(), 10))
                    .textColor(getResources().getColor(R.color.bg_inf))
                    .shape()
                    .roundRect("正在加载图片",
                            MailRewardDialogView.this.getContext().getResources().getColor(R.color.img_txt),
                            DensityUtils.dpToPx(MailRewardDialogView.this.getContext(), 5)
                    );
        }


        @Override
        protected void convert(BaseViewHolder helper, MailInfo.Annex annex) {
            // A reused row may still wait for a skin image, which must not replace this one.
            Picasso.with(MailRewardDialogView.this.getContext()).cancelRequest((ImageView) helper.getView(R.id.iv_annex));
            // Type 1 shows coin and type 2 diamond, each with its count from the annex. Type 3
            // shows an image from its URL, and any other type shows the failure drawable.
            switch (annex.type) {
                case 1:
                    helper.setText(R.id.tv_number, String.valueOf(annex.coin));
                    helper.setImageResource(R.id.iv_annex, R.drawable.mail_coin);
                    helper.setText(R.id.tv_name, "金币");
                    break;
                case 2:
                    helper.setText(R.id.tv_number, String.valueOf(annex.diamond));
                    helper.setImageResource(R.id.iv_annex, R.drawable.mail_rdb);
                    helper.setText(R.id.tv_name, "钻石");
                    break;
                case 3:
                    // An empty URL shows the failure drawable at once instead of starting a load.
                    if (TextUtils.isEmpty(annex.imageUrl)) {
                        ((ImageView) helper.getView(R.id.iv_annex)).setImageDrawable(failedImage());
                    } else {
                        Picasso.with(MailRewardDialogView.this.getContext())
                                .load(annex.imageUrl)
                                .placeholder(loadingImage())
                                .error(failedImage())
                                .into(((ImageView) helper.getView(R.id.iv_annex)));
                    }
                    // An empty name falls back to the default label; the count is cleared because
                    // a reused row may still hold a coin or diamond number.
                    helper.setText(R.id.tv_name, TextUtils.isEmpty(annex.name) ? "皮肤" : annex.name);
                    helper.setText(R.id.tv_number, "");
                    break;
                default:
                    helper.setImageDrawable(R.id.iv_annex, failedImage());
                    helper.setText(R.id.tv_name, "未知附件类型");
                    helper.setText(R.id.tv_number, "");
                    break;
            }
        }

    }

    /**
     * Adapts the raw Action1 click callback, whose Void value carries no data, to onConfirm.
     */
    final class ConfirmAction implements Action1 {

        private MailRewardDialogView view;

        public ConfirmAction(MailRewardDialogView view) {
            this.view = view;
        }

        @Override
        public void call(Object o) {
            this.view.onConfirm((Void) o);
        }
    }

    /**
     * Adds 20 dp to the right of every item except the last; with two attachments only position 0
     * gets the gap.
     */
    class SpacingDecoration extends RecyclerView.ItemDecoration {

        private int spacing;

        public SpacingDecoration() {
            spacing = DensityUtils.dpToPx(getContext(), 20);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view);
            int childCount = parent.getAdapter().getItemCount();
            if (position != childCount - 1) {
                outRect.right = spacing;
            }
        }
    }
}
