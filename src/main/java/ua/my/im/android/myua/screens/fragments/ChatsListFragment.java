package ua.my.im.android.myua.screens.fragments;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.Locale;

import ua.my.im.android.myua.BaseFragment;
import ua.my.im.android.myua.R;
import ua.my.im.android.myua.api.ApiConstants;
import ua.my.im.android.myua.events.MessageReceivedEvent;
import ua.my.im.android.myua.helpers.Intents;
import ua.my.im.android.myua.helpers.PreferenceHelper;
import ua.my.im.android.myua.helpers.Utils;
import ua.my.im.android.myua.objects.realm.ChatUpdateRealm;
import ua.my.im.android.myua.objects.realm.ContactEntityRealm;
import ua.my.im.android.myua.objects.realm.MessageRealm;
import ua.my.im.android.myua.objects.realm.RoomRealm;
import ua.my.im.android.myua.objects.realm.StringRealm;
import ua.my.im.android.myua.objects.roster.EnumConstants;
import ua.my.im.android.myua.realm.MyUaRealmHelper;
import ua.my.im.android.myua.screens.listeners.UpdateChatInfoListener;

/**
 * Chat feeds of one tab, newest first: listType 1 lists private chats (feed types 1 and 4), 2
 * lists groups. Rows show title, avatar, last message or typing, time, delivered/seen mark of my
 * last message and the unread count.
 */
public class ChatsListFragment extends BaseFragment {

    private int listType;
    private UpdateChatInfoListener listener;
    private String openedRoom = "";
    private int unreadCount;
    private Realm realm;
    private RealmResults<ChatUpdateRealm> chats;
    private RecyclerView chatsRecyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ChatsAdapter adapter;

