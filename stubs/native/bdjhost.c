/*
 * Stand-in for the native Blu-ray player: the JNI functions of the platform's output natives
 * and the helpers the other files of the stand-in share. The real player decodes and presents
 * the disc; this stand-in keeps the player's state and answers from it.
 */
#include <stdio.h>
#include <string.h>
#include "bdjhost.h"

JavaVM *bdj_vm;
char bdj_vfs_root[1024], bdj_persistent_root[1024], bdj_bindingunit_root[1024];

static void read_property(JNIEnv *env, const char *name, char *buf, int size)
{
	jclass system = (*env)->FindClass(env, "java/lang/System");
	jmethodID get = (*env)->GetStaticMethodID(env, system, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
	jstring value = (jstring)(*env)->CallStaticObjectMethod(env, system, get, (*env)->NewStringUTF(env, name));

	buf[0] = '\0';
	if (value != NULL) {
		const char *chars = (*env)->GetStringUTFChars(env, value, NULL);
		snprintf(buf, size, "%s", chars);
		(*env)->ReleaseStringUTFChars(env, value, chars);
	}
}

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
	JNIEnv *env;

	bdj_vm = vm;
	env = bdj_env();
	read_property(env, "bluray.vfs.root", bdj_vfs_root, sizeof bdj_vfs_root);
	read_property(env, "dvb.persistent.root", bdj_persistent_root, sizeof bdj_persistent_root);
	read_property(env, "bluray.bindingunit.root", bdj_bindingunit_root, sizeof bdj_bindingunit_root);
	return JNI_VERSION_1_8;
}

JNIEnv *bdj_env(void)
{
	JNIEnv *env = NULL;

	if ((*bdj_vm)->GetEnv(bdj_vm, (void **)&env, JNI_VERSION_1_8) == JNI_EDETACHED)
		(*bdj_vm)->AttachCurrentThreadAsDaemon(bdj_vm, (void **)&env, NULL);
	return env;
}

void throw_new(JNIEnv *env, const char *name, const char *message)
{
	jclass cls = (*env)->FindClass(env, name);

	if (cls != NULL)
		(*env)->ThrowNew(env, cls, message);
}

void bdj_print(JNIEnv *env, jstring s)
{
	const char *chars;

	if (s == NULL)
		return;
	chars = (*env)->GetStringUTFChars(env, s, NULL);
	if (chars == NULL)
		return;
	fputs(chars, stdout);
	fflush(stdout);
	(*env)->ReleaseStringUTFChars(env, s, chars);
}

JNIEXPORT void JNICALL Java_com_syrafen_util_NativeUtils_outputDebugString(JNIEnv *env, jobject self, jstring s)
{
	bdj_print(env, s);
}

volatile int bdj_shutting_down;

JNIEXPORT jboolean JNICALL Java_com_syrafen_java_lang_SonicSecurityManagerProxy_checkForShutdown(JNIEnv *env, jobject self)
{
	return bdj_shutting_down ? JNI_TRUE : JNI_FALSE;
}
