/*
 * Stand-in for the native Blu-ray player: the JNI functions of its application manager. The host
 * logic that needs Java objects lives in the launcher's class bdjhost.Host; these functions hand
 * each call on to it, as the real player's application manager would act.
 */
#include <stdio.h>
#include <unistd.h>
#include "bdjhost.h"
#include "media.h"

static jclass host_class(JNIEnv *env)
{
	static jclass host;

	if (host == NULL)
		host = (jclass)(*env)->NewGlobalRef(env, (*env)->FindClass(env, "bdjhost/Host"));
	return host;
}

static jmethodID host_method(JNIEnv *env, const char *name, const char *signature)
{
	return (*env)->GetStaticMethodID(env, host_class(env), name, signature);
}

#define HOST_VOID(name, sig, ...) (*env)->CallStaticVoidMethod(env, host_class(env), host_method(env, name, sig), __VA_ARGS__)
#define HOST_OBJECT(name, sig, ...) (*env)->CallStaticObjectMethod(env, host_class(env), host_method(env, name, sig), __VA_ARGS__)
#define HOST_BOOLEAN(name, sig, ...) (*env)->CallStaticBooleanMethod(env, host_class(env), host_method(env, name, sig), __VA_ARGS__)
#define HOST_INT(name, sig, ...) (*env)->CallStaticIntMethod(env, host_class(env), host_method(env, name, sig), __VA_ARGS__)

#define XLET_CONTEXT "Lcom/syrafen/javax/tv/xlet/XletContextImpl;"
#define APP_ID "Lorg/dvb/application/AppID;"
#define FILTER "Lorg/dvb/application/AppsDatabaseFilter;"
#define PROXY "Lcom/syrafen/dvb/application/AppProxyImpl;"
#define LISTENER "Lorg/dvb/application/AppStateChangeEventListener;"

/* bdjhost.Host */

JNIEXPORT void JNICALL Java_bdjhost_Host_setTitle(JNIEnv *env, jclass cls, jint title)
{
	bdj_media_set_title(title);
}

JNIEXPORT void JNICALL Java_bdjhost_Host_setShutdown(JNIEnv *env, jclass cls, jboolean shutdown)
{
	bdj_shutting_down = shutdown;
}

JNIEXPORT void JNICALL Java_bdjhost_Host_setWorkingDirectory(JNIEnv *env, jclass cls, jstring dir)
{
	/* no directory when the JAR can't be mounted */
	const char *path = dir == NULL ? NULL : (*env)->GetStringUTFChars(env, dir, NULL);

	if (path == NULL)
		return;
	if (chdir(path) != 0)
		perror(path);
	(*env)->ReleaseStringUTFChars(env, dir, path);
}

/* TitleManager: the player switches the title, then answers with selectTitleComplete. */

JNIEXPORT void JNICALL Java_com_syrafen_bluray_ti_selection_TitleManager_selectTitle(JNIEnv *env, jobject self, jint title, jboolean restart)
{
	HOST_VOID("selectTitle", "(IZ)V", title, restart);
}

/* XletContextImpl */

JNIEXPORT void JNICALL Java_com_syrafen_javax_tv_xlet_XletContextImpl_runXlet0(JNIEnv *env, jclass cls, jlong app)
{
	HOST_VOID("runXlet", "(J)V", app);
}

JNIEXPORT void JNICALL Java_com_syrafen_javax_tv_xlet_XletContextImpl_notifyDestroyed(JNIEnv *env, jobject self)
{
	HOST_VOID("notifyDestroyed", "(" XLET_CONTEXT ")V", self);
}

JNIEXPORT void JNICALL Java_com_syrafen_javax_tv_xlet_XletContextImpl_notifyPaused(JNIEnv *env, jobject self)
{
	HOST_VOID("notifyPaused", "(" XLET_CONTEXT ")V", self);
}

JNIEXPORT void JNICALL Java_com_syrafen_javax_tv_xlet_XletContextImpl_resumeRequest(JNIEnv *env, jobject self)
{
	HOST_VOID("resumeRequest", "(" XLET_CONTEXT ")V", self);
}

/* XletClassLoaderProxy */

JNIEXPORT jbyteArray JNICALL Java_com_syrafen_javax_tv_xlet_XletClassLoaderProxy_searchAppCache(JNIEnv *env, jclass cls, jstring name)
{
	return (jbyteArray)HOST_OBJECT("searchAppCache", "(Ljava/lang/String;)[B", name);
}

JNIEXPORT jstring JNICALL Java_com_syrafen_javax_tv_xlet_XletClassLoaderProxy_mapVFSFileName(JNIEnv *env, jclass cls, jstring name)
{
	return (jstring)HOST_OBJECT("mapVFSFileName", "(Ljava/lang/String;)Ljava/lang/String;", name);
}

/* AppsDatabase and its filters */

