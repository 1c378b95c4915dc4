package ua.my.im.android.myua.screens.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import ua.my.im.android.myua.BaseActivity;
import ua.my.im.android.myua.R;
import ua.my.im.android.myua.api.BaseAsyncCallback;
import ua.my.im.android.myua.api.MyUaApi;
import ua.my.im.android.myua.events.ExitAppEvent;
import ua.my.im.android.myua.events.MainProfileCreatedEvent;
import ua.my.im.android.myua.events.UpdateUserEvent;
import ua.my.im.android.myua.helpers.Intents;
import ua.my.im.android.myua.helpers.MediaFile;
import ua.my.im.android.myua.helpers.MediaProcessor;
import ua.my.im.android.myua.helpers.PreferenceHelper;
import ua.my.im.android.myua.helpers.Utils;
import ua.my.im.android.myua.objects.RosterObjectHydrator;
import ua.my.im.android.myua.objects.roster.EnumConstants;
import ua.my.im.android.myua.objects.roster.ErrorResp;
import ua.my.im.android.myua.objects.roster.UpdateUser;
import ua.my.im.android.myua.objects.roster.UserEntity;
import ua.my.im.android.myua.objects.roster.UserResp;
import ua.my.im.android.myua.screens.gallery.GalleryActivity;
import ua.my.im.android.myua.view.TextWithEdit;

/**
 * Creates or edits a profile. EXTRA_PROFILE_EDIT_TYPE: 1 create main, 2 edit main, 3 create
 * public, 4 edit public. The name is saved when its field leaves edit mode; a picked avatar is
 * uploaded first and saved with the name. Creating screens close once the profile is saved.
 */
public class ProfileActivity extends BaseActivity {

    private static final int[] TITLES = {R.string.profile_title_create_main, R.string.profile_title_edit_main,
            R.string.profile_title_create_public, R.string.profile_title_edit_public};

    private int type;
    private boolean isPublic;
    private UserEntity user;
    private ImageView avatar;
    private TextWithEdit nameField;
    private int imageSize;

    @Override
    public boolean needEventBus() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        setupToolbar();
        buildActionBar();

        type = getIntent().getIntExtra(Intents.EXTRA_PROFILE_EDIT_TYPE, Intents.MAIN_PROFILE_UPDATE);
        isPublic = type == Intents.PUBLIC_PROFILE_CREATE || type == Intents.PUBLIC_PROFILE_UPDATE;
        if (type == Intents.PUBLIC_PROFILE_CREATE) {
            user = new UserEntity();
        } else {
            user = isPublic ? PreferenceHelper.getPublicUser() : PreferenceHelper.getIdUser();
        }
        setTitle(TITLES[type - 1]);
        imageSize = getResources().getDimensionPixelSize(R.dimen.menu_avatar_size);

        avatar = (ImageView) findViewById(R.id.avatar);
        avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GalleryActivity.startAvatarPicker(ProfileActivity.this);
            }
        });
        showAvatar(user.thumbnail, false);

        nameField = (TextWithEdit) findViewById(R.id.name_field);
        nameField.setHint(R.string.profile_name_hint);
        nameField.setUpdateCallback(new TextWithEdit.FieldUpdatedCallback() {
            @Override
            public void fieldUpdated(String field) {
                user.name = field;
                save();
            }
        });
        if (TextUtils.isEmpty(user.name)) {
            nameField.setEditMode();
        } else {
            nameField.setText(user.name);
        }
    }

    private void showAvatar(String url, boolean isLocal) {
        if (TextUtils.isEmpty(url)) {
            avatar.setImageDrawable(Utils.getTextDrawable(user.name, user.id));
        } else {
            Utils.loadAvatarImage(avatar, url, imageSize, Utils.getTextDrawable(user.name, user.id), 0, isLocal);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The gallery returns the cropped file under "set".
        if (requestCode == GalleryActivity.AVATAR && resultCode == RESULT_OK && data != null) {
            ArrayList<String> set = data.getStringArrayListExtra("set");
            if (set != null && set.size() != 0) {
                uploadAvatar(set.get(0));
            }
        }
    }

    /**
     * Uploads the picture; the profile is saved with it at once when it already has a name.
     */
    private void uploadAvatar(String path) {
        showAvatar(path, true);
        showProgressDialog();
        MediaProcessor.getInstance().addMediaFileToQueue(MediaFile.build().type(MediaFile.AVATAR).path(path),
                new MediaProcessor.SendingCallback() {
                    @Override
                    public void success(final String url) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The avatar-size copy sits beside the picture with an "avatar-" prefix.
                                int nameStart = url.lastIndexOf('/') + 1;
                                user.photo = url;
                                user.thumbnail = url.substring(0, nameStart) + "avatar-" + url.substring(nameStart);
                                if (TextUtils.isEmpty(user.name)) {
                                    hideProgressDialog();
                                } else {
                                    save();
                                }
                            }
                        });
                    }

                    @Override
                    public void error() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideProgressDialog();
                                Toast.makeText(ProfileActivity.this, R.string.informer_error_in_requets, Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                });
    }

    private void save() {
        showProgressDialog();
        UpdateUser updateUser = new UpdateUser();
        updateUser.user = user;
        updateUser.profileType = isPublic ? EnumConstants.PROFILE_TYPE_PUBLIC : EnumConstants.PROFILE_TYPE_MAIN;
        MyUaApi.sendIDRequestWithToken(RosterObjectHydrator.generateBytesToSendFromObject(updateUser),
                new BaseAsyncCallback<UserResp>(this) {
                    @Override
                    public void onErrorResp(ErrorResp error) {
                        hideProgressDialog();
                        nameField.hideLoading();
                        Toast.makeText(ProfileActivity.this, Utils.getErrorMessage(getResources(), error), Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onSuccessResp(UserResp result) {
                        hideProgressDialog();
                        nameField.hideLoading();
                        if (result.user != null) PreferenceHelper.setIdUser(result.user);
                        if (result.publicUser != null) PreferenceHelper.setPublicUser(result.publicUser);
                        user = isPublic ? PreferenceHelper.getPublicUser() : PreferenceHelper.getIdUser();
                        EventBus.getDefault().post(new UpdateUserEvent());
                        if (type == Intents.MAIN_PROFILE_CREATE) {
                            // The main screen goes on to offer the public profile.
                            EventBus.getDefault().post(new MainProfileCreatedEvent());
                        }
                        if (type == Intents.MAIN_PROFILE_CREATE || type == Intents.PUBLIC_PROFILE_CREATE) {
                            finish();
                        }
                    }
                });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // The app cannot be used without a main profile name, so leaving its creation exits.
        if (type == Intents.MAIN_PROFILE_CREATE && TextUtils.isEmpty(PreferenceHelper.getIdUser().name)) {
            EventBus.getDefault().post(new ExitAppEvent());
        }
        super.onBackPressed();
    }
}
