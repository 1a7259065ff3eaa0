package br.com.quaverex.mobile;

import static br.com.quaverex.mobile.MyProfileTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.Follows;
import stubserver.Store;

public class FollowersTest extends AppTestCase {

    @Test
    public void listsFollowersFifteenAPageWithRowsThatOpenAndFollowProfiles() {
        signIn("ana", "segredo1");
        Store store = server.store();
        Follows follows = Follows.of(store);
        store.addUser("bia", "bia@example.com", "segredo1", "Bia");
        for (int i = 1; i <= 17; i++) {
            store.addUser("fa" + i, "fa" + i + "@example.com", "segredo1", "Fã " + i);
            follows.follow("fa" + i, "bia");
        }

        FollowersActivity followers = open(FollowersActivity.class, list("bia", false));
        ListView list = followers.findViewById(R.id.lstFollowers);
        idleUntil(() -> list.getAdapter() != null && list.getChildCount() > 0);
        assertEquals(15, list.getAdapter().getCount());
        list.setSelection(14);
        idleUntil(() -> list.getAdapter().getCount() == 17);
        assertTrue(server.requests().contains("GET /api/user/followers/bia/15/15?sessionId="
                + app.getCredential().getSession().getSessionId()));

        // A row's name opens that profile; its button follows, and unfollows after a confirmation.
        list.setSelection(0);
        idleUntil(() -> list.getChildCount() > 0 && list.getFirstVisiblePosition() == 0);
        View row = list.getChildAt(0);
        assertEquals("fa1", text(row, R.id.txtAuthor));
        row.findViewById(R.id.txtAuthor).performClick();
        Intent profile = shadowOf(followers).getNextStartedActivity();
        assertEquals(AvatarActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("fa1", profile.getStringExtra("username"));

        Button follow = row.findViewById(R.id.btnFollow);
        assertEquals("Seguir", follow.getText().toString());
        follow.performClick();
        idleUntil(() -> follow.getText().toString().equals("Seguindo"));
        assertTrue(follows.follows("ana", "fa1"));
        follow.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleUntil(() -> follow.getText().toString().equals("Seguir"));
        assertFalse(follows.follows("ana", "fa1"));
    }

    @Test
    public void emptyListsShowTheirMessages() {
        signIn("ana", "segredo1");
        FollowersActivity following = open(FollowersActivity.class, list("ana", true));
        idleUntil(() -> following.findViewById(R.id.pnlEmpty).getVisibility() == View.VISIBLE);
        assertEquals("Este perfil ainda não segue ninguém.", text(following, R.id.txtEmptyMessage));
        assertEquals("Seguindo", following.getActionBar().getTitle().toString());

        FollowersActivity followers = open(FollowersActivity.class, list("ana", false));
        idleUntil(() -> followers.findViewById(R.id.pnlEmpty).getVisibility() == View.VISIBLE);
        assertEquals("Este perfil ainda não tem seguidores.", text(followers, R.id.txtEmptyMessage));
    }

    private Intent list(String username, boolean following) {
        return new Intent(app, FollowersActivity.class).putExtra("username", username).putExtra("following", following);
    }
}
