/*
 * Single-method callback through which an Event is handed to its receiver.
 */
package com.melvaren.events;

public interface EventCallback
{
    void pass(Event event);
}
