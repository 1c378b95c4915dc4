/*
 * A settings screen for one group chat that shows the room's title, picture, admins and members,
 * and lets the current user rename the room, change or remove its picture, add or remove members,
 * quit, and mute notifications. The room id comes from the fragment arguments, and the stored room
 * record is read from a room-scoped Realm that stays open from onActivityCreated until
 * onDestroyView. Each server change goes through ChatUpdatesCaller with a RoomChangedCallback, and
 * its success handler rereads the room record on the UI thread and redraws the affected views.
 * formUsers builds the admin and member lists from stored ids, and updateUi turns them into rows.
 * Event bus handlers rerun parts of the same refresh when room, user or contact data changes
 * elsewhere.
 */
package ua.my.im.android.myua.screens.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatCheckBox;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import io.realm.Realm;
import io.realm.RealmList;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import ua.my.im.android.myua.BaseFragment;
import ua.my.im.android.myua.MyUaApplication;
import ua.my.im.android.myua.R;
import ua.my.im.android.myua.api.callers.ChatUpdatesCaller;
import ua.my.im.android.myua.events.ContactsChangedEvent;
import ua.my.im.android.myua.events.RoomChangedEvent;
import ua.my.im.android.myua.events.UpdateUsersInSettingsEvent;
import ua.my.im.android.myua.helpers.Constants;
import ua.my.im.android.myua.helpers.EditTextHelper;
import ua.my.im.android.myua.helpers.FileUtils;
import ua.my.im.android.myua.helpers.ImageHelper;
import ua.my.im.android.myua.helpers.Intents;
import ua.my.im.android.myua.helpers.MediaFile;
import ua.my.im.android.myua.helpers.MediaProcessor;
import ua.my.im.android.myua.helpers.PermissionHelper;
import ua.my.im.android.myua.helpers.PreferenceHelper;
import ua.my.im.android.myua.helpers.Utils;
import ua.my.im.android.myua.objects.RosterObject;
import ua.my.im.android.myua.objects.realm.ChatUpdateRealm;
import ua.my.im.android.myua.objects.realm.ContactEntityRealm;
import ua.my.im.android.myua.objects.realm.StringRealm;
import ua.my.im.android.myua.objects.realm.UserEntityRealm;
import ua.my.im.android.myua.objects.roster.AddToRoom;
import ua.my.im.android.myua.objects.roster.AddToRoomResp;
import ua.my.im.android.myua.objects.roster.ChangeRoomPicture;
import ua.my.im.android.myua.objects.roster.ChangeRoomPictureResp;
import ua.my.im.android.myua.objects.roster.ChangeRoomTopic;
import ua.my.im.android.myua.objects.roster.ChangeRoomTopicResp;
import ua.my.im.android.myua.objects.roster.ContactEntity;
import ua.my.im.android.myua.objects.roster.ErrorResp;
import ua.my.im.android.myua.objects.roster.KickFromRoom;
import ua.my.im.android.myua.objects.roster.QuitFromRoom;
import ua.my.im.android.myua.objects.roster.RoomEntity;
import ua.my.im.android.myua.objects.roster.UserEntity;
import ua.my.im.android.myua.realm.MyUaRealmHelper;
import ua.my.im.android.myua.screens.activities.PickContactActivity;
import ua.my.im.android.myua.screens.gallery.GalleryActivity;
import ua.my.im.android.myua.screens.listeners.RoomChangedCallback;
import ua.my.im.android.myua.view.RadiusSnackbar;

/**
 * The fragment's state depends on the lifecycle order: views are bound in onViewCreated, the Realm
 * and the room record are loaded in onActivityCreated, and the Realm is closed in onDestroyView.
 */
public class RoomSettingsFragment extends BaseFragment {

    private ImageView imageView;
    private FrameLayout blurBackground;
    private TextView buttonQuitGroup, addUserButton;
    private TextView titleGroup;
    private View pickGallery, pickCamera;
    /**
     * File path of the image picked from the gallery or returned by cropping;
     * loadAvatarAndUpdateProfile uploads from this path.
     */
    private String loadImageUri;
    /**
     * Opened in onActivityCreated and closed in onDestroyView; every later query for the room
     * record goes through this instance.
     */
    private Realm realmRoom;
    private LinearLayout adminsLayout, membersLayout;
    /**
     * Stored record for this room, looked up by feedId; it is looked up again after each
     * successful change so the lists and the picture read the stored values.
     */
    private ChatUpdateRealm roomRealm;
    private String roomId;
    /**
     * Built by formUsers: admins in stored order, and users holding only members who are not also
     * admins; ids with no known contact are left out of both.
     */
    private ArrayList<ContactEntity> admins, users;
    private ImageView deleteAvatar;
    /**
     * Output path chosen just before the camera starts; onActivityResult reads it when the capture
     * result arrives so it can pass the photo on to cropping.
     */
    private String mCurrentPhotoPath;
    /**
     * Pixel size of room_avatar_size, used when loading the avatar of each admin and member row.
     */
    private int imageSize;
    /**
     * True only while the current user's id is among the admins; inflateAdmins resets it and
     * inflateAdmin sets it, and inflateMember and updatePicture read it.
     */
    private boolean isIAdmin;
    private AppCompatCheckBox checkBoxNotifications;

