/*
 * Abstract locator that keeps the URL exactly as given, together with a normalized form computed
 * once in the constructor. toString returns the raw URL and toExternalForm returns the normalized
 * one.
 */
package org.davic.net;

public abstract class Locator implements javax.tv.locator.Locator
{
    
    private String mUrl;  
    private String mUrlExternalForm;
    
    /**
     * Leaves both strings null, so toString and toExternalForm return null for instances built
     * this way.
     */
    protected Locator()
    {
        super();
    }
    
    
    public Locator(String url)
    {
        super();
        mUrl = url;
        
        // normalize is called from the constructor, so a subclass override runs before that
        // subclass's own fields are initialized.
        mUrlExternalForm = normalize(url);
    }
    
	/**
	 * The default returns an equal copy, and a null locator throws NullPointerException.
	 */
	protected String normalize(String locator)
    {
        return new String(locator);
    }
	
    public String toString()
    {
        return mUrl;
    }

    public boolean hasMultipleTransformations()
    {
        return false;
    }
  
    public String toExternalForm()
    {
        return mUrlExternalForm;
    }
}
