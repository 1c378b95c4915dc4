/*
 * Shows one conversation feed (a one-to-one chat, a public chat or a group room) from two Realm
 * databases: one holds messages, the other holds room records and contacts. connectDBSetupMessages
 * opens both, shows the cached messages and then asks the server for newer ones through
 * receiveMessages. addMessages stores each reply through RealmMessageHelper and re-reads the
 * sorted list. Seen pointers go out through sendSeen, and incoming PointerEvents mark which of the
 * user's own messages carry the seen and delivered flags. EventBus handlers and the block,
 * unblock, spam and add actions redraw the contact boxes from the contact's stored status, and
 * both Realms must be opened before any of this runs.
 */
package ua.my.im.android.myua.screens.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import de.greenrobot.event.EventBus;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.List;

import ua.my.im.android.myua.BaseActivity;
import ua.my.im.android.myua.MyUaApplication;
import ua.my.im.android.myua.R;
import ua.my.im.android.myua.api.callers.ContactsCaller;
import ua.my.im.android.myua.events.ContactsChangedEvent;
import ua.my.im.android.myua.events.MessageSentEvent;
import ua.my.im.android.myua.events.PointerEvent;
import ua.my.im.android.myua.events.RoomChangedEvent;
import ua.my.im.android.myua.events.UpdateChatUpdatesEvent;
import ua.my.im.android.myua.events.UpdateUsersInSettingsEvent;
import ua.my.im.android.myua.events.UserStatusChangedEvent;
import ua.my.im.android.myua.helpers.Intents;
import ua.my.im.android.myua.helpers.LogHelper;
import ua.my.im.android.myua.helpers.PreferenceHelper;
import ua.my.im.android.myua.helpers.Utils;
import ua.my.im.android.myua.objects.RosterObjectHydrator;
import ua.my.im.android.myua.objects.realm.ChatUpdateRealm;
import ua.my.im.android.myua.objects.realm.ContactEntityRealm;
import ua.my.im.android.myua.objects.realm.MessageRealm;
import ua.my.im.android.myua.objects.realm.StringRealm;
import ua.my.im.android.myua.objects.roster.EnumConstants;
import ua.my.im.android.myua.objects.roster.ErrorResp;
import ua.my.im.android.myua.objects.roster.MessageReceived;
import ua.my.im.android.myua.objects.roster.Pointer;
import ua.my.im.android.myua.objects.roster.PointerResp;
import ua.my.im.android.myua.objects.roster.Retrieve;
import ua.my.im.android.myua.objects.roster.RetrieveResp;
import ua.my.im.android.myua.objects.roster.UserEntity;
import ua.my.im.android.myua.realm.MyUaRealmHelper;
import ua.my.im.android.myua.realm.RealmMessageHelper;
import ua.my.im.android.myua.realm.RealmRoomHelper;
import ua.my.im.android.myua.screens.activities.MessagingActivity;
import ua.my.im.android.myua.screens.listeners.BaseCallerCallback;
import ua.my.im.android.myua.screens.listeners.ObjectsUpdatedCallback;
import ua.my.im.android.myua.websocket.RosterCallback;

/**
 * Room id, title and type come from the fragment arguments through updateArguments, and nearly
 * every query below filters on that room id.
 */
public class MessagingFragment extends BaseMessagingFragment {

    /**
     * Set to false whenever a retrieve reply arrives.
     */
    private boolean loadingHistory;
    private boolean endReached;

    /**
     * Room record for this feed, matched on feedId in realmRoom. When it is null at setup, history
     * is not fetched, and group-room code that reads getRoom() cannot run.
     */
    private ChatUpdateRealm roomRealm;

    /**
     * Holds MessageRealm rows. It is opened in connectDBSetupMessages and closed in onDestroy, so
     * managed messages read from it are usable only between those two calls.
     */
    private Realm messagesRealm;
    /**
     * Holds ChatUpdateRealm and ContactEntityRealm rows and has the same open and close points as
     * messagesRealm.
     */
    private Realm realmRoom;

    /**
     * Filled by formUser only when setup finds a contact but no room record.
     */
    private UserEntity user;

    /**
     * Contact whose userId equals the room id. Its status picks the boxes shown, and its userId is
     * the target of the block, unblock, spam and add calls; null when no such contact is stored.
     */
    private ContactEntityRealm contactEntityRealm;

