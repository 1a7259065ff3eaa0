/*
 * One test reads every activity declared in the manifest through the package manager. It builds
 * each with Robolectric's setup, passing the extras its callers pass, and checks that each has a
 * decor view. Extras are keyed by simple class name; an activity with no entry gets an intent
 * without extras. bundle turns alternating keys and values into a Bundle.
 */
package br.com.quaverex.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ScreensTest extends AppTestCase {

    @Test
    public void everyActivityOfTheManifestOpensWithTheExtrasItsCallersPass() throws Exception {
        signIn("ana", "segredo1");
        Map<String, Bundle> extras = new HashMap<String, Bundle>();
        extras.put("AvatarActivity", bundle("username", "ana"));
        // This entry is passed with following true; the profile test checks the followers link
        // passes false.
        extras.put("FollowersActivity", bundle("username", "ana", "following", true));
        extras.put("IdeaActivity", bundle("ideaId", 1));
        extras.put("SupportersActivity", bundle("ideaId", 1));
        extras.put("CommentActivity", bundle("ideaId", 1, "type", "idea"));
        extras.put("CallupActivity", bundle("callupId", 1));
        extras.put("EditIdeaActivity", bundle("ideaId", 1, "title", "T", "description", "D"));
        extras.put("ReportActivity", bundle("target_id", 1, "target_name", "T"));
        extras.put("WithdrawActivity", bundle("balance", 10));
        extras.put("PlaybackActivity", bundle("id", 1, "mediaType", 5, "title", "T", "path", "texto", "type", "idea"));

        ActivityInfo[] activities = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        // The count of manifest activities is pinned: adding or removing one fails here until the
        // number and any needed extras are updated.
        assertEquals(29, activities.length);
        for (ActivityInfo info : activities) {
            // asSubclass throws ClassCastException for a manifest entry that is not an Activity.
            Class<? extends Activity> type = Class.forName(info.name).asSubclass(Activity.class);
            Intent intent = new Intent(app, type);
            Bundle bundle = extras.get(type.getSimpleName());
            if (bundle != null) {
                intent.putExtras(bundle);
            }
            // setup takes the activity through create, start, post-create, resume and making it
            // visible. An exception from any of these fails the test, with the activity building
            // from the intent above.
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            assertNotNull(info.name, activity.getWindow().getDecorView());
        }
    }

    private static Bundle bundle(Object... pairs) {
        Bundle b = new Bundle();
        // Expects key, value pairs: an odd length throws ArrayIndexOutOfBoundsException, and keys
        // must be Strings. For example, ("ideaId", 1, "type", "idea") gives putInt("ideaId", 1)
        // and putString("type", "idea").
        for (int i = 0; i < pairs.length; i += 2) {
            String key = (String) pairs[i];
            Object value = pairs[i + 1];
            if (value instanceof Integer) {
                b.putInt(key, (Integer) value);
            } else if (value instanceof Boolean) {
                b.putBoolean(key, (Boolean) value);
            } else {
                b.putString(key, (String) value);
            }
        }
        return b;
    }
}
