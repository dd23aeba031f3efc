package org.davic.resources;

public class ResourceStatusEvent
{
    private Object source;
    
    public ResourceStatusEvent(Object source)
    {
        this.source = source;
    }
    
    public Object getSource() 
    {
        return source;
    }
}
