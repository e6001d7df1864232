package com.daltaro.model;

import android.support.v4.util.ArrayMap;

import com.daltaro.StringUtils;
import com.daltaro.net.Requests;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Times named app events from a start call to an end call and hands each finished measurement to
 * sTrackCommand. All state is static, and keys compare by Event only, so there is at most one open
 * track per Event at a time.
 */
public class PerfAnalytics {

	// Basic data structure is an ArrayMap of key objects (where the key uniquely identifies a track object) and
	// some generic data objects. When an analytic is started a key and data object are created and added to the
	// ArrayMap. at the end of the analytic, the key is used to get the object and do the analytic work.

	static ArrayMap<TrackKey, TrackObject> sTrackObjects = new ArrayMap<>();
	/**
	 * Package-visible and non-final, so the reporting step can be replaced from within this
	 * package.
	 */
	static TrackCommand sTrackCommand = new TrackCommand();

	/**
	 * The predefined events to track.  Add more as needed.
	 */
	public enum Event {

		// The App Start
		APP_START("app_start", "", "App Launch", "Landing page presented"),
		SHOW_REGISTRATION("show_registration", "", "App Launch", "Registration presented"),

		// Signup (registration) times from each option
		SIGNUP_EMAIL("signup", "email", "Registration presented", "Registration complete" ),
		SIGNUP_FACEBOOK("signup", "facebook", "Registration presented", "Registration complete" ),
		SIGNUP_TWITTER("signup", "twitter", "Registration presented", "Registration complete" ),

		// Login times from each option
		LOGIN_EMAIL("login", "email", "Login method selected", "Landing page presented" ),
		LOGIN_FACEBOOK("login", "facebook", "Login method selected", "Landing page presented" ),
		LOGIN_TWITTER("login", "twitter", "Login method selected", "Landing page presented" ),

		// Stream load (should use the stream id as subType)
		STREAM_LOAD("stream_load", "stream_id", "User selects a page", "Stream content is rendered" ),

		// Video start when play from stream
		VIDEO_START_VIDEO("video_start", "video", "Stream cell selected from stream", "Video/GIF begins playing in content view" ),
		VIDEO_START_GIF("video_start", "gif", "Stream cell selected from stream", "Video/GIF begins playing in content view" ),
		VIDEO_START_POLL("video_start", "poll", "Stream cell selected from stream", "Video/GIF begins playing in content view" ),

		// Auto play starting
		VIDEO_AUTO_START_VIDEO("video_auto_start", "video", "Video/GIF asset loaded", "Asset begins playing in stream" ),
		VIDEO_AUTO_START_GIF("video_auto_start", "gif", "Video/GIF asset loaded", "Asset begins playing in stream" ),
		VIDEO_AUTO_START_POLL("video_auto_start", "poll", "Video/GIF asset loaded", "Asset begins playing in stream" ),

		// Content view load
		CONTENT_VIEW_LOAD("content_view_load", "", "Stream cell selected from stream", "All related requests finished" ),

		// Stream refresh
		STREAM_REFRESH("stream_refresh", "stream_id", "User refreshes the page", "Stream content is rendered" ),

		// Show splash
		SHOW_SPLASH("show_splash", "", "App Launch", "Transition from splash screen to next screen" );

		/**
		 * type groups events. Endings are matched by type, so SIGNUP_EMAIL, SIGNUP_FACEBOOK and
		 * SIGNUP_TWITTER compete for one "signup" measurement. subType is the default used when a
		 * caller passes none.
		 */
		String type;
		String subType;
		String startDesc;
		String endDesc;

		Event( String type, String subType, String startDesc, String endDesc ) {
			this.type = type;
			this.subType = subType;
			this.startDesc = startDesc;
			this.endDesc = endDesc;
		}

		public String getType() {
			return type;
		}

		@Override
		public String toString() {

			final StringBuilder sb = new StringBuilder("Event{");
			sb.append("type='").append(type).append('\'');
			sb.append(", subType='").append(subType).append('\'');
			sb.append(", startDesc='").append(startDesc).append('\'');
			sb.append(", endDesc='").append(endDesc).append('\'');
			sb.append('}');
			return sb.toString();
		}
	}

