package com.melvaren.events;

/**
 * Something that happened, dispatched by type; an error event carries one of the ErrorCodes.
 */
public class Event
{
    protected String _type;
    protected Object _data;
    /**
     * Stays 0 when the two-argument constructor is used.
     */
    protected int _errorCode;

    public Event(String type, Object data)
    {
        _type = type;
        _data = data;
    }

    public Event(String type, Object data, int errorCode)
    {
        this(type, data);
        _errorCode = errorCode;
    }

    public String getType()
    {
        return _type;
    }

    public Object getData()
    {
        return _data;
    }

    public int getErrorCode()
    {
        return _errorCode;
    }
}
