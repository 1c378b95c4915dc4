/*
 * Runs the chat screen for one venue. On resume, if the device is online, it sends a join request,
 * stores the returned history in a messages Realm and shows the room's messages oldest first. On
 * pause it sends a quit request. Incoming messages for the current room go into the same Realm and
 * the list is rebuilt, while venue update events replace the user list. The star menu item sends a
 * star or unstar request and changes state only after a successful response: it writes or deletes
 * the stored venue, swaps the icon and posts a VenueChangedStarEvent. connectDBSetupMessages opens
 * both Realms, so it must run before any method that queries them.
 */
package ua.my.im.android.myua.screens.venues;

import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import de.greenrobot.event.EventBus;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;

import ua.my.im.android.myua.BaseActivity;
import ua.my.im.android.myua.MyUaApplication;
import ua.my.im.android.myua.R;
import ua.my.im.android.myua.events.MessageSentEvent;
import ua.my.im.android.myua.events.UpdateChatUpdatesEvent;
import ua.my.im.android.myua.events.VenueChangedStarEvent;
import ua.my.im.android.myua.events.VenueUpdateEvent;
import ua.my.im.android.myua.helpers.Intents;
import ua.my.im.android.myua.helpers.PreferenceHelper;
import ua.my.im.android.myua.helpers.Utils;
import ua.my.im.android.myua.objects.RosterObjectHydrator;
import ua.my.im.android.myua.objects.realm.ContactEntityRealm;
import ua.my.im.android.myua.objects.realm.MessageRealm;
import ua.my.im.android.myua.objects.realm.VenueRealm;
import ua.my.im.android.myua.objects.roster.EnumConstants;
import ua.my.im.android.myua.objects.roster.JoinVenue;
import ua.my.im.android.myua.objects.roster.JoinVenueResp;
import ua.my.im.android.myua.objects.roster.MessageEntity;
import ua.my.im.android.myua.objects.roster.MessageReceived;
import ua.my.im.android.myua.objects.roster.QuitVenue;
import ua.my.im.android.myua.objects.roster.QuitVenueResp;
import ua.my.im.android.myua.objects.roster.StarVenue;
import ua.my.im.android.myua.objects.roster.StarVenueResp;
import ua.my.im.android.myua.objects.roster.UnstarVenue;
import ua.my.im.android.myua.objects.roster.UnstarVenueResp;
import ua.my.im.android.myua.objects.roster.UserEntity;
import ua.my.im.android.myua.objects.roster.VenueEntity;
import ua.my.im.android.myua.objects.roster.VenueUpdate;
import ua.my.im.android.myua.realm.MyUaRealmHelper;
import ua.my.im.android.myua.screens.fragments.BaseMessagingFragment;
import ua.my.im.android.myua.websocket.RosterCallback;

public class VenueMessagingFragment extends BaseMessagingFragment {

    /**
     * Deserialized from the EXTRA_VENUE argument in onCreate. Its starred flag picks both the menu
     * icon and whether a tap stars or unstars. Success callbacks and VenueChangedStarEvent keep
     * the flag current.
     */
    private VenueEntity venue;
    /**
     * Looked up in onCreateOptionsMenu. The star callbacks and the star event handler later change
     * its icon to match venue.starred.
     */
    MenuItem actionStar;

