/*
 * Shows the mail list inside a FrameLayout. Construction inflates the layout and wires three
 * throttled buttons, then, on an io thread, shows the list cached in MailPreUtil before asking
 * MailApi for a fresh one. Every list change goes through updateMailList, which hands the list to
 * updateList on the main thread; removals also write the new list back to MailPreUtil. Tapping a
 * row opens a detail dialog and marks the mail read. Claiming calls MailApi, credits coins,
 * diamonds and skins locally on success, and shows a result dialog.
 */
package com.dalvozo.worm.module.home.mail;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvozo.worm.R;
import com.dalvozo.worm.activity.HomeActivity;
import com.dalvozo.worm.dialog.DialogManager;
import com.dalvozo.worm.util.DensityUtils;
import com.dalvozo.worm.manager.UserSkinManager;
import com.dalvozo.worm.remote.request.api.MailApi;
import com.dalvozo.worm.helper.dialog.DialogHelper;
import com.dalvozo.worm.helper.dialog.DialogMainView;
import com.dalvozo.worm.helper.pref.MailPreUtil;
import com.dalvozo.worm.helper.pref.PrefManager;
import com.dalvozo.worm.module.game.util.ToastUtil;
import com.dalvozo.worm.module.login.LoginHelper;
import com.dalvozo.worm.module.net.entity.MailInfo;
import com.dalvozo.worm.module.net.handler.MailMarkReadHandler;
import com.dalvozo.worm.module.net.handler.MailGetListHandler;
import com.dalvozo.worm.module.net.handler.MailReceiveHandler;
import app.ui.drawable.TextDrawable;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.jakewharton.rxbinding.view.RxView;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class MailView extends FrameLayout {

  private RecyclerView mailRecyclerView;
  private MailListAdapter mailAdapter;
  private TextView receiveAllButton;
  private TextView deleteAllButton;
  /**
   * The mail that the latest receiveReward call resolved to, or null when none matched; the reward
   * callbacks read this field when the server answers.
   */
  MailInfo selectedMail = null;

  public MailView(Context context) {
    super(context);
    initViews();
  }



  /**
   * Drops entries from the head of claimables up to and including the first one that still has
   * unclaimed annexes, then stops. For [A without annexes, B claimable, C claimable] it removes A
   * and B and leaves [C]; a list with no claimable entry is emptied.
   */
  private void removeFirstRewarded(List<MailInfo> claimables) {
    Iterator<MailInfo> iterator = claimables.iterator();
    while (iterator.hasNext()) {
      MailInfo mail = iterator.next();
      if (!mail.hasAnnexes() || mail.rewarded) {
        iterator.remove();
      } else {
        iterator.remove();
        break;
      }
    }
  }

  /**
   * Opens the detail dialog first. Then, only for an unread mail, it sets read in place, rebinds
   * the list, tells the server for some types and saves the adapter list so the flag is kept in
   * the cache.
   */
  private void openMail(@NonNull MailInfo info) {
    MailDetailDialogView dialogView = new MailDetailDialogView(getContext(), info, this);
    DialogHelper.showWithListeners(getContext(), dialogView, 1,
        new MailDetailCloseListener(dialogView), null);

    if (!info.read) {
      info.read = true;
      refreshMailList();
      switch (info.type) {
        case MailInfo.TYPE_SYSTEM:
          if (!info.hasAnnexes()) {
            // A system mail without annexes is reported only when its timestamp is newer than the
            // stored public read time: with a stored 1000, a mail at 1500 sends the request and a
            // mail at 900 does not.
            long lastCheck = MailPreUtil.getPublicMailReadTime();
            if (lastCheck < info.timestamp) {
              MailApi.markMailRead(MailInfo.TYPE_SYSTEM, info.mail_id_xing, info.timestamp,
                  new NoopActionCallback());
            }
          }
          break;
        case MailInfo.TYPE_USER:
          if (!info.hasAnnexes()) {
            // A user mail without annexes leaves the list and the cache once the server confirms
            // the read mark; mails with annexes stay until claimed.
            MailApi.markMailRead(MailInfo.TYPE_USER, info.mail_id_xing, info.timestamp,
                new MailMarkReadHandler.Callback() {
                  @Override
                  public void onDone() {
                    removeMail(info);
                  }
                });
          }
          break;
      }
      // Runs right after the request is sent, so the saved list still holds this mail with read
      // set; for user mails removeMail later saves again without it.
      MailPreUtil.saveMailList(mailAdapter.getData());
    }
  }

  /**
   * Tapping outside the detail dialog closes it through the dialog's own close method.
   */
  final class MailDetailCloseListener implements DialogMainView.OutsideClickListener {
    private MailDetailDialogView detailView;

    public MailDetailCloseListener(MailDetailDialogView dialogView) {
      detailView = dialogView;
    }

    @Override public void onClick() {
      detailView.close();
    }
  }

  private void addCoins(int coin) {
    if (coin != 0) {
      LoginHelper.addCoin(coin);
    }
  }

  private void addDiamonds(int diamond) {
    if (diamond != 0) {
      // Read-add-write on the stored diamond count, starting from 0 when unset: a stored 5 plus an
      // annex of 3 stores 8.
      PrefManager.getInstance().putInt("key_diamond", PrefManager.getInstance().getInt("key_diamond", 0) + diamond);
    }
  }

  /**
   * A skinId of 0 is treated as no skin; otherwise the skin joins the owned set and the skin JSON
   * string is rebuilt after it.
   */
  private void addItemsAndSave(int skinId) {
    if (skinId != 0) {
      UserSkinManager.getInstance().addOwnedSkin(skinId);
      UserSkinManager.getInstance().makeUserSkinJsonString();
    }
  }



  /**
   * Error sink for the Rx subscriptions: the exception text is shown as a toast and its stack
   * trace printed.
   */
  static void logError(Throwable e) {
    ToastUtil.showToast(e.toString());
    e.printStackTrace();
  }



  /**
   * Keeps only mails whose canClaim() is true, then pushes that list to the adapter and writes it
   * to MailPreUtil; with none left, the list and cache become empty and both buttons get the
   * disabled background.
   */
  private void removeReadMails() {
    List<MailInfo> remaining = new ArrayList<>();
    for (MailInfo mail : mailAdapter.getData()) {
      if (mail.canClaim()) {
        remaining.add(mail);
      }
    }
    updateMailList(remaining);
    MailPreUtil.saveMailList(remaining);
  }

  private void initViews() {
    LayoutInflater.from(getContext()).inflate(R.layout.i_dialog_mail, this);
    receiveAllButton = findViewById(R.id.receive_all_textview);
    deleteAllButton = findViewById(R.id.delete_all_textview);
    // The button fields are assigned before setupMailList starts loading, because
    // MailListAdapter.setList restyles both buttons on every list delivery.
    bindClickListeners();
    setupMailList();
  }

  private void bindClickListeners() {
    // Each button stream keeps the first tap and ignores further taps for 500 ms, and its handler
    // runs on the main thread.
    RxView.clicks(receiveAllButton)
        .throttleFirst(500, TimeUnit.MILLISECONDS)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new ReceiveAllClickAction(this));
    RxView.clicks(deleteAllButton)
        .throttleFirst(500, TimeUnit.MILLISECONDS)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new DeleteReadClickAction(this));
    RxView.clicks(findViewById(R.id.close_popup))
        .throttleFirst(500, TimeUnit.MILLISECONDS)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new BackToHomeAction(this));
  }

  /**
   * Action1 adapters that forward a click to the matching on*Click method of the owning view; the
   * Void payload carries nothing.
   */
  final class DeleteReadClickAction implements Action1<Void> {
    private MailView owner;

    public DeleteReadClickAction(MailView mailView) {
      owner = mailView;
    }

    @Override public void call(Void view) {
      owner.onDeleteReadClick(view);
    }
  }

  final class ReceiveAllClickAction implements Action1<Void> {
    private MailView owner;

    public ReceiveAllClickAction(MailView mailView) {
      owner = mailView;
    }

    @Override public void call(Void view) {
      owner.onReceiveAllClick(view);
    }
  }

  final class BackToHomeAction implements Action1<Void> {
    private MailView owner;

    public BackToHomeAction(MailView mailView) {
      owner = mailView;
    }

    @Override public void call(Void view) {
      owner.onBackClick(view);
    }
  }

  private void setupMailList() {
    mailRecyclerView = findViewById(R.id.mail_list);
    mailRecyclerView.setLayoutManager(
        new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
    mailRecyclerView.addItemDecoration(new SpacingItemDecoration());
    mailRecyclerView.setAdapter(mailAdapter = new MailListAdapter());
    mailAdapter.setOnItemClickListener(new OnItemClickListener() {
      @Override
      public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        MailView.this.onItemClick(view, position);
      }
    });
    // Shown by the adapter while the list is empty: a plain View whose background is a 430 by 220
    // dp white rectangle drawing the empty-mailbox text at 14 dp.
    View emptyView = new View(getContext());
    emptyView.setBackgroundDrawable(
        TextDrawable.builder().style()
            .width(DensityUtils.dpToPx(getContext(), 430.0F))
            .height(DensityUtils.dpToPx(getContext(), 220.0F))
            .fontSize(DensityUtils.dpToPx(getContext(), 14.0F))
            .textColor(getContext().getResources().getColor(
                R.color.skeleton_color))
            .shape()
            .rect("The mailbox is empty.",
                getContext().getResources().getColor(R.color.white)));
    mailAdapter.setEmptyView(emptyView);

    // Emits a single null on the io scheduler so loadMails reads the cache and starts the fetch
    // off the main thread; errors go to logError.
    Observable.just(null).observeOn(Schedulers.io()).subscribe(new LoadMailsAction(this), new ErrorLogAction());
  }

  final class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    /**
     * Every row except the last gets 10 dp below it: with 3 rows, positions 0 and 1 get the gap
     * and position 2 does not.
     */
    private int spacing = DensityUtils.dpToPx(getContext(), 10.0F);

    @Override public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
      if (parent.getChildAdapterPosition(view) != parent.getAdapter().getItemCount() - 1) {
        outRect.bottom = spacing;
      }
    }
  }

  private class MailListAdapter extends BaseQuickAdapter<MailInfo, BaseViewHolder> {
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.CHINA);

    public MailListAdapter() {
      super(R.layout.i_mail_item, null);
    }

    /**
     * Every list delivery also sets the button backgrounds: both get the disabled shape for a null
     * or empty list, otherwise each gets its enabled drawable.
     */
    @Override
    public void setList(Collection<? extends MailInfo> list) {
      super.setList(list);
      if (list == null || list.isEmpty()) {
        receiveAllButton.setBackgroundResource(R.drawable.receive_all_yundao_disabled_shape);
        deleteAllButton.setBackgroundResource(R.drawable.receive_all_yundao_disabled_shape);
      } else {
        receiveAllButton.setBackgroundResource(R.drawable.receive_all_enabled);
        deleteAllButton.setBackgroundResource(R.drawable.delete_all_enabled_shape);
      }
    }

    @Override
    protected void convert(BaseViewHolder helper, MailInfo item) {
      TextView title = helper.getView(R.id.mail_title);
      // canClaim() drives the dark title, the red dot and, when there is no icon URL, the unread
      // icon; otherwise the title is grey, the dot is gone and the read icon is used.
      title.setTextColor(Color.parseColor(item.canClaim() ? "#333333" : "#999999"));
      title.setText(item.title);
      helper.getView(R.id.mail_red_dot).setVisibility(item.canClaim() ? View.VISIBLE : View.GONE);
      // badge for mails whose attachments are not claimed yet
      helper.getView(R.id.read_badge).setVisibility(
          item.hasAnnexes() && !item.rewarded ? View.VISIBLE : View.GONE);

      helper.setText(R.id.mail_date, dateFormat.format(new Date(item.timestamp)));

      // An icon URL is loaded through Picasso, with the avatar placeholder shown both while
      // loading and if loading fails.
      if (TextUtils.isEmpty(item.icon)) {
        ((ImageView) helper.getView(R.id.mail_icon)).setImageResource(
            item.canClaim() ? R.drawable.mail_icon : R.drawable.mail_read_icon);
      } else {
        Picasso.with(getContext()).load(item.icon)
            .placeholder(R.drawable.avatar_placeholder)
            .error(R.drawable.avatar_placeholder)
            .into((ImageView) helper.getView(R.id.mail_icon));
      }
    }
  }



  void onDeleteReadClick(Void unused) {
    removeReadMails();
  }

  void onReceiveAllClick(Void unused) {
    receiveAllRewards();
  }

  /**
   * The cast requires that this view was built with a HomeActivity context.
   */
  void onBackClick(Void unused) {
    ((HomeActivity) getContext()).hideOverlay();
  }

  void onItemClick(View itemView, int position) {
    openMail(mailAdapter.getItem(position));
  }

  /**
   * Runs on the io thread: the cached list is shown first, and MailListLoadCallback may later
   * replace it with the server's list.
   */
  void loadMails(Object unused) {
    updateMailList(MailPreUtil.getMailList());
    MailApi.fetchMailList(new MailListLoadCallback());
  }

  final class LoadMailsAction implements Action1<Object> {
    private MailView owner;

    public LoadMailsAction(MailView mailView) {
      owner = mailView;
    }

    @Override public void call(Object obj) {
      owner.loadMails(obj);
    }
  }

  final class ErrorLogAction implements Action1<Throwable> {
    @Override public void call(Throwable throwable) {
      logError(throwable);
    }
  }

  /**
   * A successful fetch replaces the whole list without saving it to the cache here; a failure only
   * toasts its message and leaves the cached list on screen.
   */
  class MailListLoadCallback implements MailGetListHandler.Listener {
    @Override
    public void onMailsLoaded(@NonNull List<MailInfo> mails) {
      updateMailList(mails);
    }

    @Override
    public void onFailure(@NonNull String msg) {
      ToastUtil.showToast(msg);
    }
  }

  Observable retryWrap(Observable errors) {
    return errors.flatMap(new LayoutRetryPredicate());
  }

  final class RetryWrapFunc implements rx.functions.Func1<Observable<? extends Throwable>, Observable<?>> {
    private MailView owner;

    public RetryWrapFunc(MailView mailView) {
      owner = mailView;
    }

    @Override public Observable<?> call(Observable<? extends Throwable> errors) {
      return owner.retryWrap(errors);
    }
  }

  /**
   * Refuses to swap data while the RecyclerView is computing a layout, throwing the message that
   * LayoutRetryPredicate matches; otherwise it hands the list to setList.
   */
  void updateList(List<?> mails) {
    if (mailRecyclerView.isComputingLayout()) {
      throw new IllegalStateException(
          "RecyclerView is computing a layout or scrolling. retrying");
    }
    mailAdapter.setList((List<MailInfo>) mails);
  }

  final class MailListUpdateAction implements Action1<List<MailInfo>> {
    private MailView owner;

    public MailListUpdateAction(MailView mailView) {
      owner = mailView;
    }

    @Override public void call(List<MailInfo> mailInfos) {
      owner.updateList(mailInfos);
    }
  }

  /**
   * Matches by reference or by isSameMail, so an equal copy of a listed mail also removes it; the
   * cache is written at once, while the adapter update is posted to the main thread.
   */
  public void removeMail(MailInfo mail) {
    List<MailInfo> remaining = new ArrayList<>();
    for (MailInfo m : mailAdapter.getData()) {
      if (m != mail && !m.isSameMail(mail)) {
        remaining.add(m);
      }
    }
    updateMailList(remaining);
    MailPreUtil.saveMailList(remaining);
  }

  /**
   * Single path for list changes: the list is handed to updateList on the main thread, so callers
   * on the io thread or in network callbacks can use it.
   */
  private void updateMailList(List<MailInfo> sorted) {
    Observable.just(sorted)
        .retryWhen(new RetryWrapFunc(this))
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new MailListUpdateAction(this));
  }

  private void refreshMailList() {
    updateMailList(mailAdapter.getData());
  }

  /**
   * Collects mails that have annexes not yet rewarded, the same test as the row badge; with none,
   * only a toast is shown.
   */
  private void receiveAllRewards() {
    List<MailInfo> claimables = new ArrayList<>();
    for (MailInfo mail : mailAdapter.getData()) {
      if (mail.hasAnnexes() && !mail.rewarded) {
        claimables.add(mail);
      }
    }
    if (claimables.isEmpty()) {
      ToastUtil.showToast("There is no Reward Message");
      return;
    }
    // Claims them one after another: each claim, once its result dialog closes, starts the next.
    final List<MailInfo> pending = claimables;
    new Runnable() {
      @Override public void run() {
        if (!pending.isEmpty()) {
          // The head is read before removeFirstRewarded trims it. This Runnable goes on as
          // onComplete, so an early return in receiveReward starts the next claim at once.
          MailInfo mail = pending.get(0);
          removeFirstRewarded(pending);
          receiveReward(mail, this);
        }
      }
    }.run();
  }

  private void applyAttachments(MailInfo mail) {
    if (mail.hasAnnexes()) {
      for (MailInfo.Annex annex : mail.annexs) {
        addCoins(annex.coin);
        addDiamonds(annex.diamond);
        addItemsAndSave(annex.skinId);
      }
    } else {
      ToastUtil.showToast(
          "Mail system error. No attachments, but the receive function...");
    }
  }

  /**
   * The mail claimed is mailInfo when it is in the adapter list by reference, else the listed mail
   * that isSameMail matches; with none, only a toast is shown. onComplete runs on every early
   * return, and on the network path it is handed to the result dialog instead.
   */
  public void receiveReward(MailInfo mailInfo, @Nullable final Runnable onComplete) {
    selectedMail = mailInfo;
    // contains() checks the adapter list, so a mail object that is not in it is swapped for the
    // listed mail that isSameMail matches.
    if (!mailAdapter.getData().contains(mailInfo)) {
      selectedMail = null;
      for (MailInfo mail : mailAdapter.getData()) {
        if (mail.isSameMail(mailInfo)) {
          selectedMail = mail;
          break;
        }
      }
    }
    if (selectedMail == null) {
      ToastUtil.showToast(
          "There was an error in the mailing list. The message does not exist in the list.");
      if (onComplete != null) {
        onComplete.run();
      }
      return;
    }
    // Each check ends the call with a toast and onComplete, so a receive-all chain moves past
    // mails that have no annexes or were already claimed.
    if (!selectedMail.hasAnnexes()) {
      ToastUtil.showToast("No mail attachments");
      if (onComplete != null) {
        onComplete.run();
      }
      return;
    }

    if (selectedMail.rewarded) {
      ToastUtil.showToast("Mail attachments have been received");
      if (onComplete != null) {
        onComplete.run();
      }
      return;
    }
    final DialogManager dialogManager = new DialogManager();
    dialogManager.showDialog(getContext(), null, true);
    MailApi.receiveMailReward(selectedMail.type, selectedMail.mail_id_xing, selectedMail.timestamp,
        new MailReceiveHandler.Callback() {
          @Override public void onReceived() {
            dialogManager.dismissDialog();
            // Flags are set on the listed object before the result dialog is built and the mail
            // removed; onComplete is given to the dialog, not run here.
            selectedMail.rewarded = true; selectedMail.read = true;
            MailRewardDialogView dialogView = new MailRewardDialogView(getContext(), selectedMail, true, null, onComplete);
            DialogHelper.showWithListeners(getContext(), dialogView, 1,
                new SuccessCloseListener(dialogView), new SuccessCancelCallback(dialogView));
            // Local balances change only after the server confirms; then the mail leaves the list
            // and the cache.
            applyAttachments(selectedMail);
            removeMail(selectedMail);
          }

          @Override public void onReceiveError(String msg, int code) {
            dialogManager.dismissDialog();

            // On failure the mail is still marked read, and the result dialog shows the server
            // message.
            selectedMail.read = true;

            MailRewardDialogView dialogView = new MailRewardDialogView(getContext(), selectedMail, false, msg, onComplete);
            DialogHelper.showWithListeners(getContext(), dialogView, 1,
                new FailureCloseListener(dialogView), new FailureCancelCallback(dialogView));
            // Codes 1 and 2 mark the mail rewarded and remove it, and 4 removes it without that
            // flag. Code 3 and any other code keep it, rebind the list and save it with read set.
            switch (code) {
              case 1:
              case 2:
                selectedMail.rewarded = true;
                removeMail(selectedMail);
                break;
              case 3:
                refreshMailList();
                MailPreUtil.saveMailList(mailAdapter.getData());
                break;
              case 4:
                removeMail(selectedMail);
                break;
              default:
                refreshMailList();
                MailPreUtil.saveMailList(mailAdapter.getData());
            }
          }

          // Tapping outside either result dialog calls its closeAndNotify, and cancelling either
          // one calls its invokeCallback; the success and failure classes differ only in name.
          final class SuccessCloseListener implements DialogMainView.OutsideClickListener {
            private MailRewardDialogView rewardView;

            public SuccessCloseListener(MailRewardDialogView dialogView) {
              rewardView = dialogView;
            }

            @Override public void onClick() {
              rewardView.closeAndNotify();
            }
          }

          final class FailureCloseListener implements DialogMainView.OutsideClickListener {
            private MailRewardDialogView rewardView;

            public FailureCloseListener(MailRewardDialogView dialogView) {
              rewardView = dialogView;
            }

            @Override public void onClick() {
              rewardView.closeAndNotify();
            }
          }

          final class SuccessCancelCallback implements DialogHelper.CancelCallback {
            private MailRewardDialogView rewardView;

            public SuccessCancelCallback(MailRewardDialogView dialogView) {
              rewardView = dialogView;
            }

            @Override public void onCancel() {
              rewardView.invokeCallback();
            }
          }

          final class FailureCancelCallback implements DialogHelper.CancelCallback {
            private MailRewardDialogView rewardView;

            public FailureCancelCallback(MailRewardDialogView dialogView) {
              rewardView = dialogView;
            }

            @Override public void onCancel() {
              rewardView.invokeCallback();
            }
          }
        });
  }

  class NoopActionCallback implements MailMarkReadHandler.Callback {
    @Override
    public void onDone() {

    }
  }

  /**
   * Returns a 200 ms timer, which makes retryWhen resubscribe, for any IllegalStateException or an
   * error whose message equals the one updateList throws; any other error is passed on and ends
   * the stream.
   */
  class LayoutRetryPredicate implements rx.functions.Func1<Throwable, Observable<?>> {
    @Override
    public Observable<?> call(Throwable throwable) {
      if (throwable instanceof IllegalStateException
          || throwable.getMessage().equals(
          "RecyclerView is computing a layout or scrolling. retrying")) {
        return Observable.timer(200, TimeUnit.MILLISECONDS);
      } else {
        return Observable.error(throwable);
      }
    }
  }
}
