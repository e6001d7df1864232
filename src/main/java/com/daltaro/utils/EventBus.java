/*
 * Delivers integer-coded events to listeners through one process-wide instance. Listeners are kept
 * per code in a map of lists, and register, unregister and dispatch all hold the same private
 * lock, so calls from different threads run one at a time. The same EventData object, built with
 * chained setters, goes to every listener registered for the code.
 */
package com.daltaro.utils;

import com.daltaro.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EventBus
{
    /**
     * Keys are event codes. A list is created on the first register for its code and is kept,
     * possibly empty, after its listeners are unregistered.
     */
    private Map<Integer, List<EventListener>> listeners = new HashMap<Integer, List<EventListener>>();

    /**
     * Private monitor, so code outside the class cannot hold the bus's lock.
     */
    private final Object lock = new Object();


    public interface EventListener
    {
        void onEvent(int code, EventData data);
    }

    /**
     * Every setter returns this, so an event can be built in one chained expression; unset strings
     * stay null and unset flags false.
     */
    public static class EventData
    {
        private String name;
        private String description;
        private String iconUrl;
        private String actionUrl;
        private String buttonText;
        private String tag;
        private boolean enabled = false;
        private boolean dismissible;
        private boolean featured;

        public String getName()
        {
            return name;
        }

        public EventData setName(String name)
        {
            this.name = name;
            return this;
        }

        public String getDescription()
        {
            return description;
        }

        public EventData setDescription(String description)
        {
            this.description = description;
            return this;
        }

        public String getIconUrl()
        {
            return iconUrl;
        }

        public EventData setIconUrl(String iconUrl)
        {
            this.iconUrl = iconUrl;
            return this;
        }

        public String getActionUrl()
        {
            return actionUrl;
        }

        public EventData setActionUrl(String actionUrl)
        {
            this.actionUrl = actionUrl;
            return this;
        }

        public String getButtonText()
        {
            return buttonText;
        }

        public EventData setButtonText(String buttonText)
        {
            this.buttonText = buttonText;
            return this;
        }

        public String getTag()
        {
            return tag;
        }

        public EventData setTag(String tag)
        {
            this.tag = tag;
            return this;
        }

        public boolean isEnabled()
        {
            return enabled;
        }

        public EventData setEnabled(boolean enabled)
        {
            this.enabled = enabled;
            return this;
        }

        public boolean isDismissible()
        {
            return dismissible;
        }

        public EventData setDismissible(boolean dismissible)
        {
            this.dismissible = dismissible;
            return this;
        }

        public boolean isFeatured()
        {
            return featured;
        }

        public EventData setFeatured(boolean featured)
        {
            this.featured = featured;
            return this;
        }
    }


    /**
     * The holder class is initialised on the first call, and JVM class initialisation runs once,
     * so every caller gets the same instance without locking here.
     */
    public static EventBus getInstance()
    {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Duplicates are not checked: registering the same listener twice for a code makes dispatch
     * call it twice.
     */
    public void register(int code, EventListener l)
    {
        synchronized (lock)
        {
            if (listeners.containsKey(code))
            {
                listeners.get(code).add(l);
            }
            else
            {
                List<EventListener> list = new ArrayList<EventListener>();
                list.add(l);
                listeners.put(code, list);
            }
        }
    }

    /**
     * List.remove(Object) drops only the first equal entry, so a listener registered twice needs
     * two calls; an unknown code or listener is ignored.
     */
    public void unregister(int code, EventListener l)
    {
        synchronized (lock)
        {
            if (listeners.containsKey(code))
            {
                List<EventListener> list = listeners.get(code);
                if (list.contains(l))
                    list.remove(l);
            }
        }
    }

    public void dispatch(int code, EventData data)
    {
        synchronized (lock)
        {
            // The lookup yields null for a code that was never registered.
            List<EventListener> list = listeners.get(code);
            // Listeners run on the publishing thread with the lock held. Iteration is over a copy,
            // so an onEvent may add or remove a listener for the same code, and a slow
            // listener blocks every other thread's calls.
            if (!StringUtils.isEmpty(list))
            {
                for (EventListener l : new ArrayList<EventListener>(list))
                {
                    l.onEvent(code, data);
                }
            }
        }
    }

    private static class InstanceHolder
    {
        private static final EventBus INSTANCE = new EventBus();
    }
}
