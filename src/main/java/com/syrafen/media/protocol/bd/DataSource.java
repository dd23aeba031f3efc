package com.syrafen.media.protocol.bd;

import com.syrafen.javax.media.BDDataSource;

/** The data source JMF's Manager finds for bd:// locators. */
public class DataSource extends BDDataSource
{
}
