/*
 * Covers Main's timeline against the stub server: paging with a preview of the newest idea, the
 * error panel with retry, the callup link on an answer, and a recreate. The store is filled before
 * Main opens, because the assertions expect the data on the first load. timeline(main) yields the
 * shown list.
 */
package br.com.quaverex.mobile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import stubserver.Comments;
import stubserver.Ideas;
import stubserver.Store;

public class TimelineTest extends AppTestCase {

    @Test
    public void showsTheNewestIdeasTenAPageAndAppendsTheNextPage() throws Exception {
        signIn("ana", "segredo1");
        Store.User bia = user("bia");
        // Twelve ideas against a page of ten: the first page holds the ten newest, leaving two for
        // the next page.
        for (int i = 1; i <= 12; i++) {
            textIdea(bia, "Ideia " + i, "Texto da ideia " + i);
        }
        JSONObject newest = Ideas.of(server.store()).newestFirst().get(0);
        // Backdating by 3 × 3600 × 1000 = 10,800,000 ms makes the row read three hours ago.
        newest.put("post_ts", Store.date(System.currentTimeMillis() - 3 * 3600 * 1000L));
        // A single comment gives the singular count, and its author and text appear as the row's
        // preview.
        Comments.of(server.store()).add(Comments.IDEA, newest.getInt("id"), user("ana"), "Muito boa");

        ListView list = timeline(open(MainActivity.class));
        assertEquals(10, list.getAdapter().getCount());
        View row = list.getChildAt(0);
        assertEquals("Ideia 12", text(row, R.id.txtIdeaTitlePreview));
        assertEquals("Texto da ideia 12", text(row, R.id.txtIdeaDescriptionPreview));
        assertEquals("bia", text(row, R.id.txtAuthor));
        assertEquals("há 3 horas", text(row, R.id.txtPostedOn));
        assertEquals("0 apoiadores", text(row, R.id.txtSupporterCount));
        assertEquals("1 comentário", text(row, R.id.txtCommentCount));
        assertEquals("ana", text(row, R.id.txtAuthorComment));
        assertEquals("Muito boa", text(row, R.id.txtComment));

        // Nearing the end of the list asks for page 1, which is appended.
        list.setSelection(9);
        // The count becomes 10 + 2 = 12 once the next page is appended.
        idleUntil(() -> list.getAdapter().getCount() == 12);
    }

    @Test
    public void aFailedLoadShowsTheErrorPanelAndRetryLoadsAgain() {
        signIn("ana", "segredo1");
        textIdea(user("ana"), "Minha ideia", "Texto");
        // Until the Runnable runs, Main's load fails and the error panel shows.
        Runnable giveBack = withdrawToken();

        MainActivity main = open(MainActivity.class);
        View error = main.findViewById(R.id.pnlError);
        idleUntil(() -> error.getVisibility() == View.VISIBLE);

        giveBack.run();
        main.findViewById(R.id.btnErrorRetry).performClick();
        assertEquals(1, timeline(main).getAdapter().getCount());
        assertEquals(View.GONE, error.getVisibility());
    }

    @Test
    public void theCallupTitleOfAnAnswerOpensItsCallup() {
        signIn("ana", "segredo1");
        // The last argument ties the answer to callup 101. The row title shows the callup's title
        // rather than "Resposta", and tapping it opens CallupActivity with that id.
        Ideas.of(server.store()).add(user("bia"), "Resposta", "Texto", 5, null, null, 101);

        MainActivity main = open(MainActivity.class);
        View row = timeline(main).getChildAt(0);
        assertEquals("Sons da cidade", text(row, R.id.txtTitle));
        row.findViewById(R.id.txtTitle).performClick();
        assertEquals(101, next(main, CallupActivity.class).getIntExtra("callupId", 0));
    }

    @Test
    public void afterTurningTheDeviceMainKeepsFourTabsAndACommentReloadsTheShownTimeline() {
        signIn("ana", "segredo1");
        textIdea(user("bia"), "Ideia de bia", "Texto");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup();
        timeline(controller.get());

        // recreate destroys and rebuilds the activity, as turning the device does. The tab count
        // must stay at four, neither growing nor dropping.
        controller.recreate();
        MainActivity main = controller.get();
        assertEquals(4, main.getActionBar().getTabCount());

        // A comment sent from the restored timeline's row reloads that timeline.
        ListView list = timeline(main);
        list.getChildAt(0).findViewById(R.id.btnComment).performClick();
        CommentActivity comments = follow(main, CommentActivity.class);
        // The empty panel showing means the comment screen has finished loading before the test
        // types.
        idleUntil(() -> comments.findViewById(R.id.pnlEmpty).getVisibility() == View.VISIBLE);
        type(comments, R.id.txtComment, "Boa ideia");
        comments.findViewById(R.id.btnSend).performClick();
        idleUntil(() -> shadowOf(comments).getResultCode() == android.app.Activity.RESULT_OK);
        // After the OK result is handed back, the count on the first row goes from none to one
        // comment.
        handBack(comments, main);
        idleUntil(() -> "1 comentário".equals(text(list.getChildAt(0), R.id.txtCommentCount)));
    }
}
