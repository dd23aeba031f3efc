/*
 * Wraps one native trace scope: the constructor opens it under the TRACE_JAVA category and keeps
 * its handle, DumpInfo attaches text to that handle, and dispose closes it, so dispose belongs
 * last.
 */
package com.syrafen.util;

public class BDJ_Trace {

    private int tracer;

    private native int BDJ_TraceEnter(String category, String traceName);
    private native void BDJ_TraceExit(int tracer);
    private native void BDJ_TraceInfo(int tracer, String argument);

    public BDJ_Trace(String traceName) {
        tracer = BDJ_TraceEnter("TRACE_JAVA", traceName);
    }

    public void dispose() {
        BDJ_TraceExit(tracer);
    }

    public void DumpInfo(String argInfo) {
        BDJ_TraceInfo(tracer, argInfo);
    }
}