    /**
     * Returns true so the fragment takes part in the event bus delivery that the onEventMainThread
     * handlers at the end of the class rely on.
     */
    @Override
    public boolean needEventBus() {
        return true;
    }

    /**
     * The arguments must carry Intents.EXTRA_ROOM_ID, because onCreateView reads the room id from
     * them.
     */
    public static RoomSettingsFragment getInstance(Bundle args) {
        RoomSettingsFragment roomSettingsFragment = new RoomSettingsFragment();
        roomSettingsFragment.setArguments(args);
        return roomSettingsFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getArguments() is assumed non-null here, so the fragment must be created through
        // getInstance with a bundle.
        roomId = getArguments().getString(Intents.EXTRA_ROOM_ID);
        imageSize = getResources().getDimensionPixelSize(R.dimen.room_avatar_size);
        return inflater.inflate(R.layout.fragment_room_settings, container, false);
    }

    /**
     * Binds the views and wires the click handlers; the views that depend on room data are filled
     * later, in onActivityCreated, once the Realm record is available.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        imageView = (ImageView) view.findViewById(R.id.iv_avatar);
        blurBackground = (FrameLayout) view.findViewById(R.id.blur_background);
        titleGroup = (TextView) view.findViewById(R.id.title_group);
        titleGroup.setVisibility(View.VISIBLE);
        pickGallery = view.findViewById(R.id.avatar_picker);
        pickCamera = view.findViewById(R.id.avatar_camera);
        buttonQuitGroup = (TextView) view.findViewById(R.id.quit_group);
        addUserButton = (TextView) view.findViewById(R.id.add_user_button);
        adminsLayout = (LinearLayout) view.findViewById(R.id.admins);
        membersLayout = (LinearLayout) view.findViewById(R.id.members);
        deleteAvatar = (ImageView) view.findViewById(R.id.delete_avatar);
        checkBoxNotifications = (AppCompatCheckBox) view.findViewById(R.id.ch_notifications);
        // Quitting asks for confirmation first; only the positive button calls quitRoom, and the
        // negative button just closes the dialog.
        buttonQuitGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(getActivity()).setMessage(getString(R.string.informer_chat_settings_left_group_message))
                        .setPositiveButton(R.string.common_yes, new DialogInterface.OnClickListener() {
                            @Override public void onClick(DialogInterface dialog, int which) {
                                quitRoom();
                            }
                        })
                        .setNegativeButton(R.string.common_no, null)
                        .create().show();
            }
        });
        // Tapping the title opens the rename dialog; hideTitleEdit and showTitleEdit switch
        // clickability, so only admins can reach it.
        titleGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeRoomTopic();
            }
        });

        addUserButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), PickContactActivity.class);
                i.putExtra(Intents.EXTRA_ROOM_ID, roomId);
                // Request code 100 has no branch of its own in onActivityResult; the picker's
                // result is handled by the final else branch, which adds any returned "set" ids as
                // members.
                startActivityForResult(i, 100);
            }
        });
        pickGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickImage();
            }
        });

        // Sends an empty string as the new picture; when that succeeds, updatePicture sees an
        // empty stored picture and falls back to the text avatar and the default pattern.
        deleteAvatar.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                changeRoomPicture("");
            }
        });

        // The checkbox is initialised from the saved per-room preference before its listener is
        // attached, so setting the initial state does not write the preference back.
        checkBoxNotifications.setChecked(PreferenceHelper.isReceiveNotifications(roomId));
        checkBoxNotifications.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PreferenceHelper.setReceiveNotifications(roomId, isChecked);
            }
        });
    }

    /**
     * Clears any blurred image set by updatePicture and puts back the default avatar background
     * drawable.
     */
    private void setupDefaultPattern(){
        blurBackground.setBackground(null);
        blurBackground.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.main_avatar_background));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Opens the Realm that every later query uses; if the room has no stored record, findFirst
        // returns null and the next calls depend on that record being present.
        realmRoom = Realm.getInstance(MyUaRealmHelper.getRoomConfiguration(getActivity()));
        roomRealm = realmRoom.where(ChatUpdateRealm.class).equalTo("feedId", roomId).findFirst();
        setupDefaultPattern();

        // formUsers must run before updateUi, because updateUi inflates rows from the admins and
        // users lists it fills.
        formUsers();
        updateUi();

        // The camera handler is set only here, after the room has loaded; the media permission
        // check runs first, and on denial a snackbar offers to open the app's system settings.
        pickCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PermissionHelper.checkMedia(new PermissionHelper.GrantPermissionCallback() {
                    @Override
                    public void granted() {
                        try {
                            mCurrentPhotoPath = FileUtils.buildPhotoPath();
                            startActivityForResult(Intents.getCameraIntent(getContext(), mCurrentPhotoPath), Constants.REQUEST_PHOTO_CAPTURE);
                        } catch (IOException e) {
                            e.printStackTrace();
                            Toast.makeText(getActivity(), R.string.informer_chat_settings_error_group_picture_change, Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void denied() {
                        RadiusSnackbar.build(getActivity())
                                .text(R.string.informer_permission_media_denied)
                                .buttonRightCancel()
                                .buttonCenter(getString(R.string.common_allow), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intents.showApplicationSettings(getActivity());
                                    }
                                })
                                .show();
                    }
                });
            }
        });
    }

    /**
     * Closes the room Realm opened in onActivityCreated.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        realmRoom.close();
    }

    /**
     * Rebuilds both lists from scratch on each call, so calling it again after a change never
     * duplicates rows. Example: admins [A] and members [A, B, C] give admins = [A] and users = [B,
     * C], and an id with no local contact is dropped.
     */
    private void formUsers(){
        users = new ArrayList<>();
        admins = new ArrayList<>();
        RealmList<StringRealm> adminsIds = roomRealm.getRoom().getAdmins();
        RealmList<StringRealm> membersIds = roomRealm.getRoom().getMembers();

        // Admins are resolved first, because the member loop below checks hasUserAsAdmin against
        // the admins list filled here.
        Iterator<StringRealm> iterator = adminsIds.iterator();
        while (iterator.hasNext()) {
            StringRealm adminId = iterator.next();
            ContactEntity admin = getContactInfo(adminId.getString());
            if (admin != null){
                admins.add(admin);
            }
        }

        // Admins are listed separately, so they are left out of the members list
        iterator = membersIds.iterator();
        while (iterator.hasNext()) {
            StringRealm memberId = iterator.next();
            ContactEntity member = getContactInfo(memberId.getString());
            if (member != null) {
                if (!hasUserAsAdmin(member.userId)) {
                    users.add(member);
                }
            }
        }
    }

    /**
     * Linear search over admins by userId; the result is false when admins is empty.
     */
    private boolean hasUserAsAdmin(String id){
        boolean isAdmin = false;
        for (ContactEntity user : admins){
            if (user.userId.equals(id)){
                isAdmin = true;
                break;
            }
        }
        return isAdmin;
    }

    /**
     * Returns a ContactEntity for an id, or null when the id is neither the current user nor a
     * stored contact.
     */
    private ContactEntity getContactInfo(String id){
        ContactEntity entity;
        // The current user is built from the saved profile in PreferenceHelper rather than from
        // Realm, so the user still shows up even without a contact record.
        if (id.equals(PreferenceHelper.getIdUser().id)){
            entity = new ContactEntity();
            entity.name = PreferenceHelper.getIdUser().name;
            entity.userId = PreferenceHelper.getIdUser().id;
            if (!TextUtils.isEmpty(PreferenceHelper.getIdUser().thumbnail)){
                entity.thumbnail = PreferenceHelper.getIdUser().thumbnail;
            }
            if (!TextUtils.isEmpty(PreferenceHelper.getIdUser().photo)){
                entity.photo = PreferenceHelper.getIdUser().photo;
            }
        } else {
            // A separate Realm instance with the room configuration is opened for each lookup and
            // closed below, whether or not a contact was found.
            Realm realm = Realm.getInstance(MyUaRealmHelper.getRoomConfiguration(getContext()));
            ContactEntityRealm contactEntityRealm = realm.where(ContactEntityRealm.class).equalTo("userId", id).findFirst();
            if (contactEntityRealm != null) {
                entity = new ContactEntity();
                entity.name = contactEntityRealm.getName();
                entity.id = contactEntityRealm.getId();
                entity.userId = contactEntityRealm.getUserId();
                if (!TextUtils.isEmpty(contactEntityRealm.getThumbnail())){
                    entity.thumbnail = contactEntityRealm.getThumbnail();
                }
                if (!TextUtils.isEmpty(contactEntityRealm.getPhoto())){
                    entity.photo = contactEntityRealm.getPhoto();
                }
            } else {
                entity = null;
            }
            realm.close();
        }
        return entity;
    }

    /**
     * Shows the topic, or the generic group chat title when the topic is empty, and then redraws
     * both lists and the picture.
     */
    private void updateUi() {
        String title = getString(R.string.chat_screen_group_chat);
        if (!TextUtils.isEmpty(roomRealm.getRoom().getTopic())) {
            title = roomRealm.getRoom().getTopic();
        }
        titleGroup.setText(title);
        // Both buttons are hidden first; inflateAdmin or inflateMember shows them again only when
        // the current user appears in a list and the room is not deleted.
        addUserButton.setVisibility(View.GONE);
        buttonQuitGroup.setVisibility(View.GONE);
        // The order matters: inflateAdmins sets isIAdmin, which inflateMembers then reads to
        // decide whether remove buttons appear on member rows.
        inflateAdmins();
        inflateMembers();
        updatePicture(roomRealm.getRoom().getPicture());
    }

    private void inflateAdmins() {
        // All admin-only controls are reset to hidden, and the admin flag to false, first.
        // inflateAdmin shows them again only if the current user's id is among the admins.
        adminsLayout.removeAllViews();
        isIAdmin = false;
        hideTitleEdit();
        pickGallery.setVisibility(View.GONE);
        pickCamera.setVisibility(View.GONE);
        deleteAvatar.setVisibility(View.GONE);

        // Each admin row is appended in turn, so the row's index equals the current child count
        // when inflateAdmin runs.
        for (final ContactEntity item : admins) {
            inflateAdmin(item);
        }
    }

    /**
     * Hides the edit pencil and stops taps, so non-admins cannot open the rename dialog.
     */
    private void hideTitleEdit(){
        titleGroup.setClickable(false);
        titleGroup.setCompoundDrawables(null,null,null,null);
    }

    /**
     * Puts the edit icon at the end of the title with its intrinsic bounds and makes the title
     * tappable.
     */
    private void showTitleEdit(){
        titleGroup.setClickable(true);
        titleGroup.setCompoundDrawablesWithIntrinsicBounds(null,null, ContextCompat.getDrawable(getActivity(), R.drawable.ic_mode_edit_white_18dp),null );
    }

    /**
     * Appends one admin row; if the fragment is not attached to an activity, nothing is added.
     */
    private void inflateAdmin(final ContactEntity item) {
        if (getActivity() != null) {
            LayoutInflater inflater = getActivity().getLayoutInflater();
            View rowView = inflater.inflate(R.layout.list_item_contact_settings, adminsLayout, false);

            TextView name = (TextView) rowView.findViewById(R.id.text_view_contact_name);
            ImageView avatar = (ImageView) rowView.findViewById(R.id.image_view_avatar);
            View dividerView = rowView.findViewById(R.id.divider_contact);
            // Hides the divider on the last row only. Example: with 3 admins, the rows at child
            // counts 0 and 1 keep the divider, and the row added at count 2 (3 - 1) hides it.
            if (adminsLayout.getChildCount() == admins.size() - 1) {
                dividerView.setVisibility(View.GONE);
            } else {
                dividerView.setVisibility(View.VISIBLE);
            }

            String username = item.name;
            // The current user's own admin row turns on the admin controls: title editing, the
            // gallery picker, the camera picker when the device has a camera, and the
            // delete-avatar button when the room has a picture.
            if (item.userId.equals(PreferenceHelper.getIdUser().id)) {
                isIAdmin = true;
                showTitleEdit();
                pickGallery.setVisibility(View.VISIBLE);
                // On a deleted room, even an admin does not get the add-member and quit buttons.
                if (!roomRealm.getRoom().getDeleted()) {
                    addUserButton.setVisibility(View.VISIBLE);
                    buttonQuitGroup.setVisibility(View.VISIBLE);
                }
                if (!PermissionHelper.isCameraOnBoard(getActivity())){
                    pickCamera.setVisibility(View.GONE);
                } else {
                    pickCamera.setVisibility(View.VISIBLE);
                }
                username = item.name + getString(R.string.chat_settings_you_suffix);
                // isIAdmin is already true at this point, so only the picture check decides
                // whether the delete button shows.
                if (isIAdmin && !TextUtils.isEmpty(roomRealm.getRoom().getPicture())){
                    deleteAvatar.setVisibility(View.VISIBLE);
                } else {
                    deleteAvatar.setVisibility(View.GONE);
                }
                rowView.setClickable(false);
            } else {
                rowView.setClickable(true);
                rowView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(Intents.getContactInfoActivity(getActivity(), "", item.userId));
                    }
                });
            }

            name.setText(username);
            if (!TextUtils.isEmpty(item.photo)) {
                Utils.loadAvatarImage(avatar, item.photo, imageSize,
                        Utils.getTextDrawable(item.name, item.userId),
                        0);
            } else {
                avatar.setImageDrawable(Utils.getTextDrawable(item.name, item.userId));
            }

            adminsLayout.addView(rowView, adminsLayout.getChildCount());
        }
    }

    /**
     * Clears the members layout and appends one row for each non-admin member.
     */
    private void inflateMembers() {
        membersLayout.removeAllViews();
        for (final ContactEntity item : users) {
            inflateMember(item);
        }
    }

    /**
     * Builds a member row much like inflateAdmin, but a member row never turns on the admin
     * controls; for the current user it only shows the add and quit buttons.
     */
    private void inflateMember(final ContactEntity item) {
        if (getActivity() != null) {
            LayoutInflater inflater = getActivity().getLayoutInflater();
            View rowView = inflater.inflate(R.layout.list_item_contact_settings, membersLayout, false);

            TextView name = (TextView) rowView.findViewById(R.id.text_view_contact_name);
            ImageView avatar = (ImageView) rowView.findViewById(R.id.image_view_avatar);
            ImageView removeAction = (ImageView) rowView.findViewById(R.id.remove_action);
            View dividerView = rowView.findViewById(R.id.divider_contact);
            // Same last-row rule as for admins: the row added when the child count is users.size()
            // - 1 hides its divider.
            if (membersLayout.getChildCount() == users.size() - 1) {
                dividerView.setVisibility(View.GONE);
            } else {
                dividerView.setVisibility(View.VISIBLE);
            }

            String username = item.name;
            // The current user's own row gets the "you" suffix, is not clickable and has no remove
            // action.
            if (item.userId.equals(PreferenceHelper.getIdUser().id)) {
                if (!roomRealm.getRoom().getDeleted()) {
                    addUserButton.setVisibility(View.VISIBLE);
                    buttonQuitGroup.setVisibility(View.VISIBLE);
                }
                username = item.name + getString(R.string.chat_settings_you_suffix);
                removeAction.setVisibility(View.GONE);
                rowView.setClickable(false);
            } else {
                rowView.setClickable(true);
                rowView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(Intents.getContactInfoActivity(getActivity(), "", item.userId));
                    }
                });
                // Remove actions appear only when inflateAdmins has already found the current user
                // among the admins.
                if (isIAdmin) {
                    removeAction.setVisibility(View.VISIBLE);
                    removeAction.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            confirmUserRemove(item);
                        }
                    });
                } else {
                    removeAction.setVisibility(View.GONE);
                }
            }

            name.setText(username);
            if (!TextUtils.isEmpty(item.photo)) {
                Utils.loadAvatarImage(avatar, item.photo, imageSize,
                        Utils.getTextDrawable(item.name, item.userId),
                        0);
            } else {
                avatar.setImageDrawable(Utils.getTextDrawable(item.name, item.userId));
            }

            membersLayout.addView(rowView, membersLayout.getChildCount());
        }
    }

    /**
     * Asks for confirmation, and only a positive answer sends the kick request.
     */
    private void confirmUserRemove(final ContactEntity item){
        new AlertDialog.Builder(getActivity()).setMessage(getString(R.string.group_dialog_remove_user_from_group))
                .setPositiveButton(R.string.common_yes, new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        removeUserFromGroup(item);
                    }
                })
                .setNegativeButton(R.string.common_no, null)
                .create().show();
    }

    /**
     * Sends a kick request for a single user id and shows the progress dialog until one of the
     * callbacks hides it.
     */
    private void removeUserFromGroup(final ContactEntity item){
        showProgressDialog();
        KickFromRoom kickFromRoom = new KickFromRoom();
        kickFromRoom.roomId = roomId;
        ArrayList<String> ids = new ArrayList<>();
        ids.add(item.userId);
        kickFromRoom.members = ids;

        // The callbacks post to the UI thread and do nothing when the fragment has been detached,
        // so a late response does not touch the views.
        ChatUpdatesCaller.kickFromRoom((MyUaApplication) getActivity().getApplication(), kickFromRoom, new RoomChangedCallback() {
            @Override public void error(final ErrorResp errorResp) {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override public void run() {
                            hideProgressDialog();
                            Snackbar.make(buttonQuitGroup, R.string.informer_chat_settings_quit_group_error, Snackbar.LENGTH_LONG).show();
                        }
                    });
                }
            }

            // On success, the lists are rebuilt from the roomRealm reference the fragment already
            // holds; no new lookup is done here.
            @Override public void created(RosterObject result) {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override public void run() {
                            hideProgressDialog();
                            formUsers();
                            updateUi();
                        }
                    });
                }
            }
        });
    }

    /**
     * Builds a UserEntity from the stored contact whose userId matches, reading the contact
     * through realmRoom.
     */
    private UserEntity getUserEntityById(String id){
        ContactEntityRealm userEntityRealm = realmRoom.where(ContactEntityRealm.class).equalTo("userId", id).findFirst();
        UserEntity userEntity = new UserEntity();
        userEntity.id = userEntityRealm.getUserId();
        userEntity.name = userEntityRealm.getName();
        userEntity.photo = userEntityRealm.getPhoto();
        userEntity.thumbnail = userEntityRealm.getThumbnail();
        return userEntity;
    }

    /**
     * Inside one transaction, turns each member id into a UserEntityRealm and writes the room as a
     * ChatUpdateRealm with copyToRealmOrUpdate, so an existing record with the same key is
     * updated.
     */
    private void saveRoomInfo(RoomEntity room) {
        realmRoom.beginTransaction();
        RealmList<UserEntityRealm> userEntityRealms = new RealmList<>();
        ArrayList<String> membersId = room.members;
        for (String id : membersId) {
            UserEntityRealm user = new UserEntityRealm(getUserEntityById(id));
            userEntityRealms.add(user);
        }
        ChatUpdateRealm chatItem = new ChatUpdateRealm(room, userEntityRealms);
        realmRoom.copyToRealmOrUpdate(chatItem);
        realmRoom.commitTransaction();
    }

    /**
     * Results are handled only when RESULT_OK; cancelled pickers, cameras and crops leave the
     * screen unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // Image picked from the gallery
            if (requestCode == GalleryActivity.AVATAR && data != null) {
                // The picker returns its selected paths under "set"; only the first entry is used.
                ArrayList<String> set = data.getStringArrayListExtra("set");
                if (set != null && set.size() != 0) {
                    loadImageUri = set.get(0);
                    updatePicture("file://" + loadImageUri);
                    loadAvatarAndUpdateProfile();
                }
            // Photo taken with the camera, pass it on to cropping
            } else if (requestCode == Constants.REQUEST_PHOTO_CAPTURE){
                if (mCurrentPhotoPath != null){
                    // A camera capture is not uploaded directly; it goes to cropping, and the
                    // cropped file comes back through the REQUEST_CROP branch.
                    startActivityForResult(Intents.getCropScreenIntent(getActivity(), mCurrentPhotoPath), GalleryActivity.REQUEST_CROP);
                }
            // Cropped photo
            } else if (requestCode == GalleryActivity.REQUEST_CROP && data != null){
                ArrayList<String> set = data.getStringArrayListExtra("set");
                if (set != null && set.size() != 0) {
                    loadImageUri = set.get(0);
                    File ava = new File(loadImageUri);
                    // Integer division truncates the size for the warning text. Example:
                    // 12,582,912 bytes / 1024 = 12,288, then / 1024 = 12, so the message shows 12.
                    long fileSizeInMB = (ava.length() / 1024) / 1024;
                    // Only avatars below 10 MB are uploaded
                    if (ava.length() < Constants.MAX_FILE_SIZE){
                        Glide.clear(imageView);
                        updatePicture(loadImageUri);
                        loadAvatarAndUpdateProfile();
                    } else {
                        Toast.makeText(getActivity(),
                                String.format(getString(R.string.informer_message_file_size_warning),
                                        String.valueOf(fileSizeInMB)),
                                Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                // Any other request code, including the contact picker's 100, is treated as a list
                // of user ids to add.
                if (data != null && data.getStringArrayListExtra("set") != null) {
                    addMembers(data.getStringArrayListExtra("set"));
                }
            }
        }
    }

    /**
     * Sends the selected ids with the application's ref; on success, looks up the room again by
     * the id in the response and rebuilds the lists and the header.
     */
    private void addMembers(ArrayList<String> members) {
        AddToRoom addToRoom = new AddToRoom();
        addToRoom.roomId = roomId;
        addToRoom.members = members;
        addToRoom.ref = ((MyUaApplication) getActivity().getApplication()).getRef();

        showProgressDialog();

        ChatUpdatesCaller.addMembersToGroup((MyUaApplication) getActivity().getApplication(), addToRoom, new RoomChangedCallback() {
            @Override public void error(final ErrorResp errorResp) {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override public void run() {
                            hideProgressDialog();
                            if (getActivity() != null){
                                Snackbar.make(imageView, R.string.informer_chat_settings_error_group_add_user, Snackbar.LENGTH_LONG).show();
                            }
                        }
                    });
                }
            }

            @Override public void created(RosterObject result) {
                if (getActivity() != null) {
                    final AddToRoomResp addToRoomResp = (AddToRoomResp) result;
                    getActivity().runOnUiThread(new Runnable() {
                        @Override public void run() {
                            hideProgressDialog();
                            // The response's room id is used for the lookup, so the record shown
                            // is the one the server reported as changed.
                            roomRealm = realmRoom.where(ChatUpdateRealm.class).equalTo("feedId", addToRoomResp.room.id).findFirst();
                            formUsers();
                            updateUi();
                        }
                    });
                }
            }
        });
    }

    /**
     * Asks the server to remove the current user from the room; on error a snackbar is shown and
     * the screen stays open.
     */
    private void quitRoom(){
        showProgressDialog();
        QuitFromRoom quit = new QuitFromRoom();
        quit.roomId = roomId;
        quit.ref = ((MyUaApplication) getActivity().getApplication()).getRef();

        ChatUpdatesCaller.quitGroup((MyUaApplication) getActivity().getApplication(), quit, new RoomChangedCallback() {
            @Override public void error(final ErrorResp errorResp) {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override public void run() {
                            hideProgressDialog();
                            Snackbar.make(buttonQuitGroup, R.string.informer_chat_settings_quit_group_error, Snackbar.LENGTH_LONG).show();
                        }
                    });
                }
            }

            @Override public void created(RosterObject result) {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override public void run() {
                            hideProgressDialog();
                            // After a successful quit the hosting activity is finished, because
                            // the user no longer belongs to the room.
                            getActivity().finish();
                        }
                    });
                }
            }
        });
    }

    /**
     * Used both for a new uploaded image URL and, with an empty string, to delete the picture; it
     * keeps a progress dialog up until the callback arrives.
     */
    private void changeRoomPicture(String url) {
        showProgressDialog();
        ChangeRoomPicture changeRoomPicture = new ChangeRoomPicture();
        changeRoomPicture.roomId = roomId;
        changeRoomPicture.picture = url;
        changeRoomPicture.ref = ((MyUaApplication) getActivity().getApplication()).getRef();

        ChatUpdatesCaller.updateGroupAvatar((MyUaApplication) getActivity().getApplication(),
                changeRoomPicture, new RoomChangedCallback() {
                    // The error callback hides the progress dialog before switching threads, and
                    // then shows the toast on the UI thread only if the fragment is still
                    // attached.
                    @Override public void error(ErrorResp errorResp) {
                        hideProgressDialog();
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override public void run() {
                                    Toast.makeText(getActivity(), R.string.informer_chat_settings_error_group_picture_change, Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                    }

                    @Override public void created(RosterObject result) {
                        final ChangeRoomPictureResp changeRoomPictureResp = (ChangeRoomPictureResp) result;
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override public void run() {
                                    hideProgressDialog();
                                    // Looks the room up again by the response's id and redraws
                                    // only the picture; the lists and the title are left as they
                                    // are.
                                    roomRealm = realmRoom.where(ChatUpdateRealm.class).equalTo("feedId", changeRoomPictureResp.room.id).findFirst();
                                    updatePicture(roomRealm.getRoom().getPicture());
                                }
                            });
                        }
                    }
                });
    }

    /**
     * Opens a dialog with a custom save button, prefilled with the current topic; the save
     * button's handler sends the rename request.
     */
    private void changeRoomTopic() {
        String name = roomRealm.getRoom().getTopic();
        View layoutView = LayoutInflater.from(getActivity()).inflate(R.layout.edit_text_dialog_layout, null);
        final EditText editName = (EditText) layoutView.findViewById(R.id.edit_name);
        Button save = (Button) layoutView.findViewById(R.id.save_button);

        AlertDialog.Builder editBuilder = new AlertDialog.Builder(getActivity());
        editBuilder.setCancelable(true);
        editBuilder.setView(layoutView);
        // The dialog is shown before the listener and the prefill are set; dialog is final so the
        // save handler can dismiss it.
        final AlertDialog dialog = editBuilder.show();

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = editName.getText().toString().trim();
                // A name that is empty after trimming keeps the dialog open and shows an error on
                // the field; no request is sent.
                if (TextUtils.isEmpty(name)) {
                    EditTextHelper.init(editName).showError(getString(R.string.informer_warning_empty_field));
                } else {
                    dialog.dismiss();
                    ChangeRoomTopic changeRoomTopic = new ChangeRoomTopic();
                    changeRoomTopic.roomId = roomId;
                    changeRoomTopic.topic = name;
                    changeRoomTopic.ref = ((MyUaApplication) getActivity().getApplication()).getRef();

                    showProgressDialog();

                    ChatUpdatesCaller.updateGroupTopic((MyUaApplication) getActivity().getApplication(), changeRoomTopic, new RoomChangedCallback() {
                        @Override public void error(ErrorResp errorResp) {
                            hideProgressDialog();
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override public void run() {
                                        EditTextHelper.init(editName).showError(getString(R.string.informer_chat_settings_error_group_name_change));
                                    }
                                });
                            }
                        }

                        @Override public void created(RosterObject result) {
                            final ChangeRoomTopicResp changeRoomTopicResp = (ChangeRoomTopicResp) result;
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override public void run() {
                                        hideProgressDialog();
                                        roomRealm = realmRoom.where(ChatUpdateRealm.class).equalTo("feedId", changeRoomTopicResp.room.id).findFirst();
                                        updateUi();
                                    }
                                });
                            }
                        }
                    });
                }
            }
        });

        // When a topic exists, the cursor is placed at its end so the user can append to it or
        // delete it.
        if (!TextUtils.isEmpty(name)) {
            editName.setText(name);
            editName.setSelection(editName.getText().length());
        }
        // Opening the keyboard is delayed by 50 ms so the dialog's field is on screen before
        // showSoftInput is called.
        editName.postDelayed(new Runnable() {
            @Override public void run() {
                InputMethodManager keyboard = (InputMethodManager)
                        getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                keyboard.showSoftInput(editName, 0);
            }
        }, 50);
    }

    /**
     * Starts the gallery in avatar mode; its result arrives in onActivityResult with the
     * GalleryActivity.AVATAR request code.
     */
    private void pickImage() {
        GalleryActivity.startAvatarPicker(this);
    }

    /**
     * Queues the file at loadImageUri for upload as an avatar; when the upload succeeds, the
     * returned URL is sent as the room's new picture.
     */
    private void loadAvatarAndUpdateProfile() {
        showProgressDialog();
        MediaProcessor.getInstance().addMediaFileToQueue(MediaFile.build().type(MediaFile.AVATAR).path(loadImageUri),
                new MediaProcessor.SendingCallback() {
                    @Override
                    public void error() {
                        hideProgressDialog();
                    }

                    @Override
                    public void success(String url) {
                        // Splits the URL into segments. Example: "a/b/c.jpg" gives thumbnail
                        // "a/b/avatar-c.jpg", while photo ends up equal to the full URL in every
                        // case.
                        String[] splitUrl = url.split("/");
                        String thumbnail = "";
                        String photo = "";
                        for (int i = 0; i < splitUrl.length; i++){
                            if (i == splitUrl.length - 1){
                                thumbnail += "avatar-" + splitUrl[i];
                                photo = url;
                            } else {
                                thumbnail += splitUrl[i] + "/";
                                photo = url;
                            }
                        }

                        // changeRoomPicture shows its own progress dialog, so the dialog from the
                        // upload is hidden right after the request is sent.
                        changeRoomPicture(photo);
                        hideProgressDialog();
                    }
                });
    }

    /**
     * Runs on the UI thread because it can be called from upload and network callbacks; an empty
     * url resets the avatar to text and the background to the default pattern.
     */
    private void updatePicture(final String url){
        if (getActivity() != null){
            getActivity().runOnUiThread(new Runnable() {
                @Override public void run() {
                    String roomName = getString(R.string.chat_screen_group_chat);
                    if (!TextUtils.isEmpty(roomRealm.getRoom().getTopic())){
                        roomName = roomRealm.getRoom().getTopic();
                    }
                    // The delete button follows both conditions: the room has a picture and the
                    // current user is an admin.
                    if (!TextUtils.isEmpty(url)) {
                        if (isIAdmin){
                            deleteAvatar.setVisibility(View.VISIBLE);
                        } else {
                            deleteAvatar.setVisibility(View.GONE);
                        }
                        Utils.loadAvatarImage(imageView, url,
                                getResources().getDimensionPixelSize(R.dimen.menu_avatar_size),
                                Utils.getTextDrawable(roomName, roomRealm.getFeedId()),
                                0);
                        ImageHelper.loadBitmapToAvatarBlock(blurBackground, url);
                    } else {
                        deleteAvatar.setVisibility(View.GONE);
                        imageView.setImageDrawable(Utils.getTextDrawable(roomName, roomRealm.getFeedId()));
                        setupDefaultPattern();
                    }
                }
            });
        }
    }

    /**
     * Handles room changes made elsewhere by looking the room up again by roomId and refreshing
     * only the picture and the title; the member lists are not touched.
     */
    public void onEventMainThread(final RoomChangedEvent event){
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override public void run() {
                    RoomSettingsFragment.this.roomRealm = realmRoom.where(ChatUpdateRealm.class).equalTo("feedId", roomId).findFirst();
                    updatePicture(roomRealm.getRoom().getPicture());
                    String title = getString(R.string.chat_screen_group_chat);
                    if (!TextUtils.isEmpty(roomRealm.getRoom().getTopic())) {
                        title = roomRealm.getRoom().getTopic();
                    }
                    titleGroup.setText(title);
                }
            });
        }
    }

    /**
     * Looks the room up again and rebuilds both lists and the admin controls; the title and the
     * picture are left as they are.
     */
    public void onEventMainThread(UpdateUsersInSettingsEvent event){
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override public void run() {
                    roomRealm = realmRoom.where(ChatUpdateRealm.class).equalTo("feedId", roomId).findFirst();
                    formUsers();
                    inflateAdmins();
                    inflateMembers();
                }
            });
        }
    }

    /**
     * Contact changes can alter names and photos, so the rows are rebuilt the same way as for user
     * updates.
     */
    public void onEventMainThread(ContactsChangedEvent event){
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override public void run() {
                    roomRealm = realmRoom.where(ChatUpdateRealm.class).equalTo("feedId", roomId).findFirst();
                    formUsers();
                    inflateAdmins();
                    inflateMembers();
                }
            });
        }
    }
}
