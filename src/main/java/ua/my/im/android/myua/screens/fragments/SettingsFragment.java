/*
 * Shows the user's main profile and, when one exists, the public profile, each with a name and
 * avatar read from PreferenceHelper. onActivityCreated and the UpdateUserEvent handler both reload
 * the two profiles and redraw them the same way. Edits made elsewhere therefore appear while this
 * screen is alive. The buttons open the profile screen to edit the main or public profile or to
 * create a public one, or they log out.
 */
package ua.my.im.android.myua.screens.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import ua.my.im.android.myua.BaseFragment;
import ua.my.im.android.myua.R;
import ua.my.im.android.myua.events.UpdateUserEvent;
import ua.my.im.android.myua.helpers.Intents;
import ua.my.im.android.myua.helpers.PreferenceHelper;
import ua.my.im.android.myua.helpers.Utils;
import ua.my.im.android.myua.objects.roster.UserEntity;

public class SettingsFragment extends BaseFragment {

    private ImageView mainAvatar;
    private TextView mainName;
    private ImageView publicAvatar;
    private TextView publicName;
    private View hasPublicProfileBox;
    private View createPublicProfileBox;
    private UserEntity mainProfile;
    private UserEntity publicProfile;
    /**
     * Pixel size for avatar loading, read once in onCreate before any view exists.
     */
    private int imageSize;
    boolean isClosed;

    /**
     * Shared by all four buttons. Each edit or create button starts the profile activity with the
     * matching Intents type constant.
     */
    private View.OnClickListener buttonsClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.main_edit:
                    showEditProfile(Intents.MAIN_PROFILE_UPDATE);
                    break;
                case R.id.public_edit:
                    showEditProfile(Intents.PUBLIC_PROFILE_UPDATE);
                    break;
                case R.id.create_public_profile_button:
                    showEditProfile(Intents.PUBLIC_PROFILE_CREATE);
                    break;
                case R.id.exit_button:
                    // Shows the loading indicator, then hands logout to PreferenceHelper with the
                    // current activity.
                    showLoadingIndicator();
                    PreferenceHelper.logout(getActivity());
                    break;
            }
        }
    };

    private void showEditProfile(int type) {
        startActivity(Intents.getProfileActivity(getActivity(), type));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imageSize = getResources().getDimensionPixelSize(R.dimen.room_avatar_size);
    }

    @Override
    public boolean needEventBus() {
        return true;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_settings, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mainAvatar = (ImageView) view.findViewById(R.id.image_view_avatar_main);
        mainName = (TextView) view.findViewById(R.id.text_view_main_name);
        view.findViewById(R.id.main_edit).setOnClickListener(buttonsClick);
        publicAvatar = (ImageView) view.findViewById(R.id.image_view_avatar_public);
        publicName = (TextView) view.findViewById(R.id.text_view_public_name);
        view.findViewById(R.id.public_edit).setOnClickListener(buttonsClick);
        hasPublicProfileBox = view.findViewById(R.id.has_public_profile_box);
        createPublicProfileBox = view.findViewById(R.id.create_public_profile_box);
        view.findViewById(R.id.create_public_profile_button).setOnClickListener(buttonsClick);
        view.findViewById(R.id.exit_button).setOnClickListener(buttonsClick);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Both profiles must be loaded before the update calls, which read their fields directly.
        mainProfile = PreferenceHelper.getIdUser();
        publicProfile = PreferenceHelper.getPublicUser();
        updateMainProfileInfo();
        updatePublicProfileInfo();
    }

    /**
     * An empty public id means there is no public profile. The create box is shown instead of the
     * profile box, and the public avatar and name are left unchanged.
     */
    private void updatePublicProfileInfo() {
        if (!TextUtils.isEmpty(publicProfile.id)) {
            hasPublicProfileBox.setVisibility(View.VISIBLE);
            createPublicProfileBox.setVisibility(View.GONE);
            updatePublicProfileUser();
        } else {
            hasPublicProfileBox.setVisibility(View.GONE);
            createPublicProfileBox.setVisibility(View.VISIBLE);
        }
    }

    /**
     * With a thumbnail, the image is loaded at imageSize, with a letter drawable built from name
     * and id as the fallback. Without a thumbnail, the letter drawable is set directly.
     */
    private void updatePublicProfileUser() {
        if (!TextUtils.isEmpty(publicProfile.thumbnail)) {
            Utils.loadAvatarImage(publicAvatar, publicProfile.thumbnail, imageSize, Utils.getTextDrawable(publicProfile.name, publicProfile.id), 0);
        } else {
            publicAvatar.setImageDrawable(Utils.getTextDrawable(publicProfile.name, publicProfile.id));
        }
        publicName.setText(publicProfile.name);
    }

    /**
     * Same drawing rule as the public profile: load the thumbnail with a letter-drawable fallback,
     * or use the letter drawable when no thumbnail is set.
     */
    private void updateMainProfileInfo() {
        if (!TextUtils.isEmpty(mainProfile.thumbnail)) {
            Utils.loadAvatarImage(mainAvatar, mainProfile.thumbnail, imageSize, Utils.getTextDrawable(mainProfile.name, mainProfile.id), 0);
        } else {
            mainAvatar.setImageDrawable(Utils.getTextDrawable(mainProfile.name, mainProfile.id));
        }
        mainName.setText(mainProfile.name);
    }

    /**
     * Re-reads both profiles from preferences on the main thread and redraws them; the event
     * object itself is not read.
     */
    public void onEventMainThread(UpdateUserEvent event){
        mainProfile = PreferenceHelper.getIdUser();
        publicProfile = PreferenceHelper.getPublicUser();
        updateMainProfileInfo();
        updatePublicProfileInfo();
    }

    @Override
    public void onPause() {
        super.onPause();
        isClosed = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        isClosed = false;
    }
}
