package com.sun.tv;

import com.syrafen.bluray.ti.selection.TitleContextImpl;
import com.syrafen.bluray.ti.selection.TitleManager;
import com.syrafen.javax.tv.xlet.XletContextImpl;

import javax.tv.service.selection.InsufficientResourcesException;
import javax.tv.service.selection.ServiceContext;
import javax.tv.service.selection.ServiceContextException;
import javax.tv.service.selection.ServiceContextFactory;
import javax.tv.xlet.XletContext;

/**
 * ServiceContextFactoryImpl is our implementation of the ServiceContextFactory.
 * 
 */
public class ServiceContextFactoryImpl extends ServiceContextFactory {

    TitleManager mCurrentTitleManager = null;
    private static final boolean DEBUG = false;
    private static final boolean DEBUG_STACK = false;

    /**
     * Returns the title context of the current <code>TitleManager</code>,
     * creating the <code>TitleManager</code> if needed.
     * 
     * <BR><BR>@return the ServiceContext of the current TitleManager.
     * 
     * @throws InsufficientResourcesException
     *             if there are not enough resources currently available
     * 
     * @throws SecurityException
     *             if the caller does not have permission to use this factory to
     *             create a current ServiceContext.
     */
    public ServiceContext createServiceContext() throws InsufficientResourcesException, SecurityException {
        return getTitleManager().getTitleContextImpl();
    }

    /**
     * Creates the TitleManager if none exists yet.
     * 
     * @return the new TitleManager, or null if one already exists
     * 
     * @throws InsufficientResourcesException
     *             if there are not enough resources currently available
     * 
     * @throws SecurityException
     *             if the caller does not have permission to use this factory
     */
    public synchronized TitleManager createTitleManager()
    throws InsufficientResourcesException, SecurityException {
        if ( mCurrentTitleManager != null ){
            return null;
        }
        
        mCurrentTitleManager = new TitleManager();
        return mCurrentTitleManager;
    }

    public synchronized TitleManager getTitleManager(){
        if (mCurrentTitleManager == null){
            mCurrentTitleManager = new TitleManager();
        }
        return mCurrentTitleManager;
    }
    
    public TitleContextImpl getTitleContextImpl() {
        return getTitleManager().getTitleContextImpl();
    }
    
    public ServiceContext[] getServiceContexts() {
        if ( mCurrentTitleManager == null ){
            return new ServiceContext[ 0 ];
        }
        return new ServiceContext[] { mCurrentTitleManager.getTitleContextImpl() }; 
    }
    
    public ServiceContext getServiceContext( XletContext ctx ) throws SecurityException, ServiceContextException {
        if ( ctx == null )
            throw new NullPointerException( "The argument to getServiceContext cannot be null." );

        if ( !(ctx instanceof XletContextImpl) ){
            throw new ServiceContextException();
        }

        XletContextImpl xletCtx = (XletContextImpl)ctx;
        return xletCtx.getTitleContext();
    }
}
