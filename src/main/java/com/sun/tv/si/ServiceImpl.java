package com.sun.tv.si;

import java.util.Date;

import javax.tv.service.Service;
import javax.tv.service.ServiceInformationType;
import javax.tv.service.ServiceType;

// Base of the platform's services; a subclass supplies the locator.
public abstract class ServiceImpl implements Service {
    private String mName;
    private boolean mHasMultipleInstances;
    private ServiceType mServiceType;
    private int mServiceNumber;

    // the SI type, minor number and update time are not kept: no caller reads them
    public ServiceImpl(String name, boolean hasMultipleInstances, ServiceType serviceType,
            ServiceInformationType siType, int serviceNumber, int minorNumber, Date updateTime) {
        mName = name;
        mHasMultipleInstances = hasMultipleInstances;
        mServiceType = serviceType;
        mServiceNumber = serviceNumber;
    }

    public String getName() {
        return mName;
    }

    public boolean hasMultipleInstances() {
        return mHasMultipleInstances;
    }

    public ServiceType getServiceType() {
        return mServiceType;
    }

    public int getServiceNumber() {
        return mServiceNumber;
    }
}
