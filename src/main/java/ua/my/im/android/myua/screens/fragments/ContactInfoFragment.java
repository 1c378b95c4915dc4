/*
 * Shows one stored contact and lets the user act on it: invite by SMS, add to contacts, block or
 * unblock, mark as spam, start a chat, or rename. The contact comes from a Realm opened in
 * onViewCreated. It is looked up by id, or by user id when no id was passed, and held in
 * contactRealm. Each server request goes through ContactsCaller with the action buttons disabled.
 * When a reply arrives, work moves back to the UI thread: on success the contact is read again,
 * then the buttons are enabled and redrawn. updateBlockButton chooses the visible controls from
 * the contact's status, and bus events for contact or status changes trigger the same re-read and
 * redraw.
 */
package ua.my.im.android.myua.screens.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.amulyakhare.textdrawable.util.ColorGenerator;

import io.realm.Realm;

import ua.my.im.android.myua.BaseActivity;
import ua.my.im.android.myua.BaseFragment;
import ua.my.im.android.myua.R;
import ua.my.im.android.myua.api.callers.ContactsCaller;
import ua.my.im.android.myua.events.ContactsChangedEvent;
import ua.my.im.android.myua.events.UserStatusChangedEvent;
import ua.my.im.android.myua.helpers.Converters;
import ua.my.im.android.myua.helpers.ImageHelper;
import ua.my.im.android.myua.helpers.Intents;
import ua.my.im.android.myua.helpers.Utils;
import ua.my.im.android.myua.objects.realm.ContactEntityRealm;
import ua.my.im.android.myua.objects.roster.ContactEntity;
import ua.my.im.android.myua.objects.roster.EnumConstants;
import ua.my.im.android.myua.objects.roster.ErrorResp;
import ua.my.im.android.myua.realm.MyUaRealmHelper;
import ua.my.im.android.myua.screens.listeners.BaseCallerCallback;

public class ContactInfoFragment extends BaseFragment {
	private ImageView imageView;
	private FrameLayout blurBackground;
	private Realm realm;

	/**
	 * Used by getContact to find the contact; when non-empty it takes precedence over
	 * contactUserId.
	 */
	private String contactId;
	private String contactUserId;

    private Button startChatButton;
    private Button inviteButton;
    private Button addToContactsButton;
    private Button spamButton;
    private Button blockButton;
    private Button saveButton;
	private TextView blockMeStatus;

	/**
	 * Holds the contact the screen shows. It is replaced by a fresh getContact() result after each
	 * successful request and each bus event, so status checks read the stored values.
	 */
	private ContactEntityRealm contactRealm;
	/**
	 * When true, a regular contact's start-chat button stays hidden.
	 */
	private boolean fromDialog;

	private AppCompatEditText contactName;

	private View pendingLay;
	private View editBox;
	private View mainBox;
	private AppCompatEditText nameEdit;
	/**
	 * Set true in onPause and false in onResume.
	 */
	boolean isClosed;

