package br.com.quaverex.mobile;

import static br.com.quaverex.mobile.MyProfileTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;

import stubserver.Follows;
import stubserver.Ideas;
import stubserver.Store;

public class AvatarTest extends AppTestCase {

    @Test
    public void authorNameOpensTheProfileWhereFollowAndUnfollowChangeTheCount() {
        signIn("ana", "segredo1");
        Store store = server.store();
        Store.User bia = store.addUser("bia", "bia@example.com", "segredo1", "Bia Lima");
        bia.bio = "Escrevo contos";
        Ideas.of(store).add(bia, "Conto curto", "Era uma vez", 5, null, null, null);
        Follows follows = Follows.of(store);

        MainActivity main = open(MainActivity.class);
        ListView timeline = main.findViewById(R.id.lstIdeas);
        idleUntil(() -> timeline.getChildCount() > 0);
        timeline.getChildAt(0).findViewById(R.id.txtAuthor).performClick();
        AvatarActivity profile = follow(main, AvatarActivity.class);
        ListView list = profile.findViewById(R.id.lstProfilePosts);
        idleUntil(() -> list.getHeaderViewsCount() == 1);

        assertEquals("Bia Lima", text(profile, R.id.txtName));
        assertEquals("Escrevo contos", text(profile, R.id.txtBio));
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("0", text(profile, R.id.txtFollowers));
        assertEquals("Seguir", text(profile, R.id.btnFollowProfile));

        profile.findViewById(R.id.btnFollowProfile).performClick();
        idleUntil(() -> text(profile, R.id.btnFollowProfile).equals("Seguindo"));
        assertEquals("1", text(profile, R.id.txtFollowers));
        assertTrue(follows.follows("ana", "bia"));

        // Opened again, the server's followedStatus and count show the follow.
        Intent again = new Intent(app, AvatarActivity.class).putExtra("username", "bia");
        AvatarActivity reopened = open(AvatarActivity.class, again);
        idleUntil(() -> ((ListView) reopened.findViewById(R.id.lstProfilePosts)).getHeaderViewsCount() == 1);
        assertEquals("Seguindo", text(reopened, R.id.btnFollowProfile));
        assertEquals("1", text(reopened, R.id.txtFollowers));

        reopened.findViewById(R.id.btnFollowProfile).performClick();
        idleUntil(() -> text(reopened, R.id.btnFollowProfile).equals("Seguir"));
        assertEquals("0", text(reopened, R.id.txtFollowers));
        assertFalse(follows.follows("ana", "bia"));

        reopened.findViewById(R.id.lblFollowers).performClick();
        Intent followers = shadowOf(reopened).getNextStartedActivity();
        assertEquals(FollowersActivity.class.getName(), followers.getComponent().getClassName());
        assertEquals("bia", followers.getStringExtra("username"));
        assertFalse(followers.getBooleanExtra("following", true));
    }
}
