package br.com.quaverex.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import br.com.quaverex.authentication.Credential;
import br.com.quaverex.model.Comment;
import br.com.quaverex.model.Notification;
import br.com.quaverex.operations.Callups;
import br.com.quaverex.operations.Notifications;
import br.com.quaverex.operations.Profiles;
import br.com.quaverex.operations.Timeline;

import org.junit.Test;

import stubserver.Ideas;
import stubserver.Store;

public class NotificationsTest extends AppTestCase {

    @Test
    public void notificationsTabListsWhatHappenedNewestFirstAndMarksItRead() throws Exception {
        Credential ana = signIn("ana", "segredo1");
        Store store = server.store();
        int idea = Ideas.of(store).add(store.userByName("ana"), "Minha ideia", "Texto", 5, null, null, null).getInt("id");
        commentCallup(ana, 101, "Quero participar");
        Credential bia = logIn("bia", "segredo1");
        for (int i = 1; i <= 13; i++) {
            comment(bia, idea, "Comentário " + i);
        }
        support(bia, idea, 5);
        commentCallup(bia, 101, "Eu também");
        follow(bia, "ana");

        MainActivity main = open(MainActivity.class);
        ListView list = showNotifications(main);
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 15 && list.getChildCount() >= 3);
        // Newest first: the follow, the call-up comment, the support, then the comments.
        View follower = list.getChildAt(0);
        assertEquals("bia", text(follower, R.id.txtAuthor));
        assertEquals("começou a seguir você.", text(follower, R.id.txtAction));
        assertEquals("também comentou em uma chamada que você comentou.", text(list.getChildAt(1), R.id.txtAction));
        assertEquals("apoiou a sua ideia.", text(list.getChildAt(2), R.id.txtAction));
        assertEquals(main.getColor(R.color.lightyellow), background(follower));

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
        assertEquals("comentou na sua ideia.", text(list.getChildAt(list.getChildCount() - 1), R.id.txtAction));
        idleUntil(() -> server.requests().stream().filter(q -> q.startsWith("POST /api/notifications/read")).count() == 2);

        // Shown once, they are read: the next look shows them on white.
        ListView again = showNotifications(open(MainActivity.class));
        idleUntil(() -> again.getChildCount() > 0);
        assertEquals(main.getColor(R.color.white), background(again.getChildAt(0)));
    }

    @Test
    public void notificationsTabShowsTheNewCountUntilTheyAreRead() throws Exception {
        signIn("ana", "segredo1");
        Store store = server.store();
        int idea = Ideas.of(store).add(store.userByName("ana"), "Minha ideia", "Texto", 5, null, null, null).getInt("id");
        Credential bia = logIn("bia", "segredo1");
        follow(bia, "ana");

        MainActivity main = open(MainActivity.class);
        ViewPager pager = main.findViewById(R.id.pager);
        idleUntil(() -> "1".equals(badge(main)));

        // A new comment shows when the tabs change.
        comment(bia, idea, "Gostei");
        pager.setCurrentItem(1, false);
        idleUntil(() -> "2".equals(badge(main)));

        pager.setCurrentItem(3, false);
        assertNull(badge(main));
        idleUntil(() -> server.requests().stream().anyMatch(q -> q.startsWith("POST /api/notifications/read")));
        pager.setCurrentItem(0, false);
        idleUntil(() -> !main.isLoadingNotificationCount);
        assertNull(badge(main));
    }

    @Test
    public void readingNotificationsClearsTheirCount() {
        Credential ana = signIn("ana", "segredo1");
        Credential bia = logIn("bia", "segredo1");
        follow(bia, "ana");
        follow(logIn("caio", "segredo1"), "ana");
        Notification[] mine = notifications(ana);
        assertEquals(2, count(ana));

        markRead(ana, String.valueOf(mine[0].getId()));
        assertEquals(1, count(ana));
        // Only one's own notifications can be marked read.
        markRead(bia, String.valueOf(mine[1].getId()));
        assertEquals(1, count(ana));
        markRead(ana, mine[0].getId() + "," + mine[1].getId());
        assertEquals(0, count(ana));
    }

    ////    SCREENS

    private ListView showNotifications(MainActivity main) {
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(3, false);
        return main.findViewById(R.id.lstNotifications);
    }

    /** The count on the notifications tab, or null when it shows none. */
    private static String badge(MainActivity main) {
        View tab = main.getActionBar().getTabAt(3).getCustomView();
        TextView count = tab == null ? null : tab.findViewById(R.id.txtNotificationCount);
        return count == null ? null : count.getText().toString();
    }

    private static Intent next(MainActivity from, Class<?> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static int background(View row) {
        return ((ColorDrawable) row.findViewById(R.id.pnlNotificationItem).getBackground()).getColor();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    ////    WHAT OTHERS DO, THROUGH THE APP'S OPERATIONS

    private void comment(Credential c, int ideaId, String text) {
        boolean[] done = new boolean[1];
        new Timeline(app).DoCommentIdea(ideaId, text, session(c), token(c), new Timeline.DoCommentIdeaHandler() {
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

    private void commentCallup(Credential c, int callupId, String text) {
        boolean[] done = new boolean[1];
        new Callups(app).DoCommentCallup(callupId, text, session(c), token(c), new Callups.DoCommentCallupHandler() {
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
        boolean[] done = new boolean[1];
        new Profiles(app).DoFollow(username, session(c), token(c), new Profiles.DoFollowHandler() {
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

    private Notification[] notifications(Credential c) {
        Notification[][] result = new Notification[1][];
        new Notifications(app).LoadNotifications(0, session(c), token(c), new Notifications.LoadNotificationsHandler() {
            @Override
            public void success(Notification[] notifications) {
                result[0] = notifications;
            }

            @Override
            public void fail(int reasonCode, Exception reason) {
                throw new AssertionError("load failed: " + reasonCode, reason);
            }
        });
        idleUntil(() -> result[0] != null);
        return result[0];
    }

    private int count(Credential c) {
        int[] result = { -1 };
        new Notifications(app).LoadNotificationCount(session(c), token(c), new Notifications.LoadNotificationCountHandler() {
            @Override
            public void success(int notificationCount) {
                result[0] = notificationCount;
            }

            @Override
            public void fail(int reasonCode, Exception reason) {
                throw new AssertionError("count failed: " + reasonCode, reason);
            }
        });
        idleUntil(() -> result[0] >= 0);
        return result[0];
    }

    private void markRead(Credential c, String ids) {
        boolean[] done = new boolean[1];
        new Notifications(app).MarkNotificationAsRead(ids, session(c), token(c), new Notifications.MarkNotificationAsReadHandler() {
            @Override
            public void success() {
                done[0] = true;
            }

            @Override
            public void fail(int reasonCode, Exception reason) {
                throw new AssertionError("mark failed: " + reasonCode, reason);
            }
        });
        idleUntil(() -> done[0]);
    }

    private static String session(Credential c) {
        return c.getSession().getSessionId();
    }

    private static String token(Credential c) {
        return c.getToken().getToken();
    }
}
