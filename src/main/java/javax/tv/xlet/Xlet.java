/*
 * Declares four xlet lifecycle methods: init with a context, start, pause and destroy with an
 * unconditional flag. pauseXlet is the only one that cannot throw XletStateChangeException.
 */
package javax.tv.xlet;

public interface Xlet {
    public void initXlet(XletContext ctx) throws XletStateChangeException;

    public void startXlet() throws XletStateChangeException;

    public void pauseXlet();

    public void destroyXlet(boolean unconditional) throws XletStateChangeException;
}