	/**
	 * Start event tracking.
	 *
	 * @param event - the event to track
	 * @throws java.lang.IllegalArgumentException - if a null event is supplied.
	 */
	public static void startTrackingFor( Event event ) {
		startTrackingFor( event, null );
	}

	/**
	 * Start tracking with a subtype (specific to the event) for the event.
	 *
	 * @param event - the event to track
	 * @param subType - the description subtype for use with the event
	 * @throws java.lang.IllegalArgumentException - if a null event is supplied.
	 */
	public static void startTrackingFor( Event event, String subType ) {

		if( event == null ) {
			throw new IllegalArgumentException( "A performance metric event to track must be supplied" );
		}

		TrackKey key;
		if( subType == null ) {
			key = new TrackKey( event );
		} else {
			key = new TrackKey( event, subType );
		}

		// Keys ignore the subtype, so starting an Event that is already open replaces its track
		// and resets the start time, whatever subtype either call used.
		sTrackObjects.put( key, new TrackObject( key ) );
	}

	/**
	 * Ends the track for an event with the default subType
	 *
	 * @param event - the started event
	 */
	public static void endTrackingFor( Event event ) {
		// A null event throws NullPointerException inside the TrackKey constructor, not
		// IllegalArgumentException.
		endTrackInternal( new TrackKey( event ) );
	}

	/**
	 * Ends the track for an arbitrary number of events with the default subType.
	 *
	 * @param events - the started events
	 */
	public static void endTrackingFor( Event... events ) {
		for (int i = 0; i < events.length; i++) {
			endTrackingFor( events[ i ] );
		}
	}

	/**
	 * Ends the track for an event with a user defined subtype
	 *
	 * @param event - the started event
	 * @param eventSubType - the subtype that further qualifies the endings. The subTypes should match
	 *                     on beginning and end or the resulting timing won't be useful.
	 */
	public static void endTrackingFor( Event event, String eventSubType ) {
		endTrackInternal( new TrackKey( event, eventSubType ) );
	}

	/**
	 * Tells a tracked event that it has an item that is in flight
	 *
	 * @param event - the tracked event that has an item in flight
	 */
	public static void signalEventIsInFlight( Event event ) {
		// Finds the open track for this Event whatever subtype it was started with, because key
		// equality ignores the subtype.
		TrackObject obj = sTrackObjects.get( new TrackKey( event ) );

		if( obj != null ) {
			obj.eventIsInFlight( true );
		}
	}

	/**
	 * Finds the TrackObject for the event type of the key: the only match, or, if there are several,
	 * the first one that is in flight. All other TrackObjects of that event type are then removed.
	 *
	 * @param key - the TrackKey
	 * @return the TrackObject or null if no matches
	 */
	static TrackObject fetchTrackObjectFor( TrackKey key ) {

		// First grab all the objects whose event type matches
		List<TrackObject> matchedTrackObjects = new LinkedList<>();
		// Matches on event.type, not on the Event itself, so sibling events sharing a type are
		// gathered together.
		for( TrackKey trackKey : sTrackObjects.keySet() ) {
			if( trackKey.event.type.equals( key.event.type ) ) {
				matchedTrackObjects.add( sTrackObjects.get( trackKey ) );
			}
		}

		// If one, we have a winner!
		TrackObject winner = null;
		if( matchedTrackObjects.size() == 1 ) {
			winner = matchedTrackObjects.get( 0 );
		}
		// If more than one, we find the first event that says its in flight
		else if( matchedTrackObjects.size() > 1 ) {
			// "First" follows ArrayMap iteration order, which goes by key hash, not by start
			// order. If none is in flight, winner stays null and nothing is removed.
			for( TrackObject obj : matchedTrackObjects ) {
				if( obj.isEventInFlight() ) {
					winner = obj;
					break;
				}
			}
		}

		// clean up the unused TrackObjects
		if( winner != null ) {
			Iterator<Map.Entry<TrackKey, TrackObject>> it = sTrackObjects.entrySet().iterator();
			while( it.hasNext() ) {
				Map.Entry<TrackKey, TrackObject> entry = it.next();

				// ArrayMap accepts null keys, hence the check. Losing siblings are dropped so they
				// can never be reported later.
				if( entry.getKey() != null && entry.getKey().event.type.equals( winner.event.type ) ) {
					if( entry.getValue() != winner ){
						it.remove();
					}
				}
			}
		}

		return winner;
	}

