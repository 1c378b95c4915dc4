/*
 * Shows the settings screen for a one-to-one chat with a single contact and lets the user change
 * that relationship or turn the chat into a group. The room id from the arguments is used as the
 * contact's user id for Realm lookups. updateUserList binds both participants, the notification
 * toggle and the click listeners, and updateButtonState then shows or hides the actions for the
 * contact's stored status. Block, unblock, add and spam requests all go through ContactsCaller
 * with one shared callback that re-reads the contact on the UI thread. The Realm instance is
 * opened in onViewCreated and closed in onDestroy, so every query must run between those two
 * calls.
 */
package ua.my.im.android.myua.screens.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import io.realm.Realm;

import java.util.ArrayList;

import ua.my.im.android.myua.BaseFragment;
import ua.my.im.android.myua.MyUaApplication;
import ua.my.im.android.myua.R;
import ua.my.im.android.myua.api.callers.ChatUpdatesCaller;
import ua.my.im.android.myua.api.callers.ContactsCaller;
import ua.my.im.android.myua.events.ContactsChangedEvent;
import ua.my.im.android.myua.events.UserStatusChangedEvent;
import ua.my.im.android.myua.helpers.Intents;
import ua.my.im.android.myua.helpers.PreferenceHelper;
import ua.my.im.android.myua.helpers.Utils;
import ua.my.im.android.myua.objects.RosterObject;
import ua.my.im.android.myua.objects.realm.ContactEntityRealm;
import ua.my.im.android.myua.objects.roster.EnumConstants;
import ua.my.im.android.myua.objects.roster.ErrorResp;
import ua.my.im.android.myua.objects.roster.Room;
import ua.my.im.android.myua.objects.roster.RoomEntity;
import ua.my.im.android.myua.objects.roster.RoomResp;
import ua.my.im.android.myua.objects.roster.UserEntity;
import ua.my.im.android.myua.realm.MyUaRealmHelper;
import ua.my.im.android.myua.screens.activities.PickContactActivity;
import ua.my.im.android.myua.screens.listeners.BaseCallerCallback;
import ua.my.im.android.myua.screens.listeners.RoomChangedCallback;

public class ChatSettingsFragment extends BaseFragment {
    /**
     * Read from the arguments in onViewCreated; it picks which own profile is shown and whether
     * the add-user action can appear.
     */
    private int roomType;
    /**
     * Serves both as the chat's room id and as the userId key for the contact lookup, so the
     * screen only binds when a contact with this id is stored.
     */
    private String roomId;
    /**
     * Opened on the main thread in onViewCreated; Realm instances are bound to one thread, which
     * is why the caller callbacks hop back with runOnUiThread before querying.
     */
    private Realm realm;
    /**
     * Member ids sent to createGroup: the contact's id, then our own id, then any picked ids.
     */
    private ArrayList<String> usersListString;
    private ArrayList<UserEntity> usersList;
    private AppCompatCheckBox checkBoxNotifications;
    /**
     * Re-queried after each event and each request result, so it always reflects the stored row
     * rather than the server response.
     */
    private ContactEntityRealm contactEntity;
    private Handler handler = new Handler();

    private View mainView;
    private View userCell;

    private TextView blockMeStatus;
    private TextView blockButton;
    private TextView addToContactsButton;
    private TextView spamButton;
    private View pendingLay;

    private TextView addUserButton;

    /**
     * Returns true; the two onEventMainThread handlers below rely on event delivery.
     */
    @Override
    public boolean needEventBus() {
        return true;
    }

    /**
     * Re-reads the contact by roomId and rebinds the screen; if the contact no longer exists the
     * views keep their previous state. Rebinding rebuilds usersListString, dropping any picked ids
     * not yet sent.
     */
    public void onEventMainThread(UserStatusChangedEvent event) {
        contactEntity = realm.where(ContactEntityRealm.class).equalTo("userId", roomId).
                findFirst();
        if(contactEntity != null) {
            updateUserList();
        }
    }

