/*
 * Tests the comments screen opened from a timeline row: pages of fifteen, posting, a failed
 * further page, a post refused after the token expires, and deleting only one's own comment.
 * ideaCommented seeds bia's idea with comments by bia. openComments opens the timeline and follows
 * one of the row's buttons, and it keeps the main screen and its list in fields so a test can hand
 * a result back and check the row.
 */
package br.com.quaverex.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;

import stubserver.Comments;

public class CommentsTest extends AppTestCase {

    /**
     * Set by openComments and read after handBack to check the timeline row.
     */
    private MainActivity main;
    private ListView ideas;

    @Test
    public void listsFifteenAPageAndPostsWhatWasTyped() {
        // 16 comments give a full first page of 15 and a second page of 1. The newest, "Comentário
        // 16", is listed first.
        int idea = ideaCommented(16);
        CommentActivity comments = openComments(R.id.btnSeeAllComments);
        ListView list = comments.findViewById(R.id.lstComments);
        idleUntil(() -> list.getChildCount() > 0);
        assertEquals(15, list.getAdapter().getCount());
        assertEquals("Comentário 16", text(list.getChildAt(0), R.id.txtComment));
        list.setSelection(14);
        // Selecting row 14, the last of page 0, loads page 1, bringing the count to 16.
        idleUntil(() -> list.getAdapter().getCount() == 16);

        String typed = "Olá, mundo & cia: 100% +1?";
        // The rows hold a txtComment too: the field is the one beside the send button.
        View send = comments.findViewById(R.id.btnSend);
        ((EditText) ((View) send.getParent()).findViewById(R.id.txtComment)).setText(typed);
        send.performClick();
        // The new comment appears at the top, and the wait lasts until it does.
        idleUntil(() -> list.getChildCount() > 0 && typed.equals(text(list.getChildAt(0), R.id.txtComment)));
        assertEquals("ana", text(list.getChildAt(0), R.id.txtAuthorComment));
        // 17 in the store is the 16 seeded plus the one just posted.
        assertEquals(17, Comments.of(server.store()).count(Comments.IDEA, idea));

        // Back on the timeline, the row shows the new count and last comment.
        handBack(comments, main);
        idleUntil(() -> typed.equals(text(ideas.getChildAt(0), R.id.txtComment)));
        assertEquals("17 comentários", text(ideas.getChildAt(0), R.id.txtCommentCount));
    }

    @Test
    public void aFailedFurtherPageKeepsTheCommentsShown() {
        ideaCommented(16);
        CommentActivity comments = openComments(R.id.btnSeeAllComments);
        ListView list = comments.findViewById(R.id.lstComments);
        idleUntil(() -> list.getChildCount() > 0);
        // The returned Runnable is dropped, so every later request in this test goes without the
        // token.
        withdrawToken();
        list.setSelection(14);
        // The request for page 1 of size 15 must have been made and the loading spinner hidden, so
        // the failure has been handled before the list is checked.
        idleUntil(() -> server.requests().stream().anyMatch(q -> q.contains("/comments/") && q.contains("/1/15"))
                && comments.findViewById(R.id.pgLoading).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, list.getVisibility());
        // The first page of 15 stays shown, and the list is not replaced by an error.
        assertEquals(15, list.getAdapter().getCount());
    }

    @Test
    public void aRefusedCommentKeepsItsTextAndIsNotReportedAsSent() {
        ideaCommented(1);
        CommentActivity comments = openComments(R.id.btnComment);
        CommentActivity onCallup = open(CommentActivity.class, new Intent(app, CommentActivity.class)
                .putExtra("type", "callup").putExtra("callupId", 101));
        // Both screens must finish loading, the idea one with its single comment and the call-up
        // one empty, before the tokens expire.
        idleUntil(() -> ((ListView) comments.findViewById(R.id.lstComments)).getChildCount() == 1
                && onCallup.findViewById(R.id.pnlEmpty).getVisibility() == View.VISIBLE);
        // The token expires meanwhile: the server answers the post with -3004.
        server.store().expireTokens();
        for (CommentActivity screen : new CommentActivity[] {comments, onCallup}) {
            View send = screen.findViewById(R.id.btnSend);
            EditText field = ((View) send.getParent()).findViewById(R.id.txtComment);
            field.setText("Gostei");
            send.performClick();
            // The error panel marks the refused post, the typed text stays in the field, and the
            // result code is never set to RESULT_OK.
            idleUntil(() -> screen.findViewById(R.id.pnlError).getVisibility() == View.VISIBLE);
            assertEquals("Gostei", field.getText().toString());
            assertNotEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        }
    }

    @Test
    public void deletesOnlyTheUsersOwnComment() {
        int idea = ideaCommented(1);
        // Ana's comment is added after bia's, so it is newest and listed at position 0.
        Comments.of(server.store()).add(Comments.IDEA, idea, user("ana"), "Meu comentário");

        CommentActivity comments = openComments(R.id.btnComment);
        ListView list = comments.findViewById(R.id.lstComments);
        idleUntil(() -> list.getChildCount() == 2);
        // Bia's comment, at position 1, hides its delete icon for ana.
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.imgDeleteComment).getVisibility());
        View own = list.getChildAt(0);
        assertEquals("Meu comentário", text(own, R.id.txtComment));

        own.findViewById(R.id.imgDeleteComment).performClick();
        // Deleting asks for confirmation, and the positive button confirms it.
        clickAlert(DialogInterface.BUTTON_POSITIVE);
        idleUntil(() -> list.getAdapter().getCount() == 1);
        assertEquals("Comentário 1", text(list.getChildAt(0), R.id.txtComment));

        handBack(comments, main);
        // The timeline row is back to one comment, and bia's is now its last comment.
        idleUntil(() -> "1 comentário".equals(text(ideas.getChildAt(0), R.id.txtCommentCount)));
        assertEquals("Comentário 1", text(ideas.getChildAt(0), R.id.txtComment));
    }

    /** Signs ana in and adds bia's idea with n comments by bia; returns the idea id. */
    private int ideaCommented(int n) {
        signIn("ana", "segredo1");
        int id = textIdea(user("bia"), "Ideia de bia", "Texto");
        // The comments are added from 1 to n, so "Comentário n" is the newest.
        for (int i = 1; i <= n; i++) {
            Comments.of(server.store()).add(Comments.IDEA, id, user("bia"), "Comentário " + i);
        }
        return id;
    }

    /** Opens the timeline and, from its row, the comments through that button. */
    private CommentActivity openComments(int button) {
        main = open(MainActivity.class);
        ideas = timeline(main);
        // The button passed in picks which entry on the row is tapped, see all or comment, and
        // both are expected to open the comments screen.
        ideas.getChildAt(0).findViewById(button).performClick();
        return follow(main, CommentActivity.class);
    }
}
