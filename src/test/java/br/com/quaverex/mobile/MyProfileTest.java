/*
 * One test drives the profile screen opened from the menu, with data written straight into the
 * stub server's store. Each store write comes before the load that should show it. It checks the
 * header fields and counts, switches to the call-ups tab and opens the followers list. It then
 * follows someone there, hands that screen's result back, fakes a saved edit and checks that the
 * profile reloads with the new bio and post.
 */
package br.com.quaverex.mobile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import org.junit.Test;

import stubserver.Follows;
import stubserver.Store;

public class MyProfileTest extends AppTestCase {

    @Test
    public void menuOpensMyProfileWithPostsCallupsCountsAndReloadsAfterAnEdit() {
        // estudioaurora runs two call-ups of the seed.
        signIn("estudioaurora", "segredo1");
        // These Store.User fields are server-side data. The screen sees them only when it loads,
        // which is why they are set before fromMenu.
        Store store = server.store();
        Store.User me = store.userByName("estudioaurora");
        me.city = "Campinas";
        me.state = "São Paulo";
        me.country = "Brasil";
        me.bio = "Estúdio de som";
        me.createdAt = "2023-04-05T12:00:00Z";
        Follows.of(store).follow(user("bia").username, "estudioaurora");

        MyProfileActivity my = fromMenu(R.id.action_profile, MyProfileActivity.class);
        ListView list = my.findViewById(R.id.lstProfilePosts);
        // The header view appears once the profile has loaded; the text assertions below read
        // views that load fills in.
        idleUntil(() -> list.getHeaderViewsCount() == 1);

        assertEquals("Nome estudioaurora", text(my, R.id.txtName));
        // The store holds "São Paulo", and the screen shows it as "SP" after the city.
        assertEquals("Campinas/SP Brasil", text(my, R.id.txtLocation));
        // createdAt 2023-04-05T12:00:00Z is shown day first with a two-digit year: 05/04/23.
        assertEquals("Membro desde 05/04/23", text(my, R.id.txtSignedOn));
        assertEquals("Estúdio de som", text(my, R.id.txtBio));
        assertEquals("1", text(my, R.id.txtFollowers));
        assertEquals("0", text(my, R.id.txtFollowing));
        // No posts yet: the empty panel; the call-ups tab lists the two call-ups.
        assertEquals(View.VISIBLE, my.findViewById(R.id.pnlEmpty).getVisibility());
        // The adapter count includes the header, so 1 means no posts. After the tab switch, 3 is
        // the header plus the two call-ups, and position 1 is the first call-up.
        assertEquals(1, list.getAdapter().getCount());
        my.findViewById(R.id.btnCallupsTab).performClick();
        assertEquals(3, list.getAdapter().getCount());
        assertEquals(View.GONE, my.findViewById(R.id.pnlEmpty).getVisibility());
        View callup = list.getAdapter().getView(1, null, list);
        assertEquals("estudioaurora", text(callup, R.id.txtAuthor));

        // The follower count opens the followers list.
        my.findViewById(R.id.txtFollowers).performClick();
        Intent followers = next(my, FollowersActivity.class);
        assertEquals("estudioaurora", followers.getStringExtra("username"));
        // The extra's default here is true, so reading false proves the caller set it to false.
        assertEquals(false, followers.getBooleanExtra("following", true));
        // Following bia from that list shows in the counts back on the profile.
        FollowersActivity followersScreen = open(FollowersActivity.class, followers);
        ListView rows = followersScreen.findViewById(R.id.lstFollowers);
        idleUntil(() -> rows.getChildCount() > 0);
        Button follow = rows.getChildAt(0).findViewById(R.id.btnFollow);
        follow.performClick();
        idleUntil(() -> follow.getText().toString().equals("Seguindo"));
        // Robolectric does not carry a result from one activity to another, so the followers
        // screen's result code and intent are delivered to the profile by hand. The wait below
        // then sees the following count reload to 1.
        shadowOf(my).receiveResult(followers, shadowOf(followersScreen).getResultCode(), shadowOf(followersScreen).getResultIntent());
        idleUntil(() -> text(my, R.id.txtFollowing).equals("1"));

        // Edit opens the edit screen; a saved edit reloads the profile, which now has a post.
        my.findViewById(R.id.btnEditProfile).performClick();
        Intent edit = next(my, EditProfileActivity.class);
        // The store changes while the edit screen is open; the reload that follows RESULT_OK is
        // what makes them visible.
        me.bio = "Estúdio de som e imagem";
        textIdea(me, "Minha ideia", "Texto");
        shadowOf(my).receiveResult(edit, Activity.RESULT_OK, new Intent());
        idleUntil(() -> text(my, R.id.txtBio).equals("Estúdio de som e imagem"));
        assertEquals(View.GONE, my.findViewById(R.id.pnlEmpty).getVisibility());
        // Header plus the one idea created above; position 1 is that post.
        assertEquals(2, list.getAdapter().getCount());
        View post = list.getAdapter().getView(1, null, list);
        assertEquals("Minha ideia", text(post, R.id.txtIdeaTitlePreview));
    }
}
