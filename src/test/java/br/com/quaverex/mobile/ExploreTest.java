/*
 * Checks the explore tab's grid against the stub server. It seeds 28 text ideas and one picture,
 * one audio and one video idea by bia, then waits for paging to fill the grid. It checks the
 * newest-first order and the art each kind of cell shows, then taps the newest cell. The grid
 * fetches 15 ideas a page, so adapter counts of 30 and 31 show how many pages have arrived.
 */
package br.com.quaverex.mobile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import org.junit.Test;

import stubserver.Ideas;
import stubserver.Store;
import stubserver.UploadRoutes;

public class ExploreTest extends AppTestCase {

    @Test
    public void showcaseShowsEachKindOfIdeaFifteenAPageAndOpensTheIdea() throws Exception {
        signIn("ana", "segredo1");
        Store.User bia = user("bia");
        Ideas ideas = Ideas.of(server.store());
        // 28 texts plus the three media ideas make 31. Pages of 15 therefore give 15, then 30,
        // then a last page holding a single idea.
        for (int i = 1; i <= 28; i++) {
            textIdea(bia, "Texto " + i, "Um texto");
        }
        ideas.add(bia, "Foto", "Uma foto", 3, UploadRoutes.pictureUrl("foto.png"), null, null);
        ideas.add(bia, "Som", "Um som", 1, "http://localhost:18080/files/som.3gp", null, null);
        int video = ideas.add(bia, "Video", "Um video", 2, "http://www.youtube.com/watch?v=abc",
                UploadRoutes.pictureUrl("videothumb.png"), null).getInt("id");

        MainActivity main = open(MainActivity.class);
        GridView grid = tab(main, 2, R.id.grdExplore);
        // The first screen (four rows of three) comes within five cells of the end of page 0, so
        // page 1 follows at once; 15 ideas a page.
        idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 30);

        // Newest first: the video, the audio, the picture, then texts.
        assertEquals(View.VISIBLE, grid.getChildAt(0).findViewById(R.id.imgPlayVideo).getVisibility());
        // The audio and text cells are checked by the drawable resource they were built from,
        // which is fixed art. The picture and video cells, at positions 2 and 0, wait for
        // downloaded bitmaps instead.
        assertEquals(R.drawable.img_explore_audio, resourceOf(grid.getChildAt(1)));
        assertEquals(View.GONE, grid.getChildAt(1).findViewById(R.id.imgPlayVideo).getVisibility());
        assertEquals(View.GONE, grid.getChildAt(2).findViewById(R.id.imgPlayVideo).getVisibility());
        assertEquals(R.drawable.img_explore_texto, resourceOf(grid.getChildAt(3)));
        ImageView photo = grid.getChildAt(2).findViewById(R.id.imgExplore);
        ImageView thumb = grid.getChildAt(0).findViewById(R.id.imgExplore);
        // The picture and the video thumbnail are both served by UploadRoutes. They count as
        // loaded only once each ImageView holds a BitmapDrawable.
        idleUntil(() -> photo.getDrawable() instanceof BitmapDrawable && thumb.getDrawable() instanceof BitmapDrawable);

        // Position 29 is the last cell of page 1. Selecting it fetches page 2, whose one idea is
        // the oldest text, so the count goes from 30 to 31.
        grid.setSelection(29);
        idleUntil(() -> grid.getAdapter().getCount() == 31);

        // Back at the top, child 0 is the video idea again. Tapping its image must start
        // IdeaActivity with that idea's id as the ideaId extra.
        grid.setSelection(0);
        idleUntil(() -> grid.getFirstVisiblePosition() == 0);
        grid.getChildAt(0).findViewById(R.id.imgExplore).performClick();
        assertEquals(video, next(main, IdeaActivity.class).getIntExtra("ideaId", 0));
    }

    /**
     * Reads, through Robolectric's shadow, the resource id that the cell's imgExplore drawable was
     * created from.
     */
    private static int resourceOf(View cell) {
        return shadowOf(((ImageView) cell.findViewById(R.id.imgExplore)).getDrawable()).getCreatedFromResId();
    }
}
