/*
 * Shows one mail in a dialog: the constructor inflates the layout and fills the title, the body, a
 * horizontal row of attachments and a confirm button whose text and action depend on the mail. A
 * mail with no attachments gets a button that only closes. An unclaimed mail with attachments gets
 * a button that asks the given MailView to receive the reward and then closes. An already rewarded
 * mail shows a received state that also just closes. Button clicks pass through RxBinding, are
 * throttled and run on the main thread in a small Action1 that forwards to this view.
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

import org.jetbrains.annotations.NotNull;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

@SuppressLint("ViewConstructor")
public class MailDetailDialogView extends DialogContainerView {


    /**
     * Receives the claim request; only onClaimed uses it.
     */
    private MailView mailView;

    public MailDetailDialogView(Context context, MailInfo info, MailView mailView) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.layout_mail_detail, this);
        this.mailView = mailView;
        bindTitle(info.title);
        setupContent(info);
        setupAttachments(info.annexs);
        setupButton(info);
    }

    private void setupButton(MailInfo info) {
        TextView confirm = findViewById(R.id.tvConfirm);
        // Exactly one of the three actions is subscribed. throttleFirst lets only the first click
        // in each 500 ms window through, so a quick double tap on Receive calls receiveReward
        // once. observeOn keeps close and the view work on the main thread.
        if (!info.hasAnnexes()) {
            confirm.setText("I got it");
            confirm.setBackgroundResource(R.drawable.bg_shape_p_button);
            RxView.clicks(confirm)
                    .throttleFirst(500, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new AcknowledgeAction(this));
        } else if (!info.rewarded) {
            confirm.setText("Receive");
            confirm.setBackgroundResource(R.drawable.bg_shape_p_button);
            RxView.clicks(confirm)
                    .throttleFirst(500, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ClaimAction(this, info));
        } else {
            confirm.setText("Received");
            confirm.setBackgroundResource(R.drawable.bg_shape_bit);
            RxView.clicks(confirm)
                    .throttleFirst(500, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new DismissAction(this));
        }
    }

    private void setupAttachments(List<MailInfo.Annex> annexs) {
        RecyclerView recyclerView = findViewById(R.id.list);
        // A null or empty list hides the row entirely, so the adapter never gets null data.
        if (annexs == null || annexs.isEmpty()) {
            recyclerView.setVisibility(GONE);
        } else {
            recyclerView.setVisibility(VISIBLE);
            // Items run left to right, and SpacingDecoration adds the gaps between them.
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
            recyclerView.addItemDecoration(new SpacingDecoration());
            recyclerView.setAdapter(new MailAttachmentAdapter(annexs));
        }
    }

    private void setupContent(MailInfo info) {
        TextView content = findViewById(R.id.tvMailContent);
        // Null or empty content hides the text view instead of leaving a blank line.
        if (TextUtils.isEmpty(info.content))
            content.setVisibility(GONE);
        else {
            content.setVisibility(VISIBLE);
            content.setText(info.content);
        }

        boolean hasAnnexes = info.hasAnnexes();
        // The body gets fewer lines, 3 instead of 8, when the mail has attachments.
        if (hasAnnexes)
            content.setMaxLines(3);
        else {
            content.setMaxLines(8);
        }
    }

    private void bindTitle(String title) {
        TextView titleView = findViewById(R.id.tvMailTitle);
        titleView.setText(title);
    }

    /**
     * 点击领取奖励
     */
    void onClaimed(MailInfo mail, Void click) {
        // Hands the claim to mailView first and then closes; this dialog does not show the result
        // itself.
        mailView.receiveReward(mail, null);
        close();
    }

    /**
     * 点击"知道了"
     */
    void onAcknowledged(Void click) {
        close();
    }

    void onDismissClick(Void click) {
        close();
    }

    /**
     * Each of the three Action1 classes holds the dialog and forwards the click, whose Void value
     * carries no data, to the matching handler.
     */
    final class DismissAction implements Action1 {

        private MailDetailDialogView view;

        public DismissAction(MailDetailDialogView view) {
            this.view = view;
        }

        @Override
        public void call(Object o) {
            this.view.onDismissClick((Void) o);
        }
    }

    /**
     * Keeps the mail captured at setup, so the claim uses the same MailInfo the button was built
     * from.
     */
    final class ClaimAction implements Action1 {

        private MailDetailDialogView view;
        private MailInfo info;

        public ClaimAction(MailDetailDialogView view, MailInfo info) {
            this.view = view;
            this.info = info;
        }

        @Override
        public void call(Object o) {
            this.view.onClaimed(info, (Void) o);
        }
    }

    final class AcknowledgeAction implements Action1 {

        private MailDetailDialogView view;

        public AcknowledgeAction(MailDetailDialogView view) {
            this.view = view;
        }

        @Override
        public void call(Object o) {
            this.view.onAcknowledged((Void) o);
        }
    }

    /**
     * Binds each attachment to one row of item_mail_detail_annex; failedImage and loadingImage
     * build a new drawable on every call.
     */
    private class MailAttachmentAdapter extends BaseQuickAdapter<MailInfo.Annex, BaseViewHolder> {

        public MailAttachmentAdapter(List<MailInfo.Annex> data) {
            super(R.layout.item_mail_detail_annex, data);
        }

        /**
         * A 70 dp square with 10 dp bg_inf text on an img_txt rounded rectangle with 5 dp corners.
         */
        private Drawable failedImage() {
            return TextDrawable.builder().style()
                    .width(DensityUtils.dpToPx(MailDetailDialogView.this.getContext(), 70))
                    .height(DensityUtils.dpToPx(MailDetailDialogView.this.getContext(), 70))
                    .fontSize(DensityUtils.dpToPx(MailDetailDialogView.this.getContext(), 10))
                    .textColor(getResources().getColor(R.color.bg_inf))
                    .shape()
                    .roundRect("Failed to load image",
                            MailDetailDialogView.this.getContext().getResources().getColor(R.color.img_txt),
                            DensityUtils.dpToPx(MailDetailDialogView.this.getContext(), 5)
                    );
        }

        private Drawable loadingImage() {
            return TextDrawable.builder().style()
                    .width(DensityUtils.dpToPx(MailDetailDialogView.this.getContext(), 70))
                    .height(DensityUtils.dpToPx(MailDetailDialogView.this.getContext(), 70))
                    .fontSize(DensityUtils.dpToPx(MailDetailDialogView.this.getContext(), 10))
                    .textColor(getResources().getColor(R.color.bg_inf))
                    .shape()
                    .roundRect("Loading picture",
                            MailDetailDialogView.this.getContext().getResources().getColor(R.color.img_txt),
                            DensityUtils.dpToPx(MailDetailDialogView.this.getContext(), 5)
                    );
        }

        @Override
        protected void convert(@NotNull BaseViewHolder helper, MailInfo.Annex annex) {
            // Type 1 shows coin and type 2 shows diamond, each with its count. Type 3 shows an
            // image from a URL with no count. Any other type shows the failure placeholder.
            // A reused row may still wait for a skin image, which must not replace this one.
            Picasso.with(MailDetailDialogView.this.getContext()).cancelRequest((ImageView) helper.getView(R.id.iv_annex));
            switch (annex.type) {
                case 1:
                    helper.setText(R.id.tv_number, String.valueOf(annex.coin));
                    helper.setImageResource(R.id.iv_annex, R.drawable.mail_coin);
                    helper.setText(R.id.tv_name, "Coin");
                    break;
                case 2:
                    helper.setText(R.id.tv_number, String.valueOf(annex.diamond));
                    helper.setImageResource(R.id.iv_annex, R.drawable.mail_rdb);
                    helper.setText(R.id.tv_name, "Diamond");
                    break;
                case 3:
                    // An empty URL shows the failure drawable at once instead of starting a load.
                    if (TextUtils.isEmpty(annex.imageUrl)) {
                        ((ImageView) helper.getView(R.id.iv_annex)).setImageDrawable(failedImage());
                    } else {
                        Picasso.with(MailDetailDialogView.this.getContext())
                                .load(annex.imageUrl)
                                .placeholder(loadingImage())
                                .error(failedImage())
                                .into(((ImageView) helper.getView(R.id.iv_annex)));
                    }
                    // Falls back to the generic label when the attachment has no name; the count
                    // is cleared because a reused row may still show a coin or diamond number.
                    helper.setText(R.id.tv_name, TextUtils.isEmpty(annex.name) ? "Skin" : annex.name);
                    helper.setText(R.id.tv_number, "");
                    break;
                default:
                    // Unknown types also clear the name and count left by a reused row.
                    helper.setImageDrawable(R.id.iv_annex, failedImage());
                    helper.setText(R.id.tv_name, "Unknown attachment type");
                    helper.setText(R.id.tv_number, "");
                    break;
            }
        }

    }

    /**
     * Adds 20 dp to the right of every item except the last, so gaps appear only between items:
     * with three attachments, positions 0 and 1 get the gap and position 2 none.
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
