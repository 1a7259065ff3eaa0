package br.com.quaverex.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.Follows;
import stubserver.Ideas;
import stubserver.Store;

public class SupportersTest extends AppTestCase {

    @Test
    public void listsTheSupportersAndFollowsOrUnfollowsEach() throws Exception {
        signIn("ana", "segredo1");
        Store store = server.store();
        Store.User bia = store.addUser("bia", "bia@example.com", "segredo1", "Bia");
        Ideas ideas = Ideas.of(store);
        int id = ideas.add(bia, "Ideia de bia", "Texto", 5, null, null, null).optInt("id");
        for (String name : new String[] { "carla", "dani", "ana" }) {
            Store.User u = store.userByName(name);
            ideas.support(id, u != null ? u : store.addUser(name, name + "@example.com", "segredo1", name), 1);
        }
        Follows follows = Follows.of(store);
        follows.follow("ana", "dani");

        MainActivity main = open(MainActivity.class);
        ListView timeline = main.findViewById(R.id.lstIdeas);
        idleUntil(() -> timeline.getChildCount() > 0);
        TextView count = timeline.getChildAt(0).findViewById(R.id.txtSupporterCount);
        assertEquals("3 apoiadores", count.getText().toString());
        count.performClick();
        SupportersActivity screen = follow(main, SupportersActivity.class);
        ListView list = screen.findViewById(R.id.lstSupporters);
        idleUntil(() -> list.getChildCount() == 3);

        assertEquals("carla", ((TextView) list.getChildAt(0).findViewById(R.id.txtAuthor)).getText().toString());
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
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleUntil(() -> dani.getText().toString().equals("Seguir"));
        assertFalse(follows.follows("ana", "dani"));
    }
}
