/*
 * Loading error event that carries, besides its source DSMCCObject, the ServiceXFRReference passed
 * to the constructor, which getServiceXFR returns unchanged.
 */
package org.dvb.dsmcc;

/**
 * The ServiceXFRErrorEvent is used to report an error while loading 
 * a ServiceXFRReference.
 */
public class ServiceXFRErrorEvent extends AsynchronousLoadingEvent
{
    public ServiceXFRErrorEvent(DSMCCObject source, ServiceXFRReference ref)
    {
       super(source);
       this.ref = ref;
    }

    public Object getSource()
    { return source; }
    
    /**
    * Returns the ServiceXFRReference associated with the event.
    * @return The ServiceXFRReference given at construction.
    */
    public ServiceXFRReference getServiceXFR()
    {
       return ref;
    }

	private ServiceXFRReference ref;
}
