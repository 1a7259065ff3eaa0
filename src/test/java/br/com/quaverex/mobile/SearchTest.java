/*
 * Drives the search screen against the stub server. The first test searches profiles and checks
 * the rows, the avatar image, the profile that opens and the empty state. The second test searches
 * ideas, opens one, and recovers after the server goes down. Each query goes through openSearch,
 * then submit or click, then shown. shown waits for the loading indicator to go away and fails if
 * the error panel is showing. settle has to run after Main opens and before the first query.
 */
package br.com.quaverex.mobile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import stubserver.Ideas;
import stubserver.Store;

public class SearchTest extends AppTestCase {

    @Test
    public void searchingProfilesListsTheMatchingUsersAndOpensOne() {
        signIn("ana", "segredo1");
        // "campinas" matches bruno by city and carla by bio, but not davi in Recife. So the match
        // ignores case and looks at both fields, which gives the two rows expected.
        Store.User bruno = server.store().addUser("bruno", "bruno@example.com", "segredo1", "Bruno Costa");
        bruno.city = "Campinas";
        bruno.avatar = "http://localhost:18080/files/seed/bruno.png";
        server.store().addUser("carla", "carla@example.com", "segredo1", "Carla Dias").bio = "Nasci em Campinas";
        server.store().addUser("davi", "davi@example.com", "segredo1", "Davi Lima").city = "Recife";
        ActivityController<SearchActivity> search = openSearch();

        ListView list = submit(search, "campinas");
        assertEquals(2, list.getAdapter().getCount());
        View first = row(list, 0);
        assertEquals("bruno", text(first, R.id.txtAuthor));
        ImageView photo = first.findViewById(R.id.imgAvatar);
        // The test waits for the image instead of asserting at once, because the row can exist
        // before its drawable is set.
        idleUntil(() -> photo.getDrawable() != null);
        assertEquals("carla", username(list, 1));
        // Clicking the row must start AvatarActivity with that row's username as an extra.
        first.performClick();
        assertEquals("bruno", next(search.get(), AvatarActivity.class).getStringExtra("username"));

        // No user matches this query, so the list must be hidden and the android.R.id.empty view
        // must show its text instead.
        list = submit(search, "Porto Alegre");
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.GONE, list.getVisibility());
        TextView empty = search.get().findViewById(android.R.id.empty);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals("Nenhum resultado encontrado.", empty.getText().toString());
    }

    @Test
    public void searchingIdeasListsThemByTypeAndRetriesAfterAnError() {
        Store.User ana = server.store().addUser("ana", "ana@example.com", "segredo1", "Ana Souza");
        // "mar" occurs in ana's bio, so the profile search finds one user. Among the ideas it
        // occurs in the Poema description and the Mural title, but not in the serra idea, so two
        // idea rows are expected.
        ana.bio = "Fotografo o mar";
        Ideas ideas = Ideas.of(server.store());
        textIdea(ana, "Poema das ondas", "Versos sobre o mar");
        int mural = ideas.add(ana, "Mural do Mar", "Grafite no cais", 3, "http://localhost:18080/files/mural.jpg", null, null).optInt("id");
        ideas.add(ana, "Samba da serra", "Gravado na serra", 1, "http://localhost:18080/files/samba.mp3", null, null);
        signIn("bia", "segredo1");
        ActivityController<SearchActivity> search = openSearch();
        SearchActivity screen = search.get();

        ListView list = submit(search, "mar");
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("ana", username(list, 0));

        // The ideas button repeats the query on the ideas (title or description), newest first.
        list = click(screen, R.id.btnSearchIdeas);
        assertEquals(2, list.getAdapter().getCount());
        View first = row(list, 0);
        assertEquals("Mural do Mar", text(first, R.id.txtTitle));
        assertEquals(View.VISIBLE, first.findViewById(R.id.imgIdea).getVisibility());
        View second = row(list, 1);
        assertEquals("Poema das ondas", text(second, R.id.txtTitle));
        // Only the Mural row has an image. The text idea's image view is INVISIBLE rather than
        // GONE.
        assertEquals(View.INVISIBLE, second.findViewById(R.id.imgIdea).getVisibility());
        first.findViewById(R.id.txtTitle).performClick();
        // The intent must carry the id the store returned from add, not a position in the list.
        assertEquals(mural, next(screen, IdeaActivity.class).getIntExtra("ideaId", 0));

        server.stop();
        // The button is clicked directly rather than through click, because shown asserts that the
        // error panel is hidden.
        screen.findViewById(R.id.btnSearchIdeas).performClick();
        idleUntil(() -> screen.findViewById(R.id.pnlError).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list.getVisibility());
        server.start();
        // Retry repeats the ideas query, not the profile query, so the same two idea rows come
        // back.
        list = click(screen, R.id.btnErrorRetry);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, list.getVisibility());
    }

    /** Main's search item, as the user taps it. */
    private ActivityController<SearchActivity> openSearch() {
        MainActivity main = open(MainActivity.class);
        shadowOf(main).clickMenuItem(R.id.action_search);
        // The intent Main started is passed to buildActivity, so SearchActivity gets what the menu
        // item sent. setup then takes it through to resumed.
        ActivityController<SearchActivity> search = Robolectric.buildActivity(SearchActivity.class, next(main, SearchActivity.class)).setup();
        settle();
        return search;
    }

    /**
     * Lets the loads Main started end, as they have by the time a user types a query: tasks share
     * JSONAsyncTask's static base URL, so one made while a search waits would redirect it. Tasks
     * run one at a time; a round of an empty task ends after every task queued before it.
     */
    private void settle() {
        int before;
        do {
            before = server.requests().size();
            // A one-element array lets the anonymous task set a flag that the lambda reads, since
            // both can only capture effectively final locals.
            boolean[] done = {false};
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... none) {
                    return null;
                }

                @Override
                protected void onPostExecute(Void none) {
                    done[0] = true;
                }
            }.execute();
            // If Main's loads sent more requests during this round, the count differs and another
            // round runs. For example, 3 requests before and 4 after means the loop goes round
            // again.
            idleUntil(() -> done[0]);
        } while (server.requests().size() != before);
    }

    /**
     * The search intent the system delivers when the user submits terms in the search field: an
     * ACTION_SEARCH with the query, resolved through the manifest to the searchable activity
     * (which is on top and single-top, so it comes to onNewIntent). Returns the list once shown.
     */
    private ListView submit(ActivityController<SearchActivity> search, String terms) {
        Intent intent = new Intent(Intent.ACTION_SEARCH).setPackage(app.getPackageName())
                .putExtra(SearchManager.QUERY, terms);
        // Resolving through the package manager proves that the manifest routes ACTION_SEARCH,
        // with its searchable metadata, to SearchActivity. setClassName then makes the intent
        // explicit toward that class.
        ResolveInfo target = app.getPackageManager().resolveActivity(intent, PackageManager.GET_META_DATA);
        assertEquals(SearchActivity.class.getName(), target.activityInfo.name);
        assertEquals(R.xml.searchable, target.activityInfo.metaData.getInt("android.app.searchable"));
        intent.setClassName(app, target.activityInfo.name);
        // newIntent hands the intent to the running activity instead of building a new one, so one
        // screen serves every query.
        search.newIntent(intent);
        return shown(search.get());
    }

    private ListView click(SearchActivity screen, int button) {
        screen.findViewById(button).performClick();
        return shown(screen);
    }

    /** Waits for the search to end and returns the result list. */
    private ListView shown(SearchActivity screen) {
        ListView list = screen.findViewById(R.id.lstSearchResults);
        // The loading indicator being GONE marks the end of the request, whether it succeeded or
        // failed.
        idleUntil(() -> screen.findViewById(R.id.pgLoading).getVisibility() == View.GONE);
        assertEquals(View.GONE, screen.findViewById(R.id.pnlError).getVisibility());
        return list;
    }

    /**
     * A null convertView makes the adapter build a fresh row, so rows can be checked whether or
     * not the ListView has laid them out.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static String username(ListView list, int position) {
        return text(row(list, position), R.id.txtAuthor);
    }
}