    public static ChatsListFragment newInstance(int listType) {
        Bundle bundle = new Bundle();
        bundle.putInt(Intents.EXTRA_LIST_TYPE, listType);
        ChatsListFragment fragment = new ChatsListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    public void addListener(UpdateChatInfoListener listener) {
        this.listener = listener;
    }

    /**
     * Feed id of the chat opened from this list, "" once the list is shown again.
     */
    public String getOpenedRoom() {
        return openedRoom;
    }

    /**
     * Total unread of the list as last loaded (0 before the first load).
     */
    public int getUnreadCount() {
        return unreadCount;
    }

    @Override
    public boolean needEventBus() {
        return true;
    }

    /**
     * A message for a stored chat only moves its top and unread count in Realm.
     */
    public void onEventMainThread(MessageReceivedEvent event) {
        getObjectsUpdateAdapter();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listType = getArguments().getInt(Intents.EXTRA_LIST_TYPE);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_chats_list, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        chatsRecyclerView = (RecyclerView) view.findViewById(R.id.list_chats);
        chatsRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        Utils.setItemDecoratorToList(chatsRecyclerView);

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.activity_main_swipe_refresh_layout);
        swipeRefreshLayout.setColorSchemeResources(R.color.app_primary_color);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The list is redrawn when the tab reloads the chats; the spinner does not wait.
                if (listener != null) listener.updateChatlist();
                swipeRefreshLayout.setRefreshing(false);
            }
        });

        view.findViewById(R.id.fab_create_chat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(Intents.getCreateGroupActivity(getActivity(), EnumConstants.PROFILE_TYPE_MAIN));
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        realm = Realm.getInstance(MyUaRealmHelper.getRoomConfiguration(getActivity()));
    }

    @Override
    public void onResume() {
        super.onResume();
        openedRoom = "";
        getObjectsUpdateAdapter();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (realm != null) {
            realm.close();
            realm = null;
        }
    }

    /**
     * Queries the feeds again, recounts the unread total for the tab and redraws the list.
     */
    public void getObjectsUpdateAdapter() {
        if (realm == null || getActivity() == null || getView() == null) return;
        if (listType == 1) {
            chats = realm.where(ChatUpdateRealm.class).equalTo("hide", false)
                    .beginGroup().equalTo("feedType", 1).or().equalTo("feedType", 4).endGroup()
                    .findAllSorted("topCreated", Sort.DESCENDING);
        } else {
            chats = realm.where(ChatUpdateRealm.class).equalTo("hide", false).equalTo("feedType", 2)
                    .findAllSorted("topCreated", Sort.DESCENDING);
        }
        unreadCount = 0;
        for (ChatUpdateRealm chat : chats) {
            unreadCount += chat.getUnread();
        }
        if (listener != null) listener.updateUnreadForTab(listType - 1, unreadCount);

        if (chats.size() == 0) {
            showEmptyView();
        } else {
            hideEmptyView();
        }
        if (adapter == null) {
            adapter = new ChatsAdapter();
            chatsRecyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    private String lastMessageText(MessageRealm top) {
        if (top.getType() == EnumConstants.MESSAGE_TYPE_SYSTEM) {
            ArrayList<String> params = new ArrayList<>();
            if (top.getSystemMessageParams() != null) {
                for (StringRealm param : top.getSystemMessageParams()) {
                    params.add(param.getString());
                }
            }
            return Utils.getSystemMessageFormatted(getActivity().getApplication(), top.getSystemMessageType(), params);
        }
        if (top.getKind() == EnumConstants.MESSAGE_KIND_STICKER) {
            return getString(R.string.message_sticker);
        }
        if (!TextUtils.isEmpty(top.getPayload())) {
            return top.getPayload();
        }
        return getString(top.getMedia() != null && top.getMedia().size() > 0 ? R.string.message_image : R.string.message_location);
    }

    class ChatsAdapter extends RecyclerView.Adapter<ChatsAdapter.ViewHolder> {

        private int imageSize = getResources().getDimensionPixelSize(R.dimen.room_avatar_size);

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_chat, parent, false));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            ChatUpdateRealm item = chats.get(position);
            final String feedId = item.getFeedId();
            final int feedType = item.getFeedType();
            String title;
            String picture = null;
            if (feedType == EnumConstants.MESSAGE_FEED_TYPE_ROOM) {
                RoomRealm room = item.getRoom();
                title = room != null && !TextUtils.isEmpty(room.getTopic()) ? room.getTopic() : getString(R.string.chat_screen_group_chat);
                if (room != null) picture = room.getPicture();
            } else if (ApiConstants.SYSTEM_USER_ID.equals(feedId)) {
                title = getString(R.string.contact_system_messages);
            } else {
                ContactEntityRealm contact = realm.where(ContactEntityRealm.class).equalTo("userId", feedId).findFirst();
                title = contact != null ? contact.getName() : getString(R.string.contact_unknown_user);
                if (contact != null) picture = contact.getThumbnail();
            }
            final String finalTitle = title;
            holder.title.setText(title);

            Drawable letters = Utils.getTextDrawable(title, feedId);
            if (!TextUtils.isEmpty(picture)) {
                Utils.loadAvatarImage(holder.avatar, picture, imageSize, letters, 0);
            } else {
                Glide.clear(holder.avatar);
                holder.avatar.setImageDrawable(letters);
            }

            MessageRealm top = item.getTop();
            if (item.isTyping()) {
                holder.lastMessage.setText(R.string.message_typing);
            } else {
                holder.lastMessage.setText(top != null ? lastMessageText(top) : "");
            }
            holder.time.setText(top != null ? Utils.getCalendarStringForChatUpdates(getActivity(), item.getTopCreated(), Locale.getDefault()) : "");

            // Marks only for my own last message.
            String myId = feedType == EnumConstants.MESSAGE_FEED_TYPE_CHAT_PUBLIC ? PreferenceHelper.getPublicUser().id : PreferenceHelper.getIdUser().id;
            holder.status.setText("");
            if (top != null && top.getOrigin() != null && top.getOrigin().equals(myId)) {
                if (item.getSeen() >= top.getCreated()) {
                    holder.status.setText(R.string.message_seen);
                } else if (item.getDelivered() >= top.getCreated()) {
                    holder.status.setText(R.string.message_delivered);
                }
            }

            if (item.getUnread() > 0) {
                holder.unread.setVisibility(View.VISIBLE);
                holder.unread.setText(Utils.unreadCountString(item.getUnread()));
            } else {
                holder.unread.setVisibility(View.GONE);
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openedRoom = feedId;
                    startActivity(Intents.getMessagingRoomActivity(getActivity(), feedId, finalTitle, feedType));
                }
            });
        }

        @Override
        public int getItemCount() {
            return chats.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            ImageView avatar;
            TextView title;
            TextView time;
            TextView lastMessage;
            TextView status;
            TextView unread;

            ViewHolder(View v) {
                super(v);
                avatar = (ImageView) v.findViewById(R.id.chat_avatar);
                title = (TextView) v.findViewById(R.id.chat_title);
                time = (TextView) v.findViewById(R.id.chat_time);
                lastMessage = (TextView) v.findViewById(R.id.chat_last_message);
                status = (TextView) v.findViewById(R.id.chat_status);
                unread = (TextView) v.findViewById(R.id.chat_unread);
            }
        }
    }
}
