/*
 * Drives LoginActivity through its screen: login() fills the account and password fields and
 * clicks the button. The tests then check the toast, the next started activity, and the static
 * Constants fields the account is written to.
 */
package cn.elnenix.mtnav.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;
import cn.elnenix.mtnav.MainActivity;
import cn.elnenix.mtnav.R;
import cn.elnenix.mtnav.util.Constants;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void anEmptyAccountOrPasswordIsRefused() {
        // The cases are an empty account, an empty password, and an account of spaces only, which
        // must be refused like an empty one.
        for (String[] typed : new String[][] {{"", "secret"}, {"captain", ""}, {"  ", "secret"}}) {
            LoginActivity login = login(typed[0], typed[1]);
            assertEquals(login.getString(R.string.login_prompt_no), ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(login).getNextStartedActivity());
        }
    }

    @Test
    public void aLoginKeepsTheAccountAndOpensTheChart() {
        LoginActivity login = login("captain", "secret");
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // A successful login leaves the account and password in static fields of Constants.
        assertEquals("captain", Constants.VALID_USERNAME);
        assertEquals("secret", Constants.VALID_PASSWORD);
    }

    private static LoginActivity login(String account, String password) {
        // setup() takes the activity through its lifecycle to a visible state so its views exist
        // before they are filled.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.accounts)).setText(account);
        ((TextView) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        return login;
    }
}
