/*
 * Runs full-text searches for profiles and ideas with structured query syntax, choosing the
 * service address and domain filter by QuaveRexActivity.isNewZealand(). Each search escapes the
 * user's terms, embeds them in near clauses, URL-encodes the whole query and sends a GET with no
 * bearer token. The query string is passed to the JSONAsyncTask constructor, and setURL supplies
 * the base address from resources. Replies are read from the hits object and flattened into an
 * array built from each hit's fields.
 */
package br.com.quaverex.operations;

import android.content.Context;

import br.com.quaverex.exception.AuthenticationFailureException;
import br.com.quaverex.mobile.QuaveRexActivity;
import br.com.quaverex.mobile.R;
import br.com.quaverex.model.Idea;
import br.com.quaverex.model.IdeaSearchHit;
import br.com.quaverex.model.Profile;
import br.com.quaverex.model.ProfileSearchHit;
import br.com.quaverex.parser.JSONParser;

import java.net.URLEncoder;

import org.json.JSONObject;

public class CloudSearch {
    private Context mContext = null;

    public interface SearchProfilesHandler extends JSONAsyncTask.JSONFailAsyncHandler {
        public void success(Profile[] profiles);
    }

    public interface SearchIdeasHandler extends JSONAsyncTask.JSONFailAsyncHandler {
        public void success(Idea[] ideas);
    }

     public CloudSearch(Context context) {
        mContext = context;
    }

    /**
     * Profile search always asks for the first 15 hits; it takes no page argument.
     */
    public void SearchProfiles(String terms, final SearchProfilesHandler handler) {
        String url;
        if(QuaveRexActivity.isNewZealand()){
        	url = mContext.getResources().getString(R.string.search_url_nz);
        }else{
        	url = mContext.getResources().getString(R.string.search_url);
        }

        // escape quotes so the terms can't break out of the structured query
        if (terms != null) {
            // Backslashes are doubled before quotes are escaped. In the other order, the backslash
            // added before a quote would be doubled as well. For example, it's becomes it\'s and
            // a\b becomes a\\b. A null terms skips this step and is concatenated as the text null.
            terms = terms.replace("\\", "\\\\").replace("'", "\\'");
        }
        
        String q;
        if(QuaveRexActivity.isNewZealand()){
        	 // Matches the terms within distance 10 in four fields, with name boosted by 3 and
        	 // username by 2. is_dev:0 and the domains value, 10 here and 1 otherwise, narrow the
        	 // results.
        	 q = "(and is_dev:0(and domains:10(or " + 
             "(near field=bio_abstract distance=10 '"+terms+"')" + 
             "(near field=localidade distance=10 '"+terms+"')" + 
             "(near field=username distance=10 boost=2 '"+terms+"')" + 
             "(near field=name distance=10 boost=3 '"+terms+"'))))";
        	
        }else{
        	q = "(and is_dev:0(and domains:1(or " + 
                    "(near field=bio_abstract distance=10 '"+terms+"')" + 
                    "(near field=localidade distance=10 '"+terms+"')" + 
                    "(near field=username distance=10 boost=2 '"+terms+"')" + 
                    "(near field=name distance=10 boost=3 '"+terms+"'))))";
        }
        
        // The whole query is encoded once, so its quotes, spaces and parentheses reach the URL
        // intact.
        q = URLEncoder.encode(q);

        String endpoint = "?q="+q+"&q.parser=structured&size=15&start=0&"+
        "return=id,username,photo,name,bio_abstract,localidade,pais,uf";

        JSONAsyncTask jsonTask = new JSONAsyncTask(mContext.getResources(), endpoint, JSONAsyncTask.METHOD_GET) {
            @Override
            public void onSuccess(JSONObject result) {
                try {
                    JSONParser parser = new JSONParser();
                    ProfileSearchHit hits = (ProfileSearchHit)parser.parse(result.getJSONObject("hits"), ProfileSearchHit.class);
                    // Each hit's fields object becomes one Profile, in hit order. Zero hits give
                    // an empty array.
                    Profile[] profiles = new Profile[hits.getHit().length];
                    for (int i = 0; i < hits.getHit().length; i++) {
                        profiles[i] = hits.getHit()[i].getFields();
                    }
                    handler.success(profiles);
                } catch (Exception e) {
                    handler.fail(JSONFailAsyncHandler.RC_ERROR, e);
                }
            }

            @Override
            public void onFailure(JSONHttpStatusError error) {
                if (401 == error.getStatusCode()) {
                    handler.fail(JSONFailAsyncHandler.RC_UNAUTHORIZED, new AuthenticationFailureException());
                } else {
                    handler.fail(JSONFailAsyncHandler.RC_ERROR, error.getException());
                }
            }
        };
        // The constructor took only the query string; setURL supplies the base address before
        // execute.
        jsonTask.setURL(url);
        jsonTask.execute();
    }

    /**
     * page is zero-based: page 0 starts at hit 0 and page 2 at hit 30.
     */
    public void SearchIdeas(String terms, final int page, final SearchIdeasHandler handler) {
        String url = mContext.getResources().getString(R.string.search_ideas_url);

        // escape quotes so the terms can't break out of the structured query
        if (terms != null) {
            terms = terms.replace("\\", "\\\\").replace("'", "\\'");
        }

         String q;
         if(QuaveRexActivity.isNewZealand()){
        	 // Idea queries filter on domain (singular) and community:1, and match the terms in
        	 // description or title only, without boosts.
        	 q = "(and is_dev:0(and domain:10(and community:1(or " + 
        	          "(near distance=10 field=description '"+terms+"')" + 
                      "(near distance=10 field=title '"+terms+"')))))";
        	 
         }else{
        	  q = "(and is_dev:0(and domain:1(and community:1(or " + 
                      "(near distance=10 field=description '"+terms+"')" + 
                           "(near distance=10 field=title '"+terms+"')))))";
         }
         
         
         q = URLEncoder.encode(q);

        // Each request asks for 15 hits, so page n starts at hit n * 15.
        String endpoint = "?q="+q+"&q.parser=structured&size=15&start="+(page*15)+"&"+
                "return=id,title,description,credit_amount,image_url,status,total_comments,total_supporters,content_type";

        JSONAsyncTask jsonTask = new JSONAsyncTask(mContext.getResources(), endpoint, JSONAsyncTask.METHOD_GET) {
            @Override
            public void onSuccess(JSONObject result) {
                try {
                    JSONParser parser = new JSONParser();
                    IdeaSearchHit hits = (IdeaSearchHit)parser.parse(result.getJSONObject("hits"), IdeaSearchHit.class);
                    // Built the same way as the profiles array, one Idea per hit, and empty when
                    // there are no hits.
                    Idea[] ideas = new Idea[hits.getHit().length];
                    for (int i = 0; i < hits.getHit().length; i++) {
                        ideas[i] = hits.getHit()[i].getFields();
                    }
                    handler.success(ideas);
                } catch (Exception e) {
                    handler.fail(JSONFailAsyncHandler.RC_ERROR, e);
                }
            }

            @Override
            public void onFailure(JSONHttpStatusError error) {
                if (401 == error.getStatusCode()) {
                    handler.fail(JSONFailAsyncHandler.RC_UNAUTHORIZED, new AuthenticationFailureException());
                } else {
                    handler.fail(JSONFailAsyncHandler.RC_ERROR, error.getException());
                }
            }
        };
        jsonTask.setURL(url);
        jsonTask.execute();
    }

    public void SearchCallups(String terms) {}

}
