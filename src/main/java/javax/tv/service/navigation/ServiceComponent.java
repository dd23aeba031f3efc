/*
 * An SIElement for one component of a service: its name, language, stream type and owning Service.
 */
package javax.tv.service.navigation;

import javax.tv.service.SIElement;
import javax.tv.service.Service;

public interface ServiceComponent extends SIElement {
    public String getName();

    public String getAssociatedLanguage();

    public StreamType getStreamType();

    public Service getService();
}