	public static ContactInfoFragment newInstance(Bundle args) {
		ContactInfoFragment fragment = new ContactInfoFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needed so onCreateOptionsMenu is called and the edit action can appear.
		setHasOptionsMenu(true);
		setMenuVisibility(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_contact_info, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			view.findViewById(R.id.toolbar_shadow).setVisibility(View.GONE);
		}
		// This screen doesn't change the contact's picture, so the avatar picking, camera and
		// delete controls are hidden.
		view.findViewById(R.id.avatar_picker).setVisibility(View.GONE);
		view.findViewById(R.id.avatar_camera).setVisibility(View.GONE);
		view.findViewById(R.id.delete_avatar).setVisibility(View.GONE);

		imageView = (ImageView) view.findViewById(R.id.iv_avatar);
		blurBackground = (FrameLayout) view.findViewById(R.id.blur_background);

		contactId = getArguments().getString(Intents.EXTRA_CONTACT_ID);
		contactUserId = getArguments().getString(Intents.EXTRA_CONTACT_USER_ID);

		fromDialog = getArguments().getBoolean(Intents.EXTRA_FROM_DIALOG);

		// Opened here and closed in onDestroyView. Everything below reads contactRealm, so the
		// Realm and the contact must be ready before any listener or setup call.
		realm = Realm.getInstance(MyUaRealmHelper.getRoomConfiguration(getActivity()));

		contactRealm = getContact();

        startChatButton = (Button) view.findViewById(R.id.start_chat);
        inviteButton = (Button) view.findViewById(R.id.invite_to_radius);
        addToContactsButton = (Button) view.findViewById(R.id.add_to_contacts);
        spamButton = (Button) view.findViewById(R.id.mark_spam);
        saveButton = (Button) view.findViewById(R.id.btn_save);
        pendingLay = view.findViewById(R.id.pending_block);
		editBox = view.findViewById(R.id.edit_box);
		mainBox = view.findViewById(R.id.main_block);
		nameEdit = (AppCompatEditText) view.findViewById(R.id.edit_name);

        inviteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String name = contactRealm.getName();
				// Only the first word of the stored name goes into the invite text; a name without
				// spaces is used whole.
				String[] n = name.split(" ");
				if (n.length > 0) {
                    name = n[0];
                }

				// Takes the contact's first phone number for the SMS; the phone list must hold at
				// least one entry here.
				final String number = contactRealm.getPhone().get(0).getString();
				Uri uri = Uri.parse("smsto:" + number);
				Intent it = new Intent(Intent.ACTION_SENDTO, uri);
				it.putExtra("sms_body", getString(R.string.contact_invite_via_sms_text, name));
				startActivity(it);
			}
		});

        spamButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				addToSpam();
            }
        });

        addToContactsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addContact();
            }
        });

        startChatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A contact without a user id has no account to chat with, so the click does
                // nothing.
                if (TextUtils.isEmpty(contactRealm.getUserId())) {
                    return;
                }

				// profile type 1 is the main profile
				int chatType;
				// The main profile opens the room with chat type 1, any other profile type with 4.
				if (contactRealm.getProfileType() == EnumConstants.PROFILE_TYPE_MAIN) {
					chatType = 1;
				} else {
					chatType = 4;
				}

            	startActivity(Intents.getMessagingRoomActivity(getActivity(),
					contactRealm.getUserId(),
					contactRealm.getName(),
					chatType));
			}
		});

		blockButton = (Button) view.findViewById(R.id.block_user_button);

		blockMeStatus = (AppCompatTextView) view.findViewById(R.id.block_me_status);

        // This is the same view as nameEdit, so the rename box starts out holding the current
        // name.
        contactName = (AppCompatEditText)view.findViewById(R.id.edit_name);
        contactName.setText(contactRealm.getName());

        blockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				// status 3: contact is blocked, unblocking needs no confirmation
				if (contactRealm.getStatus() != EnumConstants.CONTACT_STATUS_BLOCKED) {
					// Blocking first asks for confirmation. The dialog's positive button calls
					// blockUser, and blockUser reads the status again to choose block or unblock.
					new AlertDialog.Builder(getActivity())
							.setMessage(R.string.informer_contact_warning_block_user)
							.setPositiveButton(R.string.contact_dialog_block, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									blockUser();
								}
							})
							.setNegativeButton(R.string.common_cancel, null)
							.create().show();
				} else {
					blockUser();
				}
            }
        });

		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveButtonClick(v);
			}
		});

		setupDefaultPattern();

        // updateContact already calls updateBlockButton. It runs again after showEditBox(false)
        // because showEditBox makes the menu visible, and updateBlockButton has to hide it again
        // for pending contacts and contacts without an account.
        updateContact();

        showEditBox(false);
        updateBlockButton();
        setupToolbar();
	}

	private void setupToolbar() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getActivity().getWindow();

			// let the window draw the status bar background
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

			// finally change the color
			window.setStatusBarColor(contactRealm.getProfileType() == EnumConstants.PROFILE_TYPE_MAIN?
					ContextCompat.getColor(getActivity(), R.color.status_bar_main) :
					ContextCompat.getColor(getActivity(), R.color.status_bar_public));
		}
		// The toolbar color follows the profile type in the same way as the status bar above: main
		// gets the main color, every other type the public color.
		getToolbar().setBackgroundColor(contactRealm.getProfileType() == EnumConstants.PROFILE_TYPE_MAIN?
				ContextCompat.getColor(getActivity(), R.color.toolbar_main) :
				ContextCompat.getColor(getActivity(), R.color.toolbar_public));

		TextView mainTitle = (TextView) getToolbar().findViewById(R.id.username_toolbar);
		TextView secondaryTitle = (TextView) getToolbar().findViewById(R.id.user_profile_toolbar);

		mainTitle.setText(contactRealm.getName());

		// Only types 1 and 2 set the subtitle and its content description; any other value leaves
		// them as they were.
		switch (contactRealm.getProfileType()){
			case 1:
				secondaryTitle.setText(R.string.profile_main_profile);
				secondaryTitle.setContentDescription(getString(R.string.contDescrMain));
				break;
			case 2:
				secondaryTitle.setText(R.string.profile_public_profile);
				secondaryTitle.setContentDescription(getString(R.string.contDescrPublic));
				break;
		}
	}

	private void setupDefaultPattern() {
		// Cleared first, then set to the main or public drawable by profile type. updatePicture
		// calls this to restore the default when there is no thumbnail.
		blurBackground.setBackground(null);
		if (contactRealm.getProfileType() == EnumConstants.PROFILE_TYPE_MAIN) {
			blurBackground.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.main_avatar_background));
		} else {
			blurBackground.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.public_avatar_background));
		}
	}

	private ContactEntityRealm getContact() {
		// A non-empty contactId picks the "id" field query; otherwise the contact is looked up by
		// "userId". findFirst gives the first match.
		return !TextUtils.isEmpty(contactId) ?
			realm.where(ContactEntityRealm.class)
				.equalTo("id", contactId).findFirst() :
			realm.where(ContactEntityRealm.class)
				.equalTo("userId", contactUserId).findFirst();
	}

	private void saveButtonClick(View v) {
		// The trimmed name must be 3 to 40 characters long, inclusive. For example, "  Al  " trims
		// to "Al", which has length 2, so a snackbar appears and nothing is sent.
		if (nameEdit.getText().toString().trim().length() < 3 ||
				nameEdit.getText().toString().trim().length() > 40) {
			Snackbar.make(v, R.string.informer_name_validation_failed2, Snackbar.LENGTH_SHORT)
					.setAction("Action", null).show();
			return;
		}
		disableButtons(saveButton);

		// The edit goes into an entity converted from the current contact, so every other field is
		// sent unchanged.
		final ContactEntity contact = Converters.convertContactToEntity(contactRealm);
		contact.name = nameEdit.getText().toString().trim();

		ContactsCaller.updateContact(getActivity().getApplicationContext(), contact, new BaseCallerCallback() {
			@Override
			public void error(final ErrorResp errorResp) {

				// The reply can arrive after the fragment is detached. In that case getActivity()
				// is null and the screen isn't touched; otherwise the update is posted to the UI
				// thread.
				if (getActivity() != null) {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(getActivity(), R.string.informer_failed, Toast.LENGTH_LONG).show();
							hideSoftKeyboard(nameEdit);
							enableButtons();
						}
					});
				}
			}

			@Override
			public void success() {
				if (getActivity() != null) {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Reloaded before enableButtons and updateContact because both read
							// the contact's status and name, which the update may have changed.
							contactRealm = getContact();
							enableButtons();
							updateContact();
							hideSoftKeyboard(nameEdit);
							TextView mainTitle = (TextView) getToolbar().findViewById(R.id.username_toolbar);
							mainTitle.setText(contactRealm.getName());
							// Closes the rename box and makes the edit menu visible again.
							showEditBox(false);
						}
					});
				}
			}
		});
	}

	private void updateContact() {
		((BaseActivity) getActivity()).getSupportActionBar().setTitle(contactRealm.getName());
		Log.e("block", "contactUpdate - " + contactRealm.getStatus());

		updatePicture(contactRealm.getThumbnail());
		updateBlockButton();
	}

	/**
	 * Disables the five action buttons so no second request can start while one is running, and
	 * shows the wait text on the button that was pressed. The invite button isn't affected.
	 */
	private void disableButtons(Button button) {
        spamButton.setEnabled(false);
        blockButton.setEnabled(false);
        saveButton.setEnabled(false);
        addToContactsButton.setEnabled(false);
        startChatButton.setEnabled(false);
        button.setText(R.string.informer_please_wait);
    }

	/**
	 * Enables the buttons again and restores every label. The block button's label is chosen from
	 * the status, so on success contactRealm must be re-read before this call.
	 */
	private void enableButtons() {
        spamButton.setEnabled(true);
        blockButton.setEnabled(true);
        saveButton.setEnabled(true);
        addToContactsButton.setEnabled(true);
        startChatButton.setEnabled(true);

        spamButton.setText(R.string.contact_mark_as_spam);
		if (contactRealm.getStatus() != EnumConstants.CONTACT_STATUS_BLOCKED) {
			blockButton.setText(R.string.contact_block_contact);
		} else {
			blockButton.setText(R.string.contact_unblock_contact);
		}
		saveButton.setText(R.string.common_save);
        addToContactsButton.setText(R.string.contact_add_to_contacts);
        startChatButton.setText(R.string.contact_start_chat);
    }

	private void addToSpam() {
		disableButtons(spamButton);
		ContactsCaller.addToSpamContact(getActivity().getApplicationContext(),
			contactRealm.getUserId(), updateContactCallback);
	}

    private void blockUser() {
        disableButtons(blockButton);
        String userId = contactRealm.getUserId();
		if (contactRealm.getStatus() == EnumConstants.CONTACT_STATUS_BLOCKED) {
			// The current status picks the request: a blocked contact is unblocked, any other
			// status is blocked. Both share updateContactCallback.
			ContactsCaller.unblockContact(getActivity().getApplicationContext(), userId, updateContactCallback);
		} else {
			ContactsCaller.blockContact(getActivity().getApplicationContext(), userId, updateContactCallback);
		}
    }

    public void addContact() {
        disableButtons(addToContactsButton);
        final String userId = contactRealm.getUserId();
        ContactsCaller.addContact(getActivity().getApplicationContext(), userId, updateContactCallback);
    }

    /**
     * Shared by the spam, block, unblock and add requests. Success and error are both passed to
     * the UI-thread helpers below.
     */
    private BaseCallerCallback updateContactCallback = new BaseCallerCallback() {
		@Override
		public void success() {
			showSuccessForResp();
		}

		@Override
		public void error(ErrorResp errorResp) {
			showErrorForResp();
		}
	};

    /**
     * On error the contact isn't re-read, so buttons and labels come back as they were before the
     * request.
     */
    private void showErrorForResp() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    enableButtons();
					updateBlockButton();
				}
            });
        }
    }

    private void showSuccessForResp() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                	// Reloaded first so the labels and visibility that follow match the new status
                	// returned by the server.
                	contactRealm = getContact();
                    enableButtons();
					updateBlockButton();
                    spamButton.setEnabled(true);
                }
            });
        }
    }

    /**
     * Maps the contact's status to which buttons show. A null user id means the contact has no
     * account, so only the SMS invite is offered. Status codes: 1 pending, 2 regular contact, 3
     * blocked by me, 4 blocked me; 6 and 7 hide every action and say why. Any other status leaves
     * visibility as an earlier call set it.
     */
    private void updateBlockButton() {
		// Hidden at the start so that only the pending branch shows it.
		pendingLay.setVisibility(View.GONE);
		if (contactRealm.getUserId() != null) {
			inviteButton.setVisibility(View.GONE);
			// Resets the block button to the red style on every call; the blocked-by-me branch
			// then switches it to blue.
			blockButton.setTextAppearance(getActivity(), R.style.RedButtonBorderlessTheme);
			if (contactRealm.getStatus() == EnumConstants.CONTACT_STATUS_BLOCKED) {
				// blocked by me
				blockButton.setText(R.string.contact_unblock_contact);
				startChatButton.setVisibility(View.GONE);
                blockMeStatus.setText(R.string.contact_informer_you_blocked_user);
                blockMeStatus.setVisibility(View.VISIBLE);
                spamButton.setVisibility(View.GONE);
                blockButton.setTextAppearance(getActivity(), R.style.BlueButtonBorderlessTheme);
			} else if (contactRealm.getStatus() == EnumConstants.CONTACT_STATUS_PENDING) {
				// pending, not yet a contact
				setMenuVisibility(false);
				pendingLay.setVisibility(View.VISIBLE);
				startChatButton.setVisibility(View.GONE);
				blockButton.setVisibility(View.VISIBLE);
				blockMeStatus.setVisibility(View.GONE);
				inviteButton.setVisibility(View.GONE);
				spamButton.setVisibility(View.VISIBLE);
				addToContactsButton.setVisibility(View.VISIBLE);
				blockButton.setText(R.string.contact_block_contact);
			} else if (contactRealm.getStatus() == EnumConstants.CONTACT_STATUS_I_AM_BLOCKED) {
				// the user blocked me
				startChatButton.setVisibility(View.GONE);
                blockButton.setVisibility(View.VISIBLE);
				blockMeStatus.setVisibility(View.VISIBLE);
				spamButton.setVisibility(View.GONE);
				blockButton.setText(R.string.contact_block_contact);
				blockMeStatus.setText(R.string.contact_informer_user_block_you);
            } else if (contactRealm.getStatus() == EnumConstants.CONTACT_STATUS_FRIEND){
				// regular contact
				if (!fromDialog) {
					startChatButton.setVisibility(View.VISIBLE);
				} else {
					startChatButton.setVisibility(View.GONE);
				}
				blockButton.setText(R.string.contact_block_contact);
                blockButton.setVisibility(View.VISIBLE);
                blockMeStatus.setVisibility(View.GONE);
                inviteButton.setVisibility(View.GONE);
                spamButton.setVisibility(View.GONE);
            } else if (contactRealm.getStatus() == EnumConstants.CONTACT_STATUS_SPAMMER) {
				blockMeStatus.setText(R.string.informer_contact_you_cannot_see_info_for_this_user);
				startChatButton.setVisibility(View.GONE);
				blockButton.setVisibility(View.GONE);
				blockMeStatus.setVisibility(View.VISIBLE);
				inviteButton.setVisibility(View.GONE);
				spamButton.setVisibility(View.GONE);
			} else if (contactRealm.getStatus() == EnumConstants.CONTACT_STATUS_I_AM_SPAMMER) {
				blockMeStatus.setText(R.string.informer_contact_you_spammer_user);
				startChatButton.setVisibility(View.GONE);
				blockButton.setVisibility(View.GONE);
				blockMeStatus.setVisibility(View.VISIBLE);
				inviteButton.setVisibility(View.GONE);
				spamButton.setVisibility(View.GONE);
			}
        } else {
			// With no account, the invite button is the only action shown, and the edit menu is
			// hidden. The add-to-contacts button's visibility isn't changed here.
			setMenuVisibility(false);
			startChatButton.setVisibility(View.GONE);
			blockButton.setVisibility(View.GONE);
			blockMeStatus.setVisibility(View.GONE);
			inviteButton.setVisibility(View.VISIBLE);
            spamButton.setVisibility(View.GONE);
        }
	}

	private void updatePicture(final String url) {
		// Posted to the UI thread so it can run from any caller.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (!TextUtils.isEmpty(url)) {
					// With a thumbnail URL, the avatar loads at menu_avatar_size with the
					// name-and-id text drawable as the placeholder, and the same URL fills the
					// background block.
					Utils.loadAvatarImage(imageView,
							url,
							getResources().getDimensionPixelSize(R.dimen.menu_avatar_size),
							Utils.getTextDrawable(contactRealm.getName(), contactRealm.getId()), 0);
					ImageHelper.loadBitmapToAvatarBlock(blurBackground, url);
				} else {
					ColorGenerator generator = ColorGenerator.MATERIAL;
					generator.getRandomColor();
					// With no URL, the avatar shows the name-and-id text drawable, and the
					// background goes back to the profile-type pattern.
					imageView.setImageDrawable(Utils.getTextDrawable(contactRealm.getName(), contactRealm.getId()));
					setupDefaultPattern();
				}
			}
		});
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_edit_contact, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;

		switch (item.getItemId()) {
			case R.id.action_edit:
				// Opening the rename box also hides the menu, so the edit action can't be chosen
				// twice. The item counts as handled; any other item goes to the base class.
				showEditBox(true);
				break;
			default:
				handled = super.onOptionsItemSelected(item);
				break;
		}

		return handled;
	}

	private void showEditBox(boolean show) {
		// The edit box and the main block are shown one at a time, and the menu only shows with
		// the main block.
		setMenuVisibility(!show);
		editBox.setVisibility(show ? View.VISIBLE : View.GONE);
		mainBox.setVisibility(!show ? View.VISIBLE : View.GONE);
	}

	@Override
	public boolean needEventBus() {
		return true;
	}

	@SuppressWarnings("unused")
	public void onEventMainThread(ContactsChangedEvent event) {
		// Both events trigger the same re-read and redraw; the event contents aren't used.
		contactRealm = getContact();
		updateContact();
	}

	@SuppressWarnings("unused")
	public void onEventMainThread(UserStatusChangedEvent event) {
		contactRealm = getContact();
		updateContact();
	}

	/**
	 * Closes the Realm opened in onViewCreated.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		realm.close();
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
