/*
 * Two tests have bia act through the app's own operation classes against the stub server, creating
 * notifications for ana, and then check the main screen's notifications tab. The first covers
 * order, wording, the unread colour, where rows and avatars lead, paging and marking read; the
 * second covers the count badge on the tab. The action helpers start a call with a session id and
 * token, then idle until the success callback sets a one-element flag. badge and background read
 * the tab count and a row's colour.
 */
package br.com.quaverex.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import br.com.quaverex.authentication.Credential;
import br.com.quaverex.model.Comment;
import br.com.quaverex.operations.Callups;
import br.com.quaverex.operations.Profiles;
import br.com.quaverex.operations.Timeline;

import org.junit.Test;

public class NotificationsTest extends AppTestCase {

    @Test
    public void notificationsTabListsWhatHappenedNewestFirstAndMarksItRead() {
        Credential ana = signIn("ana", "segredo1");
        int idea = textIdea(user("ana"), "Minha ideia", "Texto");
        // ana comments on call-up 101 first, so bia's later comment there produces the "também
        // comentou" notification.
        commentCallup(ana, 101, "Quero participar");
        Credential bia = logIn("bia", "segredo1");
        // 13 comments, one support, one call-up comment and one follow make 16 notifications. That
        // is one more than a page of 15, so the second page holds a single row, the oldest
        // comment.
        for (int i = 1; i <= 13; i++) {
            comment(bia, idea, "Comentário " + i);
        }
        support(bia, idea, 5);
        commentCallup(bia, 101, "Eu também");
        follow(bia, "ana");

        MainActivity main = open(MainActivity.class);
        ListView list = tab(main, 3, R.id.lstNotifications);
        // Waits for the full first page and at least three laid-out rows, since getChildAt(0) to
        // getChildAt(2) are read below.
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 15 && list.getChildCount() >= 3);
        // Newest first: the follow, the call-up comment, the support, then the comments.
        View follower = list.getChildAt(0);
        assertEquals("bia", text(follower, R.id.txtAuthor));
        assertEquals("começou a seguir você.", text(follower, R.id.txtAction));
        assertEquals("também comentou em uma chamada que você comentou.", text(list.getChildAt(1), R.id.txtAction));
        assertEquals("apoiou a sua ideia.", text(list.getChildAt(2), R.id.txtAction));
        // Unread rows are drawn on lightyellow; the last check of this test shows them on white
        // once read.
        assertEquals(main.getColor(R.color.lightyellow), background(follower));

        // A row's own target depends on its kind: the follow opens the actor's profile, the
        // call-up comment opens the call-up, the support opens the idea. The avatar inside a row
        // always opens the actor's profile.
        follower.performClick();
        assertEquals("bia", next(main, AvatarActivity.class).getStringExtra("username"));
        list.getChildAt(1).performClick();
        assertEquals(101, next(main, CallupActivity.class).getIntExtra("callupId", 0));
        list.getChildAt(2).performClick();
        assertEquals(idea, next(main, IdeaActivity.class).getIntExtra("ideaId", 0));
        list.getChildAt(2).findViewById(R.id.imgAvatar).performClick();
        assertEquals("bia", next(main, AvatarActivity.class).getStringExtra("username"));

        // 15 a page: the next one comes on scroll, and is marked read as well.
        list.setSelection(14);
        idleUntil(() -> list.getAdapter().getCount() == 16);
        list.setSelection(15);
        idleUntil(() -> list.getLastVisiblePosition() == 15);
        // The last row is the oldest notification, the first of bia's comments.
        assertEquals("comentou na sua ideia.", text(list.getChildAt(list.getChildCount() - 1), R.id.txtAction));
        // One read request per page: two pages shown, two POSTs.
        idleUntil(() -> server.requests().stream().filter(q -> q.startsWith("POST /api/notifications/read")).count() == 2);

