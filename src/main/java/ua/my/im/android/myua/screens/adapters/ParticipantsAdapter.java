/*
 * Shows a group chat's participants as a list: a title row, one row per member and a trailing
 * button that opens a contact picker for the room. The constructor resolves the room's admin and
 * member ids into ContactEntity objects through getContactInfo. The current user is built from the
 * stored own profile, and everyone else comes from a short-lived Realm lookup. Ids that resolve to
 * nothing are dropped. Because of the title row, adapter positions are shifted by one against the
 * users list, and getItemViewType and getItemCount keep that mapping.
 */
package ua.my.im.android.myua.screens.adapters;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import io.realm.Realm;
import io.realm.RealmList;

import java.util.ArrayList;

import ua.my.im.android.myua.R;
import ua.my.im.android.myua.helpers.Intents;
import ua.my.im.android.myua.helpers.PreferenceHelper;
import ua.my.im.android.myua.helpers.Utils;
import ua.my.im.android.myua.objects.realm.ChatUpdateRealm;
import ua.my.im.android.myua.objects.realm.ContactEntityRealm;
import ua.my.im.android.myua.objects.realm.StringRealm;
import ua.my.im.android.myua.objects.roster.ContactEntity;
import ua.my.im.android.myua.objects.roster.UserEntity;
import ua.my.im.android.myua.realm.MyUaRealmHelper;
import ua.my.im.android.myua.screens.activities.PickContactActivity;

public class ParticipantsAdapter extends RecyclerView.Adapter<ParticipantsAdapter.BaseViewHolder> {

    /**
     * ITEM_PARTICIPANTS marks the title row and ITEM_ADD_PARTICIPANTS the last row. Contact rows
     * get the base class's default type, 0, which falls into the else branch of
     * onCreateViewHolder.
     */
    public static int ITEM_ADMINS = 1;
    public static int ITEM_PARTICIPANTS = 2;
    public static int ITEM_ADD_PARTICIPANTS = 3;
    /**
     * Resolved members in the room's member order, without unresolvable ids, so users.get(i) is
     * shown at adapter position i + 1.
     */
    ArrayList<ContactEntity> users;
    /**
     * Admins are resolved the same way but are not drawn as rows; they are only handed out through
     * getAdmins.
     */
    ArrayList<ContactEntity> admins;
    private final ChatUpdateRealm room;
    private final Fragment fragment;
    private int imageSize;

    public ParticipantsAdapter(Fragment fragment,
                               ChatUpdateRealm roomRealm) {
        this.fragment = fragment;
        users = new ArrayList<>();
        admins = new ArrayList<>();
        this.room = roomRealm;
        RealmList<StringRealm> adminsIds = roomRealm.getRoom().getAdmins();
        RealmList<StringRealm> membersIds = roomRealm.getRoom().getMembers();
        for (StringRealm adminId : adminsIds) {
            ContactEntity admin = getContactInfo(adminId.getString());
            // A null result is skipped, so an id with no stored contact that is not the current
            // user leaves no entry.
            if (admin != null) admins.add(admin);
        }
        for (StringRealm memberId : membersIds) {
            ContactEntity member = getContactInfo(memberId.getString());
            if (member != null) users.add(member);
        }
        // Read once here and passed to every avatar load in onBindViewHolder.
        imageSize = fragment.getResources().getDimensionPixelSize(R.dimen.room_avatar_size);
    }

