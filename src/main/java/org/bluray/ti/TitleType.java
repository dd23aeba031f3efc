/*
 * Extends ServiceType with four constants, HDMV_MOVIE, HDMV_INTERACTIVE, BDJ_MOVIE and
 * BDJ_INTERACTIVE, each named by its own string. The protected constructor keeps other packages
 * from adding instances except through subclasses.
 */
package org.bluray.ti;

import javax.tv.service.ServiceType;

public class TitleType extends ServiceType {
    public static final TitleType HDMV_MOVIE = new TitleType("HDMV_MOVIE");
    public static final TitleType HDMV_INTERACTIVE = new TitleType("HDMV_INTERACTIVE");
    public static final TitleType BDJ_MOVIE = new TitleType("BDJ_MOVIE");
    public static final TitleType BDJ_INTERACTIVE = new TitleType("BDJ_INTERACTIVE");

    protected TitleType(String name) {
        super(name);
    }
}
