/*
 * Dialog content for choosing the account avatar. The choices are the stored local avatar, the
 * head image of a skin, or a new camera or gallery photo. Only one check mark is visible at a
 * time: selectedCheck tracks the visible mark, which is hidden before another is shown. Every
 * choice goes through updateHeadImageUrl to ProfileApi.updateAvatar. On either outcome, the local
 * avatar and the list are redrawn from LoginHelper's avatar, so the marks follow what the server
 * accepted. The skin list starts with the owned skins' head images and is replaced when
 * UserSkinManager reports its skins.
 */
package com.dalvozo.worm.module.home;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvozo.worm.R;
import com.dalvozo.worm.activity.HomeActivity;
import com.dalvozo.worm.base.DialogContainerView;
import com.dalvozo.worm.dialog.DialogManager;
import com.dalvozo.worm.util.DensityUtils;
import com.dalvozo.worm.helper.clip.ImagePicker;
import com.dalvozo.worm.helper.config.SkinConfig;
import com.dalvozo.worm.helper.dialog.ChoiceDialog;
import com.dalvozo.worm.helper.pref.PrefHelper;
import com.dalvozo.worm.module.game.util.ToastUtil;
import com.dalvozo.worm.module.login.LoginHelper;
import com.dalvozo.worm.module.net.handler.UpdateUserInfoHandler;
import com.dalvozo.worm.manager.UserSkinManager;
import com.dalvozo.worm.remote.request.api.ProfileApi;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class AvatarModifyView extends DialogContainerView
{
    private Context context;

    /**
     * Shown only when showLoading is set, but dismissed in both callbacks regardless.
     */
    final DialogManager loadingDialog = new DialogManager();

    public AvatarModifyView(Context context)
    {
        super(context);
        this.context = context;
        initViews();
    }

    class AvatarClickHandler implements OnClickListener
    {
        @Override
        public void onClick(View v) {

            if(v ==backButton){
                close();
            }else if(v == cameraButton){
                // Option 0 is the camera and option 1 the album, matching PhotoPickCallback. The
                // context cast requires it to be an Activity.
                ChoiceDialog.show(getContext(), new String[]{"Camera", "PhotoAlbum"}, false, null, true, new PhotoPickCallback());
            }else if(v== avatarImage){
                // Tapping the local avatar moves the mark to defaultCheck and re-sends the stored
                // URL without saving it or showing the loading dialog.
                if (selectedCheck != null) {
                    selectedCheck.setVisibility(View.INVISIBLE);
                }
                defaultCheck.setVisibility(View.VISIBLE);
                selectedCheck = defaultCheck;
                updateHeadImageUrl(PrefHelper.getInstance().getString("local_avatar_url"), false, false);
            }
        }
        class PhotoPickCallback implements ChoiceDialog.ChoiceListener
        {
            @Override
            public void onSelected(int item) {
                if (item == 0) {
                    //相机
                    ImagePicker.openCamera((Activity) context);
                }else if(item == 1){
                    //相册
                    ImagePicker.openGallery((Activity) context);
                }

            }
        }
    }
    /**
     * Field initializers run before the constructor body, so this listener already exists when
     * initViews attaches it.
     */
    View.OnClickListener clickListener =new AvatarClickHandler();


    private RecyclerView skinList;
    private RelativeLayout localAvatarContainer;
    private ImageView selectedCheck;
    private ImageView defaultCheck;
    private CircleImageView avatarImage;
    private ImageView backButton;
    private ImageView cameraButton;
    private HeadSkinAdapter skinAdapter;


    /**
     * The views must be looked up before refreshLocalAvatar, which uses avatarImage,
     * localAvatarContainer and defaultCheck.
     */
    private void initViews(){
        LayoutInflater.from(getContext()).inflate(R.layout.content_view_avatar_modify,this);
        backButton = findViewById(R.id.back_button);
        cameraButton =findViewById(R.id.camera_button);
        localAvatarContainer = findViewById(R.id.container_local_avatar);
        avatarImage = findViewById(R.id.avatar_image);
        defaultCheck = findViewById(R.id.avatar_local_select);

        backButton.setOnClickListener(clickListener);
        cameraButton.setOnClickListener(clickListener);
        avatarImage.setOnClickListener(clickListener);
        refreshLocalAvatar();
        initSkinList();
    }

    private void initSkinList(){
        skinList = findViewById(R.id.list_skins);
        LinearLayoutManager manager=new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL,false);
        skinList.setLayoutManager(manager);
        skinAdapter = new HeadSkinAdapter();
        skinList.setAdapter(skinAdapter);
        skinList.addItemDecoration(new SpacingDecoration());

        skinAdapter.setOnItemClickListener(new com.chad.library.adapter.base.listener.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                if (selectedCheck != null) {
                    selectedCheck.setVisibility(View.INVISIBLE);
                }
                // Hides the previous mark, then marks the tapped row before the request is sent; a
                // later refresh redraws the marks from the result.
                selectedCheck = view.findViewById(R.id.item_skin_select);
                selectedCheck.setVisibility(View.VISIBLE);

                //点击
                doClickHeadSkin((String)skinAdapter.getItem(position));
            }
        });

        // When AvatarLoadListener is called, the owned-skin list set in the constructor is
        // replaced.
        UserSkinManager.getInstance().refreshSkins(new AvatarLoadListener());
    }


    private class HeadSkinAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
        public HeadSkinAdapter() {
            // The initial list holds only the head images of skins the user owns.
            super(R.layout.item_view_avatar_modify, null);
            ArrayList<String> imgList = new ArrayList<>();
            //获取我已有的头像
            for (SkinConfig config : UserSkinManager.getInstance().getOwnedSkinConfigs()) {
                imgList.add(config.headimgurl);
            }
            setList(imgList);
        }

        /**
         * A row shows its mark when its URL equals the current avatar. That row's mark is stored
         * in selectedCheck so the next selection can hide it.
         */
        @Override
        protected void convert(@NotNull BaseViewHolder helper, String str) {

            ImageView selectedImage = (ImageView) helper.findView(R.id.item_skin_select);

            CircleImageView headImage = (CircleImageView) helper.findView(R.id.item_skin_headimg);
            Picasso.with(AvatarModifyView.this.getContext()).load(str).into(headImage);

            boolean bSelect=false;
            if(str.equals(LoginHelper.getAvatar()))
            {
                bSelect=true;
                selectedCheck=selectedImage;
            }else{
                bSelect=false;
            }
            selectedImage.setVisibility(bSelect?View.VISIBLE:View.INVISIBLE);
        }
    }

    /**
     * 函数：刷新本地头像2
     */
    private void refreshLocalAvatar()
    {
        // localUrl is read before the first branch may overwrite the preference, so the comparison
        // at the end uses the earlier value.
        String localUrl = PrefHelper.getInstance().getString("local_avatar_url");

        String avatar = LoginHelper.getAvatar();
        // If the avatar is not a skin head image, it is a custom image: show it and store it as
        // the local avatar. If it is a skin head image, the local slot shows the stored URL, or is
        // hidden when none is stored.
        if (!UserSkinManager.getInstance().hasSkinByImage(avatar)) {
            // 设置头像地址  | 加载图片 avatar
            Picasso.with(getContext()).load(avatar).into(avatarImage);
            localAvatarContainer.setVisibility(View.VISIBLE);
            //保存我的头像到SP里
            PrefHelper.getInstance().putString("local_avatar_url", avatar);
        } else if (TextUtils.isEmpty(localUrl)) {
            localAvatarContainer.setVisibility(View.GONE);
        } else {
            //加载图片
            Picasso.with(getContext()).load(localUrl).into(avatarImage);
            localAvatarContainer.setVisibility(View.VISIBLE);
        }

        // Marks the local avatar when it is the current one or the current one is not a skin. For
        // example, on first opening with a photo avatar and nothing stored, both the image and the
        // mark appear.
        if (localUrl.equals(avatar) || !UserSkinManager.getInstance().hasSkinByImage(avatar)) {
            defaultCheck.setVisibility(View.VISIBLE);
            selectedCheck = defaultCheck;
        } else {
            defaultCheck.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * 函数：点击操作
     */
    private void doClickHeadSkin(String url){

        // Skin choices are never saved as the local avatar.
        updateHeadImageUrl(url, false, false);
    }


    //更新头像
    private void updateHeadImageUrl(final String url,final boolean saveLocal, final boolean showLoading)
    {

        // saveLocal decides whether a successful update also becomes the stored local avatar.
        // onNoData counts as success. On error, LoginHelper's avatar is unchanged, so the refresh
        // puts the marks back on the previous choice. The success path casts context to
        // HomeActivity.
        if(showLoading) loadingDialog.showDialog(context, null, false);
        ProfileApi.updateAvatar(url, new UpdateUserInfoHandler.UpdateUserInfoCallback()
        {
            @Override
            public void onError(String str) {
                loadingDialog.dismissDialog();
                ToastUtil.showToast(str);
                refreshLocalAvatar();
                skinAdapter.notifyDataSetChanged();
            }

            @Override
            public void onNoData() {
                loadingDialog.dismissDialog();
                if (saveLocal) {
                    PrefHelper.getInstance().putString("local_avatar_url", url);
                }

                LoginHelper.setAvatar(url);
                refreshLocalAvatar();
                skinAdapter.notifyDataSetChanged();
                ((HomeActivity)context).refreshUserInfo();
            }
        });
    }


    public void setAvatarUrl(String url){
        // Shows the new image at once, then sends it with saving and the loading dialog enabled.
        Picasso.with(getContext()).load(url).into(avatarImage);
        updateHeadImageUrl(url, true, true);
    }


    // 获取 SkinManager 中的所有SKIN头像URL
    class AvatarLoadListener implements UserSkinManager.SkinListCallback
    {
        /**
         * Replaces the list with the head image of every skin passed in.
         */
        @Override
        public void onSkinsLoaded(ArrayList<SkinConfig> skinList)
        {
            List<String> skinListModify = new ArrayList<String>();
            for (SkinConfig config : skinList) {
                skinListModify.add(config.headimgurl);
            }
            skinAdapter.setList(skinListModify);
        }
    }


    class SpacingDecoration extends RecyclerView.ItemDecoration {
        private int spacing = DensityUtils.dpToPx(getContext(),10);

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Adds 10 dp on the right of every item except the last, so there is no gap after the
            // final one.
            int position = parent.getChildAdapterPosition(view);
            int size = parent.getAdapter().getItemCount();
            if (position != size -1) {
                outRect.right = spacing;
            }
        }
    }


}
