/*
 * Drives ProfileActivity through creating and editing the main and the public profile, checking
 * both what the screens show and what PreferenceHelper stores. Each test gets a user from the
 * harness, takes the ProfileActivity the main screen starts next, and acts on it with clicks and
 * typing. Saves finish asynchronously, so their results are polled with waitUntil rather than
 * asserted at once. The picture test plays the gallery's part by feeding a result back into the
 * activity, then fetches the stored photo and thumbnail URLs over HTTP.
 */
package ua.my.im.android.myua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;

import ua.my.im.android.myua.helpers.Intents;
import ua.my.im.android.myua.helpers.PreferenceHelper;
import ua.my.im.android.myua.objects.roster.UserEntity;
import ua.my.im.android.myua.screens.activities.MainNavigatorActivity;
import ua.my.im.android.myua.screens.activities.ProfileActivity;
import ua.my.im.android.myua.screens.fragments.SettingsFragment;
import ua.my.im.android.myua.screens.gallery.GalleryActivity;
import ua.my.im.android.myua.view.TextWithEdit;

/** The main profile and the public profile, created and edited on ProfileActivity (types 1-4). */
public class ProfileTest extends AppHarness {

    @Test
    public void publicProfileIsOfferedAfterTheMainOneThenCreatedAndEdited() throws Exception {
        MainNavigatorActivity main = signUp("508000010", "Ivan");
        ProfileActivity create = next(main, ProfileActivity.class);
        // The first ProfileActivity after sign-up comes with the extra that asks it to create the
        // public profile.
        assertEquals(Intents.PUBLIC_PROFILE_CREATE, create.getIntent().getIntExtra(Intents.EXTRA_PROFILE_EDIT_TYPE, 0));
        nameProfile(create, "Vanya");
        // A non-null id together with the name shows the public profile was stored, not only
        // typed.
        assertNotNull(PreferenceHelper.getPublicUser().id);
        assertEquals("Vanya", PreferenceHelper.getPublicUser().name);

        // Settings shows both profiles, so the public one is checked and edited from there.
        openFromDrawer(main, R.id.settings_item, SettingsFragment.class);
        assertTrue(shown(main, R.id.has_public_profile_box));
        assertEquals("Vanya", text(main, R.id.text_view_public_name));
        click(main, R.id.public_edit);
        ProfileActivity edit = next(main, ProfileActivity.class);
        // The edit screen opens with the current public name already in its text.
        assertEquals("Vanya", text(edit, R.id.text));
        rename(edit, "Ivanko");
        // The settings row changes only after the save completes, so it is polled.
        waitUntil(() -> "Ivanko".equals(text(main, R.id.text_view_public_name)));
        assertEquals("Ivanko", PreferenceHelper.getPublicUser().name);
        // Renaming the public profile leaves the main profile's name as it was.
        assertEquals("Ivan", PreferenceHelper.getIdUser().name);
        // When the name is edited from settings, the screen stays open after saving, unlike the
        // first main-profile screen in a later test, which finishes.
        assertFalse(edit.isFinishing());
    }

    @Test
    public void mainProfileIsEditedFromSettingsAndTheDrawerHeaderFollows() throws Exception {
        MainNavigatorActivity main = signUp("508000011", "Petro");
        next(main, ProfileActivity.class).onBackPressed(); // no public profile for now
        openFromDrawer(main, R.id.settings_item, SettingsFragment.class);
        assertEquals("Petro", text(main, R.id.text_view_main_name));
        // With the public profile skipped, settings offers to create one instead of showing the
        // has-public-profile box from the previous test.
        assertTrue(shown(main, R.id.create_public_profile_box));
        click(main, R.id.main_edit);
        ProfileActivity edit = next(main, ProfileActivity.class);
        rename(edit, "Petro Ivanovych");
        // Both the settings row and the drawer header (R.id.username) must follow the new name.
        waitUntil(() -> "Petro Ivanovych".equals(text(main, R.id.text_view_main_name)));
        assertEquals("Petro Ivanovych", text(main, R.id.username));
        assertEquals("Petro Ivanovych", PreferenceHelper.getIdUser().name);
        // Skipping the offer leaves the public user with no id.
        assertNull(PreferenceHelper.getPublicUser().id);
    }

