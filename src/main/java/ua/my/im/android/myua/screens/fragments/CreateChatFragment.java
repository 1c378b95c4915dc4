/*
 * Shows the user's friend contacts stored in Realm, filtered by the list type passed to
 * newInstance, and lets the user pick contacts to start a chat. onCreate reads the list type,
 * onViewCreated wires up the list, swipe refresh and submit button, and onActivityCreated opens
 * Realm and fills the list. A later refresh comes in through getObjectsUpdateAdapter, which
 * re-queries and, for list type 1, drops stale selections. Selected user ids build up in
 * mMultiSelector: one id opens a direct room, and several ids send a create-group request whose
 * response opens the new room. With list type 2 there are no checkboxes or button, and tapping a
 * row opens that chat at once.
 */
package ua.my.im.android.myua.screens.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.Iterator;

import ua.my.im.android.myua.BaseActivity;
import ua.my.im.android.myua.BaseFragment;
import ua.my.im.android.myua.MyUaApplication;
import ua.my.im.android.myua.R;
import ua.my.im.android.myua.api.callers.ChatUpdatesCaller;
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
import ua.my.im.android.myua.screens.listeners.RoomChangedCallback;
import ua.my.im.android.myua.screens.listeners.SwipeRefreshListener;

public class CreateChatFragment extends BaseFragment implements OnPullRefresh {
	private static final String TAG = "createGroupFragment";

	private SwipeRefreshLayout mSwipeRefreshLayout;
	private SwipeRefreshListener listener;

	private RecyclerView contactsRecyclerView;
	private ContactMultiSelectAdapter contactsAdapter;
	private RecyclerView.LayoutManager mLayoutManager;

	/**
	 * User ids of the selected contacts, in tap order; updateItem toggles ids, so an id appears at
	 * most once. createGroup hands this same list to the request as its members.
	 */
	private ArrayList<String> mMultiSelector = new ArrayList<>();

	/**
	 * Live query results that the adapter indexes directly; each reload replaces the reference,
	 * and updateAdapter then refreshes the adapter.
	 */
	private RealmResults<ContactEntityRealm> contacts;
	private Handler handler;

	private Realm realm;

	/**
	 * Chosen by newInstance: 2 means tap-to-open-chat mode, and any other value shows checkboxes
	 * and the submit button; stale selections are pruned only when the value is 1.
	 */
	private int listType;

	private View fabSubmit;

