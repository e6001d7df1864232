/*
 * Fetches a viewed-content record for a content reference or a content id and passes the result to
 * a ViewedContentCallback. Both load methods request it from the content-fetch URL with the
 * logged-in user's id, using a ViewedContentRequestCallback that is given this loader. With a null
 * reference or an empty id, they call showContent with null right away, so the display still hears
 * back even though no request is made.
 */
package com.daltaro.utils;

import com.daltaro.StringUtils;
import com.daltaro.callbacks.content.ViewedContentRequestCallback;
import com.daltaro.model.ComponentFacade;
import com.daltaro.model.Model;
import com.daltaro.model.festival.ContentReference;
import com.daltaro.model.festival.NetworkResources;
import com.daltaro.model.festival.User;
import com.daltaro.model.festival.ViewedContent;
import com.daltaro.net.Requests;
import com.daltaro.support.ViewedContentCallback;

public class ViewedContentLoader
{
    private final ViewedContentCallback contentDisplay;

    public ViewedContentLoader( ViewedContentCallback contentDisplay )
    {
        this.contentDisplay = contentDisplay;
    }

    public void loadContentFromReference( ContentReference contentReference, String fromScheen, String feed )
    {
        if ( contentReference != null )
        {
            String userId = currentUserId();

            requestViewedContent( contentReference.getId(), userId, new ViewedContentRequestCallback( this, fromScheen, feed ) );
        }
        else
        {
            // Nothing to load, so pass on an empty result right away.
            showContent( null, fromScheen, feed );
        }
    }

    public void loadContentById( String contentId, String fromScheen, String feed )
    {
        if ( !StringUtils.isEmpty( contentId ) )
        {
            String userId = currentUserId();
            requestViewedContent( contentId, userId, new ViewedContentRequestCallback( this, fromScheen, feed ) );
        }
        else
        {
            // Nothing to load, so pass on an empty result right away.
            showContent( null, fromScheen, feed );
        }
    }

    private String currentUserId()
    {
        User user = Model.getInstance().getUserLogin();
        // With no logged-in user the id is null, and that null is still sent with the request.
        return user != null ? user.getId() : null;
    }

    void requestViewedContent( String contentId, String userId, ViewedContentRequestCallback callback )
    {
        // The fetch URL is read from ComponentFacade on every request.
        NetworkResources resources = ComponentFacade.getNetworkResources();
        Requests.getViewedContent( callback, resources.getContentFetchURL(), contentId, userId );
    }

    public void showContent( ViewedContent viewedContent, String fromScreen, String feed )
    {
        // With a null display the result is dropped without any call.
        if ( contentDisplay != null )
        {
            contentDisplay.onViewed( viewedContent, fromScreen, feed );
        }
    }
}
