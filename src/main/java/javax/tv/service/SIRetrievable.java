/*
 * Root interface of retrievable service information; getUpdateTime returns a java.util.Date.
 */
package javax.tv.service;

import java.util.Date;

public interface SIRetrievable {
    public Date getUpdateTime();
}
