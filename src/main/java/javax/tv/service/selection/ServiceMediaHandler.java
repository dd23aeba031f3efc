/*
 * Combines ServiceContentHandler and the JMF Player into one type and adds no methods.
 */
package javax.tv.service.selection;

import javax.media.Player;

public interface ServiceMediaHandler extends ServiceContentHandler, Player {
}