	/**
	 * Stores the list type in the fragment arguments, which the framework keeps when it recreates
	 * the fragment; onCreate reads it back from there.
	 */
	public static CreateChatFragment newInstance(final int listType) {
		Bundle args = new Bundle();
		args.putInt(Intents.EXTRA_LIST_TYPE, listType);
		CreateChatFragment fragment = new CreateChatFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public boolean needEventBus() {
		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handler = new Handler();
		setHasOptionsMenu(true);
		// Precondition: the fragment must be built through newInstance, since the arguments are
		// read without a null check.
		listType = getArguments().getInt(Intents.EXTRA_LIST_TYPE);
	}

	public void addListener(final SwipeRefreshListener listener) {
		this.listener = listener;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_group_chat, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.action_create_group:
				startGroupChatScreen();
				return true;

			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Nullable
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_create_group, container, false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		contactsRecyclerView = (RecyclerView) view.findViewById(R.id.list_contacts);
		Utils.setItemDecoratorToList(contactsRecyclerView);

		mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.activity_main_swipe_refresh_layout);

		mSwipeRefreshLayout.setColorSchemeResources(R.color.app_primary_color);
		// A swipe only forwards to the registered listener; with no listener the spinner keeps
		// turning until hideSwipeToRefresh is called.
		mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				if (listener != null) {
					listener.actionSwipeToRefresh();
				}
			}
		});

		mLayoutManager = new LinearLayoutManager(getActivity());
		contactsRecyclerView.setLayoutManager(mLayoutManager);
		// The spinner starts on and is switched off only through hideSwipeToRefresh, normally via
		// getObjectsUpdateAdapter after a refresh.
		mSwipeRefreshLayout.setRefreshing(true);

		fabSubmit = view.findViewById(R.id.fab_done);
		if (listType == 2) {
			fabSubmit.setVisibility(View.GONE);
		} else {
			fabSubmit.setVisibility(View.VISIBLE);
			fabSubmit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startGroupChatScreen();
				}
			});
			// Stays disabled until at least one contact is selected; the row click handler and
			// updateMultiSelect turn it on and off from then on.
			fabSubmit.setEnabled(false);
		}
	}

	@Override
	public void onActivityCreated(@Nullable final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Every query in this fragment goes through this instance, so it must be opened before the
		// first load; onDestroy closes it.
		realm = Realm.getInstance(MyUaRealmHelper.getRoomConfiguration(getActivity()));
		updateUIForExistsObjects();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		realm.close();
	}

	private void updateUIForExistsObjects() {
		contacts = getRealmContacts();
		updateAdapter();
	}

	/**
	 * Picks one of three states. If there are no contacts, list type 2 with an empty public user
	 * id shows the create-public-profile block, and any other case shows the empty view. If there
	 * are contacts, the list is shown. The call is skipped once the fragment is detached from its
	 * activity.
	 */
	private void updateAdapter() {
		Log.e("create", "updateAdapter()");
		if (getActivity() != null) {
			if (contacts == null || contacts.size() == 0) {
				if (listType == 2
						&& TextUtils.isEmpty(PreferenceHelper.getPublicUser().id)) {
					showCreatePublicUserBlock();
				} else {
					hideCreatePublicUserBlock();
					showEmptyView();
				}
			} else {
				hideCreatePublicUserBlock();
				// The adapter is created on the first non-empty load only; later loads just notify
				// it, because it reads the contacts field itself.
				if (this.contactsAdapter == null) {
					contactsAdapter = new ContactMultiSelectAdapter();
					contactsRecyclerView.setAdapter(contactsAdapter);
				} else {
					contactsAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	private void showCreatePublicUserBlock() {
		if (getActivity() != null && getView() != null) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					View view = getView();
					View content = view.findViewById(R.id.content);
					View emptyView = view.findViewById(R.id.empty_view);
					View emptyPublicUser = view.findViewById(R.id.public_user_empty);

					if (content != null) {
						content.setVisibility(View.GONE);
					}
					if (emptyView != null) {
						emptyView.setVisibility(View.GONE);
					}
					if (emptyPublicUser != null) {
						emptyPublicUser.setVisibility(View.VISIBLE);
					}

					// The button listener is set again each time the block is shown; its lookup is
					// not null-checked, unlike the three views above.
					view.findViewById(R.id.create_public_profile_button).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							startActivity(Intents.getProfileActivity(getActivity(), Intents.PUBLIC_PROFILE_CREATE));
						}
					});
				}
			});
		}
	}

	private void hideCreatePublicUserBlock() {
		if (getActivity() != null && getView() != null) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					View view = getView();
					View content = view.findViewById(R.id.content);
					View emptyView = view.findViewById(R.id.empty_view);
					View emptyPublicUser = view.findViewById(R.id.public_user_empty);

					if (content != null) {
						content.setVisibility(View.VISIBLE);
					}
					if (emptyView != null) {
						emptyView.setVisibility(View.GONE);
					}
					if (emptyPublicUser != null) {
						emptyPublicUser.setVisibility(View.GONE);
					}
				}
			});
		}
	}

	/**
	 * Branches on selection size. With one id, the contact is looked up and a room opens with type
	 * 1. With two or more, a group is created on the server. With none, a toast asks the user to
	 * pick friends. finish() does not detach the fragment at once, so getActivity() still returns
	 * the activity inside startActivity.
	 */
	public void startGroupChatScreen() {
		if (mMultiSelector.size() == 1) {
			ContactEntityRealm item = realm.where(ContactEntityRealm.class).equalTo("userId", mMultiSelector.get(0)).findFirst();
			getActivity().finish();
			startActivity(Intents.getMessagingRoomActivity(
					getActivity(),
					item.getUserId(),
					item.getName(),
					1
			));
		} else if (mMultiSelector.size() > 1) {
			createGroup();
		} else {
			Toast.makeText(getActivity(), R.string.informer_contact_select_friends_to_start, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Builds the create request: the application's ref, an empty topic, the selected ids as
	 * members and no admins. It is sent only when a connection is available; otherwise a snackbar
	 * reports it and no progress dialog is shown.
	 */
	private void createGroup() {
		Room room = new Room();
		room.ref = ((MyUaApplication) getActivity().getApplication()).getRef();

		RoomEntity roomEntity = new RoomEntity();
		roomEntity.topic = "";
		roomEntity.members = mMultiSelector;
		roomEntity.admins = new ArrayList<>();

		room.room = roomEntity;

		if (Utils.haveInternet(getActivity())) {
			showProgressDialog();
			ChatUpdatesCaller.createGroup(((MyUaApplication) getActivity().getApplication()), room, new RoomChangedCallback() {
				@Override
				public void error(ErrorResp errorResp) {
					// The callback may run after the fragment has left its activity, so the UI
					// work is posted to the UI thread only when the activity is still there.
					if (getActivity() != null) {
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								hideProgressDialog();
								Snackbar.make(contactsRecyclerView, R.string.informer_error_in_requets, Snackbar.LENGTH_LONG).show();
							}
						});
					}
				}

				@Override
				public void created(final RosterObject result) {
					final RoomResp roomResp = (RoomResp) result;

					if (getActivity() != null) {
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								String roomTopic;
								// A room with an empty topic gets the generic group-chat title
								// instead, so the next screen never shows a blank name.
								if (!TextUtils.isEmpty(roomResp.room.topic)) {
									roomTopic = roomResp.room.topic;
								} else {
									roomTopic = getResources().getString(R.string.chat_screen_group_chat);
								}
								startActivity(Intents.getMessagingRoomActivity(
										getActivity(),
										roomResp.room.id,
										roomTopic,
										2
								));
								hideProgressDialog();
								getActivity().finish();
							}
						});
					}
				}
			});
		} else {
			Snackbar.make(contactsRecyclerView, R.string.informer_app_no_connection, Snackbar.LENGTH_LONG).show();
		}
	}

	/**
	 * Maps each id to a UserEntity built from the matching Realm contact; photo and thumbnail are
	 * copied only when the photo is non-empty, so a thumbnail without a photo is dropped.
	 */
	private ArrayList<UserEntity> getUsersFromId(ArrayList<String> members) {
		ArrayList<UserEntity> users = new ArrayList<>();
		for (String memberId : members) {
			ContactEntityRealm contactEntityRealm = realm.allObjects(ContactEntityRealm.class).where().equalTo("userId", memberId).findFirst();
			UserEntity user = new UserEntity();
			user.id = contactEntityRealm.getUserId();
			user.name = contactEntityRealm.getName();
			if (!TextUtils.isEmpty(contactEntityRealm.getPhoto())) {
				user.photo = contactEntityRealm.getPhoto();
				user.thumbnail = contactEntityRealm.getThumbnail();
			}
			users.add(user);
		}
		return users;
	}

	/**
	 * Toolbar title for the selection: a count of 3 fills the format string with 3, while 0 uses
	 * the plain unnumbered string.
	 */
	private String participants(int count) {
		return count > 0 ? getString(R.string.create_chat_members_of_chat_format, count) : getString(R.string.create_chat_members_of_chat);
	}

	/**
	 * Entry point after an external refresh: re-query, rebind, stop the spinner, then for list
	 * type 1 reconcile the selection with the new results.
	 */
	public void getObjectsUpdateAdapter() {
		contacts = getRealmContacts();
		updateAdapter();
		hideSwipeToRefresh();
		if (listType == 1) {
			updateMultiSelect();
		}
	}

	private void updateMultiSelect() {
		// Drop selections whose contacts are no longer in the list
		Iterator<String> iterator = mMultiSelector.iterator();
		while (iterator.hasNext()) {
			String user = iterator.next();
			// Queries within the current results, so an id is kept only if its contact still
			// matches the friend filter. For example, a selected friend who was removed from
			// friends is deselected here.
			if (contacts.where().equalTo("userId", user).findAll().size() < 1) {
				iterator.remove();
			}
		}

		if (getActivity() != null) {
			((BaseActivity) getActivity()).getToolbar()
					.setTitle(participants(mMultiSelector.size()));
		}

		// Keeps the submit button in step with the pruned selection, as the row click handler does
		// after each tap.
		if (mMultiSelector.size() == 0) {
			fabSubmit.setEnabled(false);
		} else {
			fabSubmit.setEnabled(true);
		}
	}

	/**
	 * Loads the friend contacts of the current list type from Realm
	 *
	 * @return RealmResults<ContactEntityRealm> contacts sorted by name
	 */
	private RealmResults<ContactEntityRealm> getRealmContacts() {
		// Only rows with a user id, the fragment's profile type and friend status are loaded; the
		// results are then ordered by the nameSearch field, ascending.
		RealmResults<ContactEntityRealm> contactResults = realm.allObjects(ContactEntityRealm.class).where()
				.isNotNull("userId")
				.equalTo("profileType", listType)
				.equalTo("status", EnumConstants.CONTACT_STATUS_FRIEND)
				.findAll();
		contactResults.sort("nameSearch", Sort.ASCENDING);
		return contactResults;
	}

	public void hideSwipeToRefresh() {
		mSwipeRefreshLayout.setRefreshing(false);
	}

	@Override
	public void showSwipeToRefresh() {
		mSwipeRefreshLayout.setRefreshing(true);
	}

	private class ContactsHolder extends RecyclerView.ViewHolder {

		private ImageView avatar;
		private TextView contactName;
		private AppCompatCheckBox selectedIndicator;
		private View view;
		private TextView infoOpenChat;

		public ContactsHolder(View itemView) {
			super(itemView);
			view = itemView.findViewById(R.id.root_view);
			avatar = (ImageView) itemView.findViewById(R.id.image_view_avatar);
			contactName = (TextView) itemView.findViewById(R.id.text_view_contact_name);
			infoOpenChat = (TextView) itemView.findViewById(R.id.info_open_chat);
			selectedIndicator = (AppCompatCheckBox) itemView.findViewById(R.id.selected_indicator);
			// The checkbox only shows the state; the row click is the only thing that toggles a
			// selection.
			selectedIndicator.setClickable(false);
		}
	}

	private class ContactMultiSelectAdapter extends RecyclerView.Adapter<ContactsHolder> {

		@Override
		public ContactsHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.list_item_contact_multiselect, parent, false);
			return new ContactsHolder(view);
		}

		@Override
		public void onBindViewHolder(final ContactsHolder holder, int position) {
			// Positions index the contacts field, so this relies on the adapter being notified
			// whenever that field is replaced.
			ContactEntityRealm contactEntity = contacts.get(position);

			final String contactUserId = contactEntity.getUserId();
			final String contactName = contactEntity.getName();

			// With a photo, the image loads and the lettered text drawable serves as its
			// placeholder; without a photo, only the text drawable is shown.
			if (!TextUtils.isEmpty(contactEntity.getPhoto())) {
				Utils.loadAvatarImage(
						holder.avatar,
						contactEntity.getPhoto(),
						getResources().getDimensionPixelSize(R.dimen.room_avatar_size),
						Utils.getTextDrawable(contactEntity.getName(), contactEntity.getId()),
						0
				);
			} else {
				holder.avatar.setImageDrawable(
						Utils.getTextDrawable(contactEntity.getName(), contactEntity.getId())
				);
			}

			holder.contactName.setText(contactEntity.getName());
			// Holders are recycled, so the checked state is set on every bind from the selection
			// list instead of being left from an earlier row.
			if (hasItem(contactUserId)) {
				holder.selectedIndicator.setChecked(true);
			} else {
				holder.selectedIndicator.setChecked(false);
			}

			if (listType == 2) {
				holder.infoOpenChat.setVisibility(View.VISIBLE);
				holder.selectedIndicator.setVisibility(View.GONE);
			} else {
				holder.infoOpenChat.setVisibility(View.GONE);
				holder.selectedIndicator.setVisibility(View.VISIBLE);
			}

			holder.view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					BaseActivity act = (BaseActivity) getActivity();
					if (listType == 2) {
						startActivity(Intents.getMessagingRoomActivity(getActivity(),
								contactUserId,
								contactName,
								4
						));
						getActivity().finish();
					} else {
						// updateItem reports whether the tap removed the id, so a true result
						// unchecks the row and a false result checks it.
						if (updateItem(contactUserId)) {
							holder.selectedIndicator.setChecked(false);
						} else {
							holder.selectedIndicator.setChecked(true);
						}

						if (mMultiSelector.size() == 0) {
							fabSubmit.setEnabled(false);
						} else {
							fabSubmit.setEnabled(true);
						}

						if (act != null) {
							act.getToolbar()
									.setTitle(participants(mMultiSelector.size()));
						}
					}
				}
			});
		}

		/**
		 * Toggles an id. With selection [a, b], toggling b removes it and returns true; toggling c
		 * appends it, giving [a, c], and returns false. The break right after the removal ends the
		 * for-each loop before its iterator can see that the list changed.
		 */
		private boolean updateItem(String userId) {
			boolean removed = false;
			for (String user : mMultiSelector) {
				if (user.equals(userId)) {
					mMultiSelector.remove(user);
					removed = true;
					break;
				}
			}
			if (!removed) {
				mMultiSelector.add(userId);
			}
			return removed;
		}

		/**
		 * Linear scan by string equality; selections stay small enough for this to run on every
		 * bind.
		 */
		private boolean hasItem(String userId) {
			boolean isAdded = false;
			for (String user : mMultiSelector) {
				if (user.equals(userId)) {
					isAdded = true;
					break;
				}
			}
			return isAdded;
		}

		@Override
		public int getItemCount() {
			// The adapter is only created once contacts is non-empty, and it reads the current
			// field each time, so a reload is reflected after notifyDataSetChanged.
			return contacts.size();
		}
	}
}
