/*
 * Tests call-ups on the main screen's tab and on their own screen. The first test adds call-ups to
 * the stub server's seed JSON before any screen opens, then checks paging of ten, the error panel
 * and retry, and where a row's taps lead. The second checks every field of a call-up and the
 * comment round trip. The third checks that the join menu item does nothing until the call-up has
 * loaded. withdrawToken makes requests fail until the Runnable it returns is run.
 */
package br.com.quaverex.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import stubserver.Ideas;

public class CallupsTest extends AppTestCase {

    @Test
    public void callupsTabListsOngoingCallupsOfTheOwnDomainTenAPage() throws Exception {
        signIn("ana", "segredo1");
        // Ten newer call-ups of the user's domain (copies of a seed one) fill page 0.
        JSONArray callups = server.store().seed.getJSONArray("callups");
        // The ten copies get ids 201 to 210 and are one day old, so they come before the seed
        // call-ups and fill page 0 exactly.
        for (int i = 1; i <= 10; i++) {
            // Rebuilding from toString gives a separate object, so the puts change the copy and
            // never the seed entry at index 1.
            callups.put(new JSONObject(callups.getJSONObject(1).toString())
                    .put("id", 200 + i).put("title", "Chamada " + i).put("created_days_ago", 1));
        }
        // Without its client token the first load fails and shows the error panel; retry loads.
        Runnable giveBack = withdrawToken();

        MainActivity main = open(MainActivity.class);
        ListView list = tab(main, 1, R.id.lstChallenges);
        // The error panel and its retry button are siblings of the list inside the list's parent.
        View error = ((View) list.getParent()).findViewById(R.id.pnlError);
        idleUntil(() -> error.getVisibility() == View.VISIBLE);

        // The token is restored before retry, so the second load succeeds.
        giveBack.run();
        ((View) list.getParent()).findViewById(R.id.btnErrorRetry).performClick();
        idleUntil(() -> list.getAdapter() != null && list.getChildCount() > 0);
        assertEquals(View.GONE, error.getVisibility());
        // Page 0 holds exactly the page size of 10, all of them the added copies.
        assertEquals(10, list.getAdapter().getCount());

        // Page 1 holds the seed call-ups: the one of the other domain and the ended one are not shown.
        list.setSelection(9);
        // Selecting row 9, the last one, asks for page 1, which adds the 2 shown seed call-ups,
        // making 12.
        idleUntil(() -> list.getAdapter().getCount() == 12);
        assertEquals("Sons da cidade", title(list, 10));
        assertEquals("Cartazes para o festival", title(list, 11));

        list.setSelection(10);
        // Row 10 exists in the adapter but may not be laid out yet, so the test waits until
        // shownRow finds it.
        idleUntil(() -> shownRow(list, 10) != null);
        View row = shownRow(list, 10);
        assertEquals("estudioaurora", text(row, R.id.txtAuthor));
        // The amounts use pt-BR grouping and decimals, and contains is used because the text
        // carries more than the number.
        assertTrue(text(row, R.id.txtTotalCredit).contains("1.100,00"));
        assertTrue(text(row, R.id.txtDistributed).contains("0,00"));

        // next only reads the next started intent, so several taps on the same row can each be
        // checked in turn.
        row.findViewById(R.id.imgCallup).performClick();
        assertEquals(101, next(main, CallupActivity.class).getIntExtra("callupId", 0));
        row.findViewById(R.id.txtAuthor).performClick();
        assertEquals("estudioaurora", next(main, AvatarActivity.class).getStringExtra("username"));
        row.findViewById(R.id.btnJoin).performClick();
        Intent create = next(main, CreateIdeaActivity.class);
        assertEquals(101, create.getIntExtra("callupId", 0));
        assertEquals("Sons da cidade", create.getStringExtra("callupTitle"));
    }