	private static void endTrackInternal( TrackKey key ) {

		// If there are no TrackObjects available we can't find one
		if( sTrackObjects.get( key ) == null ) {
			return;
		}

		TrackObject obj = fetchTrackObjectFor( key );
		if( obj != null ) {
			sTrackObjects.remove( new TrackKey( obj.event ) );
			// Takes the subtype from the end call only when the stored one is empty, e.g. an
			// APP_START begun without one. A non-empty start subtype is kept.
			if( StringUtils.isEmpty( obj.eventSubType ) ) {
				obj.eventSubType = key.eventSubType;
			}
			// The end time must be set before execute, because the reporter reads
			// getElapsedTimeMillis.
			obj.eventEndTimeNanos = System.nanoTime();
			sTrackCommand.execute( obj );
		}
	}

	/**
	 * The key for the analytics is composed of this object
	 */
	static class TrackKey {

		/**
		 * equals and hashCode use only event. eventSubType is carried along but never compared.
		 */
		Event event;
		String eventSubType;

		public TrackKey( Event event ) {
			this.event = event;
			this.eventSubType = event.subType;
		}

		public TrackKey( Event event, String eventSubType ) {
			this.event = event;
			this.eventSubType = eventSubType;
		}

		@Override
		public boolean equals( Object o ) {

			if( this == o ) {
				return true;
			}
			if( o == null || getClass() != o.getClass() ) {
				return false;
			}

			TrackKey trackKey = (TrackKey) o;

			if( event != trackKey.event ) {
				return false;
			}
			return true;
		}

		@Override
		public int hashCode() {
			return event.hashCode();
		}

		@Override
		public String toString() {

			final StringBuilder sb = new StringBuilder("TrackKey{");
			sb.append("event=").append(event);
			sb.append(", eventSubType='").append(eventSubType).append('\'');
			sb.append('}');
			return sb.toString();
		}
	}

	static class TrackCommand {
		void execute( TrackObject obj ) {
			Requests.performanceAnalyticsTrack( obj );
		}
	}

	public static class TrackObject {

		Event event;
		String eventSubType;
		/**
		 * Taken when the object is built, i.e. in startTrackingFor. nanoTime is monotonic, so
		 * wall-clock changes do not skew the duration.
		 */
		long eventStartTimeNanos = System.nanoTime();
		long eventEndTimeNanos;
		boolean eventIsInFlight;

		TrackObject( TrackKey key ) {
			event = key.event;
			eventSubType = key.eventSubType;
		}

		public Event getEvent() {
			return event;
		}

		public String getEventSubType() {
			return eventSubType;
		}

		/**
		 * Calculates the elapsed time between the start and end calls in milliseconds
		 *
		 * @return the total measured time
		 */
		public long getElapsedTimeMillis() {
			// Integer division truncates: 1,999,999 ns gives 1 ms, and 2,500,000,000 ns gives 2500
			// ms. eventEndTimeNanos stays 0 until the end call.
			return (eventEndTimeNanos - eventStartTimeNanos) / 1000000L;
		}

		private boolean isEventInFlight() {
			return eventIsInFlight;
		}

		/**
		 * Only signalEventIsInFlight sets this, always to true. Nothing in this class clears it.
		 */
		private void eventIsInFlight( boolean eventIsInFlight ) {
			this.eventIsInFlight = eventIsInFlight;
		}

		@Override
		public String toString() {

			final StringBuilder sb = new StringBuilder("TrackObject{");
			sb.append("event=").append(event);
			sb.append(", eventSubType='").append(eventSubType).append('\'');
			sb.append(", eventStartTimeNanos=").append(eventStartTimeNanos);
			sb.append(", eventEndTimeNanos=").append(eventEndTimeNanos);
			sb.append(", eventIsInFlight=").append(eventIsInFlight);
			sb.append('}');
			return sb.toString();
		}
	}
}
