/*
 * Holds a service component's details exactly as they were passed to the constructor and returns
 * them unchanged. Nothing is validated or copied, so null arguments come back as null.
 */
package com.sun.tv.si;

import java.util.Date;

import javax.tv.locator.Locator;
import javax.tv.service.Service;
import javax.tv.service.ServiceInformationType;
import javax.tv.service.navigation.ServiceComponent;
import javax.tv.service.navigation.StreamType;

public class ServiceComponentImpl implements ServiceComponent {
    private String mName;
    private String mLanguage;
    private StreamType mStreamType;
    private Service mService;
    private Locator mLocator;
    private ServiceInformationType mServiceInformationType;
    /**
     * Kept by reference, so a caller that changes the Date later also changes what getUpdateTime
     * returns.
     */
    private Date mUpdateTime;

    // whether the component is free of charge is not kept: no caller reads it
    public ServiceComponentImpl(String name, String language, StreamType streamType, Service service,
            Locator locator, ServiceInformationType siType, boolean free, Date updateTime) {
        mName = name;
        mLanguage = language;
        mStreamType = streamType;
        mService = service;
        mLocator = locator;
        mServiceInformationType = siType;
        mUpdateTime = updateTime;
    }

    public String getName() {
        return mName;
    }

    /**
     * Returned as passed; no code format is checked.
     */
    public String getAssociatedLanguage() {
        return mLanguage;
    }

    public StreamType getStreamType() {
        return mStreamType;
    }

    public Service getService() {
        return mService;
    }

    public Locator getLocator() {
        return mLocator;
    }

    public ServiceInformationType getServiceInformationType() {
        return mServiceInformationType;
    }

    public Date getUpdateTime() {
        return mUpdateTime;
    }
}
