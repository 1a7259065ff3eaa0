package br.com.quaverex.mobile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;

import stubserver.Comments;
import stubserver.Ideas;
import stubserver.Store;

public class TimelineTest extends AppTestCase {

    @Test
    public void showsTheNewestIdeasTenAPageAndAppendsTheNextPage() throws Exception {
        signIn("ana", "segredo1");
        Store store = server.store();
        Store.User bia = store.addUser("bia", "bia@example.com", "segredo1", "Bia");
        Ideas ideas = Ideas.of(store);
        for (int i = 1; i <= 12; i++) {
            ideas.add(bia, "Ideia " + i, "Texto da ideia " + i, 5, null, null, null);
        }
        JSONObject newest = ideas.newestFirst().get(0);
        newest.put("post_ts", Store.date(System.currentTimeMillis() - 3 * 3600 * 1000L));
        Comments.of(store).add(Comments.IDEA, newest.getInt("id"), store.userByName("ana"), "Muito boa");

        MainActivity main = open(MainActivity.class);
        ListView list = main.findViewById(R.id.lstIdeas);
        idleUntil(() -> list.getAdapter() != null && list.getChildCount() > 0);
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
        idleUntil(() -> list.getAdapter().getCount() == 12);
    }

    @Test
    public void aFailedLoadShowsTheErrorPanelAndRetryLoadsAgain() {
        signIn("ana", "segredo1");
        Store store = server.store();
        Ideas.of(store).add(store.userByName("ana"), "Minha ideia", "Texto", 5, null, null, null);
        String token = app.getCredential().getToken().getToken();
        Store.ClientToken saved = store.tokens.remove(token);

        MainActivity main = open(MainActivity.class);
        View error = main.findViewById(R.id.pnlError);
        ListView list = main.findViewById(R.id.lstIdeas);
        idleUntil(() -> error.getVisibility() == View.VISIBLE);

        store.tokens.put(token, saved);
        main.findViewById(R.id.btnErrorRetry).performClick();
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        assertEquals(View.GONE, error.getVisibility());
    }

    @Test
    public void authorAndCallupLinksOpenTheirScreens() {
        signIn("ana", "segredo1");
        Store store = server.store();
        Store.User bia = store.addUser("bia", "bia@example.com", "segredo1", "Bia");
        Ideas.of(store).add(bia, "Resposta", "Texto", 5, null, null, 7);

        MainActivity main = open(MainActivity.class);
        ListView list = main.findViewById(R.id.lstIdeas);
        idleUntil(() -> list.getChildCount() > 0);
        View row = list.getChildAt(0);

        row.findViewById(R.id.txtAuthor).performClick();
        Intent avatar = shadowOf(main).getNextStartedActivity();
        assertEquals(AvatarActivity.class.getName(), avatar.getComponent().getClassName());
        assertEquals("bia", avatar.getStringExtra("username"));
        open(AvatarActivity.class, avatar);

        row.findViewById(R.id.txtTitle).performClick();
        Intent callup = shadowOf(main).getNextStartedActivity();
        assertEquals(CallupActivity.class.getName(), callup.getComponent().getClassName());
        assertEquals(7, callup.getIntExtra("callupId", 0));
        open(CallupActivity.class, callup);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
