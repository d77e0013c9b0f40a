/*
 * Drives the account screens inside the settings tab from end to end. The helpers find whichever
 * fragment the account frame currently shows, type into its fields, click its buttons, then settle
 * so that server round trips and screen switches finish before each assertion. The tests cover
 * signup, login, password change, logout, password reset, backup and restore of favourites, and
 * the messages the forms show when a request is refused.
 */
package com.brivario.bbmanga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import com.brivario.bbmanga.activity.MainTabsActivity;
import com.brivario.bbmanga.db.DBAction;
import com.brivario.bbmanga.fragment.AccountAdminFragment;
import com.brivario.bbmanga.fragment.AccountChangepwdFragment;
import com.brivario.bbmanga.fragment.AccountForgetFragment;
import com.brivario.bbmanga.fragment.AccountLoginFragment;
import com.brivario.bbmanga.fragment.AccountSignupFragment;

import org.junit.Test;

public class AccountTest extends AppTestBase {

    private MainTabsActivity activity;

    /**
     * The fragment is looked up on every call because each screen switch replaces the fragment in
     * the account frame, so a kept reference would go stale.
     */
    private Fragment screen() {
        return activity.getSupportFragmentManager().findFragmentByTag("settings")
                .getChildFragmentManager().findFragmentById(R.id.account_frame);
    }

    /**
     * No settle here, because typing starts no request; only the next press does.
     */
    private void type(int id, String text) {
        ((EditText) screen().getView().findViewById(id)).setText(text);
    }

    /**
     * Settling after the click lets any request the click starts, and the fragment swap that
     * follows, finish before the caller checks the result.
     */
    private void press(int id) {
        screen().getView().findViewById(id).performClick();
        settle();
    }

    private String status(int id) {
        return ((TextView) screen().getView().findViewById(id)).getText().toString();
    }

    private void openSettings() {
        // Each test starts its own main activity, and the settings tab must be selected before its
        // fragment can be found by tag.
        activity = launch(MainTabsActivity.class, new Intent());
        ((TabHost) activity.findViewById(android.R.id.tabhost)).setCurrentTabByTag("settings");
        settle();
    }

    /**
     * Must start from the login form, since the signup button is pressed there; after a successful
     * create the login form comes back.
     */
    private void signUp(String email, String password, String repassword) {
        press(R.id.account_login_signup);
        type(R.id.account_signup_username, email);
        type(R.id.account_signup_password, password);
        type(R.id.account_signup_repassword, repassword);
        press(R.id.account_signup_create);
    }

    private void logIn(String email, String password) {
        type(R.id.account_login_username, email);
        type(R.id.account_login_password, password);
        press(R.id.account_login_login);
    }

    @Test
    public void signupLoginChangePasswordAndLogout() {
        openSettings();
        assertTrue(screen() instanceof AccountLoginFragment);
        signUp("ann@example.test", "pw1", "pw1");
        // A successful signup returns to the login form rather than signing in.
        assertTrue(screen() instanceof AccountLoginFragment);

        logIn("ann@example.test", "pw1");
        assertTrue(screen() instanceof AccountAdminFragment);
        assertEquals("ann@example.test", status(R.id.account_admin_username));
        // Logging in stores a non-empty token on the Application; the later steps check that it is
        // cleared again.
        String token = Application.getInstance().getAuthToken();
        assertTrue(token != null && !token.isEmpty());

        press(R.id.account_admin_changepwd);
        type(R.id.account_changepwd_oldpassword, "pw1");
        type(R.id.account_changepwd_newpassword, "pw2");
        type(R.id.account_changepwd_renewpassword, "pw2");
        press(R.id.account_changepwd_confirm);
        // A password change signs the user out: the token is cleared and the login form shown, so
        // the next login must use the new password.
        assertNull(Application.getInstance().getAuthToken());
        assertTrue(screen() instanceof AccountLoginFragment);

        logIn("ann@example.test", "pw2");
        assertTrue(screen() instanceof AccountAdminFragment);
        press(R.id.account_admin_logout);
        assertNull(Application.getInstance().getAuthToken());
        assertTrue(screen() instanceof AccountLoginFragment);
    }

    @Test
    public void forgetPasswordAnswersForKnownEmailsOnly() {
        openSettings();
        signUp("bob@example.test", "pw", "pw");
        press(R.id.account_login_forget);
        type(R.id.account_forget_username, "nobody@example.test");
        press(R.id.account_forget_submit);
        assertTrue(screen() instanceof AccountForgetFragment);
        // An unknown address keeps the reset form open with its message, while a known address
        // returns to login.
        assertEquals("Unknown email", status(R.id.account_forget_progressstatus));
        type(R.id.account_forget_username, "bob@example.test");
        press(R.id.account_forget_submit);
        assertTrue(screen() instanceof AccountLoginFragment);
    }

    @Test
    public void cloudBackupThenRestoreBringsTheFavouritesBack() {
        // The favourites are saved before the activity starts, so the backup has both entries to
        // send.
        DBAction.saveMangaToFav(manga("Iron Harbor"));
        DBAction.saveMangaToFav(manga("The Quiet Comet"));
        openSettings();
        signUp("cat@example.test", "pw", "pw");
        logIn("cat@example.test", "pw");
        press(R.id.account_admin_cloudbackup);
        assertEquals("Favorites backed up", status(R.id.account_admin_progressstatus));

        // Removing both entries locally means only the restore can bring them back.
        DBAction.removeMangaFromFav(manga("Iron Harbor"));
        DBAction.removeMangaFromFav(manga("The Quiet Comet"));
        press(R.id.account_admin_cloudrestore);
        assertEquals("Favorites restored", status(R.id.account_admin_progressstatus));
        assertTrue(DBAction.checkMangaInFav("Iron Harbor") && DBAction.checkMangaInFav("The Quiet Comet"));
        // The restored entry also reports one chapter.
        assertEquals(1, DBAction.getChapterCount(manga("The Quiet Comet")));
    }

    @Test
    public void serverRefusalsAreShownOnTheForms() {
        openSettings();
        // Mismatched passwords keep the signup form open with its message.
        signUp("dan@example.test", "pw", "other");
        assertTrue(screen() instanceof AccountSignupFragment);
        assertEquals("The passwords differ", status(R.id.account_signup_progressstatus));
        type(R.id.account_signup_repassword, "pw");
        // Correcting the confirmation makes this create succeed, so the second signUp with the
        // same address is refused.
        press(R.id.account_signup_create);
        signUp("dan@example.test", "pw", "pw");
        assertEquals("This email is taken", status(R.id.account_signup_progressstatus));
        // Cancel returns to the login form for the login checks that follow.
        press(R.id.account_signup_cancel);

        logIn("dan@example.test", "wrong");
        assertTrue(screen() instanceof AccountLoginFragment);
        assertEquals("Wrong email or password", status(R.id.account_login_progressstatus));
        // The right password reaches the admin screen, which offers the password change.
        logIn("dan@example.test", "pw");
        press(R.id.account_admin_changepwd);
        type(R.id.account_changepwd_oldpassword, "bad");
        // A wrong old password keeps the change form open and shows its message.
        press(R.id.account_changepwd_confirm);
        assertTrue(screen() instanceof AccountChangepwdFragment);
        assertEquals("Wrong password", status(R.id.account_changepwd_progressstatus));
    }
}
