/*
 * Drives FollowersActivity against the stub server's follow store. One test pages through bia's 17
 * followers and works a row's profile link and follow button. The other opens the empty following
 * and followers lists for ana. The list shown is chosen by the username and following extras that
 * list builds, and every server result is awaited with idleUntil before asserting.
 */
package br.com.quaverex.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import org.junit.Test;

import stubserver.Follows;

public class FollowersTest extends AppTestCase {

    @Test
    public void listsFollowersFifteenAPageWithRowsThatOpenAndFollowProfiles() {
        signIn("ana", "segredo1");
        Follows follows = Follows.of(server.store());
        // Seventeen followers exceed one page of 15, so the second fetch adds exactly two rows.
        for (int i = 1; i <= 17; i++) {
            follows.follow(user("fa" + i).username, user("bia").username);
        }

        FollowersActivity followers = open(FollowersActivity.class, list("bia", false));
        ListView list = followers.findViewById(R.id.lstFollowers);
        idleUntil(() -> list.getAdapter() != null && list.getChildCount() > 0);
        assertEquals(15, list.getAdapter().getCount());
        // Row 14 is the last row of page 0, and selecting it makes the list fetch page 1.
        list.setSelection(14);
        idleUntil(() -> list.getAdapter().getCount() == 17);

        // A row's name opens that profile; its button follows, and unfollows after a confirmation.
        list.setSelection(0);
        // getChildAt indexes rows on screen, not adapter positions. The test therefore waits until
        // position 0 is laid out as the first child again.
        idleUntil(() -> list.getChildCount() > 0 && list.getFirstVisiblePosition() == 0);
        View row = list.getChildAt(0);
        assertEquals("fa1", text(row, R.id.txtAuthor));
        row.findViewById(R.id.txtAuthor).performClick();
        assertEquals("fa1", next(followers, AvatarActivity.class).getStringExtra("username"));

        // The same row view is reused after the profile opens. ana does not follow fa1 yet, so the
        // button starts out reading Seguir.
        Button follow = row.findViewById(R.id.btnFollow);
        assertEquals("Seguir", follow.getText().toString());
        follow.performClick();
        idleUntil(() -> follow.getText().toString().equals("Seguindo"));
        // The follow is checked in the store itself, so the label change has to match a real
        // follow on the server.
        assertTrue(follows.follows("ana", "fa1"));
        follow.performClick();
        // Unfollowing asks for confirmation first, and only the positive button sends the request.
        clickAlert(DialogInterface.BUTTON_POSITIVE);
        idleUntil(() -> follow.getText().toString().equals("Seguir"));
        assertFalse(follows.follows("ana", "fa1"));
    }

    @Test
    public void emptyListsShowTheirMessages() {
        signIn("ana", "segredo1");
        // With following set to true the screen lists whom ana follows. She follows nobody, so the
        // empty panel, its message and the Seguindo title all show.
        FollowersActivity following = open(FollowersActivity.class, list("ana", true));
        idleUntil(() -> following.findViewById(R.id.pnlEmpty).getVisibility() == View.VISIBLE);
        assertEquals("Este perfil ainda não segue ninguém.", text(following, R.id.txtEmptyMessage));
        assertEquals("Seguindo", following.getActionBar().getTitle().toString());

        // With following set to false the screen lists ana's followers, of whom there are none
        // either, which gives the other empty message.
        FollowersActivity followers = open(FollowersActivity.class, list("ana", false));
        idleUntil(() -> followers.findViewById(R.id.pnlEmpty).getVisibility() == View.VISIBLE);
        assertEquals("Este perfil ainda não tem seguidores.", text(followers, R.id.txtEmptyMessage));
    }

    /**
     * Builds the intent that FollowersActivity reads. username picks the profile, and following
     * switches between whom that user follows and who follows that user.
     */
    private Intent list(String username, boolean following) {
        return new Intent(app, FollowersActivity.class).putExtra("username", username).putExtra("following", following);
    }
}