    @Test
    public void callupScreenShowsTheCallupAndTakesComments() throws Exception {
        signIn("ana", "segredo1");
        Ideas ideas = Ideas.of(server.store());
        // The trailing 101 ties bia's idea to call-up 101 as an answer, and ana's support of 40 is
        // what txtSupported shows later.
        int answer = ideas.add(user("bia"), "Feira de domingo", "Som gravado", 5, null, null, 101).getInt("id");
        ideas.support(answer, user("ana"), 40);

        MainActivity main = open(MainActivity.class);
        ListView list = tab(main, 1, R.id.lstChallenges);
        idleUntil(() -> list.getChildCount() > 0);
        list.getChildAt(0).findViewById(R.id.imgCallup).performClick();
        CallupActivity callup = follow(main, CallupActivity.class);
        // The content panel turns visible only after the call-up has loaded.
        idleUntil(() -> callup.findViewById(R.id.pnlContent).getVisibility() == View.VISIBLE);

        assertEquals("Sons da cidade", text(callup, R.id.txtTitle));
        assertEquals("Grave ou escreva o som da sua cidade: feiras, ruas, praças e estações.\n\n"
                + "As melhores ideias ganham prêmios.", text(callup, R.id.txtDescription).trim());
        assertEquals("estudioaurora", text(callup, R.id.txtAuthor));
        // The image view gets a BitmapDrawable only once the call-up image has been fetched and
        // decoded.
        idleUntil(() -> ((ImageView) callup.findViewById(R.id.imgCallup)).getDrawable() instanceof BitmapDrawable);
        SimpleDateFormat day = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        // The expected end date is now plus 20 days of 86,400,000 ms, written as dd/MM/yyyy in the
        // default locale.
        assertEquals(day.format(new Date(System.currentTimeMillis() + 20L * 86400000L)), text(callup, R.id.txtEndingDate));
        assertEquals("• Áudio\n• Texto\n", text(callup, R.id.txtFormats));
        assertEquals(callup.getString(R.string.callup_license_type1), text(callup, R.id.txtLicense));
        assertTrue(text(callup, R.id.txtSelectedCredit).contains("200,00"));
        assertTrue(text(callup, R.id.txtTotal).contains("1.100,00"));
        assertEquals("3", text(callup, R.id.txtParticipants));
        assertTrue(text(callup, R.id.txtSupported).contains("40,00"));
        // With no comments, the count reads in the plural and the see-all button stays gone.
        assertEquals("0 comentários", text(callup, R.id.txtCommentCount));
        assertEquals(View.GONE, callup.findViewById(R.id.btnSeeAllComments).getVisibility());

        callup.findViewById(R.id.btnComment).performClick();
        Intent toComments = next(callup, CommentActivity.class);
        assertEquals("callup", toComments.getStringExtra("type"));
        // The intent is taken with next and then opened by hand, because starting it does not run
        // the new screen.
        CommentActivity comments = open(CommentActivity.class, toComments);
        idleUntil(() -> comments.findViewById(R.id.pnlEmpty).getVisibility() == View.VISIBLE);
        // The ampersand checks that the text comes back exactly as typed.
        type(comments, R.id.txtComment, "Vou gravar a feira & o porto");
        comments.findViewById(R.id.btnSend).performClick();
        ListView commentList = comments.findViewById(R.id.lstComments);
        idleUntil(() -> commentList.getChildCount() == 1);
        assertEquals("Vou gravar a feira & o porto", text(commentList.getChildAt(0), R.id.txtComment));

        // Handing the result back makes the call-up screen show the new comment, with the singular
        // "1 comentário".
        handBack(comments, callup);
        idleUntil(() -> text(callup, R.id.txtCommentCount).equals("1 comentário"));
        assertEquals("ana", text(callup, R.id.txtAuthorComment));
        assertEquals("Vou gravar a feira & o porto", text(callup, R.id.txtComment));
        assertTrue(callup.findViewById(R.id.txtComment).isShown());
        assertTrue(callup.findViewById(R.id.btnSeeAllComments).isShown());
        callup.findViewById(R.id.btnSeeAllComments).performClick();
        assertEquals(101, next(callup, CommentActivity.class).getIntExtra("callupId", 0));
    }

    @Test
    public void joinFromTheMenuWaitsForTheCallup() {
        signIn("ana", "segredo1");
        Runnable giveBack = withdrawToken();
        // The token is withdrawn before opening, so the first load fails and the error panel
        // shows.
        CallupActivity callup = open(CallupActivity.class, new Intent(app, CallupActivity.class).putExtra("callupId", 101));
        idleUntil(() -> callup.findViewById(R.id.pnlError).getVisibility() == View.VISIBLE);
        shadowOf(callup).clickMenuItem(R.id.action_join);
        // Join before the call-up has loaded starts nothing.
        assertNull(shadowOf(callup).getNextStartedActivity());

        giveBack.run();
        callup.findViewById(R.id.btnErrorRetry).performClick();
        idleUntil(() -> callup.findViewById(R.id.pnlContent).getVisibility() == View.VISIBLE);
        // Once the content is shown, join starts the idea form with this call-up's title.
        shadowOf(callup).clickMenuItem(R.id.action_join);
        assertEquals("Sons da cidade", next(callup, CreateIdeaActivity.class).getStringExtra("callupTitle"));
    }

    private static String title(ListView list, int position) {
        // Reads the model from the adapter, so it works for positions that are not laid out.
        return ((br.com.quaverex.model.Callup) list.getAdapter().getItem(position)).getTitle();
    }
}
