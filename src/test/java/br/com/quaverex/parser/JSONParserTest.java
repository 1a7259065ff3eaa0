/*
 * Checks that JSONParser fills model objects from JSON by key, including nested objects, typed
 * arrays, dates and top-level arrays. It checks that serialize writes a JSON null for an unset
 * field unless that field opts out. It also checks that a value of the wrong shape raises
 * JSONParserFailureException. JUnit makes a new instance for each test, so every test gets its own
 * parser.
 */
package br.com.quaverex.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import br.com.quaverex.authentication.Token;
import br.com.quaverex.exception.JSONParserFailureException;
import br.com.quaverex.model.Idea;
import br.com.quaverex.model.Portfolio;
import br.com.quaverex.model.Profile;
import br.com.quaverex.operations.model.CreateProfileRequest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class JSONParserTest {

    private final JSONParser parser = new JSONParser();

    @Test
    public void nestedObjectsTypedArraysAndDatesAreFilled() throws Exception {
        JSONObject json = new JSONObject("{"
                + "\"total_followers\":3,"
                + "\"profile\":{\"username\":\"ana\",\"balance\":12.5,"
                + "  \"user_address\":{\"localidade\":\"Campinas\",\"sigla_uf\":\"SP\"},"
                + "  \"user_emails\":[{\"email\":\"ana@example.com\",\"is_main\":true}]},"
                + "\"ideas\":[{\"id\":7,\"title\":\"Samba\",\"post_ts\":\"2024-05-01T12:30:00Z\","
                + "  \"comments\":[{\"id\":8,\"text\":\"Bom\"}]},"
                + "  {\"id\":9,\"title\":null}]}");

        // parse returns Object, so the result is cast to the class that was asked for.
        Portfolio portfolio = (Portfolio) parser.parse(json, Portfolio.class);

        assertEquals(3, portfolio.getTotal_followers());
        Profile profile = portfolio.getProfile();
        assertEquals("ana", profile.getUsername());
        // A delta of 0 is safe here because 12.5 is exact in binary.
        assertEquals(12.5, profile.getBalance(), 0);
        assertEquals("Campinas", profile.getUser_address().getLocalidade());
        assertEquals("ana@example.com", profile.getUser_emails()[0].getEmail());
        assertTrue(profile.getUser_emails()[0].getIs_main());

        Idea[] ideas = portfolio.getIdeas();
        assertEquals(2, ideas.length);
        // Dates: the UTC string form.
        assertEquals(1714566600000L, ideas[0].getPost_ts().getTime());
        assertEquals("Bom", ideas[0].getComments()[0].getText());
        // A JSON null or a missing key leaves the field as it was.
        assertNull(ideas[1].getTitle());
        assertNull(ideas[1].getPost_ts());

        // Given a JSONArray and an element class, parse returns an array of that class. The key
        // access_token surfaces through getToken.
        Token[] tokens = (Token[]) parser.parse(new JSONArray("[{\"access_token\":\"a1\"},{\"access_token\":\"b2\"}]"), Token.class);
        assertEquals("b2", tokens[1].getToken());
    }

    @Test
    public void serializeWritesNullsUnlessIgnoreNulls() {
        CreateProfileRequest request = new CreateProfileRequest();
        request.setEmail("ana@example.com");
        request.setParent_name(null);
        request.setName(null);

        JSONObject json = parser.serialize(request);

        assertEquals("ana@example.com", json.optString("email"));
        assertTrue("name has no ignoreNulls", json.has("name") && json.isNull("name"));
        assertFalse("parent_name has ignoreNulls", json.has("parent_name"));
    }

    @Test
    public void aValueOfTheWrongShapeFails() throws Exception {
        // In order: a string where an object belongs, an object where an array belongs, text where
        // a number belongs, a date not in the ISO form, and an object parsed as String.
        assertFails("{\"profile\":\"ana\"}", Portfolio.class);
        assertFails("{\"ideas\":{\"id\":1}}", Portfolio.class);
        assertFails("{\"total_followers\":\"muitos\"}", Portfolio.class);
        assertFails("{\"ideas\":[{\"post_ts\":\"01-05-2024\"}]}", Portfolio.class);
        assertFails("{}", String.class);
    }

    private void assertFails(String json, Class<?> type) throws Exception {
        try {
            parser.parse(new JSONObject(json), type);
            // fail throws AssertionError, which the catch below does not take, so a parse that
            // succeeds fails the test.
            fail("parsed " + json);
        } catch (JSONParserFailureException expected) {
            // the shape does not fit
        }
    }
}