JNIEXPORT jobject JNICALL Java_org_dvb_application_AppsDatabase_getAppAttributes(JNIEnv *env, jobject self, jobject id)
{
	return HOST_OBJECT("getAppAttributes", "(" APP_ID ")Ljava/lang/Object;", id);
}

JNIEXPORT jobject JNICALL Java_org_dvb_application_AppsDatabase_getAppAttributesFromFilter(JNIEnv *env, jobject self, jobject filter)
{
	return HOST_OBJECT("getAppAttributesFromFilter", "(" FILTER ")Ljava/util/Enumeration;", filter);
}

JNIEXPORT jobject JNICALL Java_org_dvb_application_AppsDatabase_getAppIDsFromFilter(JNIEnv *env, jobject self, jobject filter)
{
	return HOST_OBJECT("getAppIDsFromFilter", "(" FILTER ")Ljava/util/Enumeration;", filter);
}

JNIEXPORT jobject JNICALL Java_org_dvb_application_AppsDatabase_getAppProxy(JNIEnv *env, jobject self, jobject id)
{
	return HOST_OBJECT("getAppProxy", "(" APP_ID ")Ljava/lang/Object;", id);
}

JNIEXPORT jint JNICALL Java_org_dvb_application_AppsDatabase_size(JNIEnv *env, jobject self)
{
	return (*env)->CallStaticIntMethod(env, host_class(env), host_method(env, "size", "()I"));
}

JNIEXPORT jboolean JNICALL Java_org_dvb_application_CurrentServiceFilter_accept(JNIEnv *env, jobject self, jobject id)
{
	return HOST_BOOLEAN("accept", "(" FILTER APP_ID ")Z", self, id);
}

JNIEXPORT jboolean JNICALL Java_org_dvb_application_RunningApplicationsFilter_accept(JNIEnv *env, jobject self, jobject id)
{
	return HOST_BOOLEAN("accept", "(" FILTER APP_ID ")Z", self, id);
}

/* AppProxyImpl */

JNIEXPORT void JNICALL Java_com_syrafen_dvb_application_AppProxyImpl_addAppStateChangeEventListener(JNIEnv *env, jobject self, jobject listener)
{
	HOST_VOID("addAppStateChangeEventListener", "(" PROXY LISTENER ")V", self, listener);
}

JNIEXPORT void JNICALL Java_com_syrafen_dvb_application_AppProxyImpl_removeAppStateChangeEventListener(JNIEnv *env, jobject self, jobject listener)
{
	HOST_VOID("removeAppStateChangeEventListener", "(" PROXY LISTENER ")V", self, listener);
}

JNIEXPORT jint JNICALL Java_com_syrafen_dvb_application_AppProxyImpl_getState(JNIEnv *env, jobject self)
{
	return HOST_INT("getState", "(" PROXY ")I", self);
}

JNIEXPORT void JNICALL Java_com_syrafen_dvb_application_AppProxyImpl_pause(JNIEnv *env, jobject self)
{
	HOST_VOID("pause", "(" PROXY ")V", self);
}

JNIEXPORT void JNICALL Java_com_syrafen_dvb_application_AppProxyImpl_resume(JNIEnv *env, jobject self)
{
	HOST_VOID("resume", "(" PROXY ")V", self);
}

JNIEXPORT void JNICALL Java_com_syrafen_dvb_application_AppProxyImpl_start__(JNIEnv *env, jobject self)
{
	HOST_VOID("start", "(" PROXY "[Ljava/lang/String;)V", self, NULL);
}

JNIEXPORT void JNICALL Java_com_syrafen_dvb_application_AppProxyImpl_start___3Ljava_lang_String_2(JNIEnv *env, jobject self, jobjectArray args)
{
	HOST_VOID("start", "(" PROXY "[Ljava/lang/String;)V", self, args);
}

JNIEXPORT void JNICALL Java_com_syrafen_dvb_application_AppProxyImpl_stop(JNIEnv *env, jobject self, jboolean force)
{
	HOST_VOID("stop", "(" PROXY "Z)V", self, force);
}

JNIEXPORT void JNICALL Java_com_syrafen_dvb_application_AppProxyImpl_init(JNIEnv *env, jobject self)
{
	HOST_VOID("init", "(" PROXY ")V", self);
}

JNIEXPORT void JNICALL Java_com_syrafen_dvb_application_AppProxyImpl_nativeLoad(JNIEnv *env, jobject self)
{
	HOST_VOID("load", "(" PROXY ")V", self);
}

JNIEXPORT jboolean JNICALL Java_com_syrafen_dvb_application_AppProxyImpl_inAMT(JNIEnv *env, jclass cls, jint callerOID, jshort callerAID, jint oid, jshort aid)
{
	return HOST_BOOLEAN("inAMT", "(ISIS)Z", callerOID, callerAID, oid, aid);
}