    /**
     * The args must hold EXTRA_VENUE, which onCreate reads. They must also hold the room id, title
     * and type keys that updateArguments reads.
     */
    public static VenueMessagingFragment getInstance(Bundle args) {
        VenueMessagingFragment fragment = new VenueMessagingFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        venue = (VenueEntity) getArguments().getSerializable(Intents.EXTRA_VENUE);

        // Without this, onCreateOptionsMenu is not called and the star item never appears.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_venue_messaging, menu);

        actionStar = menu.findItem(R.id.action_star);

        // A filled star means starred and an outline means not starred. The same mapping is used
        // everywhere the icon changes.
        if (venue.starred)
            actionStar.setIcon(R.drawable.ic_star_white_24dp);
        else
            actionStar.setIcon(R.drawable.ic_star_border_white_24dp);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        switch (item.getItemId()) {
            case R.id.action_star:
                // The tap toggles: a starred venue is unstarred, otherwise it is starred. The flag
                // and icon do not change here; they change only when the server replies.
                if (venue.starred)
                    unstarVenue();
                else
                    starVenue();
                break;
            default:
                // Any other item goes to the base fragment, and its return value is passed back.
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    /**
     * The handler reads only isStarred, not the event's room id. So every VenueChangedStarEvent,
     * including those this fragment posts itself, sets this venue's flag and icon.
     */
    public void onEventMainThread(final VenueChangedStarEvent venueChangedStarEvent) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    venue.starred = venueChangedStarEvent.isStarred();
                    if (venue.starred)
                        actionStar.setIcon(R.drawable.ic_star_white_24dp);
                    else
                        actionStar.setIcon(R.drawable.ic_star_border_white_24dp);
                }
            });
        }
    }

    private void starVenue() {
        final StarVenue starVenue = new StarVenue();
        // A fresh ref from the application is placed in the request and also passed to
        // sendClientTuple together with the callback.
        starVenue.ref = ((MyUaApplication)getActivity().getApplication()).getRef();
        starVenue.id = venue.id;
        ((MyUaApplication)getActivity().getApplication()).
                sendClientTuple(RosterObjectHydrator.generateBytesToSendFromObject(starVenue), starVenue.ref, false,
                        new RosterCallback<StarVenueResp>() {
                            @Override
                            public void success(StarVenueResp object) {
                                // If the fragment is detached or the response is null, the flag,
                                // the stored venue and the icon all stay as they were.
                                if (getActivity() != null && object != null) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            venue.starred = true;
                                            // Opens a short-lived Realm on the room configuration.
                                            // copyToRealmOrUpdate writes by primary key, so an
                                            // existing row for this venue is overwritten, not
                                            // duplicated.
                                            Realm realm = Realm.getInstance(MyUaRealmHelper.getRoomConfiguration(getActivity()));
                                            realm.beginTransaction();
                                            realm.copyToRealmOrUpdate(new VenueRealm(venue));
                                            realm.commitTransaction();
                                            realm.close();

                                            actionStar.setIcon(R.drawable.ic_star_white_24dp);
                                            // Subscribers receive the new state together with this
                                            // room's id.
                                            EventBus.getDefault().post(new VenueChangedStarEvent(true, getRoomId()));
                                        }
                                    });
                                }
                            }
                        });
    }

    private void unstarVenue() {
        final UnstarVenue unstarVenue = new UnstarVenue();
        unstarVenue.ref = ((MyUaApplication)getActivity().getApplication()).getRef();
        unstarVenue.id = venue.id;
        ((MyUaApplication)getActivity().getApplication()).
                sendClientTuple(RosterObjectHydrator.generateBytesToSendFromObject(unstarVenue), unstarVenue.ref, false,
                        new RosterCallback<UnstarVenueResp>() {
                            @Override
                            public void success(UnstarVenueResp object) {
                                if (getActivity() != null && object != null) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            venue.starred = false;
                                            Realm realm = Realm.getInstance(MyUaRealmHelper.getRoomConfiguration(getActivity()));
                                            realm.beginTransaction();
                                            // Unstarring deletes the stored venue row instead of
                                            // clearing a flag. If no row exists, the delete is
                                            // skipped and the transaction still commits.
                                            VenueRealm venueRealm = realm.where(VenueRealm.class).equalTo("id", venue.id).findFirst();
                                            if (venueRealm != null) {
                                                venueRealm.removeFromRealm();
                                            }
                                            realm.commitTransaction();
                                            realm.close();
                                            actionStar.setIcon(R.drawable.ic_star_border_white_24dp);
                                            EventBus.getDefault().post(new VenueChangedStarEvent(false, getRoomId()));
                                        }
                                    });
                                }
                            }
                        });
    }

    @Override
    public void updateArguments() {
        // Room id, title and type come from the arguments. connectDBSetupMessages later sets the
        // room type to the venue feed type.
        setRoomId(getArguments().getString(Intents.EXTRA_ROOM_ID));
        setRoomTitle(getArguments().getString(Intents.EXTRA_ROOM_TITLE));
        setRoomType(getArguments().getInt(Intents.EXTRA_ROOM_TYPE));
    }

    private Ringtone ringtone;

    /**
     * Venue messages database. It is opened in connectDBSetupMessages and closed in onDestroy, and
     * every message query here filters feedId by the room id.
     */
    private Realm messagesRealm;

    /**
     * Opened on the room configuration. getUserEntityById looks contacts up in it.
     */
    private Realm contactRealm;

    @Override
    protected void connectDBSetupMessages() {
        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        ringtone = RingtoneManager.getRingtone(getActivity().getApplicationContext(), notification);
        messagesRealm = Realm.getInstance(MyUaRealmHelper.getMessagesVenueConfiguration(getActivity()));
        contactRealm = Realm.getInstance(MyUaRealmHelper.getRoomConfiguration(getActivity()));
        // Deletes this room's stored messages, so the screen starts empty and is refilled from the
        // join history. It has to come after messagesRealm is opened above.
        removeAllMessages();
        setRoomType(EnumConstants.MESSAGE_FEED_TYPE_VENUE);
    }

    /**
     * Closes the two Realm instances that connectDBSetupMessages opened.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both Realms are assigned one after the other in connectDBSetupMessages, so the single
        // null check stands for both.
        if (messagesRealm != null) {
            messagesRealm.close();
            contactRealm.close();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen sends a quit request and ignores the response. onResume joins again.
        quitVenue(new RosterCallback<QuitVenueResp>() {
            @Override
            public void success(QuitVenueResp object) {
                // Do nothing.
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // When offline, only the info box is shown: no join is sent, no loading indicator appears,
        // and the stored messages are not refreshed.
        if (!Utils.haveInternet(getActivity())) {
            ((BaseActivity)getActivity()).showInfoBox(R.string.informer_app_no_connection);
        }
        else {
            ((BaseActivity)getActivity()).hideInfoBox();
            // The indicator stays visible until the join response has been handled on the UI
            // thread.
            showLoadingIndicator();
            joinVenueAndGetLastMessages();
        }
    }

    @Override
    protected void updateUnreadCount() {
    }

    private void joinVenueAndGetLastMessages(){
        JoinVenue request = new JoinVenue();
        request.ref = ((MyUaApplication) getActivity().getApplication()).getRef();
        // The join request uses the room id from the arguments, not venue.id.
        request.id = getRoomId();
        request.user = PreferenceHelper.getPublicUser();

        ((MyUaApplication) getActivity().getApplication()).sendClientTuple(RosterObjectHydrator.generateBytesToSendFromObject(request), request.ref, false, new RosterCallback<JoinVenueResp>() {
            @Override
            public void success(final JoinVenueResp joinVenueResp) {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The response supplies the room's users and its history. The history
                            // is stored first, then the whole room is read back from Realm and
                            // shown.
                            setRoomUsers(joinVenueResp.users);
                            addMessagesToRealm(joinVenueResp.history);
                            updateUiForExistingMessages();
                            hideLoadingIndicator();
                        }
                    });
                }
            }
        });
    }

    /**
     * Writes the whole history in one transaction. Because copyToRealmOrUpdate matches rows by
     * primary key, rejoining updates messages that are already stored instead of duplicating them.
     * An empty list commits an empty transaction.
     */
    private void addMessagesToRealm(ArrayList<MessageEntity> history) {
        messagesRealm.beginTransaction();
        for (MessageEntity message : history) {
            messagesRealm.copyToRealmOrUpdate(new MessageRealm(message, getRoomId()));
        }
        messagesRealm.commitTransaction();
    }

    @Override
    protected void updateUiForExistingMessages() {
        // Only this room's messages are read, sorted by created ascending so the oldest comes
        // first.
        RealmResults<MessageRealm> msgs = messagesRealm.where(MessageRealm.class).equalTo("feedId", getRoomId()).findAllSorted("created", Sort.ASCENDING);
        setMessages(msgs.subList(0, msgs.size()));
        updateAdapter(-1);
    }

    @Override
    protected void receiveMessages(boolean updateMessagesOnScrolling) {
        // There is no support of these functions for now.
    }

    /**
     * Updates for other venues are ignored. A match replaces the room's user list outright.
     */
    public void onEventMainThread(VenueUpdateEvent venueUpdateEvent) {
        VenueUpdate venueUpdate = venueUpdateEvent.getVenueUpdate();
        if (venueUpdate.id.equals(getRoomId())) {
            setRoomUsers(venueUpdate.users);
        }
    }

    /**
     * Removes only the first user whose id matches, then stops. If nothing matches, the list is
     * unchanged and setRoomUsers is not called.
     */
    private void removeUser(UserEntity user) {
        ArrayList<UserEntity> users = getRoomUsers();

        for (int i = 0; i < users.size(); i++) {
            UserEntity removeUser = users.get(i);
            if (removeUser.id.equals(user.id)) {
                users.remove(i);
                setRoomUsers(users);
                break;
            }
        }
    }

    /**
     * Appends without checking whether a user with the same id is already in the list.
     */
    private void addUser(UserEntity user) {
        ArrayList<UserEntity> users = getRoomUsers();
        users.add(user);
        setRoomUsers(users);
    }

    @Override
    public void messageReceived(MessageReceived messageReceived) {
        // Messages for any other feed are dropped.
        if (messageReceived.feedId.equals(getRoomId())) {
            final MessageRealm messageRealm = new MessageRealm(messageReceived.message, getRoomId());
            // The message is written inside the transaction. updateMessages then re-runs the room
            // query, so the list includes the new message before the last message is updated and
            // hiding the typing indicator is posted to the handler.
            messagesRealm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    realm.copyToRealmOrUpdate(messageRealm);
                    updateMessages();
                    updateLastMessageForRoom(true);
                    getHandler().post(hideTyping);
                }
            });
        }
    }

    /**
     * Returns early when detached; otherwise it also does nothing.
     */
    public void onEventMainThread(UpdateChatUpdatesEvent updateChatUpdatesEvent) {
        if (getActivity() == null) {
            return;
        }

    }

    @Override
    public void reconnect() {
    }

    /**
     * Deletes every stored message for the current room in one transaction, and skips the clear
     * when there are none. messagesRealm must already be open.
     */
    public void removeAllMessages() {
        messagesRealm.beginTransaction();
        RealmResults<MessageRealm> messages = messagesRealm.where(MessageRealm.class).equalTo("feedId", getRoomId()).findAll();
        if (messages != null && messages.size() > 0) {
            messages.clear();
        }
        messagesRealm.commitTransaction();
    }

    /**
     * Runs showSentReceivedMessage on the UI thread for every sent-message event.
     */
    public void onEventMainThread(MessageSentEvent event) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showSentReceivedMessage();
                }
            });
        }
    }

    @Override
    protected void removeMessagePreview(final MessageRealm messageToDelete) {
        messagesRealm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                getMessages().remove(getMessages().indexOf(messageToDelete));
                updateLastMessageForRoom();
            }
        });
    }

    @Override
    protected void loadMoreMessagesOnScroll(RecyclerView recyclerView, int dx, int dy) {
        // There is no support of these functions for now.
    }

    @Override
    protected UserEntity getUserEntityById(String id) {
        ContactEntityRealm contact = contactRealm.where(ContactEntityRealm.class).
                equalTo("userId", id).findFirst();
        UserEntity user = null;
        if (contact == null) {
            // Unknown contact: no user entity
        }
        else {
            user = new UserEntity();
            user.id = id;
            user.name = contact.getName();
            user.thumbnail = contact.getThumbnail();
        }
        return user;
    }

    @Override
    protected void updateMessages() {
        RealmResults<MessageRealm> msgs = messagesRealm.where(MessageRealm.class).equalTo("feedId", getRoomId()).findAllSorted("created", Sort.ASCENDING);
        setMessages(msgs.subList(0, msgs.size()));
    }

    /**
     * Block, unblock, spam and add-contact actions have no effect in a venue chat.
     */
    @Override
    public void unblockContact() {

    }

    @Override
    public void blockContact() {

    }

    @Override
    public void spamContact() {

    }

    @Override
    public void addContact() {

    }

    /**
     * Sends a QuitVenue request with a fresh ref, the room id and the public user. The caller's
     * callback receives the response.
     */
    public void quitVenue(RosterCallback<QuitVenueResp> callback) {
        QuitVenue request = new QuitVenue();
        request.ref = ((MyUaApplication) getActivity().getApplication()).getRef();
        request.id = getRoomId();
        request.user = PreferenceHelper.getPublicUser();
        ((MyUaApplication) getActivity().getApplication()).sendClientTuple(RosterObjectHydrator.generateBytesToSendFromObject(request), request.ref, false, callback);
    }
}