    @Test
    public void mainProfileNeedsANameAndLeavingItsCreationExits() throws Exception {
        // Here the main profile has no name yet, as the assert below confirms, so the next screen
        // asks for one.
        MainNavigatorActivity main = logIn("508000012");
        ProfileActivity profile = next(main, ProfileActivity.class);
        // A name of spaces only counts as no name.
        type(profile, R.id.edit, "   ");
        click(profile, R.id.change_button);
        settle();
        // The refused name keeps the screen open and stores nothing.
        assertFalse(profile.isFinishing());
        assertNull(PreferenceHelper.getIdUser().name);

        // Backing out of creating the main profile closes the main screen too.
        profile.onBackPressed();
        settle();
        assertTrue(profile.isFinishing());
        assertTrue(main.isFinishing());
    }

    @Test
    public void aNameMadeReadOnlyWhileEditedIsSavedAndOffersNoChangeAfter() throws Exception {
        MainNavigatorActivity main = logIn("508000014");
        ProfileActivity profile = next(main, ProfileActivity.class);
        // Switching the field to read-only while it holds typed text acts as confirming it, with
        // no press on change_button.
        type(profile, R.id.edit, "Olena");
        ((TextWithEdit) profile.findViewById(R.id.name_field)).setEditable(false);
        waitUntil(profile::isFinishing);
        assertEquals("Olena", PreferenceHelper.getIdUser().name);
        // After a save made this way, the change button is hidden.
        assertEquals(View.GONE, profile.findViewById(R.id.change_button).getVisibility());
    }

    @Test
    public void mainProfileGetsAPictureUploadedWithItsAvatarCopy() throws Exception {
        MainNavigatorActivity main = signUp("508000013", "Daryna");
        next(main, ProfileActivity.class).onBackPressed(); // no public profile for now
        openFromDrawer(main, R.id.settings_item, SettingsFragment.class);
        click(main, R.id.main_edit);
        ProfileActivity edit = next(main, ProfileActivity.class);
        // Tapping the avatar can start several activities for result, so the loop walks them until
        // it reaches the one aimed at GalleryActivity.
        click(edit, R.id.avatar);
        Intent pick = null;
        for (ShadowActivity.IntentForResult started = shadowOf(edit).getNextStartedActivityForResult(); pick == null;
             started = shadowOf(edit).getNextStartedActivityForResult()) {
            if (started.intent.getComponent().getClassName().equals(GalleryActivity.class.getName())) {
                // The request code must be AVATAR so that the result comes back as the avatar
                // pick.
                assertEquals(GalleryActivity.AVATAR, started.requestCode);
                pick = started.intent;
            }
        }

        // the gallery hands back the cropped picture
        File cropped = blankPicture(new File(edit.getCacheDir(), "cropped.png"), 64);
        // The result carries the picked file under the "set" extra as a one-element list of paths.
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("set", new ArrayList<>(Collections.singletonList(cropped.getPath()))));
        // The photo URL is set only once the upload is done.
        waitUntil(() -> PreferenceHelper.getIdUser().photo != null);
        UserEntity user = PreferenceHelper.getIdUser();
        assertEquals("Daryna", user.name);
        // Both the full picture and its thumbnail must answer 200 at the URLs stored for the user.
        assertEquals(200, status(user.photo));
        assertEquals(200, status(user.thumbnail));
    }

    /**
     * Issues a plain GET, which is HttpURLConnection's default, and returns only the status. The
     * finally block disconnects even when getResponseCode throws.
     */
    private static int status(String url) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
        try {
            return http.getResponseCode();
        } finally {
            http.disconnect();
        }
    }

    /** Edit mode, the new name, then done: the name is saved. */
    private static void rename(ProfileActivity profile, String name) throws Exception {
        // The same button is pressed before and after typing: first to open the field for editing,
        // then to confirm.
        click(profile, R.id.change_button);
        type(profile, R.id.edit, name);
        click(profile, R.id.change_button);
    }
}
