/*
 * Keeps listeners as (event type, callback) pairs. On dispatch it calls every callback whose type
 * string equals the event's type, in the order the listeners were added.
 */
package com.melvaren.events;

import android.util.Pair;

import java.util.ArrayList;
import java.util.Iterator;

public class EventDispatcher
{
    private ArrayList<Pair<String, EventCallback>> _events;

    public EventDispatcher()
    {

    }

    public void addEventListener(String type, EventCallback callback)
    {
        // The list is created on the first add, and until then removal and dispatch do nothing.
        // Adding the same pair twice stores it twice, so it is called twice.
        if (_events == null)
            _events = new ArrayList<>();

        _events.add(new Pair<String, EventCallback>(type, callback));
    }

    public void removeEventListener(String type, EventCallback callback)
    {
        if (_events != null)
        {
            Iterator<Pair<String, EventCallback>> it = _events.iterator();
            while (it.hasNext())
            {
                Pair<String, EventCallback> e = it.next();
                // The type is compared with equals but the callback by identity, and the loop
                // keeps going, so every copy of the pair is removed.
                if (e.first.equals(type))
                    if (e.second == callback)
                        it.remove();
            }
        }
    }

    public void dispatchEvent(Event event)
    {
        if (_events != null)
        {
            for (Pair<String, EventCallback> e : _events)
            {
                if (e.first.equals(event.getType()))
                    e.second.pass(event);
            }
        }
    }
}