    // Builds the entry from the stored own profile for the current user, otherwise from the contacts database
    private ContactEntity getContactInfo(String id) {
        // Returns null when the fragment has no context, and the constructor then skips that id.
        if (fragment == null || fragment.getContext() == null) return null;
        ContactEntity contactEntity = null;
        UserEntity currentUser = PreferenceHelper.getIdUser();
        if (id.equals(currentUser.id)) {
            contactEntity = new ContactEntity();
            contactEntity.name = currentUser.name;
            contactEntity.userId = currentUser.id;
            // Thumbnail and photo are copied only when non-empty, so an empty stored value leaves
            // the entity field at its default.
            if (!TextUtils.isEmpty(currentUser.thumbnail)) contactEntity.thumbnail = currentUser.thumbnail;
            if (!TextUtils.isEmpty(currentUser.photo)) contactEntity.photo = currentUser.photo;
        } else {
            // A separate Realm is opened per lookup and closed below once the fields have been
            // copied into a plain ContactEntity, so the returned object does not need the Realm to
            // stay open.
            Realm realm = Realm.getInstance(MyUaRealmHelper.getRoomConfiguration(fragment.getContext()));
            ContactEntityRealm contactEntityRealm = realm.where(ContactEntityRealm.class).equalTo("userId", id).findFirst();
            if (contactEntityRealm != null) {
                contactEntity = new ContactEntity();
                contactEntity.name = contactEntityRealm.getName();
                contactEntity.id = contactEntityRealm.getId();
                contactEntity.userId = contactEntityRealm.getUserId();
                if (!TextUtils.isEmpty(contactEntityRealm.getThumbnail())) contactEntity.thumbnail = contactEntityRealm.getThumbnail();
                if (!TextUtils.isEmpty(contactEntityRealm.getPhoto())) contactEntity.photo = contactEntityRealm.getPhoto();
            }
            realm.close();
        }
        return contactEntity;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder holder;
        // The title row reuses the ITEM_PARTICIPANTS type and takes its text from a string
        // resource.
        if (viewType == ITEM_PARTICIPANTS) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.participant_title_type, parent, false);
            holder = new TitleViewHolder(v, R.string.chat_settings_participants);

        } else if (viewType == ITEM_ADD_PARTICIPANTS) {
            // The button is created in code without a layout file; ButtonViewHolder gives it
            // full-width layout params.
            Button button = new Button(parent.getContext());
            holder = new ButtonViewHolder(button);
        } else {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_contact, parent, false);
            holder = new ViewHolder(v);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(final BaseViewHolder baseHolder, int position) {
        // Only contact rows need binding, because the title and button holders set up their
        // content in their constructors.
        if (baseHolder instanceof ViewHolder) {
            final ViewHolder holder = (ViewHolder) baseHolder;

            // first row is the title
            final ContactEntity item = users.get(position-1);
            final UserEntity idUser = PreferenceHelper.getIdUser();

            holder.contactName.setText(item.name);
            // The current user's row shows the name plus a "you" suffix string, matched by userId
            // against the stored own profile.
            if (item.userId.equals(idUser.id)) {
                holder.contactName.setText(item.name + fragment.getString(R.string.chat_settings_you_suffix));
            }

            // With a thumbnail, the letter drawable is passed to the loader as the fallback image;
            // without one, the letter drawable is shown directly.
            if(!TextUtils.isEmpty(item.thumbnail)) {
                Utils.loadAvatarImage(holder.avatar, item.thumbnail, imageSize,
                        Utils.getTextDrawable(item.name, item.userId), 0);
            } else {
                holder.avatar.setImageDrawable(Utils.getTextDrawable(item.name, item.userId));
            }

        }
    }

    // Title first, "add participants" button last, participants in between
    @Override
    public int getItemViewType(int position) {
        return position == 0
                ? ITEM_PARTICIPANTS
                : (position == getItemCount() - 1) ? ITEM_ADD_PARTICIPANTS : super.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        // Adds two for the title row and the button row, so an empty member list still gives count
        // 2. For example, with 3 members, position 0 is the title, positions 1 to 3 are contacts
        // and position 4 is the button.
        return users.size() + 2;
    }

    public ArrayList<ContactEntity> getAdmins() {
        return admins;
    }

    /**
     * Common holder type so that one adapter can return title, button and contact holders.
     */
    public class BaseViewHolder extends RecyclerView.ViewHolder {

        public BaseViewHolder(View itemView) {
            super(itemView);
        }
    }

    public class ViewHolder extends BaseViewHolder {

        public ImageView avatar;
        public TextView contactName;
        public View rootView;

        public ViewHolder(View v) {
            super(v);
            avatar = (ImageView) v.findViewById(R.id.image_view_avatar);
            contactName = (TextView) v.findViewById(R.id.text_view_contact_name);
            rootView = v.findViewById(R.id.root_view);
        }
    }

    public class TitleViewHolder extends BaseViewHolder {

        /**
         * id is a string resource, and the cast requires the root of participant_title_type to be
         * a TextView.
         */
        public TitleViewHolder(View itemView, int id) {
            super(itemView);
            ((TextView) itemView).setText(id);
        }
    }

    public class ButtonViewHolder extends BaseViewHolder {

        public ButtonViewHolder(final Button button) {
            super(button);

            // These are needed because the button was created without a parent layout to supply
            // params.
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            button.setLayoutParams(params);
            button.setText(R.string.create_chat_add_users);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent pick = new Intent(button.getContext(), PickContactActivity.class);
                    // The room's feed id goes to the picker. Request code 100 brings the result
                    // back to the fragment's onActivityResult, not to the activity's.
                    pick.putExtra(Intents.EXTRA_ROOM_ID, room.getFeedId());
                    fragment.startActivityForResult(pick, 100);
                }
            });
        }

    }
}