    /**
     * Same re-query and rebind as the status event, triggered when the contact list changes.
     */
    public void onEventMainThread(ContactsChangedEvent event) {
        contactEntity = realm.where(ContactEntityRealm.class).equalTo("userId", roomId).
                findFirst();
        if(contactEntity != null) {
            updateUserList();
        }
    }

    /**
     * The args must carry Intents.EXTRA_ROOM_TYPE and Intents.EXTRA_ROOM_ID, which onViewCreated
     * reads without null checks on the bundle.
     */
    public static ChatSettingsFragment getInstance(Bundle args) {
        ChatSettingsFragment fragment = new ChatSettingsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Kept so setAvatar and setName can look up their views later by id.
        mainView = inflater.inflate(R.layout.fragment_chat_settings, container, false);
        return mainView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A missing room type reads as 0 from getInt and a missing room id as null from getString.
        roomType = getArguments().getInt(Intents.EXTRA_ROOM_TYPE);
        roomId = getArguments().getString(Intents.EXTRA_ROOM_ID);
        realm = Realm.getInstance(MyUaRealmHelper.getRoomConfiguration(getActivity()));
        // findFirst returns null when no contact with this user id is stored; in that case nothing
        // is bound and no click listeners are set.
        contactEntity = realm.where(ContactEntityRealm.class).equalTo("userId", roomId).
                findFirst();
        blockMeStatus = (AppCompatTextView)view.findViewById(R.id.block_me_status);
        blockButton = (TextView)view.findViewById(R.id.block_user_button);
        addToContactsButton = (TextView)view.findViewById(R.id.add_to_contacts);
        spamButton = (TextView)view.findViewById(R.id.mark_spam);
        pendingLay = view.findViewById(R.id.pending_block);
        addUserButton = (TextView)view.findViewById(R.id.add_user_button);
        checkBoxNotifications = (AppCompatCheckBox)view.findViewById(R.id.ch_notifications);
        userCell = view.findViewById(R.id.user_cell);
        if(contactEntity != null) {
            updateUserList();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closed here to pair with the open in onViewCreated; any query after this point would
        // fail.
        realm.close();
    }

    /**
     * Copies the contact into a UserEntity, taking name, photo and thumbnail only when non-empty,
     * so empty strings stay at the entity's defaults. It then fills both participant rows, wires
     * all listeners and finishes with updateButtonState. It is called on first bind and again
     * after events, so listeners are replaced each time.
     */
    private void updateUserList() {
        final UserEntity user = new UserEntity();
        user.id = contactEntity.getUserId();
        if(!TextUtils.isEmpty(contactEntity.getName())) {
            user.name = contactEntity.getName();
        }
        if(!TextUtils.isEmpty(contactEntity.getPhoto())) {
            user.photo = contactEntity.getPhoto();
        }
        if(!TextUtils.isEmpty(contactEntity.getThumbnail())) {
            user.thumbnail = contactEntity.getThumbnail();
        }

        usersList = new ArrayList<>();
        usersList.add(user);
        usersListString = new ArrayList<>();
        usersListString.add(user.id);
        if(usersList != null) {
            UserEntity profile;
            // Room and chat feeds show the identity from PreferenceHelper.getIdUser; every other
            // room type shows the public user.
            if(roomType == EnumConstants.MESSAGE_FEED_TYPE_ROOM || roomType == EnumConstants.MESSAGE_FEED_TYPE_CHAT) {
                profile = PreferenceHelper.getIdUser();
            } else {
                profile = PreferenceHelper.getPublicUser();
            }
            setAvatar(profile.photo, profile.name, profile.id, R.id.image_view_avatar_me);
            setName(profile.name, R.id.text_view_contact_name_me);
            // The member list starts as the contact's id followed by our own id. onActivityResult
            // appends the picked ids to it, and createGroup sends the whole list as the new room's
            // members; a failed request drops the picked ids again.
            usersListString.add(profile.id);
            if(usersList.size() > 0 && usersList.get(0) != null) {
                setAvatar(usersList.get(0).photo, usersList.get(0).name, usersList.get(0).id, R.id.image_view_avatar);
                setName(usersList.get(0).name, R.id.text_view_contact_name);
            }
        }
        // The state is loaded before the listener is set, so on the first bind the initial
        // setChecked does not write back; on later binds the earlier listener is still attached
        // and stores the same value again.
        checkBoxNotifications.setChecked(PreferenceHelper.isReceiveNotifications(roomId));
        checkBoxNotifications.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PreferenceHelper.setReceiveNotifications(roomId, isChecked);
            }
        });
        addToContactsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addContact();
            }
        });
        blockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unblocking runs at once; blocking first asks for confirmation, and Cancel just
                // dismisses the dialog without a request.
                if(contactEntity.getStatus() == EnumConstants.CONTACT_STATUS_BLOCKED) {
                    blockUser();
                } else {
                    AlertDialog a = new AlertDialog.Builder(getActivity()).setMessage(getResources().
                            getString(R.string.informer_contact_block_contact_description)).setPositiveButton(R.string.contact_dialog_block, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            blockUser();
                        }
                    }).setNegativeButton(R.string.common_cancel, null).create();
                    a.show();
                }

            }


        });
        addUserButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker gets the room id; its chosen ids come back in onActivityResult under
                // the "set" extra.
                Intent pick = new Intent(getActivity(), PickContactActivity.class);
                pick.putExtra(Intents.EXTRA_ROOM_ID, roomId);
                startActivityForResult(pick, 100);
            }
        });
        userCell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the contact info screen for the same user whose avatar is shown in this
                // cell.
                startActivity(Intents.getContactInfoActivity(getActivity(), "", user.id, true));
            }
        });
        updateButtonState(contactEntity.getStatus());
    }

    /**
     * Sets visibility and labels for each contact status. The first two checks read contactEntity
     * directly, and every caller passes contactEntity.getStatus(), so both agree. Adding users is
     * offered only for a chat feed with a friend, and spam only for a pending contact.
     */
    private void updateButtonState(int status) {
        if(roomType == EnumConstants.MESSAGE_FEED_TYPE_CHAT &&
            contactEntity.getStatus() == EnumConstants.CONTACT_STATUS_FRIEND) {
            addUserButton.setVisibility(View.VISIBLE);
        } else {
            addUserButton.setVisibility(View.GONE);
        }
        // Process spam button
        if(contactEntity.getStatus() != EnumConstants.CONTACT_STATUS_PENDING) {
            spamButton.setVisibility(View.GONE);
        } else {
            spamButton.setVisibility(View.VISIBLE);
            // The spam listener is only set when the contact is pending; the progress dialog shown
            // here is hidden by the shared callback.
            spamButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showProgressDialog();
                    addToSpam();
                }
            });
        }
        //Standard options
        pendingLay.setVisibility(View.GONE);
        // Resets the block button to the red style before the status branches; only the blocked
        // case switches it to blue and relabels it as unblock. A status matching no branch keeps
        // its earlier labels, with only the pending block hidden. For example, a pending contact
        // shows the pending block, the block button labelled as block, and the spam button.
        blockButton.setTextAppearance(getActivity(), R.style.RedButtonBorderlessTheme);
        if(status == EnumConstants.CONTACT_STATUS_BLOCKED) {
            blockButton.setTextAppearance(getActivity(), R.style.BlueButtonBorderlessTheme);
            blockButton.setText(R.string.contact_unblock_contact);
            blockMeStatus.setText(R.string.contact_informer_you_blocked_user);
            blockMeStatus.setVisibility(View.VISIBLE);
            spamButton.setVisibility(View.GONE);
        } else if (status == EnumConstants.CONTACT_STATUS_PENDING) {
            pendingLay.setVisibility(View.VISIBLE);
            blockButton.setVisibility(View.VISIBLE);
            blockButton.setText(R.string.contact_block_contact);
            blockMeStatus.setVisibility(View.GONE);
            spamButton.setVisibility(View.VISIBLE);
        } else if (status == EnumConstants.CONTACT_STATUS_I_AM_BLOCKED) {
            blockButton.setText(R.string.contact_block_contact);
            blockMeStatus.setText(R.string.contact_informer_user_block_you);
            blockMeStatus.setVisibility(View.VISIBLE);
            spamButton.setVisibility(View.GONE);
        } else if (status == EnumConstants.CONTACT_STATUS_FRIEND) {
            blockButton.setText(R.string.contact_block_contact);
            blockButton.setVisibility(View.VISIBLE);
            blockMeStatus.setVisibility(View.GONE);
        } else if (status == EnumConstants.CONTACT_STATUS_SPAMMER) {
            blockMeStatus.setText(R.string.informer_contact_you_cannot_see_info_for_this_user);
            blockButton.setVisibility(View.GONE);
            blockMeStatus.setVisibility(View.VISIBLE);
            spamButton.setVisibility(View.GONE);
        }else if (status == EnumConstants.CONTACT_STATUS_I_AM_SPAMMER) {
            blockMeStatus.setText(R.string.informer_contact_you_spammer_user);
            blockButton.setVisibility(View.GONE);
            blockMeStatus.setVisibility(View.VISIBLE);
            spamButton.setVisibility(View.GONE);
        }
    }

    //Callers Callback
    private void showErrorForResp() {
        if(getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Re-reads the contact so the buttons show the stored status after the failed
                    // request rather than an assumed one.
                    contactEntity = realm.where(ContactEntityRealm.class).
                            equalTo("userId", roomId).
                            findFirst();
                    hideProgressDialog();
                    enableButtons();
                    updateButtonState(contactEntity.getStatus());
                }
            });
        }
    }

    /**
     * Like the error path, but after a successful request, and it closes the screen when the
     * contact is now stored as a spammer, since no actions remain for that status.
     */
    private void showSuccessForResp() {
        if(getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    contactEntity = realm.where(ContactEntityRealm.class).
                            equalTo("userId", roomId).
                            findFirst();
                    hideProgressDialog();
                    enableButtons();
                    updateButtonState(contactEntity.getStatus());
                    spamButton.setEnabled(true);
                    // The second getActivity check covers the case where the fragment was detached
                    // between posting and running this block.
                    if(contactEntity.getStatus() == EnumConstants.CONTACT_STATUS_SPAMMER && getActivity() != null) {
                        getActivity().finish();
                    }
                }
            });
        }
    }

    /**
     * Undoes disableButtons: it re-enables all four actions and restores every label that may have
     * been replaced by the please-wait text. The block label is chosen from the current status, so
     * it reads unblock only for a blocked contact.
     */
    private void enableButtons() {
        spamButton.setEnabled(true);
        blockButton.setEnabled(true);
        addToContactsButton.setEnabled(true);
        addUserButton.setEnabled(true);
        spamButton.setText(R.string.contact_mark_as_spam);
        if(contactEntity.getStatus() != EnumConstants.CONTACT_STATUS_BLOCKED) {
            blockButton.setText(R.string.contact_block_contact);
        } else {
            blockButton.setText(R.string.contact_unblock_contact);
        }
        addToContactsButton.setText(R.string.contact_add_to_contacts);
    }

    /**
     * Disables every action so a second request cannot start while one is in flight; only the
     * pressed button's label changes to the wait text.
     */
    private void disableButtons(TextView button) {
        spamButton.setEnabled(false);
        blockButton.setEnabled(false);
        addToContactsButton.setEnabled(false);
        addUserButton.setEnabled(false);
        button.setText(R.string.informer_please_wait);
    }

    /**
     * Shared by addToSpam, blockUser and addContact; both outcomes refresh from Realm, so the
     * response body is never read.
     */
    private BaseCallerCallback updateContactCallback = new BaseCallerCallback() {
        @Override
        public void error(ErrorResp errorResp) {
            showErrorForResp();
        }

        @Override
        public void success() {
            showSuccessForResp();
        }
    };

    private void addToSpam() {
        // The spam click handler has already shown the progress dialog before this call.
        disableButtons(spamButton);
        ContactsCaller.addToSpamContact(getActivity().getApplicationContext(),
                contactEntity.getUserId(), updateContactCallback);
    }

    /**
     * Toggles based on the status at click time: a blocked contact is unblocked, any other status
     * is blocked.
     */
    private void blockUser() {
        disableButtons(blockButton);
        String userId = contactEntity.getUserId();
        if(contactEntity.getStatus() == EnumConstants.CONTACT_STATUS_BLOCKED) {
            ContactsCaller.unblockContact(getActivity().getApplicationContext(),
                    userId, updateContactCallback);
        } else {
            ContactsCaller.blockContact(getActivity().getApplicationContext(),
                    userId, updateContactCallback);
        }

    }

    /**
     * Unlike addToSpam it shows no progress dialog; the button's wait label is the only feedback
     * until the callback fires.
     */
    public void addContact() {
        disableButtons(addToContactsButton);
        String userId = contactEntity.getUserId();
        ContactsCaller.addContact(getActivity().getApplicationContext(), userId, updateContactCallback);
    }

    private void setAvatar(String photo, String name, String uid, int id) {
        // The text drawable built from name and uid serves as the placeholder while a photo loads,
        // and as the whole image when the photo is empty.
        int imageSize = getResources().getDimensionPixelSize(R.dimen.room_avatar_size);
        ImageView image = (ImageView) mainView.findViewById(id);
        if(!TextUtils.isEmpty(photo)) {
            Utils.loadAvatarImage(image, photo,
                    imageSize, Utils.getTextDrawable(name, uid), 0);
        } else {
            image.setImageDrawable(Utils.getTextDrawable(name, uid));
        }
    }

    private void setName(String name, int id) {
        TextView textName = (TextView) mainView.findViewById(id);
        // Only our own name row gets the fixed suffix appended; the contact's name is shown as is.
        if(id == R.id.text_view_contact_name_me) {
            name += " (Вы)";
        }
        textName.setText(name);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Accepts any request code; it needs RESULT_OK and a non-null "set" list, and then
        // immediately creates the group.
        if(resultCode == Activity.RESULT_OK && data != null &&
                data.getStringArrayListExtra("set") != null) {
            ArrayList<String> members = data.getStringArrayListExtra("set");
            // Picked ids go after the contact and own ids; duplicates are not filtered here.
            usersListString.addAll(members);
            createGroup();
        }
    }

    /**
     * Builds a room request with the application's ref, an empty topic, no admins and
     * usersListString as members, then shows progress until the callback runs.
     */
    private void createGroup() {
        Room room = new Room();
        room.ref = ((MyUaApplication)getActivity().getApplication()).getRef();
        RoomEntity roomEntity = new RoomEntity();
        roomEntity.topic = "";
        roomEntity.members = usersListString;
        roomEntity.admins = new ArrayList<>();
        room.room = roomEntity;
        showProgressDialog();
        ChatUpdatesCaller.createGroup((MyUaApplication) getActivity().getApplication(), room, new RoomChangedCallback() {
            @Override
            public void error(ErrorResp errorResp) {
                if(getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Keeps only the first two entries, the contact and our own id. For
                            // example, [contact, me, a, b] has size 4, so subList(2, 4) is cleared
                            // and [contact, me] remains, ready for another pick.
                            usersListString.subList(2, usersListString.size()).clear();
                            hideProgressDialog();
                            Snackbar.make(blockMeStatus, R.string.informer_error_in_requets, Snackbar.LENGTH_LONG).show();
                        }
                    });
                }
            }

            @Override
            public void created(RosterObject roomResp) {
                if(getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            String roomTopic;
                            // The response is cast to RoomResp, and an empty topic falls back to
                            // the generic group chat title.
                            if(!TextUtils.isEmpty(((RoomResp)roomResp).room.topic)) {
                                roomTopic = ((RoomResp)roomResp).room.topic;
                            } else {
                                roomTopic = getResources().getString(R.string.chat_screen_group_chat);
                            }
                            // Opens the new room by its returned id, then finishes this screen so
                            // going back does not return to the old chat's settings.
                            startActivity(Intents.getMessagingRoomActivity(
                                    getActivity(),
                                    ((RoomResp)roomResp).room.id,
                                    roomTopic, 2));
                            hideProgressDialog();
                            getActivity().finish();
                        }
                    });
                }
            }
        });
    }
}
