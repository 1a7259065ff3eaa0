package br.com.quaverex.mobile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.Comments;
import stubserver.Ideas;
import stubserver.Store;

public class CommentsTest extends AppTestCase {

    private Store store;
    private MainActivity main;
    private ListView ideas;

    @Test
    public void listsFifteenAPageAndPostsWhatWasTyped() {
        int idea = ideaCommented(16);
        openTimeline();
        CommentActivity comments = openComments(R.id.btnSeeAllComments);
        ListView list = comments.findViewById(R.id.lstComments);
        idleUntil(() -> list.getChildCount() > 0);
        assertEquals(15, list.getAdapter().getCount());
        assertEquals("Comentário 16", text(list.getChildAt(0), R.id.txtComment));
        list.setSelection(14);
        idleUntil(() -> list.getAdapter().getCount() == 16);

        String typed = "Olá, mundo & cia: 100% +1?";
        // The rows hold a txtComment too: the field is the one beside the send button.
        View send = comments.findViewById(R.id.btnSend);
        ((EditText) ((View) send.getParent()).findViewById(R.id.txtComment)).setText(typed);
        send.performClick();
        idleUntil(() -> list.getChildCount() > 0 && typed.equals(text(list.getChildAt(0), R.id.txtComment)));
        assertEquals("ana", text(list.getChildAt(0), R.id.txtAuthorComment));
        assertEquals(17, Comments.of(store).count(Comments.IDEA, idea));

        // Back on the timeline, the row shows the new count and last comment.
        returnTo(comments);
        idleUntil(() -> typed.equals(text(ideas.getChildAt(0), R.id.txtComment)));
        assertEquals("17 comentários", text(ideas.getChildAt(0), R.id.txtCommentCount));
    }

    @Test
    public void deletesOnlyTheUsersOwnComment() {
        int idea = ideaCommented(1);
        Comments.of(store).add(Comments.IDEA, idea, store.userByName("ana"), "Meu comentário");
        openTimeline();

        CommentActivity comments = openComments(R.id.btnComment);
        ListView list = comments.findViewById(R.id.lstComments);
        idleUntil(() -> list.getChildCount() == 2);
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.imgDeleteComment).getVisibility());
        View own = list.getChildAt(0);
        assertEquals("Meu comentário", text(own, R.id.txtComment));

        own.findViewById(R.id.imgDeleteComment).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleUntil(() -> list.getAdapter().getCount() == 1);
        assertEquals("Comentário 1", text(list.getChildAt(0), R.id.txtComment));

        returnTo(comments);
        idleUntil(() -> "1 comentário".equals(text(ideas.getChildAt(0), R.id.txtCommentCount)));
        assertEquals("Comentário 1", text(ideas.getChildAt(0), R.id.txtComment));
    }

    /** Signs ana in and adds bia's idea with n comments by bia; returns the idea id. */
    private int ideaCommented(int n) {
        signIn("ana", "segredo1");
        store = server.store();
        Store.User bia = store.addUser("bia", "bia@example.com", "segredo1", "Bia");
        int id = Ideas.of(store).add(bia, "Ideia de bia", "Texto", 5, null, null, null).optInt("id");
        for (int i = 1; i <= n; i++) {
            Comments.of(store).add(Comments.IDEA, id, bia, "Comentário " + i);
        }
        return id;
    }

    private void openTimeline() {
        main = open(MainActivity.class);
        ideas = main.findViewById(R.id.lstIdeas);
        idleUntil(() -> ideas.getChildCount() > 0);
    }

    private CommentActivity openComments(int button) {
        ideas.getChildAt(0).findViewById(button).performClick();
        return follow(main, CommentActivity.class);
    }

    /** Hands the comment screen's result to the timeline, as Android does when it closes. */
    private void returnTo(CommentActivity comments) {
        assertEquals(Activity.RESULT_OK, shadowOf(comments).getResultCode());
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, shadowOf(comments).getResultIntent());
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