    /**
     * The bundle should hold the room id, title and type extras, because updateArguments reads
     * them back.
     */
    public static MessagingFragment getInstance(Bundle args) {

        MessagingFragment fragment = new MessagingFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reports the newest stored message from others as seen, but only if it is newer than the
        // seen time saved for this room.
        sendSeen();

        // Checks whether the user can still post in a group room; this needs roomRealm to be
        // loaded already.
        if (getRoomType() == EnumConstants.MESSAGE_FEED_TYPE_ROOM) {
            checkGroupForDeleted();
        }

        if (contactEntityRealm != null) {

            int status = contactEntityRealm.getStatus();
            // Any of these four statuses turns off sending here. showBlockUnblockBoxes draws the
            // fuller box layout when status or contact events arrive.
            if (status == EnumConstants.CONTACT_STATUS_BLOCKED || status == EnumConstants.CONTACT_STATUS_I_AM_BLOCKED || status == EnumConstants.CONTACT_STATUS_SPAMMER || status == EnumConstants.CONTACT_STATUS_I_AM_SPAMMER) {
                hideSendMessageBox();
            }

        }
    }

    /**
     * Only one-to-one and public feeds use pointers. The stored room record keeps the larger seen
     * and delivered times, so a stale pointer cannot move the marks back. Example: stored seen
     * 1000 and incoming seen 900 leaves 1000 stored and rewrites pointer.seen to 1000 before the
     * UI is updated.
     */
    public void onEventMainThread(final PointerEvent pointerEvent) {

        if (getActivity() == null) return;

        if (getRoomType() != EnumConstants.MESSAGE_FEED_TYPE_ROOM) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    Pointer pointer = pointerEvent.getPointer();

                    // Looks up the room record lazily, in case it did not exist at setup.
                    if(roomRealm == null) {
                        roomRealm = realmRoom.where(ChatUpdateRealm.class).equalTo("feedId", getRoomId()).findFirst();
                    }

                    // Pointers for other feeds are ignored, though the lookup above still runs.
                    if (pointer.feedId.equals(getRoomId())) {

                        // A managed object becomes invalid once its row is deleted, and writing to
                        // it would then fail.
                        if(roomRealm != null && roomRealm.isValid()) {

                            // Managed Realm objects can only be changed inside a write transaction
                            // on this Realm.
                            realmRoom.beginTransaction();
                            if (pointer.seen > roomRealm.getSeen()) {
                                roomRealm.setSeen(pointer.seen);
                            } else {
                                // The pointer takes the stored value so that updatePointerUI draws
                                // the mark at the later time.
                                pointer.seen = roomRealm.getSeen();
                                roomRealm.setSeen(roomRealm.getSeen());
                            }

                            // Delivered is only raised in storage; pointer.delivered keeps its
                            // incoming value for the UI.
                            if (pointer.delivered > roomRealm.getDelivered()) {
                                roomRealm.setDelivered(pointer.delivered);
                            }
                            realmRoom.copyToRealmOrUpdate(roomRealm);
                            realmRoom.commitTransaction();
                        }

                        updatePointerUI(pointer);
                        updateAdapter(-1);
                    }
                }
            });
        }
    }

    /**
     * The status carried by the event drives the block boxes directly, without re-reading the
     * contact.
     */
    public void onEventMainThread(UserStatusChangedEvent status) {

        if (getActivity() == null) return;

        if (getRoomType() != EnumConstants.MESSAGE_FEED_TYPE_ROOM) {
            showBlockUnblockBoxes(status.status);
        }
    }

    /**
     * Re-reads the contact after the contact list changes and redraws the boxes. It returns early
     * until getHandler is non-null.
     */
    public void onEventMainThread(ContactsChangedEvent event) {

        if (getActivity() == null) return;
        if (getRoomType() == EnumConstants.MESSAGE_FEED_TYPE_ROOM) return;

        if (getHandler() == null) return;


        contactEntityRealm = realmRoom.where(ContactEntityRealm.class).equalTo("userId", getRoomId()).findFirst();
        if(getRoomType() == EnumConstants.MESSAGE_FEED_TYPE_CHAT || getRoomType() == EnumConstants.MESSAGE_FEED_TYPE_CHAT_PUBLIC) {

            if (contactEntityRealm != null) {
                showBlockUnblockBoxes(contactEntityRealm.getStatus());
            } else {
                hideAddBlockBox();
                hideUnblockBox();
            }

        } else {
            hideAddBlockBox();
            hideUnblockBox();
        }


        // Once the user has marked this contact as a spammer, the conversation screen is closed.
        if (contactEntityRealm != null && contactEntityRealm.getStatus() == EnumConstants.CONTACT_STATUS_SPAMMER
                && getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    public void messageReceived(MessageReceived messageReceived) {

        // Messages for other feeds are left to other screens.
        if (messageReceived.feedId.equals(getRoomId())) {

            Log.e("photo", " --showSentReceivedMessage - messageReceived");

            if (getMessages() != null) {
                // True when the list was scrolled to its previous last item, since the new message
                // sits at the final index. Example: 20 messages with position 18 last visible
                // gives true.
                updateLastMessageForRoom(getmLayoutManager().findLastVisibleItemPosition() == getMessages().size() - 2);
            } else {
                updateLastMessageForRoom(true);
            }
            getHandler().post(hideTyping);

            // Only messages from others are reported as seen. The check also needs a public user
            // to exist, so without one no seen pointer is sent here.
            if (!messageReceived.message.origin.equals(PreferenceHelper.getIdUser().id)
                    && PreferenceHelper.getPublicUser() != null
                    && !messageReceived.message.origin.equals(PreferenceHelper.getPublicUser().id)) {
                sendSeen(messageReceived.message.created);
            }
        }
    }

    public void onEventMainThread(UpdateChatUpdatesEvent updateChatUpdatesEvent) {

        if (getActivity() == null) return;

    }

    /**
     * The first message sent into an empty feed loads the whole list. Otherwise the new message is
     * added to the list that is already shown.
     */
    public void onEventMainThread(final MessageSentEvent event) {

        if (getActivity() == null) return;

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                Log.e("photo", " --showSentReceivedMessage - onEventMainThread");

                if (getMessages() == null) {

                    setMessages(getLastMessages());

                } else {
                    showSentReceivedMessage();
                }
            }
        });
    }

    @Override
    public void reconnect() {

        // After a reconnect, fetches messages newer than the saved stop id rather than paging
        // older history.
        receiveMessages(false);
    }

    @Override
    public void updateArguments() {

        // Keys match those getInstance callers are expected to put in the bundle.
        setRoomId(getArguments().getString(Intents.EXTRA_ROOM_ID));
        setRoomTitle(getArguments().getString(Intents.EXTRA_ROOM_TITLE));
        setRoomType(getArguments().getInt(Intents.EXTRA_ROOM_TYPE));
    }

    @Override
    protected void removeMessagePreview(final MessageRealm messageToDelete) {

        // messageToDelete must belong to messagesRealm for removeFromRealm to work inside this
        // transaction.
        messagesRealm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                messageToDelete.removeFromRealm();
                getMessagesAdapterRecycler().notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);


    }

    @Override
    protected void connectDBSetupMessages() {

        // Both Realms are opened here. Every query in this class depends on them, and onDestroy
        // closes them.
        messagesRealm = Realm.getInstance(MyUaRealmHelper.getMessagesConfiguration(getActivity()));
        realmRoom = Realm.getInstance(MyUaRealmHelper.getRoomConfiguration(getActivity()));

        roomRealm = realmRoom.where(ChatUpdateRealm.class).equalTo("feedId", getRoomId()).findFirst();
        setRoomType(getRoomType());

        // Looks for a contact whose userId equals the room id. Only chat and public-chat feeds
        // show boxes for it; other feed types hide both boxes.
        contactEntityRealm = realmRoom.where(ContactEntityRealm.class).equalTo("userId", getRoomId()).findFirst();
        if(getRoomType() == EnumConstants.MESSAGE_FEED_TYPE_CHAT || getRoomType() == EnumConstants.MESSAGE_FEED_TYPE_CHAT_PUBLIC) {

            if (contactEntityRealm != null) {
                showBlockUnblockBoxes(contactEntityRealm.getStatus());
            } else {
                hideAddBlockBox();
                hideUnblockBox();
            }

        } else {
            hideAddBlockBox();
            hideUnblockBox();
        }


        // With a room record, cached messages are shown first and then the server is asked for
        // newer ones. Without one, only a stored contact is turned into user and the adapter is
        // told 0.
        if (roomRealm != null) {

            if (getRoomType() == EnumConstants.MESSAGE_FEED_TYPE_ROOM) {
                updateUsers();
            }

            setMessages(getLastMessages());
            updateUiForExistingMessages();

            receiveMessages(false);
        } else {

            if (contactEntityRealm != null) {

                formUser(contactEntityRealm);
                updateAdapter(0);
            }
        }
    }

    @Override
    public void onDestroy() {
        // After these closes, roomRealm, contactEntityRealm and any list from getLastMessages can
        // no longer be read.
        super.onDestroy();
        messagesRealm.close();
        realmRoom.close();
    }

    @Override
    protected void updateUnreadCount() {

    }

    /**
     * isPull asks for older history: a page of MESSAGES_LIMIT starting from the saved top id.
     * Otherwise the request continues from the saved stop id with count -1, or asks for one page
     * of MESSAGES_LIMIT when no stop id is saved yet, as on a first open.
     */
    @Override
    protected void receiveMessages(boolean isPull) {

        final Retrieve retrieve = new Retrieve();

        // The application supplies the ref, which is placed in the request and passed to
        // sendClientTuple with the encoded bytes.
        retrieve.ref = ((MyUaApplication) getActivity().getApplication()).getRef();

        retrieve.feedType = getRoomType();
        retrieve.feedId = getRoomId();
        retrieve.starred = false;

        if (isPull) {
            retrieve.top = PreferenceHelper.getTopIdForRoom(getRoomId());
            retrieve.stop = null;
            retrieve.count = MESSAGES_LIMIT;
        } else {
            retrieve.stop = PreferenceHelper.getStopIdForRoom(getRoomId());
            if (TextUtils.isEmpty(retrieve.stop)) {
                retrieve.count = MESSAGES_LIMIT;
            } else {
                retrieve.count = -1;
            }
        }

        ((MyUaApplication) getActivity().getApplication()).sendClientTuple(RosterObjectHydrator.generateBytesToSendFromObject(retrieve), retrieve.ref, false, new RosterCallback<RetrieveResp>() {
            // Only a success callback is given, so a failed request leaves pullLayout refreshing.
            @Override
            public void success(final RetrieveResp retrieveResp) {

                // The reply can arrive after the fragment has detached, and UI work needs the
                // activity's main thread.
                if(getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingHistory = false;

                            // A page shorter than 50 marks the end of the history. Example: 37
                            // messages returned sets endReached to true.
                            endReached = retrieveResp.messages.size() < MESSAGES_LIMIT;
                            if (retrieveResp.messages.size() > 0) {
                                addMessages(retrieveResp, isPull);
                            } else {
                                // An empty reply still reports the newest cached message as seen
                                // and refreshes the list.
                                if (getMessages() != null && getMessages().size() > 0) {
                                    sendSeen();
                                }
                                updateAdapter(-1);
                            }

                            pullLayout.setRefreshing(false);
                        }
                    });
                }
            }
        });
    }

    /**
     * Stores the reply through RealmMessageHelper, then re-reads the feed sorted by created. The
     * first and last ids become the saved top and stop ids, which drive the next pull and the next
     * refresh. Example: rows ordered a through z save a as top and z as stop.
     */
    private void addMessages(final RetrieveResp retrieveResp, final boolean isPull) {

        RealmMessageHelper.addMessages((MyUaApplication) getActivity().getApplication(), retrieveResp.messages, getRoomId(), new ObjectsUpdatedCallback() {
            @Override
            public void objectsUpdated(boolean success) {

                if(getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            setMessages(getLastMessages());

                            // Needs at least one stored message for this feed, because get(0) runs
                            // before the emptiness check below.
                            PreferenceHelper.saveTopId(getRoomId(), getMessages().get(0).getId());
                            PreferenceHelper.saveStopId(getRoomId(), getMessages().get(getMessages().size() - 1).getId());

                            if (getMessages() != null && getMessages().size() > 0) {
                                sendSeen();
                            }

                            // For non-room feeds, the seen and delivered marks are placed again
                            // from the stored room record over the freshly loaded rows.
                            if (roomRealm != null && getRoomType() != EnumConstants.MESSAGE_FEED_TYPE_ROOM) {

                                Pointer pointer = new Pointer();
                                pointer.seen = roomRealm.getSeen();
                                pointer.delivered = roomRealm.getDelivered();
                                pointer.feedType = getRoomType();
                                pointer.feedId = getRoomId();
                                updatePointerUI(pointer);
                            }

                            // The adapter argument depends on the reply. A short reply gives -1, a
                            // full older page gives MESSAGES_LIMIT, and a full newer page gives
                            // the last index. Example: 120 stored messages after a full refresh
                            // gives updateAdapter(119).
                            if (retrieveResp.messages.size() < MESSAGES_LIMIT) {
                                updateAdapter(-1);
                            } else {

                                if (isPull) {
                                    updateAdapter(MESSAGES_LIMIT);
                                } else {
                                    updateAdapter(getMessages().size() - 1);
                                }
                            }

                            hideLoadingIndicator();
                        }
                    });
                }
            }
        });
    }

    /**
     * Own id is the private user's id for chat and room feeds and the public user's id otherwise.
     * Among messages not sent by that id, the one with the largest created time is reported.
     * Example: saved seen 500 and newest 700 sends 700; if the newest is 500, nothing is sent.
     */
    private void sendSeen() {

        String myID;
        if (getRoomType() == EnumConstants.MESSAGE_FEED_TYPE_CHAT || getRoomType() == EnumConstants.MESSAGE_FEED_TYPE_ROOM) {
            myID = PreferenceHelper.getIdUser().id;
        } else {
            myID = PreferenceHelper.getPublicUser().id;
        }

        RealmResults<MessageRealm> list = messagesRealm.where(MessageRealm.class).equalTo("feedId", getRoomId()).notEqualTo("origin", myID).findAllSorted("created", Sort.ASCENDING);
        if (list != null && list.size() > 0) {

            MessageRealm messageRealm = list.last();
            long created = messageRealm.getCreated();
            if (created > PreferenceHelper.getSeenForRoom(getRoomId())) {
                sendSeen(created);
            }
        }
    }

    /**
     * Sends one seen pointer on a new thread. The saved seen time changes only on success, so a
     * failed send is retried by the next sendSeen() whose newest time is still above the saved
     * one.
     */
    private void sendSeen(long created) {

        if(getActivity() == null) return;

        final MyUaApplication application = (MyUaApplication) getActivity().getApplication();
        final Pointer pointer = new Pointer();
        pointer.ref = application.getRef();
        pointer.feedType = getRoomType();
        pointer.feedId = getRoomId();
        pointer.seen = created;

        new Thread(new Runnable() {
            @Override
            public void run() {
                application.sendClientTuple(RosterObjectHydrator.generateBytesToSendFromObject(pointer), pointer.ref, false, new RosterCallback<PointerResp>() {
                    @Override
                    public void success(PointerResp lastSeenResp) {
                        PreferenceHelper.setSeenForRoom(pointer.feedId, pointer.seen);

                        if(getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The server has accepted the pointer, so this room's unread
                                    // count is reset to zero.
                                    RealmRoomHelper.updateUnreadCount(getActivity(), 0, getRoomId());
                                }
                            });
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Moves the seen and delivered flags onto the user's own messages. Every flagged row in the
     * feed is cleared first; then the own message whose created time exactly equals each pointer
     * time gets that flag. When no own message has that exact time, no flag is set.
     */
    private void updatePointerUI(final Pointer pointer) {

        final long seen = pointer.seen;
        final long delivered = pointer.delivered;

        String myID;
        // Chooses own id the same way sendSeen() does, but from the pointer's feed type.
        if (pointer.feedType == EnumConstants.MESSAGE_FEED_TYPE_CHAT
                || pointer.feedType == EnumConstants.MESSAGE_FEED_TYPE_ROOM) {
            myID = PreferenceHelper.getIdUser().id;
        } else {
            myID = PreferenceHelper.getPublicUser().id;
        }
        final String ownId = myID;


        messagesRealm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {

                // The two condition groups cover rows in this feed that are flagged delivered or
                // flagged seen.
                RealmResults<MessageRealm> messagesPointers = realm.where(MessageRealm.class).equalTo("delivered", true).equalTo("feedId", getRoomId()).or().equalTo("seen", true).equalTo("feedId", getRoomId()).findAll();
                if (messagesPointers != null && messagesPointers.size() > 0) {

                    // Clearing both flags drops the first row from the live result, so the result
                    // shrinks by one each pass and the loop ends when it is empty.
                    while (messagesPointers.size() > 0) {

                        MessageRealm message = messagesPointers.first();
                        message.setSeen(false);
                        message.setDelivered(false);
                    }
                }

                MessageRealm newSeenPointer = realm.where(MessageRealm.class).equalTo("created", seen).equalTo("feedId", getRoomId()).equalTo("origin", ownId).findFirst();
                if (newSeenPointer != null) {
                    newSeenPointer.setSeen(true);
                }

                MessageRealm newDeliveredPointer = realm.where(MessageRealm.class).equalTo("created", delivered).equalTo("feedId", getRoomId()).equalTo("origin", ownId).findFirst();
                if (newDeliveredPointer != null) {
                    newDeliveredPointer.setDelivered(true);
                }

                updateAdapter(-1);
            }
        });
    }

    @Override
    protected void updateUiForExistingMessages() {

        // A cached list is shown at once. With no cached messages, the loading indicator appears
        // only when online, because no reply can come otherwise.
        if (getMessages() != null && getMessages().size() > 0) {
            LogHelper.d("REALM", "I already have some ROOMS");
            updateAdapter(-1);
        } else {
            if (Utils.haveInternet(getActivity())) {
                showLoadingIndicator();
            }
        }

        // The host activity must be a BaseActivity; its info box reports whether a connection is
        // present.
        if (!Utils.haveInternet(getActivity())) {
            ((BaseActivity) getActivity()).showInfoBox(R.string.informer_app_no_connection);
        } else {
            ((BaseActivity) getActivity()).hideInfoBox();
        }
    }

    @Override
    protected void loadMoreMessagesOnScroll(RecyclerView recyclerView, int dx, int dy) {

    }

    @Override
    protected UserEntity getUserEntityById(String id) {

        // Looks up members by userId in the contacts Realm. An unknown id yields an entity with
        // empty id, photo and thumbnail and the unknown-user name, never null.
        ContactEntityRealm userEntityRealm = realmRoom.where(ContactEntityRealm.class).equalTo("userId", id).findFirst();
        UserEntity userEntity = new UserEntity();
        if (userEntityRealm != null) {
            userEntity.id = userEntityRealm.getUserId();
            userEntity.name = userEntityRealm.getName();
            userEntity.photo = userEntityRealm.getPhoto();
            userEntity.thumbnail = userEntityRealm.getThumbnail();
        } else {
            userEntity.id = "";
            userEntity.name = getString(R.string.contact_unknown_user);
            userEntity.photo = "";
            userEntity.thumbnail = "";
        }

        return userEntity;
    }

    @Override
    protected void updateMessages() {
        setMessages(getLastMessages());
    }

    /**
     * Returns every stored message of the feed, oldest first, as a live Realm result rather than a
     * copy.
     */
    public List<MessageRealm> getLastMessages() {

        return messagesRealm.where(MessageRealm.class).equalTo("feedId", getRoomId()).findAllSorted("created", Sort.ASCENDING);
    }

    /**
     * Maps a contact status to the box layout. Every branch hides the progress dialog, which also
     * ends the spinner that the contact actions start.
     */
    private void showBlockUnblockBoxes(int userStatus) {

        switch (userStatus) {
            // A pending contact gets the add/block box with an empty text, and sending stays
            // allowed.
            case EnumConstants.CONTACT_STATUS_PENDING:

                showAddBlockBox();
                hideUnblockBox();
                hideProgressDialog();
                blockText.setText("");
                showSendMessageBox();

                unblockButton.setVisibility(View.GONE);


                break;
            case EnumConstants.CONTACT_STATUS_FRIEND:

                hideAddBlockBox();
                hideUnblockBox();
                hideProgressDialog();
                showSendMessageBox();
                unblockButton.setVisibility(View.GONE);

                break;
            // Blocked by the user: the button unblocks, and sending is hidden.
            case EnumConstants.CONTACT_STATUS_BLOCKED:

                hideAddBlockBox();
                showUnblockBox();
                hideProgressDialog();
                blockText.setText(R.string.informer_contact_blocked_user_message);

                unblockButton.setVisibility(View.VISIBLE);
                unblockButton.setText(R.string.contact_dialog_unblock);
                unblockButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        unblockContact();
                    }
                });

                hideSendMessageBox();

                break;
            // Blocked by the contact: the same button is relabelled and calls blockContact
            // instead.
            case EnumConstants.CONTACT_STATUS_I_AM_BLOCKED:

                hideAddBlockBox();
                showUnblockBox();
                hideProgressDialog();
                unblockButton.setVisibility(View.VISIBLE);
                blockText.setText(R.string.informer_contact_this_contact_blocked_you);

                unblockButton.setText(R.string.contact_dialog_block);
                unblockButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        blockContact();
                    }
                });

                hideSendMessageBox();
                break;
            // Both spam statuses only show a message, with no button, and sending is hidden.
            case EnumConstants.CONTACT_STATUS_SPAMMER:

                hideAddBlockBox();
                showUnblockBox();
                hideProgressDialog();
                blockText.setText(R.string.informer_contact_you_check_this_user_like_spam);

                hideSendMessageBox();
                unblockButton.setVisibility(View.GONE);
                break;
            case EnumConstants.CONTACT_STATUS_I_AM_SPAMMER:

                hideAddBlockBox();
                showUnblockBox();
                hideProgressDialog();
                blockText.setText(R.string.informer_contact_you_spammer_user);

                unblockButton.setVisibility(View.GONE);

                hideSendMessageBox();

                break;

            // Unknown statuses leave every box as it was.
            default:
                hideProgressDialog();
                break;
        }

    }

    /**
     * Posts to the UI thread because the contact callbacks may run off it; the snackbar is
     * anchored to the add_user_button view.
     */
    private void showErrorForResp() {

        if (getActivity() == null) return;

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                hideProgressDialog();

                Snackbar.make(getActivity().findViewById(R.id.add_user_button), R.string.informer_error_in_requets,
                        Snackbar.LENGTH_SHORT).setAction("Action", null).show();
            }
        });

    }

    /**
     * Re-reads the contact from realmRoom and redraws the boxes from its stored status, using the
     * same feed-type rule as setup.
     */
    private void showSuccessForResp() {

        if (getActivity() == null) return;

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                contactEntityRealm = realmRoom.where(ContactEntityRealm.class).equalTo("userId", getRoomId()).findFirst();
                if(getRoomType() == EnumConstants.MESSAGE_FEED_TYPE_CHAT || getRoomType() == EnumConstants.MESSAGE_FEED_TYPE_CHAT_PUBLIC) {

                    if (contactEntityRealm != null) {
                        showBlockUnblockBoxes(contactEntityRealm.getStatus());
                    } else {
                        hideAddBlockBox();
                        hideUnblockBox();
                    }

                } else {
                    hideAddBlockBox();
                    hideUnblockBox();
                }
            }
        });

    }

    /**
     * Needs a stored contact with a non-empty userId; otherwise only the error snackbar appears.
     */
    @Override
    public void unblockContact() {

        showProgressDialog();

        if(contactEntityRealm != null && !TextUtils.isEmpty(contactEntityRealm.getUserId())) {

            String userId = contactEntityRealm.getUserId();
            ContactsCaller.unblockContact(getActivity().getApplicationContext(), userId, updateContactCallback);
        } else {

            Snackbar.make(getActivity().findViewById(R.id.add_user_button), R.string.informer_error_in_requets,
                    Snackbar.LENGTH_SHORT).setAction("Action", null).show();
        }
    }

    /**
     * Shared by unblock, block and add: both results redraw from stored data on the UI thread.
     */
    private BaseCallerCallback updateContactCallback = new BaseCallerCallback() {
        @Override
        public void error(ErrorResp response) {
            showErrorForResp();
        }

        @Override
        public void success(){
            showSuccessForResp();
        }
    };

    @Override
    public void blockContact() {
        showProgressDialog();

        if(contactEntityRealm != null && !TextUtils.isEmpty(contactEntityRealm.getUserId())) {

            String userId = contactEntityRealm.getUserId();
            ContactsCaller.blockContact(getActivity().getApplicationContext(), userId, updateContactCallback);
        } else {

            Snackbar.make(getActivity().findViewById(R.id.add_user_button), R.string.informer_error_in_requets,
                    Snackbar.LENGTH_SHORT).setAction("Action", null).show();
        }
    }

    /**
     * On success the screen also closes, because a contact marked as spam is not kept open.
     */
    @Override
    public void spamContact() {
        showProgressDialog();

        if(contactEntityRealm != null && !TextUtils.isEmpty(contactEntityRealm.getUserId())) {

            String userId = contactEntityRealm.getUserId();
            ContactsCaller.addToSpamContact(getActivity().getApplicationContext(), userId, new BaseCallerCallback() {
                @Override
                public void error(ErrorResp response) {
                    showErrorForResp();
                }

                @Override
                public void success(){
                    showSuccessForResp();
                    if(getActivity() != null) {
                        getActivity().finish();
                    }
                }
            });

        } else {

            Snackbar.make(getActivity().findViewById(R.id.add_user_button), R.string.informer_error_in_requets,
                    Snackbar.LENGTH_SHORT).setAction("Action", null).show();
        }
    }

    @Override
    public void addContact() {
        showProgressDialog();

        if(contactEntityRealm != null && !TextUtils.isEmpty(contactEntityRealm.getUserId())) {

            String userId = contactEntityRealm.getUserId();
            ContactsCaller.addContact(getActivity().getApplicationContext(), userId, updateContactCallback);
        } else {

            Snackbar.make(getActivity().findViewById(R.id.add_user_button), R.string.informer_error_in_requets,
                    Snackbar.LENGTH_SHORT).setAction("Action", null).show();
        }
    }

    /**
     * Photo and thumbnail are copied only when the photo is non-empty, and are left unset
     * otherwise.
     */
    private void formUser(ContactEntityRealm contactEntityRealm) {

        user = new UserEntity();
        user.id = contactEntityRealm.getUserId();
        user.name = contactEntityRealm.getName();

        if (!TextUtils.isEmpty(contactEntityRealm.getPhoto())) {
            user.photo = contactEntityRealm.getPhoto();
            user.thumbnail = contactEntityRealm.getThumbnail();
        }
    }

    /**
     * Requests only members missing from the contacts database, and only ids that
     * addUserForLoadings() accepts. The loading marks are removed when the request ends.
     */
    private void updateUsers() {

        // Needs roomRealm and its room to be present; only the member ids are read here.
        RealmList<StringRealm> users = roomRealm.getRoom().getMembers();

        int size = users.size();

        final ArrayList<String> userIds = new ArrayList<>();

        for (int k = 0; k < size; k++) {

            ContactEntityRealm contactEntityRealm = realmRoom.where(ContactEntityRealm.class).equalTo("userId", users.get(k).getString()).findFirst();

            if (contactEntityRealm == null) {

                String userId = users.get(k).getString();
                if (addUserForLoadings(userId)) {
                    userIds.add(userId);
                }
            }
        }

        if (userIds.size() > 0) {
            ContactsCaller.getContactsByUserIds((MyUaApplication) getActivity().getApplication(), userIds, new BaseCallerCallback() {
                @Override
                public void error(ErrorResp response) {
                    // Both outcomes clear the loading marks and redraw, so no member stays marked
                    // as loading.
                    for (String userId : userIds) {
                        removeUserLoading(userId);
                    }
                    updateItemsUi();
                }

                @Override
                public void success() {

                    for (String userId : userIds) {
                        removeUserLoading(userId);
                    }

                    updateItemsUi();
                }
            });
        }
    }

    /**
     * Fetches members missing from the contacts Realm without loading marks. On success it records
     * the group as updated and posts UpdateUsersInSettingsEvent. When no member is missing, the
     * event is posted at once; on error nothing is posted.
     */
    private void silentUpdateOfUsers() {

        RealmList<StringRealm> users = roomRealm.getRoom().getMembers();

        int size = users.size();

        final ArrayList<String> userIds = new ArrayList<>();

        for (int k = 0; k < size; k++) {

            ContactEntityRealm contactEntityRealm = realmRoom.where(ContactEntityRealm.class).equalTo("userId", users.get(k).getString()).findFirst();

            if (contactEntityRealm == null) {
                userIds.add(users.get(k).getString());
            }
        }

        if (userIds.size() > 0) {
            ContactsCaller.getContactsByUserIds((MyUaApplication) getActivity().getApplication(), userIds, new BaseCallerCallback() {
                @Override
                public void error(ErrorResp response) {
                }

                @Override
                public void success() {

                    if(getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                PreferenceHelper.setUsersUpdatedForGroup(getRoomId(), true);
                                updateUiForExistingMessages();
                                EventBus.getDefault().post(new UpdateUsersInSettingsEvent());
                            }
                        });
                    }
                }
            });
        } else {

            EventBus.getDefault().post(new UpdateUsersInSettingsEvent());
        }


    }

    /**
     * Redraws on the UI thread, because the contact callbacks that call this may run elsewhere.
     */
    private void updateItemsUi() {

        if(getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateUiForExistingMessages();
                }
            });
        }
    }

    /**
     * For group rooms, reloads the room record and sets the title to the room's topic, or to the
     * default group-chat string when the topic is empty. It then rechecks read-only state, passes
     * the title to the host activity and fetches missing members.
     */
    public void onEventMainThread(RoomChangedEvent event) {

        if(getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (getRoomType() == EnumConstants.MESSAGE_FEED_TYPE_ROOM) {

                        roomRealm = realmRoom.where(ChatUpdateRealm.class).equalTo("feedId", getRoomId()).findFirst();

                        String roomTopic = getString(R.string.chat_screen_group_chat);

                        if (!TextUtils.isEmpty(roomRealm.getRoom().getTopic())) {
                            roomTopic = roomRealm.getRoom().getTopic();
                        }

                        setRoomTitle(roomTopic);

                        checkGroupForDeleted();
                        ((MessagingActivity) getActivity()).updateUserName(getRoomTitle());

                        silentUpdateOfUsers();
                    }
                }
            });
        }
    }

    /**
     * A read-only room hides sending and the settings menu item and shows the not-a-member text
     * with no button; otherwise both are restored. The host must be a MessagingActivity.
     */
    private void checkGroupForDeleted() {

        if (roomRealm.getRoom().isReadOnly()) {

            hideSendMessageBox();

            showUnblockBox();
            blockText.setText(R.string.informer_chat_not_group_member);
            unblockButton.setVisibility(View.GONE);

            ((MessagingActivity) getActivity()).hideSettingsMenuItem();
        } else {
            showSendMessageBox();
            hideUnblockBox();

            ((MessagingActivity) getActivity()).showSettingsItem();
        }
    }
}
