package com.syrafen.media.protocol.file;

import com.syrafen.javax.media.FileDataSource;

/** The data source JMF's Manager finds for file: locators. */
public class DataSource extends FileDataSource
{
}
