/*
 * Checks the supporters list of one idea by bia. It has three supporters, one of them the
 * signed-in ana, and ana already follows dani. The count on Main's first timeline row opens the
 * list. Following carla takes one click, while unfollowing dani needs the confirm dialog, and each
 * change is checked in the stub store.
 */
package br.com.quaverex.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import stubserver.Follows;
import stubserver.Ideas;

public class SupportersTest extends AppTestCase {

    @Test
    public void listsTheSupportersAndFollowsOrUnfollowsEach() throws Exception {
        signIn("ana", "segredo1");
        int id = textIdea(user("bia"), "Ideia de bia", "Texto");
        // Because they support in this order, the rows are expected as carla, dani, ana.
        for (String name : new String[] { "carla", "dani", "ana" }) {
            Ideas.of(server.store()).support(id, user(name), 1);
        }
        Follows follows = Follows.of(server.store());
        follows.follow("ana", "dani");

        MainActivity main = open(MainActivity.class);
        TextView count = timeline(main).getChildAt(0).findViewById(R.id.txtSupporterCount);
        assertEquals("3 apoiadores", count.getText().toString());
        count.performClick();
        SupportersActivity screen = follow(main, SupportersActivity.class);
        ListView list = screen.findViewById(R.id.lstSupporters);
        // getChildCount counts the rows actually laid out, and the test clicks their buttons, so
        // it waits for all three.
        idleUntil(() -> list.getChildCount() == 3);

        assertEquals("carla", text(list.getChildAt(0), R.id.txtAuthor));
        // Row 2 is ana herself, and she gets no follow button.
        assertEquals(View.GONE, list.getChildAt(2).findViewById(R.id.btnFollow).getVisibility());
        Button carla = list.getChildAt(0).findViewById(R.id.btnFollow);
        Button dani = list.getChildAt(1).findViewById(R.id.btnFollow);
        assertEquals("Seguir", carla.getText().toString());
        assertEquals("Seguindo", dani.getText().toString());

        carla.performClick();
        idleUntil(() -> carla.getText().toString().equals("Seguindo"));
        assertTrue(follows.follows("ana", "carla"));

        dani.performClick();
        assertEquals("Deseja deixar de seguir dani?", lastAlertMessage());
        // The store is checked only after the positive button confirms the unfollow.
        clickAlert(DialogInterface.BUTTON_POSITIVE);
        idleUntil(() -> dani.getText().toString().equals("Seguir"));
        assertFalse(follows.follows("ana", "dani"));
    }
}