        // Shown once, they are read: the next look shows them on white.
        ListView again = tab(open(MainActivity.class), 3, R.id.lstNotifications);
        idleUntil(() -> again.getChildCount() > 0);
        assertEquals(main.getColor(R.color.white), background(again.getChildAt(0)));
    }

    @Test
    public void notificationsTabShowsTheNewCountUntilTheyAreRead() {
        signIn("ana", "segredo1");
        int idea = textIdea(user("ana"), "Minha ideia", "Texto");
        Credential bia = logIn("bia", "segredo1");
        follow(bia, "ana");

        MainActivity main = open(MainActivity.class);
        ViewPager pager = main.findViewById(R.id.pager);
        // The follow made before opening gives the badge "1".
        idleUntil(() -> "1".equals(badge(main)));

        // A new comment shows when the tabs change.
        comment(bia, idea, "Gostei");
        // Changing tabs triggers a recount, which now includes the new comment: "2".
        pager.setCurrentItem(1, false);
        idleUntil(() -> "2".equals(badge(main)));

        // Showing the notifications tab clears the badge at once and sends the read request.
        pager.setCurrentItem(3, false);
        assertNull(badge(main));
        idleUntil(() -> server.requests().stream().anyMatch(q -> q.startsWith("POST /api/notifications/read")));
        pager.setCurrentItem(0, false);
        // Waits for the recount started by the tab change to finish, so the null badge is checked
        // after the server's answer, not before it.
        idleUntil(() -> !main.isLoadingNotificationCount);
        assertNull(badge(main));
    }

    /** The count on the notifications tab, or null when it shows none. */
    private static String badge(MainActivity main) {
        // Either the tab's custom view or its count view may be absent; both cases read as no
        // badge.
        View tab = main.getActionBar().getTabAt(3).getCustomView();
        TextView count = tab == null ? null : tab.findViewById(R.id.txtNotificationCount);
        return count == null ? null : count.getText().toString();
    }

    private static int background(View row) {
        // Casts the item panel's background to ColorDrawable; any other drawable throws
        // ClassCastException.
        return ((ColorDrawable) row.findViewById(R.id.pnlNotificationItem).getBackground()).getColor();
    }

    ////    WHAT OTHERS DO, THROUGH THE APP'S OWN CALLS

    private void comment(Credential c, int ideaId, String text) {
        // A one-element array, because the anonymous handler can only capture effectively final
        // locals yet must set the flag.
        boolean[] done = new boolean[1];
        new Timeline(app).DoCommentIdea(ideaId, text, c.getSession().getSessionId(), c.getToken().getToken(),
                new Timeline.DoCommentIdeaHandler() {
                    @Override
                    public void success(Comment comment) {
                        done[0] = true;
                    }

                    @Override
                    public void fail(int reasonCode, Exception reason) {
                        // A failure throws instead of setting done, so the idleUntil below is
                        // never satisfied by a failed call.
                        throw new AssertionError("comment failed: " + reasonCode, reason);
                    }
                });
        idleUntil(() -> done[0]);
    }

    private void commentCallup(Credential c, int callupId, String text) {
        // Same pattern as comment, through the call-up operation.
        boolean[] done = new boolean[1];
        new Callups(app).DoCommentCallup(callupId, text, c.getSession().getSessionId(), c.getToken().getToken(),
                new Callups.DoCommentCallupHandler() {
                    @Override
                    public void success(Comment comment) {
                        done[0] = true;
                    }

                    @Override
                    public void fail(int reasonCode, Exception reason) {
                        throw new AssertionError("comment failed: " + reasonCode, reason);
                    }
                });
        idleUntil(() -> done[0]);
    }

    private void follow(Credential c, String username) {
        // Same pattern as comment, through the follow operation; followStatus is ignored.
        boolean[] done = new boolean[1];
        new Profiles(app).DoFollow(username, c.getSession().getSessionId(), c.getToken().getToken(),
                new Profiles.DoFollowHandler() {
                    @Override
                    public void success(int followStatus) {
                        done[0] = true;
                    }

                    @Override
                    public void fail(int reasonCode, Exception reason) {
                        throw new AssertionError("follow failed: " + reasonCode, reason);
                    }
                });
        idleUntil(() -> done[0]);
    }
}
