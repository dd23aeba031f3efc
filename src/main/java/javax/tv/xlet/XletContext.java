/*
 * Declares notifyDestroyed, notifyPaused, resumeRequest and a lookup of Object properties by key.
 */
package javax.tv.xlet;

public interface XletContext {
    public void notifyDestroyed();

    public void notifyPaused();

    public Object getXletProperty(String key);

    public void resumeRequest();
}
