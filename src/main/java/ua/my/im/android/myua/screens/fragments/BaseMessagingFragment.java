/*
 * Runs the shared chat screen for a room. It binds the message list, the input box, the sticker
 * panel, the location checkbox and the add/block bars, and leaves loading, storing and contact
 * actions to subclasses through abstract hooks. Event-bus events for received messages, typing,
 * network and socket authentication are moved onto the UI thread and routed into those hooks or
 * into the typing indicator. Outgoing text, stickers, locations and images are built with
 * MessageBuilder and passed to MessageCaller, and the inner adapter renders the shared messages
 * list. The call order matters: onCreate runs updateArguments and creates the handler,
 * onViewCreated binds the views, and onActivityCreated loads messages and builds the typing object
 * that sendTyping sends.
 */
package ua.my.im.android.myua.screens.fragments;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import io.realm.Realm;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import ua.my.im.android.myua.BaseActivity;
import ua.my.im.android.myua.BaseFragment;
import ua.my.im.android.myua.MyUaApplication;
import ua.my.im.android.myua.R;
import ua.my.im.android.myua.api.ApiConstants;
import ua.my.im.android.myua.api.callers.ContactsCaller;
import ua.my.im.android.myua.api.callers.MessageCaller;
import ua.my.im.android.myua.events.MessageChangedEvent;
import ua.my.im.android.myua.events.MessageReceivedEvent;
import ua.my.im.android.myua.events.NetworkConnectedEvent;
import ua.my.im.android.myua.events.TypingEvent;
import ua.my.im.android.myua.events.UserAuthenticatedOnWSEvent;
import ua.my.im.android.myua.helpers.AlertUtils;
import ua.my.im.android.myua.helpers.Constants;
import ua.my.im.android.myua.helpers.FileUtils;
import ua.my.im.android.myua.helpers.Intents;
import ua.my.im.android.myua.helpers.PermissionHelper;
import ua.my.im.android.myua.helpers.PreferenceHelper;
import ua.my.im.android.myua.helpers.Utils;
import ua.my.im.android.myua.objects.MessageBuilder;
import ua.my.im.android.myua.objects.RosterObjectHydrator;
import ua.my.im.android.myua.objects.realm.ContactEntityRealm;
import ua.my.im.android.myua.objects.realm.MediaEntityRealm;
import ua.my.im.android.myua.objects.realm.MessageRealm;
import ua.my.im.android.myua.objects.realm.StringRealm;
import ua.my.im.android.myua.objects.roster.EnumConstants;
import ua.my.im.android.myua.objects.roster.ErrorResp;
import ua.my.im.android.myua.objects.roster.Message;
import ua.my.im.android.myua.objects.roster.MessageReceived;
import ua.my.im.android.myua.objects.roster.Typing;
import ua.my.im.android.myua.objects.roster.UserEntity;
import ua.my.im.android.myua.realm.MyUaRealmHelper;
import ua.my.im.android.myua.realm.RealmMessageHelper;
import ua.my.im.android.myua.screens.activities.MessagingActivity;
import ua.my.im.android.myua.screens.gallery.GalleryActivity;
import ua.my.im.android.myua.screens.listeners.BaseCallerCallback;
import ua.my.im.android.myua.screens.listeners.MessageSavedCallback;
import ua.my.im.android.myua.view.MessageTypeSelector;
import ua.my.im.android.myua.view.RadiusSnackbar;

import vc908.stickerfactory.StickersManager;
import vc908.stickerfactory.ui.OnEmojiBackspaceClickListener;
import vc908.stickerfactory.ui.OnStickerSelectedListener;
import vc908.stickerfactory.ui.fragment.StickersFragment;
import vc908.stickerfactory.ui.view.BadgedStickersButton;
import vc908.stickerfactory.ui.view.KeyboardHandleRelativeLayout;
import vc908.stickerfactory.utils.KeyboardUtils;

/**
 * Base for concrete chat screens. A subclass must set roomId, roomTitle and roomType in
 * updateArguments, fill the shared messages list through updateMessages and
 * connectDBSetupMessages, and implement the contact actions. It listens for keyboard size changes
 * so the sticker panel and the soft keyboard are never shown together.
 */
