package javax.tv.xlet;

public class XletStateChangeException extends Exception {
    public XletStateChangeException() {
        super();
    }

    public XletStateChangeException(String reason) {
        super(reason);
    }
}
