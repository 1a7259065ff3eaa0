/*
 * Robolectric tests of the profile screen: reaching it from a timeline author name, following and
 * unfollowing, reopening it to read the follow state back from the server, and switching between
 * its posts and call-ups tabs. Each test seeds the stub server store through the AppTestCase
 * helpers, opens an activity and waits with idleUntil for the asynchronous loads before asserting
 * on view text. The loaded helper is the shared wait: a profile counts as ready once its list
 * carries its header.
 */
package br.com.quaverex.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;

import stubserver.Follows;
import stubserver.Store;

public class AvatarTest extends AppTestCase {

    @Test
    public void authorNameOpensTheProfileWhereFollowAndUnfollowChangeTheCount() {
        signIn("ana", "segredo1");
        Store.User bia = user("bia");
        bia.bio = "Escrevo contos";
        textIdea(bia, "Conto curto", "Era uma vez");
        Follows follows = Follows.of(server.store());

        MainActivity main = open(MainActivity.class);
        // The first timeline row is bia's only idea, so its author name leads to bia's profile.
        timeline(main).getChildAt(0).findViewById(R.id.txtAuthor).performClick();
        AvatarActivity profile = loaded(follow(main, AvatarActivity.class));
        assertEquals("Nome bia", text(profile, R.id.txtName));
        assertEquals("Escrevo contos", text(profile, R.id.txtBio));
        // With a header added, ListView.getAdapter wraps the adapter and its count includes
        // headers, so 2 is the header plus bia's one idea.
        assertEquals(2, ((ListView) profile.findViewById(R.id.lstProfilePosts)).getAdapter().getCount());
        assertEquals("0", text(profile, R.id.txtFollowers));
        assertEquals("Seguir", text(profile, R.id.btnFollowProfile));

        profile.findViewById(R.id.btnFollowProfile).performClick();
        // Following is asynchronous, so the test waits for the button label to flip before it
        // checks the count and the store.
        idleUntil(() -> text(profile, R.id.btnFollowProfile).equals("Seguindo"));
        assertEquals("1", text(profile, R.id.txtFollowers));
        assertTrue(follows.follows("ana", "bia"));

        // Opened again, the server's followedStatus and count show the follow.
        AvatarActivity reopened = loaded(open(AvatarActivity.class, new Intent(app, AvatarActivity.class).putExtra("username", "bia")));
        assertEquals("Seguindo", text(reopened, R.id.btnFollowProfile));
        assertEquals("1", text(reopened, R.id.txtFollowers));

        // Clicking again on a followed profile unfollows, bringing the count back from 1 to 0.
        reopened.findViewById(R.id.btnFollowProfile).performClick();
        idleUntil(() -> text(reopened, R.id.btnFollowProfile).equals("Seguir"));
        assertEquals("0", text(reopened, R.id.txtFollowers));
        assertFalse(follows.follows("ana", "bia"));

        reopened.findViewById(R.id.lblFollowers).performClick();
        Intent followers = next(reopened, FollowersActivity.class);
        assertEquals("bia", followers.getStringExtra("username"));
        // The default is true, so the assertion passes only if the extra is really present and set
        // to false.
        assertFalse(followers.getBooleanExtra("following", true));
    }

    @Test
    public void theCallupsTabOfAProfileWithNoPostsHidesTheEmptyPanel() {
        // estudioaurora runs two call-ups of the seed and has no posts.
        user("estudioaurora");
        signIn("ana", "segredo1");
        AvatarActivity profile = loaded(open(AvatarActivity.class, new Intent(app, AvatarActivity.class).putExtra("username", "estudioaurora")));
        // Posts are the default tab, and this profile has none, so the empty panel starts visible.
        View empty = profile.findViewById(R.id.pnlEmpty);
        assertEquals(View.VISIBLE, empty.getVisibility());
        profile.findViewById(R.id.btnCallupsTab).performClick();
        assertEquals(View.GONE, empty.getVisibility());
        // 3 is the list header plus the two call-ups, and the empty panel is hidden because this
        // tab has rows.
        assertEquals(3, ((ListView) profile.findViewById(R.id.lstProfilePosts)).getAdapter().getCount());
        profile.findViewById(R.id.btnPostsTab).performClick();
        assertEquals(View.VISIBLE, empty.getVisibility());
    }

    /** Waits until the profile has loaded (its header is on the list). */
    private AvatarActivity loaded(AvatarActivity profile) {
        ListView list = profile.findViewById(R.id.lstProfilePosts);
        // The header is added only once the profile data has arrived, so one header view marks a
        // finished load.
        idleUntil(() -> list.getHeaderViewsCount() == 1);
        return profile;
    }
}
