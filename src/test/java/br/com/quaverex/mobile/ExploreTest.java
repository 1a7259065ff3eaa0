package br.com.quaverex.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import org.junit.Test;

import stubserver.CallupRoutes;
import stubserver.Ideas;
import stubserver.Store;

public class ExploreTest extends AppTestCase {

    @Test
    public void showcaseShowsEachKindOfIdeaFifteenAPageAndOpensTheIdea() throws Exception {
        signIn("ana", "segredo1");
        Store store = server.store();
        Store.User bia = store.addUser("bia", "bia@example.com", "segredo1", "Bia");
        Ideas ideas = Ideas.of(store);
        for (int i = 1; i <= 28; i++) {
            ideas.add(bia, "Texto " + i, "Um texto", 5, null, null, null);
        }
        ideas.add(bia, "Foto", "Uma foto", 3, CallupRoutes.pictureUrl("foto.png"), null, null);
        ideas.add(bia, "Som", "Um som", 1, "http://localhost:18080/files/som.3gp", null, null);
        int video = ideas.add(bia, "Video", "Um video", 2, "http://www.youtube.com/watch?v=abc",
                CallupRoutes.pictureUrl("videothumb.png"), null).getInt("id");

        MainActivity main = open(MainActivity.class);
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(2, false);
        GridView grid = main.findViewById(R.id.grdExplore);
        // The first screen (four rows of three) comes within five cells of the end of page 0, so
        // page 1 follows at once; 15 ideas a page.
        idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 30);
        assertTrue(server.requests().stream().anyMatch(q -> q.startsWith("GET /api/showcase/1/15/p")));

        // Newest first: the video, the audio, the picture, then texts.
        assertEquals(View.VISIBLE, grid.getChildAt(0).findViewById(R.id.imgPlayVideo).getVisibility());
        assertEquals(R.drawable.img_explore_audio, resourceOf(grid.getChildAt(1)));
        assertEquals(View.GONE, grid.getChildAt(1).findViewById(R.id.imgPlayVideo).getVisibility());
        assertEquals(View.GONE, grid.getChildAt(2).findViewById(R.id.imgPlayVideo).getVisibility());
        assertEquals(R.drawable.img_explore_texto, resourceOf(grid.getChildAt(3)));
        ImageView photo = grid.getChildAt(2).findViewById(R.id.imgExplore);
        ImageView thumb = grid.getChildAt(0).findViewById(R.id.imgExplore);
        idleUntil(() -> photo.getDrawable() instanceof BitmapDrawable && thumb.getDrawable() instanceof BitmapDrawable);
        assertTrue(server.requests().contains("GET /files/seed/foto.png"));
        assertTrue(server.requests().contains("GET /files/seed/videothumb.png"));

        grid.setSelection(29);
        idleUntil(() -> grid.getAdapter().getCount() == 31);

        grid.setSelection(0);
        idleUntil(() -> grid.getFirstVisiblePosition() == 0);
        grid.getChildAt(0).findViewById(R.id.imgExplore).performClick();
        Intent idea = shadowOf(main).getNextStartedActivity();
        assertEquals(IdeaActivity.class.getName(), idea.getComponent().getClassName());
        assertEquals(video, idea.getIntExtra("ideaId", 0));
    }

    private static int resourceOf(View cell) {
        return shadowOf(((ImageView) cell.findViewById(R.id.imgExplore)).getDrawable()).getCreatedFromResId();
    }
}