public abstract class BaseMessagingFragment extends BaseFragment
        implements KeyboardHandleRelativeLayout.KeyboardSizeChangeListener {

	public static final int MESSAGES_LIMIT = 50;
	/**
	 * Set by makePhoto just before the camera starts and read in onActivityResult for
	 * REQUEST_PHOTO_CAPTURE. While it is null, a camera result sends nothing.
	 */
	private String mCurrentPhotoPath;

	@Override
	public boolean needEventBus() {
		return true;
	}

	/**
	 * Passes each received message to the subclass's messageReceived on the UI thread. When the
	 * fragment is detached (getActivity is null), the event is dropped.
	 */
	public void onEventMainThread(final MessageReceivedEvent event) {
		if (getActivity() != null) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					messageReceived(event.getMessageReceived());
				}
			});
		}
	}

	/**
	 * When the network comes back, asks the host MessagingActivity to build its API client again.
	 * The cast assumes the host is always a MessagingActivity.
	 */
	public void onEventMainThread(NetworkConnectedEvent event) {
		if (getActivity() != null) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					((MessagingActivity) getActivity()).buildGoogleApiClient();
				}
			});
		}
	}

	/**
	 * Once the socket reports the user as authenticated, removes the activity's info box and lets
	 * the subclass re-establish its room state through reconnect.
	 */
	public void onEventMainThread(UserAuthenticatedOnWSEvent userAuthenticatedOnWSEvent) {
		if (getActivity() != null) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					((BaseActivity) getActivity()).hideInfoBox();
					reconnect();
				}
			});
		}
	}

	/**
	 * Unlike the other handlers, this one calls the subclass hook directly, without posting to the
	 * UI thread.
	 */
	public void onEventMainThread(MessageChangedEvent event) {
		if (getActivity() != null) {
			updateUiForExistingMessages();
		}
	}

	public void onEventMainThread(final TypingEvent typingEvent) {
		if (getActivity() != null) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Typing typing = typingEvent.getTyping();
					// Typing events for any other feed are ignored. While userTypes is true,
					// further events neither extend nor restart the indicator, so it hides 3000 ms
					// after the first event. Example: events at 0 s and 2 s show the indicator
					// once and hide it at 3 s, because the second event finds userTypes already
					// set.
					if (typing.feedId.equals(roomId)) {
						if (!userTypes) {
							userTypes = true;
							showTyping();
							handler.postDelayed(hideTyping, 3000);
						}
					}
				}
			});
		}
	}

	/**
	 * arguments
	 */

	private String roomId;
	private String roomTitle;
	/**
	 * Defaults to 1 until a subclass calls setRoomType. It decides colours, the local user id,
	 * location support and how rows are labelled.
	 */
	private int roomType = 1;

	/**
	 * views
	 */

	private TextView typingProgress;
	private View addBlockBox;
	private View sendMessageBox;
	private EditText sendMessageEditText;
	private View chatContentGroup;

	private ImageView sendMessageButton;
	private CheckBox sendLocationCheckbox;

	private TextView dateTextTop;
	private View dateBlockTop;

	private Button addButton;
	private Button blockButton;
	private Button spamButton;
	private View unblockBox;
	protected Button unblockButton;
	protected TextView blockText;
	private LinearLayout typingBox;
	/**
	 * Item positions map to actions in updateMessageTypeSelectorListener: 0 keyboard, 1 gallery, 2
	 * camera, 3 sticker panel.
	 */
	private MessageTypeSelector messageTypeSelector;

	/**
	 * adapter and list
	 */

	private List<MessageRealm> messages;
	private LinearLayoutManager mLayoutManager;
	private MessagesAdapterRecycler messagesAdapterRecycler;
	private RecyclerView messagesList;

	/**
	 * runnables, handlers and typing objects
	 */

	private Typing typing;
	/**
	 * Created in onCreate on the main thread and used to schedule all typing runnables.
	 */
	private Handler handler;
	/**
	 * True during a local typing burst, while sendTyping keeps rescheduling itself. markNotTyping
	 * clears it 3000 ms after the burst starts.
	 */
	private boolean myTyping;
	private ArrayList<UserEntity> roomUsers;

	/**
	 * Tint for the enabled send button and the selected selector item: hoki for venue and public
	 * chats, green otherwise.
	 */
	private int colorResId;

	protected SwipeRefreshLayout pullLayout;
	private BadgedStickersButton stickerButton;
	private View stickersFrame;

	/**
	 * Kept in a field so that a recreated view gets the panel state back when onViewCreated calls
	 * setStickersFrameVisible.
	 */
	private boolean isStickersFrameVisible;

	private KeyboardHandleRelativeLayout keyboardHandleLayout;
	/**
	 * Caches the preference so it is written only on the first sticker sent.
	 */
	private boolean isStickerUsed;

	/**
	 * Codes the sticker library recognises as stickers are sent at once as sticker messages. Any
	 * other code, such as an emoji, is appended to the input at the end of its text.
	 */
	private OnStickerSelectedListener stickerSelectedListener = new OnStickerSelectedListener() {
		@Override
		public void onStickerSelected(String code) {
			if (StickersManager.isSticker(code)) {
				sendStickerMessage(code);
				if (!isStickerUsed) {
					PreferenceHelper.storeIsStickerUsed(true);
					isStickerUsed = true;
				}
			} else {
				sendMessageEditText.append(code);
			}
		}
	};

	/**
	 * Shared by all four buttons of the add/block and unblock bars. It dispatches by view id to
	 * the abstract contact actions, and unknown ids do nothing.
	 */
	public View.OnClickListener addBlockClicks = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.add_user_button:
					addContact();
					break;
				case R.id.block_user_button:
					blockContact();
					break;
				case R.id.unblock_button:
					unblockContact();
					break;
				case R.id.spam_user_button:
					spamContact();
					break;
				default:
					break;
			}
		}
	};
	/**
	 * Sends the serialized typing tuple through the application, then reposts itself every 3000 ms
	 * for as long as myTyping is true. It stops once markNotTyping has cleared the flag or the
	 * fragment is detached.
	 */
	public Runnable sendTyping = new Runnable() {
		@Override
		public void run() {
			if (getActivity() != null) {
				((MyUaApplication) getActivity().getApplication()).sendClientTuple(
						RosterObjectHydrator.generateBytesToSendFromObject(typing));

				if (myTyping) {
					handler.postDelayed(this, 3000);
				}
			}
		}
	};
	/**
	 * Ends a typing burst, so the next text change can start a new one.
	 */
	public Runnable markNotTyping = new Runnable() {
		@Override
		public void run() {
			if (getActivity() != null) {
				myTyping = false;
			}
		}
	};
	/**
	 * Posted to the main-thread handler but still wrapped in runOnUiThread. Clearing userTypes
	 * lets the next remote typing event show the indicator again.
	 */
	public Runnable hideTyping = new Runnable() {
		@Override
		public void run() {
			if (getActivity() != null) {
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						userTypes = false;
						hideTyping();
					}
				});
			}
		}
	};
	private boolean userTypes;
	/**
	 * Ids of users whose contact fetch is in flight. Repeated binds of their rows then start only
	 * one request each.
	 */
	private Set<String> usersThatLoadings = new HashSet<>();

	/**
	 * Getting arguments on create fragment
	 */

	public abstract void updateArguments();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		updateArguments();
		handler = new Handler();
	}

	@Override
	public void onResume() {
		super.onResume();
		removeAllNotifications();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_messaging, container, false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		keyboardHandleLayout = (KeyboardHandleRelativeLayout) view.findViewById(R.id.root_view);

		messagesList = (RecyclerView) view.findViewById(R.id.list_messages);
		mLayoutManager = new LinearLayoutManager(getActivity());
		// Stacking from the end keeps a short conversation against the input box, with the newest
		// message at the bottom.
		mLayoutManager.setStackFromEnd(true);
		mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		messagesList.setLayoutManager(mLayoutManager);

		sendMessageEditText = (EditText) view.findViewById(R.id.edit_text_send_message);
		sendMessageButton = (ImageView) view.findViewById(R.id.button_send);
		sendLocationCheckbox = (CheckBox) view.findViewById(R.id.send_location_checkbox);

		sendMessageBox = view.findViewById(R.id.send_message_block);
		addBlockBox = view.findViewById(R.id.add_block_user_box);
		addButton = (Button) view.findViewById(R.id.add_user_button);
		blockButton = (Button) view.findViewById(R.id.block_user_button);
		spamButton = (Button) view.findViewById(R.id.spam_user_button);
		unblockBox = view.findViewById(R.id.unblock_box);
		unblockButton = (Button) view.findViewById(R.id.unblock_button);
		blockText = (TextView) view.findViewById(R.id.block_text);
		messageTypeSelector = (MessageTypeSelector) view.findViewById(R.id.message_type_selector);
		pullLayout = (SwipeRefreshLayout) view.findViewById(R.id.content);

		isStickerUsed = PreferenceHelper.isStickerUsed();
		// Stops the soft keyboard from replacing the whole screen with its full-screen editor, for
		// example in landscape.
		sendMessageEditText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);

		// holds chat, emoji frames and keyboard. handles screen size changes
		chatContentGroup = keyboardHandleLayout.findViewById(R.id.chat_content);
		keyboardHandleLayout.setKeyboardSizeChangeListener(this);
		stickersFrame = keyboardHandleLayout.findViewById(R.id.frame);
		updateStickersFrameParams();
		// Reuses the StickersFragment already held by the activity in R.id.frame and adds a new
		// one only when none exists. Its listeners are set again every time because they point at
		// this view's input field.
		StickersFragment stickersFragment = (StickersFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.frame);
		if (stickersFragment == null) {
			stickersFragment = new StickersFragment();
			getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.frame, stickersFragment).commit();
		}
		stickersFragment.setOnStickerSelectedListener(stickerSelectedListener);
		stickersFragment.setOnEmojiBackspaceClickListener(new OnEmojiBackspaceClickListener() {
			@Override
			public void onEmojiBackspaceClicked() {
				// Builds a synthetic DEL key-down like the soft keyboard's and dispatches it, so
				// the EditText deletes at the cursor just as a real backspace would.
				KeyEvent event = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0,
						KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
				sendMessageEditText.dispatchKeyEvent(event);
			}
		});
		setStickersFrameVisible(isStickersFrameVisible);

		pullLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Venue feeds have no history to pull, so the refresh spinner is stopped at once.
				if (getRoomType() != EnumConstants.MESSAGE_FEED_TYPE_VENUE) {
					receiveMessages(true);
				} else {
					pullLayout.setRefreshing(false);
				}
			}
		});

		dateBlockTop = view.findViewById(R.id.date_block_top);
		dateTextTop = (TextView) view.findViewById(R.id.date_text_top);

		sendMessageEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				updateButtonState();
			}

			@Override
			public void afterTextChanged(Editable s) {
				// A burst starts only when none is running, the text is not empty and the feed is
				// not a venue. Example: typing "hi" starts a burst on "h" and ignores "i"; a
				// keystroke after markNotTyping has run starts a new one. removeCallbacks keeps at
				// most one markNotTyping pending.
				if (!myTyping && !TextUtils.isEmpty(s.toString()) && getRoomType() != EnumConstants.MESSAGE_FEED_TYPE_VENUE) {
					handler.post(sendTyping);
					myTyping = true;
					handler.removeCallbacks(markNotTyping);
					handler.postDelayed(markNotTyping, 3000);
				}
			}
		});
		sendMessageEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					// Focusing the input selects item 0, whose listener calls
					// showKeyboardForEditText.
					messageTypeSelector.setSelectedItemPosition(0);
				}
			}
		});

		// Same colour rule as the one applied again in onActivityCreated; it is needed here so
		// updateButtonState below has a colour.
		if (getRoomType() == EnumConstants.MESSAGE_FEED_TYPE_VENUE
				|| getRoomType() == EnumConstants.MESSAGE_FEED_TYPE_CHAT_PUBLIC) {
			colorResId = R.color.hoki;
		} else {
			colorResId = R.color.green;
		}
		messageTypeSelector.setSelectedColorRes(colorResId);

		sendMessageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				sendTextMessage();
			}
		});
		// Starts grey and not clickable when the restored text is empty.
		updateButtonState();
		typingBox = (LinearLayout) view.findViewById(R.id.typing_box);
		typingProgress = (TextView) view.findViewById(R.id.typing_progress);

		addButton.setOnClickListener(addBlockClicks);
		blockButton.setOnClickListener(addBlockClicks);
		spamButton.setOnClickListener(addBlockClicks);
		unblockButton.setOnClickListener(addBlockClicks);
	}

	private void updateStickersFrameParams() {
		// The panel gets the last known keyboard height, so switching between keyboard and
		// stickers keeps the chat at the same height.
		stickersFrame.getLayoutParams().height = KeyboardUtils.getKeyboardHeight();
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Clears the activity title; the room name is shown through updateUserName instead.
		getActivity().setTitle("");
		((MessagingActivity) getActivity()).updateUserName(roomTitle);
		connectDBSetupMessages();

		// The system user's room is read-only: the options menu is turned off, and the input box
		// is hidden, which also dismisses the keyboard.
		if (roomId.equals(ApiConstants.SYSTEM_USER_ID)) {
			setMenuVisibility(false);
			setHasOptionsMenu(false);
			hideSendMessageBox();
		} else {
			showSendMessageBox();
		}

		// picker listeners
		updateMessageTypeSelectorListener();

		// Only private chats and rooms support attaching location. The checkbox state is stored
		// per room id. Checking it asks for location permission and saves true only when granted.
		// On denial setChecked(false) runs this listener again with isChecked false, which stores
		// false, and a snackbar offers the app settings.
		if (getRoomType() != EnumConstants.MESSAGE_FEED_TYPE_VENUE
				&& getRoomType() != EnumConstants.MESSAGE_FEED_TYPE_CHAT_PUBLIC) {
			colorResId = R.color.green;
			messageTypeSelector.setSelectedColorRes(colorResId);
			sendLocationCheckbox.setChecked(PreferenceHelper.isSendLocation(roomId));
			sendLocationCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
					if (isChecked) {
						PermissionHelper.checkLocation(new PermissionHelper.GrantPermissionCallback() {
							@Override
							public void granted() {
								((MessagingActivity) getActivity()).buildGoogleApiClient();
								PreferenceHelper.setSendLocation(roomId, isChecked);
							}

							@Override
							public void denied() {
								buttonView.setChecked(false);
								RadiusSnackbar.build(getActivity())
										.text(R.string.informer_permission_location_denied)
										.buttonRightCancel()
										.buttonCenter(getString(R.string.common_allow),
												new View.OnClickListener() {
													@Override
													public void onClick(View v) {
														Intents.showApplicationSettings(getActivity());
													}
												})
										.show();
							}
						});
					} else {
						PreferenceHelper.setSendLocation(roomId, isChecked);
					}
				}
			});
			((MessagingActivity) getActivity()).updateUserProfile(true);
		} else {
			colorResId = R.color.hoki;
			messageTypeSelector.setSelectedColorRes(colorResId);
			sendLocationCheckbox.setChecked(false);
			sendLocationCheckbox.setVisibility(View.GONE);
			((MessagingActivity) getActivity()).updateUserProfile(false);
		}
		// Runs last, after the room id and type are final, because the typing object copies both.
		setupMyTypingObject();
	}

	/**
	 * The sticker code becomes the payload and the last known location is attached.
	 */
	private void sendStickerMessage(String code) {
		Location location = ((MessagingActivity) getActivity()).getLastLocation();
		Message message = MessageBuilder.build(EnumConstants.MESSAGE_KIND_STICKER, getRoomType(), getRoomId(), code, location, null);
		sendMessage(message, null);
	}

	/**
	 * Shows or hides the panel, records the state, and resizes the panel if the keyboard height
	 * changed. It then pads the chat content by the same amount so the list stays above the panel.
	 * Example: with a 600 px keyboard, showing the panel pads 600 and hiding it pads 0. Below
	 * KitKat the padding is posted to the layout's queue instead of applied immediately.
	 */
	private void setStickersFrameVisible(boolean isVisible) {
		stickersFrame.setVisibility(isVisible ? View.VISIBLE : View.GONE);
		isStickersFrameVisible = isVisible;
		if (stickersFrame.getHeight() != KeyboardUtils.getKeyboardHeight()) {
			updateStickersFrameParams();
		}
		final int padding = isVisible ? KeyboardUtils.getKeyboardHeight() : 0;
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			keyboardHandleLayout.post(new Runnable() {
				@Override
				public void run() {
					setContentBottomPadding(padding);
				}
			});
		} else {
			setContentBottomPadding(padding);
		}
	}

	public void setContentBottomPadding(int padding) {
		chatContentGroup.setPadding(0, 0, 0, padding);
	}

	@Override
	public void onKeyboardVisibilityChanged(boolean isVisible) {
		if (isVisible) {
			setStickersFrameVisible(false);
		} else if (isStickersFrameVisible) {
		}
	}

	private void showKeyboardForEditText() {
		sendMessageEditText.setFocusableInTouchMode(true);
		sendMessageEditText.setFocusable(true);
		sendMessageEditText.requestFocus();
		// Focus is requested first and the soft input is shown 50 ms later, so the request runs
		// after the focus change has been applied.
		sendMessageEditText.postDelayed(new Runnable() {
			@Override
			public void run() {
				InputMethodManager keyboard = (InputMethodManager) getActivity()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				keyboard.showSoftInput(sendMessageEditText, 0);
			}
		}, 50);
	}

	/**
	 * Lets the host handle back presses. It returns true when it used the press to close the
	 * panel, and then clears the selector with position -1.
	 */
	public boolean needToCloseStickerFrame() {
		if (isStickersFrameVisible) {
			setStickersFrameVisible(false);
			messageTypeSelector.setSelectedItemPosition(-1);
			return true;
		}
		return false;
	}

	protected void updateMessageTypeSelectorListener() {
		messageTypeSelector.setItemSelectedListener(new MessageTypeSelector.ItemSelectedListener() {
			@Override
			public void itemSelected(final int position) {
				switch (position) {
					case 0:
						showKeyboardForEditText();
						break;
					case 1:
						pickImages();
						sendMessageEditText.clearFocus();
						if (isStickersFrameVisible) {
							setStickersFrameVisible(false);
						}
						break;
					case 2:
						makePhoto();
						sendMessageEditText.clearFocus();
						if (isStickersFrameVisible) {
							setStickersFrameVisible(false);
						}
						break;
					case 3:
						// If the keyboard is showing, the panel opens only in the hide callback,
						// so for a moment neither takes the space.
						if (keyboardHandleLayout.isKeyboardVisible()) {
							keyboardHandleLayout.hideKeyboard(getActivity(), new KeyboardHandleRelativeLayout.KeyboardHideCallback() {
								@Override
								public void onKeyboardHide() {
									setStickersFrameVisible(true);
								}
							});
						} else {
							setStickersFrameVisible(true);
						}
						break;
					default:
						break;
				}
			}

			@Override
			public void itemUnselected(int position) {
				switch (position) {
					default:
						break;
				}
			}
		});
	}

	abstract protected void connectDBSetupMessages();

	abstract protected UserEntity getUserEntityById(String id);

	public void pickImages() {
		// The picked paths come back in onActivityResult under the "set" extra.
		GalleryActivity.startImageSendPicker(this);
	}

	/**
	 * An empty or null list shows the empty view. Otherwise the first call creates and attaches
	 * the adapter, leaving the stack-from-end layout at the bottom. Later calls notify and scroll
	 * so position scrollTo sits 30 px below the top, unless scrollTo is -1.
	 */
	public void updateAdapter(int scrollTo) {
		if (getActivity() == null) return;
		if (messages == null || messages.size() == 0) {
			showEmptyView();
		} else {
			Log.e("update adapter", " - " + (messagesAdapterRecycler == null));
			if (messagesAdapterRecycler == null) {
				messagesAdapterRecycler = new MessagesAdapterRecycler();
				messagesList.setAdapter(messagesAdapterRecycler);
			} else {
				messagesAdapterRecycler.notifyDataSetChanged();
				if (scrollTo != -1) {
					mLayoutManager.scrollToPositionWithOffset(scrollTo, 30);
				}
			}
			// The scroll listener is replaced on every call so only one is ever attached. It shows
			// a floating date for the first visible row, unless that row draws its own date
			// header, and then lets the subclass load older pages.
			messagesList.clearOnScrollListeners();
			messagesList.addOnScrollListener(new RecyclerView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
					super.onScrollStateChanged(recyclerView, newState);
				}

				@Override
				public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
					int firstVisibleItem = mLayoutManager.findFirstVisibleItemPosition();
					if (messages == null || messages.size() <= 0 || messagesAdapterRecycler.isDifferentDates(firstVisibleItem)) {
						dateBlockTop.setVisibility(View.GONE);
					} else {
						if (messages.size() > firstVisibleItem && firstVisibleItem >= 0) {
							MessageRealm messageRealm = messages.get(firstVisibleItem);
							dateBlockTop.setVisibility(View.VISIBLE);
							dateTextTop.setText(Utils.getCalendarStringForMessages(getActivity(), messageRealm.getCreated(), Locale.getDefault()));
						}
					}
					loadMoreMessagesOnScroll(recyclerView, dx, dy);
				}
			});
			hideLoadingIndicator();
			hideEmptyView();
		}
	}

	public void updateLastMessageForRoom(boolean isScroll) {
		if (messagesAdapterRecycler == null) {
			// Without an adapter this acts as a first load and lands on the last row. Example: 10
			// messages give updateAdapter(9), and an empty list gives 0.
			updateMessages();
			if (getMessages() != null && getMessages().size() > 0) {
				updateAdapter(getMessages().size() - 1);
			} else {
				updateAdapter(0);
			}
		} else {
			// With an adapter it only notifies; the list is expected to be current already. It
			// smooth-scrolls to the last row when isScroll is set.
			messagesAdapterRecycler.notifyDataSetChanged();
			messagesAdapterRecycler.notifyItemInserted(messages.size() - 1);
			if (isScroll) {
				mLayoutManager.smoothScrollToPosition(messagesList, new RecyclerView.State(), messages.size() - 1);
			}
		}
	}

	public void updateLastMessageForRoom() {
		updateLastMessageForRoom(true);
	}

	/**
	 * Reloads the list and then scrolls only if the user was already near the bottom, meaning the
	 * last visible row is at least size minus 2. Example: with 20 messages, last visible 18
	 * scrolls to 19, while last visible 10 leaves the view in place.
	 */
	public void showSentReceivedMessage() {
		if (messagesAdapterRecycler == null) {
			updateMessages();
			if (getMessages() != null && getMessages().size() > 0) {
				updateAdapter(getMessages().size() - 1);
			} else {
				updateAdapter(0);
			}
		} else {
			updateMessages();
			messagesAdapterRecycler.notifyDataSetChanged();
			if (getMessages() != null && getMessages().size() > 0) {
				messagesAdapterRecycler.notifyItemInserted(getMessages().size() - 1);
				if (getmLayoutManager().findLastVisibleItemPosition() >= getMessages().size() - 2) {
					mLayoutManager.smoothScrollToPosition(messagesList, new RecyclerView.State(), getMessages().size() - 1);
				}
			} else {
				messagesAdapterRecycler.notifyItemInserted(0);
				mLayoutManager.smoothScrollToPosition(messagesList, new RecyclerView.State(), 0);
			}
		}
	}

	protected abstract void updateMessages();

	protected abstract void updateUnreadCount();

	protected abstract void updateUiForExistingMessages();

	/**
	 * message sending block
	 */

	public abstract void reconnect();

	protected abstract void receiveMessages(boolean isPull);

	public abstract void messageReceived(MessageReceived messageReceived);

	protected abstract void loadMoreMessagesOnScroll(RecyclerView recyclerView, int dx, int dy);

	protected void sendTextMessage() {
		// Trimmed text. The send button is clickable only when this is non-empty, so blank
		// messages cannot be sent.
		String text = sendMessageEditText.getText().toString().trim();
		Location location = ((MessagingActivity) getActivity()).getLastLocation();
		Message message = MessageBuilder.build(EnumConstants.MESSAGE_KIND_TEXT, getRoomType(), getRoomId(), text, location, null);
		sendMessage(message, null);
	}

	protected void sendMessage(Message message, String localPath) {
		// Ref, feed id and feed type are set here whatever the builder produced, so every send
		// path gets the same routing fields. Clearing the input also greys the button through the
		// text watcher.
		message.ref = ((MyUaApplication) getActivity().getApplication()).getRef();
		message.feedId = roomId;
		message.feedType = getRoomType();

		sendMessageEditText.setText("");
		MessageCaller.sendMessageWithPreview(((MyUaApplication) getActivity().getApplication()), message, localPath);
	}

	/**
	 * Builds a map-kind message with a null payload; its coordinates come only from the activity's
	 * last location, and nothing is sent when permission is denied.
	 */
	protected void sendLocationMessage() {
		PermissionHelper.checkLocation(new PermissionHelper.GrantPermissionCallback() {
			@Override
			public void granted() {
				Location location = ((MessagingActivity) getActivity()).getLastLocation();
				Message message =
						MessageBuilder.build(EnumConstants.MESSAGE_KIND_MAP, getRoomType(),
								getRoomId(), null, location, null);
				sendMessage(message, null);
			}

			@Override
			public void denied() {
				RadiusSnackbar.build(getActivity())
						.text(R.string.informer_permission_location_denied)
						.buttonRightCancel()
						.buttonCenter(getString(R.string.common_allow),
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										Intents.showApplicationSettings(getActivity());
									}
								})
						.show();
			}
		});
	}

	public abstract void spamContact();

	public abstract void addContact();

	public abstract void unblockContact();

	public abstract void blockContact();

	protected abstract void removeMessagePreview(final MessageRealm messageRealm);

	/**
	 * Reads every needed field from the failed item first, then removes its preview and rebuilds
	 * it. Text, map and sticker messages are rebuilt from the payload. Other kinds with no
	 * uploaded media re-upload the local file, while kinds that already have media reuse the first
	 * link together with the local path.
	 */
	private void itemResend(final MessageRealm item) {
		Location location = ((MessagingActivity) getActivity()).getLastLocation();
		String id = item.getId();
		String payload = item.getPayload();
		String localUri = item.getLocalMessageUri();
		int kind = item.getKind();
		boolean hasMedia = item.getMedia().size() != 0;
		String url = "";
		if (hasMedia) {
			url = item.getMedia().first().getLink();
		}
		RealmMessageHelper.removeMessagePreview(((MyUaApplication) getActivity().getApplication()), id, getRoomType(), new MessageSavedCallback() {
			@Override
			public void messageSaved(String id) {

			}
		});
		switch (kind) {
			case EnumConstants.MESSAGE_KIND_TEXT:
			case EnumConstants.MESSAGE_KIND_MAP:
			case EnumConstants.MESSAGE_KIND_STICKER:
				Message message = MessageBuilder.build(kind, getRoomType(), getRoomId(), payload, location, null);
				RealmMessageHelper.removeMessagePreview(((MyUaApplication) getActivity().getApplication()), id, getRoomType(), new MessageSavedCallback() {
					@Override
					public void messageSaved(String id) {
					}
				});
				sendMessage(message, null);
				break;
			default:
				if (!hasMedia) {
					MessageCaller.formFileAndSend(((MyUaApplication) getActivity().getApplication()), localUri, payload, getRoomType(), getRoomId(), location, kind);
				} else {
					Message message1 = MessageBuilder.build(kind, getRoomType(), getRoomId(), payload, location, url);
					sendMessage(message1, localUri);
				}
				break;
		}
	}

	public void showAddBlockBox() {
		addBlockBox.setVisibility(View.VISIBLE);
	}

	public void hideAddBlockBox() {
		addBlockBox.setVisibility(View.GONE);
	}

	public void showUnblockBox() {
		unblockBox.setVisibility(View.VISIBLE);
	}

	public void hideUnblockBox() {
		unblockBox.setVisibility(View.GONE);
	}

	/**
	 * View holders classes block
	 */

	public class MessagesAdapterRecycler extends RecyclerView.Adapter<MessagesAdapterRecycler.ViewHolder> {

		/**
		 * View type codes returned by getItemViewType. USER_MESSAGES_MORE has no case of its own
		 * in onCreateViewHolder and falls to the default layout.
		 */
		private static final int MY_MESSAGES = 0;
		private static final int USER_MESSAGES = 1;
		private static final int MESSAGE_SENDING = 2;
		private static final int USER_MESSAGES_MORE = 3;
		private static final int SYSTEM_MESSAGES = 4;
		private static final int MESSAGE_NOT_SENT = 5;

		private int imageSize;

		public MessagesAdapterRecycler() {
			// Avatar size in pixels, read once and passed to the avatar loader for every row.
			imageSize = getActivity().getResources().getDimensionPixelSize(R.dimen.message_avatar_size);
		}

		@Override
		public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View v;
			switch (viewType) {
				case MY_MESSAGES:
					v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_message_my, parent, false);
					break;
				case USER_MESSAGES:
					v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_message, parent, false);
					break;
				case MESSAGE_SENDING:
					v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_message_sending, parent, false);
					break;
				case SYSTEM_MESSAGES:
					v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_system_message, parent, false);
					break;
				case MESSAGE_NOT_SENT:
					v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_message_not_sent, parent, false);
					break;
				default:
					v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_message_many, parent, false);
					break;
			}
			return new ViewHolder(v, viewType);
		}

		@Override
		public void onBindViewHolder(final ViewHolder viewHolder, int position) {
			final MessageRealm item = messages.get(position);
			final View.OnLongClickListener longClickListener;
			// A date header is drawn above a row only when its day differs from the previous row's
			// day.
			if (isDifferentDates(position)) {
				viewHolder.dateBlock.setVisibility(View.VISIBLE);
				viewHolder.dateText.setText(Utils.getCalendarStringForMessages(getActivity(), item.getCreated(), Locale.getDefault()));
			} else {
				viewHolder.dateBlock.setVisibility(View.GONE);
			}

			// The local user's id depends on the feed: chats and rooms use the private identity,
			// and every other feed uses the public one.
			String myID;
			if (getRoomType() == EnumConstants.MESSAGE_FEED_TYPE_CHAT || getRoomType() == EnumConstants.MESSAGE_FEED_TYPE_ROOM) {
				myID = PreferenceHelper.getIdUser().id;
			} else {
				myID = PreferenceHelper.getPublicUser().id;
			}
			final UserEntity userEntity;
			// Finds the sender entity. Venue rows use the known user, or one built from the venue
			// photo and name stored on the message. The user's own rows get an empty entity, and
			// system rows get a labelled one. For others, an entity with an empty id starts a
			// single background fetch that rebinds the list on success.
			if (getRoomType() == EnumConstants.MESSAGE_FEED_TYPE_VENUE || item.getOrigin().equals(myID)) {
				if (getRoomType() == EnumConstants.MESSAGE_FEED_TYPE_VENUE) {
					UserEntity venueUser = getUserEntityById(item.getOrigin());
					if (venueUser == null) {
						userEntity = new UserEntity();
						userEntity.id = item.getOrigin();
						userEntity.thumbnail = item.getVenuePhoto();
						userEntity.name = item.getVenueUsername();
					} else {
						userEntity = venueUser;
					}
				} else {
					userEntity = new UserEntity();
				}
			} else if (item.getOrigin().equals(ApiConstants.SYSTEM_USER_ID)) {
				userEntity = new UserEntity();
				userEntity.id = item.getId();
				userEntity.name = getString(R.string.contact_system_messages);
			} else {
				userEntity = getUserEntityById(item.getOrigin());
				if (TextUtils.isEmpty(userEntity.id)) {
					getContactByIdAndUpdateAdapter(getRoomId(), item.getOrigin());
				}
			}

			// System rows show the raw payload. For MESSAGE_TYPE_SYSTEM the text is formatted from
			// the system message type and its stored parameters instead.
			if (getItemViewType(position) == SYSTEM_MESSAGES) {
				String formattedSystemMessage = item.getPayload();
				if (item.getType() == EnumConstants.MESSAGE_TYPE_SYSTEM) {
					ArrayList<String> args = new ArrayList<>();
					if (getActivity() == null) return;
					for (StringRealm stringRealm : item.getSystemMessageParams()) {
						args.add(stringRealm.getString());
					}
					formattedSystemMessage = Utils.getSystemMessageFormatted(getActivity().getApplication(),
							item.getSystemMessageType(), args);
				}
				viewHolder.messageText.setText(formattedSystemMessage);
			} else {
				if (item.getKind() == EnumConstants.MESSAGE_KIND_STICKER) {
					viewHolder.bubble.setVisibility(View.GONE);
					viewHolder.sticker.setVisibility(View.VISIBLE);
				} else {
					viewHolder.bubble.setVisibility(View.VISIBLE);
					viewHolder.sticker.setVisibility(View.GONE);
				}
				// notSentActions exists only in MESSAGE_NOT_SENT holders; its retry button resends
				// this row through itemResend.
				if (item.isNotSent() && viewHolder.notSentActions != null) {
					viewHolder.notSentActions.setVisibility(View.VISIBLE);
					viewHolder.refreshButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							itemResend(item);
						}
					});
				} else if (viewHolder.notSentActions != null) {
					viewHolder.notSentActions.setVisibility(View.GONE);
				}

				if (!TextUtils.isEmpty(item.getPayload())) {
					viewHolder.messageText.setText(item.getPayload());
				}

				if (viewHolder.imageUpload != null) {
					viewHolder.imageUpload.setVisibility(View.GONE);
				}
				// For others' rows with a visible avatar, tapping it in venue or room feeds opens
				// a direct chat, passing 4 for venues and 1 otherwise. The sender name is shown in
				// venues and rooms, and hidden in private chats.
				if (viewHolder.avatar.getVisibility() == View.VISIBLE) {
					if (!item.getOrigin().equals(myID)) {
						if (getRoomType() == EnumConstants.MESSAGE_FEED_TYPE_VENUE
								|| getRoomType() == EnumConstants.MESSAGE_FEED_TYPE_ROOM) {
							viewHolder.avatar.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									startChatMessagingActivity(userEntity.id,
											userEntity.name,
											getRoomType() == EnumConstants.MESSAGE_FEED_TYPE_VENUE
													? 4
													: 1);
								}
							});
						}
						if (getRoomType() != EnumConstants.MESSAGE_FEED_TYPE_VENUE) {
							if (userEntity != null) {
								Utils.loadAvatarImage(viewHolder.avatar,
										!TextUtils.isEmpty(userEntity.thumbnail) ? userEntity.thumbnail : "", imageSize,
										Utils.getTextDrawable(userEntity.name, userEntity.id), 0);

								if (getRoomType() != EnumConstants.MESSAGE_FEED_TYPE_ROOM) {
									viewHolder.userName.setVisibility(View.GONE);
								} else {
									viewHolder.userName.setVisibility(View.VISIBLE);
									viewHolder.userName.setText(userEntity.name);
									viewHolder.userName.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											startChatMessagingActivity(userEntity.id,
													userEntity.name,
													getRoomType() == EnumConstants.MESSAGE_FEED_TYPE_VENUE
															? 4
															: 1);
										}
									});
								}
							}
						} else {
							Utils.loadAvatarImage(viewHolder.avatar,
									!TextUtils.isEmpty(userEntity.thumbnail) ? userEntity.thumbnail : "", imageSize,
									Utils.getTextDrawable(userEntity.name, userEntity.id), 0);
							viewHolder.userName.setVisibility(View.VISIBLE);
							viewHolder.userName.setText(userEntity.name);
							viewHolder.userName.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									startChatMessagingActivity(userEntity.id,
											userEntity.name,
											getRoomType() == EnumConstants.MESSAGE_FEED_TYPE_VENUE
													? 4
													: 1);
								}
							});
						}
					}
				} else {
					viewHolder.userName.setVisibility(View.GONE);
				}

				// A latitude of exactly 0 is treated as no location, so both location icons are
				// hidden.
				if (item.getLat() == 0) {
					viewHolder.locationIc.setVisibility(View.GONE);
					viewHolder.locationIcSticker.setVisibility(View.GONE);
				} else {
					viewHolder.locationIc.setVisibility(View.VISIBLE);
					viewHolder.locationIc.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							Utils.checkMapsOnBoardAndStart(view.getContext(), item);
						}
					});
					viewHolder.locationIcSticker.setVisibility(View.VISIBLE);
					viewHolder.locationIcSticker.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							Utils.checkMapsOnBoardAndStart(view.getContext(), item);
						}
					});
				}

				switch (item.getKind()) {
					case EnumConstants.MESSAGE_KIND_TEXT:
						viewHolder.messageText.setVisibility(View.VISIBLE);
						viewHolder.mapView.setVisibility(View.GONE);
						viewHolder.imageMedia.setVisibility(View.GONE);
						break;
					case EnumConstants.MESSAGE_KIND_MAP:
						viewHolder.mapView.setVisibility(View.VISIBLE);
						viewHolder.messageText.setVisibility(View.GONE);
						viewHolder.imageMedia.setVisibility(View.GONE);
						viewHolder.locationIc.setVisibility(View.GONE);
						viewHolder.locationIcSticker.setVisibility(View.GONE);
						// The MapView needs onCreate before getMapAsync. The map then centres at
						// zoom 15 on the message's coordinates with a marker, and a tap hands the
						// message to the external maps helper.
						viewHolder.mapView.onCreate(null);

						final double lat = item.getLat();
						final double lon = item.getLon();

						viewHolder.mapView.getMapAsync(new OnMapReadyCallback() {
							@Override
							public void onMapReady(GoogleMap map) {
								MarkerOptions markerOptions = new MarkerOptions();
								map.addMarker(markerOptions.position(new LatLng(lat, lon)).title("Location"));
								map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lon), 15));
								map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
									@Override
									public void onMapClick(LatLng latLng) {
										Utils.checkMapsOnBoardAndStart(viewHolder.mapView.getContext(), item);
									}
								});
							}
						});
						break;
					case EnumConstants.MESSAGE_KIND_IMAGE:
						viewHolder.messageText.setVisibility(View.GONE);
						viewHolder.mapView.setVisibility(View.GONE);
						viewHolder.imageMedia.setVisibility(View.VISIBLE);
						// With no local file, the thumbnail address is the first media link with
						// "picture-" put before its last path segment. Example: "a/b/c.jpg"
						// becomes "a/b/picture-c.jpg". With no media at all, an empty address is
						// loaded.
						if (TextUtils.isEmpty(item.getLocalMessageUri())) {
							if (item.getMedia().size() > 0) {
								String[] splittedUrl = item.getMedia().get(0).getLink().split("/");
								String imageUrl = "";
								for (int i = 0; i < splittedUrl.length; i++) {
									if (i == splittedUrl.length - 1) {
										imageUrl += "picture-" + splittedUrl[i];
									} else {
										imageUrl += splittedUrl[i] + "/";
									}
								}
								Utils.loadMediaMessageImageMediaToView(viewHolder.imageMedia, imageUrl, 0);
							} else {
								Utils.loadMediaMessageImageMediaToView(viewHolder.imageMedia, "", 0);
							}
						} else {
							// A local file means the image came from this device; the upload
							// spinner shows while it uploads, and the image is read from the file
							// path.
							if (viewHolder.imageUpload != null) {
								if (item.isMessageUploading()) {
									viewHolder.imageUpload.setVisibility(View.VISIBLE);
								} else {
									if (viewHolder.imageUpload != null) {
										viewHolder.imageUpload.setVisibility(View.GONE);
									}
								}
							}
							String localMediaUri = "file://" + item.getLocalMessageUri();
							Utils.loadLocalImage(viewHolder.imageMedia, localMediaUri);
						}

						final String url;
						if (item.getMedia() != null && item.getMedia().size() > 0) {
							url = item.getMedia().get(0).getLink();
						} else {
							url = "";
						}

						final String localUri = item.getLocalMessageUri();

						if (item != null) {
							viewHolder.imageMedia.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// Starting an activity from a fragment that is no longer
									// attached throws IllegalStateException; the tap is then only
									// logged.
									try {
										startActivity(Intents.getImageMediaActivity(
												getActivity(), url,
												localUri,
												item.getId(),
												getRoomType()));
									} catch (IllegalStateException e) {
										Log.e("state", "IllegalStateException");
									}
								}
							});
						} else {
							viewHolder.imageMedia.setOnClickListener(null);
						}
						break;
					case EnumConstants.MESSAGE_KIND_VIDEO:
					case EnumConstants.MESSAGE_KIND_AUDIO:
					case EnumConstants.MESSAGE_KIND_DOCUMENT:
						viewHolder.messageText.setVisibility(View.VISIBLE);
						viewHolder.mapView.setVisibility(View.GONE);
						viewHolder.imageMedia.setVisibility(View.GONE);
						// Video, audio and document rows show the first media link as their text.
						viewHolder.messageText.setText(item.getMedia().get(0).getLink());
						break;
					case EnumConstants.MESSAGE_KIND_STICKER:
						if (getActivity() == null) return;
						StickersManager.with(getActivity())
								.loadSticker(item.getPayload())
								.into(viewHolder.stickerImage);
						// Sticker rows are tinted while sending or after a failed send, so their
						// state shows without a bubble.
						if (getItemViewType(position) == MESSAGE_NOT_SENT) {
							viewHolder.stickerImage.setColorFilter(ContextCompat.getColor(
									viewHolder.stickerImage.getContext(), R.color.not_sent_sticker));
						} else if (getItemViewType(position) == MESSAGE_SENDING) {
							viewHolder.stickerImage.setColorFilter(ContextCompat.getColor(
									viewHolder.stickerImage.getContext(), R.color.sending_sticker));
						}
						break;
					default:
						viewHolder.messageText.setVisibility(View.VISIBLE);
						viewHolder.mapView.setVisibility(View.GONE);
						viewHolder.imageMedia.setVisibility(View.GONE);
						break;
				}

				// Seen is applied after delivered, so a message that is both shows seen. A failed
				// message shows the status view without changing its text.
				if (item.isDelivered() || item.isSeen()) {
					if (item.isDelivered()) {
						viewHolder.status.setVisibility(View.VISIBLE);
						viewHolder.status.setText(R.string.message_delivered);
					}
					if (item.isSeen()) {
						viewHolder.status.setVisibility(View.VISIBLE);
						viewHolder.status.setText(R.string.message_seen);
					}
				} else {
					if (item.isNotSent()) {
						viewHolder.status.setVisibility(View.VISIBLE);
					} else {
						viewHolder.status.setVisibility(View.GONE);
					}
				}

				// Time labels use the resources' locale, and both the bubble and the sticker
				// variant get the same text.
				viewHolder.date.setText(Utils.getTime(getActivity().getApplicationContext(), item.getCreated(), getResources().getConfiguration().locale));
				viewHolder.dateSticker.setText(Utils.getTime(getActivity().getApplicationContext(), item.getCreated(), getResources().getConfiguration().locale));

				// Only failed messages get a long-press menu, which offers copying the payload to
				// the clipboard or removing the local preview. Other rows have the listener
				// cleared because holders are recycled.
				if (item.isNotSent()) {
					longClickListener = new View.OnLongClickListener() {
						@Override
						public boolean onLongClick(View v) {
							AlertUtils.showLongPressNotSentDialog(v.getContext(), new AlertUtils.OnClickListener() {
								@Override
								public void onClick(View dialog, int btnId) {
									switch (btnId) {
										case R.id.txt_copy:
											ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
											clipboard.setPrimaryClip(ClipData.newPlainText("", item.getPayload()));
											break;
										case R.id.txt_remove:
											removeMessagePreview(item);
											break;
										default:
											break;
									}
								}
							}, item.getKind());
							return true;
						}
					};
					viewHolder.itemView.setOnLongClickListener(longClickListener);
					viewHolder.imageMedia.setOnLongClickListener(longClickListener);
				} else {
					viewHolder.itemView.setOnLongClickListener(null);
					viewHolder.imageMedia.setOnLongClickListener(null);
				}
			}
		}

		@Override
		public int getItemCount() {
			return messages.size();
		}

		@Override
		public int getItemViewType(int position) {
			// Checks run in order: system type first, then just-sent rows (failed or sending),
			// then the sender. The user's own rows are always MY_MESSAGES. Another user's row
			// following the same sender within 600000 ms (10 minutes) is USER_MESSAGES_MORE.
			// Example: B at 12:00 and 12:05 makes the second MORE, while 12:00 and 12:11 gives
			// USER_MESSAGES.
			if (messages.get(position).getType() == EnumConstants.MESSAGE_TYPE_SYSTEM) {
				return SYSTEM_MESSAGES;
			} else if (messages.get(position).isJustSentMessage()) {
				return messages.get(position).isNotSent() ? MESSAGE_NOT_SENT : MESSAGE_SENDING;
			} else {
				boolean isMine = isMyItem(position);
				boolean isPreviousMine = false;
				String userIdThis = getUserId(position);
				String userIdPrevious = "";
				if (position - 1 > -1) {
					isPreviousMine = isMyItem(position - 1);
					userIdPrevious = getUserId(position - 1);
				}
				if (isMine && (!isPreviousMine || position - 1 <= -1)) {
					return MY_MESSAGES;
				} else if (isMine && isPreviousMine) {
					return MY_MESSAGES;
				} else if (!isMine && (isPreviousMine || position - 1 <= -1)) {
					return USER_MESSAGES;
				} else if (messages.get(position).getCreated() - messages.get(position - 1).getCreated() < 600000 && userIdThis.equals(userIdPrevious)) {
					return USER_MESSAGES_MORE;
				} else {
					return USER_MESSAGES;
				}
			}
		}

		/**
		 * A null row or a null origin counts as not mine. The id rule matches the one in
		 * onBindViewHolder.
		 */
		public boolean isMyItem(int position) {
			String myID;
			if (getRoomType() == EnumConstants.MESSAGE_FEED_TYPE_CHAT || getRoomType() == EnumConstants.MESSAGE_FEED_TYPE_ROOM) {
				myID = PreferenceHelper.getIdUser().id;
			} else {
				myID = PreferenceHelper.getPublicUser().id;
			}
			if (messages.get(position) == null || messages.get(position).getOrigin() == null) {
				return false;
			}
			return messages.get(position).getOrigin().equals(myID);
		}

		public String getUserId(int position) {
			return messages.get(position).getOrigin();
		}

		/**
		 * Compares year and day-of-year in the default locale's calendar. Row 0 always starts a
		 * new day, and negative positions, such as -1 from an empty layout, return false.
		 */
		public boolean isDifferentDates(int position) {
			if (position == 0) {
				return true;
			}
			if (position > 0) {
				MessageRealm messageFirst = messages.get(position);
				MessageRealm messagePrevious = messages.get(position - 1);

				Calendar calFirst = Calendar.getInstance(Locale.getDefault());
				calFirst.setTimeInMillis(messageFirst.getCreated());

				Calendar calPrevious = Calendar.getInstance(Locale.getDefault());
				calPrevious.setTimeInMillis(messagePrevious.getCreated());

				return !(calFirst.get(Calendar.YEAR) == calPrevious.get(Calendar.YEAR) && calFirst.get(Calendar.DAY_OF_YEAR) == calPrevious.get(Calendar.DAY_OF_YEAR));
			} else {
				return false;
			}
		}

		/**
		 * The system layout binds only the text and the date header. imageUpload exists only for
		 * MESSAGE_SENDING and the retry views only for MESSAGE_NOT_SENT; every other field stays
		 * null.
		 */
		public class ViewHolder extends RecyclerView.ViewHolder {

			public TextView messageText;
			public TextView date;
			public TextView dateSticker;
			public TextView userName;
			public ImageView avatar;
			public ImageView locationIc;
			public ImageView locationIcSticker;
			public View bubble;
			public View sticker;
			public TextView status;
			public ImageView imageMedia;
			public ProgressBar imageUpload;
			public ImageView stickerImage;
			public MapView mapView;
			public View dateBlock;
			public TextView dateText;
			public View notSentActions;
			public ImageView refreshButton;

			public ViewHolder(View v, int viewType) {
				super(v);
				messageText = (TextView) v.findViewById(R.id.text_view_message);
				dateBlock = v.findViewById(R.id.date_block);
				dateText = (TextView) v.findViewById(R.id.date_text);
				if (viewType != SYSTEM_MESSAGES) {
					bubble = v.findViewById(R.id.bubble);
					sticker = v.findViewById(R.id.sticker_block);
					date = (TextView) v.findViewById(R.id.text_view_date);
					dateSticker = (TextView) v.findViewById(R.id.text_view_date_sticker);
					avatar = (ImageView) v.findViewById(R.id.image_view_avatar);
					userName = (TextView) v.findViewById(R.id.user_name);
					locationIc = (ImageView) v.findViewById(R.id.location_ic);
					locationIcSticker = (ImageView) v.findViewById(R.id.location_ic_sticker);
					mapView = (MapView) v.findViewById(R.id.map_view);
					status = (TextView) v.findViewById(R.id.text_view_status);
					imageMedia = (ImageView) v.findViewById(R.id.image_media);
					stickerImage = (ImageView) v.findViewById(R.id.chat_item_sticker);
					if (viewType == MESSAGE_SENDING) {
						imageUpload = (ProgressBar) v.findViewById(R.id.image_upload);
					}
					if (viewType == MESSAGE_NOT_SENT) {
						notSentActions = v.findViewById(R.id.not_sent_actions);
						refreshButton = (ImageView) v.findViewById(R.id.refresh_action);
					}
				}
			}
		}
	}

	public Handler getHandler() {
		return handler;
	}

	public LinearLayoutManager getmLayoutManager() {
		return mLayoutManager;
	}

	public void setmLayoutManager(LinearLayoutManager mLayoutManager) {
		this.mLayoutManager = mLayoutManager;
	}

	public void showSendMessageBox() {
		sendMessageBox.setVisibility(View.VISIBLE);
	}

	public void hideSendMessageBox() {
		// Also dismisses the keyboard, since input is no longer possible.
		sendMessageBox.setVisibility(View.GONE);
		hideSoftKeyboard();
	}

	public boolean isPersonChat() {
		return roomType == EnumConstants.MESSAGE_FEED_TYPE_CHAT;
	}

	public boolean isGroupChat() {
		return roomType == EnumConstants.MESSAGE_FEED_TYPE_ROOM;
	}

	public boolean isVenueChat() {
		return roomType == EnumConstants.MESSAGE_FEED_TYPE_VENUE;
	}

	public void setRoomType(int roomType) {
		this.roomType = roomType;
	}

	public ArrayList<UserEntity> getRoomUsers() {
		return roomUsers;
	}

	public void setRoomUsers(ArrayList<UserEntity> roomUsers) {
		this.roomUsers = roomUsers;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		messageTypeSelector.removeAllSelections();
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == Constants.REQUEST_PHOTO_CAPTURE) {
				if (mCurrentPhotoPath != null) {
					MessageCaller.formFileAndSend(getMyUaApplication(), mCurrentPhotoPath, "",
							getRoomType(), getRoomId(), ((MessagingActivity) getActivity()).getLastLocation(),
							EnumConstants.MESSAGE_KIND_IMAGE);
				}
			} else {
				ArrayList<String> paths = data.getStringArrayListExtra("set");
				if (paths != null && paths.size() != 0) {
					MessageCaller.formNumberOfFilesAndSend(getMyUaApplication(), paths,
							"", getRoomType(), getRoomId(), ((MessagingActivity) getActivity()).getLastLocation(),
							EnumConstants.MESSAGE_KIND_IMAGE);
				}
			}
		}
	}

	/**
	 * Needs media permission. The photo path is stored before the camera starts so the result
	 * handler knows which file to send; if the path cannot be created, a failure toast is shown.
	 */
	private void makePhoto() {
		PermissionHelper.checkMedia(new PermissionHelper.GrantPermissionCallback() {
					@Override
					public void granted() {
						try {
							mCurrentPhotoPath = FileUtils.buildPhotoPath();
							startActivityForResult(Intents.getCameraIntent(getActivity(),
									mCurrentPhotoPath), Constants.REQUEST_PHOTO_CAPTURE);
						} catch (IOException e) {
							e.printStackTrace();
							Toast.makeText(getActivity(), R.string.informer_failed, Toast.LENGTH_LONG).show();
						}
					}

					@Override
					public void denied() {
						RadiusSnackbar.build(getActivity())
								.text(R.string.informer_permission_media_denied)
								.buttonRightCancel()
								.buttonCenter(getString(R.string.common_allow),
										new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												Intents.showApplicationSettings(getActivity());
											}
										})
								.show();
					}
				}
		);
	}

	public void hideSoftKeyboard() {
		if (getActivity() != null) {
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			// The instanceof check is false while the field is still null, so before the view is
			// bound only the activity check applies and nothing is hidden.
			if (sendMessageEditText instanceof EditText) {
				imm.hideSoftInputFromWindow(sendMessageEditText.getWindowToken(), 0);
				sendMessageEditText.clearFocus();
			}
		}
	}

	public String getRoomId() {
		return roomId;
	}

	public void setRoomId(String roomId) {
		this.roomId = roomId;
	}

	public String getRoomTitle() {
		return roomTitle;
	}

	public void setRoomTitle(String roomTitle) {
		this.roomTitle = roomTitle;
	}

	public List<MessageRealm> getMessages() {
		return messages;
	}

	public void setMessages(List<MessageRealm> messages) {
		this.messages = messages;
	}

	public MessagesAdapterRecycler getMessagesAdapterRecycler() {
		return messagesAdapterRecycler;
	}

	public void setMessagesAdapterRecycler(MessagesAdapterRecycler messagesAdapterRecycler) {
		this.messagesAdapterRecycler = messagesAdapterRecycler;
	}

	public RecyclerView getMessagesList() {
		return messagesList;
	}

	public void setMessagesList(RecyclerView messagesList) {
		this.messagesList = messagesList;
	}

	/**
	 * Returns true only when the id was not already marked as loading.
	 */
	protected boolean addUserForLoadings(String userId) {
		return usersThatLoadings.add(userId);
	}

	/**
	 * Skipped entirely in the system room. On success the mark is removed, the messages are
	 * reloaded and the list scrolls to the last row. On error only the mark is removed, so a later
	 * bind can try again.
	 */
	private void getContactByIdAndUpdateAdapter(final String roomId, final String userId) {
		if (!roomId.equals(ApiConstants.SYSTEM_USER_ID)) {
			if (hasUserLoading(userId))
				return;
			addUserForLoadings(userId);
			ContactsCaller.getContactById(getActivity().getApplicationContext(), null, userId, new BaseCallerCallback() {
				@Override
				public void success() {
					if (getActivity() != null) {
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								removeUserLoading(userId);
								updateMessages();
								updateAdapter(messages.size() - 1);
							}
						});
					}
				}

				@Override
				public void error(ErrorResp errorResp) {
					if (getActivity() != null) {
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								removeUserLoading(userId);
							}
						});
					}
				}
			});
		}
	}

	protected boolean hasUserLoading(String userId) {
		return usersThatLoadings.contains(userId);
	}

	protected void removeUserLoading(String userId) {
		usersThatLoadings.remove(userId);
	}

	/**
	 * Opens a direct chat with a message's sender. The contact is looked up in the room Realm, or
	 * fetched from the server first and looked up again. A contact marked as spammer in either
	 * direction gets a toast instead of a chat. Each opened Realm instance is closed on its own
	 * path, and the progress dialog is hidden on every path that reaches the UI thread.
	 */
	private void startChatMessagingActivity(final String userId, final String name, final int roomType) {

		showProgressDialog();
		Realm contactRealm = Realm.getInstance(MyUaRealmHelper.getRoomConfiguration(getActivity()));
		ContactEntityRealm contactEntity = contactRealm.where(ContactEntityRealm.class).equalTo("userId", userId).findFirst();
		if (contactEntity == null) {
			contactRealm.close();
			ContactsCaller.getContactById(getActivity().getApplicationContext(), null, userId, new BaseCallerCallback() {
				@Override
				public void success() {
					// the fragment may have been detached while the contact was loading
					if (getActivity() == null) {
						return;
					}
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							hideProgressDialog();
							Realm contactRealm = Realm.getInstance(MyUaRealmHelper.getRoomConfiguration(getActivity()));
							ContactEntityRealm contactEntity = contactRealm.where(ContactEntityRealm.class).equalTo("userId", userId).findFirst();

							if (contactEntity != null && (contactEntity.getStatus() == EnumConstants.CONTACT_STATUS_SPAMMER || contactEntity.getStatus() == EnumConstants.CONTACT_STATUS_I_AM_SPAMMER)) {
								switch (contactEntity.getStatus()) {
									case EnumConstants.CONTACT_STATUS_DELETED:
										Toast.makeText(getActivity(),
												R.string.informer_contact_you_cannot_see_info_for_this_user, Toast.LENGTH_LONG).show();
										break;
									case EnumConstants.CONTACT_STATUS_SPAMMER:
										Toast.makeText(getActivity(),
												R.string.informer_contact_you_mark_as_spam, Toast.LENGTH_LONG).show();
										break;
									case EnumConstants.CONTACT_STATUS_I_AM_SPAMMER:
										Toast.makeText(getActivity(),
												R.string.informer_contact_you_cannot_write_this_user, Toast.LENGTH_LONG).show();
										break;
									default:
										break;
								}
							} else if (contactEntity == null) {
								Toast.makeText(getActivity(), R.string.informer_contact_you_cannot_see_info_for_this_user, Toast.LENGTH_LONG).show();
							} else {
								startActivity(Intents.getMessagingRoomActivity(getActivity(), userId,
										name, roomType));
							}
							contactRealm.close();
						}
					});
				}

				@Override
				public void error(ErrorResp errorResp) {
					if (getActivity() != null) {
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								hideProgressDialog();
								// Server lookup failed: the dialog is closed and a fixed error
								// text is shown.
								Toast.makeText(getActivity(), "Данного пользователя не существует!", Toast.LENGTH_LONG).show();
							}
						});
					}
				}
			});
		} else {
			if (contactEntity.getStatus() == EnumConstants.CONTACT_STATUS_SPAMMER || contactEntity.getStatus() == EnumConstants.CONTACT_STATUS_I_AM_SPAMMER) {
				switch (contactEntity.getStatus()) {
					case EnumConstants.CONTACT_STATUS_DELETED:
						Toast.makeText(getActivity(),
								R.string.informer_contact_you_cannot_see_info_for_this_user, Toast.LENGTH_LONG).show();
						break;
					case EnumConstants.CONTACT_STATUS_SPAMMER:
						Toast.makeText(getActivity(),
								R.string.informer_contact_you_mark_as_spam, Toast.LENGTH_LONG).show();
						break;
					case EnumConstants.CONTACT_STATUS_I_AM_SPAMMER:
						Toast.makeText(getActivity(),
								R.string.informer_contact_you_cannot_write_this_user, Toast.LENGTH_LONG).show();
						break;
					default:
						break;
				}
			} else {
				startActivity(Intents.getMessagingRoomActivity(getActivity(), userId,
						name, roomType));
			}
			hideProgressDialog();
			contactRealm.close();
		}
	}

	/**
	 * The user id follows the same private-or-public rule as isMyItem, so remote peers see typing
	 * under the same identity as the sent messages.
	 */
	private void setupMyTypingObject() {
		typing = new Typing();
		typing.feedId = getRoomId();
		typing.feedType = getRoomType();
		if (getRoomType() == EnumConstants.MESSAGE_FEED_TYPE_ROOM || getRoomType() == EnumConstants.MESSAGE_FEED_TYPE_CHAT) {
			typing.userId = PreferenceHelper.getIdUser().id;
		} else {
			typing.userId = PreferenceHelper.getPublicUser().id;
		}
	}

	public void showTyping() {
		// Group rooms use the many-people wording, and every other feed the single-person text.
		if (roomType == EnumConstants.MESSAGE_FEED_TYPE_ROOM) {
			typingProgress.setText(R.string.message_typing_many);
		} else {
			typingProgress.setText(R.string.message_typing);
		}
		typingBox.setVisibility(View.VISIBLE);
	}

	public void hideTyping() {
		// INVISIBLE keeps the box's space, so the list does not move when the indicator toggles.
		typingBox.setVisibility(View.INVISIBLE);
	}

	/**
	 * Called on every text change. Example: "  " trims to empty, giving a grey, non-clickable
	 * button, while " a" enables it in colorResId.
	 */
	public void updateButtonState() {
		if (!TextUtils.isEmpty(sendMessageEditText.getText().toString().trim())) {
			sendMessageButton.setColorFilter(ContextCompat.getColor(getActivity(), colorResId));
			sendMessageButton.setClickable(true);
		} else {
			sendMessageButton.setColorFilter(ContextCompat.getColor(getActivity(), R.color.french_gray));
			sendMessageButton.setClickable(false);
		}
	}

	public int getRoomType() {
		return roomType;
	}

	/**
	 * Only stored and returned here; subclasses decide what it means.
	 */
	public boolean isNewChat() {
		return isNewChat;
	}

	public void setIsNewChat(boolean isNewChat) {
		this.isNewChat = isNewChat;
	}

	private boolean isNewChat;

}
