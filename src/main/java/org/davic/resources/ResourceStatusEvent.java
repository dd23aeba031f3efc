/*
 * Resource event that only records its source object.
 */
package org.davic.resources;

public class ResourceStatusEvent extends java.util.EventObject
{
    
    public ResourceStatusEvent(Object source)
    {
        super(source);
    }
    
    /**
     * Returns the source field inherited from EventObject.
     */
    public Object getSource() 
    {
        return source;
    }
}
