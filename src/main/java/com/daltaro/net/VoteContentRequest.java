package com.daltaro.net;

import android.net.Uri;

import com.daltaro.BooleanStore;
import com.daltaro.StringUtils;
import com.daltaro.model.ComponentFacade;
import com.daltaro.model.festival.NetworkResources;

import java.util.Map;

/**
 * Wrapper for POST requests related to voting on content.
 */
public class VoteContentRequest extends PostRequest<Void> {

    private String query;

    public VoteContentRequest(
            final String contentId,
            final String voteUrl,
            final String deepLink,
            final String additionalContext) {

        super(Object.class, true);

        // The deep link is encoded here, before it is placed into the vote URL.
        final String encodedDeepLink = StringUtils.encode(deepLink);

        final Uri uri = Uri.parse(
                new UriParser(voteUrl)
                        .contentId(contentId)
                        .context(encodedDeepLink)
                        .roomId(additionalContext)
                        .parse());

        // The query is kept on its own because only the scheme, host and path go into the endpoint
        // and request URI. prepareUrlString joins the three back together.
        query = "?" + uri.getQuery();

        setRequestUri(uri.getPath());
        setEndPoint(uri.getScheme() + "://" + uri.getHost());
    }

    @Override
    protected String prepareUrlString() {
        return mEndpoint + getRequestUri() + query;
    }

    @Override
    protected Map<String, String> getParams() {
        // No params means VolleyTask sends no body; all vote data travels in the query string.
        return null;
    }

    /***
     * Sends an upvote or unupvote for the content and stores the vote locally.
     *
     * @param contentId a wrapper of referencing an item, can be a url or resource id.
     * @param deepLink can be an url or a string of information.
     * @param additionalContext passes additional information to the server.
     */
    public static void sendVoteContentRequest(final String contentId, final String deepLink, final String additionalContext, boolean isRequestingUpvote) {
        final NetworkResources links = ComponentFacade.getNetworkResources();
        // The same request type serves both directions; only the target URL differs.
        Requests.vote(contentId, isRequestingUpvote ? links.getContentUpvoteURL() : links.getContentUnupvoteURL(), deepLink, additionalContext);

        // Stored locally as soon as the request is queued, keyed by contentId, whatever the server
        // later answers.
        BooleanStore.getInstance().putBoolean(contentId, isRequestingUpvote);
    }
}
