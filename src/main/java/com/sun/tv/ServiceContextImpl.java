package com.sun.tv;

import javax.tv.service.selection.ServiceContext;

// Base of the platform's service contexts (the title context of BD-J).
public abstract class ServiceContextImpl implements ServiceContext {
}
